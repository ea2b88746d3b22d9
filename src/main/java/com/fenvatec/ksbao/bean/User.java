/*
 * Serializable account bean filled from login input and the server reply; each field is a plain
 * value set and read through accessors with no checks, so null and empty strings pass through
 * unchanged. autoLogin and rembPwd have setters only, so nothing shown here reads them back.
 */
package com.fenvatec.ksbao.bean;

import java.io.Serializable;

/**
 * 用户（username/password 为登录时输入的，pass 为服务器返回的账户名）
 */
public class User implements Serializable {
	/**
	 * Kept at 1 so serialized copies still deserialize after compatible field changes; changing it
	 * makes older serialized copies unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String username;
	private String password;
	private String pass;
	private String nickName;
	private String region;
	private boolean autoLogin;
	private boolean rembPwd;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public String getPass() { return pass; }
	public void setPass(String pass) { this.pass = pass; }
	public String getNickName() { return nickName; }
	public void setNickName(String nickName) { this.nickName = nickName; }
	public String getRegion() { return region; }
	public void setRegion(String region) { this.region = region; }
	public void setAutoLogin(boolean autoLogin) { this.autoLogin = autoLogin; }
	public void setRembPwd(boolean rembPwd) { this.rembPwd = rembPwd; }
}
