/*
 * Uploads and fetches user head images over HTTP. setPhoto posts the local headImage.jpg as a raw
 * octet-stream body to the post_image URL. getPhoto and getPhotos build a URL from the get_head
 * string plus a user id and ".jpg", and each fetches it with a new AsyncHttpClient of its own.
 */
package com.fenvatec.ksbao.service;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppContext;
import com.fenvatec.ksbao.service.http.AsyncHttpClient;
import com.fenvatec.ksbao.service.http.AsyncHttpResponseHandler;
import com.fenvatec.ksbao.service.http.BinaryHttpResponseHandler;
import com.fenvatec.ksbao.util.ApiUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.apache.http.entity.InputStreamEntity;

public class ImageService extends AbstractHttpService {

	private static final long serialVersionUID = 4189969620971554494L;

	public void setPhoto(final AsyncHttpResponseHandler handler){
		
		String url = ApiUtils.formatUrl(getContext(), R.string.post_image);
		
		File f = new File(AppContext.getAppContext().getFilesDir()
				.getAbsolutePath() + "/headImage.jpg");
		
		InputStreamEntity entity = null;
			
		try {
			entity = new InputStreamEntity(new FileInputStream(f), f.length());
		} catch (FileNotFoundException e) {
			// If the file is missing, the handler gets the failure at once and no request is sent.
			handler.onFailure(e, "上传失败");
			return;
		}
		
		post(url ,entity ,"application/octet-stream", handler);
	}

	@SuppressWarnings("deprecation")
	public void getPhoto(BinaryHttpResponseHandler handler){
		// The id comes from the session's current user, so that user must be set.
		String url = getContext().getString(R.string.get_head) + getContext().getSession().getUser().getId() + ".jpg";
		System.out.println(url);
		AsyncHttpClient client = new AsyncHttpClient();
		
		client.get(url, handler);
	}
	
	@SuppressWarnings("deprecation")
	public void getPhotos(String userId, BinaryHttpResponseHandler handler){
		String url = getContext().getString(R.string.get_head) + userId + ".jpg";
		System.out.println(url);
		AsyncHttpClient client = new AsyncHttpClient();
		
		client.get(url, handler);
		
	}
}
