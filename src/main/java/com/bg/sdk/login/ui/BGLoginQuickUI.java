/*
 * One-tap registration screen: getNewAccount asks the server for a generated account and password
 * once, shows them, and then calls saveAccount. saveAccount offers to enable storage permission
 * before logging in, and the enter button runs a similar permission prompt. login sends the
 * credentials, tries to save an image of them on success, and reports the outcome to the listener
 * with id 6. mAccount and mPassword are shared by all these steps, and isLogining blocks
 * overlapping login requests.
 */
package com.bg.sdk.login.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGApkHelper;
import com.bg.sdk.common.helper.BGDeviceHelper;
import com.bg.sdk.common.helper.BGPermissionsHelper;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.common.ui.BGUI;
import com.bg.sdk.login.BGLoginAction;
import com.bg.sdk.login.BGLoginInfo;

import java.util.Map;

public class BGLoginQuickUI extends BGUI {
    private TextView mTvAccount;
    private TextView mTvPassword;

    /**
     * An empty string means no account has been fetched yet; getNewAccount reuses a non-empty
     * value instead of requesting another.
     */
    private String mAccount = "";
    private String mPassword = "";
    boolean isLogining = false;

    public BGLoginQuickUI(Context context, BGLoginUIListener listener) {
        super(context, listener);
    }

    @Override
    protected View createUI() {
        View view = LayoutInflater.from(context).inflate(BGUIHelper.layoutID("biguo_login_quick_view"), null);

        view.findViewById(BGUIHelper.ID("bg_btn_enter")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mPassword.length() == 0 || mAccount.length() == 0) {
                    BGLog.toast("一键注册失败");
                    return;
                }

                // Without storage permission a dialog asks first: "开启" only requests the
                // permission (request code 1) and does not log in, while "不保存" logs in without
                // saving.
                boolean hasStorePermission = BGDeviceHelper.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (!hasStorePermission) {

                    AlertDialog accountDialog = new AlertDialog.Builder(context)
                            .setTitle("建议保存账号")
                            .setMessage("为防止账号丢失，建议保存账号到相册，需开启存储权限，是否开启？")
                            .setPositiveButton("开启", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Activity.requestPermissions exists only from API 23, so on
                                    // older devices the positive button does nothing.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        BGSession.getMainActivity().requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                                    }
                                }
                            }).setNegativeButton("不保存", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    login();
                                }
                            }).create();

                    accountDialog.show();

                    return;
                }

                login();
            }
        });
        view.findViewById(BGUIHelper.ID("bg_tv_user")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Id 5 returns to the account login screen.
                uiListener.onUIChange(5, null);
            }
        });

        mTvAccount = view.findViewById(BGUIHelper.ID("bg_tv_account"));
        mTvPassword = view.findViewById(BGUIHelper.ID("bg_tv_pwd"));

        return view;
    }

    /**
     * 获取新账号
     */
    public void getNewAccount() {
        if (mAccount.length() == 0) {
            BGLoginAction.requestNewAccount(new BGSDKListener() {
                @Override
                public void onFinish(Map<String, Object> data, String state) {
                    if (state.equals("200")) {
                        mAccount = (String) data.get("account");
                        mPassword = (String) data.get("password");
                        // If the view was never created, the account is cleared, so saveAccount
                        // below fails its check with a toast and the next call fetches again.
                        if (mTvAccount != null) {
                            mTvAccount.setText("账号：" + mAccount);
                            mTvPassword.setText("密码：" + mPassword);
                        } else {
                            mAccount = "";
                        }

                        saveAccount();
                    } else {
                        // On failure the toast shows the raw status value.
                        BGLog.toast(state);
                    }
                }
            });
        } else {
            saveAccount();
        }
    }

    /**
     * 保存并登录
     */
    public void saveAccount() {
        // Both credentials must be present before any dialog or login.
        if (mPassword.length() == 0 || mAccount.length() == 0) {
            BGLog.toast("一键注册失败");
            return;
        }

        boolean noStorePermission = !BGDeviceHelper.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        //没开启则弹窗
        if (noStorePermission) {

            AlertDialog accountDialog = new AlertDialog.Builder(context).setTitle("是否保存账号")
                    .setMessage("为防止账号丢失，建议保存账号到相册，需开启存储权限，是否开启？\n若已设置\"不再提示\"，则会跳转到设置页面。")
                    .setPositiveButton("开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                                new BGPermissionsHelper.Builder()
                                        .with(BGSession.getMainActivity())
                                        .need(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        .onSubscribe(new BGPermissionsHelper.BGPermissionListener() {

                                            @Override
                                            public void onResult(boolean allGranted, String notAllPermission) {

                                                // If the permission is denied, the app's system
                                                // settings page is opened instead and login does not
                                                // run; FLAG_ACTIVITY_NEW_TASK lets a non-Activity
                                                // context start it, and resolveActivity avoids
                                                // starting an intent that no activity handles.
                                                if (!allGranted) {
                                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                                                    intent.setData(uri);

                                                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                                                        context.startActivity(intent);
                                                    }
                                                    return;
                                                }

                                                // The login runs only after every requested
                                                // permission is granted.
                                                login();
                                            }
                                        })
                                        .creator()
                                        .request();
                            }
                        }
                    }).setNegativeButton("不保存", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            login();
                        }
                    }).create();

            accountDialog.show();
            // The dialog cannot be dismissed by Back or by an outside touch, so the user has to
            // pick one of the two buttons.
            accountDialog.setCancelable(false);
            accountDialog.setCanceledOnTouchOutside(false);
        } else {
            login();
        }
    }

    private void login() {

        // The account must have at least 6 characters; for example, a null value or "abc12" is
        // rejected before any request, and the password is not checked here.
        if (mAccount == null || mAccount.length() < 6) {
            BGLog.toast("注册失败,未能获取到账号!");
            return;
        }

        if (isLogining) {
            return;
        }
        isLogining = true;
        BGLoginAction.requestLogin(mAccount, mPassword, false, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> data, String state) {
                if (state.equals("200")) {
                    //保存账号截图
                    boolean hasSaveAccount = BGApkHelper.createAccountBitmap(mAccount, mPassword);
                    toast(hasSaveAccount ? "已成功保存账号截图！" : "建议绑定手机号，防止账号丢失！");

                    BGLoginInfo info = (BGLoginInfo) data.get("info");
                    uiListener.onUIChange(6, info);
                } else {
                    // Failure text has the form "msg:state", the same format the phone screen
                    // uses, so the navigation view handles both the same way.
                    String msg = data.get("msg") + ":" + state;
                    uiListener.onUIChange(6, msg);
                }
                isLogining = false;
            }
        });
    }
}
