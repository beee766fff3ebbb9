/*
 * Builds the account-and-password login screen, fills it from the stored account history, lets the
 * user pick or delete history entries, and submits the login. createUI inflates the layout and
 * wires every listener, and onClick dispatches taps by view id, either to screen changes through
 * uiListener.onUIChange or to login. mSelectAccount and mSelectPwd are set when history is loaded
 * or a history row is picked, and login reads them to swap the masked password back to the stored
 * one. isLogining is set before a request and cleared in its callback, so only one login request
 * is in flight at a time.
 */
package com.bg.sdk.login.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bg.sdk.common.BGCHParams;
import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.common.ui.BGConfirmDialog;
import com.bg.sdk.common.ui.BGUI;
import com.bg.sdk.login.BGLoginAction;
import com.bg.sdk.login.BGLoginInfo;
import com.bg.sdk.login.BGLoginInfoManager;

import java.util.List;
import java.util.Map;

public class BGLoginUserUI extends BGUI implements View.OnClickListener{
    private EditText mEtPhone;
    private EditText mEtPwd;
    private ListView mHistoryListView;
    private ImageView mIvMore;
    private HistoryAdapter mHistoryAdapter;
    private CheckBox mCbAgreement;
    /**
     * Account last filled in from history; login compares it with the typed account to decide
     * whether a masked password field means the stored value.
     */
    private String mSelectAccount;//选中 要登录的账号
    /**
     * Stored value for mSelectAccount; when longer than 16 characters the field shows "******"
     * instead, and login sends this value in its place.
     */
    private String mSelectPwd;//选中 要登录的密码

    public BGLoginUserUI(Context context, BGLoginUIListener listener) {
        super(context, listener);
    }
    @Override
    protected View createUI() {
        // Inflated with a null parent because the base class decides where the returned view is
        // placed.
        View layout = LayoutInflater.from(context).inflate(BGUIHelper.layoutID("biguo_login_user_view"), null);
        layout.findViewById(BGUIHelper.ID("bg_btn_phone")).setOnClickListener(this);
        layout.findViewById(BGUIHelper.ID("bg_btn_enter")).setOnClickListener(this);
        layout.findViewById(BGUIHelper.ID("bg_tv_forget")).setOnClickListener(this);
        layout.findViewById(BGUIHelper.ID("bg_tv_quick")).setOnClickListener(this);
        TextView tvAgreement = layout.findViewById(BGUIHelper.ID("bg_tv_agreement"));
        TextView tvPrivacy = layout.findViewById(BGUIHelper.ID("bg_tv_privacy"));
        View clearPhoneBtn = layout.findViewById(BGUIHelper.ID("bg_clear"));
        View clearPwdBtn = layout.findViewById(BGUIHelper.ID("bg_clear2"));
        mEtPhone = layout.findViewById(BGUIHelper.ID("bg_et_phone"));
        mEtPwd = layout.findViewById(BGUIHelper.ID("bg_et_pwd"));
        mHistoryListView = layout.findViewById(BGUIHelper.ID("bg_listview"));
        mIvMore = layout.findViewById(BGUIHelper.ID("bg_iv_more"));
        mCbAgreement = layout.findViewById(BGUIHelper.ID("bg_chk_agreement"));
        tvAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvPrivacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvAgreement.setOnClickListener(this);
        tvPrivacy.setOnClickListener(this);
        clearPhoneBtn.setOnClickListener(this);
        clearPwdBtn.setOnClickListener(this);
        mIvMore.setOnClickListener(this);

        // Must run after mCbAgreement is assigned above, since it may uncheck the box.
        checkCanShowAgreement(layout);

        mEtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the phone field has text, so clearing the
                // field also hides it.
                clearPhoneBtn.setVisibility(mEtPhone.length()>0 ?View.VISIBLE:View.GONE);
            }
        });
        mEtPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule for the password field and its clear button.
                clearPwdBtn.setVisibility(mEtPwd.length()>0 ?View.VISIBLE:View.GONE);
            }
        });
        ToggleButton tgLook = layout.findViewById(BGUIHelper.ID("bg_tg_look"));

        // Checked shows the password as plain text, unchecked masks it; the caret is then put back
        // at the end of the text.
        tgLook.setOnCheckedChangeListener((compoundButton, checked) -> {
            if (checked) {
                mEtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                mEtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            mEtPwd.setSelection(mEtPwd.getText().length());
        });
        mHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each history entry is a map whose first key is the account and first value the
                // stored password; toArray()[0] takes only that first pair.
                mSelectAccount = mHistoryAdapter.getDatas().get(position).keySet().toArray()[0]+"";
                mSelectPwd = mHistoryAdapter.getDatas().get(position).values().toArray()[0]+"";
                mEtPhone.setText(mSelectAccount);
                // For example, a 20-character stored value shows as "******", while an 8-character
                // value is shown as is and is later sent exactly as typed.
                mEtPwd.setText(mSelectPwd.length()>16?"******":mSelectPwd);
                mHistoryListView.setVisibility(View.GONE);
                mIvMore.setImageResource(BGUIHelper.drawableID("ibiguo_arrow_down"));
            }
        });
        //加载历史账号
        List<Map<String,String>> listAccount = BGLoginInfoManager.loadAccountHistory();
        // Only the newest entry (index 0) is prefilled, and the adapter is created only when there
        // is at least one entry.
        if (listAccount.size()>0){
            String account = listAccount.get(0).keySet().toArray()[0]+"";
            String pwd = listAccount.get(0).values().toArray()[0]+"";
            mEtPhone.setText(account);
            mEtPwd.setText(pwd.length()>16?"******":pwd);
            mSelectAccount = account;
            mSelectPwd = pwd;
            mHistoryAdapter = new HistoryAdapter(listAccount);
            mHistoryListView.setAdapter(mHistoryAdapter);
        }
        // A press outside the visible history list closes it and resets the arrow; while the list
        // is visible every ACTION_DOWN is consumed, otherwise touches pass through.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                BGLog.e("获取触摸坐标：" + event.getX() + ", " + event.getY());
                // The list's getX/getY are relative to its parent and are compared directly with
                // the touch point on this layout.
                if (event.getAction()==MotionEvent.ACTION_DOWN &&mHistoryListView.getVisibility() == View.VISIBLE){
                    float x = mHistoryListView.getX();
                    float y = mHistoryListView.getY();
                    float width = mHistoryListView.getWidth();
                    float height = mHistoryListView.getHeight();
                    RectF rectF = new RectF(x, y, x + width, y + height);
                    if (!rectF.contains(event.getX(), event.getY())) {
                        mHistoryListView.setVisibility(View.GONE);
                        mIvMore.setImageResource(BGUIHelper.drawableID("ibiguo_arrow_down"));
                    }
                    return true;
                }else {
                    return false;
                }

            }
        });
        mEtPhone.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter in the phone field moves focus to the password field with the caret at the
                // end, closes an open dropdown, and consumes the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    mEtPwd.requestFocus();
                    mEtPwd.setSelection(mEtPwd.getText().length());
                    if (mHistoryListView.getVisibility()==View.VISIBLE){
                        mHistoryListView.setVisibility(View.GONE);
                        mIvMore.setImageResource(BGUIHelper.drawableID("ibiguo_arrow_down"));
                    }
                    return true;
                }
                return false;
            }
        });
        return layout;
    }

    /**
     * The agreement row is shown, with its box unchecked, only when the channel parameter
     * "show_agreement" equals "1"; otherwise the box keeps its layout default, which login still
     * requires to be checked.
     */
    private void checkCanShowAgreement(View view){
        String show_agreement = BGCHParams.getParams("show_agreement");
        if ("1".equals(show_agreement)){
            view.findViewById(BGUIHelper.ID("bg_ll_agreement")).setVisibility(View.VISIBLE);
            mCbAgreement.setChecked(false);
        }
    }

    /**
     * Checks run in this order: agreement, empty account, empty password; each failure shows a
     * toast and stops before any request.
     */
    private void login(){
        if (!mCbAgreement.isChecked()){
            BGLog.toast("请先阅读并同意用户协议/隐私政策~");
            return;
        }
        // Both fields are trimmed, so input made only of spaces counts as empty.
        String phone = mEtPhone.getText().toString().trim();
        String pwd = mEtPwd.getText().toString().trim();

        if (phone.length() == 0){
            BGLog.toast("请输入手机号码/账号");
            return;
        }
        if (pwd.length() == 0){
            BGLog.toast("请输入密码");
            return;
        }
        boolean isLocalAccount = false;//是否本地账号登录或注册
        // For example, after picking history account "abc" with a 20-character stored value,
        // leaving "abc" and "******" untouched sends the stored value with isLocalAccount true;
        // editing the account sends the literal "******".
        if (mSelectAccount!=null &&mSelectAccount.equals(phone) &&pwd.equals("******")){
            isLocalAccount = true;
            pwd = mSelectPwd;
        }

        // The flag is cleared in the callback for both success and failure, so taps made while a
        // request is pending are ignored.
        if (!isLogining){
            isLogining = true;
            BGLoginAction.requestLogin(phone, pwd, isLocalAccount, new BGSDKListener() {
                @Override
                public void onFinish(Map<String, Object> result, String state) {
                    // On state "200" the result carries a BGLoginInfo under "info"; otherwise the
                    // message is "msg:state", e.g. msg "error" with state "500" gives "error:500".
                    // Both outcomes are reported with code 6.
                    if (state.equals("200")) {
                        BGLoginInfo loginInfo = (BGLoginInfo) result.get("info");
                        uiListener.onUIChange(6, loginInfo);
                    } else {
                        String msg = result.get("msg") + ":" + state;
                        uiListener.onUIChange(6, msg);
                    }
                    isLogining = false;
                }
            });
        }
    }

    /**
     * True from the moment a login request is sent until its callback runs.
     */
    boolean isLogining = false;
    @Override
    public void onClick(View v) {
        // Screen changes are passed to the listener as numeric codes; the quick-login tap also
        // passes whether the agreement box is checked.
        if (v.getId()==BGUIHelper.ID("bg_btn_phone")){
            uiListener.onUIChange(4,null);
        }else if (v.getId()==BGUIHelper.ID("bg_btn_enter")){
            login();
        }else if (v.getId()==BGUIHelper.ID("bg_tv_forget")){
            uiListener.onUIChange(2,null);
        }else if (v.getId()==BGUIHelper.ID("bg_tv_quick")){
            uiListener.onUIChange(1,mCbAgreement.isChecked());
        }else if (v.getId()==BGUIHelper.ID("bg_clear")){
            mEtPhone.setText("");
        }else if (v.getId()==BGUIHelper.ID("bg_clear2")){
            mEtPwd.setText("");
        }else if (v.getId()==BGUIHelper.ID("bg_iv_more")){
            // Toggles the history dropdown and swaps the arrow icon to match its new state.
            if (mHistoryListView.getVisibility()==View.GONE){
               mHistoryListView.setVisibility(View.VISIBLE);
               mIvMore.setImageResource(BGUIHelper.drawableID("ibiguo_arrow_up"));
            }else {
                mHistoryListView.setVisibility(View.GONE);
                mIvMore.setImageResource(BGUIHelper.drawableID("ibiguo_arrow_down"));
            }

        }else if (v.getId()==BGUIHelper.ID("bg_tv_agreement")){
            // Both links use code 3 and are told apart by the "protocol" or "privacy" argument.
            uiListener.onUIChange(3,"protocol");
        }else if (v.getId()==BGUIHelper.ID("bg_tv_privacy")){
            uiListener.onUIChange(3,"privacy");
        }
    }
    /**
     * Lists stored accounts as rows with a delete button; the rows come from the same list that
     * the item-click handler above reads by position.
     */
    private class HistoryAdapter extends BaseAdapter{
        List<Map<String,String>> datas ;
        public HistoryAdapter(List<Map<String,String>> datas) {
            this.datas = datas;
        }

        public List<Map<String, String>> getDatas() {
            return datas;
        }

        public void setDatas(List<Map<String, String>> datas) {
            this.datas = datas;
        }

        @Override
        public int getCount() {return datas.size();}

        @Override
        public Object getItem(int i) { return datas.get(i);}

        @Override
        public long getItemId(int i) {return i; }

        @Override
        public View getView(int i, View v, ViewGroup viewGroup) {
            // A new row view is inflated from the application context for every call; the recycled
            // view v is not reused.
            View view = LayoutInflater.from(BGSession.getApplicationContext()).inflate(BGUIHelper.layoutID("biguo_login_history_item"), null);
            String account = datas.get(i).keySet().toArray()[0]+"";
            ((TextView)view.findViewById(BGUIHelper.ID("bg_textview"))).setText(account);
            View btnDel = view.findViewById(BGUIHelper.ID("bg_clear"));
            btnDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Confirming deletes the stored record, reloads the whole history into datas,
                    // and refreshes the list through mHistoryAdapter, which is this adapter
                    // instance; cancelling only closes the dialog.
                    BGConfirmDialog.show(null, "确认删除["+account+"]记录？", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            BGLoginInfoManager.delLoginInfo(account);
                            datas = BGLoginInfoManager.loadAccountHistory();
                            mHistoryAdapter.notifyDataSetChanged();
                            BGConfirmDialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            BGConfirmDialog.dismiss();
                        }
                    });
                }
            });
            return view;
        }

    }
}
