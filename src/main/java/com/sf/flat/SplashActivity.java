/*
 * Launch activity that either forwards straight to MainActivity or, in debug builds, shows a small
 * panel of buttons. When it is not the root of its task, launcher MAIN and VIEW intents finish it
 * at once, so a relaunch returns to the running task. The debug buttons copy the download
 * directory to external storage, wipe local data through XGPathHelper.clearData, or start
 * MainActivity.
 */
package com.sf.flat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sf.flat.support.utils.FileUtils;
import com.sf.flat.support.utils.Utils;

import java.io.File;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //不是任务根时，重复的启动或VIEW意图直接结束
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
                // When the activity is the task root, VIEW intents skip this check and go through
                // normal startup.
                if (Intent.ACTION_VIEW.equals(action)) {
                    finish();
                    return;
                }
            }
        }

        if (Utils.isDebug()) {
            // The debug layout is built in code: a centered vertical column holding the three
            // buttons.
            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setGravity(Gravity.CENTER);

            Button dump_local = new Button(this);
            dump_local.setText("导出本地数据至T卡");
            dump_local.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The copy runs synchronously on the UI thread, and the button is disabled and
                    // re-enabled around it.
                    dump_local.setEnabled(false);
                    try {
                        String path = XGPathHelper.getDownLoadPath();
                        // The target is <external storage>/xgamecenter/dump/, and it is deleted
                        // first so files from an earlier dump do not mix with the new copy.
                        String secPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                                + File.separator + XGPathHelper.BASEDIR + File.separator + "dump" + File.separator;
                        FileUtils.deleteAll(new File(secPath));

                        FileUtils.copyDir(new File(path), new File(secPath));
                        Toast.makeText(SplashActivity.this, "成功", Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        // Any exception only shows the failure toast, and whatever was already
                        // copied stays in place.
                        Toast.makeText(SplashActivity.this, "!失败", Toast.LENGTH_SHORT).show();
                    }
                    dump_local.setEnabled(true);
                }
            });
            ll.addView(dump_local);

            Button clear_local = new Button(this);
            clear_local.setText("清空本地数据");
            clear_local.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clear_local.setEnabled(false);
                    // This clears the JSlocalStorage and sfhome preferences and deletes the
                    // download, cache and files directories.
                    XGPathHelper.clearData(SplashActivity.this);
                    Toast.makeText(SplashActivity.this, "成功", Toast.LENGTH_SHORT).show();
                    clear_local.setEnabled(true);
                }
            });
            ll.addView(clear_local);

            Button start_app = new Button(this);
            start_app.setText("启动大厅");
            start_app.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity.startActivity(SplashActivity.this);
                    // Finishing after the start means the back button in MainActivity does not
                    // return to this panel.
                    finish();
                }
            });
            ll.addView(start_app);
            setContentView(ll);
        } else {
            MainActivity.startActivity(this);
            finish();
            // Zero enter and exit animations, so the switch from splash to main shows no
            // transition.
            overridePendingTransition(0, 0);
        }
    }
}
