// Stand-in for the Umeng social SDK's ShareResponse: a status, a message and the status of each platform.
package com.umeng.socialize.bean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareResponse {
	private final int status;
	public final String message;
	private final Map<SHARE_MEDIA, Integer> statusMap = new HashMap<SHARE_MEDIA, Integer>();
	public List<String> tags;

	public ShareResponse(int status) {
		this(status, null);
	}

	public ShareResponse(int status, String message) {
		this.status = status;
		this.message = message;
	}

	public void setData(Map<SHARE_MEDIA, Integer> data) {
		if (data != null)
			statusMap.putAll(data);
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public Map<SHARE_MEDIA, Integer> getStatusMap() {
		return statusMap;
	}

	public int getStatus() {
		return status;
	}
}
