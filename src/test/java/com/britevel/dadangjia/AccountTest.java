package com.britevel.dadangjia;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.britevel.dadangjia.activity.LoginActivity;
import com.britevel.dadangjia.activity.MainActivity;
import com.britevel.dadangjia.activity.RegisterActivity;
import com.britevel.dadangjia.utils.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AccountTest extends AppTestCase {

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void clickFor(Activity activity, int id, String toast) {
		activity.findViewById(id).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private static SharePreferenceUtil user() {
		return new SharePreferenceUtil(RuntimeEnvironment.getApplication(), "user_info");
	}

	private RegisterActivity registerForm(String phone) {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.user_name_et, "新同学");
		type(register, R.id.phone_number_et, phone);
		type(register, R.id.email_et, "new@example.com");
		type(register, R.id.pass_word_et, "secret1");
		type(register, R.id.pass_word_again_et, "secret1");
		return register;
	}

	@Test
	public void registerChecksEachInput() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		clickFor(register, R.id.register_btn, "请输入用户名");
		type(register, R.id.user_name_et, "一二三四五六七八九十一二三四五六七八九十一");
		clickFor(register, R.id.register_btn, "用户名长度不能超过20位");
		register = registerForm("1380013800");
		clickFor(register, R.id.register_btn, "手机号格式不正确");
		register = registerForm("13912345678");
		type(register, R.id.email_et, "new.example.com");
		clickFor(register, R.id.register_btn, "邮箱格式不正确");
		register = registerForm("13912345678");
		type(register, R.id.pass_word_et, "abcd");
		type(register, R.id.pass_word_again_et, "abcd");
		clickFor(register, R.id.register_btn, "密码长度请控制在5~16位的之间");
		register = registerForm("13912345678");
		type(register, R.id.pass_word_again_et, "secret2");
		clickFor(register, R.id.register_btn, "两次密码不一致");
		assertEquals("", ((TextView) register.findViewById(R.id.pass_word_again_et)).getText().toString());
	}

	@Test
	public void registerOnceThenPhoneIsTaken() throws Exception {
		String phone = String.format("137%08d", Math.floorMod(System.nanoTime(), 100000000L));
		RegisterActivity register = registerForm(phone);
		register.findViewById(R.id.register_btn).performClick();
		waitForToast("注册成功");
		assertTrue(register.isFinishing());

		register = registerForm(phone);
		register.findViewById(R.id.register_btn).performClick();
		waitForToast("该手机号已注册");
		assertFalse(register.isFinishing());
	}

	@Test
	public void loginChecksEachInput() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		clickFor(login, R.id.login_bt, "请输入手机号");
		type(login, R.id.user_name_et, "23800138000");
		clickFor(login, R.id.login_bt, "手机号格式不正确");
		type(login, R.id.user_name_et, "13800138000");
		clickFor(login, R.id.login_bt, "请输入密码");
		type(login, R.id.pass_word_et, "1234");
		clickFor(login, R.id.login_bt, "密码为5~16位字符");
	}

	@Test
	public void loginWithRightPasswordOpensMain() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.user_name_et, "13800138000");
		type(login, R.id.pass_word_et, "123456");
		login.findViewById(R.id.login_bt).performClick();
		waitForToast("登录成功");
		assertEquals(DEMO_USER, user().getUserId());
		assertFalse(user().getIsFristLogin());
		assertTrue(login.isFinishing());
		started(MainActivity.class);
	}

	@Test
	public void loginWithWrongPasswordToastsTheRefusal() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.user_name_et, "13800138000");
		type(login, R.id.pass_word_et, "654321");
		login.findViewById(R.id.login_bt).performClick();
		waitForToast("手机号或密码错误");
		assertFalse(login.isFinishing());
		assertEquals("", user().getUserId());
	}

	@Test
	public void thirdPartyLoginFailuresToastAndLeavePhoneLoginOpen() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tvQq).performClick();
		waitForToast(login.getString(R.string.auth_error));
		assertTrue(login.findViewById(R.id.login_bt).isClickable());

		new SinaWeibo(login).getDb().put("userID", "");
		login.findViewById(R.id.tvWeibo).performClick();
		waitForToast("新浪登录失败");
		assertTrue(login.findViewById(R.id.login_bt).isClickable());

		new SinaWeibo(login).getDb().put("userID", "wb-unanswered");
		silentServer();
		ShadowToast.reset();
		login.findViewById(R.id.tvWeibo).performClick();
		waitForToast("新浪登录失败");
		assertTrue(login.findViewById(R.id.login_bt).isClickable());
	}

	@Test
	public void weiboAccountMapsToUserAndOpensMain() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		new SinaWeibo(login).getDb().put("userID", "wb-" + System.nanoTime());
		new SinaWeibo(login).getDb().put("nickname", "微博同学");
		login.findViewById(R.id.tvWeibo).performClick();
		waitUntil(() -> login.isFinishing());
		started(MainActivity.class);
		assertFalse(user().getUserId().isEmpty());
		assertFalse("signed out of the platform after log-in", new QZone(login).isValid() || new SinaWeibo(login).isValid());
	}
}
