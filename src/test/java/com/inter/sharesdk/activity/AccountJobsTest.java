/*
 * Drives LoginActivity, RegisterActivity and the three reset-password activities through their
 * views against the server from Stub.server. It reads toasts, shared preferences and started
 * intents. Each test gets its own 139 number, registers it through sendCode and register when it
 * needs an account, and waits on background work with Stub.idleUntil. Inbox answers SMS queries
 * with one unread message for the code auto-fill test.
 */
package com.inter.sharesdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.inter.sharesdk.R;
import com.inter.sharesdk.Stub;
import com.inter.sharesdk.stubs.StubServer;
import com.inter.sharesdk.util.AndroidUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Login, register and reset password against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * Seeded from the clock and bumped once per test, so numbers differ within one run.
	 */
	private static long next = System.currentTimeMillis();
	private StubServer server;
	private String mobile;

	@Before
	public void setUp() {
		server = Stub.server();
		// Keeps the last 8 digits, zero-padded: a counter ending in 00000042 gives 13900000042.
		mobile = String.format("139%08d", next++ % 100000000L); // 每个测试一个新号码
	}

	@Test
	public void loginNeedsPhoneAndPasswordAndOpensMain() throws Exception {
		Activity reg = Stub.launch(RegisterActivity.class, new Intent());
		// Registers the number first so there is an account to log in to.
		register(reg, sendCode(reg), "pw8");
		SharedPreferences prefs = reg.getSharedPreferences("loginStatus", Context.MODE_PRIVATE);
		long accountId = prefs.getLong("accountId", 0);
		// Clearing the login prefs leaves the account on the server but makes the app logged out.
		prefs.edit().clear().commit(); // 换一台手机登录

		LoginActivity login = Stub.launch(LoginActivity.class, new Intent());
		login.findViewById(R.id.login).performClick();
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.phone_number, mobile);
		login.findViewById(R.id.login).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

		// A wrong password leaves the page open and shows an error toast.
		assertFalse(login("wrong").isFinishing());
		assertEquals("用户名或密码错误，请重新登录", ShadowToast.getTextOfLatestToast());

		login = login("pw8");
		assertTrue(login.isFinishing());
		assertTrue(prefs.getBoolean("hasLogin", false));
		// The account id stored at registration comes back after login.
		assertEquals(accountId, prefs.getLong("accountId", 0));
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void registerChecksPhoneCountsDownAndClosesLogin() throws Exception {
		LoginActivity login = Stub.launch(LoginActivity.class, new Intent());
		login.findViewById(R.id.register).performClick();
		Activity reg = Stub.next(login);
		// A seven-digit number is refused with an immediate toast.
		type(reg, R.id.phoneNum, "1380013");
		reg.findViewById(R.id.regBtn).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

		String code = sendCode(reg);
		Button regBtn = (Button) reg.findViewById(R.id.regBtn);
		// While the countdown runs, the button shows whole seconds followed by 秒 and stays
		// disabled.
		assertTrue(regBtn.getText().toString(), regBtn.getText().toString().matches("\\d+秒"));
		assertFalse(regBtn.isEnabled());

		register(reg, code, "pw9");
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertTrue(reg.getSharedPreferences("loginStatus", Context.MODE_PRIVATE).getBoolean("hasLogin", false));
		assertTrue(login.isFinishing()); // loginFinish 广播
		assertEquals(MainActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());

		// The number just registered must be refused, and the test waits for that toast.
		Activity again = Stub.launch(RegisterActivity.class, new Intent());
		type(again, R.id.phoneNum, mobile);
		again.findViewById(R.id.regBtn).performClick();
		Stub.idleUntil(() -> "该用户已注册过".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** 收件箱里一条服务号发来的未读短信 */
	public static class Inbox extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * Every query, whatever its URI or selection, returns the same single row with read 0.
		 * insert, delete and update change nothing.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor sms = new MatrixCursor(new String[] {"_id", "address", "body", "read"});
			sms.addRow(new Object[] {1, "10690000000000000", "验证码 123456，10 分钟内有效。2026 转来转去", 0});
			return sms;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void registerFillsTheSmsCodeWithOneObserverReleasedAtDestroy() throws Exception {
		Robolectric.setupContentProvider(Inbox.class, "sms");
		ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
		RegisterActivity reg = controller.get();
		sendCode(reg);
		// A second request while the countdown runs must not add a second observer.
		reg.findViewById(R.id.regBtn).performClick(); // 再获取一次
		reg.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
		Stub.idle(50);
		// The six digits from the message body must land in the code field.
		assertEquals("123456", ((EditText) reg.findViewById(R.id.checkCode)).getText().toString());
		Uri sms = Uri.parse("content://sms/");
		assertEquals(1, shadowOf(reg.getContentResolver()).getContentObservers(sms).size());
		// Destroying the activity must remove the observer.
		controller.pause().stop().destroy();
		assertEquals(0, shadowOf(reg.getContentResolver()).getContentObservers(sms).size());
	}

	@Test
	public void resetPasswordInThreeStepsThenOnlyTheNewOneLogsIn() throws Exception {
		Activity reg = Stub.launch(RegisterActivity.class, new Intent());
		register(reg, sendCode(reg), "old10");
		LoginActivity login = Stub.launch(LoginActivity.class, new Intent());
		login.findViewById(R.id.resetPassord).performClick();
		final Activity one = Stub.next(login);
		final ImageView captcha = (ImageView) one.findViewById(R.id.img);
		// The image must finish loading before its code is read from the server.
		Stub.idleUntil(() -> captcha.getDrawable() instanceof BitmapDrawable); // 服务器画的验证码
		type(one, R.id.phoneNumber, mobile);
		type(one, R.id.myCheckCode, "wrong");
		one.findViewById(R.id.top_right).performClick();
		Stub.idleUntil(() -> "验证码输入错误".equals(ShadowToast.getTextOfLatestToast()));
		// The right captcha comes from the server, keyed by this device's id.
		type(one, R.id.myCheckCode, server.imageCode(AndroidUtil.getDiviceId(one)));
		one.findViewById(R.id.top_right).performClick();
		Stub.idleUntil(one::isFinishing);

		// The intent is peeked, not consumed, so step two can be relaunched with it after the
		// failed attempt below.
		Intent toStepTwo = shadowOf(one).peekNextStartedActivity();
		final Activity two = Stub.next(one);
		type(two, R.id.myCheckCode, "12345");
		two.findViewById(R.id.top_right).performClick();
		// A wrong SMS code closes step two and sends the user back to step one.
		Stub.idleUntil(two::isFinishing);
		assertEquals("短信验证码输入有误,请重试", ShadowToast.getTextOfLatestToast());
		assertEquals(ResetPasswordOneActivity.class.getName(), shadowOf(two).getNextStartedActivity().getComponent().getClassName());
		final Activity twoAgain = Stub.launch(ResetPasswordTwoActivity.class, toStepTwo);
		type(twoAgain, R.id.myCheckCode, server.smsCode(mobile));
		twoAgain.findViewById(R.id.top_right).performClick();
		Stub.idleUntil(twoAgain::isFinishing);

		final Activity three = Stub.next(twoAgain);
		type(three, R.id.new_password, "new10");
		// Mismatched entries are refused at once with a toast.
		type(three, R.id.re_password, "new11");
		three.findViewById(R.id.top_right).performClick();
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		type(three, R.id.re_password, "new10");
		three.findViewById(R.id.top_right).performClick();
		Stub.idleUntil(three::isFinishing);
		assertEquals("密码修改成功，请重新登陆", ShadowToast.getTextOfLatestToast());

		assertFalse(login("old10").isFinishing());
		assertTrue(login("new10").isFinishing());
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** 注册页填手机号、获取验证码，返回服务器发出的短信验证码 */
	private String sendCode(Activity reg) {
		type(reg, R.id.phoneNum, mobile);
		reg.findViewById(R.id.regBtn).performClick();
		// Waits until the server has issued a code for this number.
		Stub.idleUntil(() -> server.smsCode(mobile) != null);
		return server.smsCode(mobile);
	}

	/** 填验证码和密码，完成注册 */
	private static void register(Activity reg, String code, String password) {
		type(reg, R.id.checkCode, code);
		type(reg, R.id.password, password);
		reg.findViewById(R.id.complete).performClick();
		// Registration counts as done once the page finishes.
		Stub.idleUntil(reg::isFinishing);
	}

	/** 新开登录页，用 mobile 和这个密码登录，等到登录页关闭或出提示 */
	private LoginActivity login(String password) {
		final LoginActivity login = Stub.launch(LoginActivity.class, new Intent());
		type(login, R.id.phone_number, mobile);
		type(login, R.id.password, password);
		// Counting toasts first lets the wait end either on any new toast, which signals failure,
		// or on the page finishing, which signals success.
		final int toasts = ShadowToast.shownToastCount();
		login.findViewById(R.id.login).performClick();
		Stub.idleUntil(() -> login.isFinishing() || ShadowToast.shownToastCount() > toasts);
		return login;
	}
}
