/*
 * Lets the user pick one of five font sizes, coded "1" to "5". The current size arrives as the
 * "fontSize" intent extra and checks the matching radio button. Each later selection updates
 * checkedSize. Save passes checkedSize to a running UISoftwareSetup. Save and Exit both close the
 * screen.
 */
package com.fenvatec.ksbao.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppManager;

/**
 * 字体
 *  */
public class UIFontSize extends Activity {
	private Button btnSave;// 保存按钮
	private Button btnExit;// 退出按钮
	/**
	 * Size code sent on Save. It starts as the incoming value, so saving without a change
	 * reapplies the same size.
	 */
	String checkedSize;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ui_font_size);
        
        btnSave=(Button) findViewById(R.id.FrontSize_btnSave);
        btnSave.setOnClickListener(button_OnClickListener);
        btnExit=(Button) findViewById(R.id.FrontSize_btnExit);
        btnExit.setOnClickListener(button_OnClickListener);
        RadioGroup  radioGroup=(RadioGroup)findViewById(R.id.fontsize_radioGroup);
        
        Intent intent = getIntent();
		// The caller must supply this extra. If it is absent, getStringExtra returns null and the
		// equals call below throws.
		String fontSize = intent.getStringExtra("fontSize");
		checkedSize = fontSize;
        if(fontSize.equals("1")){
        	RadioButton radioButton=(RadioButton)findViewById(R.id.fontsize_radio1);
        	radioButton.setChecked(true);
        	
        }else{
        	if(fontSize.equals("2")){
        		RadioButton radioButton=(RadioButton)findViewById(R.id.fontsize_radio2);
        		radioButton.setChecked(true);
        	}else{
        		if(fontSize.equals("3")){
        			RadioButton radioButton=(RadioButton)findViewById(R.id.fontsize_radio3);
        			radioButton.setChecked(true);
        		}else{
        			if(fontSize.equals("4")){
        				RadioButton radioButton=(RadioButton)findViewById(R.id.fontsize_radio4);
        				radioButton.setChecked(true);
        			}else{
        				// Any value other than "1" to "4" falls through to the fifth button.
        				RadioButton radioButton=(RadioButton)findViewById(R.id.fontsize_radio5);
                	radioButton.setChecked(true);
                
                	}
        		}
        	}
        }
        // Registered after the initial check, so that setChecked call does not go through this
        // listener.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(R.id.fontsize_radio1==checkedId){
					checkedSize="1";
				}else{
					if(R.id.fontsize_radio2==checkedId){
						checkedSize="2";
					}else{
						if(R.id.fontsize_radio3==checkedId){
							checkedSize="3";
						}else{
							if(R.id.fontsize_radio4==checkedId){
								checkedSize="4";
							}else{
								// Any id not matched above is treated as size "5".
								checkedSize="5";
							}
						}
					}
					
				}
				
				
			}
		});
    } 
	
    View.OnClickListener button_OnClickListener = new View.OnClickListener(){// 按钮监听
		public void onClick(View v) {// 在此实现不同按钮的点击事件
			switch(v.getId()) {
			case R.id.FrontSize_btnSave:// 若为保存钮时
				// The font size is applied only if AppManager still holds a UISoftwareSetup
				// instance; otherwise Save just closes.
				UISoftwareSetup uiSoftwareSetup=(UISoftwareSetup)AppManager.getAppManager().getActivity(UISoftwareSetup.class);
				if (uiSoftwareSetup!=null) {
					
					uiSoftwareSetup.applyFontSize(checkedSize);
				}
				break;
			}
			// Runs for every button, so Exit and Save both close the screen.
			finish();
		}
	};
	
	
}
