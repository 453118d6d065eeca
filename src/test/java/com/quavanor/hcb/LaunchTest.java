/*
 * Checks a later start: after its delay the welcome screen starts MainActivity and finishes, and
 * the home screen built from that intent shows all seven tile titles. The shared value is written
 * before the welcome activity is built so setup reads it, and three seconds of looper time run the
 * delayed start.
 */
package com.quavanor.hcb;

import android.content.Intent;

import com.quavanor.hcb.utils.UtilsShared;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends TestSupport {

	@Test
	public void splashOpensHomeWithItsSevenTiles() throws Exception {
		UtilsShared.setShared(RuntimeEnvironment.getApplication(), "started"); // a later start
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		String texts = texts(main.findViewById(R.id.container));
		// Each title comes from its string resource, and the collected texts serve as the failure
		// message.
		for (int tile : new int[] { R.string.home_title1, R.string.home_title2, R.string.home_title3,
				R.string.home_title4, R.string.home_title5, R.string.home_title6, R.string.home_title7 })
			assertTrue(texts, texts.contains(main.getString(tile)));
	}
}
