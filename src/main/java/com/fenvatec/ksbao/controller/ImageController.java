/*
 * Serves user and photo images from a disk cache and downloads the ones that are missing. Each
 * handler-based lookup first calls DiskCacheUtil.expireCache and builds a cache File from a key.
 * It then either posts the existing File with SUCCESS, or asks ImageService for the bytes, writes
 * them to that File and posts it. downSet is state shared between a photo request and its
 * callbacks, and it keeps at most one pending download per photo name; destroy clears it. init
 * must run before any request because it fetches the ImageService.
 */
package com.fenvatec.ksbao.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvatec.ksbao.AppContext;
import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.service.ImageService;
import com.fenvatec.ksbao.service.http.AsyncHttpResponseHandler;
import com.fenvatec.ksbao.service.http.BinaryHttpResponseHandler;
import com.fenvatec.ksbao.util.DiskCacheUtil;
import com.fenvatec.ksbao.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class ImageController extends Controller {
	static final String LOG = ImageController.class.getName();
	
	private static final long serialVersionUID = -5916743917952813028L;
	private ImageService imageService;
	
	/**
	 * Names of photos with a download in flight. A name is added before the request and removed in
	 * both callbacks, so a later call can retry.
	 */
	private Set<String> downSet = new HashSet<String>();
	
	public void init(Context c) {
		super.init(c);
		imageService = this.getContext().getComponent(ImageService.class);
	}
	
	public void destroy(Context c) {
		super.destroy(c);
		downSet.clear();
	}
	
	/**
	 * Reports only the upload outcome: any reply not marked ERROR_STRING becomes SUCCESS, with the
	 * rest filled in by makeMsg.
	 */
	public void setPhoto(final Handler handler) {
		imageService.setPhoto(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				Message msg = makeMsg(content);
				if (msg.what != ERROR_STRING) {
					msg.what = SUCCESS;
				}
				handler.sendMessage(msg);
			}
			public void onFailure(Throwable error, String content) {
				handler.sendMessage(makeErrorMessage(AppException.network(error)));
			}
		});
	}

	/**
	 * A cache hit is answered during this call. A miss is answered later, from the download
	 * callback, after the bytes are written to the same File.
	 */
	public void getUserFace(String imageName, final Handler handler) {
		AppContext appContext = getContext();
		DiskCacheUtil.expireCache(appContext);
		final File file = FileUtils.buildFile(DiskCacheUtil.buidCacheKey(appContext, "1.jpg", imageName), false);
		if (file.exists()) {
			Message msg = Message.obtain();
			msg.what = SUCCESS;
			msg.obj = file;
			handler.sendMessage(msg);
			Log.d(LOG, "载入用户头像：" + file.getAbsolutePath());
		} else {
			imageService.getPhoto(new BinaryHttpResponseHandler(){
				@Override
				public void onSuccess(byte[] binaryData) {
					Message msg = new Message();
					FileOutputStream fos = null;
					try {
						// file is final and built before the request, so this guard in practice
						// catches a null body, and no file is written in that case.
						if (binaryData == null || file == null) {
							handler.sendMessage(makeErrorMessage("IO流错误"));
							return;
						}
						fos = new FileOutputStream(file);
						fos.write(binaryData);
						fos.flush();
						msg.what = SUCCESS;
						msg.obj = file;
						// The timestamp set next moves the file's modification time 30*60*60*1000
						// = 108,000,000 ms past now. That product fits in an int before it is
						// added to the long time.
						handler.sendMessage(msg);
						// keep the cached image for 30 hours
						file.setLastModified(System.currentTimeMillis()+30*60*60*1000);
						Log.d(LOG, "下载用户头像：" + file.getAbsolutePath());
					} catch (IOException e) {
						handler.sendMessage(makeErrorMessage(AppException.io(e)));
					} finally {
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				public void onFailure(Throwable error, String content) {
					handler.sendMessage(makeErrorMessage(AppException.network(error)));
				}
			});
		}
	}
	
	/**
	 * Cache-only variant: it never downloads, and a missing file yields ERROR_EXCEPTION instead of
	 * a request.
	 */
	public void getUserLogInFace(String imageName, Handler handler) {
		AppContext appContext = getContext();
		DiskCacheUtil.expireCache(appContext);
		Message msg = Message.obtain();
		final File file = FileUtils.buildFile(DiskCacheUtil.buidCacheKey(appContext, "1.jpg", imageName), false);
		if (file.exists()) {
			msg.what = SUCCESS;
			msg.obj = file;
			Log.d(LOG, "载入用户头像：" + file.getAbsolutePath());
		} else {
			msg.what = ERROR_EXCEPTION;
		}
		handler.sendMessage(msg);
	}
	/**
	 * Synchronous lookup that neither expires the cache nor downloads; it returns null when the
	 * file for photoName + ".jpg" is absent.
	 */
	public File getPhotos(String photoName) {
		String cacheKey = DiskCacheUtil.buidCacheKey(getContext(), photoName+".jpg", true);
		final File file = FileUtils.buildFile(cacheKey, false);
		if (!file.exists()) {
			return null;
		} else {
			return file;
		}
	}
	
	public void getPhotos(String photoName, final Handler handler) {
		AppContext appContext = getContext();
		DiskCacheUtil.expireCache(appContext);
		String cacheKey = DiskCacheUtil.buidCacheKey(appContext, photoName+".jpg", true);
		final File file = FileUtils.buildFile(cacheKey, false);
		if (file.exists()) {
			Message msg = Message.obtain();
			msg.what = SUCCESS;
			msg.obj = file;
			handler.sendMessage(msg);
			Log.d(LOG, "载入用户头像：" + file.getAbsolutePath());
		} else {
			// A second call for a name that is already downloading returns without posting
			// anything to its handler. Only the first caller gets the result.
			if (!downSet.contains(photoName)) {
				downSet.add(photoName);
				imageService.getPhotos(photoName, new BinaryHttpResponseHandler(){
					@Override
					public void onSuccess(byte[] binaryData) {
						// Removing the name first lets a retry start even if writing the file
						// fails below.
						downSet.remove(photoName);
						Message msg = new Message();
						FileOutputStream fos = null;
						try {
							if (binaryData == null || file == null) {
								handler.sendMessage(makeErrorMessage("IO流错误"));
								return;
							}
							fos = new FileOutputStream(file);
							fos.write(binaryData);
							fos.flush();
							msg.what = SUCCESS;
							msg.obj = file;
							handler.sendMessage(msg);
							// keep the cached image for 30 hours
							file.setLastModified(System.currentTimeMillis()+30*60*60*1000);
							Log.d(LOG, "下载用户头像：" + file.getAbsolutePath());
						} catch (IOException e) {
							handler.sendMessage(makeErrorMessage(AppException.io(e)));
						} finally {
							if (fos != null) {
								try {
									fos.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
					@Override
					public void onFailure(Throwable error, String content) {
						downSet.remove(photoName);
						handler.sendMessage(makeErrorMessage(AppException.network(error)));
					}
				});
			}
		}
	}
}
