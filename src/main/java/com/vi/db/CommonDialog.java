/*
 * Debug dialog whose only content is a single switch. The switch starts checked when Utils.getDB()
 * returns 1, and each toggle writes 1 or 0 under Utils.KEY_DB through MMKVUtils.
 */
package com.vi.db;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.core.kinetic.common.param.Utils;

/**
 * 调试弹窗：切换测试环境 / 正式环境（Utils.getDB()）
 */
public class CommonDialog extends Dialog {
    Switch environmentSwitch;

    public CommonDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("DB debug");
        // The switch is built in onCreate, so environmentSwitch stays null until the dialog is
        // first created.
        environmentSwitch = new Switch(getContext());
        environmentSwitch.setText("test environment");
        environmentSwitch.setChecked(Utils.getDB() == 1);
        environmentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the choice only; this dialog does not itself make Utils.getDB() return
                // the new value.
                MMKVUtils.putInt(Utils.KEY_DB, isChecked ? 1 : 0);
            }
        });
        setContentView(environmentSwitch);
    }
}
