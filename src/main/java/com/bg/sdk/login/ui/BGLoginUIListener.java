/*
 * Lets a login screen ask its host to switch to screen ui_id, with optional data.
 */
package com.bg.sdk.login.ui;

/**
 * 登录界面切换回调
 */
public interface BGLoginUIListener {
    void onUIChange(int ui_id, Object objects);
}
