/*
 * Drives content updates for the current subject. checkUpdate posts the app name, version, client
 * type and local max batch number to the update service, parses the JSON reply into a sorted
 * UpdateList and reports the outcome to a caller's handler. download first asks the service for
 * file sizes, then starts every download with one shared DownloadHandler that relays progress to
 * the UI. The services are fetched in init, so init must run before the other methods; destroy and
 * stopAllDownload halt downloads.
 */
package com.fenvatec.ksbao.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.bean.DownloadInfo;
import com.fenvatec.ksbao.bean.Subject;
import com.fenvatec.ksbao.bean.UpdateInfo;
import com.fenvatec.ksbao.bean.UpdateList;
import com.fenvatec.ksbao.service.TestDBService;
import com.fenvatec.ksbao.service.UpdateService;
import com.fenvatec.ksbao.service.http.AsyncHttpResponseHandler;
import com.fenvatec.ksbao.ui.UISubjectCategory;
import com.fenvatec.ksbao.util.FileUtils;
import com.fenvatec.ksbao.util.StringUtils;
import com.fenvatec.ksbao.util.TimerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateController extends Controller {
	private static final long serialVersionUID = -9034705527497992005L;
	UpdateService updateService;
	private TestDBService dbService;
    /**
     * Set by DownloadHandler when a batch starts, and shared so that stopAllDownload can kill the
     * same speed timer.
     */
    Runnable speedRun;
	public static String TAG = UpdateController.class.getName();
	
	/**
	 * Message codes sent to the UI handler during a download batch and a size request.
	 */
	public final static int DOWNLOAD_SPEED = 110;
	public final static int DOWNLOAD_INCREMENT = 120;
	public final static int DOWNLOAD_ERROR = 140;
	public final static int DOWNLOAD_SUCCESS = 130;

	public final static int REQUEST_SIZE_SUCCESS = 100;
	public final static int REQUEST_SIZE_ERROR = -100;
	
	public static final int UPDATE_NOT = 1000;
	public static final int UPDATE_EXSIT = 1001;

	public void init(Context ctx) {
		super.init(ctx);
		updateService=getContext().getComponent(UpdateService.class);
		dbService = getContext().getComponent(
				TestDBService.class);
	}
	
	/**
	 * Downloads are stopped only if init set the service.
	 */
	@Override
	public void destroy(Context ctx) {
		super.destroy(ctx);
		if(updateService!=null)
			updateService.stopDownloadAll();
	}

	public void checkUpdate(final Handler handler) {
		
		System.out.println("session:"+getContext().getSession());
		System.out.println("getSubject:"+getContext().getSession().getSubject());
		// With no subject in the session, the category screen is opened and the handler receives
		// no message at all.
		if(getContext().getSession()!=null && getContext().getSession().getSubject()!=null){
			System.out.println("subject DB:"+getContext().getSession().getSubject().getMainDbPath());
		}else{
			startActivity(new Intent(getContext(), UISubjectCategory.class));
			return;
		}
		
		
		// Each parameter is a key/value map, and listToSingleRowJson turns the list into the
		// request string.
		List<Map<String, Object>> urlParams2List = new ArrayList<Map<String, Object>>();
		Map<String, Object> mapModel = new HashMap<String, Object>();
		mapModel.put("key", "app_ename");
		mapModel.put("value", getContext().getSession().getSubject().getSubname());
		urlParams2List.add(mapModel);
		mapModel = new HashMap<String, Object>();
		mapModel.put("key", "app_version");
		mapModel.put("value", getContext().getLocalAppVersion());
		urlParams2List.add(mapModel);
		mapModel = new HashMap<String, Object>();
		mapModel.put("key", "client_type");
		mapModel.put("value", 2);
		urlParams2List.add(mapModel);
		mapModel = new HashMap<String, Object>();
		mapModel.put("key", "max_batchid");
		// This is -1 when no local database is present.
		mapModel.put("value", this.getLocalBatchid());
		urlParams2List.add(mapModel);

		String url = StringUtils.listToSingleRowJson(getContext(), urlParams2List);
		updateService.checkUpdate(url, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, String response) {
				Log.i(TAG, response);
				try {
					JSONObject root = new JSONObject(response);
					int status = root.getInt("status");
					String message = root.getString("message");
					// Statuses 1 and 3 forward the server's message and status 2 sends a fixed
					// text. Any other status is treated as a reply that carries an update list.
					if (status == 1) {
						handler.sendMessage(makeErrorMessage(message));
					} else if (status == 2) {
						handler.sendMessage(makeErrorMessage("获取更新失败，请稍侯重试。"));
					} else if (status == 3) {
						handler.sendMessage(makeErrorMessage(message));
					} else {

						JSONArray updateArray = null;
						// A literal "null" string is taken as an empty list. A missing key throws
						// JSONException and ends as an error message.
						if (root.getString("update_list") == null
								|| root.getString("update_list").equalsIgnoreCase(
										"null")) {
							updateArray = new JSONArray();
						} else {
							updateArray = root.getJSONArray("update_list");
						}
						UpdateList list = new UpdateList();
						list.setStatus(status);
						list.setMessage(message);
						if (updateArray.length() != 0) {
							for (int i = 0; i < updateArray.length(); i++) {
								JSONObject updateNode = updateArray.getJSONObject(i);
								UpdateInfo ui = new UpdateInfo();
								ui.setMaxBatchid(updateNode.getInt("max_batchid"));
								ui.setType(updateNode.getInt("packe_type"));
								ui.setUrl(updateNode.getString("packege_url"));
								ui.setContent(updateNode.getString("update_content"));
								// Type 4 always downloads to one apk path under the app data
								// folder, so an old file there is removed first.
								if (ui.getType() == 4) {
									File downFile = new File(getContext()
											.getAppDataPath() + "android-ksbao.apk");
									if (downFile.exists())
										downFile.delete();
									ui.setDownloadPath(downFile.getAbsolutePath());
								}else{
									ui.setDownloadPath(FileUtils.getUpdatePath(getContext(), ui));
								}
								// Status 4 marks every entry in this reply as mandatory.
								ui.setMustUpdate(status == 4 ? true : false);
								list.addUpdateInfo(ui);
							}
							// Sorted with UpdateComparator so that entries are processed in
							// priority order.
							Collections.sort(list.getList(),
									new UpdateComparator());
							Message msg = Message.obtain();
							msg.what = UPDATE_EXSIT;
							msg.obj = list;
							handler.sendMessage(msg);
						} else {
							Message msg = Message.obtain();
							msg.what = UPDATE_NOT;
							handler.sendMessage(msg);
						}
					}
				} catch (JSONException e) {
					handler.sendMessage(makeErrorMessage(AppException.json(e)));
				}
			}

			// Network failures arrive as ERROR_EXCEPTION with the wrapped exception in obj.
			public void onFailure(Throwable error) {
				Log.e(TAG, "check update", error);
				Message msg = Message.obtain();
				msg.what = ERROR_EXCEPTION;
				msg.obj = AppException.http(error);
				handler.sendMessage(msg);
			}
		});
		System.out.println(getContext().getSession().getSubject().getSubname());
		System.out.println(getContext().getLocalAppVersion());
		System.out.println(this.getLocalBatchid());
		
	}
	
	/**
	 * 获取题库中的最大批次号
	 */
	private int getLocalBatchid() {
		// Stays -1 when the database is absent or the read throws.
		int batchID = -1;
		if (dbService.checkDBExist()) {
			try {
				batchID = dbService.getBatchID();
			} catch (Exception e) {
				// A database that cannot be read is deleted and the subject is flagged for update,
				// so a later isSubjectDownload reports that a download is needed.
				Subject subject = getContext().getSession().getSubject();
				FileUtils.deleteFile(subject.getMainDbPath());
				subject.setExistUpdate(true);
				Log.e(TAG, "读取数据错误，删除出问题的DB: " + subject.getMainDbPath(), e);
			}
		}
		// Existence is checked again after the read attempt, so the result depends on the state
		// after any deletion above.
		return (dbService.checkDBExist()) ? batchID : -1;
	}
	/**
	 * <p>
	 * 先获取文件长度，成功后开始下载
	 */
	public void download(final List<DownloadInfo> downloadInfos, Handler ctrHandler) {
		// One DownloadHandler counts completions for the whole list, so its count starts at
		// downloadInfos.size().
		final DownloadHandler handler = new DownloadHandler(this, downloadInfos, ctrHandler);
		final Handler handlerDown=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Downloads start only after the size request succeeds, and the UI is told first
				// with REQUEST_SIZE_SUCCESS.
				case SUCCESS:
					msg.what = REQUEST_SIZE_SUCCESS;
					// Message.obtain(msg) copies the message because the received one is recycled
					// after dispatch.
					ctrHandler.sendMessage(Message.obtain(msg));
					for (DownloadInfo info : downloadInfos) {
						updateService.download(info, handler);
					}
					break;
				case ERROR:
					msg.what = REQUEST_SIZE_ERROR;
					ctrHandler.sendMessage(Message.obtain(msg));
				default:
					Log.e(TAG, "更新：得到文件长度失败");
				}
			}
		};
		updateService.getFileSize(downloadInfos, handlerDown);
	}

	/**
	 * Kills the speed timer as well as stopping the service's downloads.
	 */
	public void stopAllDownload(){
		updateService.stopDownloadAll();
		TimerUtil.killTimer(speedRun);
	}
	
	public void executeUpdate(String sql){
		dbService.executeUpdate(sql);
	}
	
	/**
	 * Orders mandatory type-4 entries first, then type 6, then type 1, then every other type, with
	 * non-mandatory type 4 last. Equal priorities fall back to ascending max batch number.
	 * Example: type 1 batch 5 against type 6 batch 9 gives priorities 3 and 2, so the type 6 entry
	 * sorts first.
	 */
	class UpdateComparator implements Comparator<UpdateInfo> {
		 
		@Override
		public int compare(UpdateInfo lhs, UpdateInfo rhs) {
			int lhsMax = lhs.getMaxBatchid();
			int rhsMax = rhs.getMaxBatchid();
			int[] priorities = new int[2];
			UpdateInfo[] pair = { lhs, rhs };
			for (int i = 0; i < pair.length; i++) {
				// 设置默认type优先级
				int priority = 1000;
				switch (pair[i].getType()) {
				case 4:
					// 必须更新的安装包排在最前
					if (pair[i].isMustUpdate()) {
						priority = Integer.MIN_VALUE;
						break;
					}
					priority = Integer.MAX_VALUE;
					break;
				case 6:
					priority = 2;
					break;
				case 1:
					priority = 3;
					break;
				default:
					break;
				}
				priorities[i] = priority;
			}
			// 优先级相同时进行最大批次比较，大的后加入队列
			return priorities[0] != priorities[1] ? Integer.compare(priorities[0], priorities[1]) : Integer.compare(lhsMax, rhsMax);
		}
 
	}
	
	/**
	 * 科目题库是否需要下载：题库文件不存在或有更新时 what=1，否则 what=0
	 */
	public void isSubjectDownload(Subject subject, final Handler handler) {
		// A missing database file or a pending-update flag answers 1 without any network request.
		if (!new File(subject.getMainDbPath()).exists() || subject.isExistUpdate()) {
			handler.sendEmptyMessage(1);
			return;
		}
		checkUpdate(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only UPDATE_EXSIT maps to 1; UPDATE_NOT and every error message map to 0.
				handler.sendEmptyMessage(msg.what == UPDATE_EXSIT ? 1 : 0);
			}
		});
	}

	/**
	 * Closes the current database connection before initialising it again.
	 */
	public void resetDb() {
		dbService.closeDB();
		dbService.initTestDb();
	}

}
