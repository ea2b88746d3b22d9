/*
 * Profile form data: id, login name, password, nickname, email, phone, address, birthday, a login
 * check code and sex.
 */
package com.fenvatec.ksbao.bean;

import java.io.Serializable;

/**
 * 个人资料（null 表示不修改该项）
 */
public class PersonalData implements Serializable {
	private static final long serialVersionUID = 1L;

	private String Id;
	private String UserName;
	private String Password;
	private String NickName;
	private String Email;
	private String Tel;
	private String Address;
	private String Birthday;
	private String LoginCheckCode;
	/**
	 * A primitive, so unlike the string fields it cannot be left null; it is false by default.
	 */
	private boolean sex;

	/**
	 * Id, Password and LoginCheckCode can only be written; they have no getters here.
	 */
	public void setId(String id) { Id = id; }
	public String getUserName() { return UserName; }
	public void setUserName(String userName) { UserName = userName; }
	public void setPassword(String password) { Password = password; }
	public String getNickName() { return NickName; }
	public void setNickName(String nickName) { NickName = nickName; }
	public String getEmail() { return Email; }
	public void setEmail(String email) { Email = email; }
	public String getTel() { return Tel; }
	public void setTel(String tel) { Tel = tel; }
	public String getAddress() { return Address; }
	public void setAddress(String address) { Address = address; }
	public String getBirthday() { return Birthday; }
	public void setBirthday(String birthday) { Birthday = birthday; }
	public void setLoginCheckCode(String loginCheckCode) { LoginCheckCode = loginCheckCode; }
	public boolean isSex() { return sex; }
	public void setSex(boolean sex) { this.sex = sex; }
}
