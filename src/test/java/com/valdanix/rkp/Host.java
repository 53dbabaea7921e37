package com.valdanix.rkp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valdanix.commonsutils.Constants;
import com.valdanix.commonsutils.Home_Products_by_Category;
import com.valdanix.stubserver.StubServer;
import com.valdanix.webservices.Webservice;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does the part of the phone that Robolectric leaves out: starts the stub server and points the
 * app at it, builds the activity of the tab the host selects and the activities the app starts,
 * and runs the main looper while the app's threads work.
 */
public class Host {

	/** Starts the stub server and points the app at it; the app's statics start over, as in a new process. */
	public static StubServer startServer(int port) {
		StubServer server = StubServer.start(port);
		System.setProperty("rkp.server", server.url());
		SplashActivity.prefs = null;
		Constants.SESSIONID = "";
		Constants.SHOPPINGID = "";
		HomeActivity.isseeall = "no";
		HomeActivity.SelectedListPosition = "";
		HomeActivity.SelectedPosition = 0;
		HomeActivity.childID = "";
		HomeActivity.category = new Home_Products_by_Category();
		ReflectionHelpers.setStaticField(HomeActivity.class, "isExpanded", false);
		Webservice.arrayList.clear();
		return server;
	}

	/** Starts the manifest's launcher activity and follows the splash into the tab host. */
	public static MainActivity launch() {
		Application app = RuntimeEnvironment.getApplication();
		final Activity splash = build(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null);
		waitFor("the OAuth token", new Callable<Boolean>() {
			public Boolean call() {
				return SplashActivity.prefs.contains("oauth_token");
			}
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return (MainActivity) next(splash);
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

	/**
	 * Selects the Category tab and opens the page of the book with this title in the product pager;
	 * when the first category does not list it, picks the drawer row (e.g. "Fiction (6)") first.
	 */
	public static Activity openBook(MainActivity main, final String drawerRow, final String title) {
		final Activity category = selectTab(main, 1);
		final ListView list = (ListView) ((ViewGroup) category.findViewById(R.id.list)).getChildAt(0);
		waitFor("the first category", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 1;
			}
		});
		if (withText(list, title) == null) {
			click(withText(category.findViewById(R.id.slider_listview), drawerRow));
		}
		waitFor(title, new Callable<Boolean>() {
			public Boolean call() {
				return withText(list, title) != null;
			}
		});
		View row = withText(list, title);
		list.performItemClick(row, list.getPositionForView(row), 0);
		shadowOf(Looper.getMainLooper()).idle();
		return category;
	}

	/** The page of the activity's product pager (R.id.view_pager) that shows the book with this title. */
	public static View page(Activity activity, String title) {
		ViewGroup pager = (ViewGroup) activity.findViewById(R.id.view_pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			TextView header = (TextView) pager.getChildAt(i).findViewById(R.id.header_title);
			if (header.getText().toString().equals(title)) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page shows " + title);
	}

	/** The first view under root (itself included) whose text is this text; null when none. */
	public static View withText(View root, String text) {
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Touches the screen at the view's centre: the view on top there gets the tap, as on a phone. */
	public static void tap(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until every AsyncTask queued so far has run, then lets their results reach the screen. */
	public static void settle() {
		final CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		waitFor("the app's tasks", () -> done.getCount() == 0);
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
