/*
 * Builds and shows a confirm dialog over the main activity from settings stored on one shared
 * instance. The chained setters store the title, message, button labels and click listeners.
 * show() closes any dialog still held, inflates the layout, applies the stored values and shows a
 * new untitled Dialog. Stored values persist between calls, so a caller that skips a setter reuses
 * the previous value.
 */
package com.bg.sdk.common.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGUIHelper;

/**
 * 通用确认对话框（单例），每次 show() 新建一个 Dialog 并关闭上一个
 */
public class BGToastView {
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static BGToastView instance;
    private Dialog mDialog;
    private String mTitle;
    private String mMessage;
    private String mConfirmText;
    private String mCancelText;
    private View.OnClickListener mPositiveListener;
    private View.OnClickListener mNegativeListener;

    private BGToastView() {
    }

    public static synchronized BGToastView getInstance() {
        if (instance == null) {
            instance = new BGToastView();
        }
        return instance;
    }

    public BGToastView setTitle(String title) {
        mTitle = title;
        return this;
    }

    public BGToastView setMessage(String message) {
        mMessage = message;
        return this;
    }

    public BGToastView setConfirmBtnText(String text) {
        mConfirmText = text;
        return this;
    }

    public BGToastView setCancelBtnText(String text) {
        mCancelText = text;
        return this;
    }

    public BGToastView setPositiveListener(View.OnClickListener listener) {
        mPositiveListener = listener;
        return this;
    }

    public BGToastView setNegativeListener(View.OnClickListener listener) {
        mNegativeListener = listener;
        return this;
    }

    public void show() {
        // Closing first keeps at most one dialog from this instance on screen.
        dismiss();
        // Requires BGSession's main activity. The view is inflated without a parent, so the Dialog
        // supplies its layout params.
        View view = LayoutInflater.from(BGSession.getMainActivity()).inflate(BGUIHelper.layoutID("biguo_toast_view"), null);
        TextView tvTitle = view.findViewById(BGUIHelper.ID("bg_tv_title"));
        TextView btnConfirm = view.findViewById(BGUIHelper.ID("bg_btn_confirm"));
        TextView btnCancel = view.findViewById(BGUIHelper.ID("bg_btn_cancel"));
        //没有标题时隐藏
        tvTitle.setVisibility(TextUtils.isEmpty(mTitle) ? View.GONE : View.VISIBLE);
        tvTitle.setText(mTitle);
        ((TextView) view.findViewById(BGUIHelper.ID("bg_tv_message"))).setText(mMessage);
        btnConfirm.setText(mConfirmText);
        btnCancel.setText(mCancelText);
        // A null listener leaves the button with no action; the buttons never dismiss the dialog
        // themselves.
        btnConfirm.setOnClickListener(mPositiveListener);
        btnCancel.setOnClickListener(mNegativeListener);

        mDialog = new Dialog(BGSession.getMainActivity());
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(view);
        // Touches outside do not close it; the back key still can, because a Dialog is cancelable
        // by default.
        mDialog.setCanceledOnTouchOutside(false);
        // A transparent window background means only the inflated layout's own drawing is visible.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.show();
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
            // Cleared so repeated dismiss calls do nothing.
            mDialog = null;
        }
    }
}
