/*
 * Robolectric tests drive the settings screen, the folder chooser and the exclusion list through
 * taps and dialogs, then check the stored settings row, the exclusion table, toasts, launched
 * activities and folders under external storage. setUp gives each test a fresh app host and a
 * settings row before any screen is built. stored reads one column back from that row after each
 * action, and started pops the class of the activity a screen launched.
 */
package com.briberia.briberia;

import static com.briberia.briberia.ListTest.list;
import static com.briberia.briberia.ListTest.row;
import static com.briberia.briberia.ListTest.tap;
import static com.briberia.briberia.ListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private Application app;
	/**
	 * External storage root, where the chooser browses and where the default recordings folder
	 * sits.
	 */
	private File root;

	@Before
	public void setUp() {
		// Clears the fake contacts, registers the providers and resets the screens' statics, so it
		// must run before any screen is built.
		app = TestHost.start();
		// Seeds the settings row that stored and the screens read.
		new SQLliteHelper(app).insert_audiosource();
		root = Environment.getExternalStorageDirectory();
	}

	/**
	 * Opens a new cursor each call, so it sees every write made since the last one.
	 */
	private static int stored(String column) {
		Cursor settings = TestHost.settings();
		return settings.getInt(settings.getColumnIndex(column));
	}

	/**
	 * Pops the next started intent, so a second call sees the launch after it.
	 */
	private static String started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void settingsShowStoredValuesAndStoreEveryChoice() {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		CheckBox recorder = settings.findViewById(R.id.chkbxonoff);
		CheckBox notification = settings.findViewById(R.id.chkbxnoti);
		assertTrue(recorder.isChecked());
		assertTrue(notification.isChecked());
		recorder.performClick();
		notification.performClick();
		// One click each turns the stored value from 1 to 0, and a second click on the recorder
		// turns it back to 1.
		assertEquals(0, stored("recorderonoff"));
		assertEquals(0, stored("notification"));
		recorder.performClick();
		assertEquals(1, stored("recorderonoff"));

		// Parallel arrays in which the dialog position tapped becomes the stored value, e.g.
		// position 3 in the audio source dialog stores 3.
		int[] rows = { R.id.audiosource, R.id.recornunamed, R.id.exclusionsettings };
		String[] columns = { "audiosource", "unnamed", "exclusionsettings" };
		int[] taps = { 3, 2, 0 };
		for (int i = 0; i < rows.length; i++) {
			tap(settings.getWindow().getDecorView(), rows[i]);
			TestHost.dialog().getListView().performItemClick(null, taps[i], taps[i]);
			// Runs work the dialog posted to the main looper before the value is read back.
			TestHost.idle();
			// The column name is the assertion message, so a failure names the setting.
			assertEquals(columns[i], taps[i], stored(columns[i]));
		}

		tap(settings.getWindow().getDecorView(), R.id.removerestriction);
		tap(settings.getWindow().getDecorView(), R.id.buycallrecorder);
		assertEquals(0, stored("removeduration"));
		assertEquals(0, stored("removeads"));

		assertEquals(root.getAbsolutePath() + "/ALLCallRecorded/", text(settings.getWindow().getDecorView(), R.id.dstpath));
		tap(settings.getWindow().getDecorView(), R.id.destination);
		assertEquals(FileExplorer.class.getName(), started(settings));
		// Opening the chooser also finishes Settings.
		assertTrue(settings.isFinishing());
	}

	@Test
	public void contactPickerAddsTheNumberToExclusion() {
		// Contact id 1 is list index 0 plus one, which is how the data/1 pick below resolves.
		TestHost.contacts.add(new String[] { "5550001", "Alice" });
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		tap(settings.getWindow().getDecorView(), R.id.addtoexclusion);
		Intent pick = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, pick.getType());
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
		assertEquals("5550001 Added to Exclusion List.", ShadowToast.getTextOfLatestToast());
		assertTrue(new SQLliteHelper(app).check_numberexist("5550001"));

		// data/2 matches no contact, so no new toast appears and no empty number is stored.
		tap(settings.getWindow().getDecorView(), R.id.addtoexclusion);
		shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/data/2")));
		assertEquals("5550001 Added to Exclusion List.", ShadowToast.getTextOfLatestToast());
		assertFalse(new SQLliteHelper(app).check_numberexist(""));
	}

	/**
	 * Collects the folder name text of every adapter row, in display order.
	 */
	private static List<String> folders(ListView list) {
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			shown.add(text(row(list, i), R.id.foldername));
		}
		return shown;
	}

	@Test
	public void folderChooserBrowsesClimbsAndSavesTheNextRecordingsFolder() throws Exception {
		// notes.txt is a plain file and inner is nested one level down, so only a and b appear at
		// the root.
		new File(root, "b/inner").mkdirs();
		new File(root, "a").mkdirs();
		new File(root, "notes.txt").createNewFile();
		FileExplorer explorer = Robolectric.buildActivity(FileExplorer.class).setup().get();
		ListView list = list(explorer);
		TextView path = explorer.findViewById(R.id.parent);
		assertEquals(Arrays.asList("a", "b"), folders(list));

		// Row 1 is b, so the chooser descends into it.
		list.performItemClick(row(list, 1), 1, 1);
		assertEquals(root.getPath() + "/b", path.getText().toString());
		assertEquals(Arrays.asList("inner"), folders(list));
		explorer.onBackPressed();
		assertEquals(root.getPath(), path.getText().toString());
		assertEquals(Arrays.asList("a", "b"), folders(list));
		// Back at the root leaves the chooser for Settings instead of climbing higher.
		explorer.onBackPressed();
		assertEquals(Settings.class.getName(), started(explorer));
		assertTrue(explorer.isFinishing());

		FileExplorer chooser = Robolectric.buildActivity(FileExplorer.class).setup().get();
		// Picks a and saves it, after which an off-hook call must record into root/a/.
		list(chooser).performItemClick(row(list(chooser), 0), 0, 0);
		TestHost.find(chooser.getWindow().getDecorView(), Button.class).performClick();
		assertEquals(Settings.class.getName(), started(chooser));
		TestHost.phoneState(TelephonyManager.CALL_STATE_OFFHOOK, "5551234");
		ShadowMediaRecorder recorder = shadowOf((MediaRecorder) TestHost.getStatic(OutgoingIncomingCallReceiver.class, "mRecorder"));
		assertTrue(recorder.getOutputPath(), recorder.getOutputPath().startsWith(root.getPath() + "/a/"));
	}

	@Test
	public void newFolderIsCreatedOnceAndNeedsAName() {
		FileExplorer explorer = Robolectric.buildActivity(FileExplorer.class).setup().get();
		Button save = TestHost.find(explorer.getWindow().getDecorView(), Button.class);
		// The new folder button is the second child of the save button's parent layout.
		Button newFolder = (Button) ((ViewGroup) save.getParent()).getChildAt(1);
		// A new name, a repeat of it and an empty name; the last two both get the already-exists
		// toast.
		String[] names = { "calls", "calls", "" };
		String[] toasts = { "Folder Created Successfully.", "Can Not Create Folder. Folder Name Already Exist.",
				"Can Not Create Folder. Folder Name Already Exist." };
		for (int i = 0; i < names.length; i++) {
			newFolder.performClick();
			AlertDialog dialog = TestHost.dialog();
			((EditText) dialog.findViewById(R.id.EditText)).setText(names[i]);
			TestHost.click(dialog, AlertDialog.BUTTON_POSITIVE);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
		assertTrue(new File(root, "calls").isDirectory());
		// Only one calls folder exists, despite the repeated attempt.
		assertEquals(Arrays.asList("calls"), folders(list(explorer)));
	}

	@Test
	public void exclusionListShowsNamesRemovesOnYesAndLeadsAway() {
		// 5550001 has a contact name and 5559999 has none.
		TestHost.contacts.add(new String[] { "5550001", "Alice" });
		SQLliteHelper sql = new SQLliteHelper(app);
		sql.insert_db_exclusion("5550001");
		sql.insert_db_exclusion("5559999");
		ExclusionTab tab = Robolectric.buildActivity(ExclusionTab.class).setup().get();
		ListView list = list(tab);
		assertEquals(2, list.getAdapter().getCount());
		// The later insert is shown first; for an unnamed number, the name view holds the number
		// and the number view says No Name.
		assertEquals("5559999", text(row(list, 0), R.id.name));
		assertEquals("No Name", text(row(list, 0), R.id.phonenumber));
		assertEquals("Alice", text(row(list, 1), R.id.name));

		list.performItemClick(row(list, 0), 0, 0);
		// Confirming removes the row from the table and from the list adapter.
		TestHost.click(TestHost.dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("Contact Deleted Successfully.", ShadowToast.getTextOfLatestToast());
		assertFalse(sql.check_numberexist("5559999"));
		assertEquals(1, list.getAdapter().getCount());

		// The image leads to Settings and the text leads to MainActivity, and the tab finishes
		// itself.
		tap(tab.getWindow().getDecorView(), R.id.store_image);
		assertEquals(Settings.class.getName(), started(tab));
		tap(tab.getWindow().getDecorView(), R.id.text_view);
		assertEquals(MainActivity.class.getName(), started(tab));
		assertTrue(tab.isFinishing());
	}
}
