/*
 * Starts the gallery or the camera for a result with this class's own request codes. In
 * onActivityResult it turns the answer into a bitmap, saves it as a JPEG in the activity's private
 * files and reports to the listener. The host activity must forward its results here. Codes other
 * than these two are ignored, while every gallery or camera result, a cancel included, reaches the
 * listener.
 */
package com.ixvotec.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picks a picture from the gallery or the camera and saves it as the activity's
 * share_CD_bg.jpg, then tells the listener.
 */
public class PictureHelper {
    private static final String TAG = "PictureHelper";
    private static final String CD_FILE = "share_CD_bg.jpg";
    static final int REQUEST_GALLERY = 0x5101;
    static final int REQUEST_CAMERA = 0x5102;

    private final Activity activity;
    private OnPictureChangedListener listener;

    public interface OnPictureChangedListener {
        void onPictureChanged(boolean changed, String picPath);
    }

    public PictureHelper(Activity activity) {
        this.activity = activity;
    }

    public void setOnPictureChangedListener(OnPictureChangedListener listener) {
        this.listener = listener;
    }

    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        start(intent, REQUEST_GALLERY);
    }

    public void openCamera() {
        start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    /**
     * On a device with no app for the intent this only logs, and the listener is not called.
     */
    private void start(Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            LogUtil.error(TAG, e.toString());
        }
    }

    /**
     * The gallery hands back a content URI, the camera a thumbnail in the "data" extra.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_GALLERY && requestCode != REQUEST_CAMERA) {
            return;
        }
        // Stays null on a cancel, missing data, an undecodable image or a failed save, which the
        // listener sees as changed false.
        String path = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            Bitmap bitmap = null;
            if (requestCode == REQUEST_CAMERA) {
                // The camera intent passes no output URI, so only the small thumbnail bitmap in
                // this extra comes back.
                bitmap = data.getParcelableExtra("data");
            } else if (data.getData() != null) {
                InputStream in = null;
                try {
                    in = activity.getContentResolver().openInputStream(data.getData());
                    // decodeStream returns null for data it cannot read as an image, and the save
                    // is then skipped.
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    LogUtil.error(TAG, e.toString());
                } finally {
                    IOUtil.close(in);
                }
            }
            if (bitmap != null) {
                path = save(bitmap);
            }
        }
        if (listener != null) {
            listener.onPictureChanged(path != null, path);
        }
    }

    private String save(Bitmap bitmap) {
        // The same file is used every time, so each new picture replaces the previous one.
        File file = activity.getFileStreamPath(CD_FILE);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            LogUtil.error(TAG, e.toString());
            return null;
        } finally {
            IOUtil.close(out);
        }
    }
}
