package com.ixvotec.util;

import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Replays the notes the game recorded: a JSON array of {"time": ms from the start, "sound": a
 * sound file's path}, played in time through a SoundPool on the main thread.
 */
public class TrackPlayer {
    private static final String TAG = "TrackPlayer";
    private static TrackPlayer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<long[]> notes = new ArrayList<long[]>(); // {time, soundId}
    private SoundPool soundPool;
    private int nextNote = 0;
    private boolean playing = false;
    private boolean resumeOnResume = false;

    private final Runnable playNext = new Runnable() {
        @Override
        public void run() {
            long[] note = notes.get(nextNote++);
            soundPool.play((int) note[1], 1f, 1f, 1, 0, 1f);
            if (nextNote < notes.size()) {
                handler.postDelayed(this, notes.get(nextNote)[0] - note[0]);
            } else {
                playing = false;
            }
        }
    };

    public static synchronized TrackPlayer getInstance() {
        if (instance == null) {
            instance = new TrackPlayer();
        }
        return instance;
    }

    /**
     * Replaces the current track; an empty or unreadable one leaves nothing to play.
     */
    public void initTrack(String trackJson) {
        stopRecord();
        resumeOnResume = false;
        notes.clear();
        if (soundPool != null) {
            soundPool.release();
        }
        soundPool = new SoundPool.Builder().setMaxStreams(8).setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME).build()).build();
        if (TextUtils.isEmpty(trackJson)) {
            return;
        }
        try {
            JSONArray array = new JSONArray(trackJson);
            for (int i = 0; i < array.length(); i++) {
                JSONObject note = array.getJSONObject(i);
                notes.add(new long[]{note.getLong("time"), soundPool.load(note.getString("sound"), 1)});
            }
        } catch (JSONException e) {
            LogUtil.error(TAG, e.toString());
            notes.clear();
        }
    }

    public void playRecord() {
        stopRecord();
        nextNote = 0;
        if (!notes.isEmpty()) {
            playing = true;
            handler.postDelayed(playNext, notes.get(0)[0]);
        }
    }

    public void stopRecord() {
        resumeOnResume = playing;
        playing = false;
        handler.removeCallbacks(playNext);
    }

    /**
     * Goes on from the next note when the track was playing as it was stopped.
     */
    public void onResume() {
        if (resumeOnResume && nextNote < notes.size()) {
            resumeOnResume = false;
            playing = true;
            handler.post(playNext);
        }
    }
}
