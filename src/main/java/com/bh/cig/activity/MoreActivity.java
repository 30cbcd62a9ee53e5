/*
 * Builds the "more" menu screen: each tappable row routes through onClick to sharing, an external
 * browser, login-gated message and setting screens, the about screen or an update check. The
 * screen also handles results from WeChat sharing. Each onResume posts a signed request for a list
 * of other apps; the response comes back through the handler, goes to dealResult, and fills the
 * horizontal list. Tapping an item runs checkApp, which opens the app if its package is installed
 * or offers its download address. The Sina and Tencent flows first check a stored token, then post
 * either sharing or re-authorization onto the shared static handler.
 */
package com.bh.cig.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bh.cig.App;
import com.bh.cig.R;
import com.bh.cig.adapter.AppListAdapter;
import com.bh.cig.common.SinaWeiBo;
import com.bh.cig.common.TencentWeiboUtil;
import com.bh.cig.common.WeiboListener;
import com.bh.cig.entity.AppInfo;
import com.bh.cig.parserimpl.AppInfoParserImpl;
import com.bh.cig.utils.Contant;
import com.bh.cig.utils.Global;
import com.bh.cig.utils.OauthService;
import com.bh.cig.utils.SharedPreferencesUtil;
import com.bh.cig.view.HorizontalListView;
import com.bh.framework.common.Constant;
import com.bh.framework.network.NetUpdatesTask;
import com.bh.framework.utils.Log;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.weibo.sdk.android.api.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements IWXAPIEventHandler so that WeChat share results delivered through the launching
 * intent reach onResp.
 */
public class MoreActivity extends Activity implements View.OnClickListener, IWXAPIEventHandler {

    private LinearLayout appInfoLayout;
    private HorizontalListView appViewPager;
    private AppListAdapter appAdapter;
    /**
     * Static and created lazily in getHandler, so every instance of the screen shares one handler.
     */
    private static Handler mHandler;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_activity);
        // handleIntent is called before init, so a WeChat result in the starting intent is sent to
        // onReq or onResp while the views are still being set up.
        IWXAPI api = App.regWX(this);
        api.handleIntent(getIntent(), this);
        init();
    }

    public void init() {
        RelativeLayout sinaLayout = (RelativeLayout) findViewById(R.id.sina_layout);
        sinaLayout.setOnClickListener(this);
        RelativeLayout tecentLayout = (RelativeLayout) findViewById(R.id.tecent_layout);
        tecentLayout.setOnClickListener(this);
        RelativeLayout weiXinLayout = (RelativeLayout) findViewById(R.id.weixin_layout);
        weiXinLayout.setOnClickListener(this);

        RelativeLayout mazdaWeiboLayout = (RelativeLayout) findViewById(R.id.mazda_weibo_layout);
        mazdaWeiboLayout.setOnClickListener(this);

        RelativeLayout mazdaWebLayout = (RelativeLayout) findViewById(R.id.mazda_web_layout);
        mazdaWebLayout.setOnClickListener(this);

        RelativeLayout messageLayout = (RelativeLayout) findViewById(R.id.message_layout);
        messageLayout.setOnClickListener(this);

        RelativeLayout settingLayout = (RelativeLayout) findViewById(R.id.setting_layout);
        settingLayout.setOnClickListener(this);

        RelativeLayout aboutRelativeLayout = (RelativeLayout) findViewById(R.id.about_layout);
        aboutRelativeLayout.setOnClickListener(this);

        RelativeLayout versionRelativeLayout = (RelativeLayout) findViewById(R.id.version_layout);
        versionRelativeLayout.setOnClickListener(this);

        appInfoLayout = (LinearLayout) findViewById(R.id.appinfo_layout);
        appViewPager = (HorizontalListView) findViewById(R.id.app_viewpager);
        // The adapter starts with no data; rows appear only after dealResult adds a successful
        // response.
        appAdapter = new AppListAdapter(this, null);
        appViewPager.setAdapter(appAdapter);

        appViewPager.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position is mapped back to the AppInfo that dealResult added, so the dialog
                // in checkApp uses that entry's package name and URL.
                checkApp(appAdapter.getItem(position));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sina_layout:
                authXinlang();
                break;
            case R.id.tecent_layout:
                authTengxun();
                break;

            case R.id.weixin_layout:
                // Sends the fixed share text defined on ShareContentActivity; the outcome comes
                // back later through onResp.
                App.sendText(this, ShareContentActivity.WEIXIN_SHARE_CONTENT);
                break;
            case R.id.mazda_weibo_layout:
                openBrowser("http://weibo.com/automaker");
                break;
            case R.id.mazda_web_layout:
                openBrowser("http://m.automaker.example/index.html");
                break;
            case R.id.message_layout:

                // If no one is logged in, the login screen opens with isShowText set, and the
                // static login state is cleared before returning; otherwise the target screen
                // opens directly.
                if (!Contant.isLogin()) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("isShowText", true);
                    startActivity(intent);
                    Contant.isLogin = false;
                    Contant.loginUser = null;
                } else {
                    Intent messageIntent = new Intent(this, MessageActivity.class);
                    startActivity(messageIntent);
                }
                break;
            case R.id.setting_layout:

                if (!Contant.isLogin()) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("isShowText", true);
                    startActivity(intent);
                    Contant.isLogin = false;
                    Contant.loginUser = null;
                } else {
                    Intent settingIntent = new Intent(this, SettingActivity.class);
                    startActivity(settingIntent);
                }

                break;
            case R.id.about_layout:
                Intent aboutIntent = new Intent(this, AboutMazdaActivity.class);
                startActivity(aboutIntent);
                break;
            case R.id.version_layout:
                // The true argument is passed on to App.updateApp for this user-started version
                // check.
                App.updateApp(this, true);
                break;
            default:
                break;
        }
    }

    /**
     * With no stored Sina token, authorization starts at once. With a token, the session is
     * initialised first: success opens the share screen for "sina" and failure starts
     * authorization again. Both outcomes are posted through getHandler, so they run on the
     * handler's looper and not inside the listener callback.
     */
    private void authXinlang() {

        String token = SharedPreferencesUtil.getInstance(this).getString(SinaWeiBo.PREF_SINA_ACCESS_TOKEN, "");
        if (!TextUtils.isEmpty(token)) {

            SinaWeiBo.getInstance(this).initSinaWeibo(new WeiboListener() {
                @Override
                public void init(boolean status) {
                    if (status) {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                goShare("sina");
                            }
                        });
                    } else {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                SinaWeiBo.getInstance(MoreActivity.this).auth();
                            }
                        });
                    }
                }
            });
        } else {
            SinaWeiBo.getInstance(this).auth();
        }
    }

    /**
     * Works like authXinlang, but reads the Tencent token stored under ACCESS_TOKEN and passes
     * "tencent" to the share screen.
     */
    private void authTengxun() {
        String oauth_token = Util.getSharePersistent(this, "ACCESS_TOKEN");
        // Only whether a token exists is logged; any non-empty token is masked as three asterisks.
        Log.i("oauth_token=" + (TextUtils.isEmpty(oauth_token) ? "" : "***"));
        if (!TextUtils.isEmpty(oauth_token)) {
            TencentWeiboUtil.getInstance(this, null).initTencentWeibo(new WeiboListener() {
                @Override
                public void init(boolean status) {
                    if (status) {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                goShare("tencent");
                            }
                        });
                    } else {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                TencentWeiboUtil.getInstance(MoreActivity.this, null).auth();
                            }
                        });
                    }
                }
            });
        } else {
            TencentWeiboUtil.getInstance(this, null).auth();
        }
    }

    private void openBrowser(String url) {
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
    }

    /**
     * The chosen platform travels to ShareContentActivity as the string extra "weibo", either
     * "sina" or "tencent" here.
     */
    public void goShare(String weibo) {
        Intent intent = new Intent(this, ShareContentActivity.class);
        intent.putExtra("weibo", weibo);
        startActivity(intent);
    }

    /**
     * Requests coming from WeChat are ignored; only responses are handled.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    /**
     * Only ERR_OK shows success and ERR_USER_CANCEL shows cancelled. ERR_AUTH_DENIED and every
     * other code show the same failure message.
     */
    @Override
    public void onResp(BaseResp baseResp) {
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
                break;
            case BaseResp.ErrCode.ERR_OK:
                Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(this, "分享被取消", Toast.LENGTH_LONG).show();
                break;
            default:
                Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Because the app list is requested on every resume, it is fetched again whenever the user
     * comes back to this screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        post();
    }

    /**
     * Sends client_id and typeid=1, signed by OauthService, as a POST. If signing throws, the
     * request still goes out without a signature field.
     */
    private void post() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("client_id", "YOUR_CLIENT_ID");
        map.put("typeid", "1");
        OauthService oauth = new OauthService();
        try {
            String signature = oauth.getSignature(map, null);
            Log.i("TAG====TAG====getSignature", signature);
            map.put("signature", signature);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Flag 0 is the only request this screen makes, so the handler does not check the flag.
        NetUpdatesTask<AppInfo> task = new NetUpdatesTask<AppInfo>(this,
                "https://app.automaker.example/v2/index.php/openapi/applist", false, true);
        task.setHandler(handler);
        task.setFlag(0);
        task.isShowExcepDialog(true);
        // With automatic JSON parsing turned off, the handler receives the raw response body and
        // dealResult parses it.
        task.setAutoParserJson(false);
        task.setParams(map);
        task.setPostType(Constant.POST);
        task.execute();
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // what == DID_SUCCEED carries the response body. Otherwise obj is read as a numeric code: NET_ENABLED_CODE
            // shows R.string.net_enable_error and any other code shows the generic network error.
            if (msg.what == Constant.DID_SUCCEED) {
                dealResult(msg.obj.toString());

            } else if (Integer.parseInt(msg.obj.toString()) == Constant.NET_ENABLED_CODE) {
                Toast.makeText(MoreActivity.this, R.string.net_enable_error, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MoreActivity.this, R.string.network_error,
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Success is judged only by the code on the first parsed item. On a match the adapter contents
     * are replaced and the section is shown. On any other code the section is hidden. A null or
     * empty list leaves both the section and the adapter as they were.
     */
    private void dealResult(String result) {
        AppInfoParserImpl appParse = new AppInfoParserImpl();
        List<AppInfo> appInfos = appParse.parseData2List(result);
        if (appInfos != null && !appInfos.isEmpty()) {
            AppInfo firstInfo = appInfos.get(0);
            if (firstInfo.getCode() == Global.POST_SUCCESS_CODE) {
                appInfoLayout.setVisibility(View.VISIBLE);
                appAdapter.clear();
                appAdapter.addList(appInfos);
            } else {
                appInfoLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * The item's appPage is used as an Android package name. Failing to find it means the app is
     * not installed, and the user is asked whether to open its download URL in a browser. If it is
     * installed, the user confirms and Contant.openApp launches it.
     */
    private void checkApp(final AppInfo appInfo) {
        PackageInfo packageInfo = null;

        try {
            packageInfo = getPackageManager().getPackageInfo(
                    appInfo.getAppPage(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        if (packageInfo == null) {

            new AlertDialog.Builder(MoreActivity.this)
                    .setPositiveButton("继续",
                            new AlertDialog.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.cancel();
                                    // If the URL cannot be parsed or no activity can view it, the
                                    // exception is caught and a toast reports that the download
                                    // address is invalid.
                                    try {
                                        Uri uri = Uri.parse(appInfo.getUrl());
                                        Intent it = new Intent(
                                                Intent.ACTION_VIEW, uri);
                                        startActivity(it);
                                    } catch (Exception e) {
                                        Toast.makeText(
                                                MoreActivity.this,
                                                "对不起，此应用下载地址已失效，请您从别的市场进行下载",
                                                Toast.LENGTH_LONG).show();
                                        e.printStackTrace();
                                    }

                                }
                            })
                    .setNegativeButton("取消",
                            new AlertDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.cancel();
                                }
                            }).setMessage("即将离开应用，是否去下载选择应用？").create()
                    .show();
        } else {
            new AlertDialog.Builder(MoreActivity.this)
                    .setPositiveButton("确定",
                            new AlertDialog.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.cancel();
                                    Contant.openApp(MoreActivity.this,
                                            appInfo.getAppPage());
                                }
                            })
                    .setNegativeButton("取消",
                            new AlertDialog.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.cancel();
                                }
                            }).setMessage("您确定打开此应用？").create().show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Sina Weibo SSO authorization request code
        if (requestCode == 32973) {
            // 授权返回后回调
            SinaWeiBo.getInstance(this).authCallBack(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Handler() with no arguments binds to the looper of the thread that makes the first call, and
     * every later call returns that same instance.
     */
    public static Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler();
        }
        return mHandler;
    }

}
