/*
 * Hosts embedded child screens as an ActivityGroup and carries a four-tab collapsible menu
 * coordinated through static App fields. onCreate calls initViews, initDatas and setListener in
 * turn, and initDatas adds the group to App.listActivity and looks up and wires the menu views.
 * The handle toggles the menu panel and stores the state in App.isShowMenu for onResume to
 * reapply. A tab tap saves its id in App.resId, sets App.isGoHome, highlights that tab, and then
 * finishes and forgets every registered screen.
 */
package com.bh.cig;

import android.app.Activity;
import android.app.ActivityGroup;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

public class GroupActivity extends ActivityGroup implements View.OnClickListener {

	/**
	 * Taps on this button toggle contentView, and showMenu and hideMenu swap its background
	 * drawable.
	 */
	private Button handleBtn;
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
		// The hooks run in this fixed order; initMenu inside initDatas needs the menu ids already
		// present, so the layout must be set by initViews at the latest.
		initViews();
		initDatas();
		setListener();
	}

	protected void initViews() {

	}

	protected void initDatas() {
		// Adding the group here is what lets removeActivity finish it later.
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
		// handle and the four menu containers are dereferenced right away, so a layout missing any
		// of these ids throws NullPointerException here.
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
		// The cart label is bound through the menu_center_view id.
		moreView = (TextView) findViewById(R.id.menu_more_view);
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
			// isGoHome is set before updateMenu because removeActivity finishes listed screens
			// only while it is true; the four tab cases differ only in the id passed.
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

		// Both colors come back from getString as text and go through Color.parseColor, which
		// throws IllegalArgumentException for a value it cannot parse.
		String redStr = getString(R.color.home_tab_red);
		int resRedId = Color.parseColor(redStr);

		String blueStr = getString(R.color.home_tab_blue);
		int resBlueId = Color.parseColor(blueStr);

		// For example, resid equal to R.id.menu_product gives the product tab its _select icon and
		// a red label, while the home, cart and more tabs get plain icons and blue labels.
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
		// The group itself is in the list, so this tap also finishes it.
		removeActivity(); // 移除其他的Activity
	}

	@Override
	public void finish() {
		// Skipping removal while isGoHome is true means the finish() calls made from
		// removeActivity's loop leave the list alone until clear() empties it.
		if (!App.listActivity.isEmpty() && App.isGoHome == false) {
			App.listActivity.remove(this);
		}
		super.finish();
	}

	/**
	 * 移除其他的Activity
	 */
	private void removeActivity() {
		// clear() below runs even when the condition fails, so the list is empty after any tab
		// tap.
		if (!App.listActivity.isEmpty() && App.isGoHome == true) {
			for (Activity activity : App.listActivity) {
				activity.finish();
			}
		}
		App.listActivity.clear();
	}

	@Override
	protected void onDestroy() {
		// 未经finish()销毁的界面（如旋转屏幕）也移出列表
		App.listActivity.remove(this);
		super.onDestroy();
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
		// Pairs with MobclickAgent.onPause in onPause, so Umeng sees each resume matched by a
		// pause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 显示菜单
	 */
	public void showMenu() {
		// Null guard: does nothing, and leaves App.isShowMenu unchanged, if initMenu has not run
		// to assign the views.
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
		// Same guard as showMenu; when it passes, the hidden state is saved for the next screen's
		// onResume.
		if (handleBtn != null && contentView != null) {
			// 改变图标
			handleBtn.setBackgroundResource(R.drawable.menu_show);
			// 隐藏菜单
			contentView.setVisibility(View.GONE);

			App.isShowMenu = false;
		}
	}

}
