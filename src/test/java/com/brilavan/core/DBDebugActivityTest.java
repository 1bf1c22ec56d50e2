/*
 * Checks that DBDebugActivity's first button opens a CommonDialog whose switch moves the flag read
 * by Utils.getDB from 0 to 1 and logs the change.
 */
package com.brilavan.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Switch;

import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.common.param.Utils;
import com.vi.db.CommonDialog;
import com.vi.db.DBDebugActivity;
import com.vi.db.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DBDebugActivityTest {

    @Test
    public void buttonOpensDialogWhoseSwitchChangesTheEnvironment() {
        // CoreManager gets the application context before the activity is built.
        CoreManager.getInstance().applicationAttachBaseContext(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication());
        DBDebugActivity activity = Robolectric.buildActivity(DBDebugActivity.class).setup().get();
        assertEquals(0, Utils.getDB());

        activity.findViewById(R.id.videbug_btn1).performClick();
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The switch is expected to be the first child of the dialog's content view.
        ViewGroup content = dialog.findViewById(android.R.id.content);
        ((Switch) content.getChildAt(0)).performClick();
        dialog.dismiss();
        // Idling runs work posted to the main looper by the click and the dismissal before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, Utils.getDB());
        assertTrue(ShadowLog.getLogsForTag("DBDebugActivity").get(0).msg.contains("db debug:1"));
    }
}
