/*
 * Tests the per-number detail screen, opened the way a user opens it. MainActivity's top row is
 * tapped, and the activity that tap starts is captured and rebuilt as DetailView. The tests then
 * drive its list, player bar and action buttons through ListTest's static helpers and TestHost,
 * and check toasts, started intents, files and database rows. The controller is kept in a field so
 * a test can take the activity through to destroy and check that no seek-bar updates stay queued.
 */
package com.briberia.briberia;

import static com.briberia.briberia.ListTest.image;
import static com.briberia.briberia.ListTest.list;
import static com.briberia.briberia.ListTest.row;
import static com.briberia.briberia.ListTest.tap;
import static com.briberia.briberia.ListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DetailViewTest {

	private ActivityController<DetailView> screen;

	@Before
	public void setUp() {
		TestHost.start();
		TestHost.contacts.add(new String[] { "5550001", "Alice" });
	}

	/** Opens the detail screen the way the list does: a tap on the list's top row. */
	private DetailView open() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = list(main);
		list.performItemClick(row(list, 0), 0, 0);
		// Opening a detail finishes the list screen, so the intent is read back from the finishing
		// MainActivity.
		assertTrue(main.isFinishing());
		Intent intent = shadowOf(main).getNextStartedActivity();
		screen = Robolectric.buildActivity(DetailView.class, intent).setup();
		return screen.get();
	}

	private void play(DetailView detail, int position) {
		ListView list = list(detail);
		list.performItemClick(row(list, position), position, position);
		TestHost.idle();
	}

	@Test
	public void detailShowsOneNumbersRecordingsPlaysAndActs() throws Exception {
		TestHost.recording("5550001", "2026-12-16", "10_00_00", "1");
		TestHost.recording("5559999", "2026-12-16", "10_30_00", "1");
		File newest = TestHost.recording("5550001", "2026-12-16", "11_00_00", "2");
		DetailView detail = open();
		View screen = detail.getWindow().getDecorView();
		ShadowActivity shadow = shadowOf(detail);
		assertEquals("Alice", text(screen, R.id.namedetail));
		assertEquals("5550001", text(screen, R.id.numberdetail));
		assertEquals(R.drawable.noimage, image(screen, R.id.imageviewdetail));
		// Only two of the three clips belong to 5550001, so the other number's clip must not be
		// listed. The newest, at 11_00_00, is row 0.
		assertEquals(2, list(detail).getAdapter().getCount());
		assertEquals(R.drawable.audio, image(row(list(detail), 0), R.id.imageview));

		// Delete and share with no track loaded only show a toast.
		tap(screen, R.id.delete);
		assertEquals("Select A Record To Delete", ShadowToast.getTextOfLatestToast());
		tap(screen, R.id.share);
		assertEquals("Select A Record To Share", ShadowToast.getTextOfLatestToast());

		play(detail, 0);
		assertEquals("Alice_2026-12-16_11_00_00", text(screen, R.id.audioplaying));
		tap(screen, R.id.next);
		assertEquals("Alice_2026-12-16_10_00_00", text(screen, R.id.audioplaying));
		// Row 1 is the last row, so a further next clears the player and disables play.
		tap(screen, R.id.next);
		assertEquals("Invalid Next Track..", ShadowToast.getTextOfLatestToast());
		assertEquals("No Track Selected..", text(screen, R.id.audioplaying));
		assertFalse(screen.findViewById(R.id.play).isEnabled());
		play(detail, 0);
		tap(screen, R.id.play);
		// The paused player is read from DetailView's static field before another row is loaded.
		// Loading that row must move it to END rather than leave it open.
		MediaPlayer paused = (MediaPlayer) TestHost.getStatic(DetailView.class, "mPlayer");
		play(detail, 1);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(paused).getState());
		// Prev returns to row 0, so share attaches the newest clip's file.
		tap(screen, R.id.prev);
		tap(screen, R.id.share);
		Intent send = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(newest), send.getParcelableExtra(Intent.EXTRA_STREAM));
		tap(screen, R.id.stop);
		assertEquals("No Track Selected..", text(screen, R.id.audioplaying));

		// Call and SMS use the shown number, and tapping the photo opens the contact for editing.
		tap(screen, R.id.callimagedetail);
		assertEquals(Uri.parse("tel:5550001"), shadow.getNextStartedActivity().getData());
		tap(screen, R.id.smsimageviewdetail);
		assertEquals(Uri.parse("sms:5550001"), shadow.getNextStartedActivity().getData());
		tap(screen, R.id.imageviewdetail);
		Intent edit = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		assertEquals(Uri.parse("content://com.android.contacts/contacts/1"), edit.getData());

		detail.onBackPressed();
		assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		assertTrue(detail.isFinishing());
		this.screen.pause().stop().destroy();
		// After destroy, no seek-bar update may stay posted for DetailView.
		assertEquals(0, TestHost.pendingSeekBarUpdates(DetailView.class));
	}

	@Test
	public void deleteRemovesTheLoadedRecordingsOwnFile() throws Exception {
		File older = TestHost.recording("5550001", "2026-12-16", "10_00_00", "1");
		File newer = TestHost.recording("5550001", "2026-12-16", "11_00_00", "2");
		// Times 12_00_10 to 12_00_29 all sort after 11_00_00. Newest first therefore puts these 20
		// on top, the newer clip at row 20 and the older one at row 21.
		for (int i = 0; i < 20; i++) {
			TestHost.recording("5550001", "2026-12-16", "12_00_" + (10 + i), "1");
		}
		DetailView detail = open();
		ListView list = list(detail);
		// Selecting row 19, the last of the first 20, loads the next page; only after that can row
		// 21 be selected.
		list.setSelection(19);
		TestHost.idle();
		list.setSelection(21);
		TestHost.idle();
		assertEquals(22, list.getAdapter().getCount());
		play(detail, 21);
		tap(detail.getWindow().getDecorView(), R.id.delete);
		// Confirming removes the clip loaded in the player, the older one at row 21, and not the
		// newer one.
		TestHost.click(TestHost.dialog(), AlertDialog.BUTTON_POSITIVE);

		assertFalse(older.exists());
		assertTrue(newer.exists());
		assertEquals(21, TestHost.rows());
		assertEquals("No Track Selected..", text(detail.getWindow().getDecorView(), R.id.audioplaying));
		// Scrolling again must reach exactly the 21 remaining rows, so the deleted row is gone and
		// no row repeats.
		list.setSelection(19);
		TestHost.idle();
		assertEquals(21, list.getAdapter().getCount());
	}
}
