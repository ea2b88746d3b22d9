/*
 * Activity group that hosts two registration screens in one container. onCreate loads the
 * tab_registered layout and shows UIRegisterPhone. switchActivity swaps in UIRegisterPhone or
 * UIRegisterPass by index and embeds the child's window decor view through the local activity
 * manager. A back key release, or a click handled by BackClickListener, finishes the whole group.
 */
package com.fenvatec.ksbao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.ui.adapter.TabGridAdapter;
import com.fenvatec.ksbao.ui.extend.BaseActivityGroup;

public class UITabRegistered extends BaseActivityGroup {

    /**
     * Indexes accepted by switchActivity; ItemClickEvent passes the grid position straight
     * through, so position 0 shows the phone screen and 1 the password screen.
     */
    public static final int REGISTER_PHONE = 0;
    public static final int REGISTER_PASS = 1;
    /**
     * Holds the current child screen's view; switchActivity empties and refills it.
     */
    public LinearLayout container;
    private GridView gvTopBar;
    private TabGridAdapter tabGridAdapter;
    public Button btnTab1;
    public Button btnTab2;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes only for a non-repeated back event whose action is ACTION_UP; every other event
        // goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
                && event.getAction() == KeyEvent.ACTION_UP) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The title is turned off before super.onCreate and setContentView, because window
        // features must be requested before content is set.
        customTitleSupported = false;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_registered);
        initGridViewTab();
    }

    private void initGridViewTab() {
        container = (LinearLayout) findViewById(R.id.tabGrid_lltContainer);
        switchActivity(REGISTER_PHONE);
    }

    View.OnClickListener button_OnClickListener_btntitle = new BackClickListener(this);
    /**
     * Maps a tapped grid position directly onto a switchActivity index.
     */
    class ItemClickEvent implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position,
                                long id) {
            System.out.println("redo: " + position);
            switchActivity(position);
        }
    }

    void switchActivity(int index) {
        // Cleared first so only the newly started child's view stays in the container.
        container.removeAllViews();
        Intent intent = null;
        switch (index) {
            case REGISTER_PHONE:
                intent = new Intent(this, UIRegisterPhone.class);
                break;
            case REGISTER_PASS:
                intent = new Intent(this, UIRegisterPass.class);
                break;
            default:
                break;
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The child is started under its short class name as id, so each screen keeps one fixed id
        // in the local activity manager.
        Window window = getLocalActivityManager().startActivity(
                intent.getComponent().getShortClassName(),
                intent);
        // The child's decor view fills the container in both directions.
        container.addView(window.getDecorView(), LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
    }
}
