/*
 * Shows a two-button confirm dialog with fixed button labels through the shared BGToastView
 * instance; dismiss closes whichever dialog that instance holds.
 */
package com.bg.sdk.common.ui;

import android.view.View;

/**
 * 确认对话框，交给 BGToastView 显示
 */
public class BGConfirmDialog {

    /**
     * The listeners are attached directly to the buttons, so a click does not close the dialog
     * unless the listener calls dismiss.
     */
    public static void show(String title, String message, View.OnClickListener ok, View.OnClickListener cancel) {
        BGToastView.getInstance()
                .setTitle(title)
                .setMessage(message)
                .setConfirmBtnText("确定")
                .setCancelBtnText("取消")
                .setPositiveListener(ok)
                .setNegativeListener(cancel)
                .show();
    }

    public static void dismiss() {
        BGToastView.getInstance().dismiss();
    }
}
