/*
 * Tracks a batch of parallel downloads on a handler and relays each event to the UI handler under
 * UpdateController's codes. START begins a one-second speed timer, PROCESSING messages add to a
 * progress total, and SUCCESS or error messages count down the remaining jobs. The timer runnable
 * is stored in the controller, so stopAllDownload can kill it too.
 */
package com.fenvatec.ksbao.controller;

import android.os.Handler;
import android.os.Message;

import com.fenvatec.ksbao.util.TimerUtil;

import java.util.List;

class DownloadHandler extends Handler {
	private final UpdateController controller;
	private final List downloadInfos;
	private final Handler uiHandler;
	/**
	 * Starts at the list size, and each success or error takes one off. When it reaches zero the
	 * batch is over and the timer is stopped.
	 */
	int downCount;
	int errorCount;
	boolean isStart;
	DownloadHandler(UpdateController controller,List downloadInfos, Handler uiHandler){
		this.controller=controller;
		this.downloadInfos=downloadInfos;
		this.uiHandler=uiHandler;
		this.downCount=downloadInfos.size();
	};
	class SpeedRunnable implements Runnable{
		private final Handler uiHandler;
		SpeedRunnable(Handler uiHandler){
			this.uiHandler=uiHandler;
		}
		@Override
		public void run() {
			readCount++;
			// This is the average over all ticks, using integer division: a total of 307200 after
			// 3 ticks gives 307200/3/1024 = 100.
			int speed = increment / readCount / 1024;
			Message msg = Message.obtain();
			msg.what = UpdateController.DOWNLOAD_SPEED;
			msg.arg1 = speed;
			uiHandler.sendMessage(msg);
		}
	}
	
	int readCount;
	int increment;

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case Controller.START:
			if (!isStart) {
				controller.speedRun=new SpeedRunnable(uiHandler);
				TimerUtil.setInterval(controller.speedRun, 1000);
				isStart = true;
			}
			break;
		case Controller.SUCCESS:
			downCount--;
			if (downCount == 0) {
				isStart = false;
				if (errorCount == 0) {
					System.out.println("DOWNLOAD ALL SUCCESS");
					msg.what = UpdateController.DOWNLOAD_SUCCESS;
					// A copy is sent because the incoming message is recycled once this method
					// returns.
					Message successMsg = Message.obtain(msg);
					successMsg.obj = downloadInfos;
					uiHandler.sendMessage(successMsg);
				}
			}
			break;
		case Controller.PROCESSING:
			increment += msg.arg1;
			msg.what = UpdateController.DOWNLOAD_INCREMENT;
			msg.arg2 = increment;
			uiHandler.sendMessage(Message.obtain(msg));
			break;
		default:
			System.out.println("DOWNLOAD_ERROR");
			downCount--;
			errorCount++;
			if (downCount == 0)
				isStart = false;
			msg.what = UpdateController.DOWNLOAD_ERROR;
			uiHandler.sendMessage(Message.obtain(msg));
			break;
		}
		if (!isStart) {
			TimerUtil.killTimer(controller.speedRun);
		}
	}
}
