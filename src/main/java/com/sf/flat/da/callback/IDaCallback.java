package com.sf.flat.da.callback;

/**
 * What an ad delegate reports of one preload or play.
 */
public interface IDaCallback {
    void onLoadSuccess();

    void onLoadFail(String msg);

    void onStartPlay();

    void onClick();

    void onClose(int code, String msg);
}
