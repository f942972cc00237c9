package com.jallatix.android;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.reflect.Method;
import java.util.UUID;

abstract class JallaTixAdView extends FrameLayout {

	protected String mSlotToken;
	protected String mSlotId;
	protected int mDisplayType;
	protected int mIntervalTime;
	protected int mAnimeType;
	protected int mAffiliateId;
	protected int mAffiliateSourceType;
	protected int mScreenOrientation;

	JallaTixAdView(Context context, String slotToken, int displayType, int intervalTime, int animeType,
			int affiliateId, int affiliateSourceType, byte b) {
		super(context);
		mSlotToken = slotToken;
		mDisplayType = displayType;
		mIntervalTime = intervalTime;
		mAnimeType = animeType;
		mAffiliateId = affiliateId;
		mAffiliateSourceType = affiliateSourceType;
		mScreenOrientation = context.getResources().getConfiguration().orientation;
		// The engine keys a slot's data by this id; the token travels inside the data.
		mSlotId = UUID.randomUUID().toString();
		initJallaTixAdView();
	}

	protected void initJallaTixAdView() {
	}

	/** Registers the slot with the engine; the subclass calls it once its size and options are set. */
	protected abstract void sendAdvInfo();

	void onDestroy() {
	}

	public void destroyAdView() {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

	/** Calls the listener's public method of that name; a null listener (after destroy) gets nothing. */
	final void invokeMethod(Object listener, String name, Object... args) {
		if (listener == null) {
			return;
		}
		for (Method method : listener.getClass().getMethods()) {
			if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
				try {
					method.invoke(listener, args);
				} catch (Exception e) {
					Log.e("JallaTixAdView", name, e);
				}
				return;
			}
		}
	}
}
