/*
 * Hosts the main screen as an activity group: four bottom tabs each embed a child activity's
 * window in the content area, and a shared title bar above it is shown or hidden per tab.
 * initViews binds the title bar, and initMenu binds the tab buttons and the collapsible menu
 * panel. updateMenu does the switch: it recolors tab icons and labels, starts the tab's activity
 * in the local activity manager and swaps its view in. The tab choice and the menu visibility are
 * also kept in static fields on App, which onResume reads to restore the screen. Two back presses
 * within two seconds end the process.
 */
package com.bh.cig;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bh.cig.activity.CenterActivity;
import com.bh.cig.activity.ForumActivity;
import com.bh.cig.activity.HomeActivity;
import com.bh.cig.activity.LoginActivity;
import com.bh.cig.activity.MoreActivity;
import com.bh.cig.utils.Contant;
import com.bh.framework.utils.Log;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class IndexActivity extends ActivityGroup implements View.OnClickListener{
    /**
     * Set in onCreate so other screens can reach the group through getInstance; it stays null
     * until the first onCreate runs.
     */
    private static IndexActivity instance;
    private LocalActivityManager manager;

    private Button handleBtn;
    private LinearLayout contentView;
    private LinearLayout menuContentView;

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

    private RelativeLayout layoutTop;
    private TextView title;
    private LinearLayout action;
    private LinearLayout back;
    private ImageView imageView;

    /**
     * Static so it outlives any one instance; true only during the two-second window after a first
     * back press.
     */
    private static Boolean isExit = false;

    public static IndexActivity getInstance() {
        return instance;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        initViews();
    }

    // 初始化组件
    protected void initViews() {
        setContentView(R.layout.menu_activity);

        // The manager hosts the tab activities, and updateMenu starts each of them through it.
        manager = getLocalActivityManager();

        layoutTop = (RelativeLayout) findViewById(R.id.top_title); // 主页top布局
        back = (LinearLayout) findViewById(R.id.top_title_back);
        action = (LinearLayout) findViewById(R.id.top_title_layout);
        title = (TextView) findViewById(R.id.top_title_title); // 头标题
        imageView = (ImageView) findViewById(R.id.back_imageView);
        // 默认动作显示状态
        imageView.setVisibility(View.GONE);
        action.setVisibility(View.GONE);
        back.setVisibility(View.VISIBLE);

        menuContentView = (LinearLayout) findViewById(R.id.view_menu);

        initMenu();
        // Home is the tab shown on first creation; onResume may switch to another tab afterwards
        // if App.isGoHome is set.
        updateMenu(R.id.menu_home);
    }

    // 初始化菜单功能区域
    public void initMenu() {
        // 获取组件
        handleBtn = (Button) findViewById(R.id.handle);

        handleBtn.setOnClickListener(this);

        contentView = (LinearLayout) findViewById(R.id.content);

        menuHome = (LinearLayout) findViewById(R.id.menu_home);
        menuProduct = (LinearLayout) findViewById(R.id.menu_product);
        menuShoppingCart = (LinearLayout) findViewById(R.id.menu_shoppingcart);
        menuUserInfo = (LinearLayout) findViewById(R.id.menu_userinfo);

        // Every tab and the handle share this activity's onClick, which dispatches on the view id.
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
        // The cart tab's label is bound to the center view id and the user-info tab's label to the
        // more view id; updateMenu colors them as those tabs.
        cartView = (TextView) findViewById(R.id.menu_center_view);
        moreView = (TextView) findViewById(R.id.menu_more_view);
    }

    // 标题栏设置
    // 标题
    @Override
    public void setTitle(CharSequence title) {
        // An empty or null title hides the whole top bar; updateMenu passes null for the cart tab,
        // so that tab has no title bar.
        if (TextUtils.isEmpty(title)) {
            layoutTop.setVisibility(View.GONE);
        } else {
            layoutTop.setVisibility(View.VISIBLE);
            this.title.setText(title);
        }
    }

    // 标题
    @Override
    public void setTitle(int title) {
        // The string resource is resolved first, so an empty resource hides the bar the same way
        // null text does.
        if (TextUtils.isEmpty(getResources().getText(title))) {
            layoutTop.setVisibility(View.GONE);
        } else {
            layoutTop.setVisibility(View.VISIBLE);
            this.title.setText(title);
        }
    }



    public Button getActionButton() {
        // The returned button sits inside the action area that initViews sets to GONE, so it is
        // not on screen unless that area is shown.
        return (Button) action.findViewById(R.id.top_title_action);
    }



    public void showBackButton(boolean isShow) {
        if (isShow) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the arrow's space, so the bar layout does not shift
            // when it toggles.
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Every back press goes to exitBy2Click; the method returns false for all keys and does not
     * call super.
     */
    public boolean onKeyDown(int keyCode,KeyEvent event ){
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
        }
        return false;
    };
    private void exitBy2Click() {
        Timer tExit = null;
        // A first press arms the flag and starts a one-shot timer. A second press 1.5 s later
        // finds the flag true and exits, while a press after 2.5 s finds it reset and only shows
        // the toast again.
        if (isExit == false) {
            isExit = true; // 准备退出
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            tExit = new Timer();
            final Timer timer = tExit;
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                    timer.cancel(); // 复位后结束计时线程
                }
            }, 2000); // 2秒内未再次按下返回键，则复位退出状态

        } else {
            finish();
            // After finish, System.exit ends the whole process, not just this activity.
            System.exit(0);
        }
    }


    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.handle:
            // The handle toggles the panel; showMenu and hideMenu also record the state in
            // App.isShowMenu for onResume.
            if ( contentView.isShown() ) {
                hideMenu();
            } else {
                showMenu();
            }
            break;
        case R.id.menu_home:
            // The tab is stored in App with isGoHome set, so the next onResume switches to the
            // same tab again, which restores it after another activity returns.
            App.resId = v.getId();
            App.isGoHome = true;
            updateMenu(v.getId());
            break;
        case R.id.menu_product:
            App.resId = v.getId();
            App.isGoHome = true;
            updateMenu(v.getId());
            break;
        case R.id.menu_shoppingcart:
            // The cart tab needs a login. Without one, the login screen opens with request code
            // 123 and the tab is not switched here; onActivityResult switches it when the login
            // returns OK.
            if(!Contant.isLogin()){
                Intent intent = new Intent(IndexActivity.this, LoginActivity.class);
                // 组件与activity通讯点中文字
                intent.putExtra("isCenterText", true);
                startActivityForResult(intent, 123);
                // 重置登录状态
                Contant.isLogin = false;
                Contant.loginUser = null;
            } else {
                App.resId = v.getId();
                App.isGoHome = true;
                updateMenu(v.getId());
            }

            break;
        case R.id.menu_userinfo:
            App.resId = v.getId();
            App.isGoHome = true;
            updateMenu(v.getId());

            break;
        default:
        }
    }

    public void updateMenu(int resid) {
        // 切换按钮图标
        String redStr = getString(R.color.home_tab_red); //首页底部红色颜色值
        int resRedId = Color.parseColor(redStr);
        String blueStr = getString(R.color.home_tab_blue);//首页底部蓝色颜色值
        int resBlueId = Color.parseColor(blueStr);
        // Each case gives its own tab the selected icon and red label and resets the other three
        // to the plain icon and blue label; any other id reaches default and changes nothing.
        switch(resid) {
        case R.id.menu_home:
            iconHome.setImageResource(R.drawable.home_tab_icon1_select);
            iconProduct.setImageResource(R.drawable.home_tab_icon2);
            iconShoppingCart.setImageResource(R.drawable.home_tab_icon3);
            iconUserInfo.setImageResource(R.drawable.home_tab_icon4);
            homeView.setTextColor(resRedId);
            productView.setTextColor(resBlueId);
            cartView.setTextColor(resBlueId);
            moreView.setTextColor(resBlueId);
            Intent homeIntent = new Intent(IndexActivity.this, HomeActivity.class);
            // The fixed id keys this tab's activity in the manager; the decor view of its window
            // then replaces whatever tab view was shown in the content area.
            View currentView = manager.startActivity("home", homeIntent).getDecorView();
            menuContentView.removeAllViews();
            menuContentView.addView(currentView);
            setTitle(R.string.home_title);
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
            Intent forumIntent = new Intent(IndexActivity.this, ForumActivity.class);
            View forumCurrentView = manager.startActivity("forum", forumIntent).getDecorView();
            menuContentView.removeAllViews();
            menuContentView.addView(forumCurrentView);
            setTitle(R.string.home_forum_text);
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
            Intent centerIntent = new Intent(IndexActivity.this, CenterActivity.class);
            View centerCurrentView = manager.startActivity("center", centerIntent).getDecorView();
            menuContentView.removeAllViews();
            menuContentView.addView(centerCurrentView);
            // Null hides the top bar for this tab, as setTitle handles it.
            setTitle(null);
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
            Intent moreIntent = new Intent(IndexActivity.this, MoreActivity.class);
            View moreCurrentView = manager.startActivity("more", moreIntent).getDecorView();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);//将View的布局参数设置成全屏
            moreCurrentView.setLayoutParams(params);
            menuContentView.removeAllViews();
            menuContentView.addView(moreCurrentView);
            setTitle(R.string.home_more_text);
            break;
        default:
            break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.e("onActivityResult");
        // Request 123 is the login launched from the cart tab, and an OK result opens that tab;
        // this branch returns without calling super.
        if(requestCode == 123&&resultCode == Activity.RESULT_OK){
            Log.e("onActivityResult123");
            updateMenu(R.id.menu_shoppingcart);
        } else {
            if(resultCode == Activity.RESULT_OK){
                // Other OK results carry the tab to show in the resId extra; a missing extra, or
                // an id that is none of the three checked tabs, selects home.
                int resId = intent.getIntExtra("resId", R.id.menu_home);
                if(resId == R.id.menu_product){
                    updateMenu(R.id.menu_product);
                } else if(resId == R.id.menu_shoppingcart){
                    updateMenu(R.id.menu_shoppingcart);
                } else if(resId == R.id.menu_userinfo){
                    updateMenu(R.id.menu_userinfo);
                } else {
                    updateMenu(R.id.menu_home);
                }
            }
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }
    public void showMenu() {
        if(handleBtn!=null&&contentView!=null){
            handleBtn.setBackgroundResource(R.drawable.menu_hide);
            contentView.setVisibility(View.VISIBLE);
            App.isShowMenu = true;
        }
    }
    public void hideMenu() {
        if(handleBtn!=null&&contentView!=null){
            handleBtn.setBackgroundResource(R.drawable.menu_show);
            contentView.setVisibility(View.GONE);
            App.isShowMenu = false;
        }
    }

    @Override
    protected void onResume() {
        // Reapplies the menu state saved in App.isShowMenu, so the panel matches it on every
        // resume.
        if (App.isShowMenu) {
            showMenu();
        } else {
            hideMenu();
        }
        // A pending tab request from App is applied once and the flag cleared, so later resumes
        // keep the current tab; any resId other than the three checked ones shows home.
        if(App.isGoHome){
            if(App.resId == R.id.menu_product){
                updateMenu(R.id.menu_product);
                App.isGoHome = false;
            } else if(App.resId == R.id.menu_shoppingcart){
                updateMenu(R.id.menu_shoppingcart);
                App.isGoHome = false;
            } else if(App.resId == R.id.menu_userinfo){
                updateMenu(R.id.menu_userinfo);
                App.isGoHome = false;
            } else {
                updateMenu(R.id.menu_home);
                App.isGoHome = false;
            }
        }
        super.onResume();
        // The analytics calls pair up: this onResume call with the onPause call below.
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
