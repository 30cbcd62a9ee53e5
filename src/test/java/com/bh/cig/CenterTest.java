/*
 * Tests the personal center screen against the stub server set up by ServerTestBase. It covers the
 * profile display, editing owner data, the friends tab and its message page, picking and cropping
 * an avatar, the owner certification round trip, and logging out inside the index tabs. Most tests
 * log in through loggedIn, whose returned JSON object is the server's record for that user, so a
 * test can change later replies by editing it and can check a save by reading it. Screens load
 * over the network, so each test waits with until on a visible result before asserting.
 */
package com.bh.cig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bh.cig.activity.CarTypeConciseAcitvity;
import com.bh.cig.activity.CenterActivity;
import com.bh.cig.activity.FriendMessageActivity;
import com.bh.cig.activity.LoginActivity;
import com.bh.cig.activity.OwnerCertificationActivity;
import com.bh.cig.entity.Demio;
import com.bh.cig.entity.Friend;
import com.bh.cig.entity.FriendMessage;
import com.bh.cig.parserimpl.FriendMessageParserImpl;
import com.bh.cig.parserimpl.FriendParserImpl;
import com.bh.cig.parserimpl.UserParserImpl;
import com.bh.cig.utils.Contant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import stubserver.StubServer;

public class CenterTest extends ServerTestBase {

	/** Center's first member/getUserinfo has answered when it has saved the reply. */
	private static boolean userSaved() {
		// The file appears only after the first profile reply has been written, so tests wait on
		// it before clicking or asserting, so that the initial load cannot land on top of the
		// test's own actions.
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "userMessage.xml").exists();
	}

	@Test
	public void centerShowsTheProfileWithPoints() throws Exception {
		JSONObject u = loggedIn("profile1");
		// Fields are added before setup so the first load returns them; credit 350 becomes the
		// points text, and isCarowner "2" is expected to show the under-review label checked at
		// the end.
		u.put("credit", 350).put("carType", "SUV").put("carNumbers", "沪B67890").put("isCarowner", "2")
				.put("sinhtml", "［车管家签到］出发");
		CenterActivity center = Robolectric.buildActivity(CenterActivity.class).setup().get();
		// Waits for both the saved reply and the points text, so the assertions below read the
		// filled profile rather than the bare layout.
		until(() -> userSaved() && "350".equals(text(center, R.id.personal_center_point)));
		assertEquals("profile1", text(center, R.id.personal_center_name));
		assertEquals("［车管家签到］出发", text(center, R.id.personal_center_mood));
		assertEquals(View.VISIBLE, center.findViewById(R.id.personal_center_mali).getVisibility());
		// The phone number was not set above, so it comes from the record that loggedIn created.
		assertEquals("13812345678", text(center, R.id.personal_center_input_phone_hint));
		assertEquals("沪B67890", text(center, R.id.personal_center_input_carnum_hint));
		assertEquals("SUV", text(center, R.id.personal_center_input_cartype_text_hint));
		assertEquals("审核中", text(center, R.id.personal_center_chezhurenzheng_text));
	}

	@Test
	public void editOwnerDataChecksAndStoresPhonePlateAndModel() throws Exception {
		JSONObject u = loggedIn("editor");
		ActivityController<CenterActivity> c = Robolectric.buildActivity(CenterActivity.class).setup();
		CenterActivity center = c.get();
		View action = center.findViewById(R.id.top_title_layout);
		EditText phone = (EditText) center.findViewById(R.id.personal_center_input_phone);
		EditText plate = (EditText) center.findViewById(R.id.personal_center_input_carnum);
		until(CenterTest::userSaved);
		// The title bar acts as a toggle: the first click enters edit mode and relabels the action
		// as save; later clicks validate and send.
		action.performClick();
		assertEquals("保存", text(center, R.id.top_title_action));
		// A 7-digit number is refused with a toast before any request is sent, which is why the
		// toast can be read at once without waiting.
		phone.setText("1391234");
		action.performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		phone.setText("13912345678");
		// A plate without a leading province character is refused the same way.
		plate.setText("A12345");
		action.performClick();
		assertEquals("请输入正确的车牌号", ShadowToast.getTextOfLatestToast());
		plate.setText("粤C24680");

		// The model picker is never run; its intent is checked and then answered with a Demio
		// under "carType".
		center.findViewById(R.id.personal_center_input_cartype).performClick();
		Intent picker = shadowOf(center).getNextStartedActivity();
		assertEquals(CarTypeConciseAcitvity.class.getName(), picker.getComponent().getClassName());
		assertTrue(picker.getBooleanExtra("iscartype", false));
		Demio suv = new Demio();
		suv.setId("3");
		suv.setName("SUV");
		// The result is delivered between pause and resume, the same order a real activity sees it
		// in when another screen returns.
		c.pause();
		shadowOf(center).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("carType", suv));
		c.resume();
		assertEquals("SUV", text(center, R.id.personal_center_input_cartype_text));
		action.performClick();
		// The label switching back to edit marks that the save request has been answered, so only
		// then is the server record read.
		until(() -> "编辑".equals(text(center, R.id.top_title_action)));
		assertEquals("13912345678", u.getString("tel"));
		assertEquals("粤C24680", u.getString("carNumbers"));
		assertEquals("SUV", u.getString("carType"));
		assertEquals("粤C24680", text(center, R.id.personal_center_input_carnum_hint));

		// A new Center shows the stored data; saving there without picking a model keeps the model.
		CenterActivity again = Robolectric.buildActivity(CenterActivity.class).setup().get();
		// A fresh Center reloads the user, so it waits until both the shared login and the hint
		// show the model saved above.
		until(() -> "SUV".equals(Contant.loginUser.getCarType()) && "SUV".equals(text(again, R.id.personal_center_input_cartype_text_hint)));
		again.findViewById(R.id.top_title_layout).performClick();
		((EditText) again.findViewById(R.id.personal_center_input_phone)).setText("13900001111");
		// Saves without a new model pick; the stored model must survive, as checked below.
		again.findViewById(R.id.top_title_layout).performClick();
		until(() -> "编辑".equals(text(again, R.id.top_title_action)));
		assertEquals("13900001111", u.getString("tel"));
		assertEquals("SUV", u.getString("carType"));
	}

	@Test
	public void friendsTabListsFriendsAndOpensTheirMessages() throws Exception {
		// Without a login, the friends tab sends the user to the login screen instead of loading a
		// list.
		CenterActivity stranger = Robolectric.buildActivity(CenterActivity.class).setup().get();
		stranger.findViewById(R.id.personal_center_right).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(stranger).getNextStartedActivity().getComponent().getClassName());

		// Builds the login straight from the server's seeded "demo" record rather than through
		// loggedIn; that record has the two friends counted below.
		Contant.loginUser = new UserParserImpl().parseData(StubServer.ok(server.store.render(server.store.userByName("demo"))));
		Contant.isLogin = true;
		CenterActivity center = Robolectric.buildActivity(CenterActivity.class).setup().get();
		center.findViewById(R.id.personal_center_right).performClick();
		ListView list = (ListView) center.findViewById(R.id.personal_center_ListView);
		until(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("xiaolin", ((TextView) row.findViewById(R.id.friend_name)).getText().toString());
		assertEquals("［车管家签到］周末去怀柔自驾", ((TextView) row.findViewById(R.id.friend_mood)).getText().toString());

		// The row button first fetches the friend's messages and only then starts
		// FriendMessageActivity with the reply in "data", hence the wait.
		row.findViewById(R.id.friend_commitBt).performClick();
		ShadowActivity shadow = shadowOf(center);
		until(() -> shadow.peekNextStartedActivity() != null);
		Intent page = shadow.getNextStartedActivity();
		assertEquals(FriendMessageActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("data").contains("周六一起去怀柔自驾吗？"));
		// Replays the started intent into a real FriendMessageActivity to check that the reply's
		// HTML reaches its WebView.
		FriendMessageActivity message = Robolectric.buildActivity(FriendMessageActivity.class, page).setup().get();
		assertEquals("好友消息", text(message, R.id.top_title_title));
		assertTrue(shadowOf((WebView) message.findViewById(R.id.webView)).getLastLoadData().data.contains("好啊，早上八点出发。"));
	}

	@Test
	public void friendErrorsShowTheServersMessage() throws Exception {
		JSONObject u = loggedIn("loner");
		CenterActivity center = Robolectric.buildActivity(CenterActivity.class).setup().get();
		center.findViewById(R.id.personal_center_right).performClick();
		// A user with no friends gets the server's toast and no list.
		until(() -> "暂无好友".equals(ShadowToast.getTextOfLatestToast()));

		JSONObject buddy = server.store.createUser("buddy", "abc12345", "13800000002", "");
		// Adding the buddy's uid to the record gives the list exactly one row.
		u.put("friends", new JSONArray().put(buddy.getString("uid")));
		center.findViewById(R.id.personal_center_right).performClick();
		ListView list = (ListView) center.findViewById(R.id.personal_center_ListView);
		until(() -> list.getAdapter() != null);
		ListAdapter friends = list.getAdapter();
		// Removing the friends after the list has loaded makes the message request fail on the
		// server, so the toast below carries the server's message and no screen is started.
		u.remove("friends");
		friends.getView(0, null, list).findViewById(R.id.friend_commitBt).performClick();
		until(() -> "对方不是您的好友".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(center).getNextStartedActivity());
	}

	@Test
	public void friendRepliesParseWithoutADataKeyAndAMessageListKeepsItsMessage() {
		// With no "data" key, the friend parser reads the array from "msg"; the message parser
		// turns a plain string "msg" into a single message holding that HTML.
		List<Friend> friends = new FriendParserImpl().parseDataArray("{\"code\":1000,\"msg\":[{\"uid\":\"5\",\"username\":\"xiaolin\"}]}");
		assertEquals(1, friends.size());
		assertEquals("xiaolin", friends.get(0).getUsername());
		List<FriendMessage> messages = new FriendMessageParserImpl().parseDataArray("{\"code\":1000,\"msg\":\"<p>好啊</p>\"}");
		assertEquals(1, messages.size());
		assertEquals("<p>好啊</p>", messages.get(0).getHtml());
	}

	@Test
	public void avatarFromGalleryOrCameraIsCroppedAndShown() throws Exception {
		loggedIn("face");
		ActivityController<CenterActivity> c = Robolectric.buildActivity(CenterActivity.class).setup();
		CenterActivity center = c.get();
		ShadowActivity shadow = shadowOf(center);
		ImageView avatar = (ImageView) center.findViewById(R.id.personal_center_img);

		// The avatar opens a choice dialog: item 0 is the gallery and item 1 the camera.
		avatar.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent gallery = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		assertEquals("image/*", gallery.getType());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		c.pause();
		// A gallery result starts a crop of the picked URI, and the crop's "data" bitmap is shown
		// as is, which assertSame checks by identity.
		shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadow.getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picked, crop.getData());
		Bitmap photo = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		c.resume();
		assertSame(photo, ((BitmapDrawable) avatar.getDrawable()).getBitmap());

		// The camera choice needs mounted external storage; its output URI ends in
		// personalImage.jpg, and a camera result with null data still starts a crop of that URI.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		avatar.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = shadow.getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("personalImage.jpg", shot.getLastPathSegment());
		shadow.receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(shot, shadow.getNextStartedActivity().getData());
	}

	@Test
	public void centerRefreshesWhenCertificationReturns() throws Exception {
		loggedIn("newowner");
		ActivityController<CenterActivity> c = Robolectric.buildActivity(CenterActivity.class).setup();
		CenterActivity center = c.get();
		until(CenterTest::userSaved);
		assertEquals("未认证", text(center, R.id.personal_center_chezhurenzheng_text));
		center.findViewById(R.id.personal_center_chezhurenzheng).performClick();
		Intent cert = shadowOf(center).getNextStartedActivity();
		assertEquals(OwnerCertificationActivity.class.getName(), cert.getComponent().getClassName());
		// The certification screen receives isCenter true to mark that it was opened from the
		// center.
		assertTrue(cert.getBooleanExtra("isCenter", false));
		OwnerCertificationActivity owner = Robolectric.buildActivity(OwnerCertificationActivity.class, cert).setup().get();
		((EditText) owner.findViewById(R.id.owner_ownername)).setText("李娜");
		((EditText) owner.findViewById(R.id.owner_vinnumber)).setText("LVSHCAMB2CE067890");
		owner.findViewById(R.id.owner_surebt).performClick();
		// The certification screen finishes after its request is answered; its own result code is
		// handed back so the center reloads and shows the under-review label.
		until(owner::isFinishing);
		c.pause();
		shadowOf(center).receiveResult(cert, shadowOf(owner).getResultCode(), null);
		c.resume();
		until(() -> "审核中".equals(text(center, R.id.personal_center_chezhurenzheng_text)));
	}

	@Test
	public void logOutClearsTheLoginAndShowsHomeLoggedOut() throws Exception {
		JSONObject u = loggedIn("leaver");
		// iosid is placed in the record so the test can check that logout removes it.
		u.put("iosid", "android").put("carNumbers", "京A00001");
		// Here Center is reached through the index tabs via the home avatar, because logout must
		// return the tab to home.
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		Activity home = index.getLocalActivityManager().getActivity("home");
		home.findViewById(R.id.home_personalImg).performClick();
		Activity center = index.getLocalActivityManager().getCurrentActivity();
		assertTrue(center instanceof CenterActivity);
		// Both refreshes (Home's and the Center's) have answered: neither rewrites the login later.
		until(() -> !UpdateUser.isLoading && "京A00001".equals(text(center, R.id.personal_center_input_carnum_hint)));
		// A friend is added so the friends adapter exists before logout and its clearing can be
		// checked.
		u.put("friends", new JSONArray().put(server.store.userByName("demo").getString("uid")));
		center.findViewById(R.id.personal_center_right).performClick();
		ListView friends = (ListView) center.findViewById(R.id.personal_center_ListView);
		until(() -> friends.getAdapter() != null);
		// A drawable is set into the private field directly, standing for a cropped picture, so
		// logout's clearing of it can be checked.
		ReflectionHelpers.setField(center, "drawable", new BitmapDrawable());

		center.findViewById(R.id.personal_center_cancelBt).performClick();
		// Logout finishes asynchronously, so the test waits for the login flag to drop before
		// checking what it cleared.
		until(() -> !Contant.isLogin());
		// The tab keeps this Center for the next user: neither the friends nor the cropped picture stay.
		assertNull(friends.getAdapter());
		assertNull(ReflectionHelpers.getField(center, "drawable"));
		assertFalse(u.has("iosid"));
		assertFalse(userSaved());
		assertSame(home, index.getLocalActivityManager().getCurrentActivity());
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_unlogin_layout).getVisibility());
		assertEquals(index.getString(R.string.home_title), text(index, R.id.top_title_title));
	}
}
