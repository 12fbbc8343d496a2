/*
 * Shows a full-height panel docked on the left that fetches four customer service contact values
 * from the server. It lets the user open a QQ chat, open a QQ group card, or copy the other two
 * values. show() lets the dialog build its views through onCreate, switches to the loading page
 * and starts loadContactInfo. The request callback parses the reply, fills the four text views
 * from the shared numbers array, and switches to the success or failure page; the retry button
 * repeats that load. setPageState is the only code that toggles the three page layouts, so
 * onCreate must have found them first.
 */
package com.lanvadex.dialog;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanvadex.means.ResourceUtil;
import com.lanvadex.net.RequestCallback;
import com.lanvadex.net.ServerRequest;
import com.pay.dialog.ui.ActionDialog;
import com.pay.dialog.ui.FullscreenDialog;
import com.pay.dialog.ui.MessageDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客服
 *
 */
@SuppressLint("NewApi")
public class CustomerServiceDialog extends FullscreenDialog {

    /**
     * Inflated layout root passed to setContentView. Its click listener dismisses the dialog, so
     * it acts as the tap-to-close area around rootView.
     */
    private View contentView;

    /**
     * Constructor context, used for every resource lookup, inflation, the clipboard, package
     * checks and starting activities; only setTheme goes through getContext().
     */
    private Context context;

    /**
     * Panel inside contentView. Its empty click listener makes it clickable, so taps on the panel
     * are consumed there instead of reaching contentView and closing the dialog.
     */
    private View rootView;
    /**
     * Filled from numbers[0] to numbers[3] after a successful load. infoText1 and infoText2 supply
     * the uin for the two QQ links, and infoText3 and infoText4 hold the text the copy buttons
     * copy.
     */
    private TextView infoText1;
    private TextView infoText2;
    private TextView infoText3;
    private TextView infoText4;
    /**
     * Each button's handler reads the text view with the same number at click time, so before any
     * successful load it uses whatever text the layout holds.
     */
    private Button qqChatButton;
    private Button qqGroupButton;
    private Button copyInfo3Button;
    private Button copyInfo4Button;
    private Button retryButton;
    /**
     * The three page containers; setPageState keeps exactly one of them visible. They are found in
     * onCreate, not in initViews.
     */
    private FrameLayout loadingLayout;
    private FrameLayout failLayout;
    private FrameLayout successLayout;
    /**
     * Static, so all dialog instances share it. A reply with a count below 4 leaves the higher
     * slots holding values from an earlier load, or empty strings if there was none. Example:
     * count 2 updates numbers[0] and numbers[1], while infoText3 and infoText4 keep showing the
     * old numbers[2] and numbers[3].
     */
    private static String[] numbers = new String[]{"", "", "", ""};


    private int currentPage = 0;

    /**
     * Page states used by setPageState.
     */
    private final int stateLoading = 1;
    /**
     * These are final and initialized with constants, so Java treats them as constant expressions
     * and accepts them as case labels in setPageState; without final that switch would not
     * compile.
     */
    private final int stateSuccess = 2;
    private final int stateFail = 3;

    /**
     * Only keeps the context. The views are built in onCreate, which runs the first time show() is
     * called.
     */
    public CustomerServiceDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 初始化全部View
     */
    private void initViews() {

        // 最外层
        rootView = findViewById(ResourceUtil.getResourceId("rootview", "id", context.getPackageName(), context));

        // IDs are resolved by name at run time through ResourceUtil, so each name must match an id
        // in the inflated layout; nothing checks this at compile time.
        infoText1 = (TextView) findViewById(ResourceUtil.getResourceId("infoView1", "id", context.getPackageName(), context));
        infoText2 = (TextView) findViewById(ResourceUtil.getResourceId("infoView2", "id", context.getPackageName(), context));
        infoText3 = (TextView) findViewById(ResourceUtil.getResourceId("infoView3", "id", context.getPackageName(), context));
        infoText4 = (TextView) findViewById(ResourceUtil.getResourceId("infoView4", "id", context.getPackageName(), context));
        // button1 to button4 map, in that order, to the chat, group and two copy actions.
        qqChatButton = (Button) findViewById(ResourceUtil.getResourceId("button1", "id", context.getPackageName(), context));
        qqGroupButton = (Button) findViewById(ResourceUtil.getResourceId("button2", "id", context.getPackageName(), context));
        copyInfo3Button = (Button) findViewById(ResourceUtil.getResourceId("button3", "id", context.getPackageName(), context));
        copyInfo4Button = (Button) findViewById(ResourceUtil.getResourceId("button4", "id", context.getPackageName(), context));
        // The retry button sits on the failure page.
        retryButton = (Button) findViewById(ResourceUtil.getResourceId("center_getinfo_fail_btn", "id", context.getPackageName(), context));

        // 让第四项文本可滚动显示
        infoText4.setMovementMethod(ScrollingMovementMethod.getInstance());

    }

    /**
     * 绑定点击等事件
     */
    private void bindListeners() {
        // 点击空白处自动关闭
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the area around the panel close the dialog; setCanceledOnTouchOutside in
                // onCreate covers touches outside the window itself.
                dismiss();
            }
        });
        // 避免点击弹窗后关闭
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // 客服QQ 点击按钮处理
        qqChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 看看有没有安装QQ
                if (!isAppInstalled(context, "com.tencent.mobileqq")) {
                    // Without the QQ package the handler only shows a message dialog and returns
                    // before any intent is built.
                    MessageDialog messageDialog = new MessageDialog(context);
                    messageDialog.show();
                    messageDialog.setActionText("未安装QQ应用");
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + infoText1.getText().toString() + "&version=1"));
                context.startActivity(intent);
            }
        });
        // 客服QQ群 点击后跳转
        qqGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 看看有没有安装QQ
                if (!isAppInstalled(context, "com.tencent.mobileqq")) {
                    MessageDialog messageDialog = new MessageDialog(context);
                    messageDialog.show();
                    messageDialog.setActionText("未安装QQ应用");
                    return;
                }
                // Same install check as the chat button. Here the text of infoText2 is the group
                // number, placed in a profile card link with card_type=group.
                String url = "mqqapi://card/show_pslcard?src_type=internal&version=1&uin=" + infoText2.getText().toString() + "&card_type=group&source=qrcode";
                context.startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        // QQ公众号 的复制按钮
        copyInfo3Button.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // 复制公众号
                ClipboardManager clipboardManager = (ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the text of infoText3 as plain text with the label text, replacing the
                // clipboard contents, then confirms through showToast.
                clipboardManager.setPrimaryClip(
                        ClipData.newPlainText("text", infoText3.getText().toString()));
                showToast("已复制到粘贴板");

            }
        });
        // 客服服务器的复制按钮
        copyInfo4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ClipboardManager clipboardManager = (ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                // Same copy flow for infoText4, which is scrollable and so may hold more text than
                // is visible.
                clipboardManager.setPrimaryClip(
                        ClipData.newPlainText("text", infoText4.getText().toString()));
                showToast("已复制到粘贴板");
            }
        });
        // 网络失败加载时候的再此尝试的按钮
        retryButton.setOnClickListener(new View.OnClickListener() {
            // Switches to the loading page before calling loadContactInfo, so the failure page is
            // hidden while the new request is pending.
            @Override
            public void onClick(View v) {
                // 进入再次加载的页面
                setPageState(stateLoading);
                // 开始加载数据
                loadContactInfo();
            }
        });

    }

    /**
     * 进行客服信息的加载
     */
    public void loadContactInfo() {
        // 去服务器获取客服信息
        new ServerRequest(context).requestCustomerService("all",
                new RequestCallback() {
                    // msg is the raw reply text. The expected shape is an object with a status
                    // flag and an info object holding count and a data array.
                    @Override
                    public void onSuccess(String msg) {
                        // 开始进行数据解析
                        try {
                            // 转化成JSON
                            JSONObject json = new JSONObject(msg);
                            // A false or missing "status" value shows the failure page, and so
                            // does a reply that can't be read.
                            if (!json.optBoolean("status")) {// 加载信息失败
                                // 进入网络错误失败页面
                                setPageState(stateFail);
                            } else {
                                // 加载信息成功
                                JSONObject info = new JSONObject(msg).optJSONObject("info");
                                // The count comes from the server. Above 4 the write to numbers
                                // goes out of bounds, and if data has fewer entries, getString
                                // throws a JSONException, which is caught and shows the failure
                                // page.
                                int count = info.optInt("count");
                                // 数据
                                JSONArray data = info.optJSONArray("data");
                                // 逐条获取号码
                                for (int i = 0; i < count; i++) {
                                    // getString turns an object entry into its JSON text, so each
                                    // entry may be either a nested object or a string holding
                                    // JSON. A missing number field becomes an empty string through
                                    // optString.
                                    JSONObject entry = new JSONObject(data.getString(i));
                                    numbers[i] = entry.optString("number");
                                }

                                // 设置QQ客服号码
                                infoText1.setText(numbers[0]);
                                //设置QQ群号
                                infoText2.setText(numbers[1]);
                                // 设置QQ公众号
                                infoText3.setText(numbers[2]);
                                // 设置 客服服务器
                                infoText4.setText(numbers[3]);

                                // 进入 成功页面
                                setPageState(stateSuccess);
                            }
                        } catch (JSONException e) {
                            // 打印异常
                            e.printStackTrace();
                            setPageState(stateFail);
                        }
                    }

                    // Failure at the request level: a message is shown first, then the failure
                    // page with its retry button.
                    @Override
                    public void onFailure(String error) {
                        // 自动提示 toast 网络错误
                        showToast("网络错误");
                        // 进入加载失败页面
                        setPageState(stateFail);
                    }
                }, false);
    }

    /**
     * 根据不同的页面状态显示不同的数据
     */
    public void setPageState(int currentPage) {

        // The parameter, not the currentPage field, picks the layout. Any other value leaves all
        // three layouts as they are.
        switch (currentPage) {
            // 加载中
            case stateLoading:

                loadingLayout.setVisibility(View.VISIBLE);
                failLayout.setVisibility(View.GONE);
                successLayout.setVisibility(View.GONE);
                break;

            // 正常的页面
            case stateSuccess:

                loadingLayout.setVisibility(View.GONE);
                failLayout.setVisibility(View.GONE);
                successLayout.setVisibility(View.VISIBLE);

                break;

            // 挂了的页面
            case stateFail:

                loadingLayout.setVisibility(View.GONE);
                failLayout.setVisibility(View.VISIBLE);
                successLayout.setVisibility(View.GONE);

                break;
            default:
                break;
        }
    }

    /**
     * 显示toast提示
     *
     * @param message
     */
    public void showToast(String message) {
        // Not an Android Toast: each call creates and shows a new ActionDialog, and the text is
        // set after show.
        ActionDialog actionDialog = new ActionDialog(context);
        actionDialog.show();
        actionDialog.setActionText(message);
    }

    /**
     * 判断是否安装某些应用，用于跳转
     */
    public boolean isAppInstalled(Context context, String packageName) {
        // Null or empty names return false without querying the package manager.
        if (packageName == null || "".equals(packageName)) {
            return false;
        } else {
            try {
                // Only the outcome of the lookup matters: finding the package returns true and
                // NameNotFoundException returns false. GET_UNINSTALLED_PACKAGES also lets it match
                // packages that were removed with their data kept.
                context
                        .getPackageManager()
                        .getApplicationInfo(packageName,
                                PackageManager.GET_UNINSTALLED_PACKAGES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {

                return false;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. The content view must be set before any findViewById, and the three
        // page layouts must be found before initViews and bindListeners run.
        super.onCreate(savedInstanceState);
        // 设置布局统一的style
        getContext().setTheme(ResourceUtil.getResourceId("ZS_Mdialog",
                "style", context.getPackageName(), context));
        // 获取布局的View
        contentView = View.inflate(context, ResourceUtil.getResourceId("tg_landport_float_kefu",
                "layout", context.getPackageName(), context), null);
        // 设置进入布局内
        setContentView(contentView);
        // 设置进入出现退出消失的效果值
        getWindow().setWindowAnimations(ResourceUtil.getResourceId("zs_dialog_Animation",
                "style", context.getPackageName(), context));
        this.setCancelable(true);


        // Full height, content width and left gravity turn the dialog into a side panel on the
        // left edge. Touches to its right fall outside the window, and setCanceledOnTouchOutside
        // turns them into a dismiss.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.LEFT;
        window.setAttributes(lp);
        setCanceledOnTouchOutside(true);

        // 加载中、失败、成功三个页面
        loadingLayout = (FrameLayout) findViewById(ResourceUtil.getResourceId("kefu_Loading", "id", context.getPackageName(), context));
        failLayout = (FrameLayout) findViewById(ResourceUtil.getResourceId("kefu_fail", "id", context.getPackageName(), context));
        successLayout = (FrameLayout) findViewById(ResourceUtil.getResourceId("kefu_center", "id", context.getPackageName(), context));

        initViews();
        bindListeners();
    }

    @Override
    public void show() {
        // super.show() runs onCreate on the first show, so the page layouts exist before
        // setPageState; on a fresh dialog, calling setPageState first would find them null. Each
        // show starts a new request.
        super.show();
        setPageState(stateLoading);
        // 进入弹窗的时候进行数据加载并显示
        loadContactInfo();
    }
}
