/*
 * Tests the cost tools against the stub server: the upkeep cost form and its result table, parts
 * price search with paged loading, insurance records, parser handling of replies without a "data"
 * key, and the insurer phone book. Picker screens are never run; pick clicks a layout and answers
 * the intent it started with the extras the form reads. Requests are awaited with until, and
 * result screens are built from the intent the form started so that they receive the same extras.
 */
package com.bh.cig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bh.cig.activity.AttachmentDetailActivity;
import com.bh.cig.activity.AttachmentPriceActivity;
import com.bh.cig.activity.ComputationActivity;
import com.bh.cig.activity.FinancingActivity;
import com.bh.cig.activity.InsuranceActivity;
import com.bh.cig.activity.MyInsuranceCompanyActivity;
import com.bh.cig.activity.UpkeepCostActivity;
import com.bh.cig.entity.CarType;
import com.bh.cig.entity.Dealer;
import com.bh.cig.entity.Computation;
import com.bh.cig.entity.Demio;
import com.bh.cig.parserimpl.ComputationParserImpl;
import com.bh.cig.parserimpl.InsuranceParserImpl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class CostTest extends ServerTestBase {

	/**
	 * Reads a TextView by id under any root, such as a list row or the window's decor view.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the TextView at a child index; the result table keeps one TextView per row in each
	 * column layout, so the same index lines up across columns.
	 */
	private static String text(LinearLayout column, int row) {
		return ((TextView) column.getChildAt(row)).getText().toString();
	}

	/** Clicks the view, then answers the screen it started for a result with data. */
	private static void pick(Activity a, int id, Intent data) {
		// Needs the click to have started a screen; the started intent is answered with RESULT_OK
		// and the given data as if the picker had returned it.
		a.findViewById(id).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, data);
	}

	private static Demio demio(String id, String name) {
		Demio d = new Demio();
		d.setId(id);
		d.setName(name);
		return d;
	}

	private static Intent pickedDealer() {
		Dealer dealer = new Dealer();
		dealer.setId("7");
		dealer.setName("北京朝阳汽车销售服务有限公司");
		return new Intent().putExtra("dealer", dealer);
	}

	/**
	 * Native graphics mode is needed so that layout assigns real row positions for the alignment
	 * check below.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void upkeepCostShowsEachItemAndTheTotalPerMileage() throws Exception {
		loggedIn("owner1");
		UpkeepCostActivity form = Robolectric.buildActivity(UpkeepCostActivity.class).setup().get();
		form.findViewById(R.id.demio_spinner_layout).performClick();
		Intent picker = shadowOf(form).getNextStartedActivity();
		// The model picker is told it was opened from the upkeep form through the "UpkeepCost"
		// flag.
		assertTrue(picker.getBooleanExtra("UpkeepCost", false));
		shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("carType", demio("1", "轿车")));
		pick(form, R.id.dealer_spinner_layout, pickedDealer());
		form.findViewById(R.id.computeBtn).performClick();
		// Compute sends a request and starts ComputationActivity only when the reply comes, hence
		// the wait.
		until(() -> shadowOf(form).peekNextStartedActivity() != null);

		ComputationActivity page = Robolectric.buildActivity(ComputationActivity.class, shadowOf(form).getNextStartedActivity())
				.setup().get();
		View root = page.getWindow().getDecorView();
		assertEquals("轿车", text(root, R.id.carTypeView));
		assertEquals("北京朝阳汽车销售服务有限公司", text(root, R.id.dealerNameView));
		assertEquals("5000公里", text(root, R.id.mileNumView));
		LinearLayout items = (LinearLayout) page.findViewById(R.id.firstView);
		// The heading, then 2 items at 5000 km, 4 at 10000, 2 at 15000 and 6 at 20000.
		assertEquals(15, items.getChildCount());
		// Counting from the heading at 0, the two 5000 km items take 1 and 2, and the 10000 km
		// items take 3 to 6, so index 5 is the third 10000 km item in every column.
		assertEquals("10000公里 更换空气滤清器", text(items, 5));
		assertEquals("88.00", text((LinearLayout) page.findViewById(R.id.secondView), 5));
		assertEquals("45.00", text((LinearLayout) page.findViewById(R.id.thridView), 5));
		// Chinese items and plain prices keep one line height, so the last row still lines up.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(items.getChildAt(14).getTop(), ((LinearLayout) page.findViewById(R.id.secondView)).getChildAt(14).getTop());
		LinearLayout totals = (LinearLayout) page.findViewById(R.id.totSecondView);
		// In the totals columns, index 3 is the 20000 km total.
		assertEquals("20000公里 费用合计：", text((LinearLayout) page.findViewById(R.id.totFirstView), 3));
		assertEquals("1253.00", text(totals, 3));
	}

	@Test
	public void upkeepFormRefusesMissingInputsAndShowsTheServersRefusal() throws Exception {
		// Checks run in order: login, then model, then dealer, each with its own toast and no
		// request sent.
		UpkeepCostActivity form = Robolectric.buildActivity(UpkeepCostActivity.class).setup().get();
		form.findViewById(R.id.computeBtn).performClick();
		assertEquals(form.getString(R.string.plase_login), ShadowToast.getTextOfLatestToast());
		loggedIn("owner2");
		form.findViewById(R.id.computeBtn).performClick();
		assertEquals(form.getString(R.string.car_demio), ShadowToast.getTextOfLatestToast());
		pick(form, R.id.demio_spinner_layout, new Intent().putExtra("carType", demio("9", "旅行车")));
		form.findViewById(R.id.computeBtn).performClick();
		assertEquals(form.getString(R.string.select_dealer), ShadowToast.getTextOfLatestToast());

		pick(form, R.id.dealer_spinner_layout, pickedDealer());
		form.findViewById(R.id.computeBtn).performClick();
		// The server has no upkeep data for model "9", so its refusal is shown and no result page
		// starts.
		until(() -> "暂无该车型的保养数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void partsSearchListsTheSubModelsPartsPageByPage() throws Exception {
		AttachmentPriceActivity form = Robolectric.buildActivity(AttachmentPriceActivity.class).setup().get();
		// Searching without a model is refused at once.
		form.findViewById(R.id.attachment_price_button).performClick();
		assertEquals("请选择车型", ShadowToast.getTextOfLatestToast());
		CarType sub = new CarType();
		sub.setCname("1.5L 自动豪华型");
		// The picker returns both the model and a sub-model; the sub-model's cname is what the
		// form displays.
		pick(form, R.id.imageview_calc_top, new Intent().putExtra("carType", demio("1", "轿车")).putExtra("carItem", sub));
		assertEquals("1.5L 自动豪华型", text(form.getWindow().getDecorView(), R.id.car_item_name_textView));
		form.findViewById(R.id.attachment_price_button).performClick();

		AttachmentDetailActivity list = Robolectric.buildActivity(AttachmentDetailActivity.class,
				shadowOf(form).getNextStartedActivity()).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.attachmentListView);
		// The first page holds 20 rows.
		until(() -> rows.getAdapter().getCount() == 20);
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("机油滤清器", text(first, R.id.attachment_item_name));
		assertEquals("JC-1012-01", text(first, R.id.attachment_item_num));
		assertEquals("46.00", text(first, R.id.attachment_item_price));
		// Scrolled to the last row: page 2 brings the rest, the automatic gearbox's filter but not the clutch;
		// when page 2 first fails, the next scroll asks for it again.
		AbsListView.OnScrollListener scroll = shadowOf(rows).getOnScrollListener();
		// Port 1 gives a failing server, so the page 2 request fails; onScroll with first 10,
		// visible 10 and total 20 reports that the last row is visible.
		System.setProperty("cig.server", "http://127.0.0.1:1");
		scroll.onScroll(rows, 10, 10, 20);
		scroll.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// isLoading dropping back to false shows that the failed request has ended, so the retry
		// below is not blocked.
		until(() -> !(Boolean) ReflectionHelpers.getField(list, "isLoading"));
		System.setProperty("cig.server", server.base());
		// With the real server back, only an idle scroll state is reported, and the page is asked
		// for again; the list grows to 24, so the last row is index 23.
		scroll.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		until(() -> rows.getAdapter().getCount() == 24);
		assertEquals("变速箱油滤清器", text(rows.getAdapter().getView(23, null, rows), R.id.attachment_item_name));
	}

	@Test
	public void partsSearchWithNoMatchSaysSo() throws Exception {
		// The intent is built by hand with the search extras the form would send, so no form is
		// needed.
		Intent search = new Intent(RuntimeEnvironment.getApplication(), AttachmentDetailActivity.class).putExtra("carType", "SUV").putExtra("carName", "")
				.putExtra("attachmentName", "刹车").putExtra("attachmentNum", "JC");
		AttachmentDetailActivity list = Robolectric.buildActivity(AttachmentDetailActivity.class, search).setup().get();
		until(() -> "您查询的备件不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((ListView) list.findViewById(R.id.attachmentListView)).getAdapter().getCount());
	}

	@Test
	public void insuranceRecordsListTheUsersPoliciesOrTheNoDataPanel() throws Exception {
		JSONObject u = loggedIn("owner3");
		u.put("insurance", new JSONArray().put(new JSONObject().put("CarInsuranceCompany", "中国人寿")
				.put("DealerName", "上海浦东汽车销售服务有限公司").put("CarInsuranceTime", "1709640000")
				.put("CarInsuranceMaturityTime", "false").put("CarInsuranceAtt", "交强险")));
		InsuranceActivity records = Robolectric.buildActivity(InsuranceActivity.class).setup().get();
		ListView list = (ListView) records.findViewById(R.id.insurance_listview);
		until(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("中国人寿", text(row, R.id.insurance_list_name));
		assertEquals("上海浦东汽车销售服务有限公司", text(row, R.id.insurance_list_store));
		assertEquals("2024-03-05", text(row, R.id.insurance_list_starttime));
		assertEquals("暂无", text(row, R.id.insurance_list_endtime));
		assertEquals("交强险", text(row, R.id.insurance_list_att));

		// Without insurance entries, the no-data panel replaces the list.
		u.remove("insurance");
		InsuranceActivity none = Robolectric.buildActivity(InsuranceActivity.class).setup().get();
		until(() -> none.findViewById(R.id.nodata_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, none.findViewById(R.id.insurance_listview).getVisibility());
	}

	@Test
	public void costRepliesWithoutADataKeyKeepTheirCodeAndPolicyEndsShowTheirYear() {
		// The computation parser reads the object from "msg", and it keeps the reply code even
		// when "msg" is a plain string, as with 3404.
		Computation upkeep = new ComputationParserImpl().parseData("{\"code\":1000,\"msg\":{\"mileage\":\"15000\"}}");
		assertEquals(1000, upkeep.getCode());
		assertEquals("15000", upkeep.getMileage());
		assertEquals(3404, new ComputationParserImpl().parseData("{\"code\":3404,\"msg\":\"暂无数据\"}").getCode());
		// The parser formats end times without zero padding, unlike the list row above.
		assertEquals("2024-3-5", new InsuranceParserImpl().parseData("{\"code\":1000,\"msg\":[{\"CarInsuranceEndTime\":1709640000}]}")
				.get(0).getCarInsuranceEndTime());
	}

	/** Presses the positive button of the dialog on show; its click reaches the screen through the main looper. */
	/** Confirms the call dialog and returns the number the screen dialled. */
	private static String call(Activity a, int id, View root) {
		// After the dialog is confirmed the screen starts ACTION_CALL; the scheme-specific part of
		// its tel URI is the bare number.
		root.findViewById(id).performClick();
		confirm();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		return dial.getData().getSchemeSpecificPart();
	}

	private static void save(Intent intent, String name, String phone) {
		// Each save runs a fresh form built from the given intent, so one add intent can be reused
		// for several attempts.
		MyInsuranceCompanyActivity form = Robolectric.buildActivity(MyInsuranceCompanyActivity.class, intent).setup().get();
		((EditText) form.findViewById(R.id.name_edit_view)).setText(name);
		((EditText) form.findViewById(R.id.phone_edit_view)).setText(phone);
		form.findViewById(R.id.save_button).performClick();
	}

	@Test
	public void phoneBookCallsTheInsurersAndKeepsTheUsersOwn() throws Exception {
		ActivityController<FinancingActivity> controller = Robolectric.buildActivity(FinancingActivity.class).setup();
		FinancingActivity book = controller.get();
		View root = book.getWindow().getDecorView();
		assertEquals("95500", call(book, R.id.taiping_layout, root));
		assertEquals("95518", call(book, R.id.renshou_layout, root));

		book.findViewById(R.id.myadd_finacing_layout).performClick();
		Intent add = shadowOf(book).getNextStartedActivity();
		// An empty company name is refused before anything is stored.
		save(add, "", "95519");
		assertEquals("保险公司名称不能为空", ShadowToast.getTextOfLatestToast());
		save(add, "平安车险", "95511");
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// Pause and resume make the book rebuild its own entries from what was stored, giving one
		// row.
		controller.pause().resume();
		LinearLayout own = (LinearLayout) book.findViewById(R.id.add_finacing_layout);
		assertEquals(1, own.getChildCount());
		assertEquals("平安车险", text(own.getChildAt(0), R.id.company_name_view));
		assertEquals("95511", call(book, R.id.finacing_company_layout, own.getChildAt(0)));

		own.getChildAt(0).findViewById(R.id.financing_edit_btn).performClick();
		// Saving from the edit button's intent replaces the entry, so the count stays at 1 while
		// the phone number changes.
		save(shadowOf(book).getNextStartedActivity(), "平安车险", "4008000000");
		controller.pause().resume();
		assertEquals(1, own.getChildCount());
		assertEquals("4008000000", text(own.getChildAt(0), R.id.company_phone_view));

		// Deletion asks for confirmation, then removes the row at once, and the removal still
		// holds after a resume.
		own.getChildAt(0).findViewById(R.id.finacing_delete_btn).performClick();
		confirm();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, own.getChildCount());
		controller.pause().resume();
		assertEquals(0, own.getChildCount());
	}
}
