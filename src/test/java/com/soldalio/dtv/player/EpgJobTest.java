/*
 * Follows MainActivity's EPG button into EpgActivityEx after a scan of the default model, then
 * drives the EPG's channel and event lists. openEpg pauses and resumes MainActivity around the
 * licence check and the scan so the button state is checked both before and after channels exist.
 * chooseChannel finds a channel's position by name in loadDataPctv(104) and clicks that row,
 * relying on the EPG listing channels in that order. One test follows an event into its detail
 * dialog and on to playback of that channel; the other checks a channel with no events.
 */
package com.soldalio.dtv.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EpgJobTest {

	/**
	 * Back from the tuner init with no channels the EPG button is off; after a scan of the default
	 * model it is on, and pressing it opens the EPG screen.
	 */
	private EpgActivityEx openEpg() throws Exception {
		ActivityController<MainActivity> controller = TestFixture.startMain();
		MainActivity main = controller.get();
		TestFixture.behindLicenceCheck();
		// The pause and resume after the licence check make MainActivity refresh with no channels
		// yet, so the button must be disabled.
		controller.pause().resume();
		TestFixture.idle();
		View epgBtn = main.findViewById(R.id.rl_btn_epg);
		assertFalse(epgBtn.isEnabled());
		// the scan screen covers MainActivity, which resumes after its result
		controller.pause();
		TestFixture.scanDefaultModel(main);
		controller.resume();
		TestFixture.idle();
		assertTrue(epgBtn.isEnabled());
		epgBtn.performClick();
		// The click only records the intent in Robolectric; the EPG activity has to be built from
		// it here.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(EpgActivityEx.class.getName(), intent.getComponent().getClassName());
		EpgActivityEx epg = Robolectric.buildActivity(EpgActivityEx.class, intent).setup().get();
		TestFixture.idle();
		return epg;
	}

	/** Taps the channel of this name in the EPG's channel list and returns its position. */
	private static int chooseChannel(EpgActivityEx epg, String name) {
		ArrayList<DataContainer.ChannelInfo> channels = DataContainer.getInstance(epg).loadDataPctv(104);
		int pos = 0;
		// Linear search by name; an absent name runs past the end and throws
		// IndexOutOfBoundsException, failing the test.
		while (!channels.get(pos).channelName.equals(name)) {
			pos++;
		}
		ListView list = (ListView) epg.findViewById(R.id.channellist);
		// populateItems lays out the rows so performItemClick has a child view at pos.
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(pos);
		return pos;
	}

	@Test
	public void aChannelsEventOpensItsDetailAndPlaysTheChannel() throws Exception {
		EpgActivityEx epg = openEpg();
		int pos = chooseChannel(epg, "Channel Two");
		ListView events = (ListView) epg.findViewById(R.id.eventlist);
		// Channel Two is expected to carry five events, of which index 2 is titled Sport.
		assertEquals(5, events.getAdapter().getCount());

		shadowOf(events).populateItems();
		shadowOf(events).performItemClick(2);
		Dialog detail = ShadowDialog.getLatestDialog();
		assertEquals("Sport", ((TextView) detail.findViewById(R.id.title_txtv)).getText().toString());
		detail.findViewById(R.id.ll_play).performClick();

		Intent play = shadowOf(epg).getNextStartedActivity();
		assertEquals(PlaybackActivity.class.getName(), play.getComponent().getClassName());
		PlaybackActivity playback = Robolectric.buildActivity(PlaybackActivity.class, play).setup().get();
		// The played channel is checked by comparing its channelId with the playback session's
		// cservice.
		assertEquals(DataContainer.getInstance(epg).loadDataPctv(104).get(pos).channelId,
				playback.mCiplSession.getValue("cservice").intValue());
	}

	@Test
	public void aChannelWithoutEventsShowsNoProgrammeData() throws Exception {
		EpgActivityEx epg = openEpg();
		chooseChannel(epg, "Arts");
		// An empty event adapter must go with the event_empty view shown.
		assertEquals(0, ((ListView) epg.findViewById(R.id.eventlist)).getAdapter().getCount());
		assertEquals(View.VISIBLE, epg.findViewById(R.id.event_empty).getVisibility());
	}
}
