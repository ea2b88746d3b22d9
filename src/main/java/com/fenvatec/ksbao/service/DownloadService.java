/*
 * Downloads files on background tasks with resume support and reports progress to a caller's
 * Handler. download turns any partial file into the starting offset, stops an earlier run for the
 * same URL, and submits a DownloadRunnable that writes through a RandomAccessFile from that offset
 * while sending Messages: 2 at start, 3 per chunk, 1 when done, -4 when retries run out.
 * GetFilesSizeRunnable asks the server for each file's Content-Length and reports the total. Both
 * runnables are kept in maps so stopDownloadAll and stopRequestSize can stop them by clearing a
 * flag their loops check.
 */
package com.fenvatec.ksbao.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.bean.DownloadInfo;
import com.fenvatec.ksbao.util.FileUtils;
import com.fenvatec.ksbao.util.TaskUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Title: 下载服务</p>
 */
public class DownloadService extends AbstractHttpService {

	private static final long serialVersionUID = -7048531719830712314L;
	private static final String TAG = DownloadService.class.getName();

	/**
	 * Base that checkFileSize puts in front of the last path segment of a download URL.
	 */
	private static final String MAIN_URL = "http://files.example/files/";
	/**
	 * Active downloads keyed by URL; a new download for the same URL replaces the entry.
	 */
	private Map<String, DownloadRunnable> downMap = new HashMap<String, DownloadRunnable>();

	/**
	 * Size runnables keyed by the list object passed to getFileSize, so passing the same list
	 * again replaces the entry.
	 */
	private Map<Object, GetFilesSizeRunnable> fileSizeMap = new HashMap<Object, GetFilesSizeRunnable>();

	/**
	 * Drops both maps without calling stopDownload or stopRequest, so tasks already running keep
	 * going.
	 */
	public void destroy(Context context) {
		super.destroy(context);
		downMap.clear();
		fileSizeMap.clear();
	}
	
	public void download(DownloadInfo downloadInfo, Handler handler) {
		File file = FileUtils.buildFile(downloadInfo.getFilePath(), false);
		// Resuming: a 1000-byte partial file sets completeSize to 1000, which makeRequest later
		// uses as both the seek offset and the Range start.
		if (file.exists()) {// 文件存在，已经下了多少
			downloadInfo.setCompeleteSize((int) file.length());
			System.out.println("文件存在，已经下载： "+ downloadInfo.getCompeleteSize());
		}
		DownloadRunnable downRun = downMap.get(downloadInfo.getUrl());
		// The old runnable only has its flag cleared; it ends after its current read, while the
		// new one starts from the file length read above.
		if (null != downRun) {
			downRun.stopDownload();
		}
		downRun = new DownloadRunnable(downloadInfo, handler);
		downMap.put(downloadInfo.getUrl(), downRun);
		TaskUtil.submit(downRun);
	}

	/**
	 * Expects a download registered under this key, which must equal the DownloadInfo URL passed
	 * to download.
	 */
	public void stopDownload(String pattenUrl) {
		DownloadRunnable downRun = downMap.get(pattenUrl);
		downRun.stopDownload();
	}
	
	/**
	 * 停止全部下载
	 */
	public void stopDownloadAll(){
		stopRequestSize();
		// Stops size requests first, then flags each download, then forgets them all.
		for (String key : downMap.keySet()) {
			stopDownload(key);
		}
		downMap.clear();
	}

	class DownloadRunnable implements Runnable {
		DownloadInfo downloadInfo;
		Handler handler;
		/**
		 * Cleared by stopDownload; the write loop checks it after each read and then stops without
		 * sending a done message.
		 */
		boolean isStart = true;
		boolean isRetry = true;
		RandomAccessFile savedFile;
		/**
		 * Counts failures since the last chunk written, because makeRequest resets it to 0 after
		 * every write.
		 */
		int retryCount = 0;
		static final int MAX_RERTY_SIZE = 5;
		static final int MAX_BUFFER_SIZE = 1024 * 4;
		int start = 0;
		public DownloadRunnable(DownloadInfo downloadInfo, Handler handler) {
			this.downloadInfo = downloadInfo;
			this.handler = handler;

		}
		public void run() {
			isStart = true;
			isRetry = true;
			// Loops until makeRequest returns or failures without progress exceed MAX_RERTY_SIZE:
			// with 5, failures 1 to 5 sleep 1.5 s and retry, and failure 6 sends -4 carrying the
			// exception wrapped by AppException.io.
			while (isRetry) {
				try {
					// An interrupted thread skips the request and ends the loop quietly.
					if (!Thread.currentThread().isInterrupted()) {
						makeRequest();
					}
					isRetry = false;
				} catch (Exception e) {
					retryCount++;
					System.out.println("retry: " + retryCount);
					if (retryCount > MAX_RERTY_SIZE) {
						isRetry = false;
						Message msg = Message.obtain();
						msg.what = -4;
						msg.obj = AppException.io(e);
						handler.sendMessage(msg);
					}else{
						SystemClock.sleep(1500);
					}
				}
			}
		}
		private void makeRequest() throws Exception {
			InputStream inStream = null;
			// Mode rwd writes file content through to storage on each write; the file is reopened
			// on every attempt and seeked to the saved progress so new bytes append where the last
			// attempt stopped.
			savedFile = new RandomAccessFile(downloadInfo.getFilePath(),"rwd");
			start = downloadInfo.getCompeleteSize();
			savedFile.seek(start);
			Message msg = Message.obtain();
			msg.what = 2;
			msg.obj = downloadInfo;
			handler.sendMessage(msg);
			HttpURLConnection conn = null;
			try {
				URL url = new URL(downloadInfo.getUrl());
				Log.i(TAG, "request file : " + url.toString());
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(60 * 1000);
				conn.setReadTimeout(60 * 1000);
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Accept-Encoding", "identity");
				conn.setRequestProperty("Keep-Alive", "timeout=10 max=100");
				// Asks for a range only while the file is short; e.g. 1000 of 5000 bytes done
				// sends bytes=1000-.
				if (start < downloadInfo.getSize()) {
					conn.setRequestProperty("Range", "bytes=" + start + "-");
				}
				conn.connect();
				int statusCode = conn.getResponseCode();
				// Redirects and error codes are thrown as RetryException and handled by the retry
				// loop in run.
				if (statusCode >= 300) {
					throw new RetryException("请求失败，HTTP错误码：" + statusCode);
				}
				int contentLength = conn.getContentLength();
				Thread.sleep(5 * 1000);
				if (contentLength < 1) {
					throw new RetryException("获取ContentLength为: "
							+ contentLength);
				}
				inStream = conn.getInputStream();
				if (null == inStream) {
					throw new IOException("获取下载流失败");
				}
				// Already complete: report the full size as progress (what 3, arg1 = size), then
				// done (what 1), and return without reading the body.
				if(downloadInfo.getCompeleteSize() >= downloadInfo.getSize()){
					
					msg = Message.obtain();
					msg.what = 3;
					msg.obj = downloadInfo;
					msg.arg1 = downloadInfo.getSize();
					handler.sendMessage(msg);
					
					msg = Message.obtain();
					msg.what = 1;
					msg.obj = downloadInfo;
					handler.sendMessage(msg);
					return;
				}
				byte[] buff = new byte[MAX_BUFFER_SIZE];
				int offset = 0;
				while ((offset = inStream.read(buff)) != -1 && isStart) {
					savedFile.write(buff, 0, offset);
					start += offset;
					downloadInfo.setCompeleteSize(start);
					// Progress message: arg1 is the bytes in this chunk, arg2 the running total,
					// obj the shared DownloadInfo.
					msg = Message.obtain(handler, 3, offset, start,
							downloadInfo);
					handler.sendMessage(msg);
					retryCount =0;
				} // while循环结束
				//判断是否下载成功
				if(isStart && downloadInfo.getCompeleteSize() != downloadInfo.getSize()){
					throw new RetryException("下载大小还没够就退出来了，重试");//重试
				} else if(isStart && downloadInfo.getCompeleteSize() == downloadInfo.getSize()){
					msg = Message.obtain();
					msg.what = 1;
					msg.obj = downloadInfo;
					handler.sendMessage(msg);
				}
			} finally {
				// Runs on every path, including the early return and thrown retries.
				if (null != savedFile) {
					savedFile.close();
				}
				if (null != inStream) {
					inStream.close();
				}
				if (null != conn) {
					conn.disconnect();
				}
			}
		}
		public void stopDownload() {
			isStart = false;
		}
	}

	/**
	 * 下载文件，需要检测文件版本是否一致，若不一致，文件已更新， 将url更新为新的url
	 * @param downloadInfo 
	 * @return
	 */
	private boolean checkFileSize(DownloadInfo downloadInfo) {
		// Asks the server for the size of the file at MAIN_URL plus the URL's last segment with
		// its leading slash, e.g. /a/b.zip gives /b.zip, retrying up to five times with 1.5 s
		// pauses while the size is unknown. If the sizes differ, including when every attempt
		// failed and size is still -1, the DownloadInfo is pointed at the new URL.
		boolean sameSize = false;
		String url = downloadInfo.getUrl();
		String ver = url.substring(url.lastIndexOf("/"));
		String newUrl = MAIN_URL + ver;
		int size = -1, retryCount = 0;
		for (boolean retry = true; retry;) {
			try {
				if (size < 0) {
					size = this.getFileSize(newUrl);
				} else {
					break;
				}
			} catch (Exception e) {
				retryCount ++;
				if(retryCount > 5){
					retry = false;
				}else{
					SystemClock.sleep(1500);
				}
				Log.i(getClass().getName(), "重试获取文件大小 retry: " + retryCount, e);
			}
		}
		if (downloadInfo.getSize() == size) {
			sameSize = true;
		} else {
			downloadInfo.setUrl(newUrl);
		}
		return sameSize;
	}

	private int getFileSize(String pattenUrl) throws Exception {
		int fileSize = -1;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(pattenUrl);
			Log.i(TAG, "request size: " + url.toString());
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(60 * 1000);
			conn.setReadTimeout(60 * 1000);
			conn.setRequestMethod("GET");
			// Reading a header field makes the connection send the GET, so a missing
			// Content-Length is caught before the status code is looked at.
			if(null == conn.getHeaderField("Content-Length")){
				throw new RetryException("得到Content-Length为空null");
			}
			int statusCode = conn.getResponseCode();
			if (statusCode >= 300) {
				throw new RetryException("请求失败，HTTP错误码：" + statusCode);
			}
			String size = conn.getHeaderField("Content-Length");
			// A non-numeric header makes parseInt throw NumberFormatException, which callers treat
			// like any other failure and retry.
			fileSize = Integer.parseInt(size);
			if(fileSize <= 0){
				throw new RetryException("获取文件大小为0，重试");//重试
			}
		} finally {
			if (null != conn) {
				conn.disconnect();
			}
		}
		return fileSize;
	}

	public GetFilesSizeRunnable getFileSize(List<DownloadInfo> downloadFiles, Handler handler) {
		GetFilesSizeRunnable gfsr = new GetFilesSizeRunnable(downloadFiles, handler);
		// Registered before submission so stopRequestSize can reach it; the returned runnable can
		// also be stopped directly with stopRequest.
		fileSizeMap.put(downloadFiles, gfsr);
		TaskUtil.submit(gfsr);
		return gfsr;
	}

	public void stopRequestSize(){
		for (Object key : fileSizeMap.keySet()) {
			fileSizeMap.get(key).stopRequest();
		}
		fileSizeMap.clear();
	}
	
	public class GetFilesSizeRunnable implements Runnable{
		boolean isStart = true;
		boolean isRetry = true;
		/**
		 * Number of files whose size was read successfully; run compares it with the list size to
		 * choose the result message.
		 */
		int fileCount = 0;
		List<DownloadInfo> downloadFiles;
		Handler handler;
		
		public GetFilesSizeRunnable(List<DownloadInfo> downloadFiles, Handler handler){
			this.downloadFiles = downloadFiles;
			this.handler = handler;
		}
		public void run(){
			int size = 0, localFilesSize = 0;
			int retryCount = 0;
			// For each file, getFileSize clears isRetry on success, ending the inner loop; after
			// more than five failures isRetry is cleared here instead. retryCount is not reset
			// between files, so once it passes five each later failing file gets one try.
			for(DownloadInfo info : downloadFiles){
				while(isStart && isRetry){
					try {
						size += getFileSize(info);
					} catch (Exception e) {
						retryCount ++;
						if(retryCount > 5){
							isRetry = false;
						}else{
							SystemClock.sleep(1500);
						}
						Log.i(getClass().getName(), "重试获取文件大小 retry: " + retryCount, e);
					}
				}
				isRetry = true;
				// File.length gives 0 for a missing file, so this total counts only bytes already
				// on disk.
				localFilesSize += new File(info.getFilePath()).length();
			}
			
			
			// Nothing is sent once stopped; otherwise what 1 means every size was read, with arg1
			// the total remote size and arg2 the local total, and what -1 carries the partial
			// total and the success count in arg2.
			if(isStart){
				if(fileCount == downloadFiles.size()){ //全部请求大小成功
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = downloadFiles;
					msg.arg1 = size;
					msg.arg2 = localFilesSize;
					handler.sendMessage(msg);
				}else{//请求失败
					Message msg = Message.obtain();
					msg.what = -1;
					msg.obj = downloadFiles;
					msg.arg1 = size;
					msg.arg2 = fileCount;
					handler.sendMessage(msg);
				}
			}
		}
		
		private int getFileSize(DownloadInfo info) throws Exception {
			int fileSize = -1;
			HttpURLConnection conn = null;
			try {
				URL url = new URL(info.getUrl());
				Log.i(TAG, "request size: " + url.toString());
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(60 * 1000);
				conn.setReadTimeout(60 * 1000);
				conn.setRequestMethod("GET");
				if(null == conn.getHeaderField("Content-Length")){
					throw new RetryException("得到Content-Length为空null");
				}
				int statusCode = conn.getResponseCode();
				if (statusCode >= 300) {
					throw new RetryException("请求失败，HTTP错误码：" + statusCode);
				}
				String size = conn.getHeaderField("Content-Length");
				fileSize = Integer.parseInt(size);
				System.out.println("get size: "+fileCount +" - "+fileSize);
				if(fileSize <= 0){
					// Keeps the inner loop in run going for another attempt.
					isRetry = true;//重试
					throw new RetryException("获取文件大小为0，重试");//重试
				}
				// Stores the size on the DownloadInfo, which later drives the Range request and
				// the completion check in DownloadRunnable.
				info.setSize(fileSize);
				fileCount ++;
				isRetry = false;
			} finally {
				if (null != conn) {
					conn.disconnect();
				}
			}
			return fileSize;
		}
		
		public void stopRequest() {
			isStart = false;
		}
	}
}
