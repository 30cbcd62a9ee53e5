/*
 * Tests MoreActivity and the screens it opens, against the test server. These are the app strip
 * (download or launch), the web link, the about page, the version check, Sina and WeChat sharing,
 * and the push settings in SettingActivity. Each screen change is checked through the intent that
 * Robolectric records, and each wait for server work goes through until. The settings tests check
 * the switch, the logged-in user in Contant.loginUser and the server-side user JSON all together.
 * A refused or unreachable change must roll back all three.
 */
package com.bh.cig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bh.cig.activity.AboutMazdaActivity;
import com.bh.cig.activity.MoreActivity;
import com.bh.cig.activity.SettingActivity;
import com.bh.cig.activity.ShareContentActivity;
import com.bh.cig.common.SinaWeiBo;
import com.bh.cig.utils.Contant;
import com.bh.cig.view.SlidButton;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPI;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

public class MoreTest extends ServerTestBase {

	private MoreActivity more() {
		// The app-info block becomes visible only after the screen's data has loaded, so every
		// test starts from a filled screen.
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		until(() -> more.findViewById(R.id.appinfo_layout).getVisibility() == View.VISIBLE);
		return more;
	}

	/** The latest dialog shown, leaving out the network tasks' loading dialogs. */
	private static AlertDialog dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog is an AlertDialog, so the network tasks' loading dialogs would otherwise
		// count as the latest dialog. Returning null lets until(() -> dialog() != null) wait for
		// the real one.
		return d instanceof ProgressDialog ? null : d;
	}

	/** The next screen a started, once its dialog buttons' clicks have run. */
	private Intent next(android.app.Activity a) {
		// The activity is started from dialog and network callbacks, so it is polled for rather
		// than read at once.
		until(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void appStripOffersDownloadOrOpensInstalledApp() throws Exception {
		MoreActivity more = more();
		ViewGroup strip = (ViewGroup) more.findViewById(R.id.app_viewpager);
		// The strip holds three apps; the second is the fuel map used below.
		assertEquals(3, strip.getChildCount());
		assertEquals("加油地图", ((TextView) strip.getChildAt(1).findViewById(R.id.app_name_view)).getText().toString());

		strip.getChildAt(0).performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The first app is not installed, so confirming its dialog opens the APK's URL for
		// download.
		assertEquals(server.url("/apps/weizhang.apk"), next(more).getDataString());

		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.jiayou";
		// Installs the second app's package and a launcher activity for it, so a launcher lookup
		// for that package resolves to com.example.jiayou.Main.
		shadowOf(more.getPackageManager()).installPackage(installed);
		ResolveInfo main = new ResolveInfo();
		main.activityInfo = new ActivityInfo();
		main.activityInfo.packageName = installed.packageName;
		main.activityInfo.name = "com.example.jiayou.Main";
		shadowOf(more.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(installed.packageName), main);
		strip.getChildAt(1).performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Once installed, the same confirmation launches the app instead of downloading it.
		assertEquals("com.example.jiayou.Main", next(more).getComponent().getClassName());
	}

	@Test
	public void linksAboutAndVersionCheck() throws Exception {
		MoreActivity more = more();
		more.findViewById(R.id.mazda_web_layout).performClick();
		Intent web = next(more);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://m.automaker.example/index.html", web.getDataString());

		more.findViewById(R.id.about_layout).performClick();
		AboutMazdaActivity about = Robolectric.buildActivity(AboutMazdaActivity.class, next(more)).setup().get();
		assertEquals("关于我们", ((TextView) about.findViewById(R.id.top_title_title)).getText().toString());

		more.findViewById(R.id.version_layout).performClick();
		until(() -> dialog() != null);
		AlertDialog update = dialog();
		// The server offers version 1.1, and confirming the dialog downloads that version's APK.
		assertTrue(shadowOf(update).getMessage().toString().contains("1.1"));
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(server.url("/apps/cheguanjia-1.1.apk"), next(more).getDataString());
	}

	@Test
	public void sharesToSinaAfterAuthorisingAndToWeChat() throws Exception {
		MoreActivity more = more();
		more.findViewById(R.id.sina_layout).performClick();
		// The first tap only authorises Sina; a second tap is needed to open the share screen.
		assertEquals("新浪微博授权成功", ShadowToast.getTextOfLatestToast());
		more.findViewById(R.id.sina_layout).performClick();
		Intent share = next(more);
		assertEquals("sina", share.getStringExtra("weibo"));

		ShareContentActivity screen = Robolectric.buildActivity(ShareContentActivity.class, share).setup().get();
		screen.findViewById(R.id.share_send).performClick();
		until(screen::isFinishing);
		assertEquals("分享成功!", ShadowToast.getTextOfLatestToast());
		// The sent text is the last post recorded by SinaWeiBo, and the share is also logged as
		// the analytics event "share_sina".
		assertEquals(ShareContentActivity.SHARE_CONTENT, SinaWeiBo.POSTED.get(SinaWeiBo.POSTED.size() - 1));
		assertTrue(MobclickAgent.EVENTS.contains("share_sina"));

		more.findViewById(R.id.weixin_layout).performClick();
		// WeChat sharing sends at once from the More screen, with no screen of its own.
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPI.SENT.get(WXAPI.SENT.size() - 1);
		assertEquals(ShareContentActivity.WEIXIN_SHARE_CONTENT, req.message.mediaObject.text);
	}

	@Test
	public void pushSettingsPickTimeSlotsAndShowStoredStateAfterRefresh() throws Exception {
		MoreActivity more = more();
		more.findViewById(R.id.setting_layout).performClick();
		// Before anyone logs in, the settings screen is opened with isShowText set.
		assertTrue(next(more).getBooleanExtra("isShowText", false));
		JSONObject u = loggedIn("driver6");
		more.findViewById(R.id.setting_layout).performClick();
		Intent settingIntent = next(more);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, settingIntent).setup().get();

		setting.findViewById(R.id.btn_insurance_alarm).performClick();
		until(() -> dialog() != null);
		ListView slots = (ListView) dialog().findViewById(R.id.selectListView);
		assertEquals(3, slots.getAdapter().getCount());
		// Picks the second of the three time slots. With the event switch then turned on, the
		// server user ends with tixingset and eventset_3 at 1 and pushtime_2 at "2". Going by
		// these assertions, 1 means on and 2 means off.
		slots.performItemClick(slots.getAdapter().getView(1, null, slots), 1, 1);
		setting.findViewById(R.id.btn_event).performClick();
		until(() -> u.optInt("tixingset") == 1 && u.optInt("eventset_3") == 1);
		assertEquals("2", u.getString("pushtime_2"));

		// Clears the slot dialog from the previous step, so dialog() waits for the new one.
		ShadowAlertDialog.reset();
		setting.findViewById(R.id.btn_limit_line_alarm).performClick();
		until(() -> dialog() != null);
		// Backing out of the slot dialog leaves the limit-line alarm off (2) both in the app and
		// on the server.
		dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(2, Contant.loginUser.getXianxingset());
		assertEquals(2, u.getInt("xianxingset"));

		Object before = Contant.loginUser;
		new UpdateUser(setting);
		// UpdateUser replaces Contant.loginUser with a fresh object from the server, so a change
		// of reference shows the reload is done.
		until(() -> Contant.loginUser != before);
		SettingActivity reopened = Robolectric.buildActivity(SettingActivity.class, settingIntent).setup().get();
		assertTrue(state(reopened, R.id.btn_insurance_alarm));
		assertTrue(state(reopened, R.id.btn_event));
		assertTrue(!state(reopened, R.id.btn_limit_line_alarm));
		assertTrue(!state(reopened, R.id.btn_annual_alarm));
	}

	@Test
	public void aSwitchChangeTheServerRefusesOrNeverGetsIsUndoneOnTheSwitchAndTheUser() throws Exception {
		loggedIn("driver9");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// From here every push change and time-slot request is refused with code 3001.
		server.on("service/setpush", f -> StubServer.fail(3001, "设置失败"));
		server.on("service/getpushtime", f -> StubServer.fail(3001, "暂无时间段"));
		setting.findViewById(R.id.btn_event).performClick();
		until(() -> !state(setting, R.id.btn_event));
		assertEquals(2, Contant.loginUser.getEventset());
		setting.findViewById(R.id.btn_insurance_alarm).performClick();
		until(() -> !state(setting, R.id.btn_insurance_alarm));
		assertEquals(2, Contant.loginUser.getTixingset());

		// Points the app's server address at port 1 on the loopback address, so the next request
		// finds nothing to connect to and fails.
		System.setProperty("cig.server", "http://127.0.0.1:1");
		setting.findViewById(R.id.btn_annual_alarm).performClick();
		until(() -> !state(setting, R.id.btn_annual_alarm));
		assertEquals(2, Contant.loginUser.getAnnualset());
	}

	private static boolean state(SettingActivity a, int id) {
		// Reads the switch's private on or off field, since the screen offers no other way to read
		// it.
		return ReflectionHelpers.<Boolean>getField((SlidButton) a.findViewById(id), "state");
	}
}
