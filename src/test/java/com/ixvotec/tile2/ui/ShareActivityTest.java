/*
 * Drives ShareActivity's result screen under Robolectric without running onCreate.
 * startBehindCheck replays onCreate's later steps through reflection, then each test taps views
 * and reads the outcome from shadows and from the NativeUtil and share log tags. setUp must run
 * first: it pauses frame callbacks, starts AppActivity so there is an activity reference for
 * Cocos2dxHelper, clears the splash request, and fills the static ShareData the screen reads.
 * Tests share process-wide singletons (TrackPlayer, ShareManager, PreferencesUtil). idle() flushes
 * the GL thread and then the main looper before results are checked.
 */
package com.ixvotec.tile2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvotec.share.ShareData;
import com.ixvotec.share.ShareManager;
import com.ixvotec.tile2.ui.view.CircularImageView;
import com.ixvotec.tile2.ui.view.FloatShareDialog;
import com.ixvotec.tile2.ui.view.ScoreRankView;
import com.ixvotec.tiles2.R;
import com.ixvotec.util.FlavorUtil;
import com.ixvotec.util.PreferencesUtil;
import com.ixvotec.util.TrackPlayer;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import np._u30e;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class ShareActivityTest {
    /**
     * Built in setUp, but create is never driven through it; startBehindCheck sets the content
     * itself and then drives only start and resume.
     */
    private ActivityController<ShareActivity> controller;
    private ShareActivity activity;

    @Before
    public void setUp() {
        // Frames come on the clock, as on a device: the screen's endless animations would
        // otherwise move the clock on by themselves.
        ShadowChoreographer.setPaused(true);
        Robolectric.buildActivity(AppActivity.class).setup();
        // AppActivity asks for the splash when it starts. Clearing that request means later reads
        // of started activities see only what the share screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ShareData.sScore = "1234";
        ShareData.sSongName = "Canon";
        ShareData.sScoreLevel = 3;
        ShareData.sShareAddDiamond = true;
        // Two recorded notes, 500 ms apart. The track test expects the first within 100 ms and the
        // second only after the track has run past 500 ms.
        ShareData.sTrackJson = "[{\"time\":0,\"sound\":\"/sdcard/do.ogg\"},{\"time\":500,\"sound\":\"/sdcard/re.ogg\"}]";
        controller = Robolectric.buildActivity(ShareActivity.class);
        activity = controller.get();
    }

    /**
     * Invokes a private no-argument method of ShareActivity by name and returns its result, so
     * onCreate's helper steps can be called.
     */
    private static Object call(Object target, String method) throws Exception {
        Method m = ShareActivity.class.getDeclaredMethod(method);
        m.setAccessible(true);
        return m.invoke(target);
    }

    /**
     * Looks the field up on the target's own runtime class only, not on superclasses, and casts
     * the value to the requested type.
     */
    private static <T> T getField(Object target, String name, Class<T> type) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return type.cast(f.get(target));
    }

    /**
     * Writes a private ShareActivity field on the activity under test, making the same assignments
     * onCreate would.
     */
    private void setField(String name, Object value) throws Exception {
        Field f = ShareActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(activity, value);
    }

    /**
     * What onCreate does once the launch check has passed, which it never does here.
     */
    private void startBehindCheck() throws Exception {
        assertFalse(_u30e._̍(activity));
        View contentView = LayoutInflater.from(activity).inflate(R.layout.activity_share, null);
        activity.setContentView(contentView);
        setField("isTencent", FlavorUtil.isTencentFlavor());
        setField("songName", ShareData.sSongName);
        // The tip needs both the stored flag, which reads as true while unset, and the cloud
        // switch that writeCloudConfig can turn on.
        setField("showFirstTip", PreferencesUtil.getBoolean("key_is_first_shared", true)
                && ShareManager.getInstance().isHaveTipFirstShow());
        setField("isFloatDialogEnabled", ShareManager.getInstance().isShowFloatBottomDialog());
        // initViews reads the fields assigned just above, so they must be set before this call.
        call(activity, "initViews");
        ShareManager.getInstance().setOnShareListener(activity);
        // Initialised with the AppActivity that setUp started, before the share flow posts any
        // work through Cocos2dxHelper.
        Cocos2dxHelper.init(AppActivity.getActivityRef());
        // Loads the two notes from setUp's JSON and starts playback now, before start and resume
        // are driven.
        TrackPlayer.getInstance().initTrack(ShareData.sTrackJson);
        TrackPlayer.getInstance().playRecord();
        // decodeBackground is private, so it is reached through call(); its bitmap becomes the
        // root view's background.
        contentView.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), (Bitmap) call(activity, "decodeBackground")));
        controller.start().resume();
    }

    /**
     * Posts a marker task to the GL thread and waits up to 5 s for it to run, so share steps
     * posted there ahead of it have run. It then runs pending main-looper work, which covers work
     * handed back from the GL thread.
     */
    private static void idle() throws InterruptedException {
        final CountDownLatch gl = new CountDownLatch(1);
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                gl.countDown();
            }
        });
        assertTrue(gl.await(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Exact match on the whole message, so only bare native call names are counted.
     */
    private static int nativeCalls(String name) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NativeUtil")) {
            count += item.msg.equals(name) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void showsTheResultAndSharesOncePerInterval() throws Exception {
        startBehindCheck();
        assertEquals("1234", ((TextView) activity.findViewById(R.id.txt_game_score)).getText().toString());
        assertEquals("Canon", ((TextView) activity.findViewById(R.id.txt_song_name)).getText().toString());
        assertEquals("Share", ((TextView) activity.findViewById(R.id.btn_share)).getText().toString());
        // Level 3 gives three children in the rank view; the crown test shows level 5 giving two.
        assertEquals(3, ((ScoreRankView) activity.findViewById(R.id.score_rank_view)).getChildCount());

        // Two taps in a row must open only one chooser, because the second lands inside the share
        // interval measured from lastShareTime.
        activity.findViewById(R.id.btn_share).performClick();
        activity.findViewById(R.id.btn_share).performClick();
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the song name, a space and the score: "Canon" + " " + "1234".
        assertEquals("Canon 1234", send.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // With sShareAddDiamond true, the first share sends the reward call to the native side
        // exactly once.
        assertEquals(1, nativeCalls("ShareSuccessAddDiamondByChallengeMusic"));
        // Setting lastShareTime to 0 puts the last share far in the past, so the next tap is
        // allowed.
        setField("lastShareTime", 0L);
        activity.findViewById(R.id.btn_share).performClick();
        idle();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        // Still 1: an allowed second share opens the chooser but does not grant the reward again.
        assertEquals(1, nativeCalls("ShareSuccessAddDiamondByChallengeMusic"));

        activity.findViewById(R.id.img_btn_close).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(1, nativeCalls("onShareH5ViewClosed"));
        List<ShadowLog.LogItem> reports = ShadowLog.getLogsForTag("share");
        // The close report must be the latest entry under the share tag, so closing logs after
        // every share report.
        assertTrue(reports.get(reports.size() - 1).msg.contains("function2=6355"));
    }

    @Test
    public void theRecordedTrackPlaysInTimeAndGoesOnAfterAPause() throws Exception {
        startBehindCheck();
        // The SoundPool is private to the TrackPlayer singleton and is read through reflection, so
        // its shadow can report which paths were played.
        ShadowSoundPool sounds = shadowOf(getField(TrackPlayer.getInstance(), "soundPool", SoundPool.class));
        // 100 ms covers the note at time 0 but not the one at 500.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(sounds.wasPathPlayed("/sdcard/do.ogg"));
        // While paused, a full second of looper time, well past 500 ms, must not play the second
        // note.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(sounds.wasPathPlayed("/sdcard/re.ogg"));
        controller.resume();
        // Within 100 ms of resume the pending second note plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(sounds.wasPathPlayed("/sdcard/re.ogg"));
    }

    @Test
    public void levelsFromFourOnShowCrowns() throws Exception {
        // Set before startBehindCheck because initViews reads ShareData when it fills the rank
        // view.
        ShareData.sScoreLevel = 5;
        startBehindCheck();
        ScoreRankView rank = activity.findViewById(R.id.score_rank_view);
        assertEquals(2, rank.getChildCount());
    }

    @Test
    public void aPickedPictureBecomesTheCdAndSurvivesAResume() throws Exception {
        startBehindCheck();
        CircularImageView cd = activity.findViewById(R.id.img_CD);
        Drawable before = cd.getDrawable();

        // Tapping the CD and then the gallery button each start a picture pick; the loop reads
        // both requests.
        activity.findViewById(R.id.img_CD).performClick();
        activity.findViewById(R.id.img_open_gallery).performClick();
        Intent pick = null;
        for (int tap = 0; tap < 2; tap++) {
            pick = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
            assertEquals("image/*", pick.getType());
        }
        Uri picture = Uri.parse("content://media/external/images/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x8 PNG is what the content resolver returns for the picked Uri.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(activity.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));

        // The picked picture must be written to the app's files as share_CD_bg.jpg.
        File saved = activity.getFileStreamPath("share_CD_bg.jpg");
        assertTrue(saved.length() > 0);
        Drawable picked = cd.getDrawable();
        assertTrue(picked != before);
        // After pause and resume the CD holds a new BitmapDrawable, not the one set when the
        // picture was picked, which is how the saved file shows it is reloaded.
        controller.pause().resume();
        assertTrue(cd.getDrawable() != picked && cd.getDrawable() instanceof BitmapDrawable);

        activity.findViewById(R.id.img_open_camera).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled camera capture must leave the saved picture in place.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertTrue(saved.exists());
    }

    @Test
    public void theFirstShareShowsItsTipOnce() throws Exception {
        // Turns on only the first-tip cloud switch, before startBehindCheck reads it.
        writeCloudConfig("cloud_key_tip_first_show");
        startBehindCheck();
        // visible() attaches the window, which the popup needs before it can show.
        controller.visible();
        // The tip shows after a delay; 1500 ms of looper time is long enough for it to appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView text = tip.getContentView().findViewById(R.id.txt_popup_window_content);
        assertEquals(activity.getString(R.string.tip_one), text.getText().toString());

        // Destroying the screen after the tip has shown stores key_is_first_shared as false, so
        // the tip is not offered again.
        controller.pause().stop().destroy();
        assertFalse(PreferencesUtil.getBoolean("key_is_first_shared", true));
    }

    @Test
    public void leavingBeforeTheFirstTipKeepsItForNextTime() throws Exception {
        writeCloudConfig("cloud_key_tip_first_show");
        startBehindCheck();
        // Leaving before the delayed tip fires keeps the flag true, so the tip is still offered on
        // the next share.
        controller.pause().stop().destroy();
        assertTrue(PreferencesUtil.getBoolean("key_is_first_shared", true));
    }

    /**
     * Overwrites cloud_config.json in the app's files directory with a single share switch set to
     * true, for example {"2":{"section_share":{"cloud_key_tip_first_show":true}}}.
     */
    private static void writeCloudConfig(String switchedOn) throws IOException {
        File config = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cloud_config.json");
        try (FileOutputStream out = new FileOutputStream(config)) {
            out.write(("{\"2\":{\"section_share\":{\"" + switchedOn + "\":true}}}").getBytes("UTF-8"));
        }
    }

    @Test
    public void floatDialogFollowsTheToastAndAMissingAppGivesAToast() throws Exception {
        writeCloudConfig("cloud_key_show_float_bottom_dialog");
        startBehindCheck();
        // While the loading toast is up, the camera button is hidden and the float dialog has not
        // appeared yet.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.img_open_camera).getVisibility());
        assertEquals(activity.getString(R.string.loading), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof FloatShareDialog);

        // The float dialog follows the toast within 2 s of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FloatShareDialog && dialog.isShowing());

        // With checkActivities on, starting an intent that no activity resolves fails, so tapping
        // an app target that nothing handles gives a not-installed toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        dialog.findViewById(R.id.img_share_bottom_wechat).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("not installed"));

        // Dismissing the dialog brings the camera button back.
        dialog.dismiss();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_open_camera).getVisibility());
    }
}
