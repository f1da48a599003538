/*
 * Common contract of the ad delegates: init, bind an activity and container, preload or play a
 * typed unit with a callback, then close.
 */
package com.sf.flat.da;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.sf.flat.da.callback.IDaCallback;

public interface IDADelegate {
    void init(Context context);

    void bindActivity(Activity activity, ViewGroup container);

    void preload(int type, String unitId, IDaCallback callback);

    void play(int type, String unitId, IDaCallback callback, String extraInfo);

    void closePlay();
}
