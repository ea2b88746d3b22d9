/*
 * Shows an exam-selection screen whose simulated-exam button starts UIExamination in chapter-check
 * mode. When the current subject is not activated and free use is off, the pay dialog opens
 * instead.
 */
package com.fenvatec.ksbao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.bean.TestKind;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.util.UMengUtil;

public class UISelectExam extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_select_exam);
		initUI();
	}

	private void initUI() {
		btnSimulationExam = (Button) findViewById(R.id.select_exam_btnSimulationExam);
		btnSimulationExam.setOnClickListener(clickListener);
	}

	private Button btnSimulationExam;

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
            // This gate runs before the button switch. Blocking needs both an inactive subject and
            // no free use.
            if(!getContext().getSession().getSubject().isActivate() && !UIHelper.freeToUse()){
                UIHelper.showPayDialog(UISelectExam.this,null);
            }else{
                switch (v.getId()) {
                    case R.id.select_exam_btnSimulationExam:
                        Intent intent = new Intent(UISelectExam.this, UIExamination.class);
                        // The test kind travels under "testKind" as the value returned by
                        // TestKind.getValue().
                        intent.putExtra("testKind", TestKind.ChapterCheck.getValue());
                        startActivity(intent);
                        // Records a SimulationExam analytics event after the exam screen is
                        // started.
                        UMengUtil.onEvent(UISelectExam.this,"SimulationExam");
                        break;
                }
            }
		}
	};
}
