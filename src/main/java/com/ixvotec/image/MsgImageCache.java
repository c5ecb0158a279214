/*
 * Prefetches images referenced by message-box entries into app-private PNG files so they are on
 * disk before they are needed. loadMsgImage, gated by a cloud flag, walks the game_messages JSON
 * strings and passes non-empty background, popup, extend icon and attachment icon URLs to
 * cacheImage. cacheImage skips a URL whose file already exists and otherwise downloads it through
 * the shared ImageLoader, whose callback writes the bitmap with saveBitmap. The existence check
 * and the write both use buildCachePath, so they agree on each file's location.
 */
package com.ixvotec.image;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.ixvotec.cloud.CloudConfig;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.util.NativeUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgImageCache {
    /**
     * Asynchronous: it returns before the download finishes, and a file appears only if the
     * download succeeds and saveBitmap writes it. A failed download leaves no file, so the next
     * call tries again.
     */
    private static void cacheImage(final String msgId, final String url) {

        if (isImageCached(msgId, url)) {
            Log.d("cheng", "isCacheIcon.." + url);
            return;
        }
        ImageLoader.getInstance().requestImage(url, new  ImageLoader.ImageCallback() {
            /**
             * 图片加载结果的回调
            */
            @Override
            public void onImageResponse(Bitmap response) {
                if (null != response) {
                    saveBitmap(response, msgId, url);
                }

            }

        });

    }

    /**
     * Writes the bitmap as PNG to the path for msgId and cardUrl, and returns true only after
     * flush and close succeed. A recycled bitmap or an empty id or URL skips the write and returns
     * false.
     */
    private static boolean saveBitmap(Bitmap bitmap, String msgId, String cardUrl) {
        boolean saved = false;
        if (!bitmap.isRecycled() && !TextUtils.isEmpty(cardUrl) && !TextUtils.isEmpty(msgId)) {

            BufferedOutputStream bos = null;
            try {
                String path = buildCachePath(msgId, cardUrl);
                Log.d("cheng", "saveCardImage..." + path);
                if (TextUtils.isEmpty(path)) {
                    return saved;
                }
                File imageFile = new File(path);
                bos = new BufferedOutputStream(new FileOutputStream(imageFile));
                // PNG is lossless, so the quality value 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                bos.flush();
                // Because the close happens inside the try, saved becomes true only once the data
                // has reached the file without an IOException.
                bos.close();
                saved = true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return saved;

    }

    /**
     * Checks only that a file exists at the derived path, not that it holds a complete image.
     */
    private static boolean isImageCached(String msgId, String url) {
        boolean isCacheIcon = false;
        String path = buildCachePath(msgId, url);
        if (TextUtils.isEmpty(path)) {
            Log.d("cheng", "isCacheIcon ..." + path);
            return false;
        }
        File imageFile = new File(path);
        if (imageFile.exists()) {
            isCacheIcon = true;
        }
        return isCacheIcon;
    }

    private static String buildCachePath(String msgId, String url) {
        String path = null;

        String cacheDir = createDir("/message_box_java/", msgId);
        if (!TextUtils.isEmpty(cacheDir)) {
            // For msg_id 42 the path is filesDir + /message_box_java/42/ + 42, then the name
            // getMsgPicNameByUrl returns for the URL, then .png, so all images of one message
            // share a folder.
            String picName = msgId + NativeUtil.getMsgPicNameByUrl(url) + ".png";
            path = cacheDir + picName;
        }
        return path;
    }

    private static String createDir(String str, String msg_id) {
        String path = GameApp.mContext.getFilesDir().toString() + str;
        File folder = new File(path);
        if (!folder.exists()) {
            // mkdir creates a single level, so the shared parent folder must exist before the
            // per-message folder below can be made.
            folder.mkdir();
        }
        String dirname = path + msg_id + File.separator;
        File newfolder = new File(dirname);
        if (!newfolder.exists()) {
            newfolder.mkdir();
        }
        return dirname;
    }

    /*
    * 消息盒卡片预加载图片，将卡片图片缓存到本地
    */
    public static void loadMsgImage() {
        Log.d("cheng", "loadMsgImage");
        boolean isCacheCardImg = CloudConfig.getInstance().getBooleanValue(2, "section_probability", "cloud_key_load_msg_image_background", false);
        if (!isCacheCardImg) {
            return;
        }
        List<String> listData = CloudConfig.getInstance().getDatas(2, "game_messages");
        if (listData == null || listData.size() == 0) {
            return;
        } else {
            Log.d("cheng", "loadMsgImage != null");
        }

        // 去掉空的消息
        for (Iterator<String> iterator = listData.iterator(); iterator.hasNext(); ) {
            String s = iterator.next();
            if (TextUtils.isEmpty(s)) {
                iterator.remove();
            }
        }
        String msgId;
        String cardUrl;
        String boxUrl;
        String attachments;
        String extendStr;
        for (String s : listData) {
            try {
                JSONObject value = new JSONObject(s);
                // getJSONArray throws if data is missing or is not an array; the JSONException is
                // caught below, so that message string is skipped and the loop moves to the next.
                JSONArray dataArr = value.getJSONArray("data");
                if (dataArr != null) {
                    for (int i = 0, size = dataArr.length(); i < size; i++) {
                        JSONObject data = dataArr.getJSONObject(i);
                        // optInt gives -1 when msg_id is absent or not numeric, and the return
                        // below then ends the whole method, so later entries and later message
                        // strings are not prefetched either.
                        int id = data.optInt("msg_id", -1);
                        if (id == -1) {
                            // 出现这种情况说明原始消息数据有问题，直接返回
                            return;
                        }
                        // The numeric id becomes both the folder name and the file prefix, so 42
                        // and "42" in the JSON map to the same cache files.
                        msgId = "" + id;
                        cardUrl = data.optString("bg_url");
                        if (!TextUtils.isEmpty(cardUrl)) {
                            cacheImage(msgId, cardUrl);
                        }
                        boxUrl = data.optString("popup_bg_url");
                        if (!TextUtils.isEmpty(boxUrl)) {
                            cacheImage(msgId, boxUrl);
                        }
                        // 拓展信息
                        extendStr = data.optString("message_extend");
                        if (!TextUtils.isEmpty(extendStr)) {
                            // message_extend is itself a JSON string parsed in a second step; a
                            // malformed one throws JSONException, which skips the rest of this
                            // message string.
                            JSONObject messageExtend = new JSONObject(extendStr);
                            String iconUrl = messageExtend.optString("message_icon_url");
                            if (!TextUtils.isEmpty(iconUrl)) {
                                cacheImage(msgId, iconUrl);
                            }
                        }
                        //附加物
                        attachments = data.optString("attachments");
                        if (!TextUtils.isEmpty(attachments)) {
                            JSONArray attachmentList = new JSONArray(attachments);
                            for (int j = 0, size1 = attachmentList.length(); j < size1; j++) {
                                JSONObject icon = attachmentList.optJSONObject(j);
                                String iconUrl = icon.optString("iconUrl");
                                if (!TextUtils.isEmpty(iconUrl)) {
                                    cacheImage(msgId, iconUrl);
                                }
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
