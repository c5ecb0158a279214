/*
 * Stand-in for the cloud configuration service. It serves what the service delivered, kept as
 * JSON in the app's files dir (cloud_config.json): function id -> section -> key -> value. The
 * file is read again whenever it changes.
 */
package com.ixvotec.cloud;

import android.util.Log;

import com.ixvotec.tile2.GameApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CloudConfig {
    private static final String FILE_NAME = "cloud_config.json";

    private static CloudConfig instance;

    private JSONObject config = new JSONObject();
    private File readFile;
    private long readStamp = -1;

    public static synchronized CloudConfig getInstance() {
        if (instance == null) {
            instance = new CloudConfig();
        }
        return instance;
    }

    public boolean getBooleanValue(int function, String section, String key, boolean defaultValue) {
        JSONObject values = getSection(function, section);
        return values == null ? defaultValue : values.optBoolean(key, defaultValue);
    }

    /**
     * The section's values as strings, in the order the file lists them; null when it is absent.
     */
    public List<String> getDatas(int function, String section) {
        JSONObject values = getSection(function, section);
        if (values == null) {
            return null;
        }
        List<String> datas = new ArrayList<String>();
        for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
            datas.add(values.optString(keys.next()));
        }
        return datas;
    }

    private synchronized JSONObject getSection(int function, String section) {
        File file = new File(GameApp.mContext.getFilesDir(), FILE_NAME);
        long stamp = file.lastModified() ^ file.length();
        if (!file.equals(readFile) || stamp != readStamp) {
            readFile = file;
            readStamp = stamp;
            config = new JSONObject();
            if (file.isFile()) {
                try {
                    config = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                } catch (IOException | JSONException e) {
                    Log.w("CloudConfig", "unreadable " + file, e);
                }
            }
        }
        JSONObject functionValues = config.optJSONObject(String.valueOf(function));
        return functionValues == null ? null : functionValues.optJSONObject(section);
    }
}
