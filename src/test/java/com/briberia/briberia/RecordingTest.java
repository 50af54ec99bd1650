/*
 * Tests the recording path. Phone-state changes reach OutgoingIncomingCallReceiver, which
 * configures a MediaRecorder held in a static field. Hanging up starts callrecorderservice, which
 * keeps or discards the clip according to the settings and posts a notice. MediaRecorder under
 * Robolectric writes no file, so the tests create the clip themselves before the service runs.
 * kept() hands the service a prepared intent directly, so each settings rule can be checked
 * without a call.
 */
package com.briberia.briberia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.os.Environment;
import android.telephony.TelephonyManager;

import Billing.IabHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

	private Application app;

	@Before
	public void setUp() {
		app = TestHost.start();
	}

	private ShadowMediaRecorder recorder() {
		// The recorder is read from the receiver's static field, so each call sees the recorder
		// set up for the latest call.
		return shadowOf((MediaRecorder) TestHost.getStatic(OutgoingIncomingCallReceiver.class, "mRecorder"));
	}

	/** The phone's recorder writes the clip while the call lasts; MediaRecorder under Robolectric writes none. */
	private void recordClip() throws IOException {
		new File(recorder().getOutputPath()).createNewFile();
	}

	/**
	 * Hanging up must start callrecorderservice; the returned intent carries the call's details
	 * for the test to check or run.
	 */
	private Intent hangUp() throws IOException {
		recordClip();
		TestHost.phoneState(TelephonyManager.CALL_STATE_IDLE, null);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(callrecorderservice.class.getName(), started.getComponent().getClassName());
		return started;
	}

	private String notice() {
		List<Notification> all = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
		// Returns the text of the newest notification, or null when none is posted.
		return all.isEmpty() ? null : shadowOf(all.get(all.size() - 1)).getContentText().toString();
	}

	@Test
	public void incomingCallIsRecordedStoredAndNotified() throws IOException {
		TestHost.phoneState(TelephonyManager.CALL_STATE_RINGING, "5551234");
		TestHost.phoneState(TelephonyManager.CALL_STATE_OFFHOOK, "5551234");
		assertEquals(MediaRecorder.AudioSource.VOICE_CALL, recorder().getAudioSource());
		String path = recorder().getOutputPath();
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertTrue(path, path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ALLCallRecorded/"));
		// Clips go under ALLCallRecorded in a folder named for today. Each file is named by the
		// time plus a trailing number, with the .AMR extension.
		assertTrue(path, path.matches(".*/" + day + "/\\d\\d_\\d\\d_\\d\\d_\\d+\\.AMR"));

		Intent started = hangUp();
		// Direction 1 marks a call that rang in; the outgoing test expects 2.
		assertEquals("1", started.getStringExtra("CALL_STATE"));
		TestHost.runService(callrecorderservice.class, started);

		Cursor row = new SQLliteHelper(app).display();
		assertEquals(1, row.getCount());
		assertEquals("5551234", row.getString(row.getColumnIndex("number")));
		assertEquals("1", row.getString(row.getColumnIndex("incoming")));
		assertEquals("65", row.getString(row.getColumnIndex("callduration")));
		assertEquals(path, row.getString(row.getColumnIndex("recordlocation")));
		Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals("Automatic Call Recorder", shadowOf(posted).getContentTitle());
		assertEquals("Call Recoded Successfully from 5551234", notice());
	}

	@Test
	public void outgoingCallIsReceivedAndRecordedAsDirectionTwo() throws IOException {
		// An outgoing call reports its number through this broadcast, so going off-hook with no
		// number still records 5559876.
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5559876"));
		TestHost.idle();
		TestHost.phoneState(TelephonyManager.CALL_STATE_OFFHOOK, null);
		Intent started = hangUp();
		assertEquals("2", started.getStringExtra("CALL_STATE"));
		assertEquals("5559876", started.getStringExtra("NUMBER"));
	}

	@Test
	public void storedAudioSourceChoosesTheRecorderSource() throws IOException {
		// Stored choices 0 to 3 select these sources in order. Each pass hangs up so the next
		// off-hook starts a new recording.
		int[] sources = { MediaRecorder.AudioSource.VOICE_CALL, MediaRecorder.AudioSource.VOICE_UPLINK,
				MediaRecorder.AudioSource.VOICE_DOWNLINK, MediaRecorder.AudioSource.MIC };
		for (int choice = 0; choice < sources.length; choice++) {
			TestHost.setting("audiosource", choice);
			TestHost.phoneState(TelephonyManager.CALL_STATE_OFFHOOK, "5551234");
			assertEquals(sources[choice], recorder().getAudioSource());
			hangUp();
		}
	}

	@Test
	public void twoMinuteCapStopsTheRecordingUnlessBought() throws IOException {
		TestHost.phoneState(TelephonyManager.CALL_STATE_OFFHOOK, "5551234");
		// 120000 ms is the two-minute cap on an unpaid recorder.
		assertEquals(120000, recorder().getMaxDuration());
		MediaRecorder capped = (MediaRecorder) TestHost.getStatic(OutgoingIncomingCallReceiver.class, "mRecorder");
		recordClip();
		recorder().getInfoListener().onInfo(capped, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
		assertEquals(callrecorderservice.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Max Duration of 2 mins"));
		TestHost.phoneState(TelephonyManager.CALL_STATE_IDLE, null);
		// The cap already handed the clip to the service, so the later hang-up starts no second
		// service.
		assertNull(shadowOf(app).getNextStartedService());

		// Ownership is reset in finally so no later test sees it. The next recording is still
		// uncapped, because MainActivity stored the purchase at startup.
		IabHelper.setOwned("automaticcallrecorder_unlocktime", true);
		try {
			Robolectric.buildActivity(MainActivity.class).setup();
		} finally {
			IabHelper.setOwned("automaticcallrecorder_unlocktime", false);
		}
		TestHost.phoneState(TelephonyManager.CALL_STATE_OFFHOOK, "5551234");
		assertNotEquals(120000, recorder().getMaxDuration());
	}

	/** Runs the service on a clip as the receiver hands it over; true when row and clip are kept. */
	private boolean kept(String number) throws Exception {
		File clip = new File(app.getFilesDir(), "clip.AMR");
		clip.createNewFile();
		Intent intent = new Intent(app, callrecorderservice.class).putExtra("CLIP_LOCATION", clip.getPath())
				.putExtra("CALL_TIME", "10_00_00").putExtra("CALL_DATE", "2026-12-16").putExtra("NUMBER", number)
				.putExtra("CALL_STATE", "1").putExtra("CLIP_DURATION", 65400);
		int before = TestHost.rows();
		TestHost.runService(callrecorderservice.class, intent);
		boolean stored = TestHost.rows() > before;
		// A row must exist exactly when the clip file survives, so no run leaves a row without its
		// file or a file without its row.
		assertEquals(stored, clip.exists());
		return stored;
	}

	@Test
	public void recorderOffDeletesEveryClip() throws Exception {
		TestHost.setting("recorderonoff", 0);
		assertFalse(kept("5551234"));
		assertEquals("Call Recorder is Turned Off", notice());
	}

	@Test
	public void unnamedChoiceKeepsAllStrangersOrContacts() throws Exception {
		TestHost.contacts.add(new String[] { "5550001", "Alice" });
		assertTrue(kept("5550001"));
		assertTrue(kept("5559999"));
		// unnamed 0 keeps everyone, 1 drops contacts such as Alice, and 2 drops numbers that have
		// no contact.
		TestHost.setting("unnamed", 1);
		assertFalse(kept("5550001"));
		assertEquals("Call from 5550001 not Recorded", notice());
		assertTrue(kept("5559999"));
		TestHost.setting("unnamed", 2);
		assertTrue(kept("5550001"));
		assertFalse(kept("5559999"));
	}

	@Test
	public void exclusionTypeSkipsListedOrKeepsOnlyListed() throws Exception {
		new SQLliteHelper(app).insert_db_exclusion("5550001");
		assertFalse(kept("5550001"));
		assertTrue(kept("5559999"));
		// By default a listed number is skipped; exclusionsettings 0 flips this so only listed
		// numbers are recorded.
		TestHost.setting("exclusionsettings", 0);
		assertTrue(kept("5550001"));
		assertFalse(kept("5559999"));
	}

	@Test
	public void zeroLengthCallLogEntryDeletesTheClip() throws Exception {
		// A last call-log entry for this number with a duration of 0 makes the service delete the
		// clip.
		TestHost.lastCall = new String[] { "5551234", "0" };
		assertFalse(kept("5551234"));
	}

	@Test
	public void notificationsOffPostsNothing() throws Exception {
		TestHost.setting("notification", 0);
		// With notifications off the clip is still kept; only the notice is left out.
		assertTrue(kept("5551234"));
		assertNull(notice());
	}
}
