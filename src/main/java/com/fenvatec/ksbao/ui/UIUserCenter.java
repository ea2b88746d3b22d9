/*
 * Shows a greeting for the User passed in the launching intent under the "user" extra and handles
 * logout through UserController, opening UILogin on success and showing an error toast otherwise.
 */
package com.fenvatec.ksbao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.bean.User;
import com.fenvatec.ksbao.controller.UpdateController;
import com.fenvatec.ksbao.controller.UserController;
import com.fenvatec.ksbao.ui.extend.BaseActivity;

public class UIUserCenter extends BaseActivity {
	private User user;
	private UserController controller;
	private UpdateController updateController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_user_center);
		controller = getContext().getComponent(
				UserController.class);
		updateController = getContext().getComponent(
				UpdateController.class);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume, so the greeting reflects the intent currently attached to the
		// activity; without a "user" extra the text stays unchanged.
		user = (User) this.getIntent().getSerializableExtra("user");
		if (user != null) {
			TextView textView = (TextView) findViewById(R.id.user_info);
			textView.setText("Hello, " + user.getUsername() + "!");
		}
	}

	/**
	 * A layout click handler; the toast tolerates a missing user by appending an empty name.
	 */
	public void logout(View view) {
		if (controller.logout()) {
			Toast.makeText(getContext(),
					"Logout Success! - " + (user == null ? "" : user.getUsername()), Toast.LENGTH_LONG).show();
			startActivity(new Intent(getContext(), UILogin.class));
		} else {
			Toast.makeText(getContext(),
					"Logout Error! - " + (user == null ? "" : user.getUsername()),
					Toast.LENGTH_LONG).show();
		}
	}
}
