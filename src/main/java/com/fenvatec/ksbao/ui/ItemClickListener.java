/*
 * Routes taps on the subject center's menu items to their screens. A tap does nothing without
 * network. A logged-out user who has not yet seen the trial prompt gets that prompt instead of the
 * entry. Otherwise the item's id, a string resource id, picks the target, and exam entries also
 * need no blocking update and a valid database file. Dialog listeners and VirtualPaperHandler
 * receive this object and reach subjectCenter through it, while the simulation exam path leaves
 * controller and waitDialog on subjectCenter for VirtualPaperHandler to finish.
 */
package com.fenvatec.ksbao.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.bean.SubjectCenterInfo;
import com.fenvatec.ksbao.bean.TestKind;
import com.fenvatec.ksbao.common.ExamHelper;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.controller.ExamController;
import com.fenvatec.ksbao.util.UMengUtil;

import java.util.List;

class ItemClickListener implements AdapterView.OnItemClickListener {

	/**
	 * Package-visible so the dialog listeners and VirtualPaperHandler that hold this listener can
	 * start activities from the same screen.
	 */
	final UISubjectCenter subjectCenter;
	private final List centerInfo;
	
    ItemClickListener(UISubjectCenter subjectCenter, List centerInfo){
    	
    	this.subjectCenter = subjectCenter;
    	this.centerInfo = centerInfo;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

		if (UIHelper.hasNetworkWithDailog(subjectCenter)) {
			//未登录且尚未提示过时，提示试用版限制
			if((new StringBuilder().append(subjectCenter.getContext().getProperty("tutorial_prompt_update")).toString().equals("") ||
					new StringBuilder().append(subjectCenter.getContext().getProperty("tutorial_prompt_update")).toString().equals("null")) && 
					!(subjectCenter.getContext().getSession().isLogin())){
					
					AlertDialog.Builder builder = new AlertDialog.Builder(
							subjectCenter);
					builder.setTitle(R.string.alert_title);
					builder.setMessage("试用版只能显示少量试题，如想显示全部试题，请立即登录。");
					// A null listener means the trial button only closes the dialog.
					builder.setPositiveButton("免费试用", null);
					builder.setNegativeButton("立即登录", new LoginDialogListener(
							this));
		
					builder.show();
					// Marked before returning so the prompt is not repeated while the property
					// stays "true"; the tapped entry is not opened on this tap.
					subjectCenter.getContext().setProperty("tutorial_prompt_update", "true");
				return;
			}

		// Items carry their label's string resource id as id, so the checks below compare against
		// R.string values.
		int currentDatabaseid = ((SubjectCenterInfo) parent.getItemAtPosition(pos)).getId();
		// Activation is checked before the update gate, so it stays reachable even when answering
		// is blocked; it starts for a result with request code 1.
		if (currentDatabaseid == R.string.home_activation) {
			// 激活账号
			UMengUtil.onEvent(subjectCenter, "Activation");
			Intent activation_intent = new Intent(subjectCenter,
					UIActivation.class);
			subjectCenter.startActivityForResult(activation_intent, 1);
		// 当公告有降级或者强制升级情况下不允许进行答题
		} else if (!subjectCenter.getSubject().isExistUpdate()
				|| (subjectCenter.getSubject().getUpdateList() != null && !subjectCenter.getSubject().getUpdateList().isMustUpdate())) {
			// When checkDbFile returns false the tap ends here with nothing opened.
			if (subjectCenter.checkDbFile()) {
				switch (currentDatabaseid) {
					case R.string.home_chapter_exercises:
						// 章节练习
						UMengUtil.onEvent(subjectCenter, "ChapterCategory");
						Intent intent1 = new Intent(subjectCenter,
								UISelectChapter.class);
						subjectCenter.startActivity(intent1);
						break;
					case R.string.home_simulation_exam:
						// 模拟考试
						UMengUtil.onEvent(subjectCenter, "SimulationExam");
						// Both alternatives need a login; the second lets freeToUse stand in for
						// activation. Everyone else gets a paper from the server instead.
						if ((subjectCenter.getContext().getSession().isLogin() && subjectCenter.getContext().getSession().getSubject().isActivate()) || (subjectCenter.getContext().getSession().isLogin() && UIHelper.freeToUse())) {
								// When showHistory returns false the exam screen opens directly,
								// with the same extra that ChapterCheckDialogListener uses.
								if (!ExamHelper.showHistory(subjectCenter
										.getContext(), subjectCenter,
										new ChapterCheckDialogListener(this),
										TestKind.RandExam)) {
									Intent intenChapterCheck = new Intent(
											subjectCenter, UIExamination.class);
									intenChapterCheck.putExtra("testKind",
											TestKind.ChapterCheck.getValue());
									subjectCenter
											.startActivity(intenChapterCheck);
								}
						} else {
							// 实时的获取页面的控制层
							subjectCenter.controller = subjectCenter
									.getContext().getComponent(
											ExamController.class);
							subjectCenter.waitDialog = UIHelper
									.showWaitDialog(subjectCenter, null);
							subjectCenter.controller
									.getDoLoginVirtualExamPaper(new com.fenvatec.ksbao.ui.VirtualPaperHandler(
											this));
						}
						break;
					case R.string.home_random_exercises:
						// 随机考试
						UMengUtil.onEvent(subjectCenter, "RandomExam");
						subjectCenter.randomExam();
						break;
					case R.string.home_exam_guide:
						// 考试指南
						UMengUtil.onEvent(subjectCenter, "ExamGuide");
						Intent intent = new Intent(subjectCenter,
								UIExamGuideListView.class);
						subjectCenter.startActivity(intent);
						break;
					case R.string.home_test_top:
						// 测试排行
						UMengUtil.onEvent(subjectCenter, "TestRanking");
						Intent intent2 = new Intent(subjectCenter,
								UITestRanking.class);
						subjectCenter.startActivity(intent2);
						break;
					case R.string.home_test_information:
						// 考试资讯
						UMengUtil.onEvent(subjectCenter, "ExamInformationChoose");
						Intent intent7 = new Intent(subjectCenter,
								UIInformationChoose.class);
						subjectCenter.startActivity(intent7);
						break;
					case R.string.home_find_test:
						// 找试题
						UMengUtil.onEvent(subjectCenter, "FindTest");
						// Unlike the simulation exam, this checks activation on the subject alone,
						// with no login test; without it a pay dialog is shown.
						if(subjectCenter.getSubject().isActivate() || UIHelper.freeToUse()){
							Intent intent3 = new Intent(subjectCenter,
									UILookForQuestions.class);
							subjectCenter.startActivity(intent3);
						}else{
							UIHelper.showPayDialog(subjectCenter, null);
						}
						break;
					case R.string.home_wrong_redo:
						// 错题重做
						UMengUtil.onEvent(subjectCenter, "WrongRedo");
						// Wrong-answer redo and favorites both require checkLoginWithDailog to
						// return true, then follow the same showHistory pattern with their own
						// dialog listener.
						if (UIHelper.checkLoginWithDailog(subjectCenter)) {
								if (!ExamHelper.showHistory(subjectCenter
										.getContext(), subjectCenter,
										new WrongRedoDialogListener(this),
										TestKind.ErrTest)) {
									Intent intentWrong = new Intent(
											subjectCenter, UIWrongRedo.class);
									subjectCenter.startActivity(intentWrong);
								}
						}
						break;
					case R.string.home_my_favorites:
						// 我的收藏
						UMengUtil.onEvent(subjectCenter, "MyFavorites");
						if (UIHelper.checkLoginWithDailog(subjectCenter)) {
							if (!ExamHelper.showHistory(subjectCenter
									.getContext(), subjectCenter,
									new MyCollectionDialogListener(this),
									TestKind.FavTest)) {
								Intent intenCollection = new Intent(
										subjectCenter, UIMyCollection.class);
								subjectCenter.startActivity(intenCollection);
							}
						}
						break;
					case R.string.home_learning_record:
						// 学习记录
						UMengUtil.onEvent(subjectCenter, "LearnRecord");
						Intent intent4 = new Intent(subjectCenter,
								UILearnRecord.class);
						subjectCenter.startActivity(intent4);
						break;
					case R.string.home_statis_analysis:
						// 统计分析
						UMengUtil.onEvent(subjectCenter, "StatisticalAnalysis");
						Intent intent5 = new Intent(subjectCenter,
								UIStatisticalAnalysis.class);
						subjectCenter.startActivity(intent5);
						break;
					case R.string.home_my_note:
						// 我的笔记
						UMengUtil.onEvent(subjectCenter, "MyNote");
						Intent intent6 = new Intent(subjectCenter,
								UIMyAllNote.class);
						subjectCenter.startActivity(intent6);
						break;
					// Ids not listed above are ignored.
					default:
						break;
				}
			} 
		} else {// if 是否可以答题
			// 检查更新
			subjectCenter.checkUpdate(false);
		}
	}
}
	
}
