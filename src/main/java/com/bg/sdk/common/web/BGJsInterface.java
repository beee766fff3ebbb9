/*
 * Bridges page JavaScript in a WebView to native SDK features: each @JavascriptInterface method is
 * called by page script on the WebView's background bridge thread, and most of them post their
 * work to a main-thread Handler before touching activities, dialogs, views or the WebView itself.
 * Results reach the page either as a direct String or boolean return value or by calling a global
 * JS function such as onAcceptPhoto, onUploadImgResult, onDateSelect, onSocketReceive or
 * onRequestAd through loadUrl or evaluateJavascript. Instance methods call back into the WebView
 * given to the constructor, while the static socket helpers and evaluateJavascript target the
 * WebView held by BGUserCenterManager. Shared state includes the static webViewUsePhoto for the
 * legacy photo flow, the saved orientation, size and position fields that fullScreen uses to
 * restore the layout, and session-wide data read from BGSession, BGSPHelper and
 * BGWebSocketManager.Session.
 */
package com.bg.sdk.common.web;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.FrameLayout;

import com.bg.sdk.BGSDK;
import com.bg.sdk.common.BGGsonUtil;
import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGMiniGameManager;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.BGTipsManager;
import com.bg.sdk.common.BGUtil;
import com.bg.sdk.common.download.BGDownloadManager;
import com.bg.sdk.common.helper.BGApkHelper;
import com.bg.sdk.common.helper.BGDeviceHelper;
import com.bg.sdk.common.helper.BGFileHelper;
import com.bg.sdk.common.helper.BGParamsHelper;
import com.bg.sdk.common.helper.BGSDCardHelper;
import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.common.http.BGUrl;
import com.bg.sdk.common.ui.BGActivity;
import com.bg.sdk.common.ui.BGWebview;
import com.bg.sdk.common.websocket.BGWebSocketManager;
import com.bg.sdk.login.BGLoginAction;
import com.bg.sdk.pay.BGOrderInfo;
import com.bg.sdk.pay.BGPayManager;
import com.bg.sdk.report.BGDataEntity;
import com.bg.sdk.report.BGReportAction;
import com.bg.sdk.report.BGReportManager;
import com.bg.sdk.usercenter.BGUserCenterManager;
import com.bigun.common.util.ReflectUtil;
import com.google.gson.Gson;
import com.bigun.image.BigunImage;
import com.bigun.image.model.ImageModel;
import com.prisara.ad.ITXAdUnionSDK;
import com.prisara.ad.common.ITXAdApi;
import com.prisara.ad.common.ITXAdChannelManager;
import com.prisara.ad.listener.ITXAdListener;
import com.prisara.union.common.ITXLog;
import com.prisara.union.common.ITXSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS交互类，供h5调用SDK的功能
 */

public class BGJsInterface {
    public static final String INTERFACE_NAME = "BiguoSDK";
    /**
     * Request code for the legacy gallery picker started in getPhoto(); the activity-result side
     * has to compare against this same number to recognise the picker's reply.
     */
    public static final int REQUEST_CODE_GET_PHOTO = 1888;
    /**
     * Static so that the static givePhotoTOH5, which has no bridge instance, can reach the WebView
     * that asked for a photo; it holds only the most recent requester and is overwritten by each
     * legacy getPhoto call.
     */
    public static WebView webViewUsePhoto;
    /**
     * Bridge calls arrive off the UI thread, so methods that show toasts or dialogs, start
     * activities or call loadUrl post their work through this main-looper handler.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Saved by fullScreen(1) before it forces portrait, and handed back to setRequestedOrientation
     * when fullScreen is called with any other value.
     */
    int lastOrientation = 0;//记录修改屏幕前的方向
    /**
     * Layout size saved before going full screen; lastWidth staying 0 marks that nothing has been
     * saved yet, so a restore request before any full-screen request changes nothing.
     */
    int lastWidth=0,lastHeight=0;
    /**
     * Translation position of the WebView before going full screen, restored with setX and setY.
     */
    float lastX=0,lastY=0;
    /**
     * Every instance-level callback into JS, such as onAcceptPhoto, onUploadImgResult and
     * onDateSelect, is loaded into this view.
     */
    private WebView webView;

    /**
     * Binds the bridge to one WebView; create one bridge per WebView so callbacks go back to the
     * page that made the request.
     */
    public BGJsInterface(WebView webView) {
        this.webView = webView;
    }

    /**
     * 修改密码成功后，SDK将会被登出
     */
    @JavascriptInterface
    public void onPwdChange(){

        // Shows the success toast first, then logs the SDK out, both on the main thread because
        // the bridge thread cannot touch UI.
        handler.post(new Runnable() {
            @Override
            public void run() {

                BGLog.toast("密码修改成功！");
                BGSDK.loginOut();
            }
        });
    }

    /**
     * 退出当前账号
     */
    @JavascriptInterface
    public void switchAccout(){
        // Same logout as onPwdChange but without the toast, posted so loginOut runs on the main
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                BGSDK.loginOut();
            }
        });
    }

    /**
     * H5请求关闭推荐应用
     */
    @JavascriptInterface
    public void closeSplash(String custom){
        // Closes the recommendation popup through BGTipsManager on the main thread; the custom
        // argument is not read.
        handler.post(new Runnable() {
            @Override
            public void run() {
                BGTipsManager.getInstance().closeRecomend();
            }
        });
    }

    /**
     * 打开手机相册
     */
    @Deprecated
    @JavascriptInterface
    public void getPhoto(){
        // On Android M and later, if storage permission is missing the user gets a toast and a
        // permission request with code 1200, and the method returns without opening the picker, so
        // the page has to call getPhoto again after permission is granted.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M&& BGSession.getMainActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
                    BGLog.toast("您没有打开存储权限！");
                    BGSession.getMainActivity().requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1200);
                    return;
                }
                // The requester is recorded before launching the picker so the static result path
                // can find the WebView to answer.
                webViewUsePhoto = webView;
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                BGSession.getMainActivity().startActivityForResult(intent,REQUEST_CODE_GET_PHOTO);
            }
        });
    }
    /**
     *新的获取图片方法，maxSelected参数：限制最大可选择多少张图片
     * @param maxSelected
     */
    @JavascriptInterface
    public void getPhoto(final int maxSelected) {
        // Same storage-permission gate as the legacy getPhoto, then opens the BigunImage
        // multi-picker limited to maxSelected images instead of the system gallery.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && BGSession.getMainActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    BGLog.toast("您没有打开存储权限！");
                    BGSession.getMainActivity().requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1200);
                    return;
                }

                BigunImage bi = new BigunImage(BGSession.getMainActivity());
                bi.setMaxSelectedPhoto(maxSelected);
                // The picker is attached to the WebView's parent, so the WebView has to be inside
                // a view group when this runs.
                bi.show((ViewGroup) webView.getParent(), new BigunImage.BigunImageListener() {
                    @Override
                    public void onSelectImgResult(List<ImageModel> list) {
                        try {
                            JSONObject jsonObj = new JSONObject();
                            JSONArray textArray = new JSONArray();
                            JSONArray imgsArray = new JSONArray();
                            if (list != null) {
                                for (ImageModel i : list) {
                                    textArray.put(i.getPath());
                                    BGLog.e(i.getPath());
                                    // A MICRO_KIND thumbnail is fetched from the media store by
                                    // image id, so the base64 array carries small previews rather
                                    // than full-size images; the full file is reached through the
                                    // path in imgUrls.
                                    Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(BGSession.getMainActivity().getContentResolver(), i.getId(), MediaStore.Images.Thumbnails.MICRO_KIND, null);
                                    imgsArray.put(BGFileHelper.bitmapToBase64(bitmap));
                                }
                                jsonObj.put("imgUrls", textArray);
                                jsonObj.put("base64Imgs", imgsArray);
                                // The page is only called when at least one image was returned, so
                                // a null or empty selection produces no JS call at all.
                                if (textArray.length() > 0) {
                                    // The JSON object is concatenated as a literal, so
                                    // onAcceptPhoto receives an already-parsed object, not a
                                    // string.
                                    webView.loadUrl("javascript:onAcceptPhoto(" + jsonObj + ")");
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });


            }
        });
    }

    /**
     * 已废弃的方法，把选择的图片路径传给H5
     * @param path
     */
    @Deprecated
    public static void givePhotoTOH5(String path){
        // Does nothing unless a legacy getPhoto call has recorded a WebView; the path is wrapped
        // in single quotes so onAcceptPhoto receives it as a JS string.
        if(webViewUsePhoto!=null){
            BGLog.d(path);
            webViewUsePhoto.loadUrl("javascript:onAcceptPhoto('"+path+"')");
        }
    }

    /**
     * 上传图片
     * @param params
     * @param urlApi
     * @param imgUrl
     */
    @JavascriptInterface
    public void uploadImg(final String params, final String urlApi, String imgUrl){
        BGLog.d(params+" =====:"+urlApi+" =====:"+imgUrl);

        handler.post(new Runnable() {
            @Override
            public void run() {
                final String imgPath =imgUrl.replace("http://androidimg","");
                // Each onFinish produces exactly one onUploadImgResult call: the result map as a
                // JSON string, or the exception text if building the JSON fails.
                BGFileHelper.uploadImg(params, urlApi, imgPath, new BGSDKListener() {
                    @Override
                    public void onFinish(Map<String, Object> resultInfo, String status) {
                        try {
                            JSONObject jsonObject = new JSONObject(resultInfo);
                            // JSONObject.quote escapes quotes and backslashes, so the page
                            // receives one string argument it must parse itself and the generated
                            // javascript: URL stays well-formed whatever the server returned.
                            webView.loadUrl("javascript:onUploadImgResult(" + JSONObject.quote(jsonObject.toString()) + ")");
                        } catch (Exception e) {
                            webView.loadUrl("javascript:onUploadImgResult(" + JSONObject.quote(e.toString()) + ")");
                        }
                    }
                });
            }
        });
    }
    /**
     * 上传多张图片
     * @param params  json，imgs 为多个图片地址
     * @param urlApi
     */
    @JavascriptInterface
    public void uploadImg(final String params ,final String urlApi) {
        // params must be JSON with an "imgs" array; each entry is uploaded separately with "{}" as
        // its own params, so N images cause N independent onUploadImgResult calls and nothing in a
        // result ties it to its position in the array.
        handler.post(new Runnable() {
            @Override
            public void run() {
                JSONArray array;
                try {
                    JSONObject jsonObj = new JSONObject(params);
                    // getJSONArray throws when "imgs" is missing or not an array; the catch below
                    // only logs, so the page gets no callback in that case.
                    array = jsonObj.getJSONArray("imgs");
                    for (int i = 0; i < array.length(); i++) {
                        // optString turns a non-string entry into its text form and a JSON null
                        // into an empty string, which is still sent to uploadImg.
                        String imgPath = array.optString(i);
                        BGFileHelper.uploadImg("{}", urlApi, imgPath, new BGSDKListener() {
                            @Override
                            public void onFinish(Map<String, Object> resultInfo, String status) {
                                try {
                                    JSONObject jsonObject = new JSONObject(resultInfo);
                                    webView.loadUrl("javascript:onUploadImgResult(" + JSONObject.quote(jsonObject.toString()) + ")");
                                } catch (Exception e) {
                                    webView.loadUrl("javascript:onUploadImgResult(" + JSONObject.quote(e.toString()) + ")");
                                }
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    BGLog.e("uploadImg --- JSON解释错误");
                }

            }
        });
    }


    /**
     * 实名认证通过，由H5发出
     */
    @JavascriptInterface
    public void realNamePass(){
        // Toasts, closes the real-name dialog, then refreshes the cached user info; it reads the
        // user id and authorize code from the current login info, so a login must exist when the
        // page calls this.
        handler.post(new Runnable() {
            @Override
            public void run() {
                BGLog.toast("实名认证通过");
                BGTipsManager.getInstance().closeRealName();
                //请求userInfo的接口
                BGLoginAction.requestUserInfo(BGSession.getLoginInfo().getUserId(), BGSession.getLoginInfo().getAuthorizeCode(), new BGSDKListener() {
                    @Override
                    public void onFinish(Map<String, Object> resultInfo, String status) {
                        // Status is compared as the string "200"; any other status leaves the
                        // cached user info unchanged, and a 200 reply must carry a JSONObject
                        // under "data" for the cast to succeed.
                        if(status.equals("200")) {
                            BGSession.setUserInfo((JSONObject) resultInfo.get("data"));
                        }
                    }
                });
            }
        });
    }

    /**
     * 跳过实名认证，由H5发出
     */
    @JavascriptInterface
    public void closeRealName(){
        // Closes the real-name dialog and stores the current time in milliseconds through
        // savePassRealnameTime.
        handler.post(new Runnable() {
            @Override
            public void run() {
                BGTipsManager.getInstance().closeRealName();
                BGSPHelper.savePassRealnameTime(System.currentTimeMillis());
            }
        });
    }

    /**
     * 打开系统浏览器预览可以点击的网络链接
     */
    @JavascriptInterface
    public void openUrl(final String urlString){
        // Any failure, such as an unparsable URI or no installed app able to view it, is caught
        // and logged instead of reaching the page.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Uri uri = Uri.parse(urlString);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    BGSession.getMainActivity().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    BGLog.e(e.toString());
                }
            }
        });
    }

    /**
     * js从SDK获取当前用户登录信息{token, tx_id, account, is_must_realname}
     */
    @JavascriptInterface
    public String getUserInfo() {
        // Runs synchronously on the bridge thread and returns JSON text; when nobody is logged in,
        // token, tx_id and account stay "", while is_must_realname is read from the init model in
        // every case, so that model must already be set.
        String token="";
        String userId="";
        String account="";
        if(BGSession.getLoginInfo()!=null){
            token = BGSession.getLoginInfo().getAuthorizeCode();
            userId = BGSession.getLoginInfo().getUserId();
            account = BGSession.getLoginInfo().getAccount();
        }
        int mustRealNameAuth = BGSession.getInitModel().getIs_must_realname();

        //用来记录当前用户的信息,然后返回给js
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);
            jsonObject.put("tx_id", userId);
            jsonObject.put("account", account);
            // The key tx_id carries the login user id.
            jsonObject.put("is_must_realname", mustRealNameAuth);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * js从SDK获取游戏角色上报信息
     * {role_name, createTime, server_key, server_id, role_level, role_id, dataType, ext, gameName}
     */
    @JavascriptInterface
    public String getGameRoleInfo(){
        // Returns JSON text of the last reported role data, or "" when no role has been reported
        // yet.
        BGDataEntity entity = BGReportManager.getInstance().getGameRoleInfo();
        if (entity != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("role_name", entity.getRoleName());
                jsonObject.put("createTime", entity.getDataCreateTime());
                // server_key is filled from the server name, while server_id carries the server
                // id.
                jsonObject.put("server_key", entity.getServerName());
                jsonObject.put("server_id", entity.getServerId());
                jsonObject.put("role_level", entity.getRoleLevel());
                jsonObject.put("role_id", entity.getRoleId());
                jsonObject.put("dataType", entity.getDataType());
                jsonObject.put("ext", entity.getExt());
                jsonObject.put("gameName",BGDeviceHelper.getAppName(BGSession.getMainActivity()));
                return jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Also reached when building the JSON throws, so "" means either no role data or a failed
        // conversion.
        return "";
    }

    /**
     * js从SDK获取所有渠道需要的常用的设备参数
     */
    @JavascriptInterface
    public String getDeviceParams(){
        // Device parameters are returned as one flat JSON object of string values, built
        // synchronously on the bridge thread.
        Map<String,String> deviceParams = BGParamsHelper.deviceParams();
        JSONObject jsonObject = new JSONObject(deviceParams);
        return jsonObject.toString();
    }

    /**
     * 判断是否为竖屏幕
     * @return
     */
    @JavascriptInterface
    public boolean isPortrait(){
        // Without a main activity the answer is false, which the page cannot tell apart from
        // landscape.
        if(BGSession.getMainActivity()!=null) {
            return BGDeviceHelper.isPortrait(BGSession.getMainActivity());
        }

        return false;
    }

    /**
     * 判断是否首次打开App
     * @return
     */
    @JavascriptInterface
    public boolean isFirstOpenApp(){
        // Returns true only once: a stored "yes" is switched to "no" on the first read, so the
        // next call returns false; when the key was never set to "yes" the answer is always false.
        String isFirst = BGSPHelper.loadCustom("is_first_open_app");
        if("yes".equals(isFirst)){
            BGSPHelper.saveCustom("is_first_open_app", "no");
            return true;
        }
        return false;
    }

    /**
     * 分享给好友
     * @param jsParams
     */
    @JavascriptInterface
    public void shareGame(final String jsParams){
        // Expects JSON with a "content" field and offers it as plain text through the system share
        // chooser, using SDK_NAME as the subject; invalid JSON only prints a stack trace.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(jsParams);
                    String content = jsonObject.optString("content");
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("text/*");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, BGSDCardHelper.SDK_NAME);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, content);
                    BGSession.getMainActivity().startActivity(Intent.createChooser(shareIntent, "请选择要分享的应用"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }



    /**
     * js请求SDK的VIP充值
     * @param jsParams
     */
    @Deprecated
    @JavascriptInterface
    public void vipPay(final String jsParams) {
        // Same parameter mapping as pay, but it always marks the order as VIP and starts payment
        // through BGSDK.pay rather than BGPayManager.performOrder.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // js需要处理成json格式传给SDK
                    JSONObject jsObj = new JSONObject(jsParams);
                    //从调用本地方法的传参中获取参数并填入订单对象
                    BGOrderInfo orderInfo = BGOrderInfo.create();
                    String tradeNo = jsObj.optString("tradeNo");
                    String goodsMoney = jsObj.optString("money");
                    String roleName = jsObj.optString("roleName");
                    String roleId = jsObj.optString("roleId");
                    String goodsName = jsObj.optString("productName");
                    String roleLevel = jsObj.optString("roleLevel");
                    String serverId = jsObj.optString("serverId");
                    String serverName = jsObj.optString("serverName");
                    String goodsDesc = jsObj.optString("productValue");
                    String notifyUrl = jsObj.optString("notifyUrl");
                    String currency = jsObj.optString("currency");
                    String custom = jsObj.optString("custom");
                    // Integer.valueOf means "money" must be an integer string such as "600"; a
                    // value like "6.00" or a missing field ("") throws NumberFormatException,
                    // which is caught below, so no order starts and the page is not told.
                    orderInfo.setTradeNo(tradeNo)
                            .setRoleName(roleName)
                            .setMoney(Integer.valueOf(goodsMoney))
                            .setRoleId(roleId)
                            .setProductName(goodsName)
                            .setRoleLevel(roleLevel)
                            .setServerId(serverId)
                            .setServerName(serverName)
                            .setProductValue(goodsDesc)
                            .setNotifyUrl(notifyUrl)
                            .setVipPay(true)//设置订单是否为vip，true为vip，false为普通
                            .setCustom(custom);
                    // currency overrides the order only when the page sent one, otherwise whatever
                    // BGOrderInfo.create() set stays in place.
                    if(!currency.equals("")){
                        orderInfo.setCurrency(currency);
                    }
                    //调用支付方法
                    BGSDK.pay(orderInfo);
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * js请求SDK的充值
     * @param jsParams
     */
    @JavascriptInterface
    public void pay(final String jsParams) {
        // Parses the order JSON, fills a BGOrderInfo and hands it to performOrder with the page's
        // pay_way; money follows the same integer-only rule as vipPay.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // js需要处理成json格式传给SDK
                    JSONObject jsObj = new JSONObject(jsParams);
                    //从调用本地方法的传参中获取参数并填入订单对象
                    BGOrderInfo orderInfo = BGOrderInfo.create();
                    String tradeNo = jsObj.optString("tradeNo");
                    String goodsMoney = jsObj.optString("money");
                    String roleName = jsObj.optString("roleName");
                    String roleId = jsObj.optString("roleId");
                    String goodsName = jsObj.optString("productName");
                    String roleLevel = jsObj.optString("roleLevel");
                    String serverId = jsObj.optString("serverId");
                    String serverName = jsObj.optString("serverName");
                    String goodsDesc = jsObj.optString("productValue");
                    String notifyUrl = jsObj.optString("notifyUrl");
                    String currency = jsObj.optString("currency");
                    String custom = jsObj.optString("custom");
                    String payWay = jsObj.optString("pay_way");
                    // optBoolean accepts true or the string "true"; a missing or unrecognised
                    // value gives false, i.e. a normal order.
                    boolean isBig = jsObj.optBoolean("isBig");
                    orderInfo.setTradeNo(tradeNo)
                            .setRoleName(roleName)
                            .setMoney(Integer.valueOf(goodsMoney))
                            .setRoleId(roleId)
                            .setProductName(goodsName)
                            .setRoleLevel(roleLevel)
                            .setServerId(serverId)
                            .setServerName(serverName)
                            .setProductValue(goodsDesc)
                            .setNotifyUrl(notifyUrl)
                            .setVipPay(isBig)//设置订单是否为vip，true为vip，false为普通
                            .setCustom(custom);
                    if(!currency.equals("")){
                        orderInfo.setCurrency(currency);
                    }

                    // Every order from this bridge carries buy_type "1" as an extra parameter, and
                    // pay_way is forwarded as-is, "" when absent.
                    Map<String, String> params = new HashMap<>();
                    params.put("buy_type","1");

                    // Bad JSON or a non-integer money value ends in the catch below, so this call
                    // is reached only with a fully built order.
                    BGPayManager.getInstance().performOrder(orderInfo, payWay, params);

                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * js请求SDK保存图片
     * @param jsParams
     */
    @JavascriptInterface
    public void saveImage(final String jsParams){
        // img_url holds either a network URL, saved through BGApkHelper.saveNetImage, or base64
        // image bytes, which are written to two JPEG files: one under the SDK folder and one under
        // DCIM.
        BGSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {

                try {
                    JSONObject jsonObject = new JSONObject(jsParams);
                    BGLog.d("saveImage：" + jsonObject.toString());
                    String str_img_byte64 = jsonObject.optString("img_url");
                    // startsWith("http") routes both http and https URLs to the download path;
                    // anything else is treated as base64.
                    if (str_img_byte64.startsWith("http")) {
                        //网络图片
                        BGApkHelper.saveNetImage(str_img_byte64);
                    } else {
                        //截屏image byte[]
                        byte[] decodedString = Base64.decode(str_img_byte64, Base64.DEFAULT);
                        // Bytes that are not a decodable image give a null bitmap, and the later
                        // compress call then fails into the generic catch at the end, which only
                        // logs.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        //文件夹
                        String folder = BGSDCardHelper.FOLDER_PATH;
                        // mkdirs creates missing parent folders and is harmless when the folder
                        // already exists.
                        new File(folder).mkdirs();

                        String gameName = BGDeviceHelper.getAppName(BGSession.getMainActivity());
                        // Names look like folder/<app name>_<millis>.jpg, e.g.
                        // ".../MyGame_123456.jpg", so saves in different milliseconds do not
                        // overwrite each other.
                        String fileName = folder + "/" + gameName + "_" + System.currentTimeMillis() + ".jpg";
                        new File(fileName).createNewFile();
                        try (FileOutputStream out = new FileOutputStream(fileName)) {
                            // Quality 100 keeps maximum JPEG quality; try-with-resources closes
                            // the stream even if compress fails.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.flush();
                        }

                        //保存到外部空间，这样才能在相册显示
                        String folderExternal = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM;
                        // The DCIM copy reads the clock again, so its file name can differ by a
                        // few milliseconds from the first copy.
                        new File(folderExternal).mkdirs();
                        String externalFileName = folderExternal + "/" + gameName + "_"
                                + System.currentTimeMillis() + ".jpg";
                        new File(externalFileName).createNewFile();
                        try (FileOutputStream externalOut = new FileOutputStream(externalFileName)) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, externalOut);
                            externalOut.flush();
                        }

                        // Asks the media scanner to index the new DCIM file so it appears in the
                        // gallery without waiting for a rescan.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.parse("file://" + externalFileName));
                        BGSession.getMainActivity().sendBroadcast(intent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    // IOException covers failed folder or file creation and writing, which the
                    // toast attributes to missing permissions.
                    BGLog.toast("保存失败，检查权限");
                } catch (Exception e) {
                    e.printStackTrace();
                    BGLog.e("其他异常：" + e.toString());
                }
            }
        });

    }

    /**
     * js请求SDK复制字符文本到剪贴板
     * @param text
     */
    @JavascriptInterface
    public void copyText(final String text){
        // Copies on the main thread and shows the confirmation toast only when the clipboard
        // service was obtained.
        BGSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboardManager = (ClipboardManager) BGSession.getMainActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip gets a null label, only the text matters.
                ClipData clip = ClipData.newPlainText(null, text);
                if (clipboardManager != null) {
                    clipboardManager.setPrimaryClip(clip);
                    BGLog.toast("已复制！");
                }
            }
        });
    }

    /**
     * 为1时切换竖屏并让webview全屏，否则恢复之前的方向和大小位置
     * @param isFullScreen 全屏时为1
     */
    @JavascriptInterface
    public void fullScreen(final int isFullScreen){
        // Both device dimensions are read before branching, but only the full-screen path uses
        // them.
        BGSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                //竖屏
                int portW = BGDeviceHelper.deviceWidth(BGSession.getMainActivity());
                int portH = BGDeviceHelper.deviceHeight(BGSession.getMainActivity());

                BGLog.d("js请求fullScreen："+isFullScreen);
                if(isFullScreen==1) {
                    // Saves the current requested orientation before forcing portrait so the
                    // restore branch can put it back.
                    lastOrientation= BGSession.getMainActivity().getRequestedOrientation();
                    BGSession.getMainActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    //记录并改变webview大小位置
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)webView.getLayoutParams();
                    lastWidth=lp.width;lastHeight=lp.height;lastX=webView.getX();lastY=webView.getY();
                    // min and max make the size portrait-shaped whichever way the device reports
                    // its dimensions, e.g. 2340x1080 gives width 1080 and height 2340.
                    int width=Math.min(portH,portW);
                    int height=Math.max(portH,portW);
                    lp.width=width;
                    lp.height=height;
                    webView.setLayoutParams(lp);
                    // Moves the view to the top-left so the portrait-sized view covers the screen.
                    webView.setX(0);webView.setY(0);
                }else{
                    // Calls are meant to alternate: a second fullScreen(1) before a restore
                    // records the already full-screen size, and after a restore the saved values
                    // remain, so repeated restores reapply the same layout.
                    if(lastWidth!=0) {
                        BGSession.getMainActivity().setRequestedOrientation(lastOrientation);
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)webView.getLayoutParams();
                        lp.width=lastWidth;
                        lp.height=lastHeight;
                        webView.setX(lastX);
                        webView.setY(lastY);
                        webView.setLayoutParams(lp);
                    }
                }
            }
        });

    }




    /**
     * socket连接成功处理
     */
    public static void onSocketConnect() {
        // Tells the user-center page about the connection by calling its global onSocketConnect on
        // the main thread; nothing happens when no such WebView exists.
        BGSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                WebView webView = BGUserCenterManager.getInstance().getWebView();
                if(webView!=null) {
                    webView.loadUrl("javascript:onSocketConnect()");
                }
            }
        });
    }

    /**
     * socket断开连接处理
     */
    public static void onSocketDisConnect() {
        // Same pattern as onSocketConnect, calling onSocketDisConnect in the user-center page.
        BGSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                WebView webView = BGUserCenterManager.getInstance().getWebView();
                if(webView!=null) {
                    webView.loadUrl("javascript:onSocketDisConnect()");
                }
            }
        });
    }

    /**
     * socket接收处理
     */
    public static void onSocketReceive(final String data) {
        // data must be JSON text; anything else is dropped after printing a stack trace, and
        // nothing is sent when the user-center WebView is absent.
        BGSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                WebView webView = BGUserCenterManager.getInstance().getWebView();
                if(webView!=null) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String action = jsonObject.optString("action");
                        // For action "getMsgRecord" the JSON is passed as an object literal, while
                        // every other action reaches onSocketReceive as a quoted string the page
                        // has to parse.
                        if(action.equals("getMsgRecord")){//聊天室消息接收
                            webView.loadUrl("javascript:onSocketReceive(" + jsonObject + ")");
                        }else{
                            // 转义后作为js字符串传入
                            webView.loadUrl("javascript:onSocketReceive(" + JSONObject.quote(data) + ")");
                        }
                        BGLog.e("发送socket消息给js："+jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * 发送socket消息，js传入要发送的内容
     */
    @JavascriptInterface
    public static void sendSocketMsg(final String string) {
        // 接收h5发送的socket消息
        BGWebSocketManager.getInstance().sendMessage(string);
    }

    /**
     * Is_get_router为0时返回路由，否则返回空
     * @return
     */
    @JavascriptInterface
    public String getRouter(){
        // setRouterStatus is called before the router is read each time the flag is 0; for any
        // other flag value the page receives null.
        if(BGSession.getInitModel().getIs_get_router()==0) {
            BGSession.getInitModel().setRouterStatus();
            return BGSession.getInitModel().getRouter();
        }else{
            return null;
        }
    }



    /**
     * js请求日期选择，selectedDate格式为yyyy-MM-dd
     */
    @JavascriptInterface
    public void getDate(final String selectedDate){

        // Parsing runs on the bridge thread before posting: selectedDate must be non-null, and a
        // non-numeric part throws NumberFormatException before any dialog is shown.
        final String[] arr = selectedDate.split("-");
        final Calendar mCalendar = Calendar.getInstance();
        // Fewer than three parts leave the calendar at today; month is stored as the given value
        // minus 1 because Calendar months start at 0, e.g. a "3" becomes 2.
        if(arr.length>2) {
            mCalendar.set(Calendar.YEAR, Integer.parseInt(arr[0]));
            mCalendar.set(Calendar.MONTH, Integer.parseInt(arr[1]) - 1);
            mCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(arr[2]));
        }

        // The dialog must be created on the main thread with the main activity as its context.
        BGSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    //弹出系统的日期选择器，并把用户选择的日期回传给js
                    DatePickerDialog datePickerDialog = new DatePickerDialog(BGSession.getMainActivity(),
                            DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            //设置年，月，日，
                            mCalendar.set(Calendar.YEAR, year);
                            mCalendar.set(Calendar.MONTH, monthOfYear);
                            mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                                // monthOfYear is 0-based, so 1 is added back, e.g. 2 becomes 3,
                                // giving onDateSelect(year, month, day) the same 1-based
                                // convention as the input string.
                                webView.loadUrl("javascript:onDateSelect(" + year + "," + (monthOfYear + 1) + "," + dayOfMonth + ")");
                        }
                    }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }



    /**
     * js发送吐司提示
     */
    @JavascriptInterface
    public void showToast(final String msg){
        // Toasts must be shown from the main thread, hence the post.
        handler.post(new Runnable() {
            @Override
            public void run() {
                BGLog.toast(msg);
            }
        });
    }

    /**
     * js从SDK获取后台配置初始化的一些信息
     * {
     * user: true,         // 用户分区
     * customer: true,     // 客服
     * game: true,         // 游戏
     * find: true,         // 发现
     * gift_package: true, // 礼包
     * news: true,         // 资讯
     * vip: true,          // vip
     * }
     */
    @JavascriptInterface
    public String getSDKInitData(){
        // Each flag becomes true only when its init-model value equals 1; 0, 2 or any other number
        // gives false. Gson turns the map into {"user":true,...} with key order not guaranteed.
        Map<String, Object> returnMap = new HashMap<>();
        returnMap.put("user", BGSession.getInitModel().getIs_user() == 1);
        returnMap.put("customer", BGSession.getInitModel().getIs_customer() == 1);
        returnMap.put("game", BGSession.getInitModel().getIs_game() == 1);
        returnMap.put("find", BGSession.getInitModel().getIs_find() == 1);
        returnMap.put("gift_package", BGSession.getInitModel().getIs_gift_package() == 1);
        returnMap.put("news", BGSession.getInitModel().getIs_news() == 1);
        returnMap.put("vip", BGSession.getInitModel().getIs_vip() == 1);
        return new Gson().toJson(returnMap);
    }

    /**
     * 获取悬浮球需要显示的红点，类似["vip","find","user"]
     * @return
     */
    @JavascriptInterface
    public String getFloatWinRedPoint(){
        try {
            // The collection's text form is parsed back through JSONArray so the page gets JSON
            // text; if that parse fails the page receives "".
            return  new JSONArray(BGWebSocketManager.Session.redPoints.toString()).toString();
        } catch (JSONException e) {
            BGLog.e("红点数据转换JSON异常。");
            e.printStackTrace();
            return "";
        }
    }

    /**
     * H5给SDK注册不同页面加载时候的红点,类似["vip","find","user"]
     * @param param
     */
    @JavascriptInterface
    public static void addFloatWinRedPoint(String param){
        // Adds the name only when absent, e.g. adding "vip" twice leaves one "vip" entry.
        if(!BGWebSocketManager.Session.redPoints.contains(param)) {
            BGWebSocketManager.Session.redPoints.add(param);
        }
    }

    /**
     * H5给SDK移除不同页面加载时候的红点,类似["vip","find","user"]
     * @param param
     */
    @JavascriptInterface
    public void removeFloatWinRedPoint(String param){
        // Removing a name that is not registered leaves the red-point collection unchanged.
        BGWebSocketManager.Session.redPoints.remove(param);
    }


    /**
     * 是否使用红包渠道
     * @return 是否接入红包渠道SDK
     */
    @JavascriptInterface
    public boolean IsUseRedEnvelope() {
        // Detects the optional red-envelope module by reflection: true only when the class exists
        // and its static getInstance returns non-null; a missing class or method lands in the
        // catch and yields false.
        boolean result = false;

        try {
            BGLog.d("红包渠道");
            Class<?> clazz = Class.forName("com.bg.sdk.BGRedEnvelopeManager");
            Object object = clazz.getDeclaredMethod("getInstance").invoke(null);
            result = object != null;
        } catch (Exception e) {
            BGLog.e("未找到红包渠道");
            BGLog.e(Arrays.toString(e.getStackTrace()));
        }

        return result;
    }

    /**
     * 获取红包SDK版本
     * @return 版本号
     */
    @JavascriptInterface
    public String getRedEnvelopeVersion() {
        // Reads RED_SDK_VERSION reflectively from the red-envelope class; returns "" when the
        // class, method or field is missing.
        String version = "";

        try {
            BGLog.d("get red envelope version.");
            Class<?> clazz = Class.forName("com.bg.sdk.BGRedEnvelopeManager");
            Object object = clazz.getDeclaredMethod("getInstance").invoke(null);
            Field field = clazz.getDeclaredField("RED_SDK_VERSION");
            // field.get works for both static and instance fields here; a null instance gives "",
            // and a field holding null becomes the text "null" through String.valueOf.
            version = String.valueOf(object != null ? field.get(object) : "");
        } catch (Exception e) {
            BGLog.e(Arrays.toString(e.getStackTrace()));
        }

        return version;
    }

    /**
     * Runs script in the user-center WebView, not in a bridge's own view; when that view is absent
     * nothing runs and resultCallback is never called. On KitKat and later the result reaches
     * resultCallback; below KitKat loadUrl is used and the callback is never invoked. Callers such
     * as onRequestAd keep the "javascript:" prefix, which loadUrl needs and which
     * evaluateJavascript parses as a statement label, so one string works on both paths.
     */
    public static void evaluateJavascript(final String js, final ValueCallback<String> resultCallback) {
        try {
            BGLog.e("执行js命令："+js);
            final WebView jsWebView = BGUserCenterManager.getInstance().getWebView();
            if(jsWebView!=null) {
                BGSession.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            jsWebView.evaluateJavascript(js, resultCallback);
                        } else {
                            jsWebView.loadUrl(js);
                        }
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * js从SDK下载apk，参数：downloadUrl, windowId, packageName
     */
    @JavascriptInterface
    public void downloadApk(final String downloadUrl, final String windowId, final String packageName) {
        // The URL is logged on the bridge thread; the download itself is started from the main
        // thread with the window id and package name passed through unchanged.
        BGLog.e("downloadApk:" + downloadUrl);
        handler.post(new Runnable() {
            @Override
            public void run() {
                BGDownloadManager.getInstance().downloadApk(downloadUrl,windowId,packageName);
            }
        });
    }


    /**
     * js从SDK校验app是否安装并且打开,packageName就是包名
     */
    @JavascriptInterface
    public void openApp(final String packageName) {
        // Runs directly on the bridge thread: when BGApkHelper reports the package as installed
        // its launcher intent is started from the main activity, otherwise the page gets a toast.
        final PackageManager packageManager = BGSession.getApplicationContext().getPackageManager();
        if(BGApkHelper.checkPackInfo(packageName)){
            Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
            BGSession.getMainActivity().startActivity(launchIntent);
        }else{
            BGLog.toast("你还没有安装此应用");
        }
    }

    /**
     * 非常规功能，是否为开发模式
     * @return
     */
    @JavascriptInterface
    public boolean isDevMode(){
        // Development mode means BGUrl.REPLACE_DOMIN is non-empty; its length is also logged on
        // each call.
        ITXLog.d("isDevMode"+BGUrl.REPLACE_DOMIN.length());
        return BGUrl.REPLACE_DOMIN.length()>0;
    }
    /**
     * js从SDK校验app是否安装
     */
    @JavascriptInterface
    public boolean appIsInstall(String packageName) {
        // Answers synchronously on the bridge thread with the same check openApp uses.
        return BGApkHelper.checkPackInfo(packageName);
    }



    /**
     * js请求SDK暂停任务,参数为DownLoadTaskID
     */
    @JavascriptInterface
    public void pause(final String taskID) {
        // Pausing is forwarded to BGDownloadManager on the main thread using the page's task id.
        handler.post(new Runnable() {
            @Override
            public void run() {
                BGDownloadManager.getInstance().pause(taskID);
            }
        });

    }

    /**
     * js请求SDK继续任务,参数为DownLoadTaskID
     */
    @JavascriptInterface
    public void keepOn(final String taskID) {
        // Resumes the task with the given id on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                BGDownloadManager.getInstance().keepOn(taskID);
            }
        });
    }

    /**
     * js从SDK查询所有任务信息
     */
    @JavascriptInterface
    public String getAllDownInfo(){

        // Returns the task list in its text form, or "" when BGDownloadManager throws.
        try {
            return BGDownloadManager.getInstance().getAllTaskInfo().toString();
        }catch (Exception e){
            e.printStackTrace();
            BGLog.e("getAllDownInfo：" + e.toString());
        }
        return "";
    }

    /**
     * js请求SDK安装apk,参数为filePath
     */
    @JavascriptInterface
    public void installApk(final String filePath) {

        // Only existing files reach installApk; a missing path, including one still downloading,
        // gets a toast instead.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (new File(filePath).exists()) {
                    BGDownloadManager.getInstance().installApk(filePath);
                } else {
                    BGLog.toast("所传递的文件不存在，或者未下载完成");
                }
            }
        });
    }


    /**
     * js请求SDK打开网页，可以打开H5游戏
     */
    @JavascriptInterface
    public void openInAndroid(final String url, String type, final String custom) {
        //延迟1000毫秒后打开
        BGSession.getMainHandler().postDelayed(new Runnable() {
            // custom, when given, is JSON whose width and height are converted with
            // BGUtil.getInteger; Gson reads untyped numbers as Double, so a width of 300 arrives
            // as 300.0 and its text "300.0" is what getInteger receives.
            @Override
            public void run() {
                Map<String,Object> customMap=null;
                try{
                    if(custom!=null&&custom.length()>0){
                        customMap = new BGGsonUtil().fromJson(custom, Map.class);
                        // If width or height is missing, get(...) returns null and toString
                        // throws; customMap then keeps the raw parsed map, which is still passed
                        // to show.
                        customMap.put("width", BGUtil.getInteger("width",customMap.get("width").toString()));
                        customMap.put("height", BGUtil.getInteger("height",customMap.get("height").toString()));
                    }
                }catch (Exception e){
                    BGLog.e("js - 设置自定义弹窗宽高错误。");
                    e.printStackTrace();
                }
                // Called with a null map when no custom value was sent.
                BGWebview.getInstance().show(url,type,customMap);
            }
        },1000);

    }

    /**
     * js请求关闭SDK中打开的网页，miniGameType有效时显示小游戏悬浮窗
     */
    @JavascriptInterface
    public void closeInAndroid(String type, String miniGameType, String gameUrl, String custom) {
        // Unlike openInAndroid nothing here is posted: it closes the SDK web view, notifies an
        // open BGWebActivity, optionally shows the mini-game float view with the same width and
        // height conversion as openInAndroid, and always finishes with checkRemoveAd.
        BGWebview.getInstance().close();
        //通知网页Activity关闭
        if(BGWebActivity.webActivityInterface!=null){
            BGWebActivity.webActivityInterface.onCloseActivity();
        }
        // Only a non-empty miniGameType other than "0" shows the float view, e.g. "1" shows it
        // while "0", "" or null skip it.
        if ( miniGameType != null && !"".equals(miniGameType) && !"0".equals(miniGameType) ) {
            Map<String,Object> customMap=null;
            try{
                if(custom!=null&&custom.length()>0){
                    customMap = new BGGsonUtil().fromJson(custom, Map.class);
                    customMap.put("width", BGUtil.getInteger("width",customMap.get("width").toString()));
                    customMap.put("height", BGUtil.getInteger("height",customMap.get("height").toString()));
                }
            }catch (Exception e){
                BGLog.e("js - 设置自定义弹窗宽高错误。");
                e.printStackTrace();
            }
            BGMiniGameManager.getInstance().showMiniGameFloatView(gameUrl,customMap);
        }
        //根据获取的内容隐藏或显示广告
        BGMiniGameManager.getInstance().checkRemoveAd();
    }

    /**
     *  关闭当前打开的小游戏或网页
     */
    @JavascriptInterface
    public void closeInAndroid() {
        try {
            // When the current activity's local class name equals BGActivity's class name, its
            // closeMiniGame is invoked reflectively and the method returns early; otherwise, or on
            // any reflection error, the generic close path below runs.
            if (ITXSession.getCurrentActivity().getLocalClassName().equals(BGActivity.class.getName())) {
                Method method=BGActivity.class.getDeclaredMethod("closeMiniGame");
                // getDeclaredMethod can return a non-public method, so access has to be enabled
                // before invoke.
                method.setAccessible(true);
                method.invoke(ITXSession.getCurrentActivity());
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        BGWebview.getInstance().close();
        //通知网页Activity关闭
        if(BGWebActivity.webActivityInterface!=null){
            BGWebActivity.webActivityInterface.onCloseActivity();
        }
        BGMiniGameManager.getInstance().checkRemoveAd();
    }


    /**
     *  在网页Activity中打开url
     */
    @JavascriptInterface
    public void showAndroidWeb(String url, String can_move) {
        // A null or empty URL is ignored; can_move is reduced to "1" only for exactly "1",
        // everything else becomes "0".
        if ( url == null || "".equals(url) ) {
            return;
        }
        new BGWebActivity().startBGWebActivity(url, "1".equals(can_move) ? "1" : "0");
    }

    /**
     * 关闭网页并通过反射回调广告渠道的奖励监听
     */
    @JavascriptInterface
    public void onReward(String reward) {
        // Closes the SDK web view first, then finds the field itxAdPlayListener on the current ad
        // channel's class and calls its onReward(String) with the page's reward text; a missing
        // field makes this a silent no-op and other reflection errors are logged.
        BGWebview.getInstance().close();
        ITXAdApi adApi = ITXAdChannelManager.getInstance().Channel();
        try {
            Field listenerField = ReflectUtil.getField(adApi.getClass(), "itxAdPlayListener");
            if (listenerField != null) {
                listenerField.setAccessible(true);
                // onReward is looked up on the field's declared type and invoked on the listener
                // object currently stored in that field.
                ReflectUtil.getMethod(listenerField.getType(), "onReward", String.class).invoke(listenerField.get(adApi), reward);
            }
        } catch (Exception e) {
            BGLog.e("reflect error! please check the object.");
            e.printStackTrace();
        }
    }

    /**
     * Shows the user center opened at the given router, moved onto the UI thread through the main
     * activity's runOnUiThread rather than the handler.
     */
    @JavascriptInterface
    public void openFloatWin(final String router) {
        BGSession.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BGUserCenterManager.getInstance().showUserCenter(router);
            }
        });
    }

    /**
     * 请求视频广告 - 已废弃
     * @param requestType
     */
    @Deprecated
    @JavascriptInterface
    public void requestAdVideo(String requestType){
        // Kept for older pages; behaves exactly like requestAd with the same type.
        requestAd(requestType);
    }

    /**
     * 请求广告类型（横幅，插屏广告，激励视频）
     * @param requestType banner横幅，interstitial插屏广告，reward激励视频
     */
    @JavascriptInterface
    public void requestAd(final String requestType){
        // Ads are requested only when the stored custom value is_show_ad equals "1"; a missing or
        // other value returns silently, and an unknown requestType matches no branch and does
        // nothing.
        if(!"1".equals(BGSPHelper.loadCustom("is_show_ad"))) {
            return;
        }
        try {
            //横幅
            if ("banner".equals(requestType)) {
                ITXAdUnionSDK.doBanner(BGSession.getMainActivity(), new ITXAdListener() {
                    @Override
                    public void onAdEvent(int event, String message) {
                        onRequestAd(event, message, requestType);
                    }
                });
                return;
            }
            //插屏广告
            if ("interstitial".equals(requestType)) {
                ITXAdUnionSDK.doInterstitialVideo(BGSession.getMainActivity(), new ITXAdListener() {
                    @Override
                    public void onAdEvent(int event, String message) {
                        onRequestAd(event, message, requestType);
                    }
                });
                return;
            }
            //激励视频
            if ("reward".equals(requestType)) {
                ITXAdUnionSDK.doRewardVideo(BGSession.getMainActivity(), new ITXAdListener() {
                    @Override
                    public void onAdEvent(int event, String message) {
                        onRequestAd(event, message, requestType);
                    }
                });
            }
        }catch (Exception e){
            BGLog.e("request ad video fail.");
            e.printStackTrace();
        }

    }

    /**
     * 广告请求回调事件
     * @param event
     * @param message
     */
    private void onRequestAd(int event,String message,String requestType){
        //给js传参数
        JSONObject res = new JSONObject();
        // Builds {"type":requestType,"info":{"type":event,"msg":message}}; e.g. a reward request
        // with event 3 and message "ok" gives type "reward" and info {type 3, msg "ok"}, so the
        // page can tell which ad kind the event belongs to.
        try {
            //加入请求类型，以便区分横幅和激励视频
            res.put("type", requestType);
            JSONObject info = new JSONObject();
            info.put("type", event);
            info.put("msg", message);
            res.put("info", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON text is wrapped in single quotes, so onRequestAd receives a string, and it goes
        // through evaluateJavascript to the user-center WebView rather than this bridge's own
        // view.
        evaluateJavascript("javascript:onRequestAd('" + res + "')", null);
    }

    /**
     * js向SDK添加临时参数
     * @param params 传入的是jsonString
     */
    @JavascriptInterface
    public void addTempParams(String params) {
        try {
            // A JSON object is split into one temp parameter per key, each value stored by its
            // toString, so a number 5 becomes "5.0" because Gson reads untyped numbers as Double.
            HashMap<String,Object> normalMap = new Gson().fromJson(params, HashMap.class);
            Set<String> keys = normalMap.keySet();
            for(String key:keys){
                BGParamsHelper.addTempParams(key,normalMap.get(key).toString());
            }
        }catch (Exception e){//转换失败说明就是普通string
            BGLog.e("转换参数异常");
            e.printStackTrace();
            // Text that is not a JSON object is stored whole under "custom"; if a null value fails
            // mid-loop, keys handled before it stay added and the whole string is also stored
            // under "custom".
            BGParamsHelper.addTempParams("custom",params);
        }
    }

    /**
     * 清除网络缓存
     */
    @JavascriptInterface
    public void clearCache(){
        // Delegates entirely to BGUtil.clearCache, synchronously on the bridge thread.
        BGUtil.clearCache();
    }

    /**
     * 清除本地用户数据
     */
    @JavascriptInterface
    public void clearData(){
        // Delegates entirely to BGUtil.clearData, synchronously on the bridge thread.
        BGUtil.clearData();
    }

    /**
     *  上报日志，type由调用参数传入
     */
    @JavascriptInterface
    public void reportLog(int type){
        // Reports with an empty message, so nothing is saved locally.
        reportLog(type,"");
    }
    /**
     *  上报日志，type由调用参数传入
     *  message  错误和备注，非空时保存到本地
     */
    @JavascriptInterface
    public void reportLog(int type, String message){
        try {
            // A non-empty message is saved under "error_" plus the type, e.g. type 5 uses key
            // "error_5", before the report with that data type is sent; any exception is only
            // printed.
            if(!"".equals(message))
            BGSPHelper.saveCustom("error_"+type, message);
            BGReportAction.reportActionLog(BGDataEntity.create().setDataType(type));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
