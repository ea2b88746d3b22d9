// Stand-in for the Umeng social SDK's UMServiceFactory: a(descriptor, type) = getUMSocialService, handing on to the task package's SocializeController.
package com.umeng.socialize.controller;

import com.umeng.socialize.controller.task.SocializeController;

public class UMServiceFactory {
	public static UMSocialService a(String descriptor, RequestType type) {
		return new SocializeController(descriptor, type);
	}
}
