/*
 * Provides a map-capable base screen with a collapsible menu of four tabs whose state is shared
 * across screens through static App fields. onCreate runs initViews, initDatas and setListener in
 * that order, and initDatas registers the screen in App.listActivity and binds the menu views. The
 * handle button toggles the menu panel and records the choice in App.isShowMenu, which onResume
 * reapplies so each screen opens with the last chosen state. Tapping a tab stores its id in
 * App.resId, sets App.isGoHome, recolors the tabs, then finishes every registered screen, this one
 * included, and empties the list.
 */
package com.bh.cig;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.MapActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * Also reports Umeng analytics sessions through the paired MobclickAgent calls in onResume and
 * onPause.
 */
public class BaseMapActivity extends MapActivity implements View.OnClickListener {

	private Button handleBtn;
	/**
	 * Menu panel whose visibility the handle flips; its isShown() result decides which way a tap
	 * goes.
	 */
	private LinearLayout contentView;

	private LinearLayout menuHome;
	private LinearLayout menuProduct;
	private LinearLayout menuShoppingCart;
	private LinearLayout menuUserInfo;

	private ImageView iconHome;
	private ImageView iconProduct;
	private ImageView iconShoppingCart;
	private ImageView iconUserInfo;

	private TextView homeView;
	private TextView productView;
	private TextView cartView;
	private TextView moreView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews runs first, so any layout it sets is in place before the findViewById lookups
		// that initDatas triggers through initMenu.
		initViews();
		initDatas();
		setListener();
	}

	protected void initViews() {

	}

	protected void initDatas() {
		// Registering here is what lets a later tab tap finish this screen through removeActivity.
		App.listActivity.add(this);
		initMenu();
	}

	protected void setListener() {
	}

	/**
	 * 初始化菜单
	 */
	@SuppressWarnings("deprecation")
	public void initMenu() {
		// Each id must exist in the current layout: findViewById returns null otherwise, and the
		// setOnClickListener calls below would throw NullPointerException.
		handleBtn = (Button) findViewById(R.id.handle);
		handleBtn.setOnClickListener(this);
		contentView = (LinearLayout) findViewById(R.id.content);

		menuHome = (LinearLayout) findViewById(R.id.menu_home);
		menuProduct = (LinearLayout) findViewById(R.id.menu_product);
		menuShoppingCart = (LinearLayout) findViewById(R.id.menu_shoppingcart);
		menuUserInfo = (LinearLayout) findViewById(R.id.menu_userinfo);

		menuHome.setOnClickListener(this);
		menuProduct.setOnClickListener(this);
		menuShoppingCart.setOnClickListener(this);
		menuUserInfo.setOnClickListener(this);

		iconHome = (ImageView) findViewById(R.id.menu_home_icon);
		iconProduct = (ImageView) findViewById(R.id.menu_product_icon);
		iconShoppingCart = (ImageView) findViewById(R.id.menu_shoppingcart_icon);
		iconUserInfo = (ImageView) findViewById(R.id.menu_userinfo_icon);

		homeView = (TextView) findViewById(R.id.menu_home_view);
		productView = (TextView) findViewById(R.id.menu_product_view);
		cartView = (TextView) findViewById(R.id.menu_center_view);
		moreView = (TextView) findViewById(R.id.menu_more_view);
	}

	@Override
	protected void onResume() {
		// 根据保存的菜单状态显示或隐藏菜单
		if (App.isShowMenu == true) {
			showMenu();
		} else {
			hideMenu();
		}
		super.onResume();
		// Each MobclickAgent.onResume here is matched by MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 隐藏显示菜单
		case R.id.handle:
			// 如果当前的状态是显示
			if (contentView.isShown()) {
				hideMenu();
			} else {
				// 如果状态当前状态是隐藏则显示
				showMenu();
			}
			break;
		// 菜单首页
		case R.id.menu_home:
			// All four tab cases do the same three steps, and isGoHome must be set before
			// updateMenu because removeActivity finishes the listed screens only while it is true.
			App.resId = v.getId();
			App.isGoHome = true;
			updateMenu(v.getId());
			break;
		// 产品
		case R.id.menu_product:
			App.resId = v.getId();
			App.isGoHome = true;
			updateMenu(v.getId());
			break;
		// 购物车
		case R.id.menu_shoppingcart:
			App.resId = v.getId();
			App.isGoHome = true;
			updateMenu(v.getId());
			break;

		// 更多
		case R.id.menu_userinfo:
			App.resId = v.getId();
			App.isGoHome = true;
			updateMenu(v.getId());
			break;
		}
	}

	/**
	 * 更新菜单状态（变为红色、改变图标形态）
	 *
	 * @param resid
	 */
	@SuppressWarnings("deprecation")
	private void updateMenu(int resid) {

		// The color resources are read back as text and parsed, so each must hold a form
		// Color.parseColor accepts; otherwise it throws IllegalArgumentException.
		String redStr = getString(R.color.home_tab_red);
		int resRedId = Color.parseColor(redStr);

		String blueStr = getString(R.color.home_tab_blue);
		int resBlueId = Color.parseColor(blueStr);

		// Exactly one tab gets its _select icon and red text, and the other three get plain icons
		// and blue. An id outside these four changes nothing visually, but removeActivity still
		// runs.
		switch (resid) {
		case R.id.menu_home:
			iconHome.setImageResource(R.drawable.home_tab_icon1_select);
			iconProduct.setImageResource(R.drawable.home_tab_icon2);
			iconShoppingCart.setImageResource(R.drawable.home_tab_icon3);
			iconUserInfo.setImageResource(R.drawable.home_tab_icon4);

			homeView.setTextColor(resRedId);
			productView.setTextColor(resBlueId);
			cartView.setTextColor(resBlueId);
			moreView.setTextColor(resBlueId);
			break;
		case R.id.menu_product:
			iconHome.setImageResource(R.drawable.home_tab_icon1);
			iconProduct.setImageResource(R.drawable.home_tab_icon2_select);
			iconShoppingCart.setImageResource(R.drawable.home_tab_icon3);
			iconUserInfo.setImageResource(R.drawable.home_tab_icon4);

			homeView.setTextColor(resBlueId);
			productView.setTextColor(resRedId);
			cartView.setTextColor(resBlueId);
			moreView.setTextColor(resBlueId);
			break;
		case R.id.menu_shoppingcart:
			iconHome.setImageResource(R.drawable.home_tab_icon1);
			iconProduct.setImageResource(R.drawable.home_tab_icon2);
			iconShoppingCart.setImageResource(R.drawable.home_tab_icon3_select);
			iconUserInfo.setImageResource(R.drawable.home_tab_icon4);

			homeView.setTextColor(resBlueId);
			productView.setTextColor(resBlueId);
			cartView.setTextColor(resRedId);
			moreView.setTextColor(resBlueId);
			break;
		case R.id.menu_userinfo:
			iconHome.setImageResource(R.drawable.home_tab_icon1);
			iconProduct.setImageResource(R.drawable.home_tab_icon2);
			iconShoppingCart.setImageResource(R.drawable.home_tab_icon3);
			iconUserInfo.setImageResource(R.drawable.home_tab_icon4_select);

			homeView.setTextColor(resBlueId);
			productView.setTextColor(resBlueId);
			cartView.setTextColor(resBlueId);
			moreView.setTextColor(resRedId);
			break;
		}
		// This screen is itself in App.listActivity, so it is finished here as well.
		removeActivity(); // 移除其他的Activity
	}

	@Override
	public void finish() {
		// While isGoHome is true the list is left untouched, so removeActivity can finish each
		// entry without the list changing under its loop; that method clears the list afterwards.
		if (!App.listActivity.isEmpty() && App.isGoHome == false) {
			App.listActivity.remove(this);
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// A screen destroyed without finish(), as on rotation, leaves the list too.
		App.listActivity.remove(this);
		super.onDestroy();
	}

	/**
	 * 移除其他的Activity
	 */
	private void removeActivity() {
		// The clear below runs whether or not any screen was finished, so the list is empty after
		// every call.
		if (!App.listActivity.isEmpty() && App.isGoHome == true) {
			for (Activity activity : App.listActivity) {
				activity.finish();
			}
		}
		App.listActivity.clear();
	}

	/**
	 * 显示菜单
	 */
	public void showMenu() {
		// The null check makes this a no-op until initMenu has assigned both views, for example if
		// initDatas is overridden without calling it, and App.isShowMenu then stays unchanged.
		if (handleBtn != null && contentView != null) {
			// 改变图标
			handleBtn.setBackgroundResource(R.drawable.menu_hide);
			// 显示菜单
			contentView.setVisibility(View.VISIBLE);

			App.isShowMenu = true;
		}
	}

	/**
	 * 隐藏菜单
	 */
	public void hideMenu() {
		if (handleBtn != null && contentView != null) {
			// 改变图标
			handleBtn.setBackgroundResource(R.drawable.menu_show);
			// 隐藏菜单
			contentView.setVisibility(View.GONE);

			App.isShowMenu = false;
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		// The map base class requires this answer; false reports that no route information is
		// displayed.
		return false;
	}
}
