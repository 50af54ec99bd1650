/*
 * Tests MainActivity, the recordings list: row layout, paging, the player bar, context-menu
 * actions, the rating prompt, the options menu, the purchase check at startup and analytics
 * reporting. Each test starts a fresh app through TestHost with two contacts, Alice 5550001 and
 * Bob 5550002, and adds clips with TestHost.recording. start() builds the activity and keeps its
 * controller for later lifecycle steps. The small static view helpers here are shared with
 * DetailViewTest; the clicking helper idles the main looper so posted work finishes before
 * anything is asserted.
 */
package com.briberia.briberia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ListTest {

	private Application app;
	private ActivityController<MainActivity> screen;

	@Before
	public void setUp() {
		app = TestHost.start();
		TestHost.contacts.add(new String[] { "5550001", "Alice" });
		TestHost.contacts.add(new String[] { "5550002", "Bob" });
	}

	private MainActivity start() {
		screen = Robolectric.buildActivity(MainActivity.class).setup();
		return screen.get();
	}

	static ListView list(Activity activity) {
		return TestHost.find(activity.getWindow().getDecorView(), ListView.class);
	}

	/**
	 * Builds a fresh row from the adapter with no recycled view, so the row reflects the adapter's
	 * current data rather than what is on screen.
	 */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the resource id the drawable was inflated from, or -1 when it was not made from a
	 * resource, such as a decoded contact photo.
	 */
	static int image(View root, int id) {
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static void tap(View root, int id) {
		root.findViewById(id).performClick();
		TestHost.idle();
	}

	@Test
	public void listShowsNewestFirstWithDateHeadersNamesAndDirections() throws Exception {
		TestHost.recording("5550001", "2026-12-15", "09_00_00", "2");
		TestHost.recording("5559999", "2026-12-16", "10_15_30", "1");
		TestHost.recording("5550001", "2026-12-16", "11_00_00", "2");
		// Bytes served for this photo URI reach the first row, Alice's, which is why its image
		// below reports -1 rather than a resource id.
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(Uri.parse("content://com.android.contacts/contacts/1/photo"),
				() -> app.getResources().openRawResource(R.drawable.audio));
		ListView list = list(start());
		assertEquals(3, list.getAdapter().getCount());

		View first = row(list, 0);
		// A date header shows only on the first row of each day. Row 1 shares 2026-12-16 with row
		// 0 and hides it, while row 2 starts 2026-12-15 and shows it.
		assertEquals(View.VISIBLE, first.findViewById(R.id.date).getVisibility());
		assertEquals("2026-12-16", text(first, R.id.date));
		assertEquals("Alice", text(first, R.id.name));
		assertEquals("5550001", text(first, R.id.phonenumber));
		// Direction 2 shows the outgoing arrow and direction 1 the incoming one. The stored time
		// 11_00_00 is shown as 11:00:00.
		assertEquals(R.drawable.arrowoutgo, image(first, R.id.calldirect));
		assertEquals("11:00:00", text(first, R.id.time));
		assertEquals("65 Sec", text(first, R.id.callduration));
		assertEquals(-1, image(first, R.id.imageview));

		View second = row(list, 1);
		assertEquals(View.GONE, second.findViewById(R.id.date).getVisibility());
		// For an unknown number, the number goes in the name field and the number field reads No
		// Name.
		assertEquals("5559999", text(second, R.id.name));
		assertEquals("No Name", text(second, R.id.phonenumber));
		assertEquals(R.drawable.arrowinco, image(second, R.id.calldirect));

		View third = row(list, 2);
		assertEquals(View.VISIBLE, third.findViewById(R.id.date).getVisibility());
		assertEquals("2026-12-15", text(third, R.id.date));
	}

	@Test
	public void nextPageLoadsOnlyWhenScrolledToTheEnd() throws Exception {
		// Clips 5551010 to 5551030 get times 10_00_10 to 10_00_30, so newest first puts 5551030 at
		// row 0 and 5551010 last.
		for (int i = 0; i < 21; i++) {
			TestHost.recording("55510" + (10 + i), "2026-12-16", "10_00_" + (10 + i), "1");
		}
		ListView list = list(start());
		// The first page holds 20 rows; the 21st appears only after row 19, the end of the page,
		// is selected.
		assertEquals(20, list.getAdapter().getCount());
		assertEquals("5551030", text(row(list, 0), R.id.name));
		list.setSelection(19);
		TestHost.idle();
		assertEquals(21, list.getAdapter().getCount());
		assertEquals("5551010", text(row(list, 20), R.id.name));
		list.setSelection(20);
		TestHost.idle();
		// Pausing and resuming reloads the list back to its first 20 rows, so scrolling must fetch
		// the 21st row again.
		screen.pause().resume();
		assertEquals(20, list.getAdapter().getCount());
		list.setSelection(19);
		TestHost.idle();
		assertEquals(21, list.getAdapter().getCount());
	}

	@Test
	public void playerPlaysPausesSkipsSeeksStopsAndHides() throws Exception {
		TestHost.recording("5550002", "2026-12-16", "10_00_00", "1");
		TestHost.recording("5550001", "2026-12-16", "11_00_00", "2");
		MainActivity activity = start();
		ListView list = list(activity);
		// Playing from row 0's context menu loads the newest clip, labelled name_date_time, and
		// the button turns into pause.
		TestHost.contextItem(activity, R.id.play, 0);
		assertEquals("Alice_2026-12-16_11_00_00", text(activity.getWindow().getDecorView(), R.id.audioplaying));
		assertEquals(R.drawable.pause, image(activity.getWindow().getDecorView(), R.id.play));

		View bar = activity.getWindow().getDecorView();
		tap(bar, R.id.play);
		assertEquals(R.drawable.play, image(bar, R.id.play));
		tap(bar, R.id.play);
		assertEquals(R.drawable.pause, image(bar, R.id.play));
		// The shown time follows the main looper's clock, so 3 simulated seconds read as 3 Sec.
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("3 Sec", text(bar, R.id.audiotime));
		SeekBar seek = bar.findViewById(R.id.seekbar);
		// Seek progress is in milliseconds: 20000 is shown as 20 Sec once the posted update runs.
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 20000, true);
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(10));
		assertEquals("20 Sec", text(bar, R.id.audiotime));

		tap(bar, R.id.next);
		assertEquals("Bob_2026-12-16_10_00_00", text(bar, R.id.audioplaying));
		// Row 1 is the last row, so next past it shows a toast, clears the player and disables
		// play.
		tap(bar, R.id.next);
		assertEquals("Invalid Next Track..", ShadowToast.getTextOfLatestToast());
		assertEquals("No Track Selected..", text(bar, R.id.audioplaying));
		assertFalse(bar.findViewById(R.id.play).isEnabled());
		TestHost.contextItem(activity, R.id.play, 1);
		tap(bar, R.id.prev);
		assertEquals("Alice_2026-12-16_11_00_00", text(bar, R.id.audioplaying));
		// Prev before row 0 behaves the same way as next past the last row.
		tap(bar, R.id.prev);
		assertEquals("Invalid Previous Track..", ShadowToast.getTextOfLatestToast());
		assertEquals("No Track Selected..", text(bar, R.id.audioplaying));
		assertFalse(bar.findViewById(R.id.play).isEnabled());

		// Hiding shows the mini player with the placeholder image and hides the list; a second tap
		// restores both.
		tap(bar, R.id.hidenorm);
		assertEquals(View.VISIBLE, bar.findViewById(R.id.mplay).getVisibility());
		assertEquals(R.drawable.noimage, image(bar, R.id.imageplay));
		assertEquals(R.drawable.unhide, image(bar, R.id.hidenorm));
		assertEquals(View.GONE, list.getVisibility());
		tap(bar, R.id.hidenorm);
		assertEquals(View.GONE, bar.findViewById(R.id.mplay).getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());

		TestHost.contextItem(activity, R.id.play, 0);
		TestHost.contextItem(activity, R.id.play, 1);
		// Starting a second clip while one plays leaves one pending seek-bar update, not two.
		assertEquals(1, TestHost.pendingSeekBarUpdates(MainActivity.class));
		tap(bar, R.id.stop);
		assertEquals("Stopped", text(bar, R.id.audiotime));
		assertEquals("No Track Selected..", text(bar, R.id.audioplaying));
		screen.pause().stop().destroy();
		// Destroying the screen removes the last pending update.
		assertEquals(0, TestHost.pendingSeekBarUpdates(MainActivity.class));
	}

	@Test
	public void deleteAsksThenRemovesRowAndFileAndStopsThePlayer() throws Exception {
		File older = TestHost.recording("5550002", "2026-12-16", "10_00_00", "1");
		File newer = TestHost.recording("5550001", "2026-12-16", "11_00_00", "2");
		MainActivity activity = start();
		TestHost.contextItem(activity, R.id.play, 0);
		// Row 0 is already loaded in the player, so deleting it must also stop playback.
		TestHost.contextItem(activity, R.id.delete, 0);
		AlertDialog dialog = TestHost.dialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Name: Alice\nNumber: 5550001\nTime: 11:00:00"));
		TestHost.click(dialog, AlertDialog.BUTTON_POSITIVE);

		assertFalse(newer.exists());
		assertTrue(older.exists());
		assertEquals(1, TestHost.rows());
		assertEquals("No Track Selected..", text(activity.getWindow().getDecorView(), R.id.audioplaying));
		// After a delete, the activity finishes and starts MainActivity again.
		assertTrue(activity.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shareCallMessageAndDontRecordActOnTheRow() throws Exception {
		File clip = TestHost.recording("5550001", "2026-12-16", "11_00_00", "2");
		MainActivity activity = start();
		ShadowActivity shadow = shadowOf(activity);

		TestHost.contextItem(activity, R.id.share, 0);
		// The intent inside the chooser carries the clip's file URI as its stream.
		Intent chooser = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(clip), send.getParcelableExtra(Intent.EXTRA_STREAM));

		TestHost.contextItem(activity, R.id.call, 0);
		Intent call = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:5550001"), call.getData());

		TestHost.contextItem(activity, R.id.message, 0);
		assertEquals(Uri.parse("sms:5550001"), shadow.getNextStartedActivity().getData());

		TestHost.contextItem(activity, R.id.dontrecord, 0);
		// Don't record stores the row's number, so check_numberexist then finds it.
		assertTrue(new SQLliteHelper(app).check_numberexist("5550001"));
	}

	@Test
	public void backShowsRatingPromptUntilTurnedOff() {
		MainActivity first = start();
		first.onBackPressed();
		AlertDialog prompt = TestHost.dialog();
		assertEquals("Rate This App", shadowOf(prompt).getTitle());
		// Declining the prompt still lets back close the screen.
		TestHost.click(prompt, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(first.isFinishing());

		MainActivity second = start();
		second.onBackPressed();
		prompt = TestHost.dialog();
		CheckBox never = prompt.findViewById(R.id.reviewchkbx);
		// Each tap flips the review column: the first writes 0, the second 1 and the third 0
		// again, which leaves the prompt turned off.
		never.performClick();
		assertEquals(0, TestHost.settings().getInt(TestHost.settings().getColumnIndex("review")));
		never.performClick();
		assertEquals(1, TestHost.settings().getInt(TestHost.settings().getColumnIndex("review")));
		never.performClick();
		TestHost.click(prompt, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Uri.parse("market://details?id=com.briberia.briberia"), shadowOf(second).getNextStartedActivity().getData());
		assertTrue(second.isFinishing());

		MainActivity third = start();
		third.onBackPressed();
		assertTrue(third.isFinishing());
		// The third back closes the screen at once with no new dialog, so the last shown dialog is
		// still the earlier prompt.
		assertSame(prompt, TestHost.dialog());
	}

	@Test
	public void optionsMenuOpensSettingsHelpAndBuyPro() throws Exception {
		MainActivity activity = start();
		ShadowActivity shadow = shadowOf(activity);
		shadow.clickMenuItem(R.id.action_settings);
		assertEquals(Settings.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		shadow.clickMenuItem(R.id.help);
		Intent help = shadow.getNextStartedActivity();
		Activity helpScreen = Robolectric.buildActivity(webview.class, help).setup().get();
		WebView page = TestHost.find(helpScreen.getWindow().getDecorView(), WebView.class);
		assertEquals("file:///android_asset/help.html", shadowOf(page).getLastLoadedUrl());
		// read() returns -1 on an empty stream, so a positive first byte shows that the bundled
		// help page has content.
		assertTrue(app.getAssets().open("help.html").read() > 0);

		shadow.clickMenuItem(R.id.buypro);
		TestHost.click(TestHost.dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Uri.parse("market://details?id=com.automaticcallrecorderpro.automaticcallrecorderpro"),
				shadow.getNextStartedActivity().getData());
	}

	@Test
	public void purchasesAtStartStoreUnpaid() {
		// Both purchase flags start at 1; with nothing owned, startup writes 0 over them.
		TestHost.setting("removeduration", 1);
		TestHost.setting("removeads", 1);
		start();
		Cursor settings = TestHost.settings();
		assertEquals(0, settings.getInt(settings.getColumnIndex("removeduration")));
		assertEquals(0, settings.getInt(settings.getColumnIndex("removeads")));
	}

	@Test
	public void deviceWithoutPhoneIsToldAndClosed() {
		// With no phone radio, the screen shows the unsupported dialog, and its negative button
		// finishes the activity.
		shadowOf(app.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		MainActivity activity = start();
		AlertDialog dialog = TestHost.dialog();
		assertEquals("Call not Spported", shadowOf(dialog).getTitle());
		TestHost.click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void everyScreenReportsStartAndStopToAnalytics() {
		// NAME and NUMBER are the extras DetailView is opened with; the same intent is passed to
		// every screen.
		Intent intent = new Intent().putExtra("NAME", "Alice").putExtra("NUMBER", "5550001");
		for (Class<? extends Activity> screen : java.util.Arrays.asList(MainActivity.class, DetailView.class,
				Settings.class, ExclusionTab.class, FileExplorer.class, webview.class)) {
			// The log is cleared for each screen so each check sees only that screen's EasyTracker
			// lines.
			ShadowLog.clear();
			Robolectric.buildActivity(screen, intent).setup().stop();
			String name = screen.getSimpleName();
			assertTrue(name, ShadowLog.getLogsForTag("EasyTracker").stream().anyMatch(l -> l.msg.equals("activityStart " + name)));
			assertTrue(name, ShadowLog.getLogsForTag("EasyTracker").stream().anyMatch(l -> l.msg.equals("activityStop " + name)));
		}
	}
}
