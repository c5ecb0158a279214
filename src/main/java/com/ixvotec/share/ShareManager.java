/*
 * A single shared instance routes a share request from the game to the app UI and then to the
 * receiving app. socialShare maps a type to a SharePlatform, stores the text and calls the
 * listener. The listener's side then calls sharePlatform, which starts an ACTION_SEND intent for a
 * result and remembers the platform. onActivityResult reports the outcome for that platform and
 * clears it, and destory drops the listener, the text and the pending platform. Reports are only
 * written to the log.
 */
package com.ixvotec.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.ixvotec.cloud.CloudConfig;
import com.ixvotec.policy.cnprivacy.ReportRecord;
import com.ixvotec.tile2.GameApp;

/**
 * Turns a share tap into a platform for the listener, and a platform into a share intent.
 */
public class ShareManager {
    private static final String TABLE_SHARE = "share";
    private static final int CLOUD_FUNCTION = 2;
    private static final String CLOUD_SECTION = "section_share";
    /**
     * Request code of the share intent; onActivityResult ignores results with any other code.
     */
    static final int REQUEST_SHARE = 0x5201;
    private static final int FUNCTION_SHARE_RESULT = 6356;

    private static ShareManager instance;

    private OnShareListener listener;
    private String shareText;
    private SharePlatform pendingPlatform;

    public interface OnShareListener {
        void onShare(SharePlatform platform);
    }

    public static synchronized ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    /**
     * Asks the package manager through the application context; a missing package throws
     * NameNotFoundException, which is read as not installed.
     */
    private static boolean isInstalled(String packageName) {
        try {
            GameApp.mContext.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isSupportWechat() {
        return isInstalled(SharePlatform.WECHAT.packageName);
    }

    public boolean isSupportSina() {
        return isInstalled(SharePlatform.WEIBO.packageName);
    }

    /**
     * Reads a flag from CloudConfig's share section, passing false as the default value.
     */
    public boolean isShowFloatBottomDialog() {
        return CloudConfig.getInstance().getBooleanValue(CLOUD_FUNCTION, CLOUD_SECTION,
                "cloud_key_show_float_bottom_dialog", false);
    }

    public boolean isHaveTipFirstShow() {
        return CloudConfig.getInstance().getBooleanValue(CLOUD_FUNCTION, CLOUD_SECTION,
                "cloud_key_tip_first_show", false);
    }

    public void setOnShareListener(OnShareListener listener) {
        this.listener = listener;
    }

    /**
     * Share types: 5 system, 6 WeChat, 7 WeChat moments, 8 Weibo. Other types share nothing.
     */
    public void socialShare(String score, String songName, Bitmap image, int type) {
        SharePlatform platform = SharePlatform.valueOf(type);
        if (platform == null) {
            return;
        }
        // Example: song "A" and score "980" give the text "A 980". sharePlatform sends this stored
        // text, so socialShare must run first, or the text sent is null or left over from an
        // earlier share.
        shareText = songName + " " + score;
        if (listener != null) {
            listener.onShare(platform);
        }
    }

    public void sharePlatform(Activity activity, SharePlatform platform) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        // SYSTEM has no package, so the user picks the app in a chooser; every other platform goes
        // straight to its own app.
        if (platform.packageName == null) {
            intent = Intent.createChooser(intent, null);
        } else {
            intent.setPackage(platform.packageName);
        }
        try {
            activity.startActivityForResult(intent, REQUEST_SHARE);
            // Set only after the start succeeds, so a start with no matching app records no
            // platform here.
            pendingPlatform = platform;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, platform.name() + " is not installed", Toast.LENGTH_SHORT).show();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_SHARE && pendingPlatform != null) {
            reportShareData(pendingPlatform.type, ShareReportHelper.getFunction1(), FUNCTION_SHARE_RESULT,
                    resultCode == Activity.RESULT_OK ? 1 : 0);
            // Cleared so that a repeated result for the same request code is not reported twice.
            pendingPlatform = null;
        }
    }

    public void reportShareData(int tab, int function1, int function2, int action) {
        ShareRecord record = new ShareRecord(tab, function1, function2, action);
        Log.i(record.getTableName(), record.buildToReportStr());
    }

    public void destory() {
        listener = null;
        shareText = null;
        pendingPlatform = null;
    }

    private static class ShareRecord extends ReportRecord {
        ShareRecord(int tab, int function1, int function2, int action) {
            super(TABLE_SHARE);
            putInt("tab", tab);
            putInt("function1", function1);
            putInt("function2", function2);
            putInt("action", action);
        }
    }
}
