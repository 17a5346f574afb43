/*
 * Drives the call-volume service end to end. Each phone-state broadcast runs the app's receivers
 * on the main looper. Every service start they make is checked against the manifest and handed to
 * one long-lived service instance. A fake microphone feeds square-wave blocks whose levels the
 * tests work out with shiftedDb, and tests then check the voice volume, the stored per-number
 * level, toasts and screens.
 */
package com.velbevel.smartcallvolume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.velbevel.smartcallvolume.config.Config;
import com.velbevel.smartcallvolume.config.SmartCallVoluemApplication;
import com.velbevel.smartcallvolume.databases.DataBaseHelper;
import com.velbevel.smartcallvolume.service.SmartCallVolumeServece;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the phone: broadcasts call states to the app, resolves each service start through the
 * manifest and drives the service with it, and serves known blocks as the microphone.
 */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {

	private static final int VOICE = AudioManager.STREAM_VOICE_CALL;

	private Application app;
	private AudioManager audio;
	private DataBaseHelper db;
	/**
	 * Built on the first delivered start and reused after it, so what the service keeps between
	 * ringing, answer and hang-up survives, such as mTempNoise.
	 */
	private ServiceController<SmartCallVolumeServece> service;
	private int startId;
	private Microphone microphone;

	/** One block of each amplitude (a square wave), then each read waits until the reader stops. */
	static class Microphone implements ShadowAudioRecord.AudioRecordSource {
		final int[] amplitudes;
		final AtomicInteger reads = new AtomicInteger();
		final CountDownLatch drained = new CountDownLatch(1);
		volatile AudioRecord record;

		Microphone(int... amplitudes) {
			this.amplitudes = amplitudes;
			// Every AudioRecord built after this reads from this Microphone, and the last one is
			// kept so its state can be checked after release.
			ShadowAudioRecord.setSourceProvider(record -> {
				this.record = record;
				return this;
			});
		}

		@Override
		public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
			// The counter also counts the read that blocks, so three amplitudes give four reads,
			// as the test-screen test checks.
			int block = reads.getAndIncrement();
			// Once every block has been served, the reader is held here until its thread is
			// interrupted, which ends the read with 0 samples.
			if (block >= amplitudes.length) {
				drained.countDown();
				try {
					Thread.sleep(60000);
				} catch (InterruptedException stopped) {
					return 0;
				}
			}
			// Samples alternate +a and -a, so every sample has size a and the block's RMS is
			// exactly a; 32767 still fits a short when negated.
			for (int i = 0; i < size; i++) {
				data[offset + i] = (short) (i % 2 == 0 ? amplitudes[block] : -amplitudes[block]);
			}
			return size;
		}

		void awaitDrained() throws InterruptedException {
			assertTrue(drained.await(10, TimeUnit.SECONDS));
		}

		/** Waits until the reader has given the recorder back. */
		void awaitReleased() throws InterruptedException {
			// Polls up to 100 times, 100 ms each, ten seconds in all. It needs a recorder to have
			// been built, since record is set only by the provider.
			for (int wait = 0; wait < 100 && record.getState() != AudioRecord.STATE_UNINITIALIZED; wait++) {
				Thread.sleep(100);
			}
			assertEquals(AudioRecord.STATE_UNINITIALIZED, record.getState());
		}
	}

	/** What the service's noise reading gives for a block of this amplitude. */
	static double shiftedDb(int amplitude) {
		// Worked for 100: 10·log10(100²/32768²) is -50.31, and adding 100.6 gives 50.29. The float
		// 0.6f widens to about 0.60000002, which is more than the 1e-9 tolerance the asserts use,
		// so its type matters.
		return 10 * Math.log10((double) amplitude * amplitude / (32768.0 * 32768.0)) + 0.6f + 100;
	}

	@Before
	public void setUp() throws Exception {
		// Clears the FileManager singleton first so that this test's preference writes are the
		// ones the app reads.
		ScreensTest.resetFileManager();
		app = RuntimeEnvironment.getApplication();
		audio = (AudioManager) app.getSystemService(Application.AUDIO_SERVICE);
		db = SmartCallVoluemApplication.sDatabases;
	}

	private static double toastedNoise() {
		// Expects the latest toast to read "noise = " followed by a number; any other toast makes
		// parseDouble throw.
		return Double.parseDouble(ShadowToast.getTextOfLatestToast().replace("noise = ", ""));
	}

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		// Receivers run only when the main looper idles, and only after that have they started any
		// services to deliver.
		shadowOf(Looper.getMainLooper()).idle();
		deliverStartedServices();
	}

	private void phoneState(String state, String number) {
		broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, state)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
	}

	private void deliverStartedServices() {
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			ResolveInfo target = app.getPackageManager().resolveService(started, 0);
			// Checks that the manifest routes the intent to the service, so a start the system
			// could not resolve fails here.
			assertEquals(SmartCallVolumeServece.class.getName(), target.serviceInfo.name);
			if (service == null) {
				service = Robolectric.buildService(SmartCallVolumeServece.class, started).create();
			}
			service.withIntent(started).startCommand(0, ++startId);
		}
	}

	/** A call of one number rings and measures a block of each amplitude. */
	private void ring(String number, int... amplitudes) throws InterruptedException {
		// The microphone must exist before the ringing broadcast, because measuring starts while
		// that start is handled.
		microphone = new Microphone(amplitudes);
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
		// Returns only once every block has been read, so the noise value is complete before the
		// test answers.
		microphone.awaitDrained();
	}

	private void ringAndAnswer(String number, int... amplitudes) throws InterruptedException {
		ring(number, amplitudes);
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
	}

	private void hangUp() {
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
	}

	@Test
	public void callSetsLearnedVolumeStepsByNoiseAndLearnsOnHangUp() throws Exception {
		db.insertList("0101", 5, 0);
		audio.setStreamVolume(VOICE, 2, 0);

		// The stored 5 for 0101 replaces the current 2 as soon as the phone rings, before any
		// noise is known.
		ring("0101", 100);
		assertEquals(5, audio.getStreamVolume(VOICE));
		assertEquals(app.getString(R.string.call_value_setting), ShadowToast.getTextOfLatestToast());
		// Answering adds the noise step: 100 is 50.29 dB, a +2 band, so 5 becomes 7.
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
		assertEquals(shiftedDb(100), toastedNoise(), 1e-9);
		assertEquals(7, audio.getStreamVolume(VOICE));

		audio.setStreamVolume(VOICE, 6, 0);
		// Hang-up puts back the 2 from before the call and stores 6 minus the +2 step, which is 4,
		// for 0101.
		hangUp();
		assertEquals(2, audio.getStreamVolume(VOICE));
		assertEquals(4, db.selectList("0101"));
		assertEquals(AdPopupActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// An outgoing call measures too: 30 is 39.83 dB, a 0 step, so the 3 at hang-up is stored
		// as 3 while 0101 keeps its own 4.
		microphone = new Microphone(30);
		broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "0202"));
		microphone.awaitDrained();
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
		audio.setStreamVolume(VOICE, 3, 0);
		hangUp();
		assertEquals(3, db.selectList("0202"));
		assertEquals(4, db.selectList("0101"));
	}

	@Test
	public void noiseIsTheMeanOfTheShiftedDbOfTheBlocks() throws Exception {
		// a silent block has no dB and is left out
		ringAndAnswer("0101", 0, 100, 1000);

		// The mean of 50.29 and 70.29 is about 60.29, and mTempNoise keeps its truncated 60.
		double mean = (shiftedDb(100) + shiftedDb(1000)) / 2;
		assertEquals(mean, toastedNoise(), 1e-9);
		assertEquals((int) mean, service.get().mTempNoise);
		microphone.awaitReleased();
		hangUp();
	}

	@Test
	public void missedCallLearnsTheVolumeAsItIsAndARepeatedIdleKeepsTheVolume() throws Exception {
		db.insertList("0101", 5, 0);
		audio.setStreamVolume(VOICE, 2, 0);
		ring("0101", 100);
		// When the call is not answered, no noise step applies: the volume set at ringing, 5, is
		// stored unchanged and 2 comes back.
		hangUp();
		assertEquals(2, audio.getStreamVolume(VOICE));
		assertEquals(5, db.selectList("0101"));

		audio.setStreamVolume(VOICE, 4, 0);
		// A second idle with no call in between leaves the user's 4 alone, so only the idle that
		// ends a call restores the volume.
		hangUp();
		assertEquals(4, audio.getStreamVolume(VOICE));
	}

	@Test
	public void noiseStepsTheVolumeByBand() throws Exception {
		// amplitude -> shifted dB: 1 -> 10, 30 -> 39, 100 -> 50, 330 -> 60, 32767 -> 100
		int[][] steps = {{1, -2}, {30, 0}, {100, 2}, {330, 4}, {32767, 0}};
		// By the learning rule the first test shows, each hang-up stores 3 plus the step minus the
		// step, which is 3, so every ring starts from 3 again.
		for (int[] step : steps) {
			audio.setStreamVolume(VOICE, 3, 0);
			ringAndAnswer("0101", step[0]);
			// The loudest block, 100.6 dB, gets no step at all, unlike the +4 of 60.66 dB.
			assertEquals("amplitude " + step[0], 3 + step[1], audio.getStreamVolume(VOICE));
			hangUp();
		}
	}

	@Test
	public void volumesAreClampedToTheStreamRange() throws Exception {
		int max = audio.getStreamMaxVolume(VOICE);
		db.insertList("0101", max + 2, 0);
		// The stored max+2 plus the +4 of amplitude 330 would be max+6; the stream caps it at max.
		ringAndAnswer("0101", 330);
		assertEquals(max, audio.getStreamVolume(VOICE));
		hangUp();

		db.updateList("0101", 1, 0);
		// The stored 1 plus the -2 of amplitude 1 is -1, which ends at 0.
		ringAndAnswer("0101", 1);
		assertEquals(0, audio.getStreamVolume(VOICE));
		hangUp();
	}

	@Test
	public void noiseSettingOffLeavesTheVolume() throws Exception {
		// With noise off, answering changes nothing and no block is read, so hang-up stores the 3
		// unchanged.
		app.getSharedPreferences(Config.PERFERENCES_NAME, 0).edit().putBoolean(Config.NOISE_SETTING, false).commit();
		audio.setStreamVolume(VOICE, 3, 0);
		microphone = new Microphone(330);
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "0101");
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
		assertEquals(3, audio.getStreamVolume(VOICE));
		assertEquals(0, microphone.reads.get());
		hangUp();
		assertEquals(3, db.selectList("0101"));
	}

	@Test
	public void storeRules() {
		// An unknown number gives NO_DATA. An empty number is refused with -1 on both insert and
		// update and leaves no row.
		assertEquals(Config.NO_DATA, db.selectList("0909"));
		assertEquals(-1, db.insertList("", 3, 0));
		assertEquals(-1, db.updateList("", 3, 0));
		assertTrue(db.selectList().isEmpty());
		db.insertList("0909", 3, 40);
		db.updateList("0909", 6, 50);
		assertEquals(6, db.selectList("0909"));
	}

	@Test
	public void adPopupShowsTheAdOfTheLocaleAndCloses() {
		AdPopupActivity popup = Robolectric.buildActivity(AdPopupActivity.class).setup().get();
		assertEquals(android.view.View.VISIBLE, popup.findViewById(R.id.admob).getVisibility());
		assertEquals(android.view.View.GONE, popup.findViewById(R.id.adpost).getVisibility());
		// The popup closes itself at 3000 ms: it is still open at 2900 and finishing 100 ms later.
		shadowOf(Looper.getMainLooper()).idleFor(2900, TimeUnit.MILLISECONDS);
		assertFalse(popup.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		assertTrue(popup.isFinishing());

		// The ko-rKR locale swaps which banner is visible, showing adpost instead of admob.
		RuntimeEnvironment.setQualifiers("ko-rKR");
		AdPopupActivity korean = Robolectric.buildActivity(AdPopupActivity.class).setup().get();
		assertEquals(android.view.View.VISIBLE, korean.findViewById(R.id.adpost).getVisibility());
		assertEquals(android.view.View.GONE, korean.findViewById(R.id.admob).getVisibility());
		korean.findViewById(R.id.adpopup_ok_btn).performClick();
		assertTrue(korean.isFinishing());
	}

	private void assertSends(TestActivity test, int button, String action, String stateEnd) {
		test.findViewById(button).performClick();
		// Checks only the started intent; it is never delivered, so no service runs for these
		// buttons.
		Intent sent = shadowOf(app).getNextStartedService();
		assertEquals(action, sent.getAction());
		assertEquals(SmartCallVolumeServece.class.getName(),
				app.getPackageManager().resolveService(sent, 0).serviceInfo.name);
		if (Config.ACTION_STATE_RINGING.equals(action)) {
			assertEquals("0303", sent.getStringExtra(Config.PHONE_NUMBER));
		}
		String state = ((TextView) test.findViewById(R.id.test_state_text)).getText().toString();
		assertTrue(state, state.endsWith(stateEnd));
	}

	private static String text(TestActivity test, int view) {
		return ((TextView) test.findViewById(view)).getText().toString();
	}

	@Test
	public void testScreenSendsCallStatesAndShowsReadings() throws Exception {
		TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
		((TextView) test.findViewById(R.id.test_phoneNumber)).setText("0303");
		assertSends(test, R.id.button2, Config.ACTION_STATE_RINGING, app.getString(R.string.test_ring_label) + " : 0303");
		assertSends(test, R.id.button5, Config.ACTION_STATE_OFFHOOK, app.getString(R.string.test_offhook_label));
		assertSends(test, R.id.button1, Config.ACTION_STATE_IDLE, app.getString(R.string.test_idel_label));
		// The send-call button also starts a ringing action and is told apart only by its state
		// label.
		assertSends(test, R.id.button6, Config.ACTION_STATE_RINGING, app.getString(R.string.test_callsend_label) + " : 0303");

		microphone = new Microphone(0, 100, 3277);
		// Blocks 0, 100 and 3277: the silent one is skipped, so min is 50.29. Current and max are
		// 80.60, and avg is about 65.45.
		test.findViewById(R.id.button3).performClick();
		microphone.awaitDrained();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.test_current_label) + String.format("%.2f", shiftedDb(3277)) + "dB",
				text(test, R.id.test_current_text));
		assertEquals(app.getString(R.string.test_max_label) + String.format("%.2f", shiftedDb(3277)) + "dB",
				text(test, R.id.test_max_text));
		assertEquals(app.getString(R.string.test_min_label) + String.format("%.2f", shiftedDb(100)) + "dB",
				text(test, R.id.test_min_text));
		assertEquals(app.getString(R.string.test_avg_label)
				+ String.format("%.2f", (shiftedDb(100) + shiftedDb(3277)) / 2) + "dB", text(test, R.id.test_avg_text));
		// 80.60 dB shows red, and the 65.45 average shows yellow.
		assertEquals(app.getColor(R.color.red), ((TextView) test.findViewById(R.id.test_current_text)).getCurrentTextColor());
		assertEquals(app.getColor(R.color.yellow), ((TextView) test.findViewById(R.id.test_avg_text)).getCurrentTextColor());

		test.findViewById(R.id.button4).performClick();
		microphone.awaitReleased();
		// Four reads: the three blocks plus the one held until stop interrupted it.
		assertEquals(4, microphone.reads.get());

		test.findViewById(R.id.button7).performClick();
		assertEquals(DBTestActivity.class.getName(),
				shadowOf(test).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void dbListShowsTheRowThatACallStored() {
		app.getSharedPreferences(Config.PERFERENCES_NAME, 0).edit().putBoolean(Config.NOISE_SETTING, false).commit();
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "0404");
		audio.setStreamVolume(VOICE, 4, 0);
		hangUp();

		DBTestActivity list = Robolectric.buildActivity(DBTestActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.list);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("0404 , 4", rows.getAdapter().getItem(0));
	}
}
