// Stand-in for the Umeng social SDK's FriendsResponse: an answer of its server.
package com.umeng.socialize.net;

import com.umeng.socialize.bean.FriendProfile;
import com.umeng.socialize.net.base.BaseResponse;
import java.util.List;

public class FriendsResponse extends BaseResponse {
	public List<FriendProfile> friends;
}
