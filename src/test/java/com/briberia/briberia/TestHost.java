package com.briberia.briberia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the phone's part for the tests: its contacts and call log providers, media files (the
 * player knows only files that exist), and the calls themselves. Each test starts as a fresh process of the app.
 */
final class TestHost {

	/** Contacts as {number, name}; a contact's id is its place in the list plus one. */
	static final List<String[]> contacts = new ArrayList<String[]>();
	/** The newest call-log entry as {number, duration}. */
	static String[] lastCall;

	static Application start() {
		contacts.clear();
		lastCall = new String[] { "5550000", "65" };
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		Robolectric.setupContentProvider(CallLog.class, "call_log");
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			String path = ReflectionHelpers.getField(source, "dataSource");
			return path != null && new File(path).isFile() ? new ShadowMediaPlayer.MediaInfo(65400, 0) : null;
		});
		for (Class<?> screen : new Class<?>[] { MainActivity.class, DetailView.class }) {
			setStatic(screen, "mPlayer", null);
			setStatic(screen, "MEDIA_PLAYING", false);
			setStatic(screen, "MEDIA_PAUSE", false);
			setStatic(screen, "MEDIA_STOP", true);
			setStatic(screen, "CURRENT_TRACK_NUMBER", 0);
			setStatic(screen, "hidecount", 0);
		}
		setStatic(OutgoingIncomingCallReceiver.class, "currstate", "CALL_STATE_IDLE");
		return RuntimeEnvironment.getApplication();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** How many runs of a screen's seek bar task wait in the main thread's queue. */
	static int pendingSeekBarUpdates(Class<?> screen) {
		Object task = getStatic(screen, "SeekBarUpdateTask");
		int count = 0;
		for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
			count += m.getCallback() == task ? 1 : 0;
		}
		return count;
	}

	/** Starts a service as the system does; its worker thread holds the work until the returned looper idles. */
	static ShadowLooper startService(Class<? extends Service> type, Intent intent) {
		ServiceController<? extends Service> service = Robolectric.buildService(type, intent).create();
		ShadowLooper worker = shadowOf((Looper) ReflectionHelpers.getField(service.get(), "mServiceLooper"));
		worker.pause();
		service.startCommand(0, 1);
		return worker;
	}

	static void runService(Class<? extends Service> type, Intent intent) {
		startService(type, intent).idle();
		idle();
	}

	/** A recording row as the recorder service stores it, with its file; returns the file. */
	static File recording(String number, String date, String time, String incoming) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), number + "_" + date + "_" + time + ".AMR");
		file.createNewFile();
		new SQLliteHelper(RuntimeEnvironment.getApplication()).insert_db(number, "1", null, "65", "1", "0", "0", "0", "1",
				file.getPath(), time, incoming, incoming, date);
		return file;
	}

	static void setting(String column, int value) {
		SQLliteHelper sql = new SQLliteHelper(RuntimeEnvironment.getApplication());
		sql.insert_audiosource();
		sql.update_db_settings(column, value);
	}

	static Cursor settings() {
		Cursor cursor = new SQLliteHelper(RuntimeEnvironment.getApplication()).display_settings();
		cursor.moveToFirst();
		return cursor;
	}

	static int rows() {
		Cursor cursor = new SQLliteHelper(RuntimeEnvironment.getApplication()).display();
		cursor.close();
		return cursor.getCount();
	}

	/** The phone moves to a call state and broadcasts it, as the telephony service does. */
	static void phoneState(int state, String incomingNumber) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state, incomingNumber);
		Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		if (incomingNumber != null) {
			intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, incomingNumber);
		}
		app.sendBroadcast(intent);
		idle();
	}

	/** Picks a context menu item on a list row, as a long-press followed by a tap does. */
	static void contextItem(Activity activity, int item, final int position) {
		activity.onContextItemSelected(new RoboMenuItem(item) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		});
		idle();
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return (T) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static void setStatic(Class<?> type, String name, Object value) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static Object getStatic(Class<?> type, String name) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The phone's contacts: phone lookups by number, and picked phone rows by contact id. */
	public static class Contacts extends ReadOnlyProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			String key = uri.getLastPathSegment();
			for (int i = 0; i < contacts.size(); i++) {
				String[] contact = contacts.get(i);
				boolean lookup = uri.getPathSegments().get(0).equals("phone_lookup");
				if (lookup ? contact[0].equals(key) : String.valueOf(i + 1).equals(key)) {
					Object[] row = new Object[projection.length];
					for (int c = 0; c < projection.length; c++) {
						row[c] = projection[c].equals("display_name") ? contact[1]
								: projection[c].equals("_id") ? String.valueOf(i + 1) : contact[0];
					}
					cursor.addRow(row);
				}
			}
			return cursor;
		}
	}

	/** The phone's call log, newest entry only. */
	public static class CallLog extends ReadOnlyProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { lastCall[0], lastCall[1], "1" });
			return cursor;
		}
	}

	abstract static class ReadOnlyProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
