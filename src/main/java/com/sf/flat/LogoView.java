/*
 * Shows a logo on a solid background. It is sized from a 1080-pixel-wide design the same way as
 * LoadingView, but kept square and lifted by the status bar height.
 */
package com.sf.flat;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class LogoView extends RelativeLayout {
    /**
     * Returns 0 on devices with a permanent menu key, otherwise the system navigation bar height
     * in pixels; getStatusBarHeight follows the same rule.
     */
    public int getNavigationBarHeight() {
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        int result = 0;
        if (!vc.hasPermanentMenuKey()) {
            int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public int getStatusBarHeight() {
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        int result = 0;
        if (!vc.hasPermanentMenuKey()) {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    ImageView mLogoView;
    // heig > widt * 1.976
    static final int DESIGN_WIDTH = 1080;
    static final int DESIGN_IMG_SIZE = 864;
    public LogoView(Context context) {
        // The shorter constructors chain down to the three-argument one, which does all the setup.
        this(context, null);
    }

    public LogoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LogoView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        setBackgroundColor(getResources().getColor(R.color.logo_color));
        mLogoView = new ImageView(context);
        mLogoView.setImageResource(R.drawable.ic_logo);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float k = (float)dm.widthPixels / DESIGN_WIDTH;
        int ivSize = (int) (DESIGN_IMG_SIZE * k);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ivSize, ivSize);
        // 108 is (1080 - 864) / 2, so the square logo is centered horizontally.
        params.leftMargin = (int) (108 * k);
        final int extra = (dm.heightPixels + getNavigationBarHeight()) > (1.976 * dm.widthPixels) ? 126 : 0;
        // On a 1080x2340 screen with no navigation bar and a 60-pixel status bar, k is 1 and extra
        // is 126, so the top margin is 576 - 60 = 516.
        params.topMargin = (int)(k * (450 + extra)) - getStatusBarHeight();
        addView(mLogoView, params);
    }
}
