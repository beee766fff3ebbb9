/*
 * A PopupWindow that restores the activity window's alpha to 1 and clears its dim flag whenever it
 * is dismissed, and that lets an AnimatorListener animate showing and hiding. Both show methods
 * call animatorIn after the window is up. dismiss hands off to animatorOut, which must end by
 * calling closePopWin or the window stays; without a listener, dismiss goes straight to
 * closePopWin.
 */
package com.prisara.extend.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.bg.sdk.common.BGSession;
import com.prisara.union.common.ITXSession;

public class ITXPopupWindow extends PopupWindow {

    /**
     * Kept so that dismiss can pass it to animatorOut.
     */
    View contentView;

    public ITXPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        this.contentView = contentView;

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Reads whichever activity is current when the dismissal completes and undoes the
                // dimming applied before showing.
                Activity activity = ITXSession.getCurrentActivity();
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                activity.getWindow().setAttributes(lp);
            }
        });
        setFocusable(focusable);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    AnimatorListener listener;

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        if (null != listener) {
            listener.animatorIn(anchor);
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        if (null != listener) {
            listener.animatorIn(parent);
        }
    }

    @Override
    public void dismiss() {
        if (null != listener) {
            listener.animatorOut(contentView);
        } else {
            closePopWin();
        }
    }

    public void setAnimatorListener(AnimatorListener listener) {
        // Setting a listener turns off the window animation style; passing null leaves the style
        // unchanged.
        if (listener != null) {
            setAnimationStyle(0);
        }
        this.listener = listener;
    }

    public void closePopWin() {
        // The removal is posted to the main handler, so it takes effect after this call returns;
        // any exception from it is only printed.
        BGSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Calls PopupWindow's own dismiss and bypasses the override above, which would
                    // otherwise loop back into animatorOut.
                    ITXPopupWindow.super.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public interface AnimatorListener {
        void animatorIn(View parent);

        void animatorOut(View contentView);
    }
}
