/*
 * Drives the engine directly through a Cipl manager and one CiplSession named sessionA. It checks
 * a region scan, storing and restoring that scan, service sorting, the licence refusal and an
 * out-of-range selection. Each test gets a newly opened manager whose event callback appends every
 * event array to the shared events list, so assertions read events by arrival order. The session's
 * cache path points into a per-test temporary folder. The manager is closed after each test, so a
 * test that reopens it must replace both cipl and session.
 */
package com.soldalio.cipl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The engine through Cipl and CiplSession, set up and driven as CiplContainer does, over the
 * default broadcast model.
 */
@RunWith(RobolectricTestRunner.class)
public class CiplEngineTest {
	/**
	 * Command given to session.execute; every scan-based test runs it and relies on the seven
	 * services it yields.
	 */
	private static final String LONDON = "startscan region 44 1";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each event array the callback receives, in arrival order: element 0 is the session name, 1
	 * the event row and 2 its payload, as the assertions read them.
	 */
	private final List<String[]> events = new ArrayList<String[]>();
	private Cipl cipl;
	private CiplSession session;
	/**
	 * Kept with its trailing slash so the reopened session in the store and restore test is
	 * pointed at the same directory.
	 */
	private String cache;

	@Before
	public void openEngine() {
		cipl = open();
		session = new CiplSession("sessionA", cipl, (char) 0x1a);
		cache = tmp.getRoot().getPath() + "/";
		session.setCachePath(cache);
	}

	@After
	public void closeEngine() {
		cipl.closeManager();
	}

	/**
	 * Loads the library, creates and opens the manager, registers the callback and only then
	 * creates sessionA; subtitle and video-frame callbacks are ignored here.
	 */
	private Cipl open() {
		Cipl c = new Cipl();
		c.loadLibrary("/system/lib/ctv/");
		c.createManager();
		c.openManager(RuntimeEnvironment.getApplication(), (char) 0x1a);
		c.setEventCallback(new CiplCallback() {
			public void eventCallback(String[] message) {
				events.add(message);
			}
			public void subtitleCallback(int[] subtitle, int width, int height, int type, boolean display) { }
			public void videoFrameCallback(String s, long[] pts, int w, int h, int[] frames) { }
		}, false);
		c.createSession("sessionA", 0);
		return c;
	}

	/**
	 * Column 1 of each row of show("service") is the name, read in the session's current sort
	 * order so lists can be compared directly.
	 */
	private List<String> names() {
		List<String> names = new ArrayList<String>();
		CSplitBlob services = session.show("service");
		for (int i = 0; i < services.getNumberRows(); i++) {
			names.add(services.getItem(i, 1));
		}
		return names;
	}

	@Test
	public void aRegionScanReportsEachMultiplexThenTheEndAndFindsTheRegionsServices() {
		session.execute(LONDON);

		// Three progress events, one per multiplex, come before the end event, hence four; indices
		// 0 and 2 are the first and third progress reports.
		assertEquals(4, events.size());
		assertEquals("CIPL_TVC_ScanProgress\t0", events.get(0)[1]);
		assertEquals("33\t490000\t3\t3\tLocked", events.get(0)[2]);
		assertEquals("100\t538000\t7\t2\tLocked", events.get(2)[2]);
		assertEquals("CIPL_TVC_ScanEnd\t0", events.get(3)[1]);
		assertEquals(7, (int) session.getValue("nservice"));
		// show with an index returns a single row, so every column is read from row 0.
		CSplitBlob arts = session.show("service 3");
		assertEquals("Arts", arts.getItem(0, 1));
		assertEquals("0/1/514000", arts.getItem(0, 4));
		assertEquals("Authorized", arts.getItem(0, 6));
		assertEquals("8", arts.getItem(0, 7));
		// The scan is expected to leave EPG data under the cache path, in a file named by the
		// first multiplex's frequency, 490000.
		assertTrue(new File(cache, "EPG/490000").isFile());
	}

	@Test
	public void storeScanThenRestoreScanKeepsTheServiceList() {
		session.execute(LONDON);
		List<String> scanned = names();
		assertEquals(CiplError.CI_SOK, session.storeScan());

		cipl.closeManager();
		cipl = open();
		session = new CiplSession("sessionA", cipl, (char) 0x1a);
		session.setCachePath(cache);
		// Closing and reopening the manager drops the scanned services, so only restoreScan can
		// bring the same list back.
		assertEquals(0, (int) session.getValue("nservice"));
		session.restoreScan();
		assertEquals(scanned, names());
	}

	@Test
	public void aClosedManagerOpensAgain() {
		cipl.closeManager();
		// The @After hook then closes this second opening.
		assertEquals(CiplError.CI_SOK, cipl.openManager(RuntimeEnvironment.getApplication(), (char) 0x1a));
	}

	@Test
	public void serviceSortNameReordersTheServiceList() {
		session.execute(LONDON);
		// servicesort reorders what show("service") returns without rescanning: LCN order first,
		// then alphabetical.
		session.setString("servicesort", "LCN");
		assertEquals("[Channel One, Channel Two, City TV, Arts, News 24, Cinema Plus, Bay Radio]",
				names().toString());
		session.setString("servicesort", "NAME");
		assertEquals("[Arts, Bay Radio, Channel One, Channel Two, Cinema Plus, City TV, News 24]",
				names().toString());
	}

	@Test
	public void theLicenceStaysRefused() {
		assertNull(session.show("license"));
		// show gives null for license while execute reports the error name as the first element of
		// its result.
		assertEquals("CI_ELICENSE", session.execute("show license")[0]);

		assertEquals(CiplError.CI_SOK, session.openSource("device", "0"));
		// openSource itself succeeds; the refusal arrives as the first event, an InitialEnd with a
		// nonzero code.
		assertEquals("CIPL_TVC_InitialEnd\t-2147483639", events.get(0)[1]);

		assertEquals("CI_ELICENSE", session.execute("soldalio")[0]);
		// A further command is refused the same way and also raises a LicenseFailed event for
		// sessionA with an empty payload.
		assertArrayEquals(new String[] { "sessionA", "CIPL_SDK_LicenseFailed\t-2147217409\tNo licence", "" },
				events.get(1));
	}

	@Test
	public void selectingAServicePastTheEndFails() {
		session.execute(LONDON);
		// Scan events are cleared so the check below sees only what the failed select produces.
		events.clear();
		// Seven services have indices 0 to 6, so 7 is past the end; the select fails, sends no
		// event and cservice stays -1.
		assertTrue(session.select("service", 7).failed());
		assertTrue(events.isEmpty());
		assertEquals(-1, (int) session.getValue("cservice"));
	}
}
