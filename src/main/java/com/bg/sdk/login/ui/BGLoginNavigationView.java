/*
 * Hosts all five login screens as stacked children with at most one visible, and serves as the
 * BGLoginUIListener for every screen. Each screen reports a numeric target through onUIChange: 1
 * to 5 switch screens, with the agreement and quick screens also prepared first, and 6 ends the
 * flow by passing the result to the SDK callback. showView swaps the visible child and picks enter
 * and exit animations from the two views' ids. The constructor reads the init model's flags to
 * hide disabled entry points and to choose the first screen.
 */
package com.bg.sdk.login.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.bg.sdk.common.BGAnimationUtils;
import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.login.BGLoginInfoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登陆视图间的动画管理
 */
public class BGLoginNavigationView extends FrameLayout implements BGLoginUIListener {

    private View mViewForget;
    private View mViewPhone;
    private View mViewUser;
    /**
     * The agreement and quick screens are kept as objects because onUIChange later calls update()
     * and getNewAccount() on them; the other screens only need their views.
     */
    private BGLoginAgreementUI mAgreementUI;
    private BGLoginQuickUI mQuickUI;
    private View mViewAgreement;
    private View mViewQuick;
    private BGSDKListener mCallback;

    private List<View> views = new ArrayList<>();
    /**
     * Currently visible screen; it stays null until the first showView call.
     */
    private View lastView;

    public BGLoginNavigationView(Context context, BGSDKListener listener) {
        super(context);

        mCallback = listener;

        mAgreementUI = new BGLoginAgreementUI(context, this);
        mViewForget = new BGLoginForgetPwdUI(context, this).getView();
        mViewPhone = new BGLoginPhoneUI(context, this).getView();
        mViewUser = new BGLoginUserUI(context, this).getView();

        mQuickUI = new BGLoginQuickUI(context, this);

        mViewAgreement = mAgreementUI.getView();
        mViewQuick = mQuickUI.getView();

        // These ids select the animations in showView, and the agreement screen's back target is
        // found by comparing lastView with mViewUser, so each view must keep its own constant.
        mViewAgreement.setId(BGAnimationUtils.ANIMATION_LOGIN_AGREEMENT);
        mViewForget.setId(BGAnimationUtils.ANIMATION_LOGIN_FORGET_PASSWORD);
        mViewPhone.setId(BGAnimationUtils.ANIMATION_LOGIN_PHONE);
        mViewUser.setId(BGAnimationUtils.ANIMATION_LOGIN_USER);
        mViewQuick.setId(BGAnimationUtils.ANIMATION_LOGIN_QUICK);

        views.add(mViewAgreement);
        views.add(mViewForget);
        views.add(mViewPhone);
        views.add(mViewQuick);
        views.add(mViewUser);

        // Every screen starts attached but hidden, so switching only changes visibility.
        for (View view : views) {
            addView(view);
            view.setVisibility(View.GONE);
        }

        //检查后台是否开启了"游客模式"、“手机号登录”
        boolean phone_reg = false, visitor_reg = false;
        if (BGSession.getInitModel().getIs_visitor_reg() == 1) {
            visitor_reg = true;
        }
        if (BGSession.getInitModel().getIs_phone_reg() == 1) {
            phone_reg = true;
        }

        //未开启游客模式则隐藏一键注册入口
        if (!visitor_reg) {
            mViewUser.findViewById(BGUIHelper.ID("bg_tv_quick")).setVisibility(View.GONE);
            mViewPhone.findViewById(BGUIHelper.ID("bg_btn_quick")).setVisibility(View.GONE);
        }

        if (!phone_reg) {
            // With phone registration off, the account view loses its button that leads to phone
            // login.
            mViewUser.findViewById(BGUIHelper.ID("bg_btn_phone")).setVisibility(View.GONE);
        }

        // When not switching, is_tx_login is not 1 and there is no account history, a new user
        // lands on the phone view if it is enabled; every other case lands on the account view.
        if (!BGSession.isSwitching() && ((BGSession.getInitModel() == null || BGSession.getInitModel().getIs_tx_login() != 1) && BGLoginInfoManager.loadAccountHistory().size() <= 0)) {
            if (phone_reg) {
                showView(mViewPhone);
            } else {
                showView(mViewUser);
            }
        } else {
            showView(mViewUser);
        }
    }

    /**
     * 显示一个View
     */
    public void showView(View next_view) {

        // The first screen appears without animation because there is no previous view to animate
        // from.
        if (lastView == null) {
            next_view.setVisibility(View.VISIBLE);
        } else {
            // Animations are chosen by the ordered pair of ids; for example, going from the
            // account view to the phone view calls loadLoginEntryAnimation(PHONE, USER) and
            // loadLoginOutAnimation(USER, PHONE).
            next_view.setAnimation(BGAnimationUtils.loadLoginEntryAnimation(next_view.getId(), lastView.getId()));
            lastView.setAnimation(BGAnimationUtils.loadLoginOutAnimation(lastView.getId(), next_view.getId()));
            next_view.setVisibility(View.VISIBLE);
            lastView.setVisibility(View.GONE);
        }

        lastView = next_view;
    }

    @Override
    public void onUIChange(int ui_id, Object objects) {
        // Ids outside 1 to 6 fall through the switch and are ignored.
        switch (ui_id) {

            case 1://登陆之前检查下同意协议没得？
                // objects must be non-null here; only a value whose text is "true"
                // (case-insensitive) passes, and the phone view sends its checkbox state as a
                // Boolean.
                if (!Boolean.parseBoolean(objects.toString())) {
                    BGLog.toast("请先阅读并同意用户协议/隐私政策~");
                    return;
                }

                showView(mViewQuick);
                // Fetches or reuses the generated account and then runs the save-and-login steps
                // on the quick screen.
                mQuickUI.getNewAccount();
                break;
            case 2:
                showView(mViewForget);
                break;
            case 3:
                //点击查看信息，不同界面的跳转返回按钮显示不一
                //mViewUser == lastView 代表上一个视图是"账号登录界面"
                mAgreementUI.update(objects.toString(), lastView == mViewUser ? 5 : 4);
                // update() runs before the switch, so the page is already loading when the
                // agreement screen appears.
                showView(mViewAgreement);
                break;

            case 4:
                showView(mViewPhone);
                break;

            case 5:
                showView(mViewUser);
                break;

            case 6:
                Map<String, Object> params = new HashMap<>();
                params.put("info", objects);
                // The info entry holds a BGLoginInfo on success or a "msg:state" String on
                // failure, and the state argument is always empty, so the callback has to check
                // the type of info.
                mCallback.onFinish(params, "");
                break;

        }
    }
}
