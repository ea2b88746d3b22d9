/*
 * Full-screen overlay that shows a page-scan image. The image is set only when the pagescan extra
 * equals testpage. Tapping it returns result code 1000, stores page_scan as 1 in the app
 * properties and closes the screen.
 */
package com.fenvatec.ksbao.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.ui.extend.BaseActivity;

public class UIPageScan extends BaseActivity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    this.customTitleSupported = false;
    super.onCreate(savedInstanceState);
    // This must come before setContentView, or Android throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.ui_test_page_scan);
    String pageScan = getIntent().getStringExtra("pagescan");
    ImageView imageView = (ImageView)findViewById(R.id.ivPageScan);
    // The pagescan extra is required: if it is absent, getStringExtra returns null and equals
    // throws.
    if (pageScan.equals("testpage")) {
      imageView.setBackgroundResource(R.drawable.test_page_scan);
    }
    imageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view)
      {
        setResult(1000);
        getContext().setProperty("page_scan", "1");
        finish();
      }
    });
  }
}
