/*
 * Shows a one-time consent popup for the user agreement and privacy policy, then reports success
 * to listeners. showUserAgreement skips the popup and goes straight to callback when the channel
 * parameter turns it off or a stored flag records earlier consent; otherwise it builds the popup
 * on the decor view's queue. Tapping the linked text runs loadProtocol, which opens a second popup
 * with a WebView that loads the agreement page with app and channel details as query parameters.
 * Agreeing stores the flag, notifies the listener and closes the popup; refusing exits the
 * process, either at once or after a confirmation dialog.
 */
package com.bg.sdk.common.ui;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bg.sdk.common.BGCHParams;
import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGConfig;
import com.bg.sdk.common.helper.BGDeviceHelper;
import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.common.http.BGUrl;
import com.bg.sdk.common.web.BGWebHelper;
import com.prisara.union.common.ITXChannelManager;
import com.prisara.union.common.ITXLog;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 显示用户协议和隐私政策
 */
public class BGUserAgreePopWindow {
    private static BGUserAgreePopWindow instance;
    private BGPopWindow mUserAgreePopWindow;//用户协议二次弹窗
    /**
     * Read by onBackPress for in-page navigation and dropped by onDestroy.
     */
    private SoftReference<WebView> mWebView;//webview软引用
    /**
     * Notified only through callback, before the per-call listener; the agree button does not
     * notify it.
     */
    private BGSDKListener userAgreeListener;
    BGPopWindow popWindow;  // 用户协议弹窗
    /**
     * Set before the popup is posted and cleared on agreement, in callback or in onDestroy, so a
     * second showUserAgreement in between is rejected.
     */
    private boolean isOpenPopwin = false; //是否存在此窗口

    private BGUserAgreePopWindow() {
    }

    public static BGUserAgreePopWindow getInstance() {
        if (instance == null) {
            instance = new BGUserAgreePopWindow();
        }
        return instance;
    }

    public void setUserAgreeListener(BGSDKListener userAgreeListener) {
        this.userAgreeListener = userAgreeListener;
    }

    public void showUserAgreement(BGSDKListener listener){
        // Delegates with empty strings for the first two arguments.
        showUserAgreement("","",listener);
    }

    public void showUserAgreement(String old_pkg_name,String old_abi,final BGSDKListener listener){
        if (isOpenPopwin) {
            BGLog.e("窗体已存在!!!");
            return;
        }
        // When the channel turns the popup off, the consent flag is still saved, so later calls
        // take the stored-flag path even if the parameter changes.
        if (!("1".equals(BGCHParams.getParams(BGConfig.IS_USE_USER_AGREE)))) {
            BGLog.d("do not need open user policy.");
            BGSPHelper.saveCustom(BGConfig.IS_AUTHED_USER_AGREE,"1");
            callback(listener);
            return;
        }
        if ("1".equals(BGSPHelper.loadCustom(BGConfig.IS_AUTHED_USER_AGREE))){
            BGLog.d("has opening user policy.");
            callback(listener);
            return;
        }
        isOpenPopwin = true;
        // The decor view is the anchor; building inside its post runs the inflation and show on
        // the UI thread.
        final View rootView = BGSession.getMainActivity().getWindow().getDecorView();
        rootView.post(new Runnable() {
            @Override
            public void run() {
                View view = LayoutInflater.from(BGSession.getApplicationContext()).inflate(BGUIHelper.layoutID("biguo_init_permission_mask_view"),null);
                // The half-floating argument dims the activity; setFocusable(false) below
                // overrides the focusable=true passed here.
                popWindow = new BGPopWindow(BGSession.getMainActivity(), view, WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT, true, true);
                popWindow.setAnimationStyle(BGUIHelper.styleID("bg_popwin_bulletin_anim_style"));
                popWindow.setFocusable(false);
                popWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                //点击用户协议，弹出用户协议
                TextView tvProtocol = view.findViewById(BGUIHelper.ID("bg_tv_protocol"));
                SpannableString spannableString = new SpannableString("我已知晓《用户服务协议》及《用户隐私政策》");
                // The text is 21 characters, so the link and colour spans run from index 4 to 21,
                // covering both titles but not the leading four characters.
                int pos = spannableString.length();
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        loadProtocol(rootView);
                    }
                }, 4, pos, Spanned.SPAN_INCLUSIVE_INCLUSIVE); //下划线
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#0071bf")),4, pos, Spanned.SPAN_INCLUSIVE_INCLUSIVE);//颜色
                tvProtocol.setText(spannableString);
                // Without LinkMovementMethod the ClickableSpan would not receive taps.
                tvProtocol.setMovementMethod(LinkMovementMethod.getInstance());
                //强制同意
                final CheckBox cbProtocol = view.findViewById(BGUIHelper.ID("bg_cb_protocol"));
                try {
                    // The box is pre-checked only when now is later than the TIME parameter; an
                    // empty or unparseable value leaves the box as the layout set it.
                    String open_time = BGCHParams.getParams("TIME");
                    if(open_time.length() > 0){
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date open_date = sdf.parse(open_time);
                        cbProtocol.setChecked(System.currentTimeMillis() > open_date.getTime());
                    }
                }catch (Exception e){
                    BGLog.d("处理异常! "+e.getMessage());
                }
                TextView btnAgree = view.findViewById(BGUIHelper.ID("bg_btn_read"));
                btnAgree.setText("同意并进入");
                view.findViewById(BGUIHelper.ID("bg_btn_read")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //同意协议
                        if (!cbProtocol.isChecked()) {
                            ITXLog.toast("请先同意~");
                            return;
                        }
                        // The flag is written and the guard cleared before the listener runs, so a
                        // showUserAgreement call from inside onFinish already sees consent and takes
                        // the stored-flag path.
                        BGSPHelper.saveCustom(BGConfig.IS_AUTHED_USER_AGREE,"1");//记录已授权
                        isOpenPopwin = false;
                        listener.onFinish(null,"200");
                        //关闭弹出框
                        if(null != popWindow) {
                            popWindow.closePopWin();
                            popWindow = null;
                        }
                    }
                });
                TextView btnCancel = view.findViewById(BGUIHelper.ID("bg_btn_cancel"));
                btnCancel.setText("残忍拒绝");
                view.findViewById(BGUIHelper.ID("bg_btn_cancel")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // For package names ending in ".mi", refusing exits the process at once
                        // with no confirmation dialog.
                        if (BGDeviceHelper.getPackageName(BGSession.getMainActivity()).endsWith(".mi")) {
                            System.exit(0);
                            return;
                        }
                        // The positive button only closes the dialog, leaving the consent popup
                        // open; the negative one exits the process.
                        BGToastView.getInstance()
                                .setTitle("提示")
                                .setMessage("需要同意用户协议和隐私政策才可以进入游戏哦~")
                                .setConfirmBtnText("返回")
                                .setCancelBtnText("狠心离开")
                                .setPositiveListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        BGToastView.getInstance().dismiss();
                                    }
                                })
                                .setNegativeListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        System.exit(0);
                                    }
                                })
                                .show();
                    }
                });
            }
        });
    }

    /**
     * Opens the agreement page in a second popup that is not half-floating, so the activity's dim
     * state is left as the first popup set it. Its read button closes only this popup, so the
     * consent popup stays open for the user to agree.
     */
    private void loadProtocol(final View rootView) {
        View view = LayoutInflater.from(BGSession.getApplicationContext()).inflate(BGUIHelper.layoutID("biguo_agreement_view"),null);
        mUserAgreePopWindow = new BGPopWindow(BGSession.getMainActivity(), view, WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT, true, false);
        mUserAgreePopWindow.setAnimationStyle(BGUIHelper.styleID("bg_popwin_bulletin_anim_style"));
        mUserAgreePopWindow.setFocusable(false);
        mUserAgreePopWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        view.findViewById(BGUIHelper.ID("bg_btn_read")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //关闭弹出框
                if(null != mUserAgreePopWindow){
                    mUserAgreePopWindow.closePopWin();
                    mUserAgreePopWindow = null;
                }
            }
        });
        // Mirrors the refusal flow of the consent popup, with different dialog text.
        view.findViewById(BGUIHelper.ID("bg_btn_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (BGDeviceHelper.getPackageName(BGSession.getMainActivity()).endsWith(".mi")) {
                    System.exit(0);
                    return;
                }
                BGToastView.getInstance()
                        .setTitle("提示")
                        .setMessage("请认真阅读本协议，并同意该协议方可进行游戏。")
                        .setConfirmBtnText("确定")
                        .setCancelBtnText("退出游戏")
                        .setPositiveListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //不同意,仅关闭弹窗
                                BGToastView.getInstance().dismiss();
                            }
                        })
                        .setNegativeListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {//直接退出游戏
                                System.exit(0);
                            }
                        })
                        .show();
            }
        });
        WebView webView= view.findViewById(BGUIHelper.ID("bg_webview"));
        BGWebHelper.setUpWebConfig(webView);
        String url = BGUrl.URL_USER_AGREEMENT;
        // A channel-supplied address replaces the default only when it contains "http".
        if(BGCHParams.getParams(BGConfig.USER_AGREE_URL).contains("http")){   //判断是否包含http
            url = BGCHParams.getParams(BGConfig.USER_AGREE_URL);
        }
        String prefix = "?";
        // Picks the query separator, e.g. "page" becomes "page?package_name=..." while "page?x=1"
        // becomes "page?x=1&package_name=...".
        if (url.contains("?")){
            prefix = "&";
        }
        // The company value from the domain config is used unless the channel parameter is
        // non-empty.
        String domain_company = (String)BGSession.getDomainCfg().get("company");
        String channel_company = BGCHParams.getParams("company");
        if( 0 < channel_company.length()){
            domain_company = channel_company;
        }
        // The parameter values are concatenated as they are, with no URL encoding.
        String textUrl = url+prefix+"package_name="+BGSession.getApplicationContext().getPackageName()
                + "&app_name=" + BGDeviceHelper.getAppName(BGSession.getMainActivity())
                + "&channel=" + ITXChannelManager.getInstance().Channel().channelInfo
                + "&package_id=" + BGCHParams.getParams("TX_PACKAGE_ID")
                + "&company=" + domain_company
                + "&sdk_version=5.9.6";
        webView.loadUrl(textUrl);
        ITXLog.d("地址："+webView.getUrl());
        // Only a soft reference is kept, so onBackPress does nothing once the WebView has been
        // collected.
        mWebView = new SoftReference<WebView>(webView);
    }

    /**
     * Notifies the shared listener and then the caller's, and clears the open guard so a later
     * call can proceed.
     */
    private void callback(final BGSDKListener listener){
        if(userAgreeListener!=null){
            userAgreeListener.onFinish(null,"200");
        }
        listener.onFinish(null,"200");
        isOpenPopwin = false;
    }

    /**
     * Goes back only within the WebView's history; it never closes either popup.
     */
    public void onBackPress(){
        if (mWebView != null && mWebView.get() != null) {
            if (mWebView.get().canGoBack()) {
                mWebView.get().goBack();
            }
        }
    }

    /**
     * Destroys the WebView, closes both popups and clears the open guard, so the next activity can
     * show the popup again.
     */
    public void onDestroy() {
        if(mWebView != null && mWebView.get() != null) {
            mWebView.get().destroy();
            mWebView = null;
        }
        if(null != mUserAgreePopWindow){
            mUserAgreePopWindow.closePopWin();
            mUserAgreePopWindow = null;
        }
        if(null != popWindow) {
            popWindow.closePopWin();
            popWindow = null;
        }
        isOpenPopwin = false;
    }

}
