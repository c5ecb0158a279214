/*
 * Shows a splash layout, first asking for privacy consent when GameHelper requires it, then closes
 * itself three seconds later with result code 201 and a fade. The timer task runs on a background
 * thread and hands control to the main-thread handler, and onDestroy cancels the timer so a closed
 * splash does not fire.
 */
package com.ixvotec.tile2.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixvotec.policy.cnprivacy.PrivacyDialog;
import com.ixvotec.tiles2.R;
import com.ixvotec.util.GameHelper;

import java.util.Timer;
import java.util.TimerTask;

import np._u30e;

public class SplashActivity extends Activity {
	Timer timer = new Timer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(!_u30e._̍(this)) {
			System.exit(0);
			this.finish();
			return;
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		if (GameHelper.isShowCnGdpr()){
			PrivacyDialog.showGDPRDialog(this, new PrivacyDialog.OnGDPRAgreedListener() {
				@Override
				public void onGDPRAgreed(boolean gdpr) {
					Log.d("gdpr", "用户是否同意隐私协议:" + gdpr);
					GameHelper.closeGdpr();
					// The 3-second countdown starts only after the user answers the dialog.
					timer.schedule(splashTask, 3000);
				}
			});
		}else{
			timer.schedule(splashTask, 3000);
		}
	}

	Handler handler = new Handler() {// handler
		public void handleMessage(Message msg) { // handle message

			if (msg.what == 1) {

				setResult(201);
				SplashActivity.this.finish();		
				overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out); 

			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}
	
	/**
	 * Runs on the Timer's own thread, so it only posts message 1 to the handler, which finishes
	 * the activity on the main thread.
	 */
	TimerTask splashTask = new TimerTask() {
		@Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	};
}
