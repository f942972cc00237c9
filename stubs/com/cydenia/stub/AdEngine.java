/*
 * STAND-IN for the ad engine and the ad service behind it, which are not rebuilt here.
 * It listens on the notification centre g for the events that f sends ("advSlot", "updateAdvSlot",
 * "adShowEvent", "adClickEvent") and answers each slot on the main looper, as the engine does, with
 * the ads its caller stocked per slot token. Used by the tests and the example.
 */
package com.cydenia.stub;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.cydenia.c.g;
import com.cydenia.p;
import com.cydenia.s;
import com.jallatix.android.JallaTixEnviroment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdEngine implements g.b {

	private static final String[] EVENTS = { "advSlot", "updateAdvSlot", "adShowEvent", "adClickEvent" };

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<String, List<JSONObject>> mStock = new HashMap<String, List<JSONObject>>();
	private final Map<String, JSONObject> mLast = new HashMap<String, JSONObject>();

	public AdEngine(Context context) {
		mContext = context;
		for (String event : EVENTS) {
			g.a().a(event, this);
		}
	}

	public void stop() {
		for (String event : EVENTS) {
			g.a().b(event, this);
		}
	}

	public void stock(String slotToken, JSONObject ad) {
		if (!mStock.containsKey(slotToken)) {
			mStock.put(slotToken, new ArrayList<JSONObject>());
		}
		mStock.get(slotToken).add(ad);
	}

	/** The last data the engine got with this event. */
	public JSONObject last(String event) {
		return mLast.get(event);
	}

	/** Posts an engine message to a slot later on the main looper, e.g. "advEvent" 40, 41 or 50. */
	public void post(final String slotId, final String action, final Object data, final String message) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				g.a().c(slotId, new JallaTixEnviroment.AdvItem(action, data, message));
			}
		});
	}

	@Override
	public void update(String event, Object o) {
		JSONObject data = (JSONObject) o;
		mLast.put(event, data);
		if ("adShowEvent".equals(event)) {
			post(data.optString("slotId"), "advEvent", 21, null);
		} else if ("adClickEvent".equals(event)) {
			post(data.optString("slotId"), "advEvent", 31, null);
		} else if ("advSlot".equals(event)) {
			Iterator<String> ids = data.keys();
			while (ids.hasNext()) {
				String slotId = ids.next();
				slot(slotId, data.optJSONObject(slotId));
			}
		}
	}

	private void slot(String slotId, JSONObject slot) {
		String token = slot.optString("slotToken");
		List<JSONObject> ads = mStock.get(token);
		if (ads == null) {
			post(slotId, "advEvent", 10, "no ad for slot token " + token);
			return;
		}
		p.a(slotId, new s(mContext, new Rect(0, 0, slot.optInt("width"), slot.optInt("height"))));
		post(slotId, "advBind", slotId, null);
		post(slotId, "advEvent", 11, null);
		int max = slot.optInt("adsMaxCount", 1);
		if (max > 1) {
			JSONArray array = new JSONArray();
			for (int i = 0; i < max && i < ads.size(); i++) {
				array.put(ads.get(i));
			}
			post(slotId, "advContent", array, null);
		} else {
			post(slotId, "advContent", ads.get(0), null);
		}
	}
}
