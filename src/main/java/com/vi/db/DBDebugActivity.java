/*
 * Shows a debug screen whose button opens one reused dialog and, each time that dialog closes,
 * writes the value returned by Utils.getDB() to the error log.
 */
package com.vi.db;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.common.param.Utils;

public class DBDebugActivity extends Activity {
    /**
     * Created on the first click and then kept for the activity's life, so the dismiss listener is
     * attached only once.
     */
    CommonDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dbdebug);
        findViewById(R.id.videbug_btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog == null) {
                    dialog = new CommonDialog(DBDebugActivity.this);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Runs on every dismissal, including a tap outside the dialog.
                            LogUtil.e("DBDebugActivity", "db debug:" + Utils.getDB());
                        }
                    });
                }
                dialog.show();
            }
        });
    }
}
