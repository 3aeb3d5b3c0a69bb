/*
 * Runs a Service with one background HandlerThread and a Handler, handlerBG, that subclasses can
 * post work to. onCreate starts the thread and builds the handler; onDestroy clears the handler
 * and quits the thread.
 */
package com.obraro.baseclass;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

public class AbsService extends Service {

	protected volatile HandlerThread handlerThread;
	protected Handler handlerBG;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handlerThreadSetting();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handlerThreadSettingClear();
	}

	/**
	 * Three thread states are handled. A new thread is started, a finished one is replaced by a
	 * freshly started thread, and a waiting one gets a new handler. getLooper blocks until the
	 * started thread has its looper.
	 */
	private void handlerThreadSetting() {
		if (this.handlerThread == null) {
			this.handlerThread = new HandlerThread("AbsActivityHandlerThread");
		}
		if (this.handlerThread.getState() == Thread.State.NEW) {
			this.handlerThread.start();
		} else if (this.handlerThread.getState() == Thread.State.TERMINATED) {
			this.handlerThread = null;
			this.handlerThread = new HandlerThread("handlerThread");
			this.handlerThread.start();
		} else if (this.handlerThread.getState() == Thread.State.WAITING) {
			this.handlerBG = new Handler(this.handlerThread.getLooper());
		}
		if (this.handlerBG == null) {
			this.handlerBG = new Handler(this.handlerThread.getLooper());
		}
	}

	private void handlerThreadSettingClear() {

		this.handlerBG = null;
		this.handlerThread.quit();
		this.handlerThread.interrupt();
		this.handlerThread = null;
	}

}
