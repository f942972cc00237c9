/*
 * Shows how an app hosts a native ad. onCreate builds a plain LinearLayout, creates the ad for one
 * slot token at 320 by 50 with an options map, registers the activity as listener and adds the
 * ad's view to the layout. The callbacks only print their names. When content arrives, the content
 * callback reads the ad's content and size, reports a show and then reports a click.
 */
package com.jallatix.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.jallatix.android.JallaTixAdNative;
import com.jallatix.android.JallaTixAdNativeListener;

import java.util.HashMap;

/** A native ad as an app uses it: made for a slot token, put in the layout, read once content arrives. */
public class ExampleActivity extends Activity implements JallaTixAdNativeListener {

	private JallaTixAdNative mAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		setContentView(layout);
		HashMap<String, Object> options = new HashMap<String, Object>();
		options.put("category", "news");
		mAd = new JallaTixAdNative(this, "example-token", 320, 50, options);
		// Set before the main looper runs, so replies the engine posts during construction still
		// find this listener.
		mAd.setJallaTixAdNativeListener(this);
		layout.addView(mAd.getAdView());
	}

	public void onJallaTixNativeSuccess(JallaTixAdNative ad) {
		System.out.println("onJallaTixNativeSuccess");
	}

	public void onJallaTixNativeError(JallaTixAdNative ad, String error) {
		System.out.println("onJallaTixNativeError: " + error);
	}

	public void onJallaTixNativeShow(JallaTixAdNative ad) {
		System.out.println("onJallaTixNativeShow");
	}

	public void onJallaTixNativeClick(JallaTixAdNative ad) {
		System.out.println("onJallaTixNativeClick");
	}

	public void onJallaTixContentSuccess(JallaTixAdNative ad) {
		System.out.println("onJallaTixContentSuccess: " + ad.getContent() + " " + ad.getAdWidth() + "x" + ad.getAdHeight());
		// A second showAD for the same ad returns false, as the tests expect.
		System.out.println("showAD: " + ad.showAD());
		ad.handleClick();
	}

	public void onJallaTixContentFailed(JallaTixAdNative ad, String error) {
		System.out.println("onJallaTixContentFailed: " + error);
	}

	public void onJallaTixNativePopupWindow(JallaTixAdNative ad) {
		System.out.println("onJallaTixNativePopupWindow");
	}

	public void onJallaTixNativeHideWindow(JallaTixAdNative ad) {
		System.out.println("onJallaTixNativeHideWindow");
	}
}
