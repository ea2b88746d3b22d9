// Stand-in for the WeChat SDK's WXAPIFactory: its IWXAPI reports WeChat not installed (support API 0, nothing sent).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return false;
			}

			@Override
			public int getWXAppSupportAPI() {
				return 0;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				Log.i("MicroMsg.SDK", "WeChat is not installed: " + req.getClass().getName() + " not sent");
				return false;
			}
		};
	}
}
