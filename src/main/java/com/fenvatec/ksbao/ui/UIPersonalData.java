/*
 * Runs the profile-editing screen: it loads the user's profile and avatar, lets the user change
 * nickname, region, sex and avatar, and sends the changes back through PersonalDataController and
 * ImageController. onCreate shows a wait dialog and then calls into(), which starts the profile
 * load, whose callback fills the fields, copies email and phone into fields and cancels the
 * dialog. Each async job (profile load, avatar upload, save) reassigns waitDialog and cancels it
 * in its callback. Avatar changes go gallery or camera, then crop, then getImageToView, which
 * writes the bitmap and starts the upload. The save listener is gated by flag, which the nickname
 * watcher maintains.
 */
package com.fenvatec.ksbao.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 个人资料编辑页面
 */
public class UIPersonalData extends BaseActivity {
    /**
     * Holds "1" after inMale and "0" after inGirl; it stays null until a button is tapped or the
     * profile loads, and on save a null value becomes sex false.
     */
    String  strSex;
    ProgressDialog waitDialog;
    private PersonalDataController personalDataController;
    ImageView imageViewHead;
    TextView tvPrompt;
    TextView tvUserName;
    EditText edtNickName,edtRegion;
    private Button btnSexMale,btnSexGirl;
    private TextView tVSave;
    /**
     * Birth date parts, with the month 1-based; they are overwritten from the loaded profile and
     * from the date picker, and read by onCreateDialog.
     */
    int mYear =2011;
    int mMonth = 1;
    int mDay = 1;
    /**
     * Email and phone from the loaded profile, with empty strings turned into null; save sends
     * them back unchanged.
     */
    String email = null;
    String tel = null;
    /**
     * Gate for saving: the nickname watcher and the empty-nickname check clear it, and the save
     * click does nothing while it is false.
     */
    boolean flag = true;
    /**
     * Request codes that let onActivityResult tell gallery, camera and crop results apart.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;
    /**
     * The same name is used for the camera output in DCIM and for the private copy of the cropped
     * avatar.
     */
    private static final String IMAGE_FILE_NAME = "headImage.jpg";
    /**
     * The order must match the cases in showHeadImageDialog: index 0 opens the gallery, index 1
     * the camera.
     */
    private String[] items = new String[]{"选择本地图片", "拍照"};
    /**
     * The cropped bitmap and the drawable built from it; the drawable is put on screen only when
     * the upload result code is 1.
     */
    private Drawable drawable;
    private Bitmap photo;

    private ImageController controller;
    /**
     * Passed to controller.setPhoto when an avatar upload starts.
     */
    private  Handler handler = new IncomingHandler(UIPersonalData.this);
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_personal_data);
        personalDataController = this.getContext().getComponent(PersonalDataController.class);
        controller = this.getContext().getComponent(ImageController.class);

        imageViewHead = (ImageView)this.findViewById(R.id.image_headportrait);
        edtNickName = (EditText)this.findViewById(R.id.edtNickname);
        tVSave = (TextView)this.findViewById(R.id.textView_save);
        tvUserName = (TextView)this.findViewById(R.id.tvAccount);
        edtRegion = (EditText)this.findViewById(R.id.edtBirthTime);
        
        
        btnSexMale =  (Button)this.findViewById(R.id.btnMan);
        btnSexGirl =  (Button) this.findViewById(R.id.btnWoman);
        
        tvPrompt = (TextView)this.findViewById(R.id.textView4);
        tvPrompt.setVisibility(View.GONE);
        // Shown before into() starts the profile load; the load callback cancels it.
        waitDialog = UIHelper.showWaitDialog(this, null);
        into();

        loadUserFace();

        imageViewHead.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showHeadImageDialog();
            }
        });

        edtNickName.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                // Weighted length with UTF-8 bytes: "ab" gives 2 - (2-2)/2 = 2, while two
                // three-byte CJK characters give 6 - (6-2)/2 = 4, so each such character counts as
                // two.
                int indexCount = s.toString().getBytes().length;
                // 多字节字符按两个长度计算
                indexCount = indexCount - (indexCount-s.length()) /2;

                // Once the weighted length reaches 15, the filter is locked to the current
                // character count so nothing more can be typed; below that, up to 15 characters
                // are allowed.
                if(indexCount >=15){
                    edtNickName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(s.length())});
                }else{
                    edtNickName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15)});
                }

                // Above 15, for example after a paste that bypasses the filter, the prompt turns
                // red and saving is blocked.
                if(indexCount>15){
                	 tvPrompt.setVisibility(View.VISIBLE);
                 	 tvPrompt.setTextColor(Color.RED);
                   	 flag = false;
                }else{
                	tvPrompt.setVisibility(View.GONE);
                	flag = true;
                }
               // Checked after the length test, so a space blocks saving even when the length is
               // fine.
               if(s.toString().indexOf(" ")>=0){
            	   tvPrompt.setVisibility(View.VISIBLE);
                 	 tvPrompt.setTextColor(Color.RED);
                     tvPrompt.setText("*不能使用空格");
                     flag = false;
               }
            }
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            public void afterTextChanged(Editable s) {
            }
            
        });
    }

    /**
     * Asks ImageController for the avatar of the stored username: code 1 carries a File that is
     * decoded into the ImageView, -4 means no avatar and shows the default image, and any other
     * code carries a message string to toast.
     */
    public void loadUserFace(){

        String username = this.getContext().getProperty("username");
        controller.getUserFace(username, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == 1){//图片加载成功
                    File imageFile = (File)msg.obj;
                        Drawable draw = Drawable.createFromPath(imageFile.getAbsolutePath());
                    imageViewHead.setImageDrawable(draw);

                }else if(msg.what == -4){//没有头像
                    imageViewHead.setImageResource(R.drawable.center_personal_head);
                }else{
                    UIHelper.toastMessage(getContext(), (String) msg.obj);
                }
            }
        });
    }
    /**
     * Wires the sex buttons, starts the asynchronous profile load with a callback that fills the
     * form, and installs the save listener.
     */
    public void into(){
        btnSexMale.setOnClickListener(new View.OnClickListener() {			
    		@Override
    		public void onClick(View v) {
    			inMale();
    		}
    	});
        btnSexGirl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inGirl();
            }
        });
        
        Handler  handler = new Handler(){
            public void handleMessage(Message msg) {
                if(msg.what == 1){
                    //获取信息成功！
                    PersonalData  personalData = (PersonalData)msg.obj;
                    tvUserName.setText(getContext().getSession().getUser().getPass());
                    // A null, literal "null" or empty nickname is shown as the default
                    // "SAMPLEUSER".
                    if(personalData.getNickName()==null||personalData.getNickName().equals("null")||personalData.getNickName().equals("")){
                        edtNickName.setText("SAMPLEUSER");
                  	}else{
                          edtNickName.setText(personalData.getNickName());
                  	}
                    if(personalData.getAddress()==null||personalData.getAddress().equals("null")){
                        edtRegion.setText("");
                  	}else{
                          edtRegion.setText(personalData.getAddress());
                  	}
                    email = personalData.getEmail();
                    tel =  personalData.getTel();
                    // Empty strings become null so that the save request sends null rather than
                    // "".
                    if(email.equals("")){
                    	email = null;
                    }
                    if(tel.equals("")){
                    	tel = null;
                    }
                    String birthday = personalData.getBirthday();
                    // Keeps the text before the last space and splits it on '/': "1992/1/10 0:00"
                    // gives "1992/1/10" and then year 1992, month 1, day 10.
                    String birthDate = birthday.substring(0, birthday.lastIndexOf(' '));
                    String[] birthParts=birthDate.split("/");
                    mYear = Integer.valueOf(birthParts[0]);
                    mMonth = Integer.valueOf(birthParts[1]);
                    mDay = Integer.valueOf(birthParts[2]);
                    // A true sex flag selects male and sets strSex to "1"; false selects the other
                    // button and sets "0".
                    if(personalData.isSex()){
                    	inMale();
                    }else{
                    	inGirl();
                    }
                    
                }else if(msg.what == -4) {
                    AppException e= (AppException)msg.obj;
                    e.makeToast(getContext());
                }else{
                    UIHelper.toastMessage(getContext(), (String) msg.obj);
                }
                // Runs for every result code, so the load dialog closes on success and on failure
                // alike.
                if(waitDialog.isShowing()){
                	waitDialog.cancel();
            	}
            }
        };
        personalDataController.getPersonalData(handler);
        saveThe();
        
    }
    /**
     * Highlights the tapped button, greys the other and records the choice that save sends; inGirl
     * mirrors it with "0".
     */
    public void inMale(){
    	btnSexMale.setBackgroundResource(R.color.sex_true);
        btnSexGirl.setBackgroundResource(R.color.sex_false);
        strSex = "1";
    }
    public void inGirl(){
    	btnSexGirl.setBackgroundResource(R.color.sex_true);
        btnSexMale.setBackgroundResource(R.color.sex_false);
                strSex = "0";
    }
    /**
     * Reads the same codes as the other callbacks; on code 1 it shows the new avatar and writes
     * the cropped bitmap as JPEG into a cache file whose key is built from "1.jpg" and the stored
     * username.
     */
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            imageViewHead.setImageDrawable(drawable);
            FileOutputStream fos = null;
            try {
                File cacheFile = FileUtils.buildFile(DiskCacheUtil.buidCacheKey(this.getContext(), "1.jpg", this.getContext().getProperty("username")), false);

                fos = new FileOutputStream(cacheFile);
                photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                // Moves the file's modified time 30 * 60 * 60 * 1000 = 108,000,000 ms, that is 30
                // hours, into the future.
                cacheFile.setLastModified(System.currentTimeMillis() + 30 * 60 * 60 * 1000L);//设置本地文件的最后编辑时间
            } catch (FileNotFoundException e) {

            } finally {
                try {
                    if (fos != null) {

                        fos.flush();
                        fos.close();
                    }
                } catch (IOException e) {
                }
            }
        } else if (msg.what == -4) {
            ((AppException) msg.obj).makeToast(this.getContext());
        } else {
            UIHelper.toastMessage(this.getContext(), (String) msg.obj);
        }

        // Closes the upload dialog opened in getImageToView, whatever the result.
        if(waitDialog.isShowing()){
            waitDialog.cancel();
        }
    }

    /**
     * Offers gallery or camera; with a storage card the camera is told to write to
     * DCIM/headImage.jpg, and without one no output location is set.
     */
    final void showHeadImageDialog() {
        new AlertDialog.Builder(this).setTitle("设置头像")
            .setItems(items,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        switch (which) {
                            case 0:
                                Intent intentFromGallery = new Intent();
                                intentFromGallery.setType("image/*"); // 设置文件类型
                                intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
                                startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
                                break;
                            case 1:
                                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                if (AppConfig.isExsitSDCard()) {
                                    File file = Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DCIM);
                                    intentFromCapture.putExtra(
                                        MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(new File(file,
                                            IMAGE_FILE_NAME)));
                                }

                                startActivityForResult(intentFromCapture,
                                    CAMERA_REQUEST_CODE);
                                break;
                        }
                    }
                })
            .setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled results are ignored; super is called in every case.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case IMAGE_REQUEST_CODE:
                    // The picked image's Uri goes straight to the crop step.
                    startPhotoZoom(data.getData());
                    break;
                case CAMERA_REQUEST_CODE:
                    // Reads back the DCIM file that showHeadImageDialog named as the camera
                    // output; without a card the user only gets a toast.
                    if (AppConfig.isExsitSDCard()) {
                        File file = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DCIM);
                        startPhotoZoom(Uri.fromFile(new File(
                            file, IMAGE_FILE_NAME)));
                    } else {
                        UIHelper.toastMessage(this.getContext(), "未找到存储卡，无法存储照片！");
                    }
                    break;
                case RESULT_REQUEST_CODE:
                    // The crop result carries the bitmap in its extras, so a null intent is
                    // skipped.
                    if (data != null) {
                        getImageToView(data);
                    }
                    break;
                default:
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Requests a square 1:1 crop scaled to 90 by 90 pixels, with return-data true so the bitmap
     * comes back under the "data" extra that getImageToView reads.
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
     * Takes the cropped bitmap from the extras, saves it privately, starts the upload and reopens
     * the wait dialog; the drawable built here is the one handleMessage shows on success.
     */
    private void getImageToView(Intent data) {
        FileOutputStream fos = null;
        Bundle extras = data.getExtras();
        if (extras != null) {
            photo = extras.getParcelable("data");
            try {
                // MODE_PRIVATE replaces the previous file, so only the latest avatar is kept here.
                fos = this.openFileOutput(IMAGE_FILE_NAME, Context.MODE_PRIVATE);//内部存储
                photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } catch (FileNotFoundException e) {

            } finally {
                try {
                    if (fos != null) {

                        fos.flush();
                        fos.close();
                    }
                } catch (IOException e) {
                }
            }
            controller.setPhoto(handler);
            waitDialog = UIHelper.showWaitDialog(this, null);
            drawable = new BitmapDrawable(getResources(), photo);
        }
    }
    
    /**
     * Installs the save listener; it runs once from into().
     */
    public void saveThe(){
    	tVSave.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				String sTEditName,sTEditRegin;
				sTEditName = edtNickName.getText().toString();//昵称
			    sTEditRegin = edtRegion.getText().toString();//地区
			    String sTEditIntro = null;
			    // An empty nickname clears flag, and it stays cleared until the nickname text
			    // changes and the watcher sets it again.
			    if(edtNickName.getText().length()<=0){
		    		 UIHelper.toastMessage(getContext(), "昵称不能为空");
		    		 flag = false;
		    	}
		    	//例：SAMPLEUSER/四川，成都/1992-01-10/1/邮箱/电话
			    if(!flag){
		    		/*不做处理（没通过输入限制）*/
		    	}else{
			    		// Rejects both the ASCII space and the ideographic space U+3000 in either
			    		// field.
			    		if(sTEditName.contains(" ")||sTEditName.contains("\u3000")||
			    				sTEditRegin.contains(" ")||sTEditRegin.contains("\u3000")){
			    			UIHelper.toastMessage(getContext(), "不能使用空格");
		        		}else if(!StringUtils.noSpecialChar(sTEditName)||!StringUtils.noSpecialChar(sTEditRegin)){
		        			UIHelper.toastMessage(getContext(), "格式错误，不能使用特殊字符");
		        		}else{
			    			
			    			waitDialog = UIHelper.showWaitDialog(UIPersonalData.this, null);
			    			// On code 1 the session user's nickname is updated, falling back to
			    			// the same default as the load; whenever the wait dialog is still
			    			// showing, it is closed and the screen finishes, whatever the result
			    			// code.
			    			Handler handler = new Handler(){
			    				public void handleMessage(Message msg) {
			    					if(msg.what == 1){
			    						//保存在本地！
			    						if(edtNickName.getText()==null||edtNickName.getText().toString().equals("null")||edtNickName.getText().toString().equals("")){
			    	                    
			    	                                 getContext().getSession().getUser().setNickName("SAMPLEUSER");
			    	                  	}else{
			    	                  		getContext().getSession().getUser().setNickName(edtNickName.getText().toString());
			    	                  	}
			    					}else if(msg.what == -4) {
			    	                    AppException e= (AppException)msg.obj;
			    	                    e.makeToast(getContext());
			    	                }else{
			    	                    UIHelper.toastMessage(getContext(), (String) msg.obj);
			    	                }
			                        if(waitDialog.isShowing()){
			                	        waitDialog.cancel();
			                	        finish();
			                	    }
			    				}
			    			};
			    			
			    			// Removes each pair of double quotes: a""b becomes ab.
			    			sTEditName = sTEditName.replace("\"\"","");
			    			sTEditRegin = sTEditRegin.replace("\"\"","");
			    			String nickName = null,address = null,birthday = null,sex = null,mail = null,phone = null;
			    			// Empty fields are sent as null, not as "".
			    			if(sTEditName.equals("")){
			    				nickName = null;
				    		}else{
				    			nickName = sTEditName;
				    		}
			    			if(sTEditRegin.equals("")){
			    				address = null;
				    		}else{
				    			address = sTEditRegin;
				    		}
			    			birthday = "1992-01-10";
			    			sex = strSex;
			    			mail = email;
			    			phone = tel;
				  			sTEditIntro = nickName+"/"+address+"/"+birthday+"/"+sex+"/"+mail+"/"+phone;
				  			PersonalData personalData = new PersonalData();
				  			personalData.setNickName(nickName);
				  			personalData.setAddress(address);
				  			// Only "1" maps to true; "0" and null both give false.
				  			personalData.setSex("1".equals(sex));
				  			personalData.setEmail(mail);
				  			personalData.setTel(phone);
				  			personalDataController.setPersonalData(personalData, handler);
			        	}
			    	}
			}
		});
    }
    
    /**
     * DatePickerDialog months are 0-based, so mMonth 1 opens on January (0).
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        return new DatePickerDialog(this,
                mDateSetListener,
                mYear, mMonth-1, mDay);
    }  
    private DatePickerDialog.OnDateSetListener mDateSetListener =
        new DatePickerDialog.OnDateSetListener() {  
  
            // Stores the picked date with the month turned 1-based: monthOfYear 0 gives mMonth 1.
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mYear = year;
                String  month,day;
                if(monthOfYear<=9){
                    month = "0"+monthOfYear;
                    mMonth = monthOfYear+1;
                }else{
                    month = String.valueOf(monthOfYear);
                    mMonth = monthOfYear+1;                    
                }
                if(dayOfMonth<=9){
                    day = "0"+dayOfMonth;
                    mDay = dayOfMonth;
                }else{
                    day = String.valueOf(dayOfMonth);
                    mDay = dayOfMonth;                    
                }
            }
    };
    
    /**
     * Hides the soft keyboard for the window of the given view; a view that is not attached has no
     * token and is skipped, and any exception is swallowed.
     */
    private void hideIM(View edt){  
        try {    
            InputMethodManager im = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
            IBinder windowToken = edt.getWindowToken();  
            if(windowToken != null){  
                im.hideSoftInputFromWindow(windowToken, 0);  
            }  
        } catch (Exception e) {     
        }  
    }
 
}
