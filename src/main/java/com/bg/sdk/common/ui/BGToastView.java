package com.bg.sdk.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGUIHelper;

/**
 * 通用确认对话框（单例），每次 show() 新建一个 Dialog 并关闭上一个
 */
public class BGToastView {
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
        dismiss();
        Activity activity = BGSession.getMainActivity();
        if (activity == null || activity.isFinishing()) {
            BGLog.e("BGToastView: 没有可用的Activity");
            return;
        }
        View view = LayoutInflater.from(activity).inflate(BGUIHelper.layoutID("biguo_toast_view"), null);
        TextView tvTitle = view.findViewById(BGUIHelper.ID("bg_tv_title"));
        TextView tvMessage = view.findViewById(BGUIHelper.ID("bg_tv_message"));
        TextView btnConfirm = view.findViewById(BGUIHelper.ID("bg_btn_confirm"));
        TextView btnCancel = view.findViewById(BGUIHelper.ID("bg_btn_cancel"));

        if (TextUtils.isEmpty(mTitle)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(mTitle);
        }
        tvMessage.setText(mMessage == null ? "" : mMessage);
        if (mConfirmText != null) {
            btnConfirm.setText(mConfirmText);
        }
        if (mCancelText != null) {
            btnCancel.setText(mCancelText);
        }
        btnConfirm.setOnClickListener(wrap(mPositiveListener));
        btnCancel.setOnClickListener(wrap(mNegativeListener));

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        mDialog = dialog;
        dialog.show();
    }

    /**
     * 没有设置监听时，点击按钮只关闭对话框
     */
    private View.OnClickListener wrap(final View.OnClickListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                } else {
                    dismiss();
                }
            }
        };
    }

    public void dismiss() {
        if (mDialog != null) {
            try {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            } catch (Exception e) {
                BGLog.e("BGToastView dismiss: " + e.getMessage());
            }
            mDialog = null;
        }
    }
}
