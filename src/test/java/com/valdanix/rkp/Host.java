package com.valdanix.rkp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdanix.stubserver.StubServer;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/**
 * Does the part of the phone that Robolectric leaves out: starts the stub server and points the
 * app at it, builds the activity of the tab the host selects and the activities the app starts,
 * and runs the main looper while the app's threads work.
 */
public class Host {

	public static StubServer startServer(int port) {
		StubServer server = StubServer.start(port);
		System.setProperty("rkp.server", server.url());
		return server;
	}

	/** Builds the activity of the tab that the host shows now, as a child of the host. */
	public static Activity currentTab(MainActivity main) {
		Intent intent = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		return build(intent, main);
	}

	public static Activity selectTab(MainActivity main, int index) {
		main.getTabHost().setCurrentTab(index);
		return currentTab(main);
	}

	/** Builds the activity that the app started last, or fails when it started none. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("no activity was started");
		}
		return build(intent, null);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T build(Intent intent, Activity parent) {
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(type, intent);
			if (parent != null) {
				shadowOf(controller.get()).setParent(parent);
			}
			return controller.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper (its clock too) while the app's threads work, until the condition holds. */
	public static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 30000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting for " + what);
				}
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text the screen shows: every visible TextView's text, one per line. */
	public static String screenText(Activity activity) {
		StringBuilder text = new StringBuilder();
		collect(activity.getWindow().getDecorView(), text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
