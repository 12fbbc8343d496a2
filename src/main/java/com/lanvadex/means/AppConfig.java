/*
 * Holds the config asset name and each server endpoint as a constant built from one host. HOST is
 * read from the lanvadex.host system property when the class is first loaded, so the property must
 * be set before any of these constants is touched; later changes have no effect. Most endpoints
 * come as a pair, one under the main path and one under the test path, differing only in that path
 * segment.
 */
package com.lanvadex.means;

/**
 * 类说明 SDK配置：配置文件名与服务器接口地址
 */
public class AppConfig {

	// assets 下的SDK配置文件
	public static final String CONFIG_FILE = "sdk_config.properties";

	// 服务器地址，可由系统属性 lanvadex.host 指向其它服务器
	public static final String HOST = System.getProperty("lanvadex.host", "https://user.gamesdk.example");

	/**
	 * With lanvadex.host set to a host H, this is H + "/app/main/api/", and LOGIN_VERIFY_URL
	 * becomes H + "/app/main/api/ApiLoginVerifySDK.php".
	 */
	private static final String MAIN = HOST + "/app/main/api/";
	/**
	 * Same host with "test" in place of "main"; each *_TEST_URL below appends the same script name
	 * as its main counterpart.
	 */
	private static final String TEST = HOST + "/app/test/api/";

	// 游戏公告（返回请求方IP）
	public static final String NOTICE_URL = MAIN + "ApiNoticeSDK.php";

	// 登录验证
	public static final String LOGIN_VERIFY_URL = MAIN + "ApiLoginVerifySDK.php";
	/**
	 * Nothing in this class chooses between a main and a test address; both are plain constants.
	 */
	public static final String LOGIN_VERIFY_TEST_URL = TEST + "ApiLoginVerifySDK.php";
	// 第三方登录
	public static final String THIRD_LOGIN_URL = MAIN + "ApiThirdLoginSDK.php";
	public static final String THIRD_LOGIN_TEST_URL = TEST + "ApiThirdLoginSDK.php";
	// 第三方自动登录
	public static final String THIRD_AUTO_LOGIN_URL = MAIN + "ApiThirdAutoLoginSDK.php";
	public static final String THIRD_AUTO_LOGIN_TEST_URL = TEST + "ApiThirdAutoLoginSDK.php";
	// 多平台登录上传
	public static final String LOGIN_UPLOAD_URL = MAIN + "ApiLoginUploadSDK.php";
	public static final String LOGIN_UPLOAD_TEST_URL = TEST + "ApiLoginUploadSDK.php";
	// 是否实名查询
	public static final String REAL_NAME_QUERY_URL = MAIN + "ApiRealNameQuerySDK.php";
	public static final String REAL_NAME_QUERY_TEST_URL = TEST + "ApiRealNameQuerySDK.php";
	// 身份证实名认证
	public static final String ID_CARD_CHECK_URL = MAIN + "ApiCheckIDCardSDK.php";
	public static final String ID_CARD_CHECK_TEST_URL = TEST + "ApiCheckIDCardSDK.php";
	// 活动小红点
	public static final String RED_DOT_URL = MAIN + "ApiRedDotSDK.php";
	public static final String RED_DOT_TEST_URL = TEST + "ApiRedDotSDK.php";
	// 单平台支付前查询
	public static final String PRE_PAY_QUERY_URL = MAIN + "ApiPrePayQuerySDK.php";
	public static final String PRE_PAY_QUERY_TEST_URL = TEST + "ApiPrePayQuerySDK.php";
	// 单平台支付上传
	public static final String PAY_UPLOAD_URL = MAIN + "ApiPayUploadSDK.php";
	public static final String PAY_UPLOAD_TEST_URL = TEST + "ApiPayUploadSDK.php";
	// 多平台支付上传
	public static final String THIRD_PAY_UPLOAD_URL = MAIN + "ApiThirdPayUploadSDK.php";
	public static final String THIRD_PAY_UPLOAD_TEST_URL = TEST + "ApiThirdPayUploadSDK.php";
	// 验证码
	public static final String CAPTCHA_URL = MAIN + "ApiCaptchaSDK.php";
	public static final String CAPTCHA_TEST_URL = TEST + "ApiCaptchaSDK.php";
	// 绑定手机验证码验证
	public static final String BIND_PHONE_VERIFY_URL = MAIN + "ApiBindPhoneVerifySDK.php";
	public static final String BIND_PHONE_VERIFY_TEST_URL = TEST + "ApiBindPhoneVerifySDK.php";
	// 解除绑定验证码验证
	public static final String UNBIND_VERIFY_URL = MAIN + "ApiUnbindVerifySDK.php";
	public static final String UNBIND_VERIFY_TEST_URL = TEST + "ApiUnbindVerifySDK.php";
	// 成为正式用户
	public static final String REGISTER_FORMAL_URL = MAIN + "ApiRegisterFormalSDK.php";
	public static final String REGISTER_FORMAL_TEST_URL = TEST + "ApiRegisterFormalSDK.php";
	// 修改用户信息（密码、实名）
	public static final String UPDATE_USER_INFO_URL = MAIN + "ApiUpdateUserInfoSDK.php";
	public static final String UPDATE_USER_INFO_TEST_URL = TEST + "ApiUpdateUserInfoSDK.php";
	// 用户信息
	public static final String USER_INFO_URL = MAIN + "ApiUserInfoSDK.php";
	public static final String USER_INFO_TEST_URL = TEST + "ApiUserInfoSDK.php";
	// 客服信息
	public static final String CUSTOMER_SERVICE_URL = MAIN + "ApiCustomerServiceSDK.php";
	public static final String CUSTOMER_SERVICE_TEST_URL = TEST + "ApiCustomerServiceSDK.php";
	// 防沉迷在线统计
	public static final String ANTI_ADDICTION_URL = MAIN + "ApiAntiAddictionSDK.php";
	public static final String ANTI_ADDICTION_TEST_URL = TEST + "ApiAntiAddictionSDK.php";

	// 统计（不加g / 加g）
	public static final String STATS_URL = MAIN + "ApiStatsSDK.php";
	public static final String STATS_TEST_URL = TEST + "ApiStatsSDK.php";
	/**
	 * The union statistics endpoint is a separate script with its own main and test forms, not a
	 * variant of STATS_URL.
	 */
	public static final String UNION_STATS_URL = MAIN + "ApiUnionStatsSDK.php";
	public static final String UNION_STATS_TEST_URL = TEST + "ApiUnionStatsSDK.php";

	// 注册协议（竖屏 / 横屏）
	public static final String AGREEMENT_URL = MAIN + "ApiAgreementSDK.php";
	/**
	 * The notice endpoint and the two agreement pages are the only addresses here without a test
	 * form; both agreement scripts sit under the main path.
	 */
	public static final String AGREEMENT_URL_ALT = MAIN + "ApiAgreementLandSDK.php";
}
