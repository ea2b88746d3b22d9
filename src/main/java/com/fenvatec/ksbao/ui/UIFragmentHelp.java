/*
 * Shows one help image per tab page in a WebView. newInstance stores the page index in the
 * fragment arguments. onCreate reads the index back, and onCreateView loads the bundled asset
 * image for positions 0 to 4. Because the index travels in the arguments, it survives fragment
 * recreation by the system.
 */
package com.fenvatec.ksbao.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fenvatec.android_code_kjds.R;

public class UIFragmentHelp extends Fragment {
    private static final String ARG_POSITION = "position";
    private View convertView;
    private int position;
    private WebView webView;

    public static UIFragmentHelp newInstance(int position) {
    	UIFragmentHelp f = new UIFragmentHelp();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);

        return f;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
	    	super.onCreate(savedInstanceState);
	        // Assumes the fragment was built with newInstance; otherwise getArguments returns
	        // null.
	        position = getArguments().getInt(ARG_POSITION);
    	
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        convertView = inflater.inflate(R.layout.fragment_awesome_card, null);
        webView = (WebView)convertView.findViewById(R.id.webView1);
        // Single-column layout together with overview mode scales the image to fit the screen
        // width.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//自适应屏幕
        webView.getSettings().setLoadWithOverviewMode(true);//缩放至屏幕的大小
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);//设置渲染优先级
        switch (position) {
			case 0:
				webView.loadUrl("file:///android_asset/help_img/download_install.png");
				break;
			case 1:
				webView.loadUrl("file:///android_asset/help_img/user_login.png");
				break;
			case 2:
				webView.loadUrl("file:///android_asset/help_img/user_register.png");
				break;
			case 3:
				webView.loadUrl("file:///android_asset/help_img/how_to_buy.png");
				break;
			case 4:
				webView.loadUrl("file:///android_asset/help_img/db_upload.png");
				break;
				
		// Positions outside 0 to 4 load nothing and leave an empty WebView.
		default:
			break;
		}
        
        return convertView;
    }
	
}
