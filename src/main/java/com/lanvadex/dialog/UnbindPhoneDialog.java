/*
 * Runs a two-step phone-unbinding flow: a code page for the number passed in and a success page,
 * toggled by showStep. Showing the dialog immediately asks AccountPresenter for an SMS code. The
 * ResultCallback methods then start the resend countdown, report failures, or, on unbind success,
 * switch pages and later return to UserCenterDialog. A Handler counts down 60 seconds on the
 * resend button. The back icon and the back key open UnbindPhoneEntryDialog with the same number.
 */
package com.lanvadex.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.lanvadex.means.ResourceUtil;
import com.lanvadex.msdk.api.ActionCallback;
import com.lanvadex.msdk.api.callback.DialogCallback;
import com.lanvadex.msdk.SdkManager;
import com.lanvadex.net.ServerRequest;
import com.pay.dialog.BaseDialog;
import com.pay.dialog.presenter.AccountPresenter;
import com.pay.dialog.presenter.BasePresenter;
import com.pay.dialog.contract.ResultCallback;
import com.pay.dialog.ui.ActionDialog;

public class UnbindPhoneDialog extends BaseDialog<ResultCallback, BasePresenter<ResultCallback>> implements ResultCallback {

	public ImageView backButton; // 返回手机绑定入口

	public ImageView successBackButton;//在成功界面返回绑定入口图标

	private FrameLayout verifyLayout; // 解绑手机验证页面

	private FrameLayout successLayout;// 成功页面

	private TextView phoneSentText;// 已将验证码发送至xxxxx

	private TextView codeErrorText; // 验证码错误

	private EditText codeEdit; // 验证码输入框

	private Button resendButton; // 重新获取验证码按钮

	private Button codeSubmitButton; // 验证码页面确定按钮

	private View dialogView;


	/**
	 * Seconds until resend is allowed; it is 60 after message 1 or 4 and drops by one with each
	 * tick message 2.
	 */
	private int countdownSeconds = 0;

	private ActionDialog loadingDialog; // 提示加载框

	/**
	 * Created lazily and reused by the delayed hand-off and the success back icon.
	 */
	private UserCenterDialog bindEntryDialog; // 绑定入口弹窗

	/**
	 * Only displayed and handed back to UnbindPhoneEntryDialog; the code requests here pass an
	 * empty number, and unbindPhone gets none.
	 */
	private String phone = ""; // 要解绑的手机号

	private ServerRequest bindInfo;

	private DialogCallback callback;
	private ActionCallback listener;
	private Context context;

	public UnbindPhoneDialog(Context context, ServerRequest bindInfo,
			DialogCallback callback, ActionCallback listener, String phone) {
		super(context);
		this.context = context;
		this.bindInfo = bindInfo;
		this.callback = callback;
		this.listener = listener;
		this.phone = phone;
	}

	// 发送下一条验证码倒计时消息
	Handler countdownHandler = new Handler() {
		// Only the resend button changes. A start sets 60 and disables it, and each tick 1000 ms
		// later lowers the count. At 0 the button is re-enabled and no further tick is posted.
		// Message 4 stops the countdown early and resets the count to 60.
		@Override
		public void dispatchMessage(Message message) {
			switch (message.what) {
			case 1: // 初始化倒计时
				countdownSeconds = 60;
				resendButton.setText(countdownSeconds + "秒");
				resendButton.setEnabled(false);
				// A new Message is built for the tick rather than re-sending the one being
				// handled.
				message = new Message();
				message.what = 2;
				countdownHandler.removeMessages(1);
				countdownHandler.sendMessageDelayed(message, 1000);
				break;
			case 2: // 设置倒计时
				countdownSeconds--;
				if (countdownSeconds == 0) {
					resendButton.setText("发送验证码"); // 再次发送验证码按钮还原
					resendButton.setEnabled(true);
					countdownHandler.removeMessages(2);
				} else {
					resendButton.setText(countdownSeconds + "秒");
					message = new Message();
					message.what = 2;
					countdownHandler.sendMessageDelayed(message, 1000);
				}
				break;
			case 4: // 停止倒计时
				countdownSeconds = 60;
				countdownHandler.removeMessages(2);
				resendButton.setText("发送验证码"); // 再次发送验证码按钮还原
				resendButton.setEnabled(true);
				break;
			}
		}
	};

	@Override
	protected BasePresenter<ResultCallback> createPresenter() {
		// Kept in the typed field because the handlers call AccountPresenter methods such as
		// sendSmsCode and unbindPhone.
		accountPresenter = new AccountPresenter(this);
		return accountPresenter;
	}

	AccountPresenter accountPresenter;

	/**
	 * Step 1 clears the code and shows the target number; step 2 shows the success page; other
	 * values do nothing.
	 */
	public void showStep(int index) {
		switch (index) {
		case 1: // 验证信息页面
			verifyLayout.setVisibility(View.VISIBLE);
			successLayout.setVisibility(View.GONE);
			codeEdit.setText("");
			phoneSentText.setText("验证码已发送至： " + phone);
			break;
		case 2: // 解绑成功页面
			verifyLayout.setVisibility(View.GONE);
			successLayout.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onSuccess(int type, Bundle msg) {
		switch (type) {
		// Type 3 comes from the automatic request in show() and also resets the page to step 1;
		// type 4 comes from the resend button and only restarts the countdown.
		case 3:
			countdownHandler.sendEmptyMessage(1);
			showStep(1);
			break;
		case 4:
			countdownHandler.sendEmptyMessage(1);
			break;
		}
	}

	@Override
	public void onFailure(int type, String msg) {
		// The failure dialog is created once and reused; a new message is not shown while it is
		// already on screen.
		if (loadingDialog == null) {
			loadingDialog = new ActionDialog(context);
		}
		if (loadingDialog != null && !loadingDialog.isShowing()) {
			loadingDialog.show();
			loadingDialog.setActionText(msg);
			loadingDialog.setCancelable(false);
		}
		// Stops any running countdown so the resend button is usable again after a failure.
		countdownHandler.sendEmptyMessage(4);
	}

	@Override
	public void onAccountInfo(Bundle msg) {
	}

	@Override
	public void onFormalRegistered(Bundle msg) {
	}

	@Override
	public void onPhoneUnbound(Bundle msg) {
		// Stops the countdown before leaving the code page, then shows success. After 3000 ms it
		// opens the entry dialog if this dialog is still showing.
		countdownHandler.sendEmptyMessage(4);
		showStep(2);
		new Handler().postDelayed(new Runnable() { // 延迟3秒切会绑定入口

					@Override
					public void run() {
						if (isShowing()) {
							if (bindEntryDialog == null) {
								bindEntryDialog = new UserCenterDialog(context,
										bindInfo, callback, listener);
							}
							SdkManager.getInstance().showDialog(bindEntryDialog);
						}
					}
				}, 3000);
	}

	@Override
	public void onPhoneBound(Bundle msg) {
	}

	@Override
	public void onPasswordChanged(Bundle msg) {
	}

	// 初始化控件
	public void initViews() {

		// Lookups by resource name need the inflated content, so initViews runs at the end of
		// onCreate.
		codeErrorText = (TextView) findViewById(ResourceUtil.getResourceId(
				"input_code_action_text", "id", context.getPackageName(),
				context));
		verifyLayout = (FrameLayout) findViewById(ResourceUtil.getResourceId(
				"band_phone_verify_code", "id", context.getPackageName(),
				context));

		successLayout = (FrameLayout) findViewById(ResourceUtil.getResourceId(
				"band_phone_success", "id", context.getPackageName(),
				context));

		// 验证码页面返回图标
		backButton = (ImageView) findViewById(ResourceUtil.getResourceId(
				"verify_code_img_return", "id", context.getPackageName(),
				context));
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns to a new UnbindPhoneEntryDialog carrying the same number.
				UnbindPhoneEntryDialog dialog = new UnbindPhoneEntryDialog(context, bindInfo, callback, listener, phone);
				SdkManager.getInstance().showDialog(dialog);
			}
		});

		phoneSentText = (TextView) findViewById(ResourceUtil.getResourceId(
				"verify_code_tv_phone", "id", context.getPackageName(),
				context));
		codeEdit = (EditText) findViewById(ResourceUtil.getResourceId(
				"verify_code_edit_input_code", "id", context.getPackageName(),
				context));
		resendButton = (Button) findViewById(ResourceUtil.getResourceId(
				"verify_code_btn_again_getcode", "id", context.getPackageName(),
				context));
		codeSubmitButton = (Button) findViewById(ResourceUtil.getResourceId(
				"verify_code_btn_code_submit", "id", context.getPackageName(),
				context));
		resendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Requests a new code as type 4, without a number, under the "clear_phone" tag.
				accountPresenter.sendSmsCode(
						4, bindInfo, "", context, "clear_phone", false);
			}
		});
		codeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				codeErrorText.setVisibility(View.GONE);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		codeSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only fully empty text is rejected; the code goes to unbindPhone untrimmed.
				if (TextUtils.isEmpty(codeEdit.getText().toString()) || "".equals(codeEdit.getText().toString())) {
					codeErrorText.setVisibility(View.VISIBLE);
					codeErrorText.setText("验证码不能为空");
				} else {
					accountPresenter.unbindPhone(bindInfo, context, codeEdit.getText().toString());
				}
			}
		});
		// 解绑成功页面
		successBackButton = (ImageView) findViewById(ResourceUtil.getResourceId(
				"band_phone_success_img_return", "id", context.getPackageName(),
				context));
		successBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Lets a tap reach the entry dialog before the 3000 ms timer in onPhoneUnbound
				// fires.
				if (isShowing()) {
					if (bindEntryDialog == null) {
						bindEntryDialog = new UserCenterDialog(context,
								bindInfo, callback, listener);
					}
					SdkManager.getInstance().showDialog(bindEntryDialog);
				}
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getContext().setTheme(ResourceUtil.getResourceId("zs_floatniew_style_dialog",
				"style", context.getPackageName(), context));
		dialogView = View.inflate(context,
				ResourceUtil.getResourceId("tg_landport_delete_band_phone", "layout",
						context.getPackageName(), context), null);
		getWindow().setWindowAnimations(ResourceUtil.getResourceId("zs_dialog_Animation", "style",
                        context.getPackageName(), context)
                );
		setContentView(dialogView);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.LEFT; // 可设置dialog的位置
		dialogWindow.setAttributes(lp);
		setCanceledOnTouchOutside(true);
		initViews();
	}

	// 按返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always opens a new UnbindPhoneEntryDialog on either page, and it is consumed so the
		// default handling never dismisses this dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) { // 按下返回键
			UnbindPhoneEntryDialog dialog = new UnbindPhoneEntryDialog(context, bindInfo, callback, listener, phone);
			SdkManager.getInstance().showDialog(dialog);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void show() {
		// super.show() creates the views on the first show. The code page is then reset and a code
		// is requested as type 3, so each showing sends one SMS request.
		super.show();
		showStep(1);
		accountPresenter.sendSmsCode(
				3, bindInfo, "", context, "clear_phone", false);
	}
}
