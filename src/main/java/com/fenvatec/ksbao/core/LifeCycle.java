/*
 * Two-step lifecycle contract, init then destroy, each given a Context, and serializable.
 */
package com.fenvatec.ksbao.core;

import android.content.Context;

import java.io.Serializable;

/**
 * 对象生命周期
 * 
 */
public interface LifeCycle extends Serializable{

    void init(Context context);

    void destroy(Context context);
}
