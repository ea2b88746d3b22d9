/*
 * Requests two ranking lists for a subject, one for collected questions and one for wrongly
 * answered questions. Each method fills the subject id into a URL pattern from a string resource
 * through ApiUtils.formatUrl, logs it, and sends a GET whose response goes to the caller's
 * handler.
 */
package com.fenvatec.ksbao.service;

import android.util.Log;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.service.http.AsyncHttpResponseHandler;
import com.fenvatec.ksbao.util.ApiUtils;

public class TestRankingService extends AbstractHttpService {

    private static final long serialVersionUID = 986855455667633L;
    /**
     * The tag takes SubjectService's class name, so these log lines appear under that name.
     */
    private static final String TAG = SubjectService.class.getName();

    /**
     * 获得收藏排行
     *
     */
    public void getRankingCollection(String subid, AsyncHttpResponseHandler handler) {
        System.out.println(subid);
        String api = ApiUtils.formatUrl(getContext(),
                R.string.get_ranking_collection, subid);
        Log.i(TAG, "request : " + api);
        get(api, handler);
    }

    /**
     * 获得做题错误排行
     *
     */
    public void getRankingWrong(String subid, AsyncHttpResponseHandler handler) {
        String api = ApiUtils.formatUrl(getContext(),
                R.string.get_ranking_wrong, subid);
        Log.i(TAG, "request: " + api);
        get(api, handler);
    }

}
