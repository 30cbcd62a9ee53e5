/*
 * Drives the account screens end to end under Robolectric against the server inherited from
 * ServerTestBase: login, registration with a phone code, quick registration, password recovery by
 * phone or email, password change and owner certification. Each test seeds users through
 * server.store, builds an activity, fills fields with type and presses buttons with click. Where
 * the screen sends a request, the test then waits on a condition before checking results. Results
 * are checked against the latest toast, the next activity the screen started, and either the user
 * JSON held by the server or the static session in Contant. Screens started by another screen are
 * rebuilt from the started intent by next, so their extras carry over.
 */
package com.bh.cig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.bh.cig.activity.ChangePwdActivity;
import com.bh.cig.activity.FindPwdActivity;
import com.bh.cig.activity.FindPwdStepTwoActivity;
import com.bh.cig.activity.LoginActivity;
import com.bh.cig.activity.OwnerCertificationActivity;
import com.bh.cig.activity.RegistActivity;
import com.bh.cig.activity.RegistFastActivity;
import com.bh.cig.utils.Contant;
import com.bh.cig.utils.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.AccountActions;

public class AccountTest extends ServerTestBase {

	/**
	 * Clicks the view with this id; an id not in the screen's layout gives a null view and fails
	 * the test with a NullPointerException.
	 */
	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Waits until the most recent toast has exactly this text; only the latest toast is compared,
	 * so a newer toast with other text hides an older match.
	 */
	private static void untilToast(String text) {
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Resolves a string resource through the application, so assertions compare against the same
	 * text the screen shows.
	 */
	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The screen the activity started last, built and shown. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// Takes the most recent intent the activity asked to start and checks that it names the
		// expected class; if nothing was started the intent is null and the test fails here.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		// setup runs create, start, resume and visible, so the returned screen has its views built
		// and sees the started intent's extras.
		return Robolectric.buildActivity(type, i).setup().get();
	}

	/**
	 * Expects from to have just started LoginActivity, then fills name and password and presses
	 * login; the caller checks the result after the reply arrives.
	 */
	private static LoginActivity logIn(Activity from, String name, String password) {
		LoginActivity login = next(from, LoginActivity.class);
		type(login, R.id.nameEditText, name);
		type(login, R.id.pwdEditText, password);
		click(login, R.id.loginBtn);
		return login;
	}

	@Test
	public void loginByMobileFromCenterTabLandsOnCenterTab() throws Exception {
		// Tapping the user tab and then the cart tab while logged out leads to login, and after
		// logging in by mobile number the index is expected on its center tab.
		JSONObject u = server.store.createUser("driver1", "abc12345", "13912345678", "");
		ActivityController<IndexActivity> c = Robolectric.buildActivity(IndexActivity.class).setup();
		IndexActivity index = c.get();
		click(index, R.id.menu_userinfo);
		click(index, R.id.menu_shoppingcart);
		LoginActivity login = logIn(index, "13912345678", "abc12345");
		// Login counts as done only when the screen has finished and the server-side user has
		// iosid set to android, so both conditions are awaited before the index resumes.
		until(() -> login.isFinishing() && "android".equals(u.optString("iosid")));
		// Pausing and resuming the index replays the return to it after login closes; the tab, the
		// session user and the token are checked after that.
		c.pause().resume();

		assertEquals("center", index.getLocalActivityManager().getCurrentId());
		assertEquals("driver1", Contant.loginUser.getUserName());
		assertEquals(u.getString("token"), Contant.token);
		assertTrue(new File(index.getFilesDir(), "userMessage.xml").exists());
		// A freshly built login screen shows the mobile number that was used to log in.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("13912345678", ((EditText) again.findViewById(R.id.nameEditText)).getText().toString());
	}

	@Test
	public void loginByNameFromHomeShowsUserAndWrongPasswordShowsServerMessage() throws Exception {
		server.store.createUser("driver2", "abc12345", "", "");
		ActivityController<IndexActivity> c = Robolectric.buildActivity(IndexActivity.class).setup();
		// The home tab is a child activity of the index's LocalActivityManager, found by its tag
		// home; its login button starts LoginActivity from that child.
		Activity home = c.get().getLocalActivityManager().getActivity("home");
		click(home, R.id.home_login);
		LoginActivity wrong = logIn(home, "driver2", "abc99999");
		// A wrong password shows the server's message as a toast, leaves the session logged out
		// and keeps the login screen open for another try.
		untilToast("用户名或密码错误");
		assertFalse(Contant.isLogin());
		assertFalse(wrong.isFinishing());

		click(home, R.id.home_login);
		LoginActivity login = logIn(home, "driver2", "abc12345");
		until(login::isFinishing);
		// After the successful login, resuming the index makes the home tab show the user name.
		c.pause().resume();
		assertEquals("driver2", ((TextView) home.findViewById(R.id.home_username)).getText().toString());
	}

	@Test
	public void registerWithPhoneCodeOpensOwnerCertification() throws Exception {
		RegistActivity reg = Robolectric.buildActivity(RegistActivity.class).setup().get();
		type(reg, R.id.regist_input_username, "newdriver");
		type(reg, R.id.regist_select_method_input, "13700001111");
		type(reg, R.id.regist_input_password, "abc12345");
		type(reg, R.id.regist_input_password_again, "abc12345");
		// Requesting a code makes the server store one for the number; lastCode reads it back, and
		// it must be six digits.
		click(reg, R.id.regist_get_verification_code);
		untilToast("验证码已发送，请查收");
		String code = AccountActions.lastCode(server, "13700001111");
		assertTrue(code.matches("\\d{6}"));

		// Chooses a code that always differs from the real one: 000000, or 111111 if the real code
		// happens to be 000000.
		type(reg, R.id.regist_verification_code, code.equals("000000") ? "111111" : "000000");
		click(reg, R.id.regist_registbt);
		untilToast("验证码错误");
		// A wrong code must not create the user on the server.
		assertNull(server.store.userByName("newdriver"));

		type(reg, R.id.regist_verification_code, code);
		click(reg, R.id.regist_registbt);
		// A successful registration finishes the screen and opens owner certification; the new
		// server user's tel and password match the form, and the session uid matches the server's
		// uid.
		until(reg::isFinishing);
		next(reg, OwnerCertificationActivity.class);
		JSONObject u = server.store.userByName("newdriver");
		assertEquals("13700001111", u.getString("tel"));
		assertEquals("abc12345", u.getString("password"));
		assertEquals(u.getString("uid"), Contant.loginUser.getUid());
		assertTrue(new File(reg.getFilesDir(), "userMessage.xml").exists());
	}

	@Test
	public void registerAndQuickRegisterRefuseBadInputBeforeAnyRequest() throws Exception {
		RegistActivity reg = Robolectric.buildActivity(RegistActivity.class).setup().get();
		// With every field empty, asking for a code is refused on the device with the phone hint
		// toast.
		click(reg, R.id.regist_get_verification_code);
		assertEquals(str(R.string.user_phone_hint), ShadowToast.getTextOfLatestToast());
		// Each row holds a name, a password, the repeated password and the name of the expected
		// string resource: a two-character name, an all-digit password, an all-letter password and
		// a mismatched repeat each get their own message.
		String[][] cases = { { "ab", "abc12345", "abc12345", "user_name_length" },
				{ "driver3", "12345678", "12345678", "user_pwd_length" },
				{ "driver3", "abcdefgh", "abcdefgh", "user_pwd_length" },
				{ "driver3", "abc12345", "abc12346", "user_repwd_common" } };
		// Phone and code are filled once, so in each row only the name and password fields can
		// fail.
		type(reg, R.id.regist_select_method_input, "13700002222");
		type(reg, R.id.regist_verification_code, "123456");
		for (String[] c : cases) {
			type(reg, R.id.regist_input_username, c[0]);
			type(reg, R.id.regist_input_password, c[1]);
			type(reg, R.id.regist_input_password_again, c[2]);
			click(reg, R.id.regist_registbt);
			// getIdentifier turns the resource name from the row into its id at run time, so the
			// table can hold names instead of R.string ids.
			int id = reg.getResources().getIdentifier(c[3], "string", reg.getPackageName());
			assertEquals(str(id), ShadowToast.getTextOfLatestToast());
		}
		// Quick registration with no code typed is refused with the input_code message.
		RegistFastActivity fast = Robolectric.buildActivity(RegistFastActivity.class).setup().get();
		type(fast, R.id.regist_input_username, "13700002222");
		type(fast, R.id.regist_input_password, "abc12345");
		type(fast, R.id.regist_input_password_again, "abc12345");
		click(fast, R.id.regist_registbt);
		assertEquals(str(R.string.input_code), ShadowToast.getTextOfLatestToast());
		// Neither the name nor the number reached the server, so every refusal above happened
		// before any request.
		assertNull(server.store.userByName("driver3"));
		assertNull(server.store.userByMobile("13700002222"));
	}

	@Test
	public void quickRegisterByMobileLogsInOnCenterTab() throws Exception {
		// The index is built first so that it exists when quick registration completes; the test
		// then expects its current tab to be center.
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		RegistActivity reg = Robolectric.buildActivity(RegistActivity.class).setup().get();
		type(reg, R.id.regist_select_method_input, "13600003333");
		click(reg, R.id.regist_get_verification_code);
		untilToast("验证码已发送，请查收");
		// The code is requested on the full registration screen; the quick registration screen
		// opened from it gets the same number and the code the server holds.
		click(reg, R.id.fastregist_registbt);
		RegistFastActivity fast = next(reg, RegistFastActivity.class);
		type(fast, R.id.regist_input_username, "13600003333");
		type(fast, R.id.regist_input_password, "abc12345");
		type(fast, R.id.regist_input_password_again, "abc12345");
		type(fast, R.id.regist_verification_code, AccountActions.lastCode(server, "13600003333"));
		click(fast, R.id.regist_registbt);
		until(fast::isFinishing);

		assertTrue(Contant.isLogin());
		// Quick registration uses the mobile number as the user name.
		assertEquals("13600003333", server.store.userByMobile("13600003333").getString("userName"));
		assertEquals("center", index.getLocalActivityManager().getCurrentId());
	}

	@Test
	public void recoverAsOwnerByPhoneThenLogInWithNewPassword() throws Exception {
		JSONObject u = server.store.createUser("owner1", "abc12345", "13500004444", "");
		// Marks the seeded user as a car owner with a stored name and VIN, which the owner path of
		// recovery compares against.
		u.put("isCarowner", "1").put("verifyName", "李娜").put("verifyVin", "LVSHCAMB2CE067890");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.login_forgetpwd);
		FindPwdActivity find = next(login, FindPwdActivity.class);
		type(find, R.id.find_attestation_owners_name, "李娜");
		// A VIN that differs from the stored one is refused with a mismatch toast before any code
		// is sent.
		type(find, R.id.find_attestation_vin, "LVSHCAMB1CE099999");
		click(find, R.id.find_next);
		untilToast("车主姓名与车架号不匹配");

		type(find, R.id.find_attestation_vin, "LVSHCAMB2CE067890");
		click(find, R.id.find_next);
		untilToast("验证码已发送到您的手机");
		FindPwdStepTwoActivity two = next(find, FindPwdStepTwoActivity.class);
		// The step-two screen explains that the code went to the phone; the email path shows
		// find_step2_text_email instead.
		assertEquals(str(R.string.find_step2_text), ((TextView) two.findViewById(R.id.textview_alert)).getText().toString());
		type(two, R.id.find_step2_pwd, "new12345");
		type(two, R.id.find_step2_pwd_again, "new12345");
		type(two, R.id.find_step2_code, AccountActions.lastCode(server, "13500004444"));
		click(two, R.id.find_step2_surebt);
		until(two::isFinishing);
		// Step two finishes with RESULT_OK; feeding that result back to FindPwdActivity must
		// finish it as well, so the flow returns to the login screen.
		assertEquals(Activity.RESULT_OK, shadowOf(two).getResultCode());
		shadowOf(find).receiveResult(two.getIntent(), Activity.RESULT_OK, null);
		assertTrue(find.isFinishing());

		// The original login screen is reused with the new password, which must now log in.
		type(login, R.id.nameEditText, "owner1");
		type(login, R.id.pwdEditText, "new12345");
		click(login, R.id.loginBtn);
		until(Contant::isLogin);
	}

	@Test
	public void recoverAsUserByEmailChecksContactAndCode() throws Exception {
		JSONObject u = server.store.createUser("driver4", "abc12345", "", "d4@example.com");
		FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
		// Switches recovery to the ordinary-user path and the email method, then first tries an
		// address that is not bound to the user.
		click(find, R.id.find_common);
		click(find, R.id.find_select_email_layout);
		type(find, R.id.find_common_username, "driver4");
		type(find, R.id.find_common_method, "other@example.com");
		click(find, R.id.find_next);
		untilToast("用户名与绑定的手机号或邮箱不匹配");

		type(find, R.id.find_common_method, "d4@example.com");
		click(find, R.id.find_next);
		untilToast("验证码已发送到您的邮箱");
		FindPwdStepTwoActivity two = next(find, FindPwdStepTwoActivity.class);
		assertEquals(str(R.string.find_step2_text_email), ((TextView) two.findViewById(R.id.textview_alert)).getText().toString());
		String code = AccountActions.lastCode(server, "d4@example.com");
		type(two, R.id.find_step2_pwd, "new12345");
		type(two, R.id.find_step2_pwd_again, "new12345");
		// A wrong code, chosen the same way as in registration, is refused before the real one is
		// accepted; the stored password is checked only at the end, after the real code.
		type(two, R.id.find_step2_code, code.equals("000000") ? "111111" : "000000");
		click(two, R.id.find_step2_surebt);
		untilToast("验证码错误");
		type(two, R.id.find_step2_code, code);
		click(two, R.id.find_step2_surebt);
		until(two::isFinishing);
		assertEquals("new12345", u.getString("password"));
	}

	@Test
	public void changePasswordChecksOldPassword() throws Exception {
		// loggedIn seeds a user and logs it in; the assertions below take that user's password to
		// be abc12345.
		JSONObject u = loggedIn("driver5");
		ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
		type(change, R.id.changepwd_password_old, "wrong123");
		type(change, R.id.changepwd_password_new, "new12345");
		type(change, R.id.changepwd_password_again, "new12399");
		click(change, R.id.change_password_button);
		// A mismatched confirmation is caught on the device, so the toast is checked at once
		// without waiting.
		assertEquals("新密码与确认密码不一致", ShadowToast.getTextOfLatestToast());
		type(change, R.id.changepwd_password_again, "new12345");
		click(change, R.id.change_password_button);
		// A wrong old password is refused after the request, and the stored password stays the
		// same.
		untilToast("原密码错误");
		assertEquals("abc12345", u.getString("password"));

		type(change, R.id.changepwd_password_old, "abc12345");
		click(change, R.id.change_password_button);
		untilToast("密码修改成功");
		// Success finishes the screen along with the toast.
		assertTrue(change.isFinishing());
		assertEquals("new12345", u.getString("password"));
	}

	@Test
	public void ownerCertificationPutsAccountUnderReview() throws Exception {
		JSONObject u = loggedIn("driver6");
		// Resets the static isLoading flag before the screen starts, so the wait below reflects
		// only this screen's loading.
		UpdateUser.isLoading = false;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OwnerCertificationActivity.class).putExtra("isCenter", true);
		OwnerCertificationActivity owner = Robolectric.buildActivity(OwnerCertificationActivity.class, intent).setup().get();
		// Opened with isCenter set, a user who is not yet certified sees the no_auth text.
		assertEquals(str(R.string.no_auth), ((TextView) owner.findViewById(R.id.owner_text)).getText().toString());
		until(() -> !UpdateUser.isLoading);
		type(owner, R.id.owner_ownername, "李娜");
		// This VIN has 16 characters and is refused on the device; the accepted one has 17.
		type(owner, R.id.owner_vinnumber, "LVSHCAMB2CE06789");
		click(owner, R.id.owner_surebt);
		assertEquals("请输入正确的车架号码", ShadowToast.getTextOfLatestToast());

		type(owner, R.id.owner_vinnumber, "LVSHCAMB2CE067890");
		click(owner, R.id.owner_surebt);
		// After submission the session user's isCarowner becomes 2, the value that BookingTest
		// treats as under review, and the screen finishes with RESULT_OK.
		until(() -> owner.isFinishing() && "2".equals(Contant.loginUser.getIsCarowner()));
		assertEquals(Activity.RESULT_OK, shadowOf(owner).getResultCode());
		assertEquals("李娜", u.getString("verifyName"));
		assertEquals("LVSHCAMB2CE067890", u.getString("verifyVin"));
	}

	@Test
	public void storedSettingsOpenAgainAfterDestroy() {
		// Destroying the singleton and asking for it again must reopen the stored preferences, so
		// the user id written before destroy is still there.
		SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).setUserId("demo");
		SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).destroy();
		assertEquals("demo", SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).getUserId());
	}
}
