/*
 * Lets the logged-in user turn six kinds of push reminders on or off, and keeps each switch, the
 * matching flag on Contant.loginUser and the server in step. initDatas sets the switches from the
 * user's flags. Each switch callback records the prior state in oldState, updates the flag at
 * once, and posts a setpush request, or a getpushtime request when the insurance or limit switch
 * is turned on. Every reply reaches one Handler, which finds the request by the task flag in
 * msg.arg1 and calls switchButton to put the switch and flag back when the reply fails. The
 * time-slot dialog completes turning on insurance or limit by sending the chosen slot id.
 */
package com.bh.cig.activity;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bh.cig.BaseActivity;
import com.bh.cig.R;
import com.bh.cig.common.SelectDialog;
import com.bh.cig.entity.TimeStep;
import com.bh.cig.parserimpl.TimeSetpParserImpl;
import com.bh.cig.utils.Contant;
import com.bh.cig.utils.Global;
import com.bh.cig.utils.OauthService;
import com.bh.cig.view.SlidButton;
import com.bh.framework.common.Constant;
import com.bh.framework.network.NetUpdatesTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push reminder settings screen. Each switch mirrors a flag on Contant.loginUser, where 1 means on
 * and the switches write 2 for off. A switch and its flag are reverted when the server reply's code
 * is not 1000 or the request fails.
 */
public class SettingActivity extends BaseActivity {
	/**
	 * Time slots parsed from the latest getpushtime reply. It is null until a reply arrives, and
	 * both the dialog adapter and its click handler read it.
	 */
	private List<TimeStep> timeSteps;
	String service = "service/outiosid";
	String service_alarm = "service/setpush";
	/**
	 * Set in initViews and reused to inflate the dialog and each of its rows.
	 */
	private LayoutInflater inflater;
	/**
	 * 临时保存开关的旧状态
	 */
	private boolean oldState;
	/**
	 * 推送按钮
	 */
	private SlidButton btnInsurance;
	/**
	 * 限行按钮
	 */
	private SlidButton btnLimit;
	/**
	 * Switches for the event, insure, guarantee and annual reminders. Unlike the two above, these
	 * send setpush at once and take no time slot.
	 */
	private SlidButton btnEvent,btnInsure, btnGuarantee, btnAnnual;
	/**
	 * 当前对话框类型
	 */
	private int currDlgType;

	/**
	 * 推送类型 限行
	 */
	final int REMIND_TYPE_LIMIT = 1;
	/**
	 * 推送类型 保险
	 */
	final int REMIND_TYPE_INSURANCE = 2;
	
	/**
	 * 推送类型 事件
	 */
	final int REMIND_TYPE_EVENT = 3;
	
	/**
	 * 推送类型 保险
	 */
	final int REMIND_TYPE_INSURE = 4;
	
	/**
	 * 推送类型 质保
	 */
	final int REMIND_TYPE_GUAR = 5;
	
	/**
	 * 推送类型 年审
	 */
	final int REMIND_TYPE_ANNUAL = 6;
	
	/**
	 * 推送状态 打开
	 */
	final int REMIND_STATE_OPEN = 1;

	/**
	 * 推送状态 关闭
	 */
	final int REMIND_STATE_CLOSE = 2;
	
	
		/**
		 * Radio button of the last tapped dialog row. It is kept so the next tap can uncheck it,
		 * and it is not reset between dialogs.
		 */
		private CompoundButton demioRadioBtn;
		/**
		 * Flags passed to NetUpdatesTask.setFlag. The handler's switch on msg.arg1 compares
		 * against them, so each value must stay distinct. Flags 10 to 15 mark setpush requests per
		 * switch, and 21 and 22 mark the time-slot requests.
		 */
		final int URL_FLAG_INS = 10;
		final int URL_FLAG_LIM = 11;
		final int URL_FLAG_EVE = 12;
		final int URL_FLAG_INSURE = 13;
		final int URL_FLAG_GUAR = 14;
		final int URL_FLAG_ANNUAL = 15;
		final int URL_FLAG_INS_TIME = 21;
		final int URL_FLAG_LIM_TIME = 22;

		@Override
		protected void initViews() {
			setContentView(R.layout.setting_activity);
			this.inflater = this.getLayoutInflater();
			btnInsurance = (SlidButton) findViewById(R.id.btn_insurance_alarm);
			btnLimit = (SlidButton) findViewById(R.id.btn_limit_line_alarm);
			btnEvent = (SlidButton) findViewById(R.id.btn_event);
			btnInsure = (SlidButton) findViewById(R.id.btn_insure_alarm);
			btnGuarantee = (SlidButton) findViewById(R.id.btn_guarantee_alarm);
			btnAnnual = (SlidButton) findViewById(R.id.btn_annual_alarm);
			LinearLayout goBack = (LinearLayout) findViewById(R.id.top_title_back);
			goBack.setOnClickListener(this);
			LinearLayout top_title = (LinearLayout) this
					.findViewById(R.id.top_title_layout);
			top_title.setVisibility(View.GONE);
			TextView top_title_title = (TextView) this
					.findViewById(R.id.top_title_title);
			top_title_title.setText("推送设置");
			super.initViews();
		}

		@Override
		protected void initDatas() {
			// 从当前登录用户读取推送状态
			boolean tiXingState = false;
			// Only a flag of 1 counts as on. A flag of 2, 0 or any other value shows the switch
			// off.
			if (REMIND_STATE_OPEN == Contant.loginUser.getTixingset()) {
				tiXingState = true;
			}
			this.btnInsurance.setState(tiXingState);
			boolean xianXingState = false;
			if (REMIND_STATE_OPEN == Contant.loginUser.getXianxingset()) {
				xianXingState = true;
			}
			this.btnLimit.setState(xianXingState);
			
			boolean eventState = false;
			if (REMIND_STATE_OPEN == Contant.loginUser.getEventset()) {
				eventState = true;
			}
			this.btnEvent.setState(eventState);
			boolean insureState = false;
			if (REMIND_STATE_OPEN == Contant.loginUser.getInsureset()) {
				insureState = true;
			}
			this.btnInsure.setState(insureState);
			boolean guarState = false;
			if (REMIND_STATE_OPEN == Contant.loginUser.getGuarset()) {
				guarState = true;
			}
			this.btnGuarantee.setState(guarState);
			boolean annualState = false;
			if (REMIND_STATE_OPEN == Contant.loginUser.getAnnualset()) {
				annualState = true;
			}
			this.btnAnnual.setState(annualState);
			
			super.initDatas();
		}

		@Override
		protected void setListener() {
			btnInsurance.SetOnChangedListener(new SlidButton.OnChangedListener() {
				@Override
				public void OnChanged(boolean CheckState) {
					// currDlgType tells the time-slot dialog and its key listener which switch
					// opened them. Only the insurance and limit callbacks set it.
					currDlgType = REMIND_TYPE_INSURANCE;
					// The prior state is read before the flag is overwritten below, so
					// switchButton can restore it. Example: the flag is 2 and the user slides the
					// switch on, so oldState is false and the flag becomes 1 at once. A failed
					// reply then sets the switch off and the flag back to 2.
					oldState = (REMIND_STATE_OPEN == Contant.loginUser.getTixingset());
					if (CheckState) {
						// Turning on does not call setpush yet. It first fetches time slots, and
						// setpush with state 1 goes out only after a slot is picked in the dialog.
						getPushTime(URL_FLAG_INS_TIME);
						Contant.loginUser.setTixingset(REMIND_STATE_OPEN);
					} else {
						// Turning off needs no slot, so setpush goes out directly with state 2.
						setRemind(currDlgType, REMIND_STATE_CLOSE,URL_FLAG_INS, "0");
						Contant.loginUser.setTixingset(REMIND_STATE_CLOSE);
					}
				}

			});
			btnLimit.SetOnChangedListener(new SlidButton.OnChangedListener() {

				@Override
				public void OnChanged(boolean CheckState) {
					currDlgType = REMIND_TYPE_LIMIT;
					oldState = (REMIND_STATE_OPEN == Contant.loginUser.getXianxingset());
					if (CheckState) {
						getPushTime(URL_FLAG_LIM_TIME);
						Contant.loginUser.setXianxingset(REMIND_STATE_OPEN);
					} else {
						setRemind(currDlgType, REMIND_STATE_CLOSE, URL_FLAG_LIM, "0");
						Contant.loginUser.setXianxingset(REMIND_STATE_CLOSE);
					}
				}

			});
			btnEvent.SetOnChangedListener(new SlidButton.OnChangedListener() {

				@Override
				public void OnChanged(boolean CheckState) {
					// These four switches record oldState but leave currDlgType alone, so it keeps
					// the value from the last insurance or limit change.
					oldState = (REMIND_STATE_OPEN == Contant.loginUser.getEventset());
					if (CheckState) {
						setRemind(REMIND_TYPE_EVENT, REMIND_STATE_OPEN, URL_FLAG_EVE, "0");
						Contant.loginUser.setEventset(REMIND_STATE_OPEN);
					} else {
						setRemind(REMIND_TYPE_EVENT, REMIND_STATE_CLOSE, URL_FLAG_EVE, "0");
						Contant.loginUser.setEventset(REMIND_STATE_CLOSE);
					}
				}

			});
			btnInsure.SetOnChangedListener(new SlidButton.OnChangedListener() {

				@Override
				public void OnChanged(boolean CheckState) {
					oldState = (REMIND_STATE_OPEN == Contant.loginUser.getInsureset());
					if (CheckState) {
						setRemind(REMIND_TYPE_INSURE, REMIND_STATE_OPEN, URL_FLAG_INSURE, "0");
						Contant.loginUser.setInsureset(REMIND_STATE_OPEN);
					} else {
						setRemind(REMIND_TYPE_INSURE, REMIND_STATE_CLOSE, URL_FLAG_INSURE, "0");
						Contant.loginUser.setInsureset(REMIND_STATE_CLOSE);
					}
				}

			});
			btnGuarantee.SetOnChangedListener(new SlidButton.OnChangedListener() {

				@Override
				public void OnChanged(boolean CheckState) {
					oldState = (REMIND_STATE_OPEN == Contant.loginUser.getGuarset());
					if (CheckState) {
						setRemind(REMIND_TYPE_GUAR, REMIND_STATE_OPEN, URL_FLAG_GUAR, "0");
						Contant.loginUser.setGuarset(REMIND_STATE_OPEN);
					} else {
						setRemind(REMIND_TYPE_GUAR, REMIND_STATE_CLOSE, URL_FLAG_GUAR, "0");
						Contant.loginUser.setGuarset(REMIND_STATE_CLOSE);
					}
				}

			});
			btnAnnual.SetOnChangedListener(new SlidButton.OnChangedListener() {

				@Override
				public void OnChanged(boolean CheckState) {
					oldState = (REMIND_STATE_OPEN == Contant.loginUser.getAnnualset());
					if (CheckState) {
						setRemind(REMIND_TYPE_ANNUAL, REMIND_STATE_OPEN, URL_FLAG_ANNUAL, "0");
						Contant.loginUser.setAnnualset(REMIND_STATE_OPEN);
					} else {
						setRemind(REMIND_TYPE_ANNUAL, REMIND_STATE_CLOSE, URL_FLAG_ANNUAL, "0");
						Contant.loginUser.setAnnualset(REMIND_STATE_CLOSE);
					}
				}

			});
			super.setListener();
		}

		/**
		 * 取得时间段JSON
		 * 
		 * @param type
		 *            时间段类型 限行和保险
		 */
		private void getPushTime(int type) {
			// The type posted here is the task flag itself, 21 or 22. The same value is set as the
			// task flag, which the handler reads from msg.arg1 to know which switch is waiting.
			String serv = "service/getpushtime";
			Map<String, String> map = new HashMap<String, String>();
			map.put("client_id", "5");
			map.put("uid", Contant.loginUser.getUid());
			map.put("type", String.valueOf(type));
			OauthService oauth = new OauthService();
			try {
				// The signature is computed over the map before the signature entry is added. If
				// getSignature throws, the trace is printed and the request still goes out without
				// a signature entry.
				String signStr = oauth.getSignature(map, Contant.token);
				Log.i("TAG====TAG====getSignature", String.valueOf(signStr));
				map.put("signature", signStr);
			} catch (Exception e) {
				e.printStackTrace();
			}

			NetUpdatesTask<String> task = new NetUpdatesTask<String>(this,
					"https://app.carbutler.example/index.php/" + serv, false, true);
			task.setHandler(handler);
			task.setFlag(type);
			task.setCancel(true);
			task.isShowExcepDialog(true);
			task.setAutoParserJson(false);
			task.setParams(map);
			task.setPostType(Constant.POST);
			task.execute();
		}

		/**
		 * 设置推送
		 * 
		 * @param type
		 *            推送类型
		 * @param set
		 *            推送状态
		 * @param flag
		 * 			  网络标识
		 * @param timeId
		 *            时间段id
		 */
		private void setRemind(final int type, final int set, int flag, String timeId) {
			// Every caller in this class passes a type of 1 to 6 and a state of 1 or 2, so this
			// guard does not stop any of them.
			if (type < 0 || set < 0) {
				return;
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("client_id", "5");
			map.put("uid", Contant.loginUser.getUid());
			map.put("typeid", String.valueOf(type));
			map.put("set", String.valueOf(set));
			// The four switches without time slots always send an empty time. Insurance and limit
			// send the given slot id: "0" when turning off, the picked id when turning on, and an
			// empty string if the id is null.
			if (URL_FLAG_EVE == flag || URL_FLAG_INSURE == flag  || URL_FLAG_GUAR == flag || URL_FLAG_ANNUAL == flag) {
				map.put("time", "");
			} else {
				map.put("time", ((null == timeId) ? "" : timeId));
			}
			
			
			
			OauthService oauth = new OauthService();
			try {
				String signStr = oauth.getSignature(map, Contant.token);
				Log.i("TAG====TAG====getSignature", String.valueOf(signStr));

				map.put("signature", signStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			NetUpdatesTask<String> task = new NetUpdatesTask<String>(this,"https://app.carbutler.example/index.php/" + service_alarm, false, false);
			task.setHandler(handler);
			task.setFlag(flag);
			task.setCancel(true);
			task.isShowExcepDialog(true);
			task.setAutoParserJson(false);
			task.setParams(map);
			task.setPostType(Constant.POST);
			task.execute();
		}

		@Override
		public void onClick(View v) {
			// After finishing on the back button, the click is still passed on to
			// BaseActivity.onClick.
			if (v.getId() == R.id.top_title_back) {
				finish();
			}
			super.onClick(v);
		}

		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A what of DID_SUCCEED carries the JSON reply body. Any other value carries an integer
				// error code as text, and NET_ENABLED_CODE gets its own message.
				if (msg.what == Constant.DID_SUCCEED) {
					try {
						// A body that is not JSON or lacks an integer code throws JSONException.
						// The exception is only printed, so no switch is reverted in that case.
						JSONObject opj = new JSONObject(msg.obj.toString());
						int code = opj.getInt("code");
						switch (msg.arg1) {
							// For each setpush reply, any code other than Global.POST_SUCCESS_CODE
							// reverts the switch that sent it. On success the flag already set by
							// the callback stays.
							case URL_FLAG_INS:
								if (code != Global.POST_SUCCESS_CODE) {
									switchButton(btnInsurance);
								}
								break;
							case URL_FLAG_LIM:
								if (code != Global.POST_SUCCESS_CODE) {
									switchButton(btnLimit);
								}
								break;
							case URL_FLAG_EVE:
								if (code != Global.POST_SUCCESS_CODE) {
									switchButton(btnEvent);
								}
								break;
							case URL_FLAG_INSURE:
								if (code != Global.POST_SUCCESS_CODE) {
									switchButton(btnInsure);
								}
								break;
							case URL_FLAG_GUAR:
								if (code != Global.POST_SUCCESS_CODE) {
									switchButton(btnGuarantee);
								}
								break;
							case URL_FLAG_ANNUAL:
								if (code != Global.POST_SUCCESS_CODE) {
									switchButton(btnAnnual);
								}
								break;
							case URL_FLAG_INS_TIME:
								// The insurance time slot dialog opens only on code 1000; another
								// code puts the switch back. The limit case below opens it
								// whatever the code.
								if (code == Global.POST_SUCCESS_CODE) {
									timeStepGot(URL_FLAG_INS_TIME, msg.obj.toString());
								} else {
									switchButton(btnInsurance);
								}
								break;
							case URL_FLAG_LIM_TIME:
								timeStepGot(URL_FLAG_LIM_TIME, msg.obj.toString());
								break;
							default:
								break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// 请求失败时还原开关
					switch (msg.arg1) {
						// A switch's setpush flag and its time-slot flag both revert that same
						// switch.
						case URL_FLAG_INS:
						case URL_FLAG_INS_TIME:
							switchButton(btnInsurance);
							break;
						case URL_FLAG_LIM:
						case URL_FLAG_LIM_TIME:
							switchButton(btnLimit);
							break;
						case URL_FLAG_EVE:
							switchButton(btnEvent);
							break;
						case URL_FLAG_INSURE:
							switchButton(btnInsure);
							break;
						case URL_FLAG_GUAR:
							switchButton(btnGuarantee);
							break;
						case URL_FLAG_ANNUAL:
							switchButton(btnAnnual);
							break;
						default:
							break;
					}
					// The switch is already reverted before this parse, so the revert happens
					// whatever msg.obj holds.
					int errCodes = Integer.parseInt(msg.obj.toString());
					if (errCodes == Constant.NET_ENABLED_CODE) {
						Toast.makeText(SettingActivity.this,
								R.string.net_enable_error, Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(SettingActivity.this,
								R.string.network_error, Toast.LENGTH_SHORT)
								.show();
					}
				}
			}

		};
		
		/**
		 * 还原按钮状态，登录用户的对应标记一并还原
		 * @param btn
		 */
		private void switchButton(SlidButton btn) {
			// Restores from the shared oldState, which holds the prior state of whichever switch
			// changed last. The identity checks pick that button's loginUser flag, writing 1 for
			// true and 2 for false.
			btn.setState(oldState);
			int set = oldState ? REMIND_STATE_OPEN : REMIND_STATE_CLOSE;
			if (btn == btnInsurance) {
				Contant.loginUser.setTixingset(set);
			} else if (btn == btnLimit) {
				Contant.loginUser.setXianxingset(set);
			} else if (btn == btnEvent) {
				Contant.loginUser.setEventset(set);
			} else if (btn == btnInsure) {
				Contant.loginUser.setInsureset(set);
			} else if (btn == btnGuarantee) {
				Contant.loginUser.setGuarset(set);
			} else if (btn == btnAnnual) {
				Contant.loginUser.setAnnualset(set);
			}
		}
		
		/**
		 * Parses the slot list from the raw reply JSON into timeSteps, replacing any earlier list,
		 * then opens the selection dialog.
		 */
		private void timeStepGot(int type, String json) {
			TimeSetpParserImpl timeSetp = new TimeSetpParserImpl();
			timeSteps = timeSetp.parseDataArray(json);
			createTmStepDialog();
		}
		
		/**
		 * 选择对话框
		 */
		private void createTmStepDialog() {
			
			View view = inflater.inflate(R.layout.select_dialog_list, null);
			ListView listView = (ListView) view
					.findViewById(R.id.selectListView);
			listView.setAdapter(new BaseAdapter() {

				@Override
				public int getCount() {
					// A null or empty list gives zero rows, so getItem and getView are never
					// called with a position.
					return (null != timeSteps && timeSteps.size() > 0) ? timeSteps
							.size() : 0;
				}

				@Override
				public Object getItem(int position) {
					return timeSteps.get(position);
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					TimeStep ts = timeSteps.get(position);
					// A new row is inflated on every call, and convertView is not reused.
					View view = inflater.inflate(
							R.layout.select_dialog_list_item, null);
					TextView text = (TextView) view
							.findViewById(R.id.itemTextView);
					String msg = ts.getMsg();
					text.setText(msg);
					return view;
				}

			});
			final SelectDialog dialog = new SelectDialog(this, "请您选择时间段", view);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// 这里是拿选中的时间段数据
					if (demioRadioBtn != null) {
						demioRadioBtn.setChecked(false);
					}
					demioRadioBtn = (RadioButton) view
							.findViewById(R.id.radioButton);
					demioRadioBtn.setChecked(true);
					if (timeSteps == null || timeSteps.size() < 1) {
						return;
					}
					TimeStep ts = null;
					ts = timeSteps.get(position);
					String tsId = ts.getId();
					// Only the insurance and limit types send a request, with state 1 and the slot
					// id as time. Example: in the limit dialog, a slot id of "3" sends typeid 1,
					// set 1, time "3" under flag 11.
					if (currDlgType == REMIND_TYPE_INSURANCE) {// 保险
						setRemind(currDlgType, REMIND_STATE_OPEN, URL_FLAG_INS, tsId);
					} else if (currDlgType == REMIND_TYPE_LIMIT) {// 限行
						setRemind(currDlgType, REMIND_STATE_OPEN, URL_FLAG_LIM, tsId);
					}
					// The dialog closes right after sending. The switch stays on until the setpush
					// reply, which reverts it on a non-success code.
					dialog.close();
				}

			});
			dialog.show();
			// 按键关闭对话框时还原开关状态
			dialog.OnKeyDown(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Restores the flag and switch for the dialog's type from oldState. Any type
					// other than limit restores insurance. Returning false leaves the key
					// unconsumed.
					if (currDlgType == REMIND_TYPE_LIMIT) {
						if (oldState) {
							Contant.loginUser.setXianxingset(REMIND_STATE_OPEN);
						} else {
							Contant.loginUser.setXianxingset(REMIND_STATE_CLOSE);
						}
						btnLimit.setState(oldState);
					} else {
						if (oldState) {
							Contant.loginUser.setTixingset(REMIND_STATE_OPEN);
						} else {
							Contant.loginUser.setTixingset(REMIND_STATE_CLOSE);
						}
						btnInsurance.setState(oldState);
					}
					return false;
				}

			});
		}

	}
