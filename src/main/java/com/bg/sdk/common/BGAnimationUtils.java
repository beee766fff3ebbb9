/*
 * Builds the horizontal slide animations for switching login views, choosing the direction by
 * comparing the numeric view ids.
 */
package com.bg.sdk.common;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 登录界面切换动画；常量同时作为各登录视图的 id，大小即导航顺序
 */
public class BGAnimationUtils {
    public static final int ANIMATION_LOGIN_AGREEMENT = 1;
    public static final int ANIMATION_LOGIN_FORGET_PASSWORD = 2;
    public static final int ANIMATION_LOGIN_PHONE = 3;
    public static final int ANIMATION_LOGIN_USER = 4;
    public static final int ANIMATION_LOGIN_QUICK = 5;

    private static final long DURATION = 300;

    /**
     * 进入动画：往后走从右边进入，往回走从左边进入
     */
    public static Animation loadLoginEntryAnimation(int nextId, int lastId) {
        // Example: going from quick (5) to phone (3) gives nextId < lastId, so fromX is -1 and the
        // view slides in from the left.
        float fromX = nextId > lastId ? 1f : -1f;
        return slide(fromX, 0f);
    }

    /**
     * 退出动画：往后走向左边离开，往回走向右边离开
     */
    public static Animation loadLoginOutAnimation(int lastId, int nextId) {
        // Uses the same comparison as the entry animation, so paired calls move both views the
        // same way; going forward from 3 to 4 gives -1, leaving to the left.
        float toX = nextId > lastId ? -1f : 1f;
        return slide(0f, toX);
    }

    private static Animation slide(float fromX, float toX) {
        // Offsets are fractions of the parent width, and y stays 0, so the motion is purely
        // horizontal.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        animation.setDuration(DURATION);
        return animation;
    }
}
