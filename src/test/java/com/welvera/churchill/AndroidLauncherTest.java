/*
 * Drives the running launcher under Robolectric through GameRunner and checks its Android-facing
 * behaviour. Raw orientation readings go straight into the launcher's orientation listener and are
 * read back from the DeviceState singleton and the board camera. The back key and the rate dialog
 * are checked through the shadowed dialogs, and score sharing through a package manager seeded
 * with fake share targets. The start path runs under a faked model and SDK level. Most tests act
 * on the GL thread or the main looper, then idle the looper or run frames before asserting,
 * because the launcher's work only lands later.
 */
package com.welvera.churchill;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.welvera.churchill.deviceinfo.DeviceInfo;
import com.welvera.churchill.screens.HomeScreen;
import com.welvera.churchill.screens.PlayBoardScreen;
import com.welvera.churchill.screens.RankScreen;
import com.welvera.churchill.utils.DeviceState;
import com.welvera.churchill.utils.DeviceState.Orientation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Android side of the launcher as the running app uses it: orientation, the back key,
 * the rate dialog, sharing a score image, the utility calls and the start on devices that crash
 * on start.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {

	// Turning the device to portrait and back rotates the open board.
	@Test
	public void turningTheDeviceRotatesTheOpenBoard() {
		GameRunner run = GameRunner.launch();
		PlayBoardScreen board = openBoard(run);
		OrthographicCamera camera = GameRunner.field(board, "camera");
		// The board opens in landscape, so checking the flag first makes the portrait turn a real
		// change.
		assertTrue(GameRunner.<Boolean>field(board, "isLandscape"));

		// A raw 90 on a display at rotation 0 becomes 0 after the 270 shift, which is portrait.
		// The board applies the change only while rendering, so frames run before the camera is
		// read.
		turn(run, 90);
		run.frames(2);
		assertEquals(Orientation.PORTRAIT_NORMAL, DeviceState.getInstance().getOrientation());
		assertFalse(GameRunner.<Boolean>field(board, "isLandscape"));
		// In portrait the camera zoom takes the board's own portraitScale, while landscape puts it
		// back to exactly 1.
		assertEquals(GameRunner.<Float>field(board, "portraitScale"), camera.zoom, 0.001f);

		turn(run, 180);
		run.frames(2);
		assertEquals(Orientation.LANDSCAPE_LEFT, DeviceState.getInstance().getOrientation());
		assertTrue(GameRunner.<Boolean>field(board, "isLandscape"));
		assertEquals(1f, camera.zoom, 0.001f);
	}

	// Readings on a display at rotation 0 are shifted by 270 before the 20-degree bands are
	// checked; readings between bands change nothing; portrait keeps the side last flipped to.
	@Test
	public void sensorReadingsMapToOrientationAndFlip() {
		GameRunner run = GameRunner.launch();

		turn(run, 0);		// 270: landscape right
		assertState(Orientation.LANDSCAPE_RIGHT, true);
		// Portrait does not touch the flip flag: it stays true from the landscape-right reading.
		// Only landscape readings set it, right to true and left to false.
		turn(run, 90);		// 0: portrait, still flipped
		assertState(Orientation.PORTRAIT_NORMAL, true);
		turn(run, 45);		// 315: between bands
		assertState(Orientation.PORTRAIT_NORMAL, true);
		turn(run, 180);		// 90: landscape left
		assertState(Orientation.LANDSCAPE_LEFT, false);
		turn(run, 270);		// 180: upside down
		assertState(Orientation.PORTRAIT_UPSIDE_DOWN, false);
		// 350 and 100 land on the band edges, 260 and 10, and still select a state; 281 and 11
		// fall just outside, so the state set by the reading before them stays.
		turn(run, 350);		// 260: edge of landscape right
		assertState(Orientation.LANDSCAPE_RIGHT, true);
		turn(run, 11);		// 281: just past it
		assertState(Orientation.LANDSCAPE_RIGHT, true);
		turn(run, 100);		// 10: edge of portrait
		assertState(Orientation.PORTRAIT_NORMAL, true);
		turn(run, 101);		// 11: just past it
		assertState(Orientation.PORTRAIT_NORMAL, true);

		// A display already turned by 90 takes the readings as they come.
		WindowManager windows = (WindowManager) run.launcher.getSystemService(Context.WINDOW_SERVICE);
		// With the display at ROTATION_90 no shift is applied, so 90 reads as landscape left, 270
		// as landscape right and 180 as upside down. Upside down keeps the flag that landscape
		// right set.
		shadowOf(windows.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		turn(run, 90);
		assertState(Orientation.LANDSCAPE_LEFT, false);
		turn(run, 270);
		assertState(Orientation.LANDSCAPE_RIGHT, true);
		turn(run, 180);
		assertState(Orientation.PORTRAIT_UPSIDE_DOWN, true);
	}

	// A device lying flat gives no reading, which leaves the orientation as it was.
	@Test
	public void lyingFlatKeepsTheOrientation() {
		GameRunner run = GameRunner.launch();
		turn(run, 180);		// 90: landscape left
		// ORIENTATION_UNKNOWN is what the platform listener reports when the device lies flat.
		turn(run, OrientationEventListener.ORIENTATION_UNKNOWN);
		assertState(Orientation.LANDSCAPE_LEFT, false);
	}

	// In portrait the board is turned the way the device was last held in landscape.
	@Test
	public void portraitBoardFollowsTheFlippedSide() {
		GameRunner run = GameRunner.launch();
		PlayBoardScreen board = openBoard(run);
		OrthographicCamera camera = GameRunner.field(board, "camera");

		turn(run, 90);		// portrait, not flipped
		run.frames(2);
		// The up vector shows how the board is turned: -x for portrait after landscape left, +y in
		// landscape, +x for portrait after landscape right.
		assertEquals(-1f, camera.up.x, 0.001f);
		turn(run, 0);		// landscape right: flipped
		run.frames(2);
		assertEquals(1f, camera.up.y, 0.001f);
		turn(run, 90);		// portrait, flipped
		run.frames(2);
		assertEquals(1f, camera.up.x, 0.001f);
		turn(run, 180);		// landscape left
		run.frames(2);
		turn(run, 270);		// upside down, not flipped
		run.frames(2);
		// Upside down reverses the turn, so unflipped upside down gives the same +x as flipped
		// normal portrait.
		assertEquals(1f, camera.up.x, 0.001f);
	}

	// The back key on the home screen asks first; Yes ends the game.
	@Test
	public void backKeyOnHomeAsksBeforeExiting() {
		GameRunner run = GameRunner.home();
		// pressBack idles the main looper, so the dialog made by the key handling exists when it
		// is looked up.
		pressBack(run);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertEquals("Exit game?", shadowOf(dialog).getTitle().toString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click's work is posted to the main looper; idling runs it before isFinishing is
		// read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(run.launcher.isFinishing());
	}

	// No keeps the game; outside the home screen the back key does nothing.
	@Test
	public void backKeyNoStaysAndElsewhereDoesNothing() {
		GameRunner run = GameRunner.home();
		pressBack(run);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(run.launcher.isFinishing());

		run.frames(2);
		// The rank button is tapped through the game's own input to reach a screen other than
		// home.
		run.tap(GameRunner.<Actor>field(run.screen(), "myBtnRank"));
		run.waitFor(RankScreen.class);
		// Resetting drops the home screen's dialog, so a null latest dialog afterwards proves that
		// the back key on the rank screen made none.
		ShadowAlertDialog.reset();
		pressBack(run);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(run.launcher.isFinishing());
		assertTrue(run.screen() instanceof RankScreen);
	}

	// The game asks for a rating until the player rates; rating stores the flag and opens the
	// store page.
	@Test
	public void rateDialogLeadsToTheStoreOnce() {
		GameRunner run = GameRunner.launch();
		// rateGame is called from the GL thread, as the game calls it, and the dialog must already
		// be showing when the call returns.
		run.onGlThread(() -> run.launcher.rateGame());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());

		// The test holds a plain Dialog, so its buttons are found by their text in the window's
		// view tree.
		button(dialog, "Rate Churchill Solitaire").performClick();
		assertFalse(dialog.isShowing());
		// The flag lives in the Churchill_Solitaire preferences that rating() opens.
		assertTrue(rating(run).getBoolean("user_rating", false));
		Intent store = shadowOf(run.launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("market://details?id=com.welvera.churchill"), store.getData());

		run.onGlThread(() -> run.launcher.rateGame());
		// With user_rating now true the second call shows nothing, so the latest dialog is still
		// the first one.
		assertSame(dialog, ShadowDialog.getLatestDialog());
	}

	// "Remind me later" stores nothing, so the next call asks again.
	@Test
	public void remindMeLaterAsksAgain() {
		GameRunner run = GameRunner.launch();
		run.onGlThread(() -> run.launcher.rateGame());
		Dialog first = ShadowDialog.getLatestDialog();
		button(first, "Remind me later").performClick();
		assertFalse(first.isShowing());
		assertFalse(rating(run).getBoolean("user_rating", false));
		// Null means no store page was started.
		assertNull(shadowOf(run.launcher).getNextStartedActivity());

		run.onGlThread(() -> run.launcher.rateGame());
		Dialog second = ShadowDialog.getLatestDialog();
		assertTrue(second != first && second.isShowing());
	}

	// The score image is rewritten, offered to every share target but the blacklisted ones,
	// and served by the app's provider.
	@Test
	public void shareScoreOffersTheImageWithoutBlacklistedTargets() throws Exception {
		GameRunner run = GameRunner.launch();
		// The score image is a 64 by 32 all-red PNG. Five targets then register share activities
		// for image/png, and only the last two are expected to be offered.
		File image = writeScoreImage(run);
		shareTarget(run, "com.facebook.katana", "com.facebook.composer.ShareActivity");
		shareTarget(run, "com.twitter.android", "com.twitter.android.DMActivity");
		shareTarget(run, "com.android.bluetooth", "com.android.bluetooth.opp.LauncherActivity");
		shareTarget(run, "com.google.android.gm", "com.google.android.gm.ComposeActivity");
		shareTarget(run, "com.example.messages", "com.example.messages.SendActivity");

		byte[] before = Files.readAllBytes(image.toPath());
		Intent chooser = share(run, "I earned 120 points");
		byte[] after = Files.readAllBytes(image.toPath());
		// The share must write the file again. The bytes differ afterwards, yet the decoded image
		// keeps its size and red pixels, so only the encoding changes.
		assertFalse("the image was not rewritten", Arrays.equals(before, after));
		// Pixmap needs the GL thread, so decoding runs there.
		run.onGlThread(() -> {
			Pixmap rewritten = new Pixmap(after, 0, after.length);
			assertEquals(64, rewritten.getWidth());
			assertEquals(32, rewritten.getHeight());
			assertEquals(Color.rgba8888(Color.RED), rewritten.getPixel(10, 10));
			rewritten.dispose();
		});
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent base = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		Parcelable[] initial = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
		List<String> offered = new ArrayList<>();
		// The allowed targets are split between the chooser's base intent and its initial intents,
		// so the packages from both are gathered and sorted before comparing. The three
		// blacklisted ones, bluetooth included, must be absent.
		for (Parcelable each : initial) offered.add(((Intent) each).getPackage());
		offered.add(base.getPackage());
		offered.sort(null);
		assertEquals(Arrays.asList("com.example.messages", "com.google.android.gm"), offered);

		// The image is shared as a content URI of the app's provider, not as a file path.
		Uri uri = Uri.parse("content://com.welvera.churchill.provider/myscore.png");
		assertEquals(Intent.ACTION_SEND, base.getAction());
		assertEquals("image/png", base.getType());
		assertEquals(uri, base.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("I earned 120 points", base.getStringExtra(Intent.EXTRA_TEXT));

		// Read after sharing, these are the final bytes; the provider must serve exactly them,
		// typed image/png.
		byte[] written = Files.readAllBytes(image.toPath());
		try (InputStream in = run.launcher.getContentResolver().openInputStream(uri)) {
			assertArrayEquals(written, in.readAllBytes());
		}
		assertEquals("image/png", run.launcher.getContentResolver().getType(uri));
	}

	// With every share target blacklisted, the chooser still offers the share.
	@Test
	public void shareWithOnlyBlacklistedTargetsStillOffersTheShare() throws Exception {
		GameRunner run = GameRunner.launch();
		writeScoreImage(run);
		// Only a blacklisted target exists, so filtering leaves none; the chooser is still started
		// with the plain ACTION_SEND intent.
		shareTarget(run, "com.facebook.katana", "com.facebook.composer.ShareActivity");
		Intent chooser = share(run, "I earned 120 points");
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
	}

	// A toast asked for by the game shows on the main thread.
	@Test
	public void showToastFromTheGame() {
		GameRunner run = GameRunner.launch();
		// Called from the GL thread; ShadowToast records the toast once it has been shown.
		run.onGlThread(() -> run.launcher.showToast("No Internet Connection!"));
		assertEquals("No Internet Connection!", ShadowToast.getTextOfLatestToast());
	}

	// The network check follows the active network; Play Games opens only when installed.
	@Test
	public void networkCheckAndOpeningPlayGames() {
		GameRunner run = GameRunner.launch();
		ConnectivityManager connectivity = (ConnectivityManager) run.launcher.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Connected Wi-Fi counts as available; a disconnected network and no active network at all
		// both count as unavailable.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(run.launcher.isNetworkAvailable());
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(run.launcher.isNetworkAvailable());
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(run.launcher.isNetworkAvailable());

		ShadowActivity activity = shadowOf(run.launcher);
		// Clears what the launch started, so the null check below only sees what openPlayGames
		// starts.
		activity.clearNextStartedActivities();
		run.launcher.openPlayGames();
		assertNull(activity.getNextStartedActivity());

		ComponentName games = new ComponentName("com.google.android.play.games", "com.google.android.play.games.MainActivity");
		ShadowPackageManager packages = shadowOf(run.launcher.getPackageManager());
		// Registering the package with a MAIN and LAUNCHER filter gives the package manager a
		// launch intent for it, and openPlayGames starts that intent.
		packages.addActivityIfNotPresent(games);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(games, launcher);
		run.launcher.openPlayGames();
		Intent opened = activity.getNextStartedActivity();
		assertNotNull(opened);
		assertEquals("com.google.android.play.games", opened.getComponent().getPackageName());
		assertTrue(opened.hasCategory(Intent.CATEGORY_LAUNCHER));
	}

	// A device on the crash list running Lollipop goes straight to the home screen.
	@Test
	public void crashListDeviceOnLollipopSkipsTheSplash() {
		int sdk = Build.VERSION.SDK_INT;
		// A model on the crash list together with SDK level 21 must make the launcher skip the
		// splash screen.
		ShadowBuild.setModel("SM-N910F");
		// SDK_INT is static and is set through reflection, so the finally block puts it back even
		// when an assertion fails.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP);
		try {
			GameRunner run = GameRunner.launch();
			run.waitFor(HomeScreen.class);
			// screens must hold only HomeScreen, so no splash was shown before it.
			assertEquals(Arrays.asList("HomeScreen"), run.screens);
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	// The list applies on Lollipop (5.0 and 5.1) only.
	@Test
	public void crashListAppliesOnlyOnLollipop() {
		int sdk = Build.VERSION.SDK_INT;
		ShadowBuild.setModel("SM-N915G");
		try {
			// Levels 21 and 22 are Lollipop; 20 and 23, on either side, must not count.
			for (int level : new int[] {20, 21, 22, 23}) {
				ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", level);
				assertEquals("SDK " + level, level == 21 || level == 22, new DeviceInfo().isLollipop());
			}
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		// The launch comes after the level is restored, so even with a listed model the splash
		// screen is expected first.
		GameRunner run = GameRunner.launch();
		run.waitFor(HomeScreen.class);
		assertEquals("SplashScreen", run.screens.get(0));
	}

	private static PlayBoardScreen openBoard(GameRunner run) {
		// Cards are written as value and suit letter, with a leading "-" for face down; two frames
		// then lay the board out before the caller reads it.
		PlayBoardScreen board = run.board("dealpack_1", 5, "1h 2h", "", new String[] {"-9c 13s", "5d"}, null);
		run.frames(2);
		return board;
	}

	/** The back key as Android delivers it to the activity. */
	private static void pressBack(GameRunner run) {
		// Both the down and the up event are sent, as a real key press delivers them.
		run.launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		run.launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Idling runs anything the key handling posted, such as a dialog, before the caller
		// checks.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static void turn(GameRunner run, int reading) {
		// Feeds a raw reading in degrees straight into the launcher's listener, with no sensor
		// involved.
		run.launcher.orientationListener.onOrientationChanged(reading);
	}

	/**
	 * The listener stores both the orientation and the flip flag in the DeviceState singleton, so
	 * both are read there.
	 */
	private static void assertState(Orientation orientation, boolean flipped) {
		assertEquals(orientation, DeviceState.getInstance().getOrientation());
		assertEquals(flipped, DeviceState.getInstance().isDeviceFlipped());
	}

	private static SharedPreferences rating(GameRunner run) {
		return run.launcher.getSharedPreferences("Churchill_Solitaire", Context.MODE_PRIVATE);
	}

	private static Button button(Dialog dialog, String text) {
		// The search starts at the decor view, which holds every view in the dialog's window.
		Button found = button(dialog.getWindow().getDecorView(), text);
		assertNotNull("no button " + text, found);
		return found;
	}

	private static Button button(View view, String text) {
		// A depth-first search that returns the first Button whose text matches; contentEquals
		// compares with the CharSequence the button returns.
		if (view instanceof Button && text.contentEquals(((Button) view).getText())) return (Button) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = button(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		// Null when nothing in this subtree matches; the Dialog overload turns that into a
		// failure.
		return null;
	}

	/** Writes the score image where the share screen does, as the game writes it. */
	private static File writeScoreImage(GameRunner run) {
		run.onGlThread(() -> {
			// Pixmap and Gdx.files need the GL thread, so the image is built and written there.
			Pixmap pixmap = new Pixmap(64, 32, Pixmap.Format.RGBA8888);
			pixmap.setColor(Color.RED);
			pixmap.fill();
			PixmapIO.writePNG(Gdx.files.local("myscore.png"), pixmap);
			pixmap.dispose();
		});
		// The check below expects Gdx local storage to be the app's files directory.
		File image = new File(run.launcher.getFilesDir(), "myscore.png");
		assertTrue(image.exists());
		return image;
	}

	private static void shareTarget(GameRunner run, String packageName, String activity) throws Exception {
		ComponentName component = new ComponentName(packageName, activity);
		ShadowPackageManager packages = shadowOf(run.launcher.getPackageManager());
		packages.addActivityIfNotPresent(component);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addDataType("image/png");
		// CATEGORY_DEFAULT is required for an activity to be resolved by an implicit intent such
		// as the share.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		packages.addIntentFilterForActivity(component, filter);
	}

	/** Shares from the GL thread with the share screen's path and returns the activity started. */
	private static Intent share(GameRunner run, String text) {
		// The path is built from the local storage root, as the share screen builds it.
		run.onGlThread(() -> run.launcher.androidShare.shareScore(Gdx.files.getLocalStoragePath() + "myscore.png", text));
		ShadowActivity activity = shadowOf(run.launcher);
		// The share completes on a later step, so frames run until an activity start appears or
		// the 10000 limit passes. Peeking leaves that start queued for the get below.
		assertTrue("nothing was shared", run.frameUntil(() -> activity.peekNextStartedActivity() != null, 10000));
		return activity.getNextStartedActivity();
	}
}
