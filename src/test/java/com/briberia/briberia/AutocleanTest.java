/*
 * Drives the autoclean service end to end under Robolectric. Choosing a schedule in Settings arms
 * a repeating alarm, and that alarm's pending intent starts the service, which deletes recordings
 * older than the chosen age. Clips come from TestHost.recording and are dated relative to today
 * through daysAgo, so the age thresholds hold on any day the tests run. Results are read from
 * files on disk, from TestHost.rows() and from the notifications the service posts.
 */
package com.briberia.briberia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AutocleanTest {

	private Application app;

	@Before
	public void setUp() {
		app = TestHost.start();
		new SQLliteHelper(app).insert_audiosource();
	}

	/**
	 * The L suffix makes the product a long. 400 days is 34,560,000,000 ms, which would overflow
	 * an int; 14 days gives 1,209,600,000 ms.
	 */
	private static String daysAgo(int days) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - days * 86400000L));
	}

	private void clean() {
		TestHost.runService(autoclean.class, new Intent(app, autoclean.class));
	}

	private List<Notification> notices() {
		return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
	}

	@Test
	public void dailyAlarmSetInSettingsCleansOldRecordings() throws Exception {
		File old = TestHost.recording("5550001", daysAgo(14), "10_00_00", "1");
		File recent = TestHost.recording("5550002", daysAgo(0), "10_00_00", "1");
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		ListTest.tap(settings.getWindow().getDecorView(), R.id.autoclean);
		TestHost.dialog().getListView().performItemClick(null, 2, 2);
		TestHost.idle();

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		// 86400000 ms is one day, so picking this list item schedules a daily clean.
		assertEquals(86400000L, alarm.interval);
		alarm.operation.send();
		TestHost.idle();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(autoclean.class.getName(), service.getComponent().getClassName());
		// The service's work runs on its own looper, so the old clip still exists until
		// worker.idle() drains that looper.
		ShadowLooper worker = TestHost.startService(autoclean.class, service);
		assertTrue(old.exists());
		worker.idle();

		assertFalse(old.exists());
		assertTrue(recent.exists());
		assertEquals(1, TestHost.rows());
		assertEquals("Note", shadowOf(notices().get(0)).getContentTitle());
		assertTrue(shadowOf(notices().get(0)).getContentText().toString().startsWith("Automatic Call Recorder Autoclean Performed at "));
	}

	@Test
	public void eachChoiceDeletesOnlyRecordingsOlderThanItsAge() throws Exception {
		// Choice n cleans clips older than ages[n-1] days. For choice 3 the old clip is 37 days
		// old and the recent one 23, which straddles 30.
		int[] ages = { 1, 7, 30, 90 };
		for (int choice = 1; choice <= ages.length; choice++) {
			int age = ages[choice - 1];
			File old = TestHost.recording("5550001", daysAgo(age + 7), "10_00_00", "1");
			// Math.max keeps the recent clip from being dated in the future: for age 1, 1 - 7
			// would be -6.
			File recent = TestHost.recording("5550002", daysAgo(Math.max(0, age - 7)), "10_00_00", "1");
			TestHost.setting("autocleaning", choice);
			clean();
			assertFalse("choice " + choice, old.exists());
			assertTrue("choice " + choice, recent.exists());
		}
		int before = TestHost.rows();
		File ancient = TestHost.recording("5550003", daysAgo(400), "10_00_00", "1");
		// Choice 0 must keep even a 400-day-old clip and post no notice. cancelAll clears earlier
		// notices so the emptiness check sees only this run.
		TestHost.setting("autocleaning", 0);
		app.getSystemService(NotificationManager.class).cancelAll();
		clean();
		assertTrue(ancient.exists());
		assertEquals(before + 1, TestHost.rows());
		assertTrue(notices().isEmpty());
		// With the settings rows deleted, the service still removes nothing.
		new SQLliteHelper(app).getWritableDatabase().delete("settingsrecording", null, null);
		clean();
		assertTrue(ancient.exists());
	}

	@Test
	public void bootCompletedReachesBootupListener() {
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(boot, 0);
		assertEquals(BootupListener.class.getName(), receivers.get(0).activityInfo.name);
		app.sendBroadcast(boot);
		TestHost.idle();
	}
}
