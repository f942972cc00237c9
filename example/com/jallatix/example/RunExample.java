/*
 * Takes the example activity through its lifecycle against an engine that answers slot
 * registration on the main looper. It then prints the show and click events the engine received.
 */
package com.jallatix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.cydenia.stub.AdEngine;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs ExampleActivity under Robolectric with the ad engine stand-in: mvn test -Dtest=RunExample */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AdEngine engine = new AdEngine(app);
		// The token must match the one ExampleActivity uses, or the engine reports no ad instead
		// of content.
		engine.stock("example-token", new JSONObject("{\"title\":\"Fresh news\",\"image\":\"ad.png\",\"width\":300,\"height\":50}"));
		Robolectric.buildActivity(ExampleActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("engine got adShowEvent " + engine.last("adShowEvent") + ", adClickEvent " + engine.last("adClickEvent"));
		engine.stop();
	}
}
