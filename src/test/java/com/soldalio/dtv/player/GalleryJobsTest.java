/*
 * Opens the gallery page from MainActivity's record button over a record folder filled in @Before.
 * It checks the date-grouped list, engine thumbnails and the durations kept in the recording
 * database, then playing, edit mode with selection, deletion and grid-cell reuse. The outer
 * ListView has one row per day, each holding a GridView of that day's files; cell finds a file's
 * cell by asking each grid which item sits at its visible positions. Thumbnails and deletion run
 * on background threads, so the tests poll with waitFor. longPress advances the looper's clock
 * past the long-press timeout rather than sleeping.
 */
package com.soldalio.dtv.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

/** The gallery page (MainActivity's record button) and its jobs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryJobsTest {
	private MainActivity main;
	private File dir;
	/**
	 * The current time with its hour set to 10, so files stamped up to two minutes later stay on
	 * the same day and today minus 24 hours falls on yesterday.
	 */
	private long today;
	/**
	 * Outer gallery list, one child row per date.
	 */
	private ListView list;

	/**
	 * The app started with its storage mounted and, in its record folder, recordings (model files;
	 * bad.ts is none the engine can open) of yesterday and of today, and a file that is no recording;
	 * then the record button.
	 */
	@Before
	public void openGallery() throws Exception {
		main = TestFixture.startMain().get();
		dir = new File(DataContainer.getInstance(main).getRecordDir(false));
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 10);
		today = c.getTimeInMillis();
		// Four recordings and a text file; bad.ts holds text the engine cannot open and is stamped
		// latest, at +120000 ms.
		record("old.trp", today - 24 * 3600000L);
		record("a.ts", today);
		record("b.mp4", today + 60000);
		Files.write(new File(dir, "bad.ts").toPath(), "no model".getBytes());
		new File(dir, "bad.ts").setLastModified(today + 120000);
		record("notes.txt", today);
		main.findViewById(R.id.rl_btn_record).performClick();
		list = (ListView) main.findViewById(R.id.lv_gridlist);
		// Setup waits until every recording has both a cell and a thumbnail; notes.txt is left out
		// because it never gets a cell.
		waitFor(() -> Arrays.stream(new String[] { "old.trp", "a.ts", "b.mp4", "bad.ts" })
				.allMatch(name -> cell(name) != null && thumbnail(name) != null));
	}

	@Test
	public void theGalleryListsTheRecordingsByDateWithTheEngineThumbnails() throws Exception {
		// Two rows, yesterday first, so the list is expected in ascending date order.
		assertEquals(2, list.getChildCount());
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		assertEquals(day.format(today - 24 * 3600000L), text(list.getChildAt(0), R.id.tvDate));
		assertEquals(day.format(today), text(list.getChildAt(1), R.id.tvDate));
		// Today's grid holds a.ts, b.mp4 and bad.ts; notes.txt is filtered out.
		assertEquals(3, ((GridView) list.getChildAt(1).findViewById(R.id.gvContent)).getChildCount());
		assertNull(cell("notes.txt"));
		SQLiteDatabase db = DataContainer.getInstance(main).openRecoredFileDB();
		// a.ts carries a duration line of 600000 ms, kept in the database as 10:00.
		assertEquals("10:00", DataContainer.getRecordDurationFromDB(db, path("a.ts")));
		// bad.ts still gets a thumbnail entry, but its picture is the no_thumbnail drawable,
		// compared by centre pixel.
		assertTrue(DataContainer.containsTNBlobInDB(db, path("bad.ts")));
		int noThumbnail = centre(BitmapFactory.decodeResource(main.getResources(), R.drawable.no_thumbnail));
		assertEquals(noThumbnail, centre(thumbnail("bad.ts")));
		assertNotEquals(noThumbnail, centre(thumbnail("a.ts")));
		assertEquals(thumbnail("a.ts").getHeight(), thumbnail("a.ts").getWidth()); // the engine's picture is square
	}

	@Test
	public void aTapPlaysTheRecording() throws Exception {
		// iv_mask takes the cell's touches; outside edit mode a tap starts file playback rather
		// than live TV.
		cell("b.mp4").findViewById(R.id.iv_mask).performClick();
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(PlaybackActivity.class.getName(), play.getComponent().getClassName());
		assertFalse(play.getBooleanExtra("isLive", true));
		assertEquals(path("b.mp4"), play.getStringExtra("file_path"));
	}

	@Test
	public void aLongPressEntersEditModeWhereItemsAreCheckedCountedAndShown() throws Exception {
		// A long press selects the pressed file and opens the edit bar popup instead of starting
		// playback.
		longPress(cell("a.ts").findViewById(R.id.iv_mask));
		assertNull(shadowOf(main).getNextStartedActivity());
		PopupWindow editor = shadowOf(TestFixture.app()).getLatestPopupWindow();
		assertTrue(editor.isShowing());
		View bar = editor.getContentView();
		assertEquals("1 files selected", text(bar, R.id.tvSelectInfo));
		bar.findViewById(R.id.ib_info).performClick();
		View info = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The info dialog shows the modified time, the 1536 bytes as 1 KB, and the full path.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new File(path("a.ts")).lastModified()),
				text(info, R.id.tv_time_description));
		assertEquals("1 KB", text(info, R.id.tv_file_size_description));
		assertEquals(path("a.ts"), text(info, R.id.tv_path_description));
		info.findViewById(R.id.btnClose).performClick();
		cell("old.trp").findViewById(R.id.iv_mask).performClick();
		TestFixture.idle();
		assertEquals("2 files selected", text(bar, R.id.tvSelectInfo));
		// With two files selected the info button is gone.
		assertEquals(View.GONE, bar.findViewById(R.id.ib_info).getVisibility());
		// Select all checks all four recordings across both days.
		bar.findViewById(R.id.checkBoxSelectAll).performClick();
		TestFixture.idle();
		assertEquals("4 files selected", text(bar, R.id.tvSelectInfo));
		// Back leaves edit mode, hides the check boxes and closes the bar without finishing
		// MainActivity.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		TestFixture.idle();
		assertFalse(editor.isShowing());
		assertEquals(View.GONE, cell("a.ts").findViewById(R.id.checkBoxSelect).getVisibility());
		assertFalse(main.isFinishing());
	}

	@Test
	public void deleteRemovesTheCheckedFilesTheirRowsAndReloadsThePage() throws Exception {
		longPress(cell("a.ts").findViewById(R.id.iv_mask));
		// a.ts is selected by the long press and old.trp by a tap, then delete is confirmed in the
		// alert.
		cell("old.trp").findViewById(R.id.iv_mask).performClick();
		TestFixture.idle();
		shadowOf(TestFixture.app()).getLatestPopupWindow().getContentView().findViewById(R.id.ib_delete)
				.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deletion runs off the main thread; the page reloads with yesterday's row gone.
		waitFor(() -> list.getChildCount() == 1 && cell("a.ts") == null);
		assertFalse(new File(path("a.ts")).exists());
		assertFalse(new File(path("old.trp")).exists());
		SQLiteDatabase db = DataContainer.getInstance(main).openRecoredFileDB();
		assertFalse(DataContainer.containsInDB(db, path("a.ts")));
		assertFalse(DataContainer.containsInDB(db, path("old.trp")));
		// b.mp4's thumbnail row survives, and today's grid is left with b.mp4 and bad.ts.
		assertTrue(DataContainer.containsTNBlobInDB(db, path("b.mp4")));
		assertEquals(2, ((GridView) list.getChildAt(0).findViewById(R.id.gvContent)).getChildCount());
		assertFalse(shadowOf(TestFixture.app()).getLatestPopupWindow().isShowing());
	}

	/** A grid hands a cell made for one place to another (GridView's recycling): it must act for its new recording. */
	@Test
	public void aReusedCellShowsPlaysAndChecksItsOwnRecording() throws Exception {
		GridView grid = (GridView) list.getChildAt(1).findViewById(R.id.gvContent);
		GalleryGridAdapter adapter = (GalleryGridAdapter) grid.getAdapter();
		DataContainer.deleteTNInfoFromDB(DataContainer.getInstance(main).openRecoredFileDB(), path("bad.ts")); // no thumbnail yet
		// Recycling is reproduced by hand: the view made for position 0 is passed back as
		// convertView for position 2.
		View reused = adapter.getView(2, adapter.getView(0, null, grid), grid);
		// With no thumbnail stored, the reused cell must not keep position 0's picture: its
		// drawable holds a null bitmap.
		assertNull(((BitmapDrawable) ((ImageView) reused.findViewById(R.id.iv_thumbnail)).getDrawable()).getBitmap());
		reused.findViewById(R.id.iv_mask).performClick();
		assertEquals(path("bad.ts"), shadowOf(main).getNextStartedActivity().getStringExtra("file_path"));
		// With edit mode on, a tap on the reused cell must check position 2 and leave position 0
		// unchecked.
		longPress(cell("old.trp").findViewById(R.id.iv_mask));
		adapter.getView(2, reused, grid).findViewById(R.id.iv_mask).performClick();
		assertTrue(adapter.mCheckBoxSelectArray.get(2));
		assertFalse(adapter.mCheckBoxSelectArray.get(0));
	}

	/** A click on a grid's item reaches the item-click listener a caller registered. */
	@Test
	public void aGridItemClickReachesTheRegisteredListener() throws Exception {
		GridView grid = (GridView) list.getChildAt(1).findViewById(R.id.gvContent);
		// Single-element array so the lambda can store the clicked position.
		int[] clicked = { -1 };
		((GalleryListAdapter) list.getAdapter()).setGridItemClick((view, position) -> clicked[0] = position);
		// Position 2 with id 2 must reach the listener set through the list adapter.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		assertEquals(2, clicked[0]);
	}

	/** A recording: a model of one service, ten minutes long, 1536 bytes. */
	private void record(String name, long time) throws Exception {
		// Tab-separated lines with one service and a duration of 600000 ms, padded with spaces to
		// 1536 bytes so the shown size is fixed.
		StringBuilder model = new StringBuilder("service\t490000\tChannel One\t1\tFree\nduration\t600000\n#");
		while (model.length() < 1536) {
			model.append(' ');
		}
		File f = new File(dir, name);
		Files.write(f.toPath(), model.toString().getBytes());
		// The modified time decides which date row the file lands in.
		f.setLastModified(time);
	}

	private String path(String name) {
		return new File(dir, name).getPath();
	}

	/** The grid cell showing the named file, or null. */
	private View cell(String name) {
		// Only laid-out children are searched, offset by getFirstVisiblePosition, so a file
		// scrolled out of view reads as null.
		for (int i = 0; i < list.getChildCount(); i++) {
			GridView grid = (GridView) list.getChildAt(i).findViewById(R.id.gvContent);
			for (int j = 0; j < grid.getChildCount(); j++) {
				DataContainer.RecordFileInfo item = (DataContainer.RecordFileInfo) grid
						.getItemAtPosition(grid.getFirstVisiblePosition() + j);
				if (item.fileName.equals(name)) {
					return grid.getChildAt(j);
				}
			}
		}
		return null;
	}

	private Bitmap thumbnail(String name) {
		BitmapDrawable d = (BitmapDrawable) ((ImageView) cell(name).findViewById(R.id.iv_thumbnail)).getDrawable();
		// Null while the thumbnail is still loading.
		return (d == null) ? null : d.getBitmap();
	}

	private static int centre(Bitmap b) {
		// Images are compared by their centre pixel only.
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** A finger held on the view for the long-press time, then lifted. */
	private static void longPress(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// The looper's clock moves past the long-press timeout plus 50 ms so the long-press fires
		// before the up event.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
		v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		TestFixture.idle();
	}

	/** Idles the main looper while the app's background threads (thumbnails, delete) work: at most 20 s. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Wall-clock deadline, since the background threads run in real time; the final assert
		// fails the test on timeout.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			TestFixture.idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}
}
