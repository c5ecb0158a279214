/*
 * Shows the post-game share screen. It builds the score, song name, rank icons and a CD picture
 * from ShareData and GameHelper, and it sends share taps to the ShareManager singleton, which
 * calls back through onShare. A Handler drives the timed UI: onResume schedules either a first tip
 * with a pulse loop between the gallery and camera buttons, or the rotating CD, and it can also
 * show a loading toast followed by a FloatShareDialog; onPause removes every pending message.
 * Picking a picture through PictureHelper replaces the CD image and, during a first-tip visit,
 * queues a second tip. onCreate must set songName, isHoliday and isFloatDialogEnabled before
 * initViews reads them, and finish and onDestroy notify native code and reset the shared share
 * state.
 */
package com.ixvotec.tile2.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvotec.share.ShareData;
import com.ixvotec.share.ShareManager;
import com.ixvotec.share.ShareReportHelper;
import com.ixvotec.tile2.ui.view.CircularImageView;
import com.ixvotec.tile2.ui.view.FloatShareDialog;
import com.ixvotec.tile2.ui.view.ScoreRankView;
import com.ixvotec.tiles2.R;
import com.ixvotec.util.FlavorUtil;
import com.ixvotec.util.GameHelper;
import com.ixvotec.util.IOUtil;
import com.ixvotec.util.LifecycleLogger;
import com.ixvotec.util.LogUtil;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.PictureHelper;
import com.ixvotec.util.PreferencesUtil;
import com.ixvotec.util.ServiceUtil;
import com.ixvotec.util.TipAnimator;
import com.ixvotec.util.TrackPlayer;
import com.umeng.analytics.game.UMGameAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import np._u30e;

import org.cocos2dx.lib.Cocos2dxHelper;

public class ShareActivity extends Activity implements View.OnClickListener, ShareManager.OnShareListener,
        PictureHelper.OnPictureChangedListener {
    private static final String TAG = "ShareActivity";

    private static final int MSG_SHOW_FIRST_TIP = 1;

    private static final int MSG_SHOW_SECOND_TIP = 2;

    private static final int MSG_DISMISS_TIP = 3;

    private static final int MSG_DISMISS_TIP_SECOND = 4;

    private static final int MSG_SHOW_FLOAT_DIALOG = 5;

    /**
     * Minimum gap between two accepted share taps in onClick; a tap is accepted only when more
     * than this many milliseconds have passed since the last accepted one.
     */
    private static int shareIntervalMs = 800;

    private Typeface typeface = null;

    /**
     * True when the stored first-share preference is still true and ShareManager allows the first
     * tip. It is set in onCreate, cleared when the CD is tapped, and checked together with
     * tipShowing before onDestroy writes the preference.
     */
    private boolean showFirstTip = false;

    private TextView shareButton;

    private TextView scoreText;

    private ImageView cameraButton;

    private ImageView galleryButton;

    private ImageView closeButton;

    private CircularImageView cdImage;

    private ScoreRankView scoreRankView;

    private TextView songNameText;

    private PictureHelper pictureHelper = null;

    private PopupWindow tipPopup = null;

    /**
     * Keeps the gallery/camera pulse loop in AnimationEndListener running. It is set when the
     * first tip is scheduled and cleared when either button is tapped, so the loop stops after the
     * pulse in progress.
     */
    private boolean shouldAnimateIcons = false;

    /**
     * Set once the first tip popup has been shown. Dismissing the popup does not clear it, so
     * later resumes neither reschedule the first tip nor rerun animateViews.
     */
    private boolean tipShowing = false;

    /**
     * While true, the close, CD, gallery and camera taps are ignored and the two picture buttons
     * stay invisible; the float dialog's dismiss callback clears it.
     */
    private boolean isFloatDialogEnabled = false;

    private String songName;

    private FloatShareDialog floatDialog = null;

    /**
     * Both support flags are read once, when the activity instance is constructed.
     */
    private boolean supportsSina = ShareManager.getInstance().isSupportSina();

    private boolean supportsWechat = ShareManager.getInstance().isSupportWechat();

    private boolean isHoliday = false;

    private boolean isTencent = false;

    /**
     * Time of the last accepted share tap in epoch milliseconds; the starting value of zero lets
     * the first tap through.
     */
    private long lastShareTime = 0;

    /**
     * The no-argument Handler binds to the looper of the thread constructing the activity, so
     * every message is handled on the main thread. The float-dialog message is handled before the
     * SDK gate so it still works below Honeycomb, while the tip messages need property animators.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            if (msg.what == MSG_SHOW_FLOAT_DIALOG) {

                // The loading toast from showLoadingToast travels in msg.obj and is cancelled here
                // so it does not overlap the dialog.
                Toast toast = (Toast) msg.obj;
                toast.cancel();

                // The dialog is built once per activity and then reused. Its dismiss listener
                // restores immersive mode and shows the picture buttons that initViews hid.
                if (floatDialog == null) {
                    floatDialog = new FloatShareDialog(ShareActivity.this, ShareActivity.this);
                    floatDialog.setOnDialogDismissListener(new FloatShareDialog.OnDialogDismissListener() {
                        @Override
                        public void beforeDismiss() {

                        }

                        @Override
                        public void onDismiss() {
                            LogUtil.debug(TAG, "Float dialog dismiss");
                            isFloatDialogEnabled = false;
                            hideSystemUi();
                            cameraButton.setVisibility(View.VISIBLE);
                            galleryButton.setVisibility(View.VISIBLE);
                        }
                    });
                }

                floatDialog.show();
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                return;
            }

            if (msg.what == MSG_SHOW_FIRST_TIP) {

                View contentView = LayoutInflater.from(ShareActivity.this).inflate(R.layout.pop_up_from_right,
                        null);
                String tipContent = getString(R.string.tip_one);
                showTipPopup(contentView, tipContent);

                playPulseAnimation(galleryButton);

                int[] location = new int[2];
                cameraButton.getLocationOnScreen(location);
                // Places the popup above and to the left of the camera button. For example, with
                // the camera at (900, 1600), 120 px wide buttons and dp2px returning 45 and 30,
                // the offsets are 900-120-45 = 735 and 1600-30-120 = 1450.
                int xOffset = location[0] - galleryButton.getWidth() - ServiceUtil.dp2px(15);
                int yOffset = location[1] - ServiceUtil.dp2px(10) - cameraButton.getHeight();
                tipPopup.showAtLocation(galleryButton, Gravity.LEFT | Gravity.TOP, xOffset, yOffset);

                // tipShowing stays set after the popup is dismissed 5 seconds later, so
                // onPictureChanged can still detect a first-tip visit.
                handler.sendEmptyMessageDelayed(MSG_DISMISS_TIP, 5000);
                tipShowing = true;

            } else if (msg.what == MSG_SHOW_SECOND_TIP) {
                View contentView = LayoutInflater.from(ShareActivity.this).inflate(R.layout.pop_up_from_right,
                        null);
                String tipContent = getString(R.string.tip_two);
                showTipPopup(contentView, tipContent);

                int y = ServiceUtil.dp2px(20);
                // Anchored to the top right of the window, 20 dp down, near the CD image.
                tipPopup.showAtLocation(cdImage, Gravity.RIGHT | Gravity.TOP, 0, y);

                handler.sendEmptyMessageDelayed(MSG_DISMISS_TIP_SECOND, 5000);
                ImageView[] tipTargetViews = getTipTargetViews();
                animateViews(tipTargetViews);
            } else if (msg.what == MSG_DISMISS_TIP) {

                // tipPopup is set to null after dismissal so a late dismiss message does nothing;
                // both dismiss messages behave the same way.
                if (tipPopup != null && tipPopup.isShowing()) {
                    tipPopup.dismiss();
                    tipPopup = null;
                }
            } else if (msg.what == MSG_DISMISS_TIP_SECOND) {
                if (tipPopup != null && tipPopup.isShowing()) {
                    tipPopup.dismiss();
                    tipPopup = null;
                }
            }
        }

    };

    /**
     * Pulses the view by fading alpha to 0.6 and scaling it to 1.1 and back. setDuration on the
     * set gives each child 1500 ms, and one repeat makes each pulse about 3 seconds long.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void playPulseAnimation(View view) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }

        AnimatorSet set = new AnimatorSet();

        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0.6f, 1.0f);
        animator.setRepeatCount(1);
        animator.setRepeatMode(ObjectAnimator.REVERSE);

        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.1f, 1f);
        animatorX.setRepeatCount(1);
        animatorX.setRepeatMode(ObjectAnimator.RESTART);

        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.1f, 1f);
        animatorY.setRepeatCount(1);
        animatorY.setRepeatMode(ObjectAnimator.RESTART);

        set.setDuration(1500);
        set.playTogether(animator, animatorX, animatorY);
        set.addListener(new AnimationEndListener(view));

        set.start();

    }

    /**
     * Chains pulses: when the gallery button's pulse ends the camera button's starts, and the
     * reverse, for as long as shouldAnimateIcons stays true. A pulse on any other view ends the
     * chain.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    class AnimationEndListener implements Animator.AnimatorListener {

        private View view;

        public AnimationEndListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

            if (view != null) {
                switch (view.getId()) {
                    case R.id.img_open_gallery:

                        if (shouldAnimateIcons) {
                            playPulseAnimation(cameraButton);
                        }

                        break;
                    case R.id.img_open_camera:

                        if (shouldAnimateIcons) {
                            playPulseAnimation(galleryButton);
                        }

                        break;
                    default:

                        break;
                }
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    /**
     * Replaces any previous tip popup, dismissing it first if it is visible. The new popup is
     * wrap-content, and its text view gets the given text and the custom font; the caller still
     * has to show it.
     */
    private void showTipPopup(View contentView, String text) {
        if (tipPopup != null) {
            if (tipPopup.isShowing()) {
                tipPopup.dismiss();
            }
            tipPopup = null;
        }

        tipPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        tipPopup.setAnimationStyle(R.style.mypopwindow_anim_style);

        TextView txtTipContent = contentView.findViewById(R.id.txt_popup_window_content);
        txtTipContent.setText(text);
        applyTypeface(txtTipContent);
    }

    /**
     * Loads the asset font on first use and caches it. If loading throws, the field stays null,
     * the text keeps its default font and the next call tries again.
     */
    private void applyTypeface(TextView textView) {

        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(getAssets(), "fonts/Futura condensed.ttf");
            } catch (RuntimeException e) {
                LogUtil.error(TAG, e.getMessage());
                typeface = null;
            }
        }

        if (typeface != null) {
            textView.setTypeface(typeface);
        }
    }

    /**
     * Builds one TipAnimator per view, all with a 1500 ms duration. The stagger delay is duration
     * / ((n - 1) * 3), with 1 used in place of n - 1 when n is 0 or 1; for three views that is
     * 1500 / 6 = 250 ms. An empty array creates no animator.
     */
    private void animateViews(ImageView[] tipTargetViews) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }

        int duration = 1500;
        int single = 3;

        int startDelay = duration / (((tipTargetViews.length > 1 ? tipTargetViews.length - 1 : 1)) * single);
        TipAnimator[] animators = new TipAnimator[tipTargetViews.length];
        for (int i = 0; i < tipTargetViews.length; i++) {
            animators[i] = new TipAnimator(tipTargetViews[i], duration, i, startDelay, 0.5f);
        }

        for (TipAnimator animator : animators) {
            animator.initIfNecessary();
        }
    }

    private boolean shouldShowFloatDialog() {
        return ShareManager.getInstance().isShowFloatBottomDialog();
    }

    /**
     * Must run after setContentView and after songName, isHoliday and isFloatDialogEnabled are
     * set, since it reads all three.
     */
    private void initViews() {

        scoreText = findViewById(R.id.txt_game_score);
        songNameText = findViewById(R.id.txt_song_name);
        songNameText.setText(songName);

        applyTypeface(songNameText);
        applyTypeface(scoreText);

        scoreText.setText(ShareData.sScore);

        shareButton = findViewById(R.id.btn_share);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setText(NativeUtil.getLanguageTextByKey("share_title"));

        // The cast expects the share button's parent to be a RelativeLayout. Its margin and
        // colours follow the holiday flag.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) shareButton.getLayoutParams();
        if (!isHoliday) {
            shareButton.setBackgroundResource(R.drawable.bnt_share_xmas_h5_normal);
            shareButton.setTextColor(getResources().getColor(R.color.share_btn_text_blue));
            params.bottomMargin = ServiceUtil.dp2px(50);
            shareButton.setLayoutParams(params);
        } else {
            shareButton.setBackgroundResource(R.drawable.bnt_share_xmas_h5);
            shareButton.setTextColor(getResources().getColor(R.color.share_btn_text_white));
            params.bottomMargin = ServiceUtil.dp2px(30);
            shareButton.setLayoutParams(params);
        }

        cameraButton = findViewById(R.id.img_open_camera);
        galleryButton = findViewById(R.id.img_open_gallery);
        cdImage = findViewById(R.id.img_CD);
        closeButton = findViewById(R.id.img_btn_close);

        Log.d("ShareDebug", "sShareAddDiamond:" + ShareData.sShareAddDiamond);
        // The ShareData reward flag takes precedence over the holiday flag when choosing the CD
        // picture; loadCdBackground may later replace the picture in onResume.
        if (ShareData.sShareAddDiamond) {
            cdImage.setImageDrawable(getResources().getDrawable(R.drawable.cd_duanwu));
        } else if (!isHoliday) {
            cdImage.setImageDrawable(getResources().getDrawable(R.drawable.cd_default_bg));
        } else {
            cdImage.setImageDrawable(getResources().getDrawable(R.drawable.xmas_cd));
        }

        scoreRankView = findViewById(R.id.score_rank_view);
        // Levels below 4 show that many stars, since level % 4 equals level for 0 to 3. Higher
        // levels show crowns; for example, level 5 gives 5 - 3 = 2 crowns.
        int level = getScoreLevel();
        boolean isStar = level < 4;
        int count;
        if (isStar) {
            count = level % 4;
        } else {
            count = level - 3;
        }
        int resId;
        if (isStar) {
            resId = R.drawable.icon_star;
        } else {
            resId = R.drawable.icon_crown;
        }
        scoreRankView.setRankResource(resId, count);

        shareButton.setOnClickListener(this);
        cdImage.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // The picture buttons stay hidden while the float dialog flow is active and reappear when
        // the dialog is dismissed.
        if (isFloatDialogEnabled) {
            cameraButton.setVisibility(View.INVISIBLE);
            galleryButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Spins the view one full turn every 15 seconds at constant speed, repeating forever.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void startRotation(View view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }

        ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f)
                .setDuration(15000);
        rotationAnimator.setRepeatMode(ObjectAnimator.RESTART);
        rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.start();
    }

    private boolean hasCameraPermission() {
        int result = checkCallingPermission("android.permission.CAMERA");
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * On a first-tip visit, the tip is delayed by 1.5 seconds and the pulse loop starts. Otherwise
     * the CD rotates and, unless the first tip was already shown, animateViews runs over
     * getTipTargetViews.
     */
    private void scheduleTips() {
        if (showFirstTip && !tipShowing) {
            shouldAnimateIcons = true;
            handler.sendEmptyMessageDelayed(MSG_SHOW_FIRST_TIP, 1500);
        } else {
            // GINGERBREAD_MR1 is the last level before Honeycomb, so this matches the animator
            // gates elsewhere.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                startRotation(cdImage);
                if (!tipShowing) {
                    ImageView[] tipTargetViews = getTipTargetViews();
                    animateViews(tipTargetViews);
                }
            }
        }
    }

    /**
     * Copies the list contents into an array of the same size. The list is built locally and is
     * empty here, so the result has no elements.
     */
    private ImageView[] getTipTargetViews() {
        List<ImageView> tipTargetList = new ArrayList<ImageView>();

        ImageView[] tagViews = new ImageView[tipTargetList.size()];

        for (int i = 0; i < tipTargetList.size(); i++) {
            tagViews[i] = tipTargetList.get(i);
        }

        return tagViews;
    }

    /**
     * The toast shows for the first 2 seconds. The delayed message carries it so the handler can
     * cancel it before opening the float dialog.
     */
    private void showLoadingToast() {
        Toast loadingToast = Toast.makeText(this, getString(R.string.loading), Toast.LENGTH_LONG);
        loadingToast.show();
        Message msg = Message.obtain();
        msg.what = MSG_SHOW_FLOAT_DIALOG;
        msg.obj = loadingToast;
        handler.sendMessageDelayed(msg, 2000);
    }

    /**
     * A picture stored as share_CD_bg.jpg in the app's private files directory overrides the CD
     * image chosen in initViews on every resume. Without that file, the current image stays.
     */
    private void loadCdBackground() {

        final File cdFile = getFileStreamPath("share_CD_bg.jpg");

        if (cdFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(cdFile.getAbsolutePath(), null);
            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
            cdImage.setImageDrawable(drawable);
        }
    }

    private void showCdImage() {
        cdImage.setVisibility(View.VISIBLE);
    }

    /**
     * Created on the first CD, gallery or camera tap, so onActivityResult forwards results to it
     * only after one of those taps.
     */
    private void initPictureHelper() {
        if (pictureHelper == null) {
            pictureHelper = new PictureHelper(this);
            pictureHelper.setOnPictureChangedListener(this);
        }
    }

    public static void invokeActivity(Context context) {
        LogUtil.debug(TAG, "invokeActivity");
        Intent intent = new Intent(context, ShareActivity.class);
        context.startActivity(intent);
    }

    private int getScoreLevel() {
        return GameHelper.getScoreLevel();
    }

    /**
     * Crops part of a background asset. In holiday mode, an 800x1200 image gives the rect (50, 0,
     * 760, 960) from the 38/40 and 32/40 factors; otherwise the top-left 4/5 is kept, e.g.
     * 800x1200 out of 1000x1500. On IOException the result is null, and the stream and decoder are
     * released in every case.
     */
    private Bitmap decodeBackground() {
        BitmapRegionDecoder decoder = null;
        InputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            if (isHoliday) {
                inputStream = getAssets().open("res/UI/UIHoliday/bg_share_xmas.png");
                decoder = BitmapRegionDecoder.newInstance(inputStream, false);
                int width = decoder.getWidth() * 38 / 40;
                int height = decoder.getHeight() * 32 / 40;
                Rect rect = new Rect(50, 0, width, height);
                bitmap = decoder.decodeRegion(rect, new BitmapFactory.Options());
            }else {
                inputStream = getAssets().open("res/UI/UIPlist/bg_share_star.png");
                decoder = BitmapRegionDecoder.newInstance(inputStream, false);
                int width = decoder.getWidth() * 4 / 5;
                int height = decoder.getHeight() * 4 / 5;
                Rect rect = new Rect(0, 0, width, height);
                bitmap = decoder.decodeRegion(rect, new BitmapFactory.Options());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtil.close(inputStream);
            if (decoder != null) {
                decoder.recycle();
            }
        }
        return bitmap;

    }

    /**
     * The immersive flags need API 19, which is why only levels above JELLY_BEAN_MR2 apply them.
     * This runs on resume, on pause and when the float dialog is dismissed.
     */
    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            View decorView = getWindow().getDecorView();

            decorView.setSystemUiVisibility(8);

            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // After the finish is requested, native code is told the view closed, through
        // GameHelper.runOnGLThread.
        GameHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeUtil.onShareH5ViewClosed();
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        // ShareManager sees every result first; pictureHelper sees it only if it exists.
        ShareManager.getInstance().onActivityResult(requestCode, resultCode, intent);

        if (pictureHelper != null) {
            pictureHelper.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onClick(View view) {

        // Stays -1 for taps that do not share. The close, CD and picture branches return before
        // the throttle and leave lastShareTime unchanged.
        int shareType = -1;

        switch (view.getId()) {
            case R.id.img_btn_close:
                if (isFloatDialogEnabled) {
                    return;
                }
                int type = ShareReportHelper.getTabByScene(ShareData.getSceneTypeOfResultPage());
                int function = ShareReportHelper.getFunction1();
                // Before finishing, reports the close with the tab derived from the result-page
                // scene and ShareReportHelper's function value.
                ShareManager.getInstance().reportShareData(type, function, 6355, 2);
                finish();
                return;
            case R.id.img_CD:
                // 只要点击的都需要判断是否在显示对话框
                if (isFloatDialogEnabled) {
                    return;
                }
                initPictureHelper();
                pictureHelper.openGallery();
                // A CD tap clears showFirstTip. This stops onPictureChanged from queueing the
                // second tip and stops onDestroy from clearing the first-share preference.
                showFirstTip = false;
                return;
            case R.id.img_open_gallery:
                // 只要点击的都需要判断是否在显示对话框
                if (isFloatDialogEnabled) {
                    return;
                }
                shouldAnimateIcons = false;
                initPictureHelper();
                pictureHelper.openGallery();
                return;
            case R.id.img_open_camera:
                // 只要点击的都需要判断是否在显示对话框
                if (isFloatDialogEnabled) {
                    return;
                }
                shouldAnimateIcons = false;
                initPictureHelper();
                pictureHelper.openCamera();
                return;
            case R.id.img_share_bottom_wechat:
                shareType = 6;
                break;
            case R.id.img_share_bottom_wechat_timeline:
                shareType = 7;
                break;
            case R.id.img_share_bottom_sina:
                shareType = 8;
                break;
            case R.id.img_share_bottom_system:
                shareType = 5;
                break;
            case R.id.btn_share:
                shareType = 5;
                break;
            default:
                break;
        }

        long now = System.currentTimeMillis();
        if (shareType > 0) {
            // Example: after an accepted tap at t=1000, a tap at 1700 is dropped (700 is not over
            // 800), while one at 1900 goes through and becomes the new lastShareTime.
            if (now - lastShareTime > shareIntervalMs) {
                lastShareTime = now;
                ShareManager.getInstance().setOnShareListener(ShareActivity.this);
                String score = NativeUtil.getScore();

                ShareManager.getInstance().socialShare(score, songName, null, shareType);
                Log.d("ShareDebug", "socialShare:" + ShareData.sShareAddDiamond);
                // Posted for the first accepted tap of a visit, right after socialShare is called.
                if (ShareData.sShareAddDiamond) {
                    // The flag is cleared before posting, so the native reward call is queued at
                    // most once each time the flag is set.
                    ShareData.sShareAddDiamond = false;
                    GameHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("ShareDebug", "ShareSuccessAddDiamondByChallengeMusic");
                            NativeUtil.ShareSuccessAddDiamondByChallengeMusic();
                        }
                    });
                }

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If this check fails, the process exits before super.onCreate runs.
        if (!_u30e._̍(this)) {
            System.exit(0);
            this.finish();
            return;
        }
        super.onCreate(savedInstanceState);

        Activity activityRef = AppActivity.getActivityRef();

        // Without the main game activity there is nothing to initialise Cocos2dxHelper with, so
        // the screen closes immediately.
        if (activityRef == null) {
            this.finish();
            return;
        }

        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_share, null);
        setContentView(contentView);

        // Holiday mode is fixed off here, so initViews and decodeBackground take their non-holiday
        // branches.
        isHoliday = false;
        isTencent = FlavorUtil.isTencentFlavor();

        songName = ShareData.sSongName;

        showFirstTip = PreferencesUtil.getBoolean("key_is_first_shared", true)
                && ShareManager.getInstance().isHaveTipFirstShow();
        isFloatDialogEnabled = shouldShowFloatDialog();

        initViews();

        ShareManager.getInstance().setOnShareListener(this);

        Cocos2dxHelper.init(activityRef);

        TrackPlayer.getInstance().initTrack(ShareData.sTrackJson);
        TrackPlayer.getInstance().playRecord();

        // decodeBackground may return null on an I/O error, in which case the drawable has no
        // bitmap.
        Drawable drawable = new BitmapDrawable(getResources(), decodeBackground());

        contentView.setBackgroundDrawable(drawable);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.debug(TAG, "onDestroy");
        // Unregisters the listener and resets the shared reward flag so no state from this visit
        // carries into the next one.
        ShareManager.getInstance().setOnShareListener(null);
        ShareManager.getInstance().destory();
        // The first-share flag is cleared only when this visit showed the first tip.
        if (showFirstTip && tipShowing) {
            PreferencesUtil.setBoolean("key_is_first_shared", false);
        }
        isFloatDialogEnabled = false;
        pictureHelper = null;
        ShareData.sShareAddDiamond = false;
        Log.d("ShareDebug", "onDestroy sShareAddDiamond" + ShareData.sShareAddDiamond);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideSystemUi();
        UMGameAgent.onPause(this);
        LifecycleLogger.log(TAG + " onPause", this);
        // Drops every pending tip, dismiss and float-dialog message; onResume schedules them
        // again.
        handler.removeCallbacksAndMessages(null);

        if (tipPopup != null && tipPopup.isShowing()) {
            // The popup is dismissed, but tipPopup keeps its reference until showTipPopup replaces
            // it on the next tip.
            tipPopup.dismiss();
        }

        TrackPlayer.getInstance().stopRecord();
    }

    /**
     * Called by PictureHelper. An unchanged result or an empty path keeps the current CD image.
     */
    @Override
    public void onPictureChanged(boolean changed, String picPath) {
        if (changed && !TextUtils.isEmpty(picPath)) {
            Bitmap bitmap = BitmapFactory.decodeFile(picPath, null);
            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
            cdImage.setImageDrawable(drawable);
        }

        // Applies only during a first-tip visit in which the first tip has appeared: the second
        // tip follows after 500 ms and the CD starts spinning.
        if (showFirstTip && tipShowing) {
            handler.sendEmptyMessageDelayed(MSG_SHOW_SECOND_TIP, 500);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                startRotation(cdImage);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();
        showCdImage();
        // Runs after showCdImage, so a saved picture appears each time the user returns to the
        // screen.
        loadCdBackground();
        UMGameAgent.onResume(this);
        LogUtil.debug(TAG, "onResume");
        LifecycleLogger.log(TAG + " onResume ", this);
        scheduleTips();

        // On each resume with the dialog enabled, the loading toast shows again and the dialog
        // reopens 2 seconds later.
        if (isFloatDialogEnabled) {
            showLoadingToast();
        }
        TrackPlayer.getInstance().onResume();
    }

    /**
     * ShareManager calls back with the chosen platform, and the share is carried out with this
     * activity as its context.
     */
    @Override
    public void onShare(com.ixvotec.share.SharePlatform platform) {
        ShareManager.getInstance().sharePlatform(this, platform);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.debug(TAG, "onStop");
    }

}
