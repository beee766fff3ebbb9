/*
 * Exposes methods that JavaScript in the given WebView can call to reach native features: picking
 * and uploading photos, paying, sharing, copying text, saving images, opening URLs, apps and
 * in-app web dialogs, and reading login, role and device data. Bridge calls arrive on a background
 * thread, so most methods post their work to a main-looper handler, either this object's own or
 * BGSession's, before touching views or activities. Results that come back later are pushed to the
 * page by loading a javascript: URL that calls a page function such as onAcceptPhoto or
 * onUploadImgResult. The getters for user, role and device data instead return JSON strings
 * directly. Activity, login and init state all come from BGSession, so the session has to be set
 * up before the page calls in.
 */
package com.prisara.extend.web;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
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

import com.bg.sdk.common.BGGsonUtil;
import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.BGUtil;
import com.bg.sdk.common.helper.BGApkHelper;
import com.bg.sdk.common.helper.BGDeviceHelper;
import com.bg.sdk.common.helper.BGFileHelper;
import com.bg.sdk.common.helper.BGParamsHelper;
import com.bg.sdk.common.helper.BGSDCardHelper;
import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.common.http.BGUrl;
import com.bg.sdk.common.ui.BGWebview;
import com.bg.sdk.common.websocket.BGWebSocketManager;
import com.bg.sdk.pay.BGOrderInfo;
import com.bg.sdk.pay.BGPayManager;
import com.bg.sdk.report.BGDataEntity;
import com.bg.sdk.report.BGReportAction;
import com.bg.sdk.report.BGReportManager;
import com.bg.sdk.usercenter.BGUserCenterManager;
import com.google.gson.Gson;
import com.bigun.image.BigunImage;
import com.bigun.image.model.ImageModel;
import com.prisara.extend.common.ITXFloatWindowManager;
import com.prisara.union.common.ITXLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ITXJsInterface {

    /**
     * Public constant for the JavaScript-side object name; nothing inside this class reads it.
     */
    public static final String INTERFACE_NAME = "ItxSDK";
    /**
     * WebView that receives results through loadUrl or evaluateJavascript; its parent view also
     * hosts the photo picker.
     */
    private WebView webView;


    public ITXJsInterface(WebView webView) {
        this.webView = webView;
    }

    /**
     * Handler bound to the main looper, used to move bridge calls onto the UI thread; some methods
     * use BGSession.getMainHandler for the same purpose.
     */
    private Handler handler = new Handler(Looper.getMainLooper());


    /**
     * 获取手机相册
     */
    @JavascriptInterface
    public void getPhoto(final int maxCount) {
        // Posted because the work checks permissions, adds a picker view and later calls loadUrl,
        // all of which need the UI thread.
        handler.post(new Runnable() {
            @Override
            public void run() {

                //-- 检查读写权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    final String mPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    int permission = BGSession.getMainActivity().checkSelfPermission(mPermission);
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        BGLog.toast("您没有打开存储权限！");
                        BGSession.getMainActivity().requestPermissions(new String[]{mPermission}, 1200);
                        return;
                    }
                }


                // The picker is shown inside the WebView's parent, so the WebView must already be
                // attached to a ViewGroup.
                final BigunImage bigunImage = new BigunImage(BGSession.getMainActivity());
                bigunImage.setMaxSelectedPhoto(maxCount);
                bigunImage.show((ViewGroup) webView.getParent(), new BigunImage.BigunImageListener() {
                    @Override
                    public void onSelectImgResult(List<ImageModel> imageModelList) {
                        try {
                            // Builds {imgUrls: [...], base64Imgs: [...]} with one entry per
                            // selected image, and both arrays in the same order.
                            JSONObject jsonObject = new JSONObject();
                            JSONArray urlJsonArray = new JSONArray();
                            JSONArray base64JsonArray = new JSONArray();
                            if (imageModelList != null) {
                                for (ImageModel imageModel : imageModelList) {
                                    urlJsonArray.put(imageModel.getPath());
                                    BGLog.e(imageModel.getPath());
                                    //-- 获得缩略图bitmap
                                    Bitmap thumb = MediaStore.Images.Thumbnails.getThumbnail(BGSession.getMainActivity().getContentResolver(), imageModel.getId(), MediaStore.Images.Thumbnails.MICRO_KIND, null);

                                    // The base64 value comes from the MediaStore micro thumbnail
                                    // looked up by image id, not from the full image, so the
                                    // payload stays small while the full file is still identified
                                    // by its path.
                                    String b64String = BGFileHelper.bitmapToBase64(thumb);

                                    base64JsonArray.put(b64String);
                                }
                                jsonObject.put("imgUrls", urlJsonArray);
                                jsonObject.put("base64Imgs", base64JsonArray);

                                // The page is only called when at least one image was picked; a
                                // null or empty selection produces no call at all, so the page
                                // gets no cancel signal.
                                if (urlJsonArray.length() > 0) {
                                    // The JSONObject text is spliced in as a JavaScript object
                                    // literal, so onAcceptPhoto receives an object rather than a
                                    // string.
                                    webView.loadUrl("javascript:onAcceptPhoto(" + jsonObject + ")");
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
     * 上传相册图片
     *
     * @param jsonStr   游戏端要提交的json字段
     * @param urlApi    游戏端提交的url
     * @param imgBase64 要上传的图片base64|path
     */
    @JavascriptInterface
    public void uploadImg(final String jsonStr, final String urlApi, final String imgBase64) {
        BGLog.d(jsonStr + " =====:" + urlApi + " =====:" + imgBase64);
        handler.post(new Runnable() {
            @Override
            public void run() {

                String path = imgBase64.replace("http://androidimg","");


                // The result params are sent to the page whatever code the uploader reports; the
                // code itself is not forwarded.
                BGFileHelper.uploadImg(jsonStr, urlApi, path, new BGSDKListener() {
                    @Override
                    public void onFinish(Map<String, Object> params, String code) {
                        try {
                            JSONObject jo = new JSONObject(params);

                            // JSONObject.quote wraps the JSON in an escaped JavaScript string
                            // literal, so onUploadImgResult receives text the page must parse
                            // itself, unlike onAcceptPhoto, which receives an object.
                            webView.loadUrl("javascript:onUploadImgResult(" + JSONObject.quote(jo.toString()) + ")");

                        } catch (Exception e) {
                            // If building the result fails, the page is still called, but with the
                            // exception text instead of JSON, so the page cannot assume its
                            // argument parses.
                            webView.loadUrl("javascript:onUploadImgResult(" + JSONObject.quote(e.toString()) + ")");
                        }
                    }
                });
            }
        });
    }


    /**
     * 上传相册图片
     *
     * @param jsParams json参数
     * @param urlApi   游戏端提交的url
     */
    @JavascriptInterface
    public void uploadImg(final String jsParams, final String urlApi) {
        // Expects jsParams shaped like {imgs: [...]} and starts one independent upload per entry,
        // each with an empty JSON body. The page gets one onUploadImgResult call per image, and no
        // index is passed to match a result to its array position.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(jsParams);
                    // getJSONArray throws when imgs is missing or is not an array; that lands in
                    // the catch below, so no upload runs and the page is never called.
                    JSONArray imgArr = jsonObject.getJSONArray("imgs");
                    for (int i = 0; i < imgArr.length(); i++) {
                        final String imgBase64 = imgArr.optString(i);

                        BGFileHelper.uploadImg("{}", urlApi, imgBase64, new BGSDKListener() {
                            @Override
                            public void onFinish(Map<String, Object> params, String code) {
                                try {
                                    JSONObject jo = new JSONObject(params);
                                    webView.loadUrl("javascript:onUploadImgResult(" + JSONObject.quote(jo.toString()) + ")");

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
     * 用系统浏览器打开链接
     */
    @JavascriptInterface
    public void openUrl(final String url) {
        // Hands the URL to whichever app handles ACTION_VIEW for it. If no app matches, the
        // exception is caught and logged, and the page is not told.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Uri uri = Uri.parse(url);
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
     * 获取用户信息
     *
     * @return 用户信息
     */
    @JavascriptInterface
    public String getUserInfo() {

        // Runs synchronously on the bridge thread. Without a login, the three identity fields stay
        // as empty strings rather than being left out.
        String token = "";
        String txId = "";
        String account = "";
        if (BGSession.getLoginInfo() != null) {
            token = BGSession.getLoginInfo().getAuthorizeCode();
            txId = BGSession.getLoginInfo().getUserId();
            account = BGSession.getLoginInfo().getAccount();
        }

        //-- 游戏是否后台强制实名
        final int isMustRealName = BGSession.getInitModel().getIs_must_realname();

        // is_must_realname comes from the session's init model and is included whether or not
        // anyone is logged in.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);
            jsonObject.put("tx_id", txId);
            jsonObject.put("account", account);
            jsonObject.put("is_must_realname", isMustRealName);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * 获取游戏角色数据
     *
     * @return 游戏角色数据
     */
    @JavascriptInterface
    public String getGameRoleInfo() {
        // Returns the role data last held by BGReportManager as JSON. It returns an empty string
        // when no role is recorded or serialising fails, so the page has to check for "" before
        // parsing.
        BGDataEntity dataEntity = BGReportManager.getInstance().getGameRoleInfo();
        if (dataEntity != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("role_name", dataEntity.getRoleName());
                jsonObject.put("createTime", dataEntity.getDataCreateTime());
                // server_key is filled from the server name, while server_id carries the id.
                jsonObject.put("server_key", dataEntity.getServerName());
                jsonObject.put("server_id", dataEntity.getServerId());
                jsonObject.put("role_level", dataEntity.getRoleLevel());
                jsonObject.put("role_id", dataEntity.getRoleId());
                jsonObject.put("dataType", dataEntity.getDataType());
                jsonObject.put("ext", dataEntity.getExt());

                // gameName is the app label read from the main activity, added alongside the role
                // fields.
                jsonObject.put("gameName", BGDeviceHelper.getAppName(BGSession.getMainActivity()));

                return jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }


    /**
     * 获取设备信息
     *
     * @return 设备信息
     */
    @JavascriptInterface
    public String getDeviceParams() {
        // Each device parameter becomes one string value under the same key in the returned JSON.
        Map<String, String> map = BGParamsHelper.deviceParams();
        JSONObject jsonObject = new JSONObject(map);

        return jsonObject.toString();
    }


    /**
     * 判断是否是竖屏
     *
     * @return 是否竖屏
     */
    @JavascriptInterface
    public boolean isPortrait() {
        // Returns false when there is no main activity, so to the page a missing activity looks
        // the same as landscape.
        boolean portrait = false;
        if (BGSession.getMainActivity() != null) {
            portrait = BGDeviceHelper.isPortrait(BGSession.getMainActivity());
        }
        return portrait;
    }

    /**
     * 分享文本
     */
    @JavascriptInterface
    public void shareGame(final String jsParams) {
        // Expects {content: "..."}; a missing content becomes an empty string and the share sheet
        // still opens. The subject is the SDK name constant, and a chooser is always shown.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonParams = new JSONObject(jsParams);
                    String content = jsonParams.optString("content");


                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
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
     * 游戏充值
     */
    @JavascriptInterface
    public void pay(final String orderInfo) {
        // Maps the page's order JSON onto a BGOrderInfo. Every field is read with optString or
        // optBoolean, so a missing key becomes an empty string or false instead of an error; money
        // is the one exception.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonParams = new JSONObject(orderInfo);
                    BGOrderInfo orderEntity = BGOrderInfo.create();

                    final String tradeNo = jsonParams.optString("tradeNo");//游戏订单号
                    final String money = jsonParams.optString("money");//价格
                    final String roleName = jsonParams.optString("roleName");//角色名
                    final String roleId = jsonParams.optString("roleId");//角色id
                    final String productName = jsonParams.optString("productName");//商品名
                    final String roleLevel = jsonParams.optString("roleLevel");//角色等级
                    final String serverId = jsonParams.optString("serverId");//服务器id
                    final String serverName = jsonParams.optString("serverName");//服务器名
                    final String productValue = jsonParams.optString("productValue");//商品面值
                    final String notifyUrl = jsonParams.optString("notifyUrl");//游戏服务回调地址
                    final String currency = jsonParams.optString("currency");//货币名称
                    final String custom = jsonParams.optString("custom");//自定义参数
                    final String payWay = jsonParams.optString("pay_way");//支付方式
                    final boolean isVipPay = jsonParams.optBoolean("isBig");//是否大额支付

                    // money must be an integer string. For example, "6" gives 6, but "6.00" or a
                    // missing key (an empty string) throws NumberFormatException. The catch
                    // swallows that, so no order is placed and the page is not told.
                    orderEntity
                            .setTradeNo(tradeNo)
                            .setRoleName(roleName)//角色名
                            .setMoney(Integer.valueOf(money))//价格
                            .setRoleId(roleId)//角色id
                            .setProductName(productName)//商品名称
                            .setRoleLevel(roleLevel)//角色等级
                            .setServerId(serverId)
                            .setServerName(serverName)//服务器名
                            .setProductValue(productValue)//商品面值
                            .setNotifyUrl(notifyUrl)//支付回调地址
                            .setVipPay(isVipPay)
                            .setCustom(custom);//自定义数据

                    // currency is set only when the page supplies one; otherwise BGOrderInfo keeps
                    // whatever it already holds.
                    if (!currency.equals("")) {
                        orderEntity.setCurrency(currency);
                    }


                    // buy_type is always "1" for orders from this bridge and is passed alongside
                    // the page-chosen pay_way.
                    Map<String, String> cardInfo = new HashMap<>();
                    cardInfo.put("buy_type", "1");
                    BGPayManager.getInstance().performOrder(orderEntity, payWay, cardInfo);
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 保存图片到手机
     */
    @JavascriptInterface
    public void saveImage(final String jsParams) {
        // img_url is either a web address, handed to BGApkHelper.saveNetImage, or base64 image
        // data that is decoded and written locally.
        BGSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonParams = new JSONObject(jsParams);
                    BGLog.d("saveImage：" + jsonParams.toString());

                    String img_url = jsonParams.optString("img_url");
                    // This is a prefix check only, so both http and https addresses take the
                    // network path and anything else is treated as base64.
                    if (img_url.startsWith("http")) {
                        BGApkHelper.saveNetImage(img_url);
                    } else {
                        // Base64.decode throws IllegalArgumentException on malformed input; that
                        // reaches the last catch and is only logged.
                        byte[] bytes = Base64.decode(img_url, Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);


                        // The decoded image is written twice, once into the SDK folder and once
                        // into DCIM, each named appName_<current millis>.jpg.
                        String fileFolder = BGSDCardHelper.FOLDER_PATH;
                        File file = new File(fileFolder);
                        file.mkdirs();
                        String appName = BGDeviceHelper.getAppName(BGSession.getMainActivity());


                        String imgPath = fileFolder + "/" + appName + "_" + System.currentTimeMillis() + ".jpg";
                        File imageFile = new File(imgPath);
                        imageFile.createNewFile();
                        // try-with-resources closes the stream even if compress or flush throws;
                        // quality 100 is the highest JPEG setting.
                        try (FileOutputStream outStream = new FileOutputStream(imgPath)) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                            outStream.flush();
                        }


                        // The gallery copy goes into DCIM directly under the primary external
                        // storage root.
                        String galleryPath =
                                Environment.getExternalStorageDirectory()
                                        + File.separator + Environment.DIRECTORY_DCIM;
                        File systemFile = new File(galleryPath);
                        systemFile.mkdirs();
                        // The clock is read again here, so the DCIM file name can differ by a few
                        // milliseconds from the SDK-folder copy.
                        String systemImgPath =
                                galleryPath
                                        + "/"
                                        + appName
                                        + "_"
                                        + System.currentTimeMillis() + ".jpg";

                        File systemImageFile = new File(systemImgPath);
                        systemImageFile.createNewFile();
                        try (FileOutputStream systemOutStream = new FileOutputStream(systemImgPath)) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, systemOutStream);
                            systemOutStream.flush();
                        }

                        BGSession.getMainActivity().sendBroadcast(
                                new Intent(
                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                        Uri.parse("file://" + systemImgPath)
                                )
                        );
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    // IOException covers creating folders and files and writing them, and it is
                    // the only case where the user is told, via a toast pointing at permissions;
                    // other failures are only logged.
                    e.printStackTrace();
                    BGLog.toast("保存失败，检查权限");
                } catch (Exception e) {
                    e.printStackTrace();
                    BGLog.e("其他异常：" + e.toString());
                }
            }
        });
    }


    /**
     * 复制文本到剪贴板
     */
    @JavascriptInterface
    public void copyText(final String text) {
        BGSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread. The clip has no label, and the confirmation toast only
                // shows when the clipboard service was obtained.
                ClipboardManager clipboardManager = (ClipboardManager) BGSession.getMainActivity()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText(null, text);
                if (clipboardManager != null) {
                    clipboardManager.setPrimaryClip(clipData);
                    BGLog.toast("已复制！");
                }
            }
        });
    }

    /**
     * 发送socket消息
     */
    @JavascriptInterface
    public static void sendSocketMsg(String data) {
        // Forwards the page's text unchanged to the shared BGWebSocketManager instance.
        BGWebSocketManager.getInstance().sendMessage(data);
    }


    /**
     * 在安卓原生弹框上显示提示
     */
    @JavascriptInterface
    public void showToast(final String msg) {
        // Toasts are shown from the main looper, so the message is posted there.
        handler.post(new Runnable() {
            @Override
            public void run() {
                BGLog.toast(msg);
            }
        });
    }


    /**
     * Native-side helper for running script in the page; it has no JavascriptInterface annotation
     * and does nothing when the view is null.
     */
    public void evaluateJavascript(final String js, final ValueCallback<String> resultCallback) {
        try {
            ITXLog.e("执行js命令：" + js);
            if (webView != null) {

                //Handler 默认是 UI 线程 so it's ok
                BGSession.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // evaluateJavascript exists from API 19 and reports the result to
                        // resultCallback. Older devices fall back to loadUrl, where js must be a
                        // javascript: URL and resultCallback is never invoked.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            webView.evaluateJavascript(js, resultCallback);
                        } else {
                            webView.loadUrl(js);
                        }

                    }
                });
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 根据应用包名，打开安卓原生app
     */
    @JavascriptInterface
    public void openApp(String package_name) {
        // Launches an installed app through its launcher intent. If BGApkHelper.checkPackInfo
        // reports the package missing, only a toast is shown; this runs on the calling thread
        // without posting.
        PackageManager packageManager = BGSession.getApplicationContext().getPackageManager();
        if (BGApkHelper.checkPackInfo(package_name)) {
            Intent intent = packageManager.getLaunchIntentForPackage(package_name);
            BGSession.getMainActivity().startActivity(intent);
        } else {
            BGLog.toast("你还没有安装此应用");
        }
    }

    /**
     * android测试环境
     */
    @JavascriptInterface
    public boolean isDevMode() {
        // Dev mode means BGUrl.REPLACE_DOMIN is non-empty: any replacement domain makes this true,
        // and an empty one makes it false.
        ITXLog.d("isDevMode" + BGUrl.REPLACE_DOMIN.length());
        return BGUrl.REPLACE_DOMIN.length() > 0;
    }

    /**
     * 在android上创建新弹框，打开网页
     *
     * @param url    地址
     * @param custom 自定义弹框宽高：{width : 0.8, height : 0.8}
     */
    @JavascriptInterface
    public void openInAndroid(final String url, final String type, final String custom) {
        // Waits 1000 ms on the main handler, then shows the in-app web dialog with url and type
        // passed unchanged to BGWebview.
        BGSession.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> customMap = null;
                try {
                    // custom is optional. Gson reads JSON numbers as doubles, so {"width":0.8}
                    // yields the Double 0.8, whose text "0.8" goes to BGUtil.getInteger along with
                    // the key name, and the result replaces the entry.
                    if (custom != null && custom.length() > 0) {
                        customMap = new BGGsonUtil().fromJson(custom, Map.class);
                        customMap.put("width", BGUtil.getInteger("width", customMap.get("width").toString()));
                        customMap.put("height", BGUtil.getInteger("height", customMap.get("height").toString()));
                    }
                } catch (Exception ex) {
                    // If parsing or either key fails, the error is logged and the dialog still
                    // opens, with customMap null or only partly converted.
                    BGLog.e("js - 设置自定义弹窗宽高错误。");
                    ex.printStackTrace();
                }
                BGWebview.getInstance().show(url, type, customMap);
            }
        }, 1000);

    }

    /**
     * 关闭内置弹框
     */
    @JavascriptInterface
    public void closeInAndroid() {
        // Closing goes through ITXFloatWindowManager on the caller's thread, without posting to a
        // handler.
        ITXFloatWindowManager.getInstance().close();
    }

    /**
     * 打开浮窗
     */
    @JavascriptInterface
    public void openFloatWin(final String router) {
        // runOnUiThread runs the work at once when already on the UI thread and queues it
        // otherwise; router goes unchanged to the user center.
        BGSession.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BGUserCenterManager.getInstance().showUserCenter(router);
            }
        });
    }


    /**
     * 添加临时参数
     *
     * @param json key-value参数， eg: {"key":"value", "key2":"value2"...}
     */
    @JavascriptInterface
    public void addTempParams(String json) {
        try {
            Gson gson = new Gson();
            // Parses a flat JSON object and stores each value's toString under its key. Gson makes
            // numbers doubles, so {"lv":3} is stored as "3.0".
            Map<String, Object> map = gson.fromJson(json, HashMap.class);

            for (String key : map.keySet()) {
                BGParamsHelper.addTempParams(key, map.get(key).toString());
            }
        } catch (Exception ex) {
            BGLog.e("转换参数异常");
            ex.printStackTrace();
            // Bad JSON, or a null value whose toString throws, stores the whole raw string under
            // the key custom instead; any keys added before the failure stay.
            BGParamsHelper.addTempParams("custom", json);
        }
    }


    /**
     * 清除缓存
     */
    @JavascriptInterface
    public void clearCache() {
        // Delegates to BGUtil on the calling thread.
        BGUtil.clearCache();
    }

    /**
     * 清空数据
     */
    @JavascriptInterface
    public void clearData() {
        BGUtil.clearData();
    }

    /**
     * 上报日志
     */
    @JavascriptInterface
    public void reportLog(int errCode) {
        // Reports with an empty point name, so nothing is saved to preferences.
        reportLog(errCode, "");
    }

    /**
     * 上报日志
     */
    @JavascriptInterface
    public void reportLog(int errCode, String pointName) {
        try {
            if (!"".equals(pointName)) {
                // A non-empty pointName is saved under error_<errCode>; for example, code 5 with
                // "login" stores "login" at error_5 before the report is sent.
                BGSPHelper.saveCustom("error_" + errCode, pointName);
            }

            // The report carries only the error code, set as the entity's data type.
            BGReportAction.reportActionLog(BGDataEntity.create()
                    .setDataType(errCode)
            );
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
