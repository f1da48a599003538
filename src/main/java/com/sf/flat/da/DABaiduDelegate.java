/*
 * Implements IDADelegate with empty bodies, so init, bindActivity, preload, play and closePlay all
 * return at once and no IDaCallback method is ever called.
 */
package com.sf.flat.da;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.sf.flat.da.callback.IDaCallback;

public class DABaiduDelegate implements  IDADelegate {
    @Override
    public void init(Context context) {

    }

    @Override
    public void bindActivity(Activity mActivity, ViewGroup mBannerContainer) {

    }

    @Override
    public void preload(int type, String codeID, IDaCallback callback) {

    }

    @Override
    public void play(int type, String codeId, IDaCallback callback, String extraInfo) {

    }

    @Override
    public void closePlay() {

    }
}
