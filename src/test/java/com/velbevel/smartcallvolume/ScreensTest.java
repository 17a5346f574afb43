/*
 * Opens each screen in Robolectric and checks what it shows, where its buttons lead and what it
 * saves to the app's preferences. Images are compared by the drawable resource they were built
 * from. Started screens are read off the activity's queue of started intents, which nextScreen
 * empties one at a time. Every test begins with the FileManager singleton cleared.
 */
package com.velbevel.smartcallvolume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevel.smartcallvolume.config.Config;
import com.velbevel.smartcallvolume.data.MainListItem;
import com.velbevel.smartcallvolume.manager.FileManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private Application app;

	/** FileManager keeps the preferences of the first Application it saw; each test has its own. */
	static void resetFileManager() throws Exception {
		// A null instance makes the next use build a fresh one from the current Application; the
		// field name must match FileManager's.
		java.lang.reflect.Field instance = FileManager.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Before
	public void setUp() throws Exception {
		resetFileManager();
		app = RuntimeEnvironment.getApplication();
	}

	private SharedPreferences preferences() {
		return app.getSharedPreferences(Config.PERFERENCES_NAME, 0);
	}

	private static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	private static View iconButton(Activity main, int button) {
		// The button id names an included layout, and its icon_button child is the view that holds
		// the image and takes the click.
		return main.findViewById(button).findViewById(R.id.icon_button);
	}

	private static int art(Drawable drawable) {
		// Robolectric records the resource a drawable was loaded from, so images can be compared
		// by id.
		return shadowOf(drawable).getCreatedFromResId();
	}

	private static String nextScreen(Activity activity) {
		// Consumes the intent, so a second call sees the next started screen, or null.
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void launcherOpensWithNoiseOnAndSavesTheToggle() {
		NewMainActivity main = open(NewMainActivity.class);
		ImageView call = (ImageView) iconButton(main, R.id.main_call_btn);
		// Noise is on when no setting has been saved.
		assertEquals(R.drawable.btn_voluemsetting_on, art(call.getDrawable()));

		call.performClick();
		assertEquals(R.drawable.btn_voluemsetting_off, art(call.getDrawable()));
		assertFalse(preferences().getBoolean(Config.NOISE_SETTING, true));

		// A new screen reads the saved false back and shows the off image.
		ImageView again = (ImageView) iconButton(open(NewMainActivity.class), R.id.main_call_btn);
		assertEquals(R.drawable.btn_voluemsetting_off, art(again.getDrawable()));
	}

	@Test
	public void walkthroughOpensOnFirstLaunchOnly() {
		// The first open starts the walkthrough and saves that it did, so a second open starts
		// nothing.
		assertEquals(HelpActivity.class.getName(), nextScreen(open(NewMainActivity.class)));
		assertNull(nextScreen(open(NewMainActivity.class)));

		// Both main screens share the first-start flag: clearing preferences makes the older
		// screen show the walkthrough once too.
		preferences().edit().clear().commit();
		assertEquals(HelpActivity.class.getName(), nextScreen(open(MainActivity.class)));
		assertNull(nextScreen(open(MainActivity.class)));
	}

	@Test
	public void walkthroughShowsArtOfTheLocaleAndItsButtonClosesIt() {
		HelpActivity help = open(HelpActivity.class);
		// The default locale uses the _en art, while ko uses the unsuffixed drawables.
		assertEquals(R.drawable.img_walkthrough_en, art(help.findViewById(R.id.help_layout).getBackground()));
		assertEquals(R.drawable.btn_start_en, art(help.findViewById(R.id.help_start_btn).getBackground()));
		help.findViewById(R.id.help_start_btn).performClick();
		assertTrue(help.isFinishing());

		RuntimeEnvironment.setQualifiers("ko");
		HelpActivity korean = open(HelpActivity.class);
		assertEquals(R.drawable.img_walkthrough, art(korean.findViewById(R.id.help_layout).getBackground()));
		assertEquals(R.drawable.btn_start, art(korean.findViewById(R.id.help_start_btn).getBackground()));
	}

	@Test
	public void aboutScreenShowsVersionOpensStoreAndCloses() {
		NewMainActivity main = open(NewMainActivity.class);
		// Discards the walkthrough start so that the next intent is the one the info button
		// starts.
		shadowOf(main).getNextStartedActivity();
		iconButton(main, R.id.main_info_btn).performClick();
		assertEquals(InfoActivity.class.getName(), nextScreen(main));

		InfoActivity info = open(InfoActivity.class);
		TextView version = (TextView) info.findViewById(R.id.info_version_text);
		assertEquals("Version 1.0.0", version.getText().toString());
		// Tapping the version opens the store URL resource with ACTION_VIEW.
		version.performClick();
		Intent store = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(app.getString(R.string.google_play_url), store.getDataString());

		info.findViewById(R.id.action_btn).performClick();
		assertTrue(info.isFinishing());
	}

	@Test
	public void feedbackOpensAnEmailChooser() {
		NewMainActivity main = open(NewMainActivity.class);
		shadowOf(main).getNextStartedActivity();
		iconButton(main, R.id.main_sendfeedback_btn).performClick();

		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent; the rfc822 type limits the choices to email
		// apps.
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("message/rfc822", email.getType());
		assertEquals(app.getString(R.string.email_address), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(app.getString(R.string.email_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void olderMainScreenRoutesItsButtons() {
		// Skipping the walkthrough limits nextScreen to what the buttons start.
		preferences().edit().putBoolean(Config.FIRST_START, false).commit();
		MainActivity main = open(MainActivity.class);
		TextView onOff = (TextView) main.findViewById(R.id.main_call_onoff_text);
		assertEquals(app.getString(R.string.on), onOff.getText().toString());

		main.findViewById(R.id.main_call_btn).performClick();
		assertEquals(app.getString(R.string.off), onOff.getText().toString());
		assertFalse(preferences().getBoolean(Config.NOISE_SETTING, true));
		// The call button both saves noise off and opens the test screen.
		assertEquals(TestActivity.class.getName(), nextScreen(main));

		// With no saved email, backup leads to login. Once USER_EMAIL_ID is set, the email shows
		// and backup opens BackupActivity.
		main.findViewById(R.id.main_backup_btn).performClick();
		assertEquals(LoginActivity.class.getName(), nextScreen(main));
		main.findViewById(R.id.main_info_btn).performClick();
		assertEquals(InfoActivity.class.getName(), nextScreen(main));

		preferences().edit().putString(Config.USER_EMAIL_ID, "user@example.com").commit();
		MainActivity signedIn = open(MainActivity.class);
		TextView id = (TextView) signedIn.findViewById(R.id.main_backup_content_text);
		assertEquals("user@example.com", id.getText().toString());
		signedIn.findViewById(R.id.main_backup_btn).performClick();
		assertEquals(BackupActivity.class.getName(), nextScreen(signedIn));
	}

	@Test
	public void accountScreensOpen() {
		for (Class<? extends Activity> screen : new Class[] {BackupActivity.class, LoginActivity.class,
				JoinMemberActivity.class, PasswordForgetActivity.class}) {
			// Resolving checks that each screen is declared in the manifest; opening checks that
			// it does not finish itself at start.
			assertNotNull(app.getPackageManager().resolveActivity(new Intent(app, screen), 0));
			assertFalse(open(screen).isFinishing());
		}
	}

	@Test
	public void onlyTitleRowsAreUntouchable() {
		// Only TITLE_ITEM is untouchable, whatever boolean is passed.
		assertFalse(new MainListItem("title", MainListItem.ItemState.TITLE_ITEM, false).isTouch());
		assertTrue(new MainListItem("check", MainListItem.ItemState.CHECK_ITEM, true).isTouch());
		assertTrue(new MainListItem("touch", MainListItem.ItemState.TOUCH_ITEM, false).isTouch());
	}
}
