/*
 * Lets the user pick one of two payment options, shows the amount and account, and starts payment
 * through a PayPresenter. The payType constructor argument decides which options are visible. The
 * checked radio button decides which codes go into payParams and which presenter call runs.
 * Closing or pressing back opens a confirmation, and confirming it reports code 2 with an
 * errorMessage. show and dismiss notify SdkManager and set FloatWindowState.dialogShowing, so
 * other SDK code can tell that a payment dialog is up.
 */
package com.pay.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanvadex.means.ResourceUtil;
import com.lanvadex.msdk.FloatWindowState;
import com.lanvadex.msdk.SdkLog;
import com.lanvadex.msdk.SdkManager;
import com.lanvadex.msdk.api.AccountConstants;
import com.lanvadex.msdk.api.callback.DialogCallback;
import com.lanvadex.msdk.api.callback.DialogResultListener;
import com.lanvadex.net.ServerRequest;
import com.pay.dialog.ui.PayDialog;
import com.pay.dialog.view.common.ChoiceDialog;
import com.pay.dialog.presenter.BasePresenter;
import com.pay.dialog.presenter.PayPresenter;
import com.pay.dialog.contract.Contract;

import java.util.HashMap;

//支付类型选择
public class PaySelectDialog extends BaseDialog implements Contract {

	Context context;
	/**
	 * The caller's map is stored here without a copy, so the payType and payName keys put by the
	 * submit click also change the caller's map.
	 */
	HashMap<String, String> payParams;
	DialogCallback resultCallback;
	ChoiceDialog cancelDialog;
	ServerRequest payRequest;
	private PayPresenter payPresenter;
	/**
	 * 1 shows only pay_wechat_rb and 2 shows only pay_ali_rb. Any other value shows both, with
	 * pay_ali_rb checked.
	 */
	private int payType = 0;

	public PaySelectDialog(Context context, ServerRequest request,
			HashMap<String, String> payParams, DialogCallback resultCallback,
			int payType) {
		super(context);
		this.context = context;
		this.payParams = payParams;
		this.resultCallback = resultCallback;
		this.payRequest = request;
		this.payType = payType;
	}


	@Override
	protected BasePresenter createPresenter() {
		return createPayPresenter();
	}
	//在相关地方使用对应的Presenter
		protected PayPresenter createPayPresenter() {
			// Kept in a typed field because the submit click calls PayPresenter methods on it.
			payPresenter = new PayPresenter(this, context);
			return payPresenter;
		}
	
	
	public void initViews() {
		TextView amountView = (TextView) findViewById(ResourceUtil.getResourceId("pay_select_balance", "id",context.getPackageName(), context));
		TextView accountNoView = (TextView) findViewById(ResourceUtil.getResourceId("pay_select_account","id", context.getPackageName(), context));
		View line  =  findViewById(ResourceUtil.getResourceId("view_magin", "id", context.getPackageName(), context));
		RadioGroup radioGroup = (RadioGroup) findViewById(ResourceUtil.getResourceId("pay_form_select_rg", "id",context.getPackageName(), context));
		RadioButton aliBtn = (RadioButton) findViewById(ResourceUtil.getResourceId("pay_ali_rb","id", context.getPackageName(), context));
		RadioButton wxBtn = (RadioButton) findViewById(ResourceUtil.getResourceId("pay_wechat_rb", "id",context.getPackageName(), context));

		// Every case checks a visible button, so the radio group always starts with a selection.
		// The divider line shows only when both buttons do.
		switch(payType) {
			case 1:
				aliBtn.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
				wxBtn.setVisibility(View.VISIBLE);
				wxBtn.setChecked(true);
				break;
			case 2:
				aliBtn.setVisibility(View.VISIBLE);
				wxBtn.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
				aliBtn.setChecked(true);
				break;
			default:
				aliBtn.setVisibility(View.VISIBLE);
				wxBtn.setVisibility(View.VISIBLE);
				line.setVisibility(View.VISIBLE);
				aliBtn.setChecked(true);
			break;
		}

		Button okBtn = (Button) findViewById(ResourceUtil.getResourceId("pay_select_btn_submit", "id",context.getPackageName(), context));
		ImageView closeImg = (ImageView) findViewById(ResourceUtil.getResourceId("img_close", "id", context.getPackageName(), context));
		// For example, money "6" and goodName "Gems" give "6(Gems)"; a missing key shows as
		// "null".
		amountView.setText(payParams.get("money")+"("+payParams.get("goodName")+")");
		accountNoView.setText(AccountConstants.account);
		closeImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Created once, then reused by both the close icon and the back key.
				if (cancelDialog == null) {
					cancelDialog = new ChoiceDialog(context, cancelConfirmListener,
							"未成功支付，是否取消此次充值？", "取消", "确定");
				}
				cancelDialog.show();
			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("OnClickListenerOnClickListenerOnClickListener");
				// The checked button is found by comparing its view id with the id looked up from
				// the resource name.
				if (ResourceUtil.getResourceId("pay_ali_rb", "id",
						context.getPackageName(), context) == radioGroup
						.getCheckedRadioButtonId()) {

					// Dismissed before the install check, so the dialog closes whether the payment
					// starts or a failure is reported.
					dismiss();
					SdkLog.debug("调用单平台支付支付宝");
					// This option sets both codes to "12" and calls requestPayment; the other
					// option sets "11" and calls requestRecharge.
					payParams.put("payType", "12");
					payParams.put("payName", "12");

					if(PayDialog.isPackageInstalled(context,"com.eg.android.AlipayGphone"))
					{

						payPresenter.requestPayment(context, payParams,
								resultCallback, payRequest);
					} else {
						ResourceUtil.showToast(context,"需要安装支付宝");
					      
						// If the required app is missing, code 2 is reported with an empty Bundle,
						// the same code a confirmed cancel uses.
						resultCallback.onPayResult(2, new Bundle());

					}

				} else if (ResourceUtil.getResourceId("pay_wechat_rb", "id",
						context.getPackageName(), context) == radioGroup
						.getCheckedRadioButtonId()) {

					dismiss();
					SdkLog.debug("调用单平台支付微信");
					payParams.put("payType", "11");
					payParams.put("payName", "11");

					if (PayDialog.isPackageInstalled(context,
								"com.tencent.mm")) {
						payPresenter.requestRecharge(context, payParams,
								resultCallback, payRequest);
					
					} else {
						ResourceUtil.showToast(context, "需要安装微信");
					
						resultCallback.onPayResult(2, new Bundle());

					}

				}

			}
		});
	}
	
	//确定取消时充值失败
		public  DialogResultListener cancelConfirmListener = new DialogResultListener() {
			
			@Override
			public void onResult(int resultType, Bundle data) {
				// Only resultType 2 is handled; other values do nothing in this listener.
				switch(resultType){
				case 2:
					//确定取消充值
					cancelDialog.dismiss();
					data.putString("errorMessage", "支付取消");
					resultCallback.onPayResult(2, data);
					PaySelectDialog.this.dismiss();
					break;
				}
				
			}
		};


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before setContentView, as requestWindowFeature requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getContext().setTheme(ResourceUtil.getResourceId("ZS_PAYDialog", "style", context.getPackageName(), context));
		
		View view = LayoutInflater.from(context).inflate(ResourceUtil
				.getResourceId("tg_landport_pay_select", "layout", context.getPackageName(), context), null);
		setContentView(view);
		// With cancelling turned off, the dialog is left through the pay button or a confirmed
		// cancel, and onKeyDown sends the back key to the confirmation.
		setCancelable(false);
		initViews();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			// Only the first event of a held back key opens the confirmation. Repeats fall through
			// to BaseDialog, which returns false.
			if(event.getRepeatCount() == 0){
				// 不要让返回键关闭弹窗
				// 显示弹窗
				if (cancelDialog == null) {
					cancelDialog = new ChoiceDialog(context, cancelConfirmListener,
							"未成功支付，是否取消此次充值？", "取消", "确定");
				}
				cancelDialog.show();
				return true;
			}else {
				return super.onKeyDown(keyCode, event);
			}
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// 把浮窗状态移除,更改注册登录态
		SdkManager.getInstance().onPayDialogDismiss();
		FloatWindowState.dialogShowing = false;
	}


	@Override
	public void show() {
		super.show();
		//把浮窗隐藏起来
		SdkManager.getInstance().onPayDialogShown();
		FloatWindowState.dialogShowing = true;
	}
}
