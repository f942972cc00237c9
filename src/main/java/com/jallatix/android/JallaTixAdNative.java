/*
 * Public facade for a native ad. Each constructor calls initAdClass, then hands newInstance a
 * Class array and matching arguments for a JallaTixAdCoreNative constructor, and later calls go to
 * that core instance. The listener and destroy calls go by method name through invokeMethod, while
 * the other methods cast getAdView() to JallaTixAdCoreNative and call it directly. Constructors
 * without maxCount pass 1, so content then arrives as a single object.
 */
package com.jallatix.android;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 原生广告
 */
public class JallaTixAdNative extends AsauAdBase{
	
	/**
	 * Passed to the core view as a plain Object. Each method forwards to the public listener with
	 * the JallaTixAdNative wrapper as source. Its method names must stay in line with the strings
	 * used in JallaTixAdCoreNative's handler.
	 */
	private class MyCoreNativeListener {
		/**
		 * Each forwarding method calls this directly, so the wrapper expects a non-null listener.
		 */
		private JallaTixAdNativeListener listener;
		public MyCoreNativeListener(JallaTixAdNativeListener listener) {
			this.listener = listener;
		}
		
		public void onJallaTixContentSuccess() {
			listener.onJallaTixContentSuccess(JallaTixAdNative.this);
		}
		
		/**
		 * Like onJallaTixNativeError, this receives the obj that the core's handler passes along
		 * with the error message code.
		 */
		public void onJallaTixContentFailed(String error) {
			listener.onJallaTixContentFailed(JallaTixAdNative.this,error);
		}
		
		public void onJallaTixNativeShow() {
			listener.onJallaTixNativeShow(JallaTixAdNative.this);
		}
		
		public void onJallaTixNativeSuccess() {
			listener.onJallaTixNativeSuccess(JallaTixAdNative.this);
		}
		
		public void onJallaTixNativeError(String error) {
			listener.onJallaTixNativeError(JallaTixAdNative.this,error);
		}
		
		public void onJallaTixNativeClick() {
			listener.onJallaTixNativeClick(JallaTixAdNative.this);
		}
		
		public void onJallaTixNativePopupWindow() {
			listener.onJallaTixNativePopupWindow(JallaTixAdNative.this);
		}
		
		public void onJallaTixNativeHideWindow() {
			listener.onJallaTixNativeHideWindow(JallaTixAdNative.this);
		}
	}
	
	/**
	 * Both class-path methods name the same core class.
	 */
	@Override
	String getExternalClassPath() {
		return "com.jallatix.android.JallaTixAdCoreNative";
	}

	@Override
	String getCoreClassPath() {
		return "com.jallatix.android.JallaTixAdCoreNative";
	}
	
	public static final int NONE = 0;
	
	/**
	 * A maxCount above 1 makes the core deliver content as a list through getContents; with 1,
	 * getContent holds the single ad.
	 */
	public JallaTixAdNative(final Context context,String slotToken,int maxCount,int width,int height,HashMap<String, Object> options) {
		super();
		mContext = context;
		initAdClass(context);
		// The Class array must match a JallaTixAdCoreNative constructor parameter for parameter,
		// including HashMap.class for options.
		newInstance(context,new Class[]{Context.class,String.class,int.class,int.class,int.class, HashMap.class},
			new Object[]{context,slotToken,maxCount, width,height,options});
	}
	
	/**
	 * Matches the core's five-argument constructor, which leaves options null.
	 */
	public JallaTixAdNative(final Context context,String slotToken,int maxCount,int width,int height) {
		super();
		mContext = context;
		initAdClass(context);
		newInstance(context,new Class[]{Context.class,String.class,int.class,int.class,int.class},
			new Object[]{context,slotToken,maxCount,width,height});
	}
	
	/**
	 * Fixes maxCount at 1 in the argument array, so the core expects a single content object and
	 * takes its width and height from it.
	 */
	public JallaTixAdNative(final Context context,String slotToken,int width,int height,HashMap<String, Object> options) {
		super();
		mContext = context;
		initAdClass(context);
		newInstance(context,new Class[]{Context.class,String.class,int.class,int.class,int.class, HashMap.class},
			new Object[]{context,slotToken,1, width,height,options});
	}
	
	public JallaTixAdNative(final Context context,String slotToken,int width,int height) {
		super();
		mContext = context;
		initAdClass(context);
		newInstance(context,new Class[]{Context.class,String.class,int.class,int.class,int.class},
			new Object[]{context,slotToken,1,width,height});
	}
	
	/**
	 * Each call builds a new wrapper and replaces the listener the core holds.
	 */
	public void setJallaTixAdNativeListener(JallaTixAdNativeListener listener) {
		// The listener is wrapped so the core never sees JallaTixAdNativeListener directly.
		invokeMethod("setJallaTixAdNativeListener",new Class[] { Object.class },new MyCoreNativeListener(listener));
	}
	
	public void destroyAdView() {
		invokeMethod("destroyAdView", null);
	}
	
	/**
	 * This and the accessors below cast getAdView() to the core class directly instead of going
	 * through invokeMethod, so the instance has to be a JallaTixAdCoreNative.
	 */
	public void setOptions(HashMap<String, Object> options){
		((JallaTixAdCoreNative)getAdView()).setOptions(options);
	}
	
	public int getAdWidth(){
		return ((JallaTixAdCoreNative)getAdView()).getAdWidth();
	}
	
	public int getAdHeight(){
		return ((JallaTixAdCoreNative)getAdView()).getAdHeight();
	}
	
	/**
	 * getAdInstance() cast to View; every accessor in this class that casts to the core class goes
	 * through here.
	 */
	public View getAdView() {
		return (View)getAdInstance();
	}
	
	public void handleClick(){
		((JallaTixAdCoreNative)getAdView()).handleClick();
	}
	
	/**
	 * Returns false when a show was already reported, whether by the core's visibility check or an
	 * earlier call.
	 */
	public boolean showAD(){
		return ((JallaTixAdCoreNative)getAdView()).showAD();
	}
	
	public void handleClick(String id){
		((JallaTixAdCoreNative)getAdView()).handleClick(id);
	}
	
	/**
	 * Sends on every call, even after a show was reported.
	 */
	public boolean showAD(String id){
		return ((JallaTixAdCoreNative)getAdView()).showAD(id);
	}
	
	/**
	 * Null until the first content delivery; with several ads it holds only the last one.
	 */
	public HashMap<String, Object> getContent(){
		return ((JallaTixAdCoreNative)getAdView()).getContent();
	}
	
	/**
	 * This is the core view's own list, which holds the ads of the latest content delivery.
	 */
	public ArrayList<HashMap<String, Object>> getContents(){
		return ((JallaTixAdCoreNative)getAdView()).getContents();
	}
	
}
