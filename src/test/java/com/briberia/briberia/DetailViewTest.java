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
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DetailViewTest {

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
		assertTrue(main.isFinishing());
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(DetailView.class, intent).setup().get();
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
		assertEquals(2, list(detail).getAdapter().getCount());

		tap(screen, R.id.delete);
		assertEquals("Select A Record To Delete", ShadowToast.getTextOfLatestToast());
		tap(screen, R.id.share);
		assertEquals("Select A Record To Share", ShadowToast.getTextOfLatestToast());

		play(detail, 0);
		assertEquals("Alice_2026-12-16_11_00_00", text(screen, R.id.audioplaying));
		tap(screen, R.id.next);
		assertEquals("Alice_2026-12-16_10_00_00", text(screen, R.id.audioplaying));
		tap(screen, R.id.prev);
		tap(screen, R.id.share);
		Intent send = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(newest), send.getParcelableExtra(Intent.EXTRA_STREAM));
		tap(screen, R.id.stop);
		assertEquals("No Track Selected..", text(screen, R.id.audioplaying));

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
	}

	@Test
	public void deleteRemovesTheLoadedRecordingsOwnFile() throws Exception {
		File older = TestHost.recording("5550001", "2026-12-16", "10_00_00", "1");
		File newer = TestHost.recording("5550001", "2026-12-16", "11_00_00", "2");
		DetailView detail = open();
		play(detail, 1);
		tap(detail.getWindow().getDecorView(), R.id.delete);
		TestHost.click(TestHost.dialog(), AlertDialog.BUTTON_POSITIVE);

		assertFalse(older.exists());
		assertTrue(newer.exists());
		assertEquals(1, TestHost.rows());
		assertEquals(1, list(detail).getAdapter().getCount());
		assertEquals("No Track Selected..", text(detail.getWindow().getDecorView(), R.id.audioplaying));
	}
}
