/*
 * Prompt screen that shows the subject's notices one at a time. init loads the list and wires the
 * buttons, and setNoticeText shows the notice at position and hides next on the last one. Next
 * advances only while another notice remains. Close adds one to the session's digital value and
 * finishes. Touches on the activity are consumed.
 */
package com.fenvatec.ksbao.ui;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.bean.Notice;
import com.fenvatec.ksbao.ui.extend.BaseActivity;

import java.util.List;

public class UINoticePemt extends BaseActivity
{
  private Button btnClose;
  private Button btnNext;
  List<Notice> noticeList;
  int position;
  private TextView tvContent;
  private TextView tvSerial;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    this.customTitleSupported = false;
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ui_notice_prompt);
    init();
    // The list must hold at least one notice, because setNoticeText reads index 0 without a check.
    setNoticeText();
  }

  private void init() {
    this.noticeList = getContext().getSession().getSubject().getNoticeList();
    this.position = 0;
    this.tvSerial = ((TextView)findViewById(R.id.notice_tvSerial));
    this.tvContent = ((TextView)findViewById(R.id.notice_tvContent));
    this.btnNext = ((Button)findViewById(R.id.btnNext));
    this.btnNext.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view)
      {
        // Example: with 3 notices, clicks at positions 0 and 1 advance, while at 2 nothing happens
        // and the button is already hidden.
        if (position < noticeList.size() - 1) {
          position += 1;
          setNoticeText();
        }
      }
    });
    this.btnClose = ((Button)findViewById(R.id.btnClose));
    this.btnClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view)
      {
        // Each close increments the session's digital value by exactly one.
        getContext().getSession().setDigital(getContext().getSession().getDigital() + 1);
        finish();
      }
    });
  }

  final void setNoticeText()
  {
    this.tvContent.setText(this.noticeList.get(this.position).getContent());
    // Hide the "next" button on the last notice
    if (this.position == this.noticeList.size() - 1)
      this.btnNext.setVisibility(View.GONE);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    event.getAction();
    // Returning true consumes every touch that reaches the activity itself.
    return true;
  }
}
