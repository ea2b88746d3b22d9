/*
 * Holds the login flag, the chosen user, subject and version, plus a free-form key/value map, with
 * one shared instance made lazily by getSession. The public constructor still allows other
 * instances, each with its own empty map.
 */
package com.fenvatec.ksbao.core;

import com.fenvatec.ksbao.bean.Subject;
import com.fenvatec.ksbao.bean.User;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>Title: 会话信息</p>
 */
public class Session implements Serializable {

	private static final long serialVersionUID = -2496830977899799393L;
	/**
	 * Shared by all instances; setSubject sets it back to zero.
	 */
	public static int tryCount = 0;
	
    private boolean isLogin;

    private User user;

    private int digital;

    /**
     * Raw HashMap: any key type is accepted, and get returns null for a missing key.
     */
    private Map _objectContainer;

    private Subject subject;
    
    private String chooseVersion;

    private static Session session;

    public String getChooseVersion() {
    	return chooseVersion;
    }
    
    public void setChooseVersion(String chooseVersion) {
    	this.chooseVersion = chooseVersion;
    }
    
    
    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Subject getSubject() {
        return subject;
    }

    public void setSubject(Subject subject) {
        this.subject = subject;
        tryCount = 0;
    }

    public int getDigital() {
        return digital;
    }

    public void setDigital(int digital) {
        this.digital = digital;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    /**
     * Creates the instance on the first call and returns that same one on every later call.
     */
    public static Session getSession() {
        if(session == null){
            session = new Session();
            return session;
        }
        return session;
    }

    public Session() {
        _objectContainer = new HashMap();
    }
    
    public void put(Object key,Object object){
        _objectContainer.put(key, object);
    }
    
    public Object get(Object key){
        return _objectContainer.get(key);
    }
    
    /**
     * Empties only the key/value map; the login flag, user, subject and version keep their values.
     */
    public void cleanUpSession(){
    	_objectContainer.clear();
        
    }
    
    public void remove(Object key){
        _objectContainer.remove(key);
    }

    public Map get_objectContainer() {
        return _objectContainer;
    }

    public void set_objectContainer(Map _objectContainer) {
        this._objectContainer = _objectContainer;
    }
    
}
