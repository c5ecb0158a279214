/*
 * Checks DeviceInfo against Robolectric shadows: the process name is non-empty, SIM presence
 * follows the telephony state, and a UI process is found only when a running process is named
 * exactly after the package.
 */
package com.ixvotec.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void modelProcessAndSim() {
        assertEquals(Build.MODEL, DeviceInfo.SP2("ro.no.such.property", "none"));
        assertFalse(TextUtils.isEmpty(DeviceInfo.getProcessName(app)));

        // isHasSim takes no context, yet it follows the SIM state set on the shadow of the
        // application's TelephonyManager: READY counts as a SIM and ABSENT does not.
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        assertTrue(DeviceInfo.isHasSim());
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertFalse(DeviceInfo.isHasSim());
    }

    @Test
    public void uiProcessRunsOnlyUnderThePackageName() {
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // A second process of the package, named package + ":download" (pid 2), counts as no UI
        // process on its own, so starting with the package name is not enough.
        ActivityManager.RunningAppProcessInfo service = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":download", 2, new String[]{app.getPackageName()});
        shadowOf(manager).setProcesses(List.of(service));
        assertFalse(DeviceInfo.isUIProcessExist(app));

        ActivityManager.RunningAppProcessInfo ui = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, new String[]{app.getPackageName()});
        // Adding a process named exactly after the package (pid 1) makes the check true.
        shadowOf(manager).setProcesses(List.of(service, ui));
        assertTrue(DeviceInfo.isUIProcessExist(app));
    }
}
