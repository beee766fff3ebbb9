/*
 * Base for login screens. Subclasses build their view in createUI, which getView calls on first
 * use and then reuses. The context and login listener are kept for subclasses.
 */
package com.bg.sdk.common.ui;

import android.content.Context;
import android.view.View;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.login.ui.BGLoginUIListener;

/**
 * 登录界面的基类：首次 getView() 时创建视图，之后复用
 */
public abstract class BGUI {
    protected Context context;
    protected BGLoginUIListener uiListener;
    private View mView;

    public BGUI(Context context, BGLoginUIListener listener) {
        this.context = context;
        this.uiListener = listener;
    }

    /**
     * 子类创建自己的视图
     */
    protected abstract View createUI();

    public View getView() {
        if (mView == null) {
            // If createUI returns null, it runs again on the next getView.
            mView = createUI();
        }
        return mView;
    }

    protected void toast(String msg) {
        BGLog.toast(msg);
    }
}
