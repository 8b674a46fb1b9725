/*
 * Tests logging in and SIM binding against the stub service. anxin with 123456 logs in as
 * organisation C001. bangding is users[1] in the stub data; its IMSR field holds the bound IMSI
 * and is filled at the first login. Failures show as a dialog, a field error or a toast.
 */
package com.raldaren.mas96345;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Log in, and bind the SIM. */
public class LoginTest extends JobsBase {

	/**
	 * The frame must be the next started activity, and nothing may follow it.
	 */
	private static void assertStartedFrameOnce(LoginActivity login) {
		Intent started = shadowOf(login).getNextStartedActivity();
		assertEquals(FrameActivity.class.getName(), started.getComponent().getClassName());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void logsInAndRemembersNameAndPassword() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((CheckBox) login.findViewById(R.id.cb_rem_pwd)).setChecked(true);
		type(login, R.id.edit_name, "anxin");
		type(login, R.id.edit_password, "123456");
		click(login, R.id.btn_login_new);
		waitUntil(login::isFinishing);

		assertStartedFrameOnce(login);
		assertTrue(Mas96345Application.isLogin);
		assertEquals("C001", Mas96345Application.orgID);
		LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
		assertEquals("anxin", text(again, R.id.edit_name));
		assertEquals("123456", text(again, R.id.edit_password));
	}

	@Test
	public void refusesWrongPasswordEmptyFieldsAndNoNetwork() {
		LoginActivity login = login("anxin", "654321");
		assertFalse(login.isFinishing());
		assertEquals("登录失败!", dialogText());

		// Empty fields are refused at once on the UI thread with an error on the field, so no
		// waiting is needed.
		type(login, R.id.edit_name, "");
		click(login, R.id.btn_login_new);
		assertEquals("用户名不能为空", ((EditText) login.findViewById(R.id.edit_name)).getError());
		type(login, R.id.edit_name, "anxin");
		type(login, R.id.edit_password, "");
		click(login, R.id.btn_login_new);
		assertEquals("密码不能为空", ((EditText) login.findViewById(R.id.edit_password)).getError());

		// With both networks down, the login shows a toast and starts nothing.
		setNetwork(false);
		type(login, R.id.edit_password, "123456");
		click(login, R.id.btn_login_new);
		waitUntil(() -> "没有可用的网络连接,请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void notLoginCloses() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		click(login, R.id.rl_notlogin);
		assertTrue(login.isFinishing());
	}

	@Test
	public void bindsTheSimOnceThenChecksIt() throws Exception {
		LoginActivity login = login("bangding", "123456");
		assertTrue(login.isFinishing());
		assertStartedFrameOnce(login);
		assertEquals(IMSI, service.data.getJSONArray("users").getJSONObject(1).getString("IMSR"));

		// A second login with the same SIM passes; once the SIM changes, the login is refused and
		// isLogin stays false.
		assertTrue(login("bangding", "123456").isFinishing());
		setImsi("460009999999999");
		assertFalse(login("bangding", "123456").isFinishing());
		assertEquals("SIM卡绑定不一致", dialogText());
		assertFalse(Mas96345Application.isLogin);

		// an empty IMSR is no SIM bound yet
		service.data.getJSONArray("users").getJSONObject(1).put("IMSR", "");
		// Drops the frame starts left from the earlier logins, so assertStartedFrameOnce sees only
		// this one.
		shadowOf(app).clearNextStartedActivities();
		login = login("bangding", "123456");
		assertTrue(login.isFinishing());
		assertStartedFrameOnce(login);
		assertEquals("460009999999999", service.data.getJSONArray("users").getJSONObject(1)
				.getString("IMSR"));
	}

	@Test
	public void bindingFailsWithoutSimOrWhenRefused() throws Exception {
		setImsi(null);
		assertFalse(login("bangding", "123456").isFinishing());
		assertEquals("SIM卡绑定失败,未找到SIM卡", dialogText());

		setImsi(IMSI);
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.edit_name, "bangding");
		type(login, R.id.edit_password, "123456");
		click(login, R.id.btn_login_new);
		// the login reply is in; the user is gone before the UI thread asks for the binding
		while (!Mas96345Application.isLogin) {
			Thread.sleep(20);
		}
		JSONArray users = service.data.getJSONArray("users");
		// The CoinID no longer matches, so the binding is refused; the edit is made while holding
		// the lock on service.data.
		synchronized (service.data) {
			users.getJSONObject(1).put("CoinID", "gone");
		}
		// The first SIM dialog could carry any of the SIM texts, so the exact text is checked
		// next.
		waitUntil(() -> dialogText() != null && dialogText().startsWith("SIM卡"));
		assertEquals("SIM卡绑定失败", dialogText());
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
