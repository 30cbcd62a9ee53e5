/*
 * Shows the signed-in user's points records, fetched by a signed POST request on every resume.
 * onResume signs client_id and uid with the stored token and starts a NetUpdatesTask that reports
 * back to handler. A success is passed to setData and cached per user. A failure shows the cached
 * copy when one exists, otherwise a network toast. setData fills the list, shows the no-data
 * panel, or forces a new login on a token error.
 */
package com.bh.cig.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bh.cig.BaseActivity;
import com.bh.cig.R;
import com.bh.cig.adapter.IntegralAdapter;
import com.bh.cig.entity.IntegralList;
import com.bh.cig.parserimpl.IntegralParserImpl;
import com.bh.cig.utils.Contant;
import com.bh.cig.utils.Global;
import com.bh.cig.utils.OauthService;
import com.bh.framework.common.Constant;
import com.bh.framework.network.NetUpdatesTask;
import com.bh.framework.utils.PackageUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class IntegralActivity extends BaseActivity {
	private String service = "service/getMemberPoints";
	private LinearLayout backButton;
	private ListView listView;
	private TextView titleTextView;
	private LinearLayout noDataLayout;
	private static final String INTEGRAL_FILENAME = "integral.txt";

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Constant.DID_SUCCEED) {
				setData(msg.obj.toString());
				if (Contant.isLogin()) {
					PackageUtils.saveStringToData(IntegralActivity.this,
							Contant.loginUser.getUid() + INTEGRAL_FILENAME,
							msg.obj.toString());
				}
			} else {
				// The cache is consulted only while logged in. A non-empty copy ends handling
				// here, so no error toast is shown over cached data.
				if (Contant.isLogin()) {
					String data = PackageUtils.getStringFromData(
							IntegralActivity.this,
							Contant.loginUser.getUid() + INTEGRAL_FILENAME);
					if (!TextUtils.isEmpty(data)) {
						setData(data);
						return;
					}
				}
				// Reached only without a usable cache: the failure payload is read as an integer
				// code to choose the toast text.
				int code = Integer.parseInt(msg.obj.toString());
				if (code == Constant.NET_ENABLED_CODE) {
					Toast.makeText(IntegralActivity.this,
							R.string.net_enable_error, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(IntegralActivity.this,
							R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v.equals(backButton)) {
			finish();
		}
		super.onClick(v);
	}

	/**
	 * Parses fresh or cached text. A token error logs the user out. A success with at least one
	 * record replaces the list adapter with a new one. An empty list or any other code shows the
	 * no-data panel.
	 */
	public void setData(String data) {
		IntegralList integralList = new IntegralParserImpl()
				.parseData(data);
		if (integralList.getCode() == Global.POST_TOKEN_ERROR_CODE) {
			checkLog();
		} else if (integralList.getCode() == Global.POST_SUCCESS_CODE) {
			if (integralList.getSize() >= 1) {
				noDataLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				IntegralAdapter adapter = new IntegralAdapter(
						IntegralActivity.this);
				listView.setAdapter(adapter);
				adapter.add(integralList);
			} else {
				setNodata();
			}
		} else {
			setNodata();
		}
	}

	@Override
	public void initViews() {
		setContentView(R.layout.integral);
		titleTextView = (TextView) findViewById(R.id.top_title_title);
		titleTextView.setText(R.string.integral);
		backButton = (LinearLayout) findViewById(R.id.top_title_back);
		listView = (ListView) findViewById(R.id.integral_listview);
		listView.setVisibility(View.VISIBLE);
		noDataLayout = (LinearLayout) findViewById(R.id.nodata_layout);
		noDataLayout.setVisibility(View.GONE);
		LinearLayout topTwoLayout = (LinearLayout) findViewById(R.id.top_title_layout);
		topTwoLayout.setVisibility(View.GONE);
		super.initViews();
		MobclickAgent.onEvent(this, Global.SCORES);
	}

	@Override
	public void setListener() {
		backButton.setOnClickListener(this);
		super.setListener();
	}

	private void setNodata() {
		noDataLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	/**
	 * Resets Contant's login flag and user and opens the login screen before closing this one, so
	 * the user must sign in again.
	 */
	private void checkLog() {
		Toast.makeText(this, R.string.plase_relogin, Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		Contant.isLogin = false;
		Contant.loginUser = null;
		finish();
	};

	/**
	 * Repeats on every resume, so the list is refetched and rebuilt each time the screen comes
	 * back to the front. If getSignature throws, the map is posted without a signature entry.
	 */
	protected void onResume() {
		super.onResume();
		Map<String, String> map = new HashMap<String, String>();
		map.put("client_id", "5");
		map.put("uid", Contant.loginUser.getUid());
		OauthService oauthService = new OauthService();
		try {
			String signature = oauthService.getSignature(map, Contant.token);
			map.put("signature", signature);
		} catch (Exception e) {
			e.printStackTrace();
		}
		NetUpdatesTask<String> task = new NetUpdatesTask<String>(this,
				"https://portal.example/index.php/" + service, false, true);
		task.setHandler(handler);
		task.setFlag(0);
		task.isShowExcepDialog(false);
		task.setAutoParserJson(false);
		task.setParams(map);
		task.setPostType(Constant.POST);
		task.execute();
	}
}
