/*
 * Checks NewMainActivity's start-up version check against a local page whose og:description is the
 * published field. The field is read at each request, so a test sets it before launching.
 * AsyncTask work runs on the calling thread unless a test swaps the executor. launch idles the
 * main looper so any dialog from the result is showing before the asserts.
 */
package com.velbevel.smartcallvolume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.velbevel.smartcallvolume.config.Config;
import com.velbevel.smartcallvolume.config.SmartCallVoluemApplication;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The hosts file that the build names points versioncheck.example at this machine, where this
 * test serves the version page on port 80. The check runs in line, so each start reads the page
 * before the test goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	private HttpServer server;
	private String published;

	@Before
	public void setUp() throws Exception {
		ScreensTest.resetFileManager();
		// With first start off, the launch opens no walkthrough.
		SmartCallVoluemApplication.sAppContext.getSharedPreferences(Config.PERFERENCES_NAME, 0).edit()
				.putBoolean(Config.FIRST_START, false).commit();
		// Runs each AsyncTask's background work at once on the calling thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/smartcallvolume/latest", exchange -> {
			byte[] page = ("<html><head><meta property=\"og:title\" content=\"Smart Call Volume\">"
					+ "<meta property=\"og:description\" content=\"" + published + "\"></head></html>")
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private NewMainActivity launch() {
		NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		// The task's result is posted to the main looper; idling runs it and shows any dialog.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	@Test
	public void newerPublishedVersionOffersTheStorePage() {
		// The published 01.00.01 is newer than the installed 1.0.0, so a dialog offers the store.
		published = "v01.00.01";
		NewMainActivity main = launch();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.pop_message), shadowOf(dialog).getTitle().toString());
		assertEquals(main.getString(R.string.new_version_message), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(main.getString(R.string.google_play_url), store.getDataString());
	}

	@Test
	public void noDialogOnceTheUserHasLeft() {
		published = "v01.00.01";
		List<Runnable> checks = new ArrayList<>();
		// Holds the checks back so they finish only after the screen is gone.
		ShadowPausedAsyncTask.overrideExecutor(checks::add);
		Robolectric.buildActivity(NewMainActivity.class).setup().get().finish();
		checks.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		// A result that arrives after finish() shows no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void noDialogForTheSameVersionOrNoServer() {
		published = "v01.00.00";
		// 01.00.00 equals 1.0.0, so nothing is offered.
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// With the server stopped the request fails, and the launch still ends with no dialog and
		// no exception.
		server.stop(0);
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void versionCmpIsTrueOnlyForANewerVersion() {
		// versionCmp is true only when the second, zero-padded version is higher, comparing part
		// by part as numbers. For example, 1.0.9 against 01.01.00 counts as newer even though 9 >
		// 0. A part that is not a number gives false.
		NewMainActivity.VersionCheckAsyncTask check = launch().new VersionCheckAsyncTask();
		assertTrue(check.versionCmp("1.0.0", "01.00.01"));
		assertTrue(check.versionCmp("1.0.9", "01.01.00"));
		assertTrue(check.versionCmp("1.9.9", "02.00.00"));
		assertFalse(check.versionCmp("1.2.3", "01.02.03"));
		assertFalse(check.versionCmp("1.2.3", "01.02.02"));
		assertFalse(check.versionCmp("1.2.3", "01.x.03"));
	}
}
