/*
 * Shows a loading screen with a logo scaled from a 1080-pixel-wide design, a dot animation, and a
 * progress bar with percent text and a stage label. A Timer thread ticks every 500 ms and hands
 * each tick to a Handler, which cycles the dots. Callers report progress per stage through
 * updateProgress. It keeps a high-water mark for each stage and weights them into one percent that
 * never goes down. It then passes the text and bar width to updateUI, which limits redraws to one
 * per 20 ms. MainActivity calls timeCancel before it removes the view.
 */
package com.sf.flat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sf.flat.support.utils.LogHelper;
import com.sf.flat.support.utils.UIKit;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingView extends RelativeLayout {
    private ImageView mLogoView;
    /**
     * Scheduled once in init and stopped by timeCancel; a cancelled Timer cannot take new tasks,
     * so the dots stay still after that.
     */
    private Timer mTimer = new Timer();
    /**
     * Counts timer ticks; its value modulo 4 picks how many dots show.
     */
    private int tick_cnt;

    private Handler mHandler;
    /**
     * Layout sizes are scaled by screen width over this value. On a 720-pixel-wide screen k is
     * about 0.667, so the 864 logo width becomes 576 pixels.
     */
    static final int DESIGN_WIDTH = 1080;
    static final int DESIGN_IMG_SIZE = 864;
    private ImageView percentImageView = null;
    private TextView percentTextView = null;
    private TextView loadingTextView = null;
    private TextView loadingAniTextView = null;
    /**
     * Holds 250 dp until init converts it to pixels; it is the bar width at 100 percent.
     */
    private int loadingMaxLen = 250;

    /**
     * Highest percent seen for each stage; updateProgress only raises them, except that the second
     * stage forces h5FirstPercent to 100.
     */
    public int appPercent = 0;
    public int h5FirstPercent = 0;
    public int h5SecondPercent = 0;

    /**
     * Last combined percent drawn; updateProgress returns early unless a new target exceeds it.
     */
    public float currentProgress = 0;
    public float h5SecondWeight = 0.2f;

    public static final int APP_LOAD_TYPE = 0;
    public static final int H5_LOAD_TYPE = 1;
    public static final int SECOND_H5_LOAD_TYPE = 2;
    /**
     * Time in ms of the last updateUI call that drew.
     */
    private long time = 0;
    public LoadingView(Context context) {
        super(context);
        init(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Returns 0 when the device has a permanent menu key, otherwise the system navigation bar
     * height in pixels.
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

    /**
     * Rounds to the nearest pixel: at density 3, 250 dp gives 750.5 and then 750.
     */
    public static int dip2px(Context context, float dp) {
        return (int) ((context.getResources().getDisplayMetrics().density * dp) + 0.5f);
    }

    @SuppressLint("HandlerLeak")
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.loading, this);
        percentImageView = this.findViewById(R.id.lbImageView);
        percentTextView = this.findViewById(R.id.precentText);
        loadingTextView = this.findViewById(R.id.loadingText);
        loadingAniTextView = this.findViewById(R.id.loadingAni);
        // Each constructor calls init exactly once, so the conversion is not applied twice.
        loadingMaxLen = dip2px(context, loadingMaxLen);
        mLogoView = new ImageView(context);
        mLogoView.setImageResource(R.drawable.ic_logo);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float k = (float) dm.widthPixels / DESIGN_WIDTH;
        int ivSize = (int) (DESIGN_IMG_SIZE * k);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ivSize, (int) (700 * k));
        // Centers the logo horizontally: on a 1080-wide screen, (1080 - 864) / 2 = 108.
        params.leftMargin = (dm.widthPixels - ivSize) / 2;
        // Tall screens get the logo lower. On a 1080x2340 screen with no navigation bar, 2340 >
        // 2134.08, so extra is 126 and topMargin is 576 pixels with k = 1.
        final int extra = (dm.heightPixels + getNavigationBarHeight()) > (1.976 * dm.widthPixels) ? 126 : 0;
        params.topMargin = (int)(k * (450 + extra));
        addView(mLogoView, params);

        // A Handler built without a looper argument binds to the looper of the thread running the
        // constructor, so the views are changed there rather than on the Timer thread.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Ticks run 0, 1, 2, 3, 0 and so on, showing no dots, then one, two and three.
                int n = tick_cnt++ % 4;
                switch (n) {
                    case 1:
                        loadingAniTextView.setText(".");
                        break;

                    case 2:
                        loadingAniTextView.setText("..");
                        break;

                    case 3:
                        loadingAniTextView.setText("...");
                        break;

                    case 0:
                        loadingAniTextView.setText("");

                }
            }
        };

        // The first tick fires at once, then every 500 ms on the Timer's own thread, which only
        // sends an empty message.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(0);
            }
        }, 0, 500);
    }

    /**
     * Out-of-range progress is clamped to 0..100. A type other than the three constants changes no
     * stage and leaves the label empty.
     */
    public void updateProgress(int progress, int type) {
        if (progress > 100) {
            progress = 100;
        } else if (progress < 0) {
            progress = 0;
        }
        String lText = "";
        switch (type) {
            case APP_LOAD_TYPE:
                lText = "初始化";
                if (appPercent < progress) {
                   appPercent = progress;
                }
                break;
            case H5_LOAD_TYPE:
                lText = "资源加载中";
                if (h5FirstPercent < progress) {
                    h5FirstPercent = progress;
                }
                break;
            case SECOND_H5_LOAD_TYPE:
                lText = "资源加载中";
                h5FirstPercent = 100;
                if (h5SecondPercent < progress) {
                    h5SecondPercent = progress;
                }
                break;
        }
        int target;
        // With a new home the weights are 20/60/20; otherwise they are 20/80 and the second stage
        // is ignored. For example, app 100 and first stage 50 give 20 + 40 = 60.
        if (MainActivity.getMainActivity().hasNewHome()) {
            target = (int) (0.2f * appPercent + 0.6f * h5FirstPercent + 0.2 * h5SecondPercent);
        } else {
            target = (int) (0.2f * appPercent + 0.8f * h5FirstPercent);
        }
        // Equal targets also return, so a repeated report causes no redraw.
        if (currentProgress >= target){
            // 绝对不能让进度后退
            return;
        }
        currentProgress = target;
        // Pixels per percent: with loadingMaxLen 750, 60 percent gives a 450-pixel bar.
        float k = loadingMaxLen / 100f;
        updateUI(totalPercent((int) currentProgress), (int) (k * currentProgress), lText);
    }

    /**
     * Formats 60 as "60%".
     */
    public String totalPercent(int percent){
        StringBuilder sb = new StringBuilder();
        sb.append(percent);
        sb.append("%");
        return sb.toString();
    }

    private void updateUI(final String percent, final int width, final String text) {
         // Calls within 20 ms of the last accepted one draw nothing at once, and time advances only
         // on an accepted call. A dropped call is tried again 20 ms later with the progress as it
         // stands then, so the last value is always shown.
         if (System.currentTimeMillis() - time < 20) {
             UIKit.postDelayed(20, () -> updateUI(totalPercent((int) currentProgress), (int) (loadingMaxLen / 100f * currentProgress), text));
             return;
         }
         time = System.currentTimeMillis();
         // Percent text, bar width and stage label are applied together in one posted task.
         UIKit.post(() -> {
                percentTextView.setText(percent);
                ViewGroup.LayoutParams params = percentImageView.getLayoutParams();
                params.width = width;
                percentImageView.setLayoutParams(params);
                loadingTextView.setText(text);
                loadingTextView.invalidate();
         });
    }

    /**
     * Logs and cancels the dot timer; a second call only cancels an already cancelled Timer.
     */
    public void timeCancel(){
        if (mTimer != null)
        {
            LogHelper.log("cancel");
            mTimer.cancel();
        }
    }
}
