/*
 * Screen that lists the current subject's notices from the session. onCreate sets the layout and
 * the title, then calls init. If there are notices, init fills the list through NoticeAdpater and
 * hides the prompt and error image. If there are none, it hides the list and shows the prompt and
 * image.
 */
package com.fenvatec.ksbao.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.ui.adapter.NoticeAdpater;
import com.fenvatec.ksbao.ui.extend.BaseActivity;

public class UINotice extends BaseActivity
{
  private ImageView imageErrorLogo;
  private ListView listNotice;
  private TextView tVPrompt;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ui_notice);
    changeTitle();
    init();
  }

  private void init() {
    this.listNotice = ((ListView)findViewById(R.id.notice_listView1));
    this.tVPrompt = ((TextView)findViewById(R.id.notice_textView));
    this.imageErrorLogo = ((ImageView)findViewById(R.id.error_logo));
    // This assumes the session, subject and notice list are all non-null; an empty list selects
    // the placeholder branch.
    if (!getContext().getSession().getSubject().getNoticeList().isEmpty()) {
      this.listNotice.setAdapter(new NoticeAdpater(this, getContext().getSession().getSubject().getNoticeList()));

      this.listNotice.setVisibility(View.VISIBLE);
      this.tVPrompt.setVisibility(View.GONE);
      this.imageErrorLogo.setVisibility(View.GONE);
    } else {
      this.listNotice.setVisibility(View.GONE);
      this.tVPrompt.setVisibility(View.VISIBLE);
      this.imageErrorLogo.setVisibility(View.VISIBLE);
    }
  }

  private void changeTitle() {
    TextView titleView = getTitleView();
    // Clearing first makes the title show only the appended text, replacing whatever the base
    // activity put there.
    titleView.setText("");
    titleView.append("通知");
  }
}
