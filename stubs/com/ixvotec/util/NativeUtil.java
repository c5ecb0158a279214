/*
 * Stand-in for the game's native C++ side, which the real app reaches through JNI. Queries are
 * answered from the Java side (LocalizedStrings, ShareData); the notifications the game would
 * receive are logged under the tag "NativeUtil".
 */
package com.ixvotec.util;

import android.util.Log;

import com.ixvotec.game.LocalizedStrings;
import com.ixvotec.share.ShareData;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class NativeUtil {
    private static final String TAG = "NativeUtil";

    public static String getLanguageTextByKey(String key) {
        return LocalizedStrings.getInstance().getStringByTid(key);
    }

    public static String getScore() {
        return ShareData.sScore;
    }

    /**
     * A SHA-256 of the whole URL in hex: safe as a file name, and different URLs give different
     * names.
     */
    public static String getMsgPicNameByUrl(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(url.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b));
            }
            return name.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void onShareH5ViewClosed() {
        Log.i(TAG, "onShareH5ViewClosed");
    }

    public static void ShareSuccessAddDiamondByChallengeMusic() {
        Log.i(TAG, "ShareSuccessAddDiamondByChallengeMusic");
    }

    public static void checkDiffAccount() {
        Log.i(TAG, "checkDiffAccount");
    }

    public static void sendNotifyUpdate() {
        Log.i(TAG, "sendNotifyUpdate");
    }

    public static void sendCheckUpdate(boolean manual) {
        Log.i(TAG, "sendCheckUpdate " + manual);
    }

    public static void notifyAttentionWechatPulicOnGLThread() {
        Log.i(TAG, "notifyAttentionWechatPulicOnGLThread");
    }
}
