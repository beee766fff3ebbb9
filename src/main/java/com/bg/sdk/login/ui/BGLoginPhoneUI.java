/*
 * Phone-number login screen with phone and code fields, an agreement checkbox and links to other
 * screens. onClick dispatches by view id: the code button runs sendCode, the enter button runs
 * phoneLogin, and the remaining controls forward ids to the listener (1 with the checkbox state, 3
 * with "protocol" or "privacy", 5 for the account view). phoneLogin reports its outcome with id 6,
 * either a BGLoginInfo or an error String. The isLogining flag is shared between phoneLogin and
 * its callback to stop overlapping requests.
 */
package com.bg.sdk.login.ui;

import android.content.Context;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.helper.BGDeviceHelper;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.common.ui.BGUI;
import com.bg.sdk.login.BGLoginAction;
import com.bg.sdk.login.BGLoginInfo;

import java.util.Map;

public class BGLoginPhoneUI extends BGUI implements View.OnClickListener {
    private EditText mEtPhone;
    private EditText mEtCode;
    private CheckBox mCbAgreement;
    /**
     * Set just before the login request and cleared only inside its callback.
     */
    boolean isLogining = false;

    public BGLoginPhoneUI(Context context, BGLoginUIListener listener) {
        super(context, listener);
    }

    /**
     * Only an empty field is rejected; unlike phoneLogin, the number is not trimmed, so a field of
     * only spaces is sent as it is.
     */
    private void sendCode(final Button btnCode) {
        final String strPhone = mEtPhone.getText().toString();
        if (strPhone.length() == 0) {
            BGLog.toast("请输入手机号码");
            return;
        }
        BGLoginAction.requestSendCode(strPhone, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> data, String state) {
                if (state.equals("200")) {
                    BGLog.toast("发送验证码成功！");

                    // Sixty-second countdown with one tick per second; each tick disables the
                    // button and shows the whole seconds left, so 45,300 ms remaining shows
                    // "已发送(45)". onFinish re-enables the button for a new request.
                    new CountDownTimer(1000 * 60, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            btnCode.setEnabled(false);
                            btnCode.setText(String.format("已发送(%d)", millisUntilFinished / 1000));
                        }

                        @Override
                        public void onFinish() {
                            btnCode.setEnabled(true);
                            btnCode.setText("重新获取");
                        }
                    }.start();
                } else {
                    // On failure the server's msg text is shown.
                    BGLog.toast((String) data.get("msg"));
                }

            }
        });
    }

    /**
     * The checks run in order: phone, code, agreement, then the in-flight flag, so a repeat tap
     * during a running request returns without a toast.
     */
    private void phoneLogin() {
        final String strPhone = mEtPhone.getText().toString().trim();
        String strCode = mEtCode.getText().toString().trim();
        if (strPhone.length() == 0) {
            BGLog.toast("请输入手机号码");
            return;
        }
        if (strCode.length() == 0) {
            BGLog.toast("请输入验证码");
            return;
        }
        if (!mCbAgreement.isChecked()) {
            BGLog.toast("请先阅读并同意用户协议/隐私政策~");
            return;
        }
        if (isLogining) {
            return;
        }
        isLogining = true;
        BGLoginAction.requestPhoneLogin(strPhone, strCode, new BGSDKListener() {

            @Override
            public void onFinish(Map<String, Object> data, String state) {
                if (state.equals("200")) {
                    BGLoginInfo info = (BGLoginInfo) data.get("info");
                    // The navigation view wraps this object under "info" and passes it to the SDK
                    // callback.
                    uiListener.onUIChange(6, info);
                } else {
                    // Failure text joins the server message and the status, so msg "expired" with
                    // state "401" becomes "expired:401".
                    String msg = data.get("msg") + ":" + state;
                    uiListener.onUIChange(6, msg);
                }
                isLogining = false;
            }
        });

    }

    @Override
    protected View createUI() {
        View view = LayoutInflater.from(context).inflate(BGUIHelper.layoutID("biguo_login_phone_view"), null);
        view.findViewById(BGUIHelper.ID("bg_btn_quick")).setOnClickListener(this);
        view.findViewById(BGUIHelper.ID("bg_btn_enter")).setOnClickListener(this);
        view.findViewById(BGUIHelper.ID("bg_btn_verify_code")).setOnClickListener(this);

        mEtPhone = view.findViewById(BGUIHelper.ID("bg_et_phone"));
        mEtCode = view.findViewById(BGUIHelper.ID("bg_et_code"));
        TextView tvAgreement = view.findViewById(BGUIHelper.ID("bg_tv_agreement"));
        TextView tvPrivacy = view.findViewById(BGUIHelper.ID("bg_tv_privacy"));
        TextView tvUser = view.findViewById(BGUIHelper.ID("bg_tv_user"));
        final View closeBtn = view.findViewById(BGUIHelper.ID("bg_clear"));
        mCbAgreement = view.findViewById(BGUIHelper.ID("bg_chk_agreement"));

        tvAgreement.setOnClickListener(this);
        tvPrivacy.setOnClickListener(this);
        tvUser.setOnClickListener(this);
        closeBtn.setOnClickListener(this);

        // Paint.setFlags replaces the paint's whole flag set, leaving only the underline flag on
        // these two links.
        tvAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvPrivacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // This watcher is attached before the prefill below, so the prefilled number also makes
        // the clear button visible.
        mEtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button is visible only while the phone field has text.
                closeBtn.setVisibility(mEtPhone.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        // Prefills the device's number without the +86 prefix; any exception, such as a null
        // number, is swallowed and leaves the field empty.
        try {
            String phone = BGDeviceHelper.getPhone();
            mEtPhone.setText(phone.replace("+86", ""));
        } catch (Exception e) {
        }

        return view;
    }

    @Override
    public void onClick(View v) {

        // Each id is tested separately, without else; a click matches at most one of these
        // branches.
        if (v.getId() == BGUIHelper.ID("bg_btn_quick")) {
            // Passes the checkbox state so the navigation view can refuse one-tap registration
            // until the agreement is accepted.
            uiListener.onUIChange(1, mCbAgreement.isChecked());
        }

        if (v.getId() == BGUIHelper.ID("bg_btn_enter")) {
            phoneLogin();
        }

        if (v.getId() == BGUIHelper.ID("bg_tv_user")) {
            uiListener.onUIChange(5, null);
        }

        if (v.getId() == BGUIHelper.ID("bg_tv_agreement")) {
            uiListener.onUIChange(3, "protocol");
        }

        if (v.getId() == BGUIHelper.ID("bg_tv_privacy")) {
            uiListener.onUIChange(3, "privacy");
        }

        if (v.getId() == BGUIHelper.ID("bg_clear")) {
            // Clears both the number and the code.
            mEtPhone.setText("");
            mEtCode.setText("");
        }

        if (v.getId() == BGUIHelper.ID("bg_btn_verify_code")) {
            // Casting to Button lets sendCode change this same button's text and enabled state
            // during the countdown.
            sendCode((Button) v);
        }

    }
}
