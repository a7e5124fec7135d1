/*
 * Checks that a first launch of MainActivity, with statics reset and permissions granted, queues
 * WelcomeActivity as the next activity started on the application.
 */
package com.soldalio.dtv.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void aFirstRunOpensTheWelcomeScreen() throws Exception {
		TestFixture.resetStatics();
		TestFixture.grantPermissions();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(WelcomeActivity.class.getName(),
				shadowOf(TestFixture.app()).getNextStartedActivity().getComponent().getClassName());
	}
}
