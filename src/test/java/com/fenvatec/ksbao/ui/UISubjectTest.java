/*
 * Instrumentation test that launches UISubjectCenter. In setUp it takes the AppContext from the
 * activity's Application, then checks that the session holds a subject once the activity is up.
 */
package com.fenvatec.ksbao.ui;

import android.app.Activity;
import android.test.ActivityInstrumentationTestCase2;

import com.fenvatec.ksbao.AppContext;

/**
 * 业务和考试中心
 *
 */
public class UISubjectTest extends ActivityInstrumentationTestCase2<UISubjectCenter>{
     private Activity ui;
     private AppContext ctx;
	public UISubjectTest() {
		super(UISubjectCenter.class);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		ui=getActivity();
		// The cast requires the running application to be an AppContext; otherwise setUp fails
		// with ClassCastException.
		ctx = (AppContext)ui.getApplication();
	}

	public void testSubject(){
		assertNotNull(ctx.getSession().getSubject());
	}
}
