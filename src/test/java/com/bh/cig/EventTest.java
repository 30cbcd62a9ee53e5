/*
 * Walks the event centre, event detail, sign-up form, enrolment list and message screens against
 * the test server, entering as a user does from the index screen's home tab. demo sets
 * Contant.loginUser and isLogin, the static state that decides whether a click opens a list or the
 * login screen. Lists page in as scrollToEnd fires the list's scroll listener. The private fields
 * hasPage and isLoading, read by reflection, tell when paging has stopped or a request has ended.
 * Each started activity is taken from the shadow's record and rebuilt, so every step runs on the
 * real next screen.
 */
package com.bh.cig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bh.cig.activity.ActiveMessageActivity;
import com.bh.cig.activity.ActiveMessageDetailActivity;
import com.bh.cig.activity.EnrollmentSituationActivity;
import com.bh.cig.activity.FriendMessageActivity;
import com.bh.cig.activity.JoinActivity;
import com.bh.cig.activity.LoginActivity;
import com.bh.cig.activity.MessageActivity;
import com.bh.cig.activity.MoreActivity;
import com.bh.cig.activity.SelectCityActivity;
import com.bh.cig.entity.Activities;
import com.bh.cig.entity.Member;
import com.bh.cig.parserimpl.ActivityParserImpl;
import com.bh.cig.parserimpl.DealerActivityParserImpl;
import com.bh.cig.parserimpl.ExerciseParserImpl;
import com.bh.cig.parserimpl.JointActivityParserImpl;
import com.bh.cig.parserimpl.MemberParserImpl;
import com.bh.cig.parserimpl.UserParserImpl;
import com.bh.cig.utils.Contant;
import com.bh.cig.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stubserver.StubServer;

public class EventTest extends ServerTestBase {

	/** Logs in the seed account demo, who has signed up for events 1 to 22 (20 passed, 2 pending). */
	private void demo() throws Exception {
		// The seed user 10001 is rendered as a reply and parsed with the app's UserParserImpl,
		// rather than being built by hand.
		Contant.loginUser = new UserParserImpl().parseData(StubServer.ok(server.store.render(server.store.user("10001"))));
		Contant.isLogin = true;
	}

	/**
	 * Returns and removes the next recorded startActivity intent, or null if nothing was started.
	 */
	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Fails unless the intent targets the expected class, then builds that activity from the
	 * intent.
	 */
	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/**
	 * Counts 0 while no adapter is set, so until conditions can be checked before the list is
	 * filled.
	 */
	private static int rows(ListView l) {
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount();
	}

	/** Scrolls the list to its last row and lets it come to rest, as a user reaching the end does. */
	private static void scrollToEnd(ListView l) {
		// The listener is the one the activity installed. Calling it directly reports a scroll to
		// the end without any layout.
		AbsListView.OnScrollListener s = shadowOf(l).getOnScrollListener();
		// First visible row 0, with the visible and total counts both equal to the row count, so
		// the last row counts as visible.
		s.onScroll(l, 0, rows(l), rows(l));
		s.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static boolean hasPage(Activity a) {
		// The tests wait for this private flag to turn false after the last page has been asked
		// for.
		return ReflectionHelpers.getField(a, "hasPage");
	}

	private ActiveMessageActivity eventCentre() {
		// The event centre is reached by clicking the home tab's private selection05 view, as a
		// user would.
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		Activity home = index.getLocalActivityManager().getActivity("home");
		((View) ReflectionHelpers.getField(home, "selection05")).performClick();
		ActiveMessageActivity centre = open(ActiveMessageActivity.class, next(index));
		until(() -> rows(list(centre, R.id.activemessage_ListView)) > 0);
		return centre;
	}

	@Test
	public void allEventsLoadPageByPageUntilTheLast() throws Exception {
		demo();
		ActiveMessageActivity centre = eventCentre();
		ListView l = list(centre, R.id.activemessage_ListView);
		// The first page holds 20 events, newest first.
		assertEquals(20, rows(l));
		assertEquals("杭州节油驾驶讲座第1期", ((Activities) l.getAdapter().getItem(0)).getSubject());

		// Page 2 fails: the cached first page is not added again, and the next scroll asks for page 2 again.
		System.setProperty("cig.server", "http://127.0.0.1:1");
		scrollToEnd(l);
		// Waits for the failed request to end before checking that nothing was appended.
		until(() -> !(Boolean) ReflectionHelpers.getField(centre, "isLoading"));
		assertEquals(20, rows(l));
		System.setProperty("cig.server", server.base());
		scrollToEnd(l);
		// 38 = 20 + 18: page 2 is the last page, so the retry fetched page 2 again rather than
		// page 3.
		until(() -> rows(l) == 38);
		assertEquals("北京周末自驾游第1期", ((Activities) l.getAdapter().getItem(37)).getSubject());
		// A further scroll finds no more pages, so hasPage turns false and the count stays at 38.
		scrollToEnd(l);
		until(() -> !hasPage(centre));
		assertEquals(38, rows(l));
	}

	@Test
	public void dealerEventsFollowThePickedCityFromItsFirstPage() throws Exception {
		// Clearing the cached preferences instance leaves no saved dealer city, and the screen
		// then shows 北京.
		ReflectionHelpers.setStaticField(SharedPreferencesUtil.class, "saveInfo", null);
		ActiveMessageActivity centre = eventCentre();
		ListView l = list(centre, R.id.activemessage_ListView);
		// The middle tab lists dealer events for the current city: 20 rows, then 5 more, 25 in all
		// for 北京.
		centre.findViewById(R.id.activemessage_middle).performClick();
		assertEquals("北京", ((Button) centre.findViewById(R.id.top_title_action)).getText().toString());
		until(() -> rows(l) == 20);
		scrollToEnd(l);
		until(() -> rows(l) == 25);
		scrollToEnd(l);
		until(() -> !hasPage(centre));

		centre.findViewById(R.id.top_title_layout).performClick();
		Intent pick = next(centre);
		SelectCityActivity picker = open(SelectCityActivity.class, pick);
		ListView places = list(picker, R.id.cityListView);
		until(() -> rows(places) > 3);
		places.performItemClick(null, 2, 0); // 上海 province
		until(() -> rows(places) == 1);
		places.performItemClick(null, 0, 0);
		assertTrue(picker.isFinishing());
		// Returning the pick reloads from the first page: 8 events in 上海 replace the 25, and the
		// city id is saved under jxscityId.
		shadowOf(centre).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

		until(() -> rows(l) == 8);
		for (int i = 0; i < 8; i++) {
			assertTrue(((Activities) l.getAdapter().getItem(i)).getSubject().startsWith("上海"));
		}
		assertEquals("上海", ((Button) centre.findViewById(R.id.top_title_action)).getText().toString());
		assertEquals("100301", SharedPreferencesUtil.getInstance(centre).getString("jxscityId", ""));
	}

	@Test
	public void myEventsAskForLoginThenListTheUsersSignUps() throws Exception {
		ActiveMessageActivity centre = eventCentre();
		ListView l = list(centre, R.id.activemessage_ListView);
		// Without login, the right tab opens the login screen instead of loading anything.
		centre.findViewById(R.id.activemessage_right).performClick();
		assertEquals(LoginActivity.class.getName(), next(centre).getComponent().getClassName());

		demo();
		centre.findViewById(R.id.activemessage_right).performClick();
		// First page of demo's sign-ups, newest tid 22 first; the next scroll adds the remaining 2
		// of 22.
		until(() -> rows(l) == 20);
		assertEquals(22, ((com.bh.cig.entity.JointActivities) l.getAdapter().getItem(0)).getTid());
		scrollToEnd(l);
		until(() -> rows(l) == 22);
		scrollToEnd(l);
		until(() -> !hasPage(centre));

		// A joined event's page has no sign-up bar.
		l.performItemClick(null, 0, 0);
		ActiveMessageDetailActivity detail = open(ActiveMessageDetailActivity.class, next(centre));
		assertEquals(View.GONE, detail.findViewById(R.id.active_message_detail_bottom).getVisibility());
		// The web view loads the event's page by its tid under the server's URL.
		assertEquals(server.url("/index.php/event/view/22"), shadowOf(
				(android.webkit.WebView) detail.findViewById(R.id.active_message_detail_webview)).getLastLoadedUrl());
	}

	/** Opens the detail of the all-events row for this event (newest first: tid 38 is row 0). */
	private static ActivityController<ActiveMessageDetailActivity> detail(ActiveMessageActivity centre, int tid) {
		// The row is 38 - tid because all-events rows run from tid 38 down to tid 1; for example,
		// tid 30 is row 8. Tids 19 to 38 are on the first page, and lower tids need page 2 loaded
		// first.
		list(centre, R.id.activemessage_ListView).performItemClick(null, 38 - tid, 0);
		Intent intent = next(centre);
		assertEquals(ActiveMessageDetailActivity.class.getName(), intent.getComponent().getClassName());
		// Returns the controller rather than the activity, so a test can pause and resume the
		// detail.
		return Robolectric.buildActivity(ActiveMessageDetailActivity.class, intent).setup();
	}

	@Test
	public void detailShowsTheEventPageAndWhetherTheUserSignedUp() throws Exception {
		demo();
		ActiveMessageActivity centre = eventCentre();
		ActiveMessageDetailActivity joined = detail(centre, 20).get();
		assertEquals(server.url("/index.php/event/view/20"), shadowOf(
				(android.webkit.WebView) joined.findViewById(R.id.active_message_detail_webview)).getLastLoadedUrl());
		Button join = (Button) joined.findViewById(R.id.active_message_detail_join);
		// The join state arrives after the page has loaded; for an event demo signed up for, the
		// button reads 已报名 and cannot be clicked.
		until(() -> join.getText().toString().equals("已报名"));
		assertFalse(join.isClickable());
	}

	@Test
	public void signUpIsRecordedOnceAndShownOnTheDetailAndInMyEvents() throws Exception {
		// driver7 starts with no sign-ups, so afterwards My events holds only event 30.
		loggedIn("driver7");
		ActiveMessageActivity centre = eventCentre();
		ActivityController<ActiveMessageDetailActivity> detailShown = detail(centre, 30);
		ActiveMessageDetailActivity detail = detailShown.get();
		detail.findViewById(R.id.active_message_detail_join).performClick();
		Intent form = next(detail);
		// The form receives the event's tid as a string extra.
		assertEquals("30", form.getStringExtra("tid"));

		JoinActivity join = open(JoinActivity.class, form);
		// Validation asks for the name first, then for the phone once name and sex are set; the
		// form sent later without a note is not stopped on the client.
		join.findViewById(R.id.join_baoming).performClick();
		assertEquals("请输入您的真实姓名", ShadowToast.getTextOfLatestToast());
		((EditText) join.findViewById(R.id.join_realname)).setText("赵刚");
		join.findViewById(R.id.select_sex_male).performClick();
		join.findViewById(R.id.join_baoming).performClick();
		assertEquals("请输入您的手机号", ShadowToast.getTextOfLatestToast());
		((EditText) join.findViewById(R.id.join_cellphone)).setText("13912345678");
		((EditText) join.findViewById(R.id.join_liuyan)).setText("一人参加");
		join.findViewById(R.id.join_baoming).performClick();
		until(join::isFinishing);
		assertEquals("报名成功，请等待审核", ShadowToast.getTextOfLatestToast());

		// Pausing and resuming the detail makes it fetch the sign-up state again.
		detailShown.pause().resume();
		Button joinBt = (Button) detail.findViewById(R.id.active_message_detail_join);
		until(() -> joinBt.getText().toString().equals("已报名"));

		// A second sign-up to the same event is refused by the server, and the form stays open.
		JoinActivity again = open(JoinActivity.class, form);
		((EditText) again.findViewById(R.id.join_realname)).setText("赵刚");
		again.findViewById(R.id.select_sex_female).performClick();
		((EditText) again.findViewById(R.id.join_cellphone)).setText("13912345678");
		again.findViewById(R.id.join_baoming).performClick();
		until(() -> "您已报名该活动".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());

		ListView l = list(centre, R.id.activemessage_ListView);
		centre.findViewById(R.id.activemessage_right).performClick();
		until(() -> rows(l) == 1);
		assertEquals(30, ((com.bh.cig.entity.JointActivities) l.getAdapter().getItem(0)).getTid());
	}

	@Test
	public void whoSignedUpListsPassedThenPendingMembers() throws Exception {
		ActiveMessageActivity centre = eventCentre();
		ListView l = list(centre, R.id.activemessage_ListView);
		scrollToEnd(l);
		until(() -> rows(l) == 38);
		ActiveMessageDetailActivity detail = detail(centre, 1).get();
		detail.findViewById(R.id.active_message_detail_check).performClick();
		EnrollmentSituationActivity who = open(EnrollmentSituationActivity.class, next(detail));
		ListView members = list(who, R.id.enrollment_checked_ListView);
		// Event 1 has 2 passed members and 1 pending. A group title is visible only on the first
		// row of its group, so row 1 hides its title while still holding the text.
		until(() -> rows(members) == 3);
		String[][] shown = { { "已通过(2)人", "王明" }, { "已通过(2)人", "张伟" }, { "暂未审核(1)人", "李娜" } };
		for (int i = 0; i < 3; i++) {
			View row = members.getAdapter().getView(i, null, members);
			assertEquals(shown[i][0], ((TextView) row.findViewById(R.id.enrollment_item_title)).getText().toString());
			assertEquals(i != 1, row.findViewById(R.id.enrollment_item_title).getVisibility() == View.VISIBLE);
			assertEquals(shown[i][1], ((TextView) row.findViewById(R.id.enrollment_item_name)).getText().toString());
		}
	}

	@Test
	public void repliesWithoutADataKeyStillGiveTheirEvents() throws Exception {
		// msg holds the array instead of a data key, and each parser must still read it; the
		// reply's code 1000 is copied onto each event.
		String events = "{\"code\":1000,\"msg\":[{\"tid\":7,\"subject\":\"自驾游\",\"title\":\"自驾游\"}]}";
		assertEquals("自驾游", new ActivityParserImpl().parseDataArray(events).get(0).getSubject());
		assertEquals(1000, new ActivityParserImpl().parseDataArray(events).get(0).getCode());
		assertEquals(1, new DealerActivityParserImpl().parseDataArray(events).size());
		assertEquals("自驾游", new ExerciseParserImpl().parseDataArray(events).get(0).getExerciseTitle());
		assertEquals(7, new JointActivityParserImpl().parseDataArray(events).get(0).getTid());

		// For members, msg is an object whose pass group holds a count and a data array; uid is
		// checked through the private field.
		List<Member> members = new MemberParserImpl().parseDataArray("{\"code\":1000,\"msg\":{\"pass\":"
				+ "{\"count\":\"1\",\"data\":[{\"uid\":5,\"username\":\"王明\"}]}}}");
		assertEquals(1, members.size());
		assertEquals(1000, members.get(0).getCode());
		assertEquals(5, (int) ReflectionHelpers.getField(members.get(0), "uid"));
	}

	@Test
	public void myMessagesNeedLoginPageByScrollingAndOpenInTheViewer() throws Exception {
		// The message row of MoreActivity also asks for login first.
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.message_layout).performClick();
		assertEquals(LoginActivity.class.getName(), next(more).getComponent().getClassName());

		demo();
		more.findViewById(R.id.message_layout).performClick();
		MessageActivity messages = open(MessageActivity.class, next(more));
		ListView l = list(messages, R.id.messageListView);
		until(() -> rows(l) == 20);
		View row = l.getAdapter().getView(0, null, l);
		assertEquals("报名已提交：北京车友亲子活动第4期", ((TextView) row.findViewById(R.id.title_view)).getText().toString());
		scrollToEnd(l);
		until(() -> rows(l) == 22);
		scrollToEnd(l);
		until(() -> !hasPage(messages));

		// Row 21 is the last message; the viewer shows its title and loads the event link it
		// carries.
		l.performItemClick(null, 21, 0);
		FriendMessageActivity viewer = open(FriendMessageActivity.class, next(messages));
		assertEquals("报名已通过：北京周末自驾游第1期", text(viewer, R.id.top_title_title));
		assertEquals("http://portal.example/index.php/event/view/1",
				shadowOf((android.webkit.WebView) viewer.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void aUserWithoutMessagesSeesTheNoDataText() throws Exception {
		// driver8 has no messages, so the empty view replaces the list and a 暂无数据 toast appears.
		loggedIn("driver8");
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		until(() -> messages.findViewById(R.id.messageNoListView).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, messages.findViewById(R.id.messageListView).getVisibility());
		assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
	}
}
