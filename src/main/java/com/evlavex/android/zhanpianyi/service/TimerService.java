/*
 * Started service that acts as a 60-second timer. Every start cancels the pending stop and
 * schedules a new one, and when that runs the service stops itself.
 */
package com.evlavex.android.zhanpianyi.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.evlavex.android.zhanpianyi.utils.MyLog;

/**
 * 验证码计时服务：验证码（短信或语音）发出后运行60秒，再次发出时重新计时，到时自行停止
 */
public class TimerService extends Service {

	private static final String TAG = "TimerService";

	/** 验证码计时长度（毫秒），与界面上的60秒倒计时一致 */
	private static final long CODE_TIME = 60 * 1000L;

	/**
	 * Created along with the service on the main thread, so timeUp runs on the main thread.
	 */
	private final Handler handler = new Handler();

	private final Runnable timeUp = new Runnable() {
		@Override
		public void run() {
			MyLog.v(TAG, "time up");
			stopSelf();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		MyLog.v(TAG, "start timing");
		// Restarts the count: a start at 0 s and another at 40 s stop the service at 100 s, not at
		// 60 s.
		handler.removeCallbacks(timeUp);
		handler.postDelayed(timeUp, CODE_TIME);
		// If the process is killed, the timer is not restored.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Removes a pending timeUp so it cannot run after the service is gone.
		handler.removeCallbacks(timeUp);
		super.onDestroy();
	}
}
