/*
 * Drives the whole app inside a Robolectric test. The constructor first clears the app's static
 * state, then builds AndroidLauncher, points Gdx.gl at a proxy that answers every GL20 and GL10
 * call, and sizes the surface, which starts the game. All libGDX work then goes through
 * onGlThread, which runs it on one daemon thread while the test thread keeps idling Android's main
 * looper, so work that waits on the main thread still finishes. Each frame() moves Robolectric's
 * system clock 20 ms, draws once and records the screen shown. The touch helpers, waits and
 * finders all build on frame() and on reflection into private fields, so a runner must exist
 * before any of them is used.
 */
package com.welvera.churchill;

import android.media.MediaPlayer;
import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.pay.android.IAP;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.GameHelper;
import com.welvera.churchill.managers.AnimationManager;
import com.welvera.churchill.managers.GameStateManager;
import com.welvera.churchill.mediaplayer.GameMusicPlayer;
import com.welvera.churchill.mediaplayer.MenuMusicPlayer;
import com.welvera.churchill.mediaplayer.SoundPlayer;
import com.welvera.churchill.models.Card;
import com.welvera.churchill.models.Deal;
import com.welvera.churchill.models.GameState;
import com.welvera.churchill.models.Move;
import com.welvera.churchill.models.User;
import com.welvera.churchill.purchase.PurchaseHelper;
import com.welvera.churchill.screens.HomeScreen;
import com.welvera.churchill.screens.PlayBoardScreen;
import com.welvera.churchill.utils.DeviceState;
import com.welvera.churchill.views.cards.CardView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android would, under Robolectric: AndroidLauncher is created, libGDX gets a
 * plain stand-in for the renderer (GPU), and the game's frames run on a GL thread of their own
 * while the test thread, Android's main thread, keeps its looper going.
 */
public class GameRunner {

	/** Lets libGDX's Android backend start without a real OpenGL ES driver. */
	@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
	public static class ShadowAndroidGraphics {
		/**
		 * Robolectric calls this in place of the backend's own check, so the backend carries on as
		 * if OpenGL ES 2.0 were present.
		 */
		@Implementation
		protected boolean checkGL20() {
			return true;
		}
	}

	/**
	 * Stand-in for the renderer: every GL call does nothing; objects are created with the name 1,
	 * and shaders compile and link.
	 */
	public static final Object GL = Proxy.newProxyInstance(GameRunner.class.getClassLoader(),
			new Class<?>[] {GL20.class, GL10.class}, (proxy, method, args) -> {
				// Create calls (glCreate*, glGen*) hand back 1 both as an int result and in any
				// IntBuffer argument, so shaders, textures and buffers get a non-zero handle.
				String name = method.getName();
				boolean create = name.startsWith("glCreate") || name.startsWith("glGen");
				if (args != null) {
					for (Object arg : args) {
						// The 1 is written with an absolute put at the buffer's position, so the
						// caller's position does not move. For other calls only the compile and
						// link status queries get it, so every shader compiles and links, while
						// other queries leave the buffer untouched.
						if (arg instanceof IntBuffer && (create || (args[1] instanceof Integer
								&& ((Integer) args[1] == GL20.GL_COMPILE_STATUS || (Integer) args[1] == GL20.GL_LINK_STATUS)))) {
							((IntBuffer) arg).put(((IntBuffer) arg).position(), 1);
						}
					}
				}
				// Results follow the return type: other int queries, floats and longs answer 0,
				// booleans false and strings an empty string.
				Class<?> type = method.getReturnType();
				if (type == int.class) return create ? 1 : 0;
				if (type == boolean.class) return false;
				if (type == float.class) return 0f;
				if (type == long.class) return 0L;
				if (type == String.class) return "";
				// null covers void calls and every call that returns an object.
				return null;
			});

	public final ActivityController<AndroidLauncher> controller;
	public final AndroidLauncher launcher;
	/**
	 * One daemon thread plays the GL thread. Submitted work runs one task at a time, in order and
	 * always on the same thread, and the thread does not keep the JVM alive after the tests.
	 */
	private final ExecutorService glThread = Executors.newSingleThreadExecutor(work -> {
		Thread thread = new Thread(work, "GLThread");
		thread.setDaemon(true);
		return thread;
	});
	/** The class names of the screens shown, in order. */
	public final List<String> screens = new ArrayList<>();

	private GameRunner() {
		// Statics are cleared before the activity is built, so its setup reads none of an earlier
		// test's state.
		reset();
		// Every MediaPlayer data source reports a 1000 ms length and prepares at once, so music
		// starts and each track ends after a second of clock time.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
		launcher = controller.get();
		// Set after setup, so the game's GL calls from here on reach the proxy.
		Gdx.gl = Gdx.gl20 = (GL20) GL;
		// The 1280 by 720 surface change runs on the GL thread; per launch(), this is what runs
		// the game's create() and sets its first screen.
		onGlThread(() -> ((AndroidGraphics) Gdx.graphics).onSurfaceChanged((GL10) GL, 1280, 720));
		// Records the first screen, which LaunchTest expects to be SplashScreen.
		noteScreen();
	}

	/**
	 * Robolectric keeps one class loader for the tests of a run, so what the app keeps in static
	 * fields is set back here, as at a fresh start of the process.
	 */
	private static void reset() {
		for (Class<?> type : new Class<?>[] {GameStateManager.class, User.class, SoundPlayer.class, MenuMusicPlayer.class,
				GameMusicPlayer.class, PurchaseHelper.class, DeviceState.class}) {
			// Each listed class keeps a static field named instance; nulling it keeps objects
			// built under an earlier test out of this one.
			ReflectionHelpers.setStaticField(type, "instance", null);
		}
		HomeScreen.hasRandomPopupBeenDisplayed = false;
		AndroidLauncher.currentPlayerId = null;
		AndroidLauncher.prevPlayerId = null;
		GameHelper.careerScore = 0;
		GameHelper.careerVictory = 0;
		GameHelper.achievedRank = "";
		// These test hooks are cleared for the same reason, so a sign-in or a grant such as
		// MenuTest's IAP.grantForTest stays within its own test.
		Games.resetForTest();
		IAP.resetForTest();
	}

	/** Starts the app and waits for the home screen. */
	public static GameRunner home() {
		GameRunner run = launch();
		run.waitFor(HomeScreen.class);
		return run;
	}

	/** The game's settings; each call gives a new editor, so write and flush through one. */
	public Preferences prefs() {
		// This is the same name that MenuTest.stored() uses, so values committed to
		// SharedPreferences before launch are the ones read here.
		return Gdx.app.getPreferences("CS Preferences");
	}

	/** Opens a new board dealt from a deal-pack file and waits until the deal is laid out. */
	public PlayBoardScreen deal(String pack, int number) {
		Preferences prefs = prefs();
		prefs.putString(GameState.REQUESTED_PACK, pack);
		prefs.putInteger(GameState.REQUESTED_GAME_NUMBER, number);
		// Writes false here, where board() writes true; everything is flushed before the screen is
		// built, so the new board sees it.
		prefs.putBoolean("restore", false);
		prefs.flush();
		// Screens are built on the GL thread, where their textures and GL calls must be made.
		onGlThread(() -> launcher.game.setScreen(new PlayBoardScreen(launcher.game)));
		PlayBoardScreen board = (PlayBoardScreen) screen();
		// Two full decks are 104 cards and 36 are laid out, so a finished deal leaves 68 in the
		// deal stack. That count, together with an input processor and an unlocked board, marks
		// the end of the layout.
		if (!frameUntil(() -> Gdx.input.getInputProcessor() != null && !board.isInteractionLocked()
				&& board.getDealStack().getCards().size() == 68, 30000)) {
			throw new AssertionError("the deal was not laid out");
		}
		return board;
	}

	/**
	 * Opens the board on a saved game laid out as given, as Resume does. Each card is written as
	 * its value and suit, such as "12h"; a leading "-" lays it face down. Stacks are listed bottom
	 * first; the deck's top card is its last.
	 */
	public PlayBoardScreen board(String pack, int number, String deck, String devils, String[] columns, String[] foundations) {
		List<Card> all = new ArrayList<>();
		List<List<Card>> gameStacks = new ArrayList<>();
		List<List<Card>> winStacks = new ArrayList<>();
		// There are always ten columns and eight foundations; missing entries, or a null
		// foundations array, give empty stacks.
		for (int i = 0; i < 10; i++) {
			gameStacks.add(cards(i < columns.length ? columns[i] : "", all));
		}
		for (int i = 0; i < 8; i++) {
			winStacks.add(cards(foundations != null && i < foundations.length ? foundations[i] : "", all));
		}
		// The arguments are evaluated after the loops, so card ids run through the columns, then
		// the foundations, then the deck, then the devils. Deal(all) saves every card in that
		// order.
		GameState state = new GameState(cards(deck, all), cards(devils, all), winStacks, gameStacks,
				new ArrayList<Move>(), 0, 0, 60);
		Json json = new Json();
		Preferences prefs = prefs();
		prefs.putString(GameState.CURRENT_DECK, json.toJson(new Deal(all)));
		prefs.putString(GameState.CURRENT_BOARD_STATE, json.toJson(state));
		prefs.putString(GameState.CURRENT_PACK, pack);
		prefs.putInteger(GameState.CURRENT_GAME_NUMBER, number);
		prefs.putString(GameState.REQUESTED_PACK, pack);
		prefs.putInteger(GameState.REQUESTED_GAME_NUMBER, number);
		prefs.putBoolean("restore", true);
		prefs.flush();
		onGlThread(() -> launcher.game.setScreen(new PlayBoardScreen(launcher.game)));
		// There is no wait for the board to unlock, only three frames, so the caller sees the
		// board as it was restored.
		frames(3);
		return (PlayBoardScreen) screen();
	}

	private static List<Card> cards(String text, List<Card> all) {
		List<Card> cards = new ArrayList<>();
		// An empty or blank string splits into one empty piece, which is skipped, so it makes an
		// empty stack.
		for (String each : text.trim().split("\\s+")) {
			if (each.isEmpty()) continue;
			boolean faceUp = !each.startsWith("-");
			String card = faceUp ? each : each.substring(1);
			// The value is everything but the last character and the suit is the last one, so
			// "-12h" is face down with value 12 and suit "h". The id is the card's index in all,
			// so it is unique across the whole board.
			Card model = new Card(Integer.parseInt(card.substring(0, card.length() - 1)), card.substring(card.length() - 1), all.size());
			model.setFaceUp(faceUp);
			all.add(model);
			cards.add(model);
		}
		return cards;
	}

	/**
	 * Drags the card (with the cards lying on it) onto the stack and lets go, as a finger would,
	 * pressing the card's top strip, which the cards on it leave free.
	 */
	public void drag(CardView card, com.welvera.churchill.views.cards.Stack target) {
		waitForInput();
		onGlThread(() -> {
			Stage stage = card.getStage();
			// The press point is the card's horizontal centre, 40 units below its top, in card
			// coordinates, turned into screen coordinates.
			Vector2 from = stage.stageToScreenCoordinates(card.localToStageCoordinates(new Vector2(card.getWidth() / 2, card.getHeight() - 40)));
			Rectangle bounds = target.getBounds();
			// The drop point is the target's horizontal centre, 130 below the top of its bounds,
			// which are used as stage coordinates.
			Vector2 to = stage.stageToScreenCoordinates(new Vector2(bounds.x + bounds.width / 2, bounds.y + bounds.height - 130));
			// Events go straight to the card's stage, with a halfway drag before the one at the
			// drop point, so the listener sees movement on the way rather than a single jump.
			stage.touchDown((int) from.x, (int) from.y, 0, 0);
			stage.touchDragged((int) (from.x + (to.x - from.x) / 2), (int) (from.y + (to.y - from.y) / 2), 0);
			stage.touchDragged((int) to.x, (int) to.y, 0);
			stage.touchUp((int) to.x, (int) to.y, 0, 0);
		});
		settle();
	}

	/** Taps the actor twice in quick succession. */
	public void doubleTap(Actor actor) {
		waitForInput();
		// Both presses run in one GL task, and the clock moves only in frame(), so no time passes
		// between them.
		onGlThread(() -> {
			press(actor);
			press(actor);
		});
		settle();
	}

	/**
	 * Runs Android-side lifecycle calls, such as run.controller.pause().resume() when another app
	 * (the share sheet) comes to the front and goes, while the GL thread keeps drawing, as libGDX
	 * waits for it to.
	 */
	public void whileDrawing(Runnable lifecycle) {
		AtomicBoolean done = new AtomicBoolean();
		// Draws on the GL thread about every 2 ms until told to stop; meanwhile the main looper is
		// not idled and the clock does not move.
		Future<?> drawing = glThread.submit(() -> {
			while (!done.get()) {
				((AndroidGraphics) Gdx.graphics).onDrawFrame((GL10) GL);
				sleep(2);
			}
		});
		lifecycle.run();
		done.set(true);
		try {
			// Waits for the drawing loop to end and rethrows any failure in it, wrapped.
			drawing.get();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		frames(2);
	}

	/** Slides the board's menu (surrender, replay, undo, hint) up with its arrow unless it is up. */
	public void openMenu(PlayBoardScreen board) {
		// isSlideMenuUp and myBtnArrow are private fields of the board, read by reflection.
		if (!GameRunner.<Boolean>field(board, "isSlideMenuUp")) {
			tap(GameRunner.<Actor>field(board, "myBtnArrow"));
			// 30 frames are 600 ms on the clock, time for the menu to slide.
			frames(30);
		}
	}

	/** Draws frames until the cards have stopped moving and the board takes input again. */
	public void settle() {
		// One frame comes first, so an animation the caller just set off is running before the
		// check.
		frame();
		// Any other screen counts as settled at once. The result is ignored, so after 20000 ms
		// settle goes on without failing.
		frameUntil(() -> {
			Screen screen = screen();
			return !(screen instanceof PlayBoardScreen) || (!((PlayBoardScreen) screen).isInteractionLocked()
					&& !GameRunner.<AnimationManager>field(screen, "animations").hasMoreAnimations());
		}, 20000);
		frames(2);
	}

	private void waitForInput() {
		// Taps and drags need an input processor; if none appears within 10000 ms, the assertion
		// names the screen shown.
		if (!frameUntil(() -> Gdx.input.getInputProcessor() != null, 10000)) {
			throw new AssertionError("the screen takes no input: " + screen());
		}
	}

	/** Starts the app; the game's create() runs and its first screen is set. */
	public static GameRunner launch() {
		return new GameRunner();
	}

	/** Runs the work on the GL thread, idling the main looper until it is done. */
	public void onGlThread(Runnable work) {
		Future<?> done = glThread.submit(work);
		try {
			// The main looper is idled while the task runs, so GL-thread work that posts to the
			// main thread and waits for it can go on instead of blocking both threads.
			while (!done.isDone()) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(1);
			}
			// A last idle runs anything the task posted just before it finished.
			shadowOf(Looper.getMainLooper()).idle();
			// get() rethrows the task's failure, which is wrapped here in a RuntimeException.
			done.get();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Draws one frame, 20 ms after the last on the game's clock: posted runnables, input and render(). */
	public void frame() {
		// The clock moves before the frame, so every frame sees 20 ms pass: 50 frames make one
		// second.
		ShadowSystemClock.advanceBy(Duration.ofMillis(20));
		onGlThread(() -> ((AndroidGraphics) Gdx.graphics).onDrawFrame((GL10) GL));
		// The screen is noted after every frame, so screens lists only what was shown at the end
		// of a frame.
		noteScreen();
	}

	public void frames(int count) {
		for (int i = 0; i < count; i++) {
			frame();
		}
	}

	/** Draws frames, waiting on the game's clocks, until the condition holds or time runs out. */
	public boolean frameUntil(BooleanSupplier condition, long millis) {
		// The condition is checked before any frame, so one that already holds draws nothing and
		// returns true; the limit is counted from here with System.currentTimeMillis.
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) return false;
			frame();
			sleep(5);
		}
		return true;
	}

	/**
	 * Draws frames until the game shows a screen of the given class, and then two more, as
	 * screens put their actors on the stage when they draw.
	 */
	public <T extends Screen> T waitFor(Class<T> type) {
		// The limit is 30000 ms, and the failure lists every screen seen so far.
		if (!frameUntil(() -> type.isInstance(screen()), 30000)) {
			throw new AssertionError("no " + type.getSimpleName() + "; screens: " + screens);
		}
		T screen = type.cast(screen());
		frames(2);
		return screen;
	}

	public Screen screen() {
		return launcher.game.getScreen();
	}

	private void noteScreen() {
		Screen screen = screen();
		String name = screen == null ? "none" : screen.getClass().getSimpleName();
		// A repeat of the screen just listed is dropped, so a screen drawn for many frames appears
		// once, giving SplashScreen, IntroVideoScreen, HomeScreen in LaunchTest; a null screen is
		// noted as "none".
		if (screens.isEmpty() || !screens.get(screens.size() - 1).equals(name)) {
			screens.add(name);
		}
	}

	/** The stage that takes the input now, or else the current screen's stage. */
	public Stage stage() {
		InputProcessor processor = Gdx.input.getInputProcessor();
		// With no input processor, the current screen's private field named stage is used.
		if (processor == null) return field(screen(), "stage");
		if (processor instanceof InputMultiplexer) {
			// With a multiplexer, its first Stage is the one chosen.
			for (InputProcessor each : ((InputMultiplexer) processor).getProcessors()) {
				if (each instanceof Stage) return (Stage) each;
			}
		}
		return (Stage) processor;
	}

	/** The first visible actor of the input stage with this name, or a label with this text. */
	public Actor find(String nameOrText) {
		Actor found = find(stage().getRoot(), nameOrText);
		if (found == null) throw new AssertionError("no actor " + nameOrText + " on " + screen());
		return found;
	}

	public boolean has(String nameOrText) {
		return find(stage().getRoot(), nameOrText) != null;
	}

	private static Actor find(Group group, String nameOrText) {
		for (Actor actor : group.getChildren()) {
			// A hidden actor and everything under it are skipped.
			if (!actor.isVisible()) continue;
			// An actor is checked before its children and children in order, so the first match of
			// a depth-first walk wins. contentEquals compares a label's text without turning it
			// into a String.
			if (nameOrText.equals(actor.getName())
					|| (actor instanceof Label && nameOrText.contentEquals(((Label) actor).getText()))) {
				return actor;
			}
			if (actor instanceof Group) {
				Actor inner = find((Group) actor, nameOrText);
				if (inner != null) return inner;
			}
		}
		return null;
	}

	/** Presses and releases at the actor's centre, as a finger would, then draws a frame. */
	public void tap(Actor actor) {
		waitForInput();
		onGlThread(() -> press(actor));
		// One frame after the press lets the click take effect.
		frame();
	}

	private static void press(Actor actor) {
		// The touch goes through the current input processor, not the actor's stage, so whatever
		// that processor puts first receives it; only the point comes from the actor's stage.
		InputProcessor input = Gdx.input.getInputProcessor();
		Vector2 point = actor.getStage().stageToScreenCoordinates(
				actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
		input.touchDown((int) point.x, (int) point.y, 0, 0);
		input.touchUp((int) point.x, (int) point.y, 0, 0);
	}

	public void tap(String nameOrText) {
		tap(find(nameOrText));
	}

	/** A field of a screen or view, such as one of its buttons. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) {
		// The walk starts at the object's own class, so a field declared in a subclass hides one
		// of the same name further up.
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
			try {
				java.lang.reflect.Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				// The cast is unchecked, so a wrong T fails only where the value is used.
				return (T) field.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		throw new AssertionError("no field " + name + " in " + owner.getClass());
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
