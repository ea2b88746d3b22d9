/*
 * Wraps each server call of the social-sharing flow for one SocialEntity. Every public method
 * builds a request carrying the context and the entity, sends it through a fresh SocializeClient,
 * and turns the reply into a status code, a response object or a SocializeException. syncUser
 * loads the persisted uid and install flag into static state shared by all controllers, then
 * copies the init reply's counters, session id and flags into the entity. Other methods also
 * change the entity: the like status after a like request, and stored values after sharing or
 * saving an account. Local outcomes use negative codes: -103 or -102 for a missing reply depending
 * on the method, and -105 for input rejected before any request.
 */
package com.umeng.socialize.controller.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.socialize.bean.FriendProfile;
import com.umeng.socialize.bean.LikeStatus;
import com.umeng.socialize.bean.OauthAccount;
import com.umeng.socialize.bean.PrivacySetting;
import com.umeng.socialize.bean.ShareResponse;
import com.umeng.socialize.bean.ShareTarget;
import com.umeng.socialize.bean.SocialEntity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.UMComment;
import com.umeng.socialize.bean.UMShareMsg;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.net.CancelAuthRequest;
import com.umeng.socialize.net.CommentPostRequest;
import com.umeng.socialize.net.CommentRequest;
import com.umeng.socialize.net.CommentResponse;
import com.umeng.socialize.net.DeleteCommentRequest;
import com.umeng.socialize.net.FollowCountRequest;
import com.umeng.socialize.net.FollowCountResponse;
import com.umeng.socialize.net.FollowersRequest;
import com.umeng.socialize.net.FollowersResponse;
import com.umeng.socialize.net.FriendsRequest;
import com.umeng.socialize.net.FriendsResponse;
import com.umeng.socialize.net.InitRequest;
import com.umeng.socialize.net.InitResponse;
import com.umeng.socialize.net.LikeRequest;
import com.umeng.socialize.net.LogoutRequest;
import com.umeng.socialize.net.MultiShareRequest;
import com.umeng.socialize.net.MultiShareResponse;
import com.umeng.socialize.net.OauthAccountRequest;
import com.umeng.socialize.net.OauthAccountResponse;
import com.umeng.socialize.net.PlatformListRequest;
import com.umeng.socialize.net.PlatformListResponse;
import com.umeng.socialize.net.PlatformUserRequest;
import com.umeng.socialize.net.PlatformUserResponse;
import com.umeng.socialize.net.PrivacyRequest;
import com.umeng.socialize.net.ShareRequest;
import com.umeng.socialize.net.SnsInfoRequest;
import com.umeng.socialize.net.SnsInfoResponse;
import com.umeng.socialize.net.TagsRequest;
import com.umeng.socialize.net.TagsResponse;
import com.umeng.socialize.net.UnbindRequest;
import com.umeng.socialize.net.UploadRequest;
import com.umeng.socialize.net.UploadResponse;
import com.umeng.socialize.net.base.BaseResponse;
import com.umeng.socialize.net.base.SocializeClient;
import com.umeng.util.Logger;

import java.util.Iterator;

public class ActionController {
  /**
   * Preference key for the server-assigned uid in the umeng_socialize file, so the uid survives a
   * process restart.
   */
  private static final String UID_KEY = "umsocial_uid";
  /**
   * Preference key for the install flag; a missing key reads as 1, so the first call after install
   * reports 1 to the init request.
   */
  private static final String INSTALLED_KEY = "installed";
  
  // -1 until read from preferences, 1 until the first successful init request, then 0
  private static int installState = -1;
  /**
   * Entity every request is sent for; syncUser locks on it while copying the init reply into it.
   */
  protected SocialEntity user;
  
  public SocialEntity getUser() {
    return this.user;
  }

  public ActionController(SocialEntity user) {
    this.user = user;
  }

  /**
   * Returns the init reply's status, or -103 when no reply arrives. The install flag is cleared on
   * any non-null reply, even a failing one, but the uid and the entity fields change only on
   * status 200.
   */
  public int syncUser(Context context) {
    // Read once per process; after that the static value is reused by every controller instance.
    if (installState == -1) {
      SharedPreferences prefs = context.getSharedPreferences("umeng_socialize", Context.MODE_PRIVATE);
      synchronized (prefs) {
        installState = prefs.getInt(INSTALLED_KEY, 1);
      }
    }

    // An empty static uid is filled from preferences, so the request carries the last known server
    // identity.
    if (TextUtils.isEmpty(SocializeConfig.uid)) {
      SharedPreferences prefs = context.getSharedPreferences("umeng_socialize", Context.MODE_PRIVATE);
      SocializeConfig.uid = prefs.getString(UID_KEY, "");
      Log.i("com.umeng.socialize", "set  field UID from preference.");
    }

    SocializeClient api = new SocializeClient();

    // The value sent is 0 once a reply has been seen and 1 otherwise, so a fresh install sends 1
    // until the first non-null reply.
    InitResponse response = (InitResponse)api.execute(new InitRequest(context, this.user, installState == 0?0:1));
    int errCode;
    if (response != null) {
      errCode = response.status;
      // Commits 0 to the file before updating the static, so a later process also stops reporting
      // a fresh install.
      if (installState == 1) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
            "umeng_socialize", Context.MODE_PRIVATE).edit();
        synchronized (editor) {
          editor.putInt(INSTALLED_KEY, 0);
          editor.commit();
          installState = 0;
        }
      }
      if (errCode == 200) {
        // Writes only when the uid changed; for example, an empty stored uid and a uid in the
        // reply cause exactly one write.
        if (TextUtils.isEmpty(SocializeConfig.uid)
            || !SocializeConfig.uid.equals(response.uid)) {
          Log.i("com.umeng.socialize", "update UID src=" + SocializeConfig.uid
              + " dest=" + response.uid);
          SocializeConfig.uid = response.uid;
          SharedPreferences.Editor editor = context.getSharedPreferences(
              "umeng_socialize", Context.MODE_PRIVATE).edit();
          synchronized (editor) {
            editor.putString(UID_KEY, SocializeConfig.uid);
            editor.commit();
          }
        }
        synchronized (this.user) {
          this.user.setCommentCount(response.commentCount);
          this.user.likeCount = response.likeCount;
          this.user.shareCount = response.shareCount;
          // A flag value of 0 maps to a new user and to UNLIKE; any other value maps to the
          // opposite.
          this.user.setNewUser(response.newUserFlag == 0);
          this.user.setLikeStatus(response.likeFlag == 0 ? LikeStatus.UNLIKE : LikeStatus.LIKE);
          this.user.setPv(response.pv);
          this.user.setSessionId(response.sessionId);
          this.user.setExtra(response.extra);
          // Set last, after every field is copied, all under the entity lock.
          this.user.initialized = true;
        }
      }
      errCode = response.status;
    } else {
      errCode = -103;
    }
    return errCode;
  }
  /**
   * Sends the opposite of the entity's current like status; the local status changes only if the
   * server answers 200.
   */
  public int toggleLike(Context context) {
    return this.sendLikeState(context, this.user.getLikeStatus() == LikeStatus.LIKE?LikeStatus.UNLIKE:LikeStatus.LIKE);
  }

  /**
   * Returns the server status, or -102 when no reply arrives. On 200 it calls updateLikeStatus on
   * the entity instead of storing the requested state.
   */
  private int sendLikeState(Context context, LikeStatus state) {
    SocializeClient api = new SocializeClient();
    BaseResponse response = api
        .execute(new LikeRequest(context, this.user, state));
    int errCode = -102;
    if (response != null) {
      if (response.status == 200) {
        this.user.updateLikeStatus();
      }
      errCode = response.status;
    }
    return errCode;
  }

  public int like(Context context) {
    return this.sendLikeState(context, LikeStatus.LIKE);
  }

  public int unlike(Context context) {
    return this.sendLikeState(context, LikeStatus.UNLIKE);
  }

  /**
   * Reports failure by throwing: -103 with a fixed message when no reply arrives, otherwise the
   * server's status and message for anything but 200.
   */
  public CommentResponse getCommentById(Context context, long commentId) throws SocializeException {
    SocializeClient api = new SocializeClient();
    CommentResponse response = (CommentResponse)api.execute(new CommentRequest(context, this.user, commentId));
    if (response == null) {
      throw new SocializeException(-103, "Response is null...");
    } else {
      if (response.status != 200) {
        throw new SocializeException(response.status, response.message);
      } else {
        return response;
      }
    }
  }

  public FriendsResponse getFriends(Context context, SHARE_MEDIA media,
      String frdId) throws SocializeException {
    SocializeClient api = new SocializeClient();
    FriendsResponse res = (FriendsResponse)api
        .execute(new FriendsRequest(context, this.user, media, frdId));
    if (res == null) {
      throw new SocializeException(-103, "Response is null...");
    } else if (res.status != 200) {
      throw new SocializeException(res.status, res.message);
    } else {
      // After a 200 reply each friend profile gets frdId as its uid; a reply with a null list is
      // returned unchanged.
      if (res.friends != null) {
        Iterator<FriendProfile> iter = res.friends.iterator();

        while (iter.hasNext()) {
          iter.next().setUid(frdId);
        }
      }

      return res;
    }
  }

  /**
   * Same throwing contract as getCommentById.
   */
  public SnsInfoResponse getSnsInfo(Context context) throws SocializeException {
    SocializeClient api = new SocializeClient();
    SnsInfoResponse res = (SnsInfoResponse)api.execute(new SnsInfoRequest(context, this.user));
    if (res == null) {
      throw new SocializeException(-103, "Response is null...");
    } else if (res.status != 200) {
      throw new SocializeException(res.status, res.message);
    } else {
      return res;
    }
  }

  /**
   * Returns -102 when no reply arrives, unlike logout and the comment calls, which return -103.
   */
  public int unbindPlatform(Context context, SHARE_MEDIA platform) {
    SocializeClient api = new SocializeClient();
    BaseResponse response = api
        .execute(new UnbindRequest(context, this.user, platform));
    return response != null?response.status:-102;
  }

  public int logout(Context context) {
    SocializeClient api = new SocializeClient();
    BaseResponse response = api
        .execute(new LogoutRequest(context, this.user));
    return response != null?response.status:-103;
  }

  public int deleteComment(Context context) {
    SocializeClient api = new SocializeClient();
    BaseResponse response = api
        .execute(new DeleteCommentRequest(context, this.user));
    return response != null?response.status:-103;
  }

  public int replyComment(Context context, UMComment comment,
      ShareTarget[] targets) {
    SocializeClient api = new SocializeClient();
    BaseResponse response = api
        .execute(new CommentPostRequest(context, this.user, comment, targets));
    return response != null?response.status:-103;
  }

  /**
   * Chooses between two endpoints. A single target with non-empty text goes to ShareRequest; any
   * other non-empty target array (several targets, or one target with empty text) goes to
   * MultiShareRequest. A null message gives -102, null or empty targets give -105, and no reply
   * gives -103.
   */
  public ShareResponse shareMessage(Context context, ShareTarget[] targets,
      UMShareMsg msg) {
    ShareResponse shareResponse;
    if (msg == null) {
      shareResponse = new ShareResponse(-102);
    } else {
      String message = msg.text;
      if (targets != null && targets.length >= 1) {
        if (targets.length == 1 && !TextUtils.isEmpty(message)) {
          SocializeClient api = new SocializeClient();
          BaseResponse response = api
              .execute(new ShareRequest(context, this.user, targets[0].media, targets[0].usid, msg));
          if (response == null) {
            shareResponse = new ShareResponse(-103);
          } else {
            shareResponse = new ShareResponse(response.status, response.message);
          }
        } else {
          SocializeClient api = new SocializeClient();
          MultiShareResponse response = (MultiShareResponse)api
              .execute(new MultiShareRequest(context, this.user, targets, msg));
          if (response == null) {
            shareResponse = new ShareResponse(-103);
          } else {
            Logger.log("", "### 微博 id = " + response.weiboId);
            // The reply's weibo id is stored on the entity under the platform's name, but only
            // when the reply names a platform.
            if (response.platform != null) {
              this.user.putValue(response.platform.toString(),
                  response.weiboId);
            }
            shareResponse = new ShareResponse(response.status, response.message);
            // Only the multi-target path attaches per-target results to the response.
            shareResponse.setData(response.results);
          }
        }
      } else {
        shareResponse = new ShareResponse(-105);
      }
    }

    return shareResponse;
  }

  public int setPrivacy(Context context, PrivacySetting privacy) {
    SocializeClient api = new SocializeClient();
    BaseResponse response = api
        .execute(new PrivacyRequest(context, this.user, privacy));
    return response == null?-103:response.status;
  }

  /**
   * Checks the input before any network call: the target needs a non-empty usid and a media, and
   * at least one tag is required; otherwise it returns -105. It never returns null.
   */
  public ShareResponse addTags(Context context, ShareTarget target,
      String... tags) {
    ShareResponse shareResponse;
    if (target != null && !TextUtils.isEmpty(target.usid)
        && target.media != null && tags != null && tags.length != 0) {
      SocializeClient api = new SocializeClient();
      TagsResponse response = (TagsResponse)api.execute(new TagsRequest(context, this.user, target, tags));
      if (response == null) {
        shareResponse = new ShareResponse(-103);
      } else {
        shareResponse = new ShareResponse(response.status);
        shareResponse.setTags(response.tags);
      }
    } else {
      shareResponse = new ShareResponse(-105);
    }

    return shareResponse;
  }

  public int cancelAuth(Context context, SHARE_MEDIA platform) {
    SocializeClient api = new SocializeClient();
    BaseResponse response = api
        .execute(new CancelAuthRequest(context, this.user, platform));
    return response != null?response.status:-102;
  }

  /**
   * Returns the raw response, which may be null; DataTask handles that case.
   */
  public PlatformUserResponse getPlatformUser(Context context, ShareTarget target) {
    SocializeClient api = new SocializeClient();
    return (PlatformUserResponse)api.execute(new PlatformUserRequest(context, this.user, target));
  }

  public PlatformListResponse getPlatformList(Context context) {
    SocializeClient api = new SocializeClient();
    return (PlatformListResponse)api.execute(new PlatformListRequest(context, this.user));
  }

  /**
   * Returns -105 when isAuthValid rejects the account, -102 when no reply arrives, and the server
   * status otherwise.
   */
  public int saveOauthAccount(Context context, OauthAccount account) {
    int ret = -102;
    if (this.isAuthValid(account)) {
      SocializeClient api = new SocializeClient();
      OauthAccountResponse response = (OauthAccountResponse)api
          .execute(new OauthAccountRequest(context, this.user, account));
      if (response != null) {
        if (this.user != null) {
          // The returned uid and expiry are written to the entity only when the reply carries a
          // uid.
          if (!TextUtils.isEmpty(response.uid)) {
            this.user.putValue("user_id", response.uid);
            this.user.putValue("sina_expires_in",
                response.expiresIn);
          }
        }

        ret = response.status;
      }
    } else {
      ret = -105;
    }

    return ret;
  }

  // QZone and Tencent accounts additionally need the open id
  private boolean isAuthValid(OauthAccount account) {
    boolean isValid;
    if (account != null && !TextUtils.isEmpty(account.getAccessToken())
        && !TextUtils.isEmpty(account.platform)
        && !TextUtils.isEmpty(account.usid)) {
      // Any other platform passes with token, platform and usid alone. A QZONE account with an
      // empty open id fails the left side and then the open-id check, so it yields false.
      isValid = !account.platform.equals(SHARE_MEDIA.QZONE.toString())
          && !account.platform.equals(SHARE_MEDIA.TENCENT.toString())
          || !TextUtils.isEmpty(account.getOpenId());
    } else {
      isValid = false;
    }

    return isValid;
  }

  /**
   * Returns the URL from the upload reply, or null when no reply arrives.
   */
  public String uploadMedia(Context context, UMediaObject umedia, String id) {
    SocializeClient api = new SocializeClient();
    UploadResponse response = (UploadResponse)api.execute(new UploadRequest(context, this.user, umedia,
        id));
    return response != null?response.url:null;
  }

  /**
   * Returns the reply status, or -102 when no reply arrives.
   */
  public int getFollowCount(Context context) {
    SocializeClient api = new SocializeClient();
    FollowCountResponse response = (FollowCountResponse)api
        .execute(new FollowCountRequest(context, this.user));
    return response != null?response.status:-102;
  }

  /**
   * Sends the entity passed in rather than the controller's own user, and returns the raw
   * response, which may be null.
   */
  public FollowersResponse getFollowers(Context context,
      SocialEntity user, SHARE_MEDIA[] targePlatforms) {
    SocializeClient api = new SocializeClient();
    return (FollowersResponse)api
        .execute(new FollowersRequest(context, user, targePlatforms));
  }
}
