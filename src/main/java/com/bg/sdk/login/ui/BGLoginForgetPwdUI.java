/*
 * A reset-password screen. The code button asks the server to send a code to the trimmed phone
 * number; on success it locks itself behind a 60-second countdown. The enter button checks the
 * three fields in order and submits the reset, with isReseting blocking a second submit while one
 * is pending. On success the code and password fields are cleared and the listener is asked for
 * screen 5, as the bg_tv_user link also does. Replies count as success only for state "200";
 * otherwise the server's msg is shown as a toast.
 */
package com.bg.sdk.login.ui;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.common.ui.BGUI;
import com.bg.sdk.login.BGLoginAction;

import java.util.Map;

/**
 * 忘记密码：手机号 + 验证码 + 新密码，成功后返回账号登录界面(5)
 */
public class BGLoginForgetPwdUI extends BGUI implements View.OnClickListener {
    private EditText mEtPhone;
    private EditText mEtCode;
    private EditText mEtPwd;
    /**
     * Set just before the reset request and cleared in its callback whatever the result, so a tap
     * while a request is pending does nothing.
     */
    private boolean isReseting = false;

    public BGLoginForgetPwdUI(Context context, BGLoginUIListener listener) {
        super(context, listener);
    }

    @Override
    protected View createUI() {
        View view = LayoutInflater.from(context).inflate(BGUIHelper.layoutID("biguo_login_forget_view"), null);
        mEtPhone = view.findViewById(BGUIHelper.ID("bg_et_phone"));
        mEtCode = view.findViewById(BGUIHelper.ID("bg_et_code"));
        mEtPwd = view.findViewById(BGUIHelper.ID("bg_et_pwd"));
        view.findViewById(BGUIHelper.ID("bg_btn_verify_code")).setOnClickListener(this);
        view.findViewById(BGUIHelper.ID("bg_btn_enter")).setOnClickListener(this);
        view.findViewById(BGUIHelper.ID("bg_tv_user")).setOnClickListener(this);
        return view;
    }

    /**
     * btnCode is the clicked view passed from onClick, so the countdown changes that same button.
     */
    private void sendCode(final Button btnCode) {
        String phone = mEtPhone.getText().toString().trim();
        if (phone.length() == 0) {
            toast("请输入手机号码");
            return;
        }
        BGLoginAction.requestSendCode(phone, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> data, String state) {
                if ("200".equals(state)) {
                    toast("发送验证码成功！");
                    //60秒内不能重复获取
                    new CountDownTimer(1000 * 60, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            btnCode.setEnabled(false);
                            // Integer division truncates, so 59,400 ms left shows "已发送(59)".
                            btnCode.setText(String.format("已发送(%d)", millisUntilFinished / 1000));
                        }

                        @Override
                        public void onFinish() {
                            btnCode.setEnabled(true);
                            btnCode.setText("重新获取");
                        }
                    }.start();
                } else {
                    // The failure message is taken from data and cast to String.
                    toast((String) data.get("msg"));
                }
            }
        });
    }

    /**
     * Checks run in order phone, code, password, and the first empty one shows a toast and stops.
     * The pending check comes after them, so bad input still gets its toast while a request is in
     * flight.
     */
    private void resetPwd() {
        String phone = mEtPhone.getText().toString().trim();
        String code = mEtCode.getText().toString().trim();
        String pwd = mEtPwd.getText().toString().trim();
        if (phone.length() == 0) {
            toast("请输入手机号码");
            return;
        }
        if (code.length() == 0) {
            toast("请输入验证码");
            return;
        }
        if (pwd.length() == 0) {
            toast("请输入新密码");
            return;
        }
        if (isReseting) {
            return;
        }
        isReseting = true;
        BGLoginAction.requestResetPwd(phone, code, pwd, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> data, String state) {
                isReseting = false;
                if ("200".equals(state)) {
                    toast("密码修改成功");
                    // The phone number stays in place; only the code and the new password are
                    // cleared.
                    mEtCode.setText("");
                    mEtPwd.setText("");
                    uiListener.onUIChange(5, null);
                } else {
                    toast((String) data.get("msg"));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each ID is looked up by resource name every time a view is clicked.
        if (v.getId() == BGUIHelper.ID("bg_btn_verify_code")) {
            sendCode((Button) v);
        } else if (v.getId() == BGUIHelper.ID("bg_btn_enter")) {
            resetPwd();
        } else if (v.getId() == BGUIHelper.ID("bg_tv_user")) {
            uiListener.onUIChange(5, null);
        }
    }
}
