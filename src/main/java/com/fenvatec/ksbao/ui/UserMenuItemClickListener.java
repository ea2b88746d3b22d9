/*
 * Dispatches taps on the user menu. After a network check it reads the "id" of the tapped entry
 * from the menu data, opens the matching screen or action, and logs a UMeng event. Most entries
 * first call firstStartApp_isLogin, which shows a guest a one-time trial prompt and uses up that
 * tap. promptDialog asks before switching to the new version.
 */
package com.fenvatec.ksbao.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppManager;
import com.fenvatec.ksbao.bean.User;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.util.UMengUtil;

import java.util.Map;

class UserMenuItemClickListener implements AdapterView.OnItemClickListener {
	final UISubjectCenter subjectCenter;

	UserMenuItemClickListener(UISubjectCenter subjectCenter) {
		this.subjectCenter = subjectCenter;
	}

	/**
	 * If hasNetworkWithDailog returns false, the whole switch is skipped.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (UIHelper.hasNetworkWithDailog(this.subjectCenter))
			switch (((Integer) ((Map) UIHelper.getUserMenuData(this.subjectCenter.getContext())
					.get(position)).get("id")).intValue()) {
			default:
				break;
			case R.string.umenu_choose_subject:
				// A true result means the trial prompt was just shown, so this tap opens nothing
				// and logs no event.
				if (firstStartApp_isLogin())
					break;
				Intent localIntent8 = new Intent(this.subjectCenter, UISubjectCategory.class);
				localIntent8.putExtra("home", true);
				// Started for a result under request code 1000, with "home" set to true.
				this.subjectCenter.startActivityForResult(localIntent8, 1000);
				AppManager.getAppManager().popActivity(UIUpdate.class);
				UMengUtil.onEvent(this.subjectCenter, "ChooseSubject");
				break;
			case R.string.umenu_find_test:
				if (firstStartApp_isLogin())
					break;
				// A pending update blocks the search when no update list is known or the list
				// marks the update as required; a check without the alert runs instead.
				if ((this.subjectCenter.getSubject().isExistUpdate())
						&& (this.subjectCenter.getSubject().getUpdateList() == null
								|| this.subjectCenter.getSubject().getUpdateList().isMustUpdate()))
					this.subjectCenter.checkUpdate(false);
				else if (UIHelper.checkLoginWithDailog(this.subjectCenter) && this.subjectCenter.checkDbFile()) {
					// Even after the login and database checks pass, an inactive subject gets the
					// pay dialog unless freeToUse allows use.
					if (!this.subjectCenter.getSubject().isActivate() && !UIHelper.freeToUse()) {
						UIHelper.showPayDialog(this.subjectCenter, null);
					} else {
						Intent localIntent7 = new Intent(this.subjectCenter, UILookForQuestions.class);
						this.subjectCenter.startActivity(localIntent7);
					}
				}
				// Logged whichever branch ran, including when the update check or a dialog
				// replaced the search.
				UMengUtil.onEvent(this.subjectCenter, "FindTest");
				break;
			case R.string.umenu_help:
				if (firstStartApp_isLogin())
					break;
				Intent localIntent6 = new Intent(this.subjectCenter, UIHelp.class);
				this.subjectCenter.startActivity(localIntent6);
				UMengUtil.onEvent(this.subjectCenter, "UseHelp");
				break;
			case R.string.umenu_feedback:
				if (firstStartApp_isLogin())
					break;
				// Feedback needs a logged-in user, yet its event is logged even when the login
				// check fails.
				if (UIHelper.checkLoginWithDailog(this.subjectCenter)) {
					Intent localIntent5 = new Intent(this.subjectCenter, UIFeedback.class);
					this.subjectCenter.startActivity(localIntent5);
				}
				UMengUtil.onEvent(this.subjectCenter, "Feedback");
				break;
			case R.string.umenu_check_update:
				if (firstStartApp_isLogin())
					break;
				this.subjectCenter.checkUpdate(true);
				UMengUtil.onEvent(this.subjectCenter, "CheckUpdate");
				break;
			case R.string.umenu_above:
				if (firstStartApp_isLogin())
					break;
				Intent localIntent4 = new Intent(this.subjectCenter, UIAboutUs.class);
				this.subjectCenter.startActivity(localIntent4);
				UMengUtil.onEvent(this.subjectCenter, "Above");
				break;
			case R.string.umenu_prepaid_phone_records:
				if (firstStartApp_isLogin())
					break;
				// Unlike feedback, this entry logs its event only after the login check passes.
				if (UIHelper.checkLoginWithDailog(this.subjectCenter)) {
					Intent localIntent3 = new Intent(this.subjectCenter, UIMyAccount.class);
					this.subjectCenter.startActivity(localIntent3);
					UMengUtil.onEvent(this.subjectCenter, "PrepaidPhoneRecords");
				}
				break;
			case R.string.umenu_the_countdown:
				if (firstStartApp_isLogin())
					break;
				Intent localIntent2 = new Intent(this.subjectCenter, UITheCountdown.class);
				this.subjectCenter.startActivityForResult(localIntent2, 50);
				UMengUtil.onEvent(this.subjectCenter, "Countdown");
				break;
			case R.string.umenu_setting:

				if (firstStartApp_isLogin())
					break;
				Intent localIntent1 = new Intent(this.subjectCenter, UISoftwareSetup.class);
				this.subjectCenter.startActivity(localIntent1);
				UMengUtil.onEvent(this.subjectCenter, "Setting");
				break;
			case R.string.umenu_flow_count:
				if (firstStartApp_isLogin())
					break;
				Intent localIntent = new Intent(this.subjectCenter, UINetworkStatistics.class);
				this.subjectCenter.startActivity(localIntent);
				UMengUtil.onEvent(this.subjectCenter, "NetworkCount");
				break;
			case R.string.umenu_to_newversion:
				// This entry and share skip the trial prompt, so guests can use them too.
				promptDialog("新旧版本答题数据不互通，您是否要切换？");
				UMengUtil.onEvent(this.subjectCenter, "NewVersion");
				break;
			case R.string.umenu_share:
				this.subjectCenter.initialUM();
				UMengUtil.onEvent(this.subjectCenter, "Share");
			}
	}

	/* Shows the trial prompt once for users who are not logged in; returns true if it was shown. */
	private boolean firstStartApp_isLogin() {
		// Both "" + null and String.valueOf(null) give "null". The prompt is therefore skipped
		// once the property holds any value other than empty or "null", or when the session is
		// logged in. Example: a guest's first tap sees null, shows the dialog, stores "true" and
		// returns true; the next tap returns false.
		if ((!("" + this.subjectCenter.getContext().getProperty("tutorial_prompt_update")).equals("")
				&& !new StringBuilder(String.valueOf(this.subjectCenter.getContext()
						.getProperty("tutorial_prompt_update"))).toString().equals("null"))
				|| this.subjectCenter.getContext().getSession().isLogin())
			return false;
		AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.subjectCenter);
		localBuilder.setTitle(R.string.alert_title);
		localBuilder.setMessage("试用版只能显示少量试题，如想显示全部试题，请立即登录。");
		// With no listener, this button only closes the dialog and the user stays a guest.
		localBuilder.setPositiveButton("免费试用", null);
		localBuilder.setNegativeButton("立即登录", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent localIntent = new Intent();
				localIntent.setClass(subjectCenter, UILogin.class);
				subjectCenter.startActivity(localIntent);
			}
		});
		localBuilder.show();
		// Stored right after show() and before any button is pressed, so even dismissing the
		// dialog keeps it from appearing again.
		this.subjectCenter.getContext().setProperty("tutorial_prompt_update", "true");
		return true;
	}

	private void promptDialog(String message) {
		// Built on AppManager's current activity rather than on the subject center.
		AlertDialog.Builder localBuilder = new AlertDialog.Builder(AppManager.getAppManager().currentActivity());
		localBuilder.setTitle("温馨提示");
		localBuilder.setMessage(message);
		localBuilder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent localIntent = new Intent(subjectCenter, UINewKsbaoSub.class);
				// The User passed on is the "msg" extra of the subject center's own Intent; it is
				// null when that extra is absent.
				User localObject = (User) subjectCenter.getIntent().getSerializableExtra("msg");
				localIntent.putExtra("appename", subjectCenter.getContext().getSession().getSubject().getSubname());
				// "version" becomes "new" only when the user confirms, just before UINewKsbaoSub
				// starts.
				subjectCenter.getContext().setProperty("version", "new");
				localIntent.putExtra("msgobj", localObject);
				subjectCenter.startActivity(localIntent);
			}
		});
		localBuilder.setNegativeButton("否", null);
		localBuilder.show();
	}
}
