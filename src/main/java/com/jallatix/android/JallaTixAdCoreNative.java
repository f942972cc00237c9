/*
 * Drives a native ad slot as a view. It describes the slot as JSON and passes it under "advSlot"
 * to f.a().a, then reacts to items that reach its g.b observer's update method. "advEvent" items
 * carry numeric codes that become Handler messages, "advBind" items attach a view looked up
 * through p, and "advContent" items fill mContent and mContents for the host to read. A show
 * report goes out from checkVisible, when layout or a success code finds the view on screen, or
 * from showAD; the shared mIsShowed flag stops checkVisible and showAD() from repeating it.
 * Listener callbacks are replayed on the main looper through mHandler.
 */
package com.jallatix.android;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cydenia.c.g;
import com.cydenia.f;
import com.cydenia.p;
import com.cydenia.plugin.l;
import com.cydenia.s;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class JallaTixAdCoreNative extends JallaTixAdView{
	
	/**
	 * Message codes for mHandler, each mapped to one listener method name in handleMessage; they
	 * are local to this class and separate from the event codes read in update.
	 */
	private static final int MSG_NOTICE_SUCCESS = 0;
	private static final int MSG_NOTICE_SHOW = 1;
	private static final int MSG_NOTICE_CLICK = 2;
	private static final int MSG_NOTICE_ERROR = 3;
	private static final int MSG_NOTICE_CONTENT_SUCCESS = 4;
	private static final int MSG_NOTICE_CONTENT_ERROR = 5;
	private static final int MSG_NOTICE_POPUP_WINDOW = 6;
	private static final int MSG_NOTICE_HIDE_WINDOW = 7;
	
	/**
	 * Display size in pixels, read once in the constructor; checkVisible uses it as the on-screen
	 * bound, and nothing here refreshes it after a rotation.
	 */
	private int mScreenWidth;
	private int mScreenHeight;
	
	/**
	 * Held as Object and reached only through invokeMethod by method name; while it is null,
	 * update drops every event code except 11, and content arrivals raise no callback.
	 */
	private Object mDevListener;
	private g.b mNativeObserver;
	
	/**
	 * A value above 1 makes update read "advContent" data as a JSONArray; 1 or less makes it read
	 * a single JSONObject.
	 */
	private int mAdsMaxCount;
	/**
	 * Once true, checkVisible and showAD() send nothing more, and nothing in this class sets it
	 * back to false; showAD(String) ignores it.
	 */
	private boolean mIsShowed = false;
	/**
	 * Set when code 11 arrives; until then onLayout skips the visibility check.
	 */
	private boolean mIsRequestSuccess = false;
	
	public final void setJallaTixAdNativeListener(Object listener) {
		this.mDevListener = listener;
	}
	
	private HashMap<String,Object> mContent = null;
	private ArrayList<HashMap<String, Object>> mContents = new ArrayList<HashMap<String,Object>>();
	
	/**
	 * Requested ad size, where zero means unset and is left out of the advSlot payload; a
	 * single-ad content delivery overwrites both with its "width" and "height", or 0 when they are
	 * missing.
	 */
	private int mWidth = 0,mHeight = 0;
	private HashMap<String, Object> mOptions;
	
	/**
	 * The fields are assigned before sendAdvInfo because that call reads mWidth, mHeight and
	 * mOptions into the request.
	 */
	public JallaTixAdCoreNative(final Context context, String id, int maxCount, int width, int height, HashMap<String, Object> options) {
		this(context, id, maxCount, 4, 1, 1, 1);
		mWidth = width;
		mHeight = height;
		mOptions = options;
		sendAdvInfo();
	}
	
	/**
	 * Same as the options constructor but with mOptions null, so hashMapToJson returns null and
	 * JSONObject.put drops the "options" key from the request.
	 */
	public JallaTixAdCoreNative(final Context context, String id, int maxCount, int width, int height) {
		this(context, id, maxCount, 4, 1, 1, 1);
		mWidth = width;
		mHeight = height;
		mOptions = null;
		sendAdvInfo();
	}

	/**
	 * Both public constructors route here with time 4 and anime, source and sourcetype 1; the
	 * screen size is captured here for checkVisible.
	 */
	private JallaTixAdCoreNative(final Context context, String id, int maxCount, int time, int anime, int source, int sourcetype) {
		super(context, id, 8, time, anime, source, sourcetype, (byte) 0);
		
		mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
		mScreenHeight = context.getResources().getDisplayMetrics().heightPixels;
		mAdsMaxCount = maxCount;
	}
	
	/**
	 * Copies each entry with JSONObject.put; a null map, or any value put rejects such as a NaN
	 * double, yields null for the whole map rather than a partial object.
	 */
	private JSONObject hashMapToJson(HashMap<String, Object> map){
		if (null == map) {
			return null;
		}else {
			JSONObject obj = new JSONObject();
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				try {
					obj.put(entry.getKey(), entry.getValue());
				} catch (JSONException e) {
					return null;
				}
			}
			 return obj;
		}
	 }
	
	public final int getAdWidth(){
		return mWidth;
	}
	
	public final int getAdHeight(){
		return mHeight;
	}
	
	/**
	 * Sends only the options, keyed by this slot id, as "updateAdvSlot". A JSONException is
	 * printed and the partly built body is still sent, and null options leave the "options" key
	 * out because put with a null value removes it.
	 */
	public final void setOptions(HashMap<String, Object> options){
		this.mOptions = options;
		JSONObject bodyJsonObj = new JSONObject();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("options", hashMapToJson(options));
			bodyJsonObj.put(this.mSlotId, jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		f.a().a("updateAdvSlot", bodyJsonObj);
	}
	
	@Override
	final void onDestroy() {
		// The listener is cleared before the observer is handed to g.a().b, so any message
		// mHandler handles afterwards reads a null mDevListener.
		this.mDevListener = null;
		g.a().b(mSlotId, mNativeObserver);
		super.onDestroy();
	}
	
	@Override
	public final void destroyAdView() {
		super.destroyAdView();
		onDestroy();
	}
	
	@Override
	protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// onLayout coordinates are relative to the parent, unlike the global rect used in update,
		// and the check runs only after a code 11 success.
		if (mIsRequestSuccess) {
			checkVisible(left, right, top, bottom);
		}
		
	}

	@Override
	protected final void initJallaTixAdView() {
		// Items arrive as JallaTixEnviroment.AdvItem; mAction picks the branch, and mData holds
		// the event code, the view id or the content.
		mNativeObserver = new g.b() {
			
			@Override
			public void update(String notificatName, Object o) {
				final JallaTixEnviroment.AdvItem item = (JallaTixEnviroment.AdvItem)o;
				
				if ("advEvent".equals(item.mAction)) {
					// With no listener only the success code matters: it still enables the
					// layout-driven check and tries one visibility check right away.
					if (mDevListener == null) {
						if (Integer.parseInt(item.mData.toString()) == 11) {
							mIsRequestSuccess = true;
							final Rect rect = new Rect();
							getGlobalVisibleRect(rect);
							checkVisible(rect.left, rect.right, rect.top, rect.bottom);
						}
						
						return;
					}
					// The two error codes send a fresh Message with mMessage as obj; the other
					// codes send empty messages.
					final Message message = new Message();
					switch (Integer.parseInt(item.mData.toString())) {
					
					case 10:
						message.what = MSG_NOTICE_ERROR;
						message.obj = item.mMessage;
						mHandler.sendMessage(message);
						break;
					// Success marks the request and checks visibility at once. For example, a
					// shown view whose global rect is left 0, right 720, top 200, bottom 500 on a
					// 1080x1920 screen passes checkVisible and reports a show.
					case 11:
						mHandler.sendEmptyMessage(MSG_NOTICE_SUCCESS);
						
						mIsRequestSuccess = true;
						
						final Rect rect = new Rect();
						getGlobalVisibleRect(rect);
						checkVisible(rect.left, rect.right, rect.top, rect.bottom);
						
						break;
					case 21:
						mHandler.sendEmptyMessage(MSG_NOTICE_SHOW);
						break;
					case 31:
						mHandler.sendEmptyMessage(MSG_NOTICE_CLICK);
						break;
					case 41:
						mHandler.sendEmptyMessage(MSG_NOTICE_POPUP_WINDOW);
						break;
					case 40:
						mHandler.sendEmptyMessage(MSG_NOTICE_HIDE_WINDOW);
						break;
					case 50:
						message.what = MSG_NOTICE_CONTENT_ERROR;
						message.obj = item.mMessage;
						mHandler.sendMessage(message);
						break;
					// Any other code is ignored.
					default:
						break;
					}
				}else if ("advBind".equals(item.mAction)) {
					// bindWebview either runs in place or is deferred through l.b().post,
					// depending on l.c(); item is final so the Runnable can read mData later.
					l.a();
					if (l.c()) {
						bindWebview(String.valueOf(item.mData));
					}else {
						l.a();
						l.b().post(new Runnable() {
							
							@Override
							public void run() {
								bindWebview(String.valueOf(item.mData));
							}
						});
					}
				}else if ("advContent".equals(item.mAction)) {
					// With more than one ad allowed, mData is a JSONArray. mContent ends up as the
					// last element, and every element is appended to mContents.
					// Each delivery replaces the contents of the one before.
					mContents.clear();
					if (mAdsMaxCount > 1) {
						JSONArray jsonArray = (JSONArray) item.mData;
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = jsonArray.optJSONObject(i);
							mContent = new HashMap<String, Object>();
							@SuppressWarnings("unchecked")
							Iterator<String> keys = object.keys();
							while (keys.hasNext()) {
								String key = keys.next();
								mContent.put(key, object.opt(key));
							}
							mContents.add(mContent);
						}
					}else {
						JSONObject object = (JSONObject) item.mData;
						// Only the single-ad path updates the reported size, and optInt gives 0
						// for a missing key.
						mWidth = object.optInt("width");
						mHeight = object.optInt("height");
						mContent = new HashMap<String, Object>();
						@SuppressWarnings("unchecked")
						Iterator<String> keys = object.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							mContent.put(key, object.opt(key));
						}
						mContents.add(mContent);
					}
					// Content that arrives before a listener is set raises no callback later on,
					// so the host has to read getContent or getContents itself.
					if (mDevListener != null) {
						mHandler.sendEmptyMessage(MSG_NOTICE_CONTENT_SUCCESS);
					}
				}
			}
		};
		g.a().a(mSlotId, mNativeObserver);
		super.initJallaTixAdView();
	}
	
	/**
	 * Counts the view as on screen when, on each axis, at least one edge is past 0 and at least
	 * one edge is before the screen size. Left -50 and right 300 on a 1080-wide screen pass; left
	 * 1200 and right 1500 fail because neither edge is below 1080. The report carries the given
	 * top and left with the view's current width and height.
	 */
	private void checkVisible(int left, int right, int top, int bottom) {
		if (!mIsShowed 
				&& (left > 0 || right > 0) && (left < mScreenWidth || right < mScreenWidth)
				&& (top > 0 || bottom > 0) && (top < mScreenHeight || bottom < mScreenHeight) 
				&& isShown()) {
			
			// A parent that is not shown also blocks the report, and mIsShowed stays false so a
			// later layout can retry.
			if (getParent() != null && !((ViewGroup)getParent()).isShown()) {
				return;
			}
			
			final JSONObject message = new JSONObject();
			final JSONObject frameObj = new JSONObject();
			try {
				frameObj.put("top", top);
				frameObj.put("left", left);
				frameObj.put("width", getWidth());
				frameObj.put("height", getHeight());
				message.put("slotId", mSlotId);
				message.put("frame", frameObj);
				f.a().a("adShowEvent", message);
				// The flag is set only after the event has been sent, so a JSONException leaves it
				// false and the check can run again.
				mIsShowed = true;
			} catch (JSONException e) {
				Log.e("JallaTixAdCoreNative", "adShowEvent");
			}
		}
		
	}
	
	/**
	 * Does nothing unless p.h accepts the id. The view from p.f is first removed from any current
	 * parent, because addView rejects a view that already has one, then added centered at the size
	 * of the Rect from its g().
	 */
	private void bindWebview(String webviewId){
		if (p.h(webviewId)) {
			s webview = p.f(webviewId);
			if (webview.getParent() != null) {
				((ViewGroup)webview.getParent()).removeView(webview);
			}
			final Rect rect = webview.g();
			addView(webview, new FrameLayout.LayoutParams(rect.width(), rect.height(),
					Gravity.CENTER | Gravity.CLIP_VERTICAL | Gravity.CLIP_HORIZONTAL));
		}
	}
	
	@Override
	protected final void sendAdvInfo() {
        final JSONObject params = new JSONObject();
        try {
            
            JSONObject js = new JSONObject();
            if (mWidth != 0) {
            	js.put("width", mWidth);	
			}
            if (mHeight != 0) {
            	js.put("height", mHeight);
			}
            js.put("options", hashMapToJson(mOptions));
            js.put("intervaltime", JallaTixEnviroment.getAdRefreshTime(mIntervalTime));
            js.put("adanimation", mAnimeType);
            js.put("displayType", mDisplayType);
            js.put("slotToken", mSlotToken);
            js.put("adsMaxCount", mAdsMaxCount);
            js.put("affiliateId", mAffiliateId);
            js.put("affiliateSourceType", mAffiliateSourceType);
            js.put("orientation", mScreenOrientation);
            
            params.put(this.mSlotId, js);
        } catch (JSONException e) {
        	
        }
        
        f.a().a("advSlot", params);
    }
	
	/**
	 * Both getters return the live fields, not copies: mContent is null until the first content
	 * delivery, and each delivery replaces mContent and clears and refills the same mContents
	 * list.
	 */
	public final HashMap<String,Object> getContent(){
		return mContent;
	}
	
	public final ArrayList<HashMap<String, Object>> getContents(){
		return mContents;
	}

	/**
	 * Reports a click on one ad of the slot by its id; the overload without an id sends the slot
	 * id only.
	 */
	final void handleClick(String id) {
		JSONObject slotValues = new JSONObject();
		try {
			slotValues.put("slotId", mSlotId);
			slotValues.put("id", id);
		} catch (JSONException e) {}
		f.a().a("adClickEvent",slotValues);
	}
	
	/**
	 * Sends a show event with an all-zero frame plus the id. Unlike showAD(), it does not check
	 * mIsShowed, so each call sends again, and it returns false only on a JSONException.
	 */
	final boolean showAD(String id) {
		final JSONObject message = new JSONObject();
		final JSONObject frameObj = new JSONObject();
		try {
			frameObj.put("top", 0);
			frameObj.put("left", 0);
			frameObj.put("width", 0);
			frameObj.put("height", 0);
			message.put("slotId", this.mSlotId);
			message.put("frame", frameObj);
			message.put("id", id);
			f.a().a("adShowEvent", message);
			mIsShowed = true;
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	final void handleClick() {
		JSONObject slotValues = new JSONObject();
		try {
			slotValues.put("slotId", mSlotId);
		} catch (JSONException e) {}
		f.a().a("adClickEvent",slotValues);
	}
	
	/**
	 * Manual counterpart of checkVisible: it returns false without sending once a show has been
	 * reported by either path, and its zero frame carries no position.
	 */
	final boolean showAD() {
		if (mIsShowed) {
			return false;
		}
		final JSONObject message = new JSONObject();
		final JSONObject frameObj = new JSONObject();
		try {
			frameObj.put("top", 0);
			frameObj.put("left", 0);
			frameObj.put("width", 0);
			frameObj.put("height", 0);
			message.put("slotId", this.mSlotId);
			message.put("frame", frameObj);
			f.a().a("adShowEvent", message);
			mIsShowed = true;
			return true;
		} catch (JSONException e) {
			return false;
		}
	}
	
	/**
	 * The method names here must match the public methods of MyCoreNativeListener in
	 * JallaTixAdNative, which is the listener object this class receives.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		// The Handler is bound to the main looper, so listener methods run on the main thread
		// whichever thread delivered the item to update.
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_NOTICE_SUCCESS:
				invokeMethod(mDevListener, "onJallaTixNativeSuccess");
				break;
			case MSG_NOTICE_ERROR:
				invokeMethod(mDevListener, "onJallaTixNativeError",msg.obj);
				break;
			case MSG_NOTICE_SHOW:
				invokeMethod(mDevListener, "onJallaTixNativeShow");
				break;
			case MSG_NOTICE_CLICK:
				invokeMethod(mDevListener, "onJallaTixNativeClick");
				break;
			case MSG_NOTICE_CONTENT_SUCCESS:
				invokeMethod(mDevListener, "onJallaTixContentSuccess");
				break;
			case MSG_NOTICE_CONTENT_ERROR:
				invokeMethod(mDevListener, "onJallaTixContentFailed",msg.obj);
				break;
			case MSG_NOTICE_POPUP_WINDOW:
				invokeMethod(mDevListener, "onJallaTixNativePopupWindow");
				break;
			case MSG_NOTICE_HIDE_WINDOW:
				invokeMethod(mDevListener, "onJallaTixNativeHideWindow");
				break;
			}
		};
	};
	
}
