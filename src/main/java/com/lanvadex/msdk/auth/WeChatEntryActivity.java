package com.lanvadex.msdk.auth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanvadex.msdk.SdkManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatEntryActivity extends Activity implements
		IWXAPIEventHandler {

	private static final int WECHAT_LOGIN_SUCCESS = 0;
	private static final int WECHAT_LOGIN_FAIL = 1;
	private static final int WECHAT_SHARE = 2;
	// IWXAPI 是第三方app微信通信的openapi接口
	private IWXAPI api;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			BaseResp baseResp;
			String code = "";
			switch (msg.what) {
			// A share result is only logged, whether the share succeeded or failed, and the
			// activity finishes.
			case WECHAT_SHARE:
				System.out.println("微信分享成功");
				WeChatEntryActivity.this.finish();
				break;
			case WECHAT_LOGIN_SUCCESS:
				baseResp = (BaseResp) msg.obj;
				// Only an auth response carries a code; a login success of another type does not
				// report and does not finish. One whose state is not the one loginWeChat sent
				// finishes without reporting.
				if (baseResp instanceof SendAuth.Resp) {
					code = ((SendAuth.Resp) baseResp).code;
					System.out.println("codecode " + code);
					// A WeChat login reports type "1" with only the code filled; token and openId
					// stay empty.
					if (getPackageName().equals(((SendAuth.Resp) baseResp).state)) {
						SdkManager.getInstance().onAuthResult("1",
								"", "", code);
					}
					WeChatEntryActivity.this.finish();
				}
				break;
			case WECHAT_LOGIN_FAIL:
				SdkManager.getInstance().onAuthFailed();
				WeChatEntryActivity.this.finish();
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, AppConfig.wechatAppId, false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Message msg;
		// Every non-OK code falls through to default, so denied, comm error, unsupported and
		// cancel are all handled the same way.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			// 发送被拒绝
		case BaseResp.ErrCode.ERR_COMM:
			// 常见错误
		case BaseResp.ErrCode.ERR_UNSUPPORT:
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			// 用户取消
		default:
			// Any type other than login and share sends nothing and the activity stays open.
			switch (resp.getType()) {
			case ConstantsAPI.COMMAND_SENDAUTH:
				msg = new Message();
				msg.obj = resp;
				msg.what = WECHAT_LOGIN_FAIL;
				handler.sendMessage(msg);
				break;
			case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
				msg = new Message();
				msg.obj = resp;
				msg.what = WECHAT_SHARE;
				handler.sendMessage(msg);
				break;
			}
			break;
		case BaseResp.ErrCode.ERR_OK:
			// 操作成功
			switch (resp.getType()) {
			case ConstantsAPI.COMMAND_SENDAUTH:
				msg = new Message();
				msg.obj = resp;
				msg.what = WECHAT_LOGIN_SUCCESS;
				handler.sendMessage(msg);
				break;
			case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
				msg = new Message();
				msg.obj = resp;
				msg.what = WECHAT_SHARE;
				handler.sendMessage(msg);
				break;
			}
			break;
		}
	}

}
