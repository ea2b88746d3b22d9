/*
 * Lets the user pick between two web channels. Both buttons share one click listener, which sets a
 * "url" extra by button id, logs a matching UMengUtil event and opens UITestInformation.
 */
package com.fenvatec.ksbao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.util.UMengUtil;

/**咨询频道
 *  */
public class UIInformationChoose extends BaseActivity {
	private Button imageVProduct;
	private Button imageVInformation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_test_information_choose);
		imageVInformation = (Button) findViewById(R.id.imageView_information);
		imageVProduct = (Button) findViewById(R.id.imageView_product);
		imageVInformation.setOnClickListener(myOnClickListener);
		imageVProduct.setOnClickListener(myOnClickListener);
		
	}
	
	View.OnClickListener myOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Built before the switch, so an unmatched id still starts UITestInformation, just
			// without a "url" extra.
			Intent intent = new Intent(UIInformationChoose.this, UITestInformation.class);
			

			switch (v.getId()){
			case R.id.imageView_information:
				intent.putExtra("url", "http://www.study-portal.example/");
				UMengUtil.onEvent(UIInformationChoose.this, "InformationStation");
				break;
			case R.id.imageView_product:
				intent.putExtra("url", "http://vendor-site.example/");
				UMengUtil.onEvent(UIInformationChoose.this, "ProductStation");
				break;
			default:
				break;
			}
			startActivity(intent);
		}
	};
}
