/*
 * Runs the change-password screen. onCreate inflates and sizes the dialog, and the submit button
 * checks the new password locally before handing old and new passwords to the AccountPresenter.
 * The presenter answers through the ResultCallback methods: a change leads back to the user
 * center, a failure shows a message dialog, and the other events do nothing here. The return
 * button and the back key also go back to the user center through SdkManager.
 */
package com.lanvadex.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvadex.means.ResourceUtil;
import com.lanvadex.msdk.SdkManager;
import com.lanvadex.msdk.api.ActionCallback;
import com.lanvadex.msdk.api.callback.DialogCallback;
import com.lanvadex.net.ServerRequest;
import com.pay.dialog.BaseDialog;
import com.pay.dialog.contract.ResultCallback;
import com.pay.dialog.presenter.AccountPresenter;
import com.pay.dialog.presenter.BasePresenter;
import com.pay.dialog.ui.ActionDialog;

import org.json.JSONException;

/**
 * 修改密码：旧密码、新密码、确认新密码，成功或返回后回到用户中心
 */
public class PasswordChangeDialog extends BaseDialog<ResultCallback, BasePresenter<ResultCallback>> implements ResultCallback {

	private EditText oldPasswordEdit, newPasswordEdit, confirmPasswordEdit;
	private TextView errorText;
	private ActionDialog messageDialog;

	private Context context;
	private ServerRequest httpClient;
	private DialogCallback listener;
	private ActionCallback gameConfig;
	/**
	 * Set only in createPresenter; the submit handler calls changePassword on it.
	 */
	AccountPresenter presenter;

	public PasswordChangeDialog(Context context, ServerRequest httpClient, DialogCallback listener, ActionCallback gameConfig) {
		super(context);
		this.context = context;
		this.httpClient = httpClient;
		this.listener = listener;
		this.gameConfig = gameConfig;
	}

	@Override
	protected BasePresenter<ResultCallback> createPresenter() {
		presenter = new AccountPresenter(this);
		return presenter;
	}

	private int id(String name) {
		return ResourceUtil.getResourceId(name, "id", context.getPackageName(), context);
	}

	// 返回用户中心
	private void backToUserCenter() {
		// This dialog is not dismissed here; SdkManager.showDialog closes it only if it is the
		// dialog SdkManager last showed and it is still showing.
		SdkManager.getInstance().showDialog(new UserCenterDialog(context, httpClient, listener, gameConfig));
	}

	private void showError(String text) {
		errorText.setVisibility(View.VISIBLE);
		errorText.setText(text);
	}

	@Override
	public void onPasswordChanged(Bundle bundle) {
		// Dismissed explicitly before opening the user center, so this dialog closes even when
		// SdkManager is not tracking it.
		dismiss();
		backToUserCenter();
	}

	@Override
	public void onFailure(int code, String msg) {
		// One message dialog is reused; while it is still showing, a later failure message is
		// dropped rather than replacing the text.
		if (messageDialog == null) {
			messageDialog = new ActionDialog(context);
		}
		if (!messageDialog.isShowing()) {
			messageDialog.show();
			messageDialog.setActionText(msg);
		}
	}

	/**
	 * The remaining ResultCallback events have no effect on this screen.
	 */
	@Override
	public void onSuccess(int code, Bundle bundle) {
	}

	@Override
	public void onPhoneBound(Bundle bundle) {
	}

	@Override
	public void onAccountInfo(Bundle bundle) {
	}

	@Override
	public void onFormalRegistered(Bundle bundle) {
	}

	@Override
	public void onPhoneUnbound(Bundle bundle) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getContext().setTheme(ResourceUtil.getResourceId("zs_floatniew_style_dialog", "style", context.getPackageName(), context));
		setContentView(View.inflate(context, ResourceUtil.getResourceId("tg_landport_change_pws", "layout", context.getPackageName(), context), null));
		getWindow().setWindowAnimations(ResourceUtil.getResourceId("zs_dialog_Animation", "style", context.getPackageName(), context));
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.LEFT;
		dialogWindow.setAttributes(lp);
		// A touch outside cancels the dialog directly, without going back to the user center as
		// the return button and back key do.
		setCanceledOnTouchOutside(true);

		errorText = (TextView) findViewById(id("change_pws_action_text"));
		oldPasswordEdit = (EditText) findViewById(id("change_pws_edit_old"));
		newPasswordEdit = (EditText) findViewById(id("change_pws_edit_new"));
		confirmPasswordEdit = (EditText) findViewById(id("change_pws_edit_confirm"));
		findViewById(id("change_pws_img_return")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToUserCenter();
			}
		});
		((Button) findViewById(id("change_pws_btn_submit"))).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String newPassword = newPasswordEdit.getText().toString();
				// Length is checked inclusively: 5 characters fail, 6 and 16 pass, 17 fail. The
				// old password gets no local check.
				if (newPassword.length() < 6 || newPassword.length() > 16) {
					showError("密码长度为6到16位之间");
					return;
				}
				if (!newPassword.equals(confirmPasswordEdit.getText().toString())) {
					// Only the confirmation field is cleared on a mismatch; the new password stays
					// as typed.
					confirmPasswordEdit.setText("");
					showError("两次密码不一致");
					return;
				}
				// Hides any earlier error before the request is sent.
				errorText.setVisibility(View.GONE);
				try {
					presenter.changePassword(httpClient, context, oldPasswordEdit.getText().toString(), newPassword);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 reacts only to the first event of a held back key, and returning
		// true marks the key as handled instead of passing it to the default Dialog handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			backToUserCenter();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
