/*
 * Lets the user enter and confirm an amount either for a bid (type DIRECT_INVEST) or for a
 * transfer-in (type CURRENT_TREASURE), with type read from the "from" intent extra.
 * sendInitRequest fetches an InvestBid and fills in the balance, the red packet spinner and the
 * min/max bounds. In bid mode the edit text, seek bar and +/- buttons stay in step through the
 * listeners, with out-of-range input snapped back after a delay. The confirm click validates,
 * checks the balance and shows a dialog whose positive button submits through PayManager or
 * DataHandler. isRefresh reloads the data on resume after the security or recharge screen.
 */
package com.quanotix.activity.mhjr;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quanotix.BaseApplication;
import com.quanotix.activity.AccountSecurityActivity;
import com.quanotix.activity.BaseActivity2;
import com.quanotix.adapter.CusSpinAdapter;
import com.quanotix.engine.DataHandler;
import com.quanotix.entity.InvestBid;
import com.quanotix.entity.RedPacket;
import com.quanotix.manager.ToastManager;
import com.quanotix.manager.UIManager;
import com.quanotix.trusteeship.IPSManager;
import com.quanotix.trusteeship.PayManager;
import com.quanotix.trusteeship.TrusteeshipMgr;
import com.quanotix.utils.Calculator;
import com.quanotix.utils.T;
import com.quanotix.view.CusAlert;
import com.quanotix.yumanjinrong.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

@SuppressLint("HandlerLeak")
public class TenderBidSeekActivity extends BaseActivity2 implements
		SeekBar.OnSeekBarChangeListener, View.OnClickListener, TextWatcher {
	/**
	 * Kept so the positive button can dismiss the confirm dialog after a direct submission.
	 */
	private Dialog dialog;
	/**
	 * True when the bid has needAccount > 0; the entered values are then shares, and multiplying
	 * by averageInvestAmount gives money.
	 */
	private boolean isFenBid;
	/**
	 * Set before leaving for the security or recharge screen; onResume then reloads and clears it.
	 */
	private boolean isRefresh;
	private EditText transpwd_edt;
	private EditText edtAmount;
	private TextView lastRate;
	/**
	 * Set on the confirm click; in share mode it is converted to money there and divided back into
	 * shares when sent.
	 */
	private int investAmount;
	private SeekBar seekBar;
	/**
	 * Bounds of the entered value; seek bar progress always equals value minus minInt.
	 */
	private int minInt;
	private int maxInt;
	private InvestBid bidEntity;
	/**
	 * False while a snap message is pending; an in-range change sets it true, so the pending snap
	 * does nothing.
	 */
	private boolean consumed = false;
	public static final int DIRECT_INVEST = 1;
	public static final int CURRENT_TREASURE = 2;
	TextView bidDescription, toBid;
	List<RedPacket> list;
	CusSpinAdapter cus;
	private Spinner sp;
	int type;
	/**
	 * Success handler for the direct submit request: returns RESULT_OK and closes the screen.
	 */
	private Handler handBid = new Handler() {
		public void handleMessage(android.os.Message msg) {
			setResult(RESULT_OK);
			ToastManager.showShort(TenderBidSeekActivity.this, "投标成功");
			finish();
		}
	};
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (!consumed) {
				int i = Integer.parseInt(msg.obj.toString());
				// Snaps to the nearer bound: with min 100 and max 5000, 50 becomes 100 and 6000
				// becomes 5000. The new text re-enters onTextChanged, is in range and sets
				// consumed.
				edtAmount.setText(i < minInt ? minInt + "" : maxInt + "");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_bid);
		edtAmount = (EditText) $(R.id.inputAmount);
		seekBar = (SeekBar) $(R.id.seek);
		lastRate = (TextView) $(R.id.rate);
		transpwd_edt = (EditText) $(R.id.transpwd_edt);
		bidDescription = (TextView) $(R.id.bidDescription);
		toBid = (TextView) $(R.id.toBid);
		$(R.id.transpwdBtn).setOnClickListener(this);
		// Depends on type having been set by onPreActionBar.
		selectInvestOrCurrentTreasure();
		list = new ArrayList<RedPacket>();
		sp = (Spinner) $(R.id.spinner);
		// The spinner starts empty and is filled when the init response arrives.
		cus = new CusSpinAdapter(this, new ArrayList<String>());
		sp.setAdapter(cus);
		sendInitRequest();
	}

	private void selectInvestOrCurrentTreasure() {
		if (type == DIRECT_INVEST) {
			$(R.id.seekWrap).setVisibility(View.VISIBLE);
			$(R.id.rateWrap).setVisibility(View.VISIBLE);
			bidDescription.setText("投标金额");
			toBid.setText("确认投标");
		} else if (type == CURRENT_TREASURE) {
			$(R.id.seekWrap).setVisibility(View.GONE);
			$(R.id.rateWrap).setVisibility(View.GONE);
			$(R.id.progress_related_rlly).setVisibility(View.GONE);
			bidDescription.setText("转入金额");
			toBid.setText("确认转入");
		}
	}

	@Override
	protected void onPreActionBar() {
		type = getIntent().getIntExtra("from", DIRECT_INVEST);
		if (type == DIRECT_INVEST) {
			setActivityTitle("投标");
		} else if (type == CURRENT_TREASURE) {
			setActivityTitle("转入");
		}
	}

	public void sendInitRequest() {
		Map<String, String> map = null;
		if (type == DIRECT_INVEST) {
			// Bid mode sends code "15" with borrowId and the user id; transfer-in mode sends 228
			// with userId.
			map = DataHandler.getNewParameters("15");
			map.put("borrowId",
					getIntent().getLongExtra("borrowId", 0) + "");
			map.put("id", BaseApplication.getInstance().getCurrentUser().getId());
		} else if (type == CURRENT_TREASURE) {
			map = DataHandler.getNewParameters(228);
			map.put("userId", BaseApplication.getInstance().getCurrentUser().getId());
		}
		DataHandler.sendTrueRequest(requen, map, fa,
				new Handler() {
					public void handleMessage(android.os.Message msg) {
						bidEntity = JSON.parseObject(msg.obj.toString(),
								InvestBid.class);
						((TextView) $(R.id.balanceAmount)).setText(T
								.parseDouble(bidEntity.getAvailableBalance()));
						if (type == DIRECT_INVEST) {
							list = bidEntity.getList();
							// Position 0 is "no red packet", so spinner position p maps to list
							// index p - 1.
							if (list == null || list.size() <= 0) {
								sp.setVisibility(View.GONE);
							} else {
								sp.setVisibility(View.VISIBLE);
								cus.clear();
								cus.add("不使用红包");
								for (int i = 0; i < list.size(); i++) {
									cus.add(list.get(i).getAmount() + "元");
								}
								cus.notifyDataSetChanged();
							}
						} else if (type == CURRENT_TREASURE) {
							sp.setVisibility(View.GONE);
						}
						if (type == DIRECT_INVEST) {
							// Share mode: the range is 0 to needAccount shares, and the labels
							// switch to shares.
							if (bidEntity.getNeedAccount() > 0) {
								minInt = 0;
								maxInt = bidEntity.getNeedAccount();
								isFenBid = true;
								bidDescription.setText("投入份额");
								((TextView) $(R.id.tvUnit)).setText("份");
							} else {
								minInt = (int) bidEntity.getMinTenderedSum();
								// Taking the max keeps the seek bar max at zero or above: min 100
								// and need 50 give max 100 and a seek bar max of 0.
								maxInt = Math.max(minInt,
										(int) bidEntity.getNeedAmount());
							}
							((TextView) $(R.id.minAmount)).setText(minInt
									+ (isFenBid ? "份" : "元"));
							((TextView) $(R.id.maxAmount)).setText(maxInt
									+ (isFenBid ? "份" : "元"));
							seekBar.setMax(maxInt - minInt);
							$(R.id.toBid).setEnabled(true);
							// Listeners are attached only after bidEntity is set, because
							// onTextChanged reads it. In transfer-in mode only the confirm button
							// gets a listener.
							setListener();
							// Setting the text fires onTextChanged, which positions the seek bar
							// and shows the rate.
							edtAmount.setText(minInt + "");
							edtAmount.setSelection(edtAmount.getText()
									.length());
						} else {
							$(R.id.toBid).setEnabled(true);
							$(R.id.toBid).setOnClickListener(
									TenderBidSeekActivity.this);
						}
					}
				}, false);
	}

	protected void onResume() {
		super.onResume();
		if (isRefresh) {
			sendInitRequest();
			isRefresh = false;
		}
	};

	void setListener() {
		seekBar.setOnSeekBarChangeListener(this);
		$(R.id.decrease).setOnClickListener(this);
		$(R.id.increase).setOnClickListener(this);
		$(R.id.toBid).setOnClickListener(this);
		edtAmount.addTextChangedListener(this);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// This text change fires onTextChanged, which sets the progress again with this listener
		// detached, so the two do not loop.
		edtAmount.setText(minInt + progress + "");
	}

	@Override
	public void onStartTrackingTouch(SeekBar arg0) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar arg0) {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.decrease:
			// Buttons move one step through the seek bar, and onProgressChanged then updates the
			// text.
			if (seekBar.getProgress() != 0)
				seekBar.setProgress(seekBar.getProgress() - 1);
			break;
		case R.id.increase:
			if (seekBar.getProgress() != seekBar.getMax())
				seekBar.setProgress(seekBar.getProgress() + 1);
			break;
		case R.id.transpwdBtn:
			isRefresh = true;
			UIManager.switcher(TenderBidSeekActivity.this,
					AccountSecurityActivity.class);
			break;
		case R.id.toBid:
			if (!TextUtils.isEmpty(edtAmount.getText())) {
				investAmount = Integer
						.parseInt(edtAmount.getText().toString());
				if (type == DIRECT_INVEST) {
					if (investAmount < minInt || investAmount > maxInt) {
						ToastManager.showShort(TenderBidSeekActivity.this,
								"请输入合适的金额");
						break;
					}
					// A deal password is required only when trusteeship is off and the bid asks
					// for one.
					if (!TrusteeshipMgr.isEnable()
							&& bidEntity.getIsDealPassword()) {
						if (StringUtils.isBlank(transpwd_edt.getText()
								.toString())) {
							ToastManager.showShort(fa, "交易密码不能为空");
							break;
						}
					}
					if (bidEntity.getAverageInvestAmount() > 0) {
						// Converts shares to money: 3 shares at averageInvestAmount 100 give 300.
						investAmount *= (int) bidEntity.getAverageInvestAmount();
					}
				} else if (type == CURRENT_TREASURE) {
					if (investAmount <= 0) {
						ToastManager.showShort(TenderBidSeekActivity.this,
								"请输入合适的金额");
						break;
					}
				}
				// -----check the balance enough or not-----
				if (!isFenBid && bidEntity.getAvailableBalance() < investAmount) {
					showRechargeDialog();
					break;
				}
				if (isFenBid) {
					if (sp.getSelectedItemPosition() - 1 >= 0) {
						double redAmount = Double.parseDouble(list.get(
								sp.getSelectedItemPosition() - 1).getAmount()
								.toString());
						// In share mode the selected red packet reduces what the balance must
						// cover: invest 300 with a 20 red packet needs a balance of at least 280.
						if (bidEntity.getAvailableBalance() < (investAmount - redAmount)) {
							showRechargeDialog();
							break;
						}
					} else {
						if (bidEntity.getAvailableBalance() < investAmount) {
							showRechargeDialog();
							break;
						}
					}
				}
				CusAlert.Builder cb = new CusAlert.Builder(TenderBidSeekActivity.this)
						.setTitle(getActivityTitle());
				// The message names the red packet only when a spinner entry past position 0 is
				// selected.
				if (sp.getSelectedItemPosition() - 1 >= 0) {
					double redAmount = Double.parseDouble(list.get(
							sp.getSelectedItemPosition() - 1).getAmount()
							.toString());
					cb.setTitle(getActivityTitle()).setMessage(
							"确定投入金额" + T.parseDouble(investAmount) + "元?"
									+ "并使用" + redAmount + "元红包");
				} else {
					cb.setTitle(getActivityTitle()).setMessage(
							"确定投入金额" + T.parseDouble(investAmount) + "元?");
				}
				cb.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Map<String, String> map = null;
								if (type == DIRECT_INVEST) {
									map = DataHandler
											.getNewParameters("16");
									map.put("app", "1");
									map.put(
											"borrowId",
											getIntent().getLongExtra(
													"borrowId", 0) + "");
									map.put("userId", BaseApplication
											.getInstance().getCurrentUser().getId()
											+ "");
									map.put("dealPwd", DataHandler
											.encrypt3DES(transpwd_edt.getText()
													.toString()));
									// Share mode sends shares again: 300 / 100 = 3.
									map.put(
											"amount",
											isFenBid ? ((investAmount / (int) bidEntity
													.getAverageInvestAmount())
													+ "")
													: (investAmount + ""));
									if (sp.getSelectedItemId() - 1 >= 0)
										map.put("redId",
												list.get(
														(int) (sp
																.getSelectedItemId() - 1))
														.getId());
								} else if (type == CURRENT_TREASURE) {
									map = DataHandler
											.getNewParameters(226);
									map.put("app", "1");
									map.put("userId", BaseApplication
											.getInstance().getCurrentUser().getId()
											+ "");
									map.put("amount", investAmount + "");
								}
								// With trusteeship on, the request goes to PayManager; otherwise
								// it is sent directly with handBid as the success handler, and
								// only that path dismisses the dialog here.
								if (TrusteeshipMgr.isEnable()) {
									PayManager.sendProcessToPay(
											TenderBidSeekActivity.this,
											requen, map, "投标", true);
								} else {
									DataHandler.sendTrueRequest(
											requen,
											map,
											TenderBidSeekActivity.this,
											handBid, true);
									dialog.dismiss();
								}
							}
						}).setNegativeButton("取消", null);
				dialog = cb.create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
			break;
		default:
			break;
		}
	}

	private void showRechargeDialog() {
		// Confirming sets isRefresh, so the balance is reloaded on return from recharge.
		new CusAlert.Builder(this).setTitle("余额不足")
				.setMessage("去充值页面充值！")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						isRefresh = true;
						UIManager.switch2Recharge(fa);
					}
				}).setNegativeButton("取消", null).create().show();
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Keeps the cursor at the end after each change, including programmatic setText calls.
		Selection.setSelection(s, s.length());
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		int inputInt = 0;
		try {
			// Empty or non-numeric text leaves inputInt at 0, which is below a positive min and
			// snaps to min after 2 seconds.
			inputInt = Integer.parseInt(s.toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// Each change removes any pending snap, so only the latest value is acted on. The longer
		// delay below the minimum leaves time to type more digits, for example "1" on the way to
		// "150".
		if (inputInt < minInt || inputInt > maxInt) {
			mHandler.removeMessages(1);
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = inputInt;
			consumed = false;
			mHandler.sendMessageDelayed(msg, inputInt < minInt ? 2000 : 400);
		} else {
			consumed = true;
		}
		// The bar follows the typed text without writing it back, so the snap above stays delayed.
		seekBar.setOnSeekBarChangeListener(null);
		// Out-of-range values give a progress outside 0..max, which SeekBar clamps.
		seekBar.setProgress(inputInt - minInt);
		seekBar.setOnSeekBarChangeListener(this);
		// The rate is calculated on the money amount, so shares are multiplied by
		// averageInvestAmount first.
		inputInt = isFenBid ? (inputInt * (int) bidEntity
				.getAverageInvestAmount()) : inputInt;
		lastRate.setText(Calculator.getFormattedRate(inputInt,
				bidEntity.getRepayType(), bidEntity.getAnnualRate(),
				bidEntity.getPeriod(), bidEntity.getUnit()));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A result arriving through a new intent is passed to IPSManager with code 104.
		IPSManager.getIntentFromIPS(this, intent, 104, true);
	}
}
