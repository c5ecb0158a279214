/*
 * Checks that LocalizedStrings picks the string column for a language and country, falls back to
 * English, returns null for an unknown id, and has no strings when its assets cannot be read.
 */
package com.ixvotec.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalizedStringsTest {
    private static String shareTitle(Context context, String language, String country) {
        LocalizedStrings strings = LocalizedStrings.getInstance();
        // The singleton is initialised again on every call, so each lookup sees only the last
        // language and country given.
        strings.init(context, language, country);
        return strings.getStringByTid("share_title");
    }

    @Test
    public void picksTheLanguageColumnAndFallsBackToEnglish() {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("Share", shareTitle(app, "en", "GB"));
        assertEquals("分享成绩", shareTitle(app, "zh", "CN"));
        // zh gives different text for CN and HK, so the country also picks the column.
        assertEquals("分享成績", shareTitle(app, "zh", "HK"));
        assertEquals("Compartilhar", shareTitle(app, "pt", "BR"));
        // Swedish has no column here, so the English text comes back.
        assertEquals("Share", shareTitle(app, "sv", "SE"));
        assertNull(LocalizedStrings.getInstance().getStringByTid("no_such_tid"));
    }

    @Test
    public void aFailedLoadLeavesNoStringsAndDoesNotHang() {
        // A context whose getAssets returns null makes the load fail. The test getting past init
        // also shows that init returns instead of blocking.
        Context noAssets = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return null;
            }
        };
        assertNull(shareTitle(noAssets, "de", "AT"));
    }
}
