/*
 * Loads the language.csv asset into an id-to-text map for one locale and serves lookups by text
 * id. The locale comes from saved preferences, or from the device default when both are empty.
 * init starts a background thread that clears the map, parses the CSV while holding this object's
 * monitor, sets loaded and wakes waiters. getStringByTid blocks in wait() until loaded is true, so
 * lookups made before any init call wait indefinitely.
 */
package com.ixvotec.game;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.ixvotec.util.PreferencesUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

public class LocalizedStrings {
    private static final String tag = "mys";

    private static final String LANGUAGE_FILE = "language.csv";
    private static final String TID_KEY = "TID";

    private static LocalizedStrings instance = null;

    private Locale locale = null;
    private Map<String, String> strings = new HashMap<String, String>();
    /**
     * Guarded by this object's monitor. It is false until a loader thread finishes, and reset to
     * false at each new load.
     */
    private boolean loaded = false;

    private LocalizedStrings() {
        String language = PreferencesUtil.getString("key_language_selected", "");
        String country = PreferencesUtil.getString("key_country_selected", "");
        if (TextUtils.isEmpty(language) && TextUtils.isEmpty(country)) {
            locale = Locale.getDefault();
        } else {
            locale = new Locale(language, country);
        }
    }

    /**
     * Returns the first cell that equals the column name exactly, case-sensitive, or -1 when none
     * does.
     */
    private int indexOfColumn(CSVRecord record, String column) {
        int size = record.size();
        for (int i = 0; i < size; i++) {
            if (TextUtils.equals(record.get(i), column)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Chooses the CSV header column for a locale. For example, zh with HK gives TW, zh with SG
     * gives CN, pt gives PO, and an unlisted language such as nl gives EN.
     */
    private String countryCodeFor(String lang, String country) {
        String ret = "EN";
        if ("en".equalsIgnoreCase(lang)) {
            ret = "EN";
        } else if ("zh".equalsIgnoreCase(lang)) {
            ret = "CN";
            if ("tw".equalsIgnoreCase(country) || "hk".equalsIgnoreCase(country)
                    || "mo".equalsIgnoreCase(country)) {
                ret = "TW";
            }
        } else if ("ar".equalsIgnoreCase(lang)) {
            ret = "AR";
        } else if ("de".equalsIgnoreCase(lang)) {
            ret = "DE";
        } else if ("fr".equalsIgnoreCase(lang)) {
            ret = "FR";
        } else if ("pt".equalsIgnoreCase(lang)) {
            ret = "PO";
        } else if ("es".equalsIgnoreCase(lang)) {
            ret = "ES";
        } else if ("ko".equalsIgnoreCase(lang)) {
            ret = "KR";
        } else if ("ja".equalsIgnoreCase(lang)) {
            ret = "JP";
        } else if ("ru".equalsIgnoreCase(lang)) {
            ret = "RU";
        } else if ("it".equalsIgnoreCase(lang)) {
            ret = "IT";
        } else if ("tr".equalsIgnoreCase(lang)) {
            ret = "TR";
        } else if ("in".equalsIgnoreCase(lang)) {//印尼
            ret = "IN";
        }
        return ret;
    }

    /**
     * The caller must hold the monitor. wait() releases it so the loader thread can enter. The
     * loop re-checks after spurious wakeups, and interruptions are swallowed.
     */
    private void waitUntilLoaded() {
        while (!loaded) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * I/O and runtime errors are only logged, leaving the map empty or partly filled. The caller
     * still sets loaded afterwards, so lookups then return null instead of blocking.
     */
    private void loadStrings(Context context) {
        try {
            AssetManager mgr = context.getAssets();
            if (mgr == null) {
                return;
            }

            InputStream stream = mgr.open("res/DB/" + LANGUAGE_FILE);
            try {
                CSVParser parser = new CSVParser(new InputStreamReader(stream), CSVFormat.DEFAULT);
                try {
                    parseRecords(parser);
                } finally {
                    parser.close();
                }
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            Log.d(tag,e.toString());
        } catch (RuntimeException e) {
            Log.d(tag,e.toString());
        }
    }

    /**
     * Resets loaded and sets the locale under the lock before the thread starts. A lookup arriving
     * after init therefore waits for the new table instead of reading the old one.
     */
    private void startLoading(final Context context, Locale locale) {
        synchronized (this) {
            loaded = false;
            this.locale = locale;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The whole load runs while holding the monitor, so getStringByTid callers stay
                // blocked until it ends.
                synchronized (LocalizedStrings.this) {
                    strings.clear();
                    loadStrings(context);
                    loaded = true;
                    LocalizedStrings.this.notifyAll();
                }
            }
        }).start();
    }

    /**
     * Record 1 is the header. If it lacks a TID column or the locale's column, parsing stops with
     * an empty map. For example, header TID,EN,CN with locale zh_CN gives id column 0 and text
     * column 2. A later row with a duplicate id overwrites the earlier text. A row too short for
     * either index throws, which ends the load but keeps the rows already stored.
     */
    private void parseRecords(CSVParser parser) throws IOException, RuntimeException {
        int idColumnIndex = -1;
        int textColumnIndex = -1;
        Iterator<CSVRecord> iter = parser.iterator();
        while (iter.hasNext()) {
            CSVRecord record = iter.next();
            if (record.getRecordNumber() == 1) {
                idColumnIndex = indexOfColumn(record, TID_KEY);
                if (idColumnIndex < 0) {
                    break;
                }
                textColumnIndex = indexOfColumn(
                        record,
                        countryCodeFor(locale.getLanguage(),
                                locale.getCountry()));
                if (textColumnIndex < 0) {
                    break;
                }
            } else {
                String id = record.get(idColumnIndex);
                String text = record.get(textColumnIndex);
                strings.put(id, text);
            }
        }
    }

    public static synchronized LocalizedStrings getInstance() {
        if (instance == null) {
            instance = new LocalizedStrings();
        }
        return instance;
    }

    /**
     * Read without the lock, so during a load this already returns the new locale.
     */
    public Locale getCurrentLocale() {
        return locale;
    }

    public String getStringByTid(String key) {
        synchronized (this) {
            waitUntilLoaded();
            // Returns null for an id that is not in the table.
            return strings.get(key);
        }
    }

    /**
     * Null arguments count as empty, and both empty means the device default locale. A reload
     * starts only when nothing is loaded yet or the locale differs. A call during an unfinished
     * load starts another load, since loaded is still false.
     */
    public void init(Context context, String language, String country) {
        if (language == null) {
            language = "";
        }
        if (country == null) {
            country = "";
        }
        Locale locale = null;
        if (TextUtils.isEmpty(language) && TextUtils.isEmpty(country)) {
            locale = Locale.getDefault();
        } else {
            locale = new Locale(language, country);
        }
        synchronized (this) {
            if (!loaded || !locale.equals(this.locale)) {
                startLoading(context, locale);
            }
        }
    }
}
