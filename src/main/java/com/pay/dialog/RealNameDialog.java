/*
 * Collects a name and an ID card number and sends them for real-name verification. Text watchers
 * strip disallowed characters as they are typed, and the submit click checks the fields locally
 * before calling ServerRequest.verifyRealName. A true status reports code 1 with the raw response,
 * notifies RealNameHook and RealNameNotifier, and dismisses the dialog. A false status or a
 * network failure reports code 2 and shows a message while the dialog stays open. The back key
 * does not close it.
 */
package com.pay.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.hook.RealNameHook;
import com.lanvadex.means.ResourceUtil;
import com.lanvadex.means.ValidationUtil;
import com.lanvadex.msdk.api.ActionCallback;
import com.lanvadex.msdk.api.callback.DialogCallback;
import com.lanvadex.net.RequestCallback;
import com.lanvadex.net.ServerRequest;
import com.notify.RealNameNotifier;
import com.pay.dialog.ui.ActionDialog;
import com.pay.dialog.ui.FullscreenDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameDialog extends FullscreenDialog {
	private EditText nameInput, idInput;
	private Button submitButton;
	private Context context;
	private String uid;
	private String token;
	private ActionCallback sdkInfo;
	private String realName;
	private String idCardNumber;
	private RealNameHook realNameHook;
	ServerRequest requester;
	private RealNameNotifier realNameNotifier;
	
	private DialogCallback realNameCallback;

	public RealNameDialog(Context context, String uid, String token,
			ActionCallback sdkInfo, ServerRequest requester,
			DialogCallback callback) {
		super(context);
		this.context = context;
		this.realNameCallback = callback;
		this.uid = uid;
		this.token = token;
		this.sdkInfo = sdkInfo;
		realNameHook = new RealNameHook(context);
		realNameNotifier = new RealNameNotifier(context);
	}
    //过滤非法字符
	public String filterInvalidChars(String regex,String text) {
		   // Every match of the regular expression regex is removed.
		   return text.replaceAll(regex, "");
	}
	
	/**
	 * Each message appears in a new ActionDialog, and its text is set after show.
	 */
	public  void showToast(String text){
		ActionDialog dialog = new ActionDialog(context);
		dialog.show();
		dialog.setActionText(text);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getContext().setTheme(ResourceUtil.getResourceId("ZS_realNameDialog", "style", context.getPackageName(), context));
		setContentView(ResourceUtil.getResourceId("tg_landport_new_realname", "layout", context.getPackageName(), context));
		nameInput = (EditText) findViewById(ResourceUtil.getResourceId("et_name", "id",context.getPackageName(), context));
		idInput = (EditText) findViewById(ResourceUtil.getResourceId("et_card", "id", context.getPackageName(), context));
		submitButton = (Button) findViewById(ResourceUtil.getResourceId("btn_submit", "id",context.getPackageName(), context));
		// The submit click sends its request through this instance, which is created here in
		// onCreate.
		requester = new ServerRequest(context);

		nameInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				System.out.println("我的次数");	
				// More than 10 characters after trimming clears the whole field rather than
				// cutting it. setText runs this watcher again, which then sees an empty string and
				// stops.
				if(s.toString().trim().length() > 10)
				{  
			         showToast("姓名不得超过10个汉字");
			         nameInput.setText("");
				}else
				{
					String trimmed= s.toString().trim();
					// Keeps only CJK ideographs and the middle dot U+00B7, so "中文A" becomes "中文".
					// Both sides are trimmed before comparing, so surrounding spaces alone show no
					// message.
					String  filtered= filterInvalidChars("[^\u4e00-\u9fa5\u00b7]",s.toString().trim());//只保留汉字和中文中间小圆点
					 if(!trimmed.equals(filtered))
					 {
						 showToast("请输入正确的姓名,姓名含小圆点请使用中文的中心小圆点符号");
						 // Setting the filtered text runs this watcher again, which finds nothing
						 // left to strip; the cursor then moves to the end.
						 nameInput.setText(filtered);
						 nameInput.setSelection(filtered.length());	
					 }
				}
			}
		});
		

		//只允许输入数字和字母X
		idInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String trimmed= idInput.getText().toString().trim();
				// Keeps digits and x or X, so "1101-0x" becomes "11010x".
				String  filtered=filterInvalidChars("[^0-9xX]",trimmed);
				 if(!trimmed.equals(filtered))
				 {
					 showToast("请输入正确的身份证号，只允许输入大小写的字母X和数字");
					 idInput.setText(filtered);
					 idInput.setSelection(filtered.length());	
				 }
				
			}
			
		});
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				realName = nameInput.getText().toString().trim();
				idCardNumber = idInput.getText().toString().trim();
				 String error = ValidationUtil.validateIdCard(idCardNumber);
				// Both fields must be non-empty after trimming before the ID check result is used.
				if (!realName.isEmpty() && !idCardNumber.isEmpty()) {
					// validateIdCard gives an empty string for a valid number and a message
					// otherwise.
					if(!"".equals(error))
					{
						showToast(error);
					}else
					{	
						requester.verifyRealName(uid, token, realName,
							idCardNumber, sdkInfo, new RequestCallback() {
	
								@Override
								public void onSuccess(String result) {
									try {
										JSONObject jsonObject = new JSONObject(result);
										// getBoolean and getString throw if status or info is
										// missing, so such a response is only printed and no
										// result reaches the callback.
										boolean status = jsonObject.getBoolean("status");
										// flag arrives as a string; an empty or non-numeric
										// value counts as 0, which no case below lists.
										int flag = jsonObject.optInt("flag");
										String info = jsonObject.getString("info");
										if(status)
										{
											Bundle nameBundle = new Bundle();
											// The whole response string goes to the caller under
											// "newRealName", on success and on failure alike.
											nameBundle.putString("newRealName", result);
											realNameCallback.onRealNameResult(1, nameBundle);
	
											realNameHook.onRealNameSuccess();
											realNameNotifier.onRealNameSuccess();
											// Dismissed only after the callback, hook and notifier
											// have all been told.
											dismiss();
										}else
										{
											Bundle nameBundle = new Bundle();
											nameBundle.putString("newRealName", result);
											// Every listed flag shows info the same way. An
											// unlisted flag shows nothing but still reaches the
											// code 2 report below.
											switch(flag)
								            {
											case 1001:
												showToast(info);
											  break;
											case 1002:
												 showToast(info);
												  break;
											case 1003:
												 showToast(info);
												  break;
											case 1004:
												 showToast(info);
												  break;
											case 1005:
												 showToast(info);
												  break;
											case 2001 :
												showToast(info);
											   break;
											case 2002:
												showToast(info);
											   break;
											case 2003 :
												showToast(info);
											   break;
											case 2004:
												showToast(info);
											   break;
											case 2005:
												showToast(info);
											   break;
											case 2006 :
												showToast(info);
											 break;
								            }
											// The dialog stays open after a rejected attempt, so
											// the user can edit the fields and submit again.
											realNameCallback.onRealNameResult(2, nameBundle);
										}
										
									} catch (JSONException e) {
										e.printStackTrace();
									}
	
								}
	
								@Override
								public void onFailure(String message) {
									// A network failure is shown and sent as code 2; the user
									// can press submit again.
									System.out.println("实名认证错误：错误信息：" + message);
									showToast(message);
									realNameCallback.onRealNameResult(2, new Bundle());
									
								}
							}, true);
					}

				} else {
					showToast("姓名或者身份证号不能为空");
				}
				
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			// Back returns false without calling the superclass, so Dialog's default back
			// handling, which would close the dialog, is not started here. Other keys go to the
			// superclass.
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
}
