package com.welvera.churchill;

import android.media.MediaPlayer;
import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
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
				String name = method.getName();
				boolean create = name.startsWith("glCreate") || name.startsWith("glGen");
				if (args != null) {
					for (Object arg : args) {
						if (arg instanceof IntBuffer && (create || (args[1] instanceof Integer
								&& ((Integer) args[1] == GL20.GL_COMPILE_STATUS || (Integer) args[1] == GL20.GL_LINK_STATUS)))) {
							((IntBuffer) arg).put(((IntBuffer) arg).position(), 1);
						}
					}
				}
				Class<?> type = method.getReturnType();
				if (type == int.class) return create ? 1 : 0;
				if (type == boolean.class) return false;
				if (type == float.class) return 0f;
				if (type == long.class) return 0L;
				if (type == String.class) return "";
				return null;
			});

	public final ActivityController<AndroidLauncher> controller;
	public final AndroidLauncher launcher;
	private final ExecutorService glThread = Executors.newSingleThreadExecutor();
	/** The class names of the screens shown, in order. */
	public final List<String> screens = new ArrayList<>();

	private GameRunner() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
		launcher = controller.get();
		Gdx.gl = Gdx.gl20 = (GL20) GL;
		onGlThread(() -> ((AndroidGraphics) Gdx.graphics).onSurfaceChanged((GL10) GL, 1280, 720));
		noteScreen();
	}

	/** Starts the app; the game's create() runs and its first screen is set. */
	public static GameRunner launch() {
		return new GameRunner();
	}

	/** Runs the work on the GL thread, idling the main looper until it is done. */
	public void onGlThread(Runnable work) {
		Future<?> done = glThread.submit(work);
		try {
			while (!done.isDone()) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(1);
			}
			shadowOf(Looper.getMainLooper()).idle();
			done.get();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Draws one frame, 20 ms after the last on the game's clock: posted runnables, input and render(). */
	public void frame() {
		ShadowSystemClock.advanceBy(Duration.ofMillis(20));
		onGlThread(() -> ((AndroidGraphics) Gdx.graphics).onDrawFrame((GL10) GL));
		noteScreen();
	}

	public void frames(int count) {
		for (int i = 0; i < count; i++) {
			frame();
		}
	}

	/** Draws frames, waiting on the game's clocks, until the condition holds or time runs out. */
	public boolean frameUntil(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) return false;
			frame();
			sleep(5);
		}
		return true;
	}

	/** Draws frames until the game shows a screen of the given class. */
	public <T extends Screen> T waitFor(Class<T> type) {
		if (!frameUntil(() -> type.isInstance(screen()), 30000)) {
			throw new AssertionError("no " + type.getSimpleName() + "; screens: " + screens);
		}
		return type.cast(screen());
	}

	public Screen screen() {
		return launcher.game.getScreen();
	}

	private void noteScreen() {
		Screen screen = screen();
		String name = screen == null ? "none" : screen.getClass().getSimpleName();
		if (screens.isEmpty() || !screens.get(screens.size() - 1).equals(name)) {
			screens.add(name);
		}
	}

	/** The stage that takes the input now. */
	public Stage stage() {
		InputProcessor processor = Gdx.input.getInputProcessor();
		if (processor instanceof InputMultiplexer) {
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
			if (!actor.isVisible()) continue;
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
		onGlThread(() -> {
			Stage stage = actor.getStage();
			Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
			stage.stageToScreenCoordinates(point);
			stage.touchDown((int) point.x, (int) point.y, 0, 0);
			stage.touchUp((int) point.x, (int) point.y, 0, 0);
		});
		frame();
	}

	public void tap(String nameOrText) {
		tap(find(nameOrText));
	}

	/** A field of a screen or view, such as one of its buttons. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) {
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
			try {
				java.lang.reflect.Field field = type.getDeclaredField(name);
				field.setAccessible(true);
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
