/*
 * Shows a real-name verification dialog that switches between four stacked layouts: an input form,
 * a confirmation view, a success view and a view of already verified details. The constructor's
 * mode picks the first layout in onCreate. The step field records the position, so the back arrow
 * and back key either return to the form or close this dialog and open UserCenterDialog through
 * SdkManager. Submitting sends the confirmed name and ID number as JSON to
 * ServerRequest.realNameAuth; a true status shows the success view and closes the dialog three
 * seconds later, and anything else shows a message in an ActionDialog.
 */
package com.lanvadex.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import com.pay.dialog.ui.ActionDialog;
import com.lanvadex.means.ResourceUtil;
import com.lanvadex.means.ValidationUtil;
import com.lanvadex.msdk.SdkManager;
import com.lanvadex.msdk.api.AccountConstants;
import com.lanvadex.msdk.api.ActionCallback;
import com.lanvadex.msdk.api.callback.DialogCallback;
import com.lanvadex.net.RequestCallback;
import com.lanvadex.net.ServerRequest;

/**
 * 用户中心实名认证对话框
 */
@SuppressLint("NewApi")
public class RealNameDialog extends Dialog {
	private LinearLayout step1Layout, step2Layout, step3Layout, step4Layout;// 四个视图
	private Button nextButton, submitButton;// 视图1的下一步按钮和视图2的提交按钮

	private LinearLayout toastLayout;// 提示内容layout
	private TextView toastText;// 提示内容文本
	private TextView nameText, idCardText;// 姓名和身份证号

	private View rootView;// 总视图
	private EditText nameInput, idCardInput;// 姓名和身份证号输入框
	private TextView savedNameText, savedIdCardText;// 已认证的姓名和身份证号

	private String savedName = "";// 姓名
	private String savedIdCard = "";// 身份证号

	private int mode = 1;// 模式 1 填写实名信息 2 显示已认证信息
	/**
	 * Values as set in this class: 1 for the form, 3 for the confirmation view, 2 for mode 2 or
	 * after going back from confirmation, and 4 after a successful submit. Only 3 keeps back
	 * presses inside this dialog.
	 */
	private int step = 1;// 当前的步骤
	private Context context;
	/**
	 * Only handed on to UserCenterDialog; verifyRealName builds its own ServerRequest.
	 */
	ServerRequest httpClient;
	DialogCallback listener;
	ActionCallback callback;
	/**
	 * Created lazily and reused for both server-side and network failure messages.
	 */
	ActionDialog tipDialog;

	/**
	 * Only stores arguments, because views exist only after onCreate; name and idCard are shown in
	 * the verified-details layout by initViews.
	 */
	public RealNameDialog(Context context, int mode, ServerRequest httpClient,
			DialogCallback listener, ActionCallback callback, String name,
			String idCard) {
		super(context);
		this.context = context;
		this.mode = mode;
		this.httpClient = httpClient;
		this.listener = listener;
		this.callback = callback;
		this.savedName = name;
		this.savedIdCard = idCard;
	}

	/**
	 * Needs onCreate to have already found the four step layouts and the toast views, because the
	 * listeners set here use them.
	 */
	private void initViews() {
		// 返回
		((ImageView) findViewById(ResourceUtil.getResourceId(
				"regist_tg_account_img_phone_return", "id",
				context.getPackageName(), context)))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Going back from confirmation shows the form again but sets step to 2,
						// not 1, so the next back press closes the dialog instead of staying.
						if (step == 3) {

							step = 2;
							step1Layout.setVisibility(View.VISIBLE);
							step2Layout.setVisibility(View.GONE);
							step3Layout.setVisibility(View.GONE);
							step4Layout.setVisibility(View.GONE);

						} else if (step == 1 || step == 2 || step == 4) {
							// step is reset before the user center opens, so a later show of this
							// same instance would start from 1.
							if (RealNameDialog.this.isShowing()) {
								RealNameDialog.this.dismiss();
								step = 1;
								UserCenterDialog userCenterDialog = new UserCenterDialog(
										RealNameDialog.this.context,
										httpClient, listener, callback);
								SdkManager.getInstance().showDialog(userCenterDialog);
							}
						}
					}

				});

		nameInput = (EditText) this.findViewById(ResourceUtil.getResourceId("view1name",
				"id", context.getPackageName(), context));
		idCardInput = (EditText) this.findViewById(ResourceUtil.getResourceId("view1pw",
				"id", context.getPackageName(), context));
		nextButton = (Button) this.findViewById(ResourceUtil.getResourceId("view1enter",
				"id", context.getPackageName(), context));

		nameText = (TextView) this.findViewById(ResourceUtil.getResourceId("view2name",
				"id", context.getPackageName(), context));
		idCardText = (TextView) this.findViewById(ResourceUtil.getResourceId("view2pw",
				"id", context.getPackageName(), context));
		submitButton = (Button) this.findViewById(ResourceUtil.getResourceId("view2enter",
				"id", context.getPackageName(), context));

		savedNameText = (TextView) this.findViewById(ResourceUtil.getResourceId("view4name",
				"id", context.getPackageName(), context));
		savedIdCardText = (TextView) this.findViewById(ResourceUtil.getResourceId("view4pw",
				"id", context.getPackageName(), context));

		// Fills the verified-details layout from the constructor values whatever the mode, even if
		// that layout stays hidden.
		savedNameText.setText(this.savedName);
		savedIdCardText.setText(this.savedIdCard);

		
		nameInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit hides the hint; the text is reset only for its next use.
				toastLayout.setVisibility(View.GONE);
				toastText.setText("请输入真实姓名");
			}
		});
		
		idCardInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				toastLayout.setVisibility(View.GONE);
				toastText.setText("请输入真实身份证号码");
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String realName = nameInput.getText().toString();
				// The name is only checked for being empty and is not trimmed, so a name made only
				// of spaces goes on to the ID check.
				if (realName.equals("")) {
					toastLayout.setVisibility(View.VISIBLE);
					toastText.setText("请输入真实姓名");

				} else {
					
					
					// ValidationUtil signals a valid number with an empty string; any other string
					// is the message to show. The trimmed text is validated, but the untrimmed
					// input is copied at the end of this branch.
					String idCardError = ValidationUtil.validateIdCard(idCardInput.getText().toString().trim());
					if(!"".equals(idCardError))
					{
						toastLayout.setVisibility(View.VISIBLE);
						toastText.setText(idCardError);
						return ;
					}
					
					step1Layout.setVisibility(View.GONE);
					step2Layout.setVisibility(View.VISIBLE);
					step3Layout.setVisibility(View.GONE);
					step4Layout.setVisibility(View.GONE);
					step = 3;
					// Submit reads these confirmation TextViews, not the inputs, so the values
					// sent are exactly the ones the user saw on the confirmation view.
					nameText.setText(nameInput.getText().toString());
					idCardText.setText(idCardInput.getText().toString());
				}
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				JSONObject params = new JSONObject();
				try {
					// A JSONException could only come from these puts; it is logged and nothing is
					// sent.
					params.put("update_type", 2);
					params.put("real_name", nameText.getText().toString());
					params.put("id_card", idCardText.getText().toString());
					verifyRealName(params.toString());

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * The Timer fires once on its own background thread after 3000 ms. Cancelling it inside the
	 * task ends that thread, and the isShowing check skips the dismiss if the user already closed
	 * the dialog.
	 */
	public void showSuccessAndDismiss() {
		step1Layout.setVisibility(View.GONE);
		step2Layout.setVisibility(View.GONE);
		step3Layout.setVisibility(View.VISIBLE);
		step4Layout.setVisibility(View.GONE);

		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				if (RealNameDialog.this.isShowing()) {
					step = 1;
					RealNameDialog.this.dismiss();
				}
			}
		}, 3000);
	}
	
	public void verifyRealName(String json)
	{
		// The account, uid and token are read from static AccountConstants at call time, so they
		// must be set by a prior login. The trailing true is passed to realNameAuth unchanged.
		new ServerRequest(context).realNameAuth(AccountConstants.account,AccountConstants.uid,AccountConstants.token,json,new RequestCallback() {
            @Override
            public void onSuccess(String result) {
            	try {
					JSONObject response = new JSONObject(result);
					// optBoolean gives false when "status" is missing or not a boolean, so such
					// replies take the failure branch.
					if(response.optBoolean("status"))
					{

						showSuccessAndDismiss();
						// Set after the success view is shown, so a back press during the
						// three-second wait closes the dialog and opens the user center.
						step = 4;
					}else{
						if(tipDialog == null)
						{
							tipDialog = new ActionDialog(context);
						}
						
						// While the tip is already visible a new reply is not shown, so the first
						// message stays until the tip is closed.
						if(tipDialog != null && !tipDialog.isShowing())
						{
							tipDialog.show();
							tipDialog.setActionText(response.optString("info"));
						}
					}
					 
				} catch (JSONException e) {
					e.printStackTrace();
				}
               }

            @Override
            public void onFailure(String error) {
            	// Same lazy tip handling as a rejected reply, but with a fixed network error text.
            	if(tipDialog == null)
				{
					tipDialog = new ActionDialog(context);
				}
				
				if(tipDialog != null && !tipDialog.isShowing())
				{
					tipDialog.show();
					tipDialog.setActionText("网络错误");
				}
            }
        }, true);
	}

	@Override
	public void onBackPressed() {
		// Uses the same step rules as the back arrow, except that closing goes through
		// super.onBackPressed, which cancels the dialog because it is cancelable.
		if (step == 3) {// 第三步第二步的返回
			
			step = 2;
			step1Layout.setVisibility(View.VISIBLE);
			step2Layout.setVisibility(View.GONE);
			step3Layout.setVisibility(View.GONE);
			step4Layout.setVisibility(View.GONE);

		} else if (step == 1 || step == 2 || step == 4) {
			super.onBackPressed();
			step = 1;
			UserCenterDialog userCenterDialog = new UserCenterDialog(context,
					httpClient, listener, callback);
			SdkManager.getInstance().showDialog(userCenterDialog);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set on the context before inflating, so the inflated layout picks up its
		// attributes.
		getContext().setTheme(ResourceUtil.getResourceId("zs_floatniew_style_dialog", "style", this.context.getPackageName(), this.context));
		rootView = android.view.View.inflate(context, ResourceUtil.getResourceId("tg_landport_usercenter_realname", "layout", context.getPackageName(), context), null);
		setContentView(rootView);
		getWindow().setWindowAnimations(ResourceUtil.getResourceId("zs_dialog_Animation", "style", context.getPackageName(), context));// 设置窗口弹出动画
		setCancelable(true);

		// 视图初始化
		step1Layout = (LinearLayout) findViewById(ResourceUtil.getResourceId("view1", "id", context.getPackageName(), context));
		step2Layout = (LinearLayout) findViewById(ResourceUtil.getResourceId("view2", "id", context.getPackageName(), context));
		step3Layout = (LinearLayout) findViewById(ResourceUtil.getResourceId("view3", "id", context.getPackageName(), context));
		step4Layout = (LinearLayout) findViewById(ResourceUtil.getResourceId("view4", "id", context.getPackageName(), context));

		toastLayout = (LinearLayout) findViewById(ResourceUtil
				.getResourceId("view1tost", "id", context.getPackageName(), context));

		toastText = (TextView) findViewById(ResourceUtil.getResourceId("view1tosttext",
				"id", context.getPackageName(), context));

		initViews();
		// 主要就是在绘制的时候修改一些参数，以达到自定义dialog大小的效果

		Window dialogWindow = this.getWindow();
		// Full screen height, width from content, pinned to the left edge.
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.height = LayoutParams.MATCH_PARENT;
		lp.width = LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.LEFT;
		dialogWindow.setAttributes(lp);// 最后把属性设置给窗口
		setCanceledOnTouchOutside(true);

		// Any mode other than 1 or 2 leaves the layouts as inflated and step at its initial value
		// 1.
		if (mode == 1) {
			step1Layout.setVisibility(View.VISIBLE);
			step2Layout.setVisibility(View.GONE);
			step3Layout.setVisibility(View.GONE);
			step4Layout.setVisibility(View.GONE);
			step = 1;
		} else if (mode == 2) {
			step1Layout.setVisibility(View.GONE);
			step2Layout.setVisibility(View.GONE);
			step3Layout.setVisibility(View.GONE);
			step4Layout.setVisibility(View.VISIBLE);
			step = 2;
		}
	}

	@Override
	public void show() {
		super.show();
	}
}
