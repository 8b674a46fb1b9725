/*
 * Base for the app tests. Before each test it starts a fresh WebService on stubs/data.json with a
 * new temporary uploads folder, points both server addresses at it, clears the login flag, and
 * gives the device a connected network and a SIM. Replies are posted from worker threads, so
 * waitUntil runs the UI thread's queue until a condition holds. serve adds a second server for one
 * fixed reply, and it is stopped after the test together with the first.
 */
package com.raldaren.mas96345;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import webservice.WebService;

/**
 * Each test runs the app against a fresh web service replacement (stubs/) on a free port, with
 * the device's part set through Robolectric: a connected network and a SIM's IMSI.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobsBase {
	protected static final String IMSI = "460001234567890";
	protected WebService service;
	protected File uploads;
	private HttpServer other;
	/**
	 * Robolectric's application for the running test; its shadow records started activities and
	 * holds the shadowed system services.
	 */
	protected Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startService() throws Exception {
		uploads = Files.createTempDirectory("uploads").toFile();
		service = new WebService(new File("stubs/data.json"), uploads);
		// Both addresses get the same base, with the value returned by start(0) used as the port.
		Mas96345Application.URL_VAR = Mas96345Application.DefaultUrl = "http://127.0.0.1:"
				+ service.start(0);
		// Static state outlives a test, so the login flag is reset here.
		Mas96345Application.isLogin = false;
		setNetwork(true);
		setImsi(IMSI);
	}

	@After
	public void stopService() {
		service.stop();
		if (other != null) {
			other.stop(0);
		}
	}

	/** A server that answers every call with body, breaking the line off after it when cut. */
	protected String serve(String body, boolean cut) throws IOException {
		other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		other.createContext("/", exchange -> {
			// An empty body is sent with length -1, meaning no body; otherwise 0 selects chunked
			// transfer. Throwing before close then leaves the chunked body unfinished, so the
			// client sees the line cut.
			exchange.sendResponseHeaders(200, body.isEmpty() ? -1 : 0);
			exchange.getResponseBody().write(body.getBytes("UTF-8"));
			exchange.getResponseBody().flush();
			if (cut) {
				throw new IOException("line broken off");
			}
			exchange.close();
		});
		other.start();
		return "http://127.0.0.1:" + other.getAddress().getPort();
	}

	protected void setNetwork(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) app
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile and Wi-Fi get the same state, so when connected is false no network type stays
		// connected.
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(null, type, 0,
					connected, connected ? NetworkInfo.State.CONNECTED
							: NetworkInfo.State.DISCONNECTED));
		}
	}

	protected void setImsi(String imsi) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setSubscriberId(imsi);
	}

	/** Logs in through the login screen; returns it after its reply is handled. */
	protected LoginActivity login(String name, String password) {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.edit_name, name);
		type(login, R.id.edit_password, password);
		login.findViewById(R.id.btn_login_new).performClick();
		// A login ends either by finishing the screen or by one of the app's own dialogs.
		// getLatestDialog may still be null here, and waitUntil swallows the exception that causes
		// as not yet.
		waitUntil(() -> login.isFinishing() || ShadowDialog.getLatestDialog()
				.findViewById(R.id.choice_one_text) != null);
		return login;
	}

	protected void loginAsCompany() {
		assertTrue(login("anxin", "123456").isFinishing());
		// Drops the frame start left by this login, so later checks of started activities see only
		// their own.
		shadowOf(app).clearNextStartedActivities();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** The text of the latest dialog of the app's own (MyDialog and the like). */
	protected static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A null result means no dialog is showing, which lets callers wait for a dialog's text.
		return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog
				.findViewById(R.id.choice_one_text)).getText().toString();
	}

	/** Opens the activity that the given one started last. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Builds the activity class named in the intent with that same intent, so its extras reach
		// onCreate.
		return (T) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}

	/** Runs the UI thread's messages until the condition holds (worker threads post them). */
	protected static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs the messages queued on the main looper, such as replies posted by worker
			// threads, before testing the condition.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (condition.call()) {
					return;
				}
			} catch (Exception e) {
				// not yet
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The list of a screen once its first page is handled. */
	protected static ListView list(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.listview);
		// A screen's first page counts as handled once its list has an adapter or its mainll view
		// is visible.
		waitUntil(() -> list.getAdapter() != null || shown(screen.findViewById(R.id.mainll)));
		return list;
	}

	protected static <T extends Activity> T openRow(Activity screen, ListView list, int row)
			throws Exception {
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return next(screen);
	}

	protected static boolean shown(View view) {
		return view.getVisibility() == View.VISIBLE;
	}
}
