/*
 * Reflection base for ad classes. initAdClass must run first: it loads the class at the external
 * path through the context's class loader and falls back to the core path. newInstance then builds
 * an instance, and invokeMethod calls its public methods and drops their results. Each reflective
 * failure, including a class that never loaded, is logged rather than thrown.
 */
package com.jallatix.android;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public abstract class AsauAdBase {

	protected Context mContext;
	private Class<?> mAdClass;
	private Object mAdInstance;

	abstract String getExternalClassPath();

	abstract String getCoreClassPath();

	final void initAdClass(Context context) {
		try {
			mAdClass = context.getClassLoader().loadClass(getExternalClassPath());
		} catch (Exception e) {
			try {
				mAdClass = Class.forName(getCoreClassPath());
			} catch (Exception e1) {
				Log.e("AsauAdBase", "initAdClass", e1);
			}
		}
	}

	final void newInstance(Context context, Class<?>[] types, Object[] args) {
		try {
			mAdInstance = mAdClass.getConstructor(types).newInstance(args);
		} catch (Exception e) {
			Log.e("AsauAdBase", "newInstance", e);
		}
	}

	final Object getAdInstance() {
		return mAdInstance;
	}

	final void invokeMethod(String name, Class<?>[] types, Object... args) {
		try {
			Method method = mAdClass.getMethod(name, types);
			method.invoke(mAdInstance, args);
		} catch (Exception e) {
			Log.e("AsauAdBase", name, e);
		}
	}
}
