/*
 * Runs a first-launch guide that pages through bundled images in a ViewPager and then hands off to
 * UINewKsbaoSub. onCreate loads the drawables, builds the adapter over them and wires the
 * page-indicator dots. Selecting page index 3, pressing Back or clicking the start button leaves
 * the guide. Each exit path sets the "version" property to "new" in AppContext before starting
 * UINewKsbaoSub and finishing. The dots share currentIndex with the pager callbacks; the one
 * disabled dot marks the current page.
 */
package com.fenvatec.ksbao.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppContext;
import com.fenvatec.ksbao.ui.adapter.MyPagerAdapter;

/**
 * 欢迎界面(初次)
 *  */
public class UIFirstStart extends Activity{
	private MyPagerAdapter awesomeAdapter;
	private ViewPager awesomePager;
	Button btnStart;
	private Drawable[] imageS = new Drawable[4];
	/**
	 * Indicator dots for pages 0 to 2, filled from the first three children of the pagelist
	 * layout.
	 */
	private ImageView[] dots = new ImageView[3];;
	/**
	 * Index of the dot currently disabled; it starts at 0 in initDots.
	 */
	private int currentIndex;
	
	View.OnClickListener btnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			toNextPage();
		}
	};
	
	/*
	 * 物理按键监听事件（non-Javadoc）
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back without auto-repeat leaves the guide the same way toNextPage does and consumes the
		// key. Any other key goes to the default handling.
		boolean handled = false;
		//使用返回键
		if(keyCode == KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
			//记录版本标记
			AppContext.getAppContext().setProperty("version", "new");
			//跳转到UINewKsbaoSub
			startActivity(new Intent(this, UINewKsbaoSub.class));
			finish();
			handled = true;
		}else{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_first_start);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The drawables must be loaded before the adapter is built, because the adapter is given
		// the imageS array.
		initPageContent();
		awesomeAdapter = new MyPagerAdapter(this, imageS);
		awesomePager = (ViewPager) findViewById(R.id.awesomepager);
		awesomePager.setAdapter(awesomeAdapter);
		// Must run after setContentView, since it looks up btnStart and the dot row in the
		// inflated layout.
		initDots();
		awesomePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Index 3 is one past the three filled images, so reaching it ends the guide.
				if (position == 3) {
					btnStart.setVisibility(View.GONE);
					toNextPage();
				} else {
					setCurDot(position);
					//显示或隐藏开始按钮
					if(position==2){
						btnStart.setVisibility(View.GONE);
					}else{
						btnStart.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	//跳转到正式的启动页面
	final void toNextPage() {
		Intent intent = new Intent();
		//记录版本标记
		AppContext.getAppContext().setProperty("version", "new");
		//跳转到UINewKsbaoSub
		intent.setClass(this, UINewKsbaoSub.class);
		startActivity(intent);
		finish();
	}
	
	public void initPageContent(){
		
		imageS[0] = getResources().getDrawable(R.drawable.app_new_iv01);
		imageS[1] = getResources().getDrawable(R.drawable.app_new_iv02);
		imageS[2] = getResources().getDrawable(R.drawable.app_new_iv03);
	}
	
	/**
	 * The pagelist layout must hold at least three ImageView children. Each dot's tag stores its
	 * own index so a single click handler can serve all three.
	 */
	private void initDots() {
		btnStart = (Button) findViewById(R.id.btnStart);
		btnStart.setOnClickListener(btnClick);
		LinearLayout pageList = (LinearLayout) findViewById(R.id.pagelist);
		for (int i = 0; i < 3; i++) {
			dots[i] = (ImageView) pageList.getChildAt(i);
			dots[i].setVisibility(View.GONE);
			dots[i].setEnabled(true);
			dots[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int i = (Integer) v.getTag();
					setCurView(i);
					setCurDot(i);
				}
			});

			dots[i].setTag(i);
		}

		currentIndex = 0;
		dots[currentIndex].setEnabled(false);
	}

	/**
	 * Enables the old dot and disables the new one. For example, with currentIndex 0 and position
	 * 2, dots[2] becomes disabled, dots[0] becomes enabled and currentIndex becomes 2.
	 * Out-of-range or unchanged positions do nothing.
	 */
	final void setCurDot(int position) {
		if (position < 0 || position > 2 || currentIndex == position) {
			return;
		}

		dots[position].setEnabled(false);
		dots[currentIndex].setEnabled(true);

		currentIndex = position;
	}

	/**
	 * Only indices 0 to 2 move the pager; other values are ignored.
	 */
	final void setCurView(int position) {
		if (position < 0 || position >= 3) {
			return;
		}
		awesomePager.setCurrentItem(position);

	}

}
