/*
 * Implements a PopupWindow that can be closed only through closePopWin, because its own dismiss()
 * is a no-op; closePopWin posts the real dismissal to the main handler. showAtLocation is deferred
 * by posting to the anchor view, so the window shows once that view's queue runs. The constructor
 * sets up the soft keyboard mode, a transparent background and inside-only touches. In
 * half-floating mode it sets the activity window's alpha to 0.3 with FLAG_DIM_BEHIND and restores
 * both in the dismiss listener, which closePopWin also runs for a window that is not showing.
 */
package com.bg.sdk.common.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import com.bg.sdk.common.BGSession;

public class BGPopWindow extends PopupWindow {
	private OnDismissListener restoreListener; //恢复游戏画面
	/**
	 * Every call to dismiss() is ignored, including calls the platform makes itself, so the window
	 * stays open until closePopWin reaches super.dismiss(), which is also what triggers the
	 * dismiss listener.
	 */
	@Override
	public void dismiss() {
		// 屏蔽系统关闭，统一通过 closePopWin 关闭
	}
	public void closePopWin() {
		// Posting lets closePopWin be called from any thread; any exception from the real
		// dismissal is printed instead of thrown to the caller.
		BGSession.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				try {
					// 未显示的窗口不会回调关闭监听，这里直接恢复游戏画面
					if (!isShowing() && restoreListener != null) {
						restoreListener.onDismiss();
					}
					BGPopWindow.super.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public BGPopWindow(final Activity activity, final View parent, int width, int height, boolean focusable, boolean isHalfFloating) {
		super(parent, width, height, focusable);
		
		setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);  
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(false); //触摸popupwindow外部，popupwindow不消失。
		setTouchable(true); //设置popupwindow可点击
		// The alpha and dim flag changed below are only undone by the listener, so a half-floating
		// window must be closed through closePopWin to restore the activity.
		if (isHalfFloating) {
			setOnDismissListener(restoreListener = new OnDismissListener() {
				@Override
				public void onDismiss() {
					WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
					lp.alpha = 1f;
					activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					activity.getWindow().setAttributes(lp);
				}
			});
			WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
			lp.alpha = 0.3f;
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			activity.getWindow().setAttributes(lp);
		}
		// The parent passed in is the popup's content view, so a tap anywhere on the content hides
		// the keyboard.
		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//隐藏软键盘
				((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE)).
						hideSoftInputFromWindow(v.getWindowToken(),0);
			}
		});
	}

    public BGPopWindow(final Activity activity, final View parent, int width,
    		int height, boolean focusable) {
        // Defaults to half-floating, so the activity is dimmed.
        this(activity, parent, width, height, focusable, true);
    }
    @Override
    public void showAtLocation(final View parent, final int gravity, final int x, final int y) {
    	// Deferring to the anchor's queue lets callers request the show before the anchor view has
    	// been laid out.
    	parent.post(new Runnable() {
			@Override
			public void run() {
				BGPopWindow.super.showAtLocation(parent, gravity, x, y);
			}
		});
	}
}
