/*
 * Activity for the logged-in user's personal center: it shows the nickname, a value from the
 * session user's getPass, a notice indicator and the avatar, and its rows open the personal data,
 * security and notice screens or a logout confirmation. Each onResume shows a wait dialog and
 * calls loadUserFace, whose avatar callback cancels that dialog. Tapping the avatar offers gallery
 * or camera; onActivityResult chains either result into a 90x90 square crop, getImageToView saves
 * the crop and starts the upload through imageController.setPhoto, and handleMessage handles the
 * upload reply. The fields photo and drawable are set in getImageToView and read again in
 * handleMessage.
 */
package com.fenvatec.ksbao.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppConfig;
import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.AppManager;
import com.fenvatec.ksbao.bean.PersonalData;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.controller.ImageController;
import com.fenvatec.ksbao.controller.PersonalDataController;
import com.fenvatec.ksbao.core.Session;
import com.fenvatec.ksbao.service.http.HttpFactory;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.ui.extend.IncomingHandler;
import com.fenvatec.ksbao.util.DiskCacheUtil;
import com.fenvatec.ksbao.util.FileUtils;
import com.fenvatec.ksbao.util.UMengUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class UIPersonalCenter extends BaseActivity {
	ImageView imageViewHead; // 头像按钮
	TextView tVName; // 昵称
	/**
	 * Filled in loadUserFace with the session user's getPass value.
	 */
	private TextView tVUserName; // 密码

	private RelativeLayout rYMyAccount; // 我的个人信息
	private RelativeLayout rYPersonalData; // 个人资料
	private RelativeLayout rYSecuritySet; // 安全设置
	private RelativeLayout rYNotifications; // 消息通知
	private TextView tvQuitLogin; // 退出登录

	private TextView tVNoticeTvIcon; // 是否有消息的文本提示

	/**
	 * Index order matters: showHeadImageDialog maps position 0 to the gallery and 1 to the camera.
	 */
	private String[] items = new String[] { "选择本地图片", "拍照" };
	/* 头像名称 */
	private static final String IMAGE_FILE_NAME = "headImage.jpg";
	/**
	 * The three request codes let onActivityResult tell gallery, camera and crop results apart.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	ProgressDialog waitDialog;
	private ProgressDialog uploadDialog;

	private ImageController imageController;
	private PersonalDataController persDatacontroller;
	/**
	 * Cropped bitmap kept from getImageToView so handleMessage can write it to the disk cache
	 * after a successful upload.
	 */
	private Bitmap photo;
	private Drawable drawable;
	/**
	 * Passed to imageController.setPhoto; it wraps this activity, whose handleMessage interprets
	 * the upload reply codes.
	 */
	private Handler handler = new IncomingHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ui_personal_center);
		imageController = getContext().getComponent(
				ImageController.class);
		persDatacontroller = getContext()
				.getComponent(PersonalDataController.class);
		changeTitle();
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 判断是否有新消息
		Session session = getContext().getSession();
		// The indicator is hidden when there is no session or the subject's notice list is empty.
		if (session == null || session.getSubject().getNoticeList().isEmpty()) {
			TextView textView = (TextView) findViewById(R.id.notice_tvIcon);
			textView.setVisibility(View.GONE);
		} else {
			TextView textView = (TextView) findViewById(R.id.notice_tvIcon);
			textView.setText("有通知");
			textView.setVisibility(View.VISIBLE);
		}
		// The dialog must exist before loadUserFace runs, because its avatar callback calls
		// waitDialog.isShowing.
		waitDialog = UIHelper.showWaitDialog(UIPersonalCenter.this, null);
		loadUserFace();
	}

	View.OnClickListener myOnClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.lay_chang_liang_bg:
				Intent intent = new Intent(UIPersonalCenter.this,
						UIPersonalDataAccording.class);
				startActivity(intent);
				break;
			case R.id.security_settings:
				Intent securityIntent = new Intent(UIPersonalCenter.this,
						UISecuritySettings.class);
				startActivity(securityIntent);
				break;
			case R.id.notifications:
				// Clears the isNotice property before the notice screen opens.
				getContext().setProperty("isNotice", "false");
				Intent noticeIntent = new Intent(UIPersonalCenter.this,
						UINotice.class);
				startActivity(noticeIntent);
				break;
			case R.id.quit_login:
				// 退出登录选项
				AlertDialog.Builder builder = new AlertDialog.Builder(
						UIPersonalCenter.this);
				builder.setMessage("您确定要退出登录吗？");
				builder.setTitle("");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Logout order: clear the session's login flag, tell
								// UISubjectCenter if it is still open, remove HTTP cookies, then
								// close this screen.
								getContext().getSession().setLogin(false);

								UISubjectCenter uiSubjectCenter = (UISubjectCenter) AppManager
										.getAppManager().getActivity(
												UISubjectCenter.class);
								if (uiSubjectCenter != null) {
									uiSubjectCenter.logout();
								}
								HttpFactory.remvoeCookie();
								UIPersonalCenter.this.finish();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
				break;
			}
		}
	};

	/**
	 * 初始化控件
	 * 
	 */
	private void init() {
		rYMyAccount = (RelativeLayout) findViewById(R.id.my_account);
		rYPersonalData = (RelativeLayout) findViewById(R.id.lay_chang_liang_bg);
		rYSecuritySet = (RelativeLayout) findViewById(R.id.security_settings);
		rYNotifications = (RelativeLayout) findViewById(R.id.notifications);
		tvQuitLogin = (TextView) findViewById(R.id.quit_login);

		rYMyAccount
				.setBackgroundResource(android.R.drawable.list_selector_background);
		rYSecuritySet
				.setBackgroundResource(android.R.drawable.list_selector_background);
		rYNotifications
				.setBackgroundResource(android.R.drawable.list_selector_background);
		rYMyAccount.setOnClickListener(myOnClickListener);
		rYPersonalData.setOnClickListener(myOnClickListener);
		rYSecuritySet.setOnClickListener(myOnClickListener);
		rYNotifications.setOnClickListener(myOnClickListener);
		tvQuitLogin.setOnClickListener(myOnClickListener);
	}

	/**
	 * 填充用户头像
	 * 
	 */
	public void loadUserFace() {
		imageViewHead = (ImageView) findViewById(R.id.imageView_head);
		tVName = (TextView) findViewById(R.id.textView_name);
		tVUserName = (TextView) findViewById(R.id.textView_username);
		// When the session has no nickname, getUserName starts the getFlag then getPersonalData
		// chain that fills tVName later.
		tVName.setText(getContext().getSession().getUser().getNickName());
		tVUserName.setText(getContext().getSession().getUser().getPass());
		if (getContext().getSession().getUser().getNickName() == null)
			getUserName();
		// Callback codes: 1 carries a cached File to display, -4 falls back to the default head
		// drawable, and any other code carries a message string to toast. The wait dialog is
		// cancelled in all three cases.
		imageController.getUserFace(getContext().getProperty("username"),
				new Handler() {
					public void handleMessage(Message msg) {
						if (msg.what == 1) {
							// 显示图片
							File file = (File) msg.obj;
							Drawable drawable = Drawable
									.createFromPath(file.getAbsolutePath());
							imageViewHead.setImageDrawable(drawable);
						} else if (msg.what == -4) {
							imageViewHead
									.setImageResource(R.drawable.center_personal_head);
						} else {
							UIHelper.toastMessage(getContext(),
									(String) msg.obj);
						}
						if (waitDialog.isShowing()){
							waitDialog.cancel();
						}
					}
				});
		imageViewHead.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showHeadImageDialog();
			}
		});
	}

	/**
	 * The nickname is taken from the fetched PersonalData. Null, the literal text "null" or an
	 * empty string all become "IDSKAO". The shown text is stored back on the session user, so
	 * later loadUserFace calls skip this fetch.
	 */
	public void getNickName(final boolean flag) {
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {

				if (msg.what == 1) {
					PersonalData data = (PersonalData) msg.obj;
					if (data.getNickName() != null
							&& !data.getNickName().equals("null")
							&& !data.getNickName().equals(""))
						tVName.setText(data.getNickName());
					else
						tVName.setText("IDSKAO");
					getContext().getSession().getUser()
							.setNickName(tVName.getText().toString());

				} else if (msg.what == -4) {
					AppException e = (AppException) msg.obj;
					e.makeToast(getContext());
				} else {
					UIHelper.toastMessage(getContext(), (String) msg.obj);
				}
			}
		};
		persDatacontroller.getPersonalData(handler);
	}

	/**
	 * Asks the controller for a flag string. A reply of "tel" calls getNickName(true) and anything
	 * else calls getNickName(false). A -4 reply toasts the AppException, and other codes are
	 * ignored.
	 */
	public void getUserName() {
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					String str = (String) msg.obj;
					if (str.equals("tel")) {
						getNickName(true);
					} else {
						getNickName(false);
					}
				} else if (msg.what == -4) {
					AppException e = (AppException) msg.obj;
					e.makeToast(getContext());
				}
			}
		};
		persDatacontroller.getFlag(handler);
	}

	/**
	 * 显示选择对话框
	 */
	final void showHeadImageDialog() {
		new AlertDialog.Builder(this)
				.setTitle("设置头像")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						// 选择本地
						case 0:
							Intent intentFromGallery = new Intent();
							intentFromGallery.setType("image/*"); // 设置文件类型
							intentFromGallery
									.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intentFromGallery,
									IMAGE_REQUEST_CODE);
							break;
						// 拍照
						case 1:
							Intent intentFromCapture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// 判断sd卡是否存在
							if (AppConfig.isExsitSDCard()) {
								File path = Environment
										.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
								File file = new File(path, IMAGE_FILE_NAME);
								intentFromCapture.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(file));
							}
							startActivityForResult(intentFromCapture,
									CAMERA_REQUEST_CODE);
							break;
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 结果码不等于取消时候
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				// The gallery returns the picked image's content Uri in data.getData().
				startPhotoZoom(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				if (AppConfig.isExsitSDCard()) {
					File path = Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
					File file = new File(path, IMAGE_FILE_NAME);
					startPhotoZoom(Uri.fromFile(file));
				} else {
					UIHelper.toastMessage(getContext(), "未找到存储卡，无法存储照片！");
				}
				break;
			case RESULT_REQUEST_CODE:
				if (data != null)
					getImageToView(data);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪图片方法实现
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks the system crop activity for a 1:1 crop scaled to 90x90. Because return-data is
		// true, the bitmap comes back in the "data" extra that getImageToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 90);
		intent.putExtra("outputY", 90);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param data
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			// Takes the cropped bitmap returned by the crop activity under the "data" extra.
			photo = extras.getParcelable("data");
			FileOutputStream stream = null;
			try {
				// Writes the crop as a JPEG at quality 100 to the app-private file headImage.jpg
				// before the upload is started. The stream is flushed and closed in the finally
				// block.
				stream = this.openFileOutput(IMAGE_FILE_NAME,
						Context.MODE_PRIVATE);
				photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			} catch (FileNotFoundException e) {
			} finally {
				if (stream != null) {
					try {
						stream.flush();
						stream.close();
					} catch (IOException e) {
					}
				}
			}
			// Starts the upload, then shows uploadDialog and builds the drawable; handleMessage
			// later displays that drawable and cancels the dialog.
			imageController.setPhoto(handler);
			uploadDialog = UIHelper.shoWmodificationDialog(UIPersonalCenter.this, null);
			drawable = new BitmapDrawable(getResources(), photo);
			UMengUtil.onEvent(this, "UploadFace");
		}
	}

	@Override
	public void handleMessage(Message msg) {
		// Code 1 means the upload succeeded: the new avatar is shown and the same bitmap is
		// written to the disk cache, so the next loadUserFace can show it.
		if (msg.what == 1) {
			imageViewHead.setImageDrawable(drawable);

			FileOutputStream stream = null;
			try {
				// The cache key is built from "1.jpg" and the stored username, the same username
				// that loadUserFace passes to getUserFace.
				String fileKey = DiskCacheUtil.buidCacheKey(getContext(),
						"1.jpg",
						getContext().getProperty("username"));
				File imageFile = FileUtils.buildFile(fileKey, false);
				stream = new FileOutputStream(imageFile);
				photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				// 缓存有效期顺延30小时
				imageFile.setLastModified(System.currentTimeMillis()
						+ 108000000L);
			} catch (FileNotFoundException e) {
			} finally {
				if (stream != null) {
					try {
						stream.flush();
						stream.close();
					} catch (IOException e) {
					}
				}
			}
		} else if (msg.what == -4) {
			AppException e = (AppException) msg.obj;
			e.makeToast(getContext());
		} else {
			UIHelper.toastMessage(getContext(), (String) msg.obj);
		}
		// uploadDialog is cancelled whatever the reply code, so a failed upload also closes it.
		if (uploadDialog.isShowing()){
			uploadDialog.cancel();
		}
	}

	// 改变标题
	private void changeTitle() {
		// The title is cleared before appending, so only "个人中心" is shown.
		TextView title = this.getTitleView();
		title.setText("");
		title.append("个人中心");
	}
}
