/*
 * Tests the native ad against an engine listening on the notification centre. Each test builds an
 * ad for a stocked or unknown slot token and idles the main looper so the engine's posted replies
 * arrive. It then compares the listener calls recorded by a proxy and the events the engine last
 * received.
 */
package com.jallatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cydenia.c.g;
import com.cydenia.p;
import com.cydenia.s;
import com.cydenia.stub.AdEngine;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JallaTixAdNativeTest {

	private Activity activity;
	private AdEngine engine;
	private final List<String> calls = new ArrayList<String>();
	private final JallaTixAdNativeListener listener = (JallaTixAdNativeListener) Proxy.newProxyInstance(
			getClass().getClassLoader(), new Class<?>[] { JallaTixAdNativeListener.class }, (proxy, method, args) -> {
				// Records the callback name without its onJallaTix prefix, plus ":" and the second
				// argument if there is one, so onJallaTixNativeError(ad, "x") becomes
				// "NativeError:x".
				calls.add(method.getName().replace("onJallaTix", "") + (args.length > 1 ? ":" + args[1] : ""));
				return null;
			});

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		engine = new AdEngine(activity);
		// One ad of 300 by 60 for the token banner; any other token gets the engine's no-ad error.
		engine.stock("banner", new JSONObject("{\"title\":\"A\",\"width\":300,\"height\":60}"));
	}

	@After
	public void tearDown() {
		// The centre g is process-wide, so without this the old engine would keep receiving and
		// answering events in later tests.
		engine.stop();
	}

	private JallaTixAdNative listened(JallaTixAdNative ad) {
		ad.setJallaTixAdNativeListener(listener);
		return ad;
	}

	/**
	 * The engine keys each slot by this random UUID, so tests read it rather than hardcode it.
	 */
	private static String slotId(JallaTixAdNative ad) {
		return ((JallaTixAdView) ad.getAdView()).mSlotId;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static HashMap<String, Object> options(Object lang) {
		HashMap<String, Object> options = new HashMap<String, Object>();
		options.put("lang", lang);
		return options;
	}

	@Test
	public void oneAdRegistersSlotAndDeliversContent() throws Exception {
		JallaTixAdNative ad = listened(new JallaTixAdNative(activity, "banner", 320, 50, options("en")));
		// Registration happens in the constructor, so advSlot is recorded before any idle.
		JSONObject slot = engine.last("advSlot").getJSONObject(slotId(ad));
		assertEquals(320, slot.getInt("width"));
		assertEquals(50, slot.getInt("height"));
		assertEquals("en", slot.getJSONObject("options").getString("lang"));
		// With no count given, adsMaxCount is 1.
		assertEquals(1, slot.getInt("adsMaxCount"));
		assertEquals("banner", slot.getString("slotToken"));

		idle();
		// Success comes before content success. The size afterwards is the content's 300 by 60,
		// not the requested 320 by 50.
		assertEquals(Arrays.asList("NativeSuccess", "ContentSuccess"), calls);
		assertEquals("A", ad.getContent().get("title"));
		assertEquals(300, ad.getAdWidth());
		assertEquals(60, ad.getAdHeight());

		JallaTixAdNative plain = new JallaTixAdNative(activity, "banner", 320, 50);
		slot = engine.last("advSlot").getJSONObject(slotId(plain));
		// Without an options map the slot carries no options key at all.
		assertFalse(slot.has("options"));
		assertEquals(1, slot.getInt("adsMaxCount"));
	}

	@Test
	public void severalAdsFillContents() throws Exception {
		engine.stock("banner", new JSONObject("{\"title\":\"B\"}"));
		// With 2 as the third argument the engine sends both stocked ads, and the contents keep
		// stock order, A then B.
		JallaTixAdNative ad = listened(new JallaTixAdNative(activity, "banner", 2, 320, 50));
		idle();
		assertEquals(2, ad.getContents().size());
		assertEquals("A", ad.getContents().get(0).get("title"));
		assertEquals("B", ad.getContents().get(1).get("title"));
	}

	@Test
	public void noAdReportsEngineMessage() {
		JallaTixAdNative ad = listened(new JallaTixAdNative(activity, "none", 320, 50));
		idle();
		// The engine's message reaches the listener unchanged, and the content stays null.
		assertEquals(Arrays.asList("NativeError:no ad for slot token none"), calls);
		assertNull(ad.getContent());
	}

	@Test
	public void showOnceByCallOrId() throws Exception {
		JallaTixAdNative ad = listened(new JallaTixAdNative(activity, "banner", 320, 50));
		idle();
		// Only the first plain showAD reports. The call with an id reports again, carrying that id
		// and the slot id, and each report returns as one NativeShow.
		assertTrue(ad.showAD());
		assertFalse(ad.showAD());
		assertTrue(ad.showAD("7"));
		assertEquals("7", engine.last("adShowEvent").getString("id"));
		assertEquals(slotId(ad), engine.last("adShowEvent").getString("slotId"));
		idle();
		assertEquals(Arrays.asList("NativeSuccess", "ContentSuccess", "NativeShow", "NativeShow"), calls);
	}

	@Test
	public void visibleViewReportsShowOnceByItself() {
		final List<Object> shows = new ArrayList<Object>();
		g.b counter = (name, o) -> shows.add(o);
		g.a().a("adShowEvent", counter);
		FrameLayout parent = new FrameLayout(activity);
		activity.setContentView(parent);
		JallaTixAdNative ad = listened(new JallaTixAdNative(activity, "banner", 320, 50));
		parent.addView(ad.getAdView(), new FrameLayout.LayoutParams(320, 50));
		idle();
		// Laying out again must not report again: there is one show in all, and a later showAD
		// returns false.
		ad.getAdView().requestLayout();
		idle();
		g.a().b("adShowEvent", counter);

		assertEquals(1, shows.size());
		assertFalse(ad.showAD());
		assertTrue(calls.contains("NativeShow"));
	}

	@Test
	public void clickSendsEventWithId() throws Exception {
		JallaTixAdNative ad = listened(new JallaTixAdNative(activity, "banner", 320, 50));
		// Each click sends adClickEvent with the slot id, the second one also with the given id,
		// and each comes back as one NativeClick.
		ad.handleClick();
		assertEquals(slotId(ad), engine.last("adClickEvent").getString("slotId"));
		ad.handleClick("7");
		assertEquals("7", engine.last("adClickEvent").getString("id"));
		idle();
		assertEquals(2, calls.stream().filter("NativeClick"::equals).count());
	}

	@Test
	public void setOptionsUpdatesSlot() throws Exception {
		JallaTixAdNative ad = new JallaTixAdNative(activity, "banner", 320, 50);
		ad.setOptions(options("fr"));
		// Each change is sent as updateAdvSlot keyed by the slot id, and null removes the options
		// key.
		assertEquals("fr", engine.last("updateAdvSlot").getJSONObject(slotId(ad)).getJSONObject("options").getString("lang"));
		ad.setOptions(null);
		assertFalse(engine.last("updateAdvSlot").getJSONObject(slotId(ad)).has("options"));
		// A value JSON rejects drops the whole map.
		ad.setOptions(options(Double.NaN));
		assertFalse(engine.last("updateAdvSlot").getJSONObject(slotId(ad)).has("options"));
	}

	@Test
	public void engineWindowAndContentFailureReachListener() {
		JallaTixAdNative ad = listened(new JallaTixAdNative(activity, "none", 320, 50));
		// These are posted after construction, so they run after the queued no-ad error. 41
		// reaches the popup callback, 40 the hide callback, and 50 reaches content failure with
		// its message.
		engine.post(slotId(ad), "advEvent", 41, null);
		engine.post(slotId(ad), "advEvent", 40, null);
		engine.post(slotId(ad), "advEvent", 50, "broken");
		idle();
		assertEquals(Arrays.asList("NativeError:no ad for slot token none", "NativePopupWindow", "NativeHideWindow",
				"ContentFailed:broken"), calls);
	}

	@Test
	public void bindAddsEngineWebViewMovedFromEarlierParent() {
		JallaTixAdNative ad = new JallaTixAdNative(activity, "banner", 320, 50);
		idle();
		s webview = p.f(slotId(ad));
		ViewGroup adView = (ViewGroup) ad.getAdView();
		// The engine's WebView for the slot becomes the ad view's first child, sized to the
		// requested 320 by 50 rather than the content's size.
		assertSame(webview, adView.getChildAt(0));
		assertEquals(320, webview.getLayoutParams().width);
		assertEquals(50, webview.getLayoutParams().height);

		adView.removeView(webview);
		FrameLayout earlier = new FrameLayout(activity);
		earlier.addView(webview);
		// Bind takes the WebView back from whatever parent now holds it, leaving that parent
		// empty.
		engine.post(slotId(ad), "advBind", slotId(ad), null);
		idle();
		assertSame(adView, webview.getParent());
		assertEquals(0, earlier.getChildCount());
	}

	@Test
	public void destroyDetachesAndSilencesView() throws Exception {
		FrameLayout parent = new FrameLayout(activity);
		JallaTixAdNative ad = listened(new JallaTixAdNative(activity, "banner", 320, 50));
		View view = ad.getAdView();
		parent.addView(view);
		idle();
		calls.clear();

		// Destroy detaches the view. Late events then reach no callback, and late content still
		// leaves one content held.
		ad.destroyAdView();
		assertNull(view.getParent());
		engine.post(slotId(ad), "advEvent", 21, null);
		engine.post(slotId(ad), "advContent", new JSONObject("{\"title\":\"late\"}"), null);
		idle();
		assertTrue(calls.isEmpty());
		assertEquals(1, ad.getContents().size());
	}
}
