package com.sf.flat.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.sf.flat.social.social.core.SocialHandler;

/**
 * WeChat returns its answers to this activity; they go on to SocialHandler.
 */
public class WXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SocialHandler.onNewIntent(getIntent());
        finish();
    }
}
