/*
 * Android screen that shows the signed-in user's profile and lets the user edit it. On start and
 * on every resume it loads the profile through PersonalDataController and the avatar through
 * ImageController, filling the nickname, account, region and gender labels. Tapping the avatar
 * leads through a gallery pick or camera shot, then a crop, then an upload; the reply lands in
 * handleMessage, which also caches the image locally. Nickname edits go through a dialog that
 * checks the input before saving, and gender and region open other activities. The async callbacks
 * share one waitDialog field, and the mark field decides whether a reload opens its own progress
 * dialog and shows a success toast.
 */
package com.fenvatec.ksbao.ui;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppConfig;
import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.bean.PersonalData;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.controller.ImageController;
import com.fenvatec.ksbao.controller.PersonalDataController;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.ui.extend.IncomingHandler;
import com.fenvatec.ksbao.util.DiskCacheUtil;
import com.fenvatec.ksbao.util.FileUtils;
import com.fenvatec.ksbao.util.StringUtils;
import com.fenvatec.ksbao.util.UMengUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

public class UIPersonalDataAccording extends BaseActivity {

	PersonalDataController personalDataController;
	TextView tvUserName, tvRegion, tvGender, tvNickName;
	String region, tel, email;
	ProgressDialog waitDialog;
	ImageView headImageView;
	private ImageController controller;
	private Drawable drawable;
	private Bitmap photo;
	private View linelyUserName, linelyGender, linelyArea;
	/**
	 * Handler given to controller.setPhoto when an avatar is uploaded; the upload result is
	 * handled by this activity's handleMessage.
	 */
	private Handler handler = new IncomingHandler(this);

	/**
	 * Request codes that onActivityResult switches on. Gallery pick is 0, camera shot is 1, crop
	 * result is 2.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	/**
	 * One name serves for both the camera's output file in public DCIM and the app-private copy of
	 * the cropped image.
	 */
	private static final String IMAGE_FILE_NAME = "headImage.jpg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.ui_personal_data_according);
		this.personalDataController = getContext().getComponent(
				PersonalDataController.class);

		controller = getContext().getComponent(ImageController.class);

		// The progress dialog is opened here and mark is set to 1, so the first intodata call
		// reuses this dialog and does not show the "saved" toast.
		this.waitDialog = UIHelper.showWaitDialog(this, null);
		mark = 1;
		// into is also called from onResume, so views are rebound and the profile and avatar are
		// fetched again whenever the screen comes back to the front.
		into();
		changeTitle();

	}

	private void into() {

		this.headImageView = (ImageView) findViewById(R.id.image_headportrait);
		this.tvNickName = (TextView) findViewById(R.id.tvNickname);
		this.tvUserName = (TextView) findViewById(R.id.tvAccount);
		this.tvRegion = (TextView) findViewById(R.id.tvBirthTime);
		this.tvGender = (TextView) findViewById(R.id.tvGender);
		this.linelyUserName = this.findViewById(R.id.linelyUserName);
		linelyUserName.setOnClickListener(nickNameOnClickListener);//用户名修改
		this.linelyGender = this.findViewById(R.id.linelyGender);
		linelyGender.setOnClickListener(genderOnClickListener);//性别
		this.linelyArea = this.findViewById(R.id.linelyArea);
		linelyArea.setOnClickListener(areaOnClickListener);//地区
		linelyUserName.setBackgroundResource(android.R.drawable.list_selector_background);
		linelyGender.setBackgroundResource(android.R.drawable.list_selector_background);
		linelyArea.setBackgroundResource(android.R.drawable.list_selector_background);
		loadUserFace();

		intodata();
		//修改头像
		headImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//选择本地图片或者拍照
				showHeadImageDialog();
			}
		});

	}

	// 查询个人信息

	private void intodata() {

		// 加载虚拟进度dialog
		if (mark != 1)
			this.waitDialog = UIHelper.showWaitDialog(this, null);

		// The callback uses one message protocol, which the other handlers in this class share:
		// what 1 carries the result in obj, -4 carries an AppException, and any other value
		// carries a String error message.
		this.personalDataController.getPersonalData(new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					PersonalData personalData = (PersonalData) msg.obj;
					// 显示用户名
					tvUserName.setText(getContext().getSession().getUser()
							.getPass());
					// 显示昵称
					tvNickName.setText(personalData.getNickName());
					// 显示地区
					if (personalData.getAddress() == null
							|| personalData.getAddress().equals("null")) {
						tvRegion.setText("");
					} else {
						tvRegion.setText(personalData.getAddress());
					}
					// 显示性别
					if (personalData.isSex()) {
						tvGender.setText("男");
					} else {
						tvGender.setText("女");
					}
					// 电话、邮箱赋值
					region = personalData.getAddress();
					// An empty phone number is kept as the literal string "null" rather than an
					// empty value.
					if (StringUtils.isEmpty(personalData.getTel()))
						tel = "null";
					else
						tel = personalData.getTel();
					email = personalData.getEmail();
					// 赋值区域地址
					intoRegion();
					//如果是修改个人的的操作，提交toast
					if (mark != 1) {
						Toast.makeText(getApplicationContext(), "修改个人信息成功",
								Toast.LENGTH_SHORT).show();
					}
				} else if (msg.what == -4)
					((AppException) msg.obj).makeToast(getContext());
				else
					UIHelper.toastMessage(getContext(), (String) msg.obj);

				// 关闭进度条
				if (UIPersonalDataAccording.this.waitDialog.isShowing())
					UIPersonalDataAccording.this.waitDialog.cancel();

			}

		});

	}

	/**
	 * The order of these entries must match the 0 and 1 cases in showHeadImageDialog's switch.
	 */
	private String[] items = new String[] { "选择本地图片", "拍照" };

	final void showHeadImageDialog() {
		new AlertDialog.Builder(this)
				.setTitle("设置头像")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intentFromGallery = new Intent();
							intentFromGallery.setType("image/*"); // 设置文件类型
							intentFromGallery
									.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intentFromGallery,
									IMAGE_REQUEST_CODE);
							break;
						case 1:

							Intent intentFromCapture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// 判断存储卡是否可以用，可用进行存储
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
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every non-cancelled result is handled. The gallery branch reads data.getData() with no
		// null check, unlike the crop branch.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				startPhotoZoom(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				// The path is rebuilt exactly as in showHeadImageDialog, because the camera wrote
				// the photo to that EXTRA_OUTPUT file.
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
				if (data != null) {
					getImageToView(data);
				}
				break;

			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Starts the system crop activity with a 1:1 aspect and a 90x90 output. With return-data set
	 * to true, the cropped bitmap comes back in the "data" extra that getImageToView reads.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 90);
		intent.putExtra("outputY", 90);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * Takes the cropped bitmap, writes it as JPEG quality 100 to a private file, starts the
	 * upload, then reloads the profile. photo and drawable stay in fields so handleMessage can
	 * show and cache them once the upload replies. If the file cannot be opened, the exception is
	 * ignored and the upload still starts.
	 */
	private void getImageToView(Intent data) {

		Bundle extras = data.getExtras();

		if (extras != null) {
			photo = extras.getParcelable("data");
			FileOutputStream fileOutputStream = null;
			try {

				fileOutputStream = openFileOutput(IMAGE_FILE_NAME, MODE_PRIVATE);
				photo.compress(Bitmap.CompressFormat.JPEG, 100,
						fileOutputStream);
			} catch (FileNotFoundException e) {
			} finally {

				if (fileOutputStream != null) {

					try {
						fileOutputStream.flush();
						fileOutputStream.close();
					} catch (IOException e) {
					}
				}
			}

			controller.setPhoto(handler);
			// Replaces waitDialog with the modification dialog. The intodata call below does not
			// open another one while mark is 1.
			this.waitDialog = UIHelper.shoWmodificationDialog(this, null);
			drawable = new BitmapDrawable(this.getResources(), photo);

			// 更新个人信息

			intodata();
			UMengUtil.onEvent(this, "UploadFace");
		}

	}

	/**
	 * Fetches the avatar for the "username" property. On success obj is a File; on what -4 the
	 * default head image is shown instead of a toast.
	 */
	public void loadUserFace() {
		controller.getUserFace(this.getContext().getProperty("username"), new Handler() {

					@Override
					public void handleMessage(Message msg) {
						if (msg.what == 1) {
							Drawable drawable = Drawable
									.createFromPath(((File) msg.obj)
											.getAbsolutePath());
							headImageView.setImageDrawable(drawable);

						} else if (msg.what == -4) {
							headImageView
									.setImageResource(R.drawable.center_personal_head);
						} else
							UIHelper.toastMessage(getContext(),
									(String) msg.obj);
					}

				});
	}

	/**
	 * Upload reply for the avatar. On success the new image is shown and saved to a disk cache
	 * file keyed by "1.jpg" and the username.
	 */
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			this.headImageView.setImageDrawable(drawable);
			FileOutputStream out = null;
			try {
				File file = FileUtils.buildFile(
						DiskCacheUtil.buidCacheKey(getContext(), "1.jpg",
								getContext().getProperty("username")), false);
				out = new FileOutputStream(file);
				photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
				// Sets the file's modified time ahead of now: 30L*60*1000*60 = 108,000,000 ms,
				// which is 30 hours.
				file.setLastModified(System.currentTimeMillis() + 30L * 60
						* 1000 * 60);

			} catch (FileNotFoundException e) {
			} finally {
				if (out != null) {
					try {
						out.flush();
						out.close();
					} catch (IOException e) {

					}
				}
			}

		} else if (msg.what == -4) {
			((AppException) msg.obj).makeToast(getContext());
		} else
			UIHelper.toastMessage(getContext(), (String) msg.obj);

		// 关闭进度条
		if (this.waitDialog.isShowing())
			this.waitDialog.cancel();
	}

	@SuppressWarnings("deprecation")
	OnClickListener areaOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(UIPersonalDataAccording.this,
					UIRegion.class);
			UIPersonalDataAccording.this.startActivityForResult(intent, 1);
			// Build.VERSION.SDK is a string, so it is parsed before the comparison. API level 5 or
			// higher gets the slide animations.
			if (Integer.valueOf(Build.VERSION.SDK) >= 5)
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);

		}
	};

	// 跳到性别的Activity
	OnClickListener genderOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reuses this activity's own launching intent, retargeted to UIGender, so any extras
			// it already had go along with the ones added here.
			Intent intent = getIntent();
			intent.setClass(UIPersonalDataAccording.this, UIGender.class);
			intent.putExtra("username", tvNickName.getText());
			intent.putExtra("region", tvGender.getText());
			intent.putExtra("tvRegion", tvRegion.getText());
			intent.putExtra("email", email);
			intent.putExtra("region", region);
			intent.putExtra("tel", tel);
			startActivity(intent);
		}
	};

	// 用户名的监听
	OnClickListener nickNameOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			showNickNameDialog();

		}
	};
	boolean flag = true;// 修改昵称是否提交
	int mark = 0;// 区别是否是修改地址

	/**
	 * Takes the region stored on the session user. If it is non-empty, it is shown and saved to
	 * the server through data(). A null region throws at length(), and the catch ignores it.
	 */
	final void intoRegion() {

		try {
			String region = this.getContext().getSession().getUser()
					.getRegion();
			if (region.length() != 0) {
				this.region = region;
				tvRegion.setText(this.region);
				data();
			}
		} catch (Exception e) {
		}

	}

	// 更改地区的监听
	private void data() {

		// Saves only the address and gender; nickname, email and phone are sent as null. Gender is
		// true exactly when the gender label reads "男".
		PersonalDataSaveHandler nickNameHandler = new PersonalDataSaveHandler(this);

		// 性别选择判断
		boolean gender = tvGender.getText().toString().equals("男");
		tvRegion.setText(getContext().getSession().getUser().getRegion());
		// 调用数据层
		PersonalData personalData = new PersonalData();
		personalData.setNickName(null);
		personalData.setAddress(tvRegion.getText().toString());
		personalData.setSex(gender);
		personalData.setEmail(null);
		personalData.setTel(null);
		personalDataController.setPersonalData(personalData, nickNameHandler);

	}

	@Override
	protected void onResume() {
		super.onResume();
		into();

	}

	// 昵称修该
	final void showNickNameDialog() {
		// Dialog body: an EditText prefilled with the current nickname, plus a TextView that stays
		// hidden.
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText nickNameInput = new EditText(this);
		nickNameInput.setText(tvNickName.getText());
		layout.addView(nickNameInput);
		TextView textView = new TextView(this);
		layout.addView(textView);
		textView.setVisibility(View.GONE);

		Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("修改昵称");
		builder.setView(layout);
		builder.setPositiveButton("修改",//提交的操作
				new android.content.DialogInterface.OnClickListener() {

					private void modifyTheData() {
					}

					@Override
					public void onClick(DialogInterface dialog, int which) {// 重写点击事件，接口回调

						// Dialog.dismiss does nothing while mShowing is false. Clearing the flag
						// here keeps the dialog open after the button press, so invalid input can
						// be reported without closing it.
						try {
							/**
							 * 反射dialog对象
							 */
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, false);// 将mShowing变量设为false，表示对话框已关闭
						} catch (Exception e) {
							e.printStackTrace();
						}
						// 修改昵称的值
						String nickName = nickNameInput.getText().toString();
						String region = tvRegion.getText().toString();
						// If the nickname is unchanged, the flag is restored so the automatic
						// dismiss closes the dialog and nothing is sent.
						if (tvNickName.getText().equals(nickName)) {
							try {
								Field field = dialog.getClass()
										.getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, true);// 将mShowing变量设为true，允许对话框关闭
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {
							// 判断不能为空
							if (nickNameInput.getText().length() <= 0) {
								UIHelper.toastMessage(getContext(), "昵称不能为空");

							}

							else {
								if (flag == true) {
									// 判断nickName字符串是否有空格或者全部是空格，有则不给提交
									if (nickName.contains(" ")
											|| nickName.contains("　")
											|| region.contains(" ")
											|| region.contains("　")) {
										UIHelper.toastMessage(getContext(), "不能使用空格");
									} else {
										
										// Length is counted in chars, so "张三" (2) passes and any
										// 11-character name is rejected.
										if(nickName.length()<=10){
										if (StringUtils.noSpecialChar(nickName)
												&& StringUtils
														.noSpecialChar(region))// 判断昵称中是否有特殊字符
										{
											// 调用修改方法
											modifyTheData();

											// 加载虚拟对话框
											waitDialog = UIHelper
													.shoWmodificationDialog(
															UIPersonalDataAccording.this,
															null);

											// 异步返回加载值
											Handler nickNameHandler = new Handler() {

												@Override
												public void handleMessage(
														Message msg) {
													// On success the new nickname is stored on the
													// session user and shown in the label. The flag is
													// then set back so that dismiss() can close the
													// dialog.
													if (msg.what == 1) {
														// 把昵称的存起来
														getContext()
																.getSession()
																.getUser()
																.setNickName(
																		nickNameInput.getText()// 把昵称的存起来
																				.toString());

														// 显示新昵称到界面上
														tvNickName
																.setText(nickNameInput
																		.getText()
																		.toString());
														UIHelper.toastMessage(
																getContext(),
																(String) msg.obj);
														try {
															/**
															 * 反射dialog对象
															 */
															Field field = dialog
																	.getClass()
																	.getSuperclass()
																	.getDeclaredField(
																			"mShowing");
															field.setAccessible(true);
															field.set(dialog,
																	true);// 将mShowing变量设为true，允许对话框关闭
														} catch (Exception e) {
															e.printStackTrace();
														}
														// 提交成功，关闭dialog
														dialog.dismiss();
													} else if (msg.what == -4)
														((AppException) msg.obj)
																.makeToast(getContext());
													else
														UIHelper.toastMessage(
																getContext(),
																(String) msg.obj);

													// 关闭进度条
													if (waitDialog.isShowing())
														waitDialog.cancel();
												}

											};

											// 去掉连续的双引号
											nickName = nickName.replace(
													"\"\"", "");
											region = region.replace("\"\"", "");
											if (nickName.equals(""))
												nickName = null;
											if (region.equals(""))
												region = null;
											// 调动数据层修改个人信息
											boolean gender = false;
											// The nested assignment makes no difference: gender
											// ends up true exactly when the label reads "男".
											gender = tvGender
													.getText()
													.toString()
													.equals("男") ? gender = true
													: false;
											// The tel field is normalized to "null" when empty,
											// but the request itself sends null for both phone and
											// email.
											tel = (StringUtils.isEmpty(tel) ? "null"
													: tel);
											// 调用数据层
											PersonalData personalData = new PersonalData();
											personalData.setNickName(nickName);
											personalData.setAddress(region);
											personalData.setSex(gender);
											personalData.setEmail(null);
											personalData.setTel(null);
											personalDataController.setPersonalData(
													personalData,
													nickNameHandler);
										}
										else{
											UIHelper.toastMessage(getContext(),
													"格式错误，不能使用特殊字符");}
										}else{
											UIHelper.toastMessage(getContext(),
										  "昵称长度应在1-10个汉字之间");}
										
									}

								}

							}

						}
					}
				});
		// Cancel sets the flag back to true, because an earlier positive press may have left it
		// false; the cancel's automatic dismiss can then close the dialog.
		builder.setNegativeButton(R.string.cancel,
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {// 重写取消事件，接口回调
						try {
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, true);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

		builder.show();

	}

	/**
	 * Clears the title text, then appends the page title, and styles the left title-bar button.
	 */
	private void changeTitle() {
		getTitleView().setText("");
		getTitleView().append("个人资料");
		getLeftButton().setBackgroundResource(R.drawable.btn_bg_effect);

	}

}
