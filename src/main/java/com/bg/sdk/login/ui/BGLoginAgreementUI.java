/*
 * Shows the user agreement or the privacy policy in a WebView under a matching title, and its read
 * button sends the listener back to the screen that opened it. update() picks the page and records
 * that screen's id; it uses the init model's URL when one is set and builds a fallback address
 * otherwise. update() writes to tv_title and webView, which only createUI() assigns, so the view
 * must be created before update() is called.
 */
package com.bg.sdk.login.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bg.sdk.common.BGCHParams;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGConfig;
import com.bg.sdk.common.helper.BGDeviceHelper;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.common.http.BGHttp;
import com.bg.sdk.common.http.BGUrl;
import com.bg.sdk.common.ui.BGUI;
import com.bg.sdk.common.web.BGWebHelper;
import com.prisara.union.common.ITXChannelManager;
import com.prisara.union.common.ITXLog;

public class BGLoginAgreementUI extends BGUI {

    WebView webView;
    TextView tv_title;
    /**
     * View id passed back through onUIChange when the read button is pressed; the navigation view
     * sets it to 5 when the account view opened this screen and to 4 otherwise.
     */
    int lastViewId;


    public BGLoginAgreementUI(Context context, BGLoginUIListener listener) {
        super(context, listener);
    }

    @Override
    protected View createUI() {

        View view = LayoutInflater.from(context).inflate(BGUIHelper.layoutID("biguo_login_agreement_view"), null);

        tv_title = view.findViewById(BGUIHelper.ID("bg_textview"));

        view.findViewById(BGUIHelper.ID("bg_btn_read")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switches back to whichever screen opened the agreement; until update() has run
                // this is still 0, which the navigation view's switch ignores.
                uiListener.onUIChange(lastViewId, null);
            }
        });

        webView = view.findViewById(BGUIHelper.ID("bg_webview"));
        BGWebHelper.setUpWebConfig(webView);

        return view;
    }

    /**
     * "privacy" shows the privacy policy; any other value, including null, shows the user
     * agreement.
     */
    public void update(String show_what, int lastViewId) {

        //保存上一个视图的id
        this.lastViewId = lastViewId;

        if ("privacy".equals(show_what)) {

            tv_title.setText("隐私政策");

            // The fallback address is built only when the init model gives a null or empty privacy
            // URL.
            if (TextUtils.isEmpty(BGSession.getInitModel().getPrivacy_url())) {

                String app_name = BGDeviceHelper.getAppName(BGSession.getMainActivity());
                String package_name = BGSession.getApplicationContext().getPackageName();
                String channel = ITXChannelManager.getInstance().Channel().channelInfo;
                String company = "tianxie";

                // The channel parameter is used as the base only if it contains "http"; otherwise
                // the built-in agreement URL is used.
                String url = BGCHParams.getParams(BGConfig.USER_AGREE_URL).contains("http") ? BGCHParams.getParams(BGConfig.USER_AGREE_URL) : BGUrl.URL_USER_AGREEMENT;
                String url_connect = url.contains("?") ? "&" : "?";
                // The company value comes from the channel parameters when it is non-empty,
                // otherwise from the local default.
                url = url + url_connect + "package_name=" + package_name + "&app_name=" + app_name + "&channel=" + channel + "&package_id=" + BGCHParams.getParams("TX_PACKAGE_ID") + "&company=" + (BGCHParams.getParams("company").length() > 0 ? BGCHParams.getParams("company") : company) +
                        "&sdk_version=5.9.6";

                ITXLog.d("地址：" + url);

                webView.loadUrl(url);
                // Returning here keeps the empty init-model URL below from replacing the page just
                // loaded.
                return;
            }

            webView.loadUrl(BGSession.getInitModel().getPrivacy_url());

        } else {
            //用户协议
            tv_title.setText("用户协议");

            if (TextUtils.isEmpty(BGSession.getInitModel().getProtocal_url())) {
                //加载网页
                webView.loadUrl(BGHttp.checkUrlDomain("/v2/h5/protocol"));
                return;
            }

            webView.loadUrl(BGSession.getInitModel().getProtocal_url());
        }
    }
}
