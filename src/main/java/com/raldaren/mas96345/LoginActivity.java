/*
 * Signs a user in by checking the name and password fields, running the login request on a worker
 * thread and passing the outcome to a main-thread Handler as a numeric code through sendMsg. The
 * response map picks the path: ISVALID "0" goes straight to the home screen; otherwise an empty
 * IMSR starts a second request that binds this device's IMSI, a matching IMSR enters, and a
 * different one is refused. The "userInfo" preferences keep the remember-password flag and, after
 * a successful entry, the name and password, which onCreate puts back into the fields. Success
 * sets the Mas96345Application login fields and opens FrameActivity.
 */
package com.raldaren.mas96345;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.raldaren.entityclass.UserInfo;
import com.raldaren.utils.JsonUtil;
import com.raldaren.utils.MyDialog;
import com.raldaren.utils.NetWorkUtils;
import com.raldaren.utils.OperationUtils;
import com.raldaren.utils.UrlMotheds;

import java.util.Map;

/**
 * 登录界面
 * */
@SuppressWarnings("unused")
public class LoginActivity extends Activity implements View.OnClickListener {
	public LayoutInflater mInflater;

	private EditText etUsername;
	private EditText etPassword;

	private Button btnLogin;

	private ProgressDialog pd;

	private RelativeLayout rlNotLogin;
	private SharedPreferences sp;
	private CheckBox cb_rempwd;
	/**
	 * Set on the UI thread before the login thread starts; that thread then reads them.
	 */
	private String strUsername;
	private String strPassword;
	/**
	 * Taken from the login response and sent later with the IMSI when the handler runs the bind
	 * request for code 0.
	 */
	private String coinID;
	/**
	 * Read once in onCreate and may be null; it is compared with the server's IMSR and sent when
	 * binding.
	 */
	private String IMSI;
	private Map<String, Object> rowMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		//获得SIM卡的IMSI
		TelephonyManager mTelephonyMgr = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getSubscriberId can return null, so every later use checks for null before comparing or
		// sending.
		IMSI = mTelephonyMgr.getSubscriberId();

		sp = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);

		findWidget();
		
		// The saved name and password come back only when ISCHECK was stored as true; the default
		// is false.
		if (sp.getBoolean("ISCHECK", false)) {
			cb_rempwd.setChecked(true);

			etUsername.setText(sp.getString("USER_NAME", ""));
			etPassword.setText(sp.getString("PASSWORD", ""));
		}

		// Each toggle writes ISCHECK at once, even if login never succeeds; the credentials
		// themselves are saved only by handler codes 1 and 3.
		cb_rempwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (cb_rempwd.isChecked()) {

					Toast.makeText(getApplication(), "已选择记住密码",
							Toast.LENGTH_LONG).show();
					sp.edit().putBoolean("ISCHECK", true).commit();

				} else {
					sp.edit().putBoolean("ISCHECK", false).commit();

				}

			}
		});
	}

	private void findWidget() {
		btnLogin = (Button) findViewById(R.id.btn_login_new);
		btnLogin.setOnClickListener(this);

		etUsername = (EditText) findViewById(R.id.edit_name);
		etPassword = (EditText) findViewById(R.id.edit_password);

		rlNotLogin = (RelativeLayout) findViewById(R.id.rl_notlogin);
		rlNotLogin.setOnClickListener(this);

		// One dialog serves both the login and the SIM-binding steps; the handler changes its
		// message or cancels it.
		pd = new ProgressDialog(this);

		cb_rempwd = (CheckBox) findViewById(R.id.cb_rem_pwd);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// Closes the screen without logging in.
		case R.id.rl_notlogin:
			finish();
			break;
		case R.id.btn_login_new:
			// Stops before reading the fields when there is no network.
			if (NetWorkUtils.isNetworkAvailable(this) == false) {
				Toast.makeText(getApplication(), "没有可用的网络连接,请检查网络设置",
						Toast.LENGTH_LONG).show();
				return;
			}
			strUsername = etUsername.getText().toString().trim();
			// Trimming makes a name of only spaces count as empty; setError shows the message on
			// the field itself.
			if (strUsername == null || strUsername.length() <= 0) {
				etUsername.requestFocus();
				etUsername.setError("用户名不能为空");
				return;
			} else {
				strUsername = etUsername.getText().toString().trim();
			}

			strPassword = etPassword.getText().toString().trim();
			if (strPassword == null || strPassword.length() <= 0) {
				etPassword.requestFocus();
				etPassword.setError("密码不能为空");
				return;
			} else {
				strPassword = etPassword.getText().toString().trim();
			}
			// The dialog stays up until a handler code cancels it. Code 0 keeps it open and only
			// changes its text.
			pd.setMessage(this.getResources().getString(R.string.login_ing));
			pd.show();
			new Thread(new Runnable() {

				@Override
				public void run() {
					// This runs on the worker thread, so every UI step goes through sendMsg to the
					// handler.
					String result = OperationUtils.login(
							UrlMotheds.login_url, strUsername, strPassword);

					// A literal "null" body, or one containing the login-failed phrase, becomes
					// code 2.
					if (result.equals("null")
							|| result.contains("登录失败")) {
						sendMsg(2);
						return;
					}
					if (result != null && !result.equals("")) {
						// isLogin is set before the SIM check; codes 4, 5 and 6 set it back to
						// false.
						Mas96345Application.isLogin = true;
						rowMap = JsonUtil.getMap(result);

						UserInfo.setUserInfo(rowMap);

						// The response must hold ComID, ComName, CoinID, ISVALID and IMSR; a
						// missing key gives null, and toString then throws.
						Mas96345Application.orgID = rowMap.get("ComID")
								.toString();
						Mas96345Application.RealName = rowMap.get("ComName")
								.toString();
						coinID = rowMap.get("CoinID").toString();

						// ISVALID "0" skips the SIM check entirely and goes to code 1.
						if (rowMap.get("ISVALID").toString().equals("0")) {
							// 跳转首页
							sendMsg(1);
						} else {
							// No stored IMSR, either empty or the text "null", means this account
							// is unbound, so code 0 binds the current SIM. Otherwise the trimmed
							// IMSR must equal IMSI: for example "abc " trims to "abc" and matches
							// IMSI "abc", giving code 1; any other value, or a null IMSI, gives
							// code 6.
							if (rowMap.get("IMSR").toString().equals("")
									|| rowMap.get("IMSR").toString()
											.equals("null")) {
								// 绑定
								sendMsg(0);
							}
							else if (!rowMap.get("IMSR").toString().equals("null")) {
								if (IMSI != null && IMSI.equals(rowMap.get("IMSR").toString()
										.trim())) {
									// 跳转首页
									sendMsg(1);
								} else {
									// sim卡不匹配
									sendMsg(6);
								}
							}
						}
					}
				}
			}).start();

			break;

		default:

			break;
		}
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there. Codes: 0 bind, 1
	 * logged in, 2 login failed, 3 bound and logged in, 4 no SIM, 5 bind failed, 6 SIM mismatch.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 界面已关闭，不再处理应答
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 0:
				// The dialog stays visible with a binding message while a second worker thread
				// sends the IMSI and coinID.
				pd.setMessage("正在绑定SIM卡，请稍候...");

				new Thread(new Runnable() {

					@Override
					public void run() {

						// Without an IMSI no request is made and code 4 is reported.
						if (IMSI == null || IMSI.equals("")) {
							sendMsg(4);
						} else {
							String result = OperationUtils.bindUserIMSI(
									UrlMotheds.str_user_bindimsi, IMSI, coinID);
							// The two phrases are checked on their own. A response with neither
							// phrase sends no code, and the dialog stays showing.
							if (result.trim().contains("绑定成功")) {
								sendMsg(3);
							}
							if (result.trim().contains("绑定失败")) {
								sendMsg(5);
							}
						}
						
					}
				}).start();

				break;
			case 1:
				pd.cancel();
				// The credentials are stored only when remember-password is checked. The untrimmed
				// field text is what gets stored.
				if (cb_rempwd.isChecked()) {
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("USER_NAME", etUsername.getText()
							.toString());
					editor.putString("PASSWORD", etPassword.getText()
							.toString());
					editor.commit();
				}

				Toast.makeText(getApplication(), "登录成功", Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent(LoginActivity.this,
						FrameActivity.class);
				startActivity(intent);
				// Finishing after starting FrameActivity takes the login screen off the back
				// stack.
				LoginActivity.this.finish();
				break;
			case 2:
				pd.cancel();
				MyDialog du1 = new MyDialog(LoginActivity.this);
				du1.setContent("登录失败!");
				du1.show();
				break;
			case 3:
				pd.cancel();
				if (cb_rempwd.isChecked()) {
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("USER_NAME", etUsername.getText()
							.toString());
					editor.putString("PASSWORD", etPassword.getText()
							.toString());
					editor.commit();
				}

				Toast.makeText(getApplication(), "SIM卡绑定成功，您已成功登录",
						Toast.LENGTH_SHORT).show();
				Intent intent1 = new Intent(LoginActivity.this,
						FrameActivity.class);
				startActivity(intent1);
				LoginActivity.this.finish();
				break;
			case 4:
				pd.cancel();
				// Clears the flag that the login thread set before the SIM step failed.
				Mas96345Application.isLogin = false;
				MyDialog du2 = new MyDialog(LoginActivity.this);
				du2.setContent("SIM卡绑定失败,未找到SIM卡");
				du2.show();
				break;
			case 5:
				pd.cancel();
				Mas96345Application.isLogin = false;
				MyDialog du3 = new MyDialog(LoginActivity.this);
				du3.setContent("SIM卡绑定失败");
				du3.show();
				break;
			case 6:
				pd.cancel();
				Mas96345Application.isLogin = false;
				MyDialog du4 = new MyDialog(LoginActivity.this);
				du4.setContent("SIM卡绑定不一致");
				du4.show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Can be called from any thread; it queues the code on the main-thread handler.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}
}
