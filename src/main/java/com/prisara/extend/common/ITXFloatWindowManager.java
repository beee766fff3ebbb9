/*
 * Builds and drives a full-screen popup that holds a WebView, kept in one lazily created
 * singleton. init must run first: it inflates the popup for the current activity and loads the
 * page, and a failed load reported through loadUrlFinished triggers a reload. show pushes the
 * stored router into the page, dims the activity window and centres the popup. showTipView records
 * that router and adds a tappable floating icon that calls show. initConfig, called after init,
 * switches the popup to a scale animation pivoting on a given rectangle; close dismisses but keeps
 * the popup for reuse, while destroy discards it.
 */
package com.prisara.extend.common;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;

import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.common.web.BGWebListener;
import com.prisara.extend.ui.ITXPopupWindow;
import com.prisara.extend.ui.ITXTipView;
import com.prisara.extend.web.ITXWebviewHelper;
import com.prisara.union.common.ITXLog;
import com.prisara.union.common.ITXSession;

/**
 * 浮标管理器
 */
public class ITXFloatWindowManager {

    /**
     * Created on the first getInstance call and never reset, so all callers share the popup,
     * listener, router and animation rectangle below.
     */
    private static ITXFloatWindowManager instance;

    private String url = "https://sdk-h5.example/h5/";

    private ITXPopupWindow popWindow;
    private BGWebListener webListener;
    private ITXTipView tipView;
    /**
     * Page route passed to updateRouter on each show; showTipView sets it, and while it is null
     * the default route is sent.
     */
    private String router = null;

    private ITXFloatWindowManager() {
    }

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public synchronized static ITXFloatWindowManager getInstance() {
        if (instance == null) {
            instance = new ITXFloatWindowManager();
        }
        return instance;
    }

    public void init() {
        // A call from any other thread re-posts itself to the main handler and returns at once, so
        // the popup does not exist yet when such a call returns.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            BGSession.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    init();
                }
            });
            return;
        }

        // Calling init again first tears down the previous popup and listener, so only one popup
        // exists at a time; an animator set by initConfig is lost with the old popup.
        if (popWindow != null) {
            destroy();
        }

        try {
            int layoutId = BGUIHelper.layoutID("biguo_webview_screen");
            View view = LayoutInflater.from(ITXSession.getCurrentActivity()).inflate(layoutId, null);
            // Full-screen and focusable, so the popup window can take key input such as the back
            // key handled below.
            popWindow = new ITXPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

            // 获得WebView的引用
            final WebView webView = view.findViewById(BGUIHelper.ID("bg_webview"));
            ITXWebviewHelper.setUpWebConfig(webView);

            // A transparent WebView lets the dimmed activity show around the page content.
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.getBackground().setAlpha(0);
            webView.loadUrl(url);

            // Only invoked through loadUrlFinished; a false result reloads the same URL, so
            // failures keep retrying for as long as the listener is set.
            webListener = new BGWebListener() {
                @Override
                public void onFinishWebLoad(boolean isSuccess) {
                    if (isSuccess) {
                        ITXLog.e("loading web suc.");
                    } else {
                        ITXLog.e("loading web failed, reloading.");
                        webView.loadUrl(url);
                    }
                }
            };
            webView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Back closes the popup and consumes the event; all other keys are left to
                        // the WebView.
                        close();
                        return true;
                    }
                    return false;
                }
            });

        } catch (Exception ex) {
            // Failures are only printed; if inflation failed, popWindow stays null and show logs
            // and returns.
            ex.printStackTrace();
        }
    }

    public void show() {

        // Also reached after destroy, which nulls the popup.
        if (popWindow == null) {
            ITXLog.e("popupWindow is nullPointObject, please init first.");
            return;
        }

        popWindow.setAnimationStyle(BGUIHelper.styleID("bg_popwin_bulletin_anim_style"));

        // The router is sent before the popup is shown, so the page can switch route while it is
        // still hidden.
        checkRouter();

        View rootView = ITXSession.getCurrentActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        // Dims the activity before the popup appears; the dismiss listener in ITXPopupWindow
        // restores the alpha and clears the dim flag.
        alterAlpha();
        popWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    private void checkRouter() {
        WebView webView = popWindow.getContentView().findViewById(BGUIHelper.ID("bg_webview"));

        // 转义路由中的反斜杠和单引号, 避免破坏 JS 字符串
        String js = "javascript:updateRouter('" + (router == null ? "advance" : router.replace("\\", "\\\\").replace("'", "\\'")) + "')";

        // Backslashes are escaped before quotes so the backslash added in front of a quote is not
        // doubled: router a'b\c becomes updateRouter('a\'b\\c'). evaluateJavascript exists from
        // API 19 (KitKat); older versions run the same javascript: URL through loadUrl.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(js, null);
        } else {
            webView.loadUrl(js);
        }
    }

    /**
     * Rectangle supplied by initConfig whose centre is the pivot of both scale animations; all
     * four stay 0 until initConfig runs.
     */
    private int vLocalX;
    private int vLocalY;
    private int vWidth;
    private int vHeight;

    /**
     * Needs the popup from init, because initAnimator uses popWindow.
     */
    public void initConfig(int x, int y, int width, int height) {
        this.vLocalX = x;
        this.vLocalY = y;
        this.vWidth = width;
        this.vHeight = height;

        initAnimator();
    }

    private void initAnimator() {
        // The window animation is turned off so that it does not run alongside the scale animation
        // on the content view.
        popWindow.setAnimationStyle(0);
        popWindow.setAnimatorListener(new ITXPopupWindow.AnimatorListener() {
            @Override
            public void animatorIn(final View parent) {
                BGSession.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The pivot is the rectangle's centre in absolute pixels: x=100 and
                        // width=60 give 130, and integer division means width 61 also gives 130.
                        int x = vLocalX + vWidth / 2;
                        int y = vLocalY + vHeight / 2;

                        ITXLog.e(vLocalX + "_" + vLocalY);
                        ITXLog.e(vWidth + "_" + vHeight);
                        ITXLog.e(x + "_" + y);

                        // Grows from zero to full size around the pivot over 200 ms; fill-after
                        // keeps the full-size end state.
                        ScaleAnimation fade_in = new ScaleAnimation(0.f, 1.f, 0.f,
                                1.f, Animation.ABSOLUTE, x, Animation.ABSOLUTE, y);

                        fade_in.setDuration(200);
                        fade_in.setFillAfter(true);
                        // setAnimation only attaches the animation, so it runs when the view is
                        // next drawn rather than at once.
                        popWindow.getContentView().setAnimation(fade_in);
                    }
                }, 1);
            }

            @Override
            public void animatorOut(View contentView) {
                int x = vLocalX + vWidth / 2;
                int y = vLocalY + vHeight / 2;

                // Mirror of the entry animation, shrinking to zero around the same pivot.
                ScaleAnimation fade_out = new ScaleAnimation(1.f, 0.f, 1.f,
                        0.f, Animation.ABSOLUTE, x, Animation.ABSOLUTE, y);

                fade_out.setDuration(200);
                fade_out.setFillAfter(true);

                fade_out.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The window is actually removed only here, after the 200 ms shrink, so it
                        // stays on screen until then.
                        popWindow.closePopWin();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                // Started at once, unlike the entry animation, because the view is already
                // visible.
                contentView.startAnimation(fade_out);
            }
        });
    }

    private void alterAlpha() {
        Activity activity = ITXSession.getCurrentActivity();
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Alpha 0.18 makes the activity window mostly transparent, and FLAG_DIM_BEHIND dims what
        // lies behind it; setAttributes applies both.
        lp.alpha = 0.18f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Hands a page-load result to the listener on the main thread; it does nothing before init or
     * after close or destroy has cleared the listener.
     */
    public void loadUrlFinished(final boolean flag) {
        if (webListener != null) {
            BGSession.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    // close or destroy may have cleared the listener since this was posted
                    if (webListener != null) {
                        webListener.onFinishWebLoad(flag);
                    }
                }
            });
        }
    }

    public void close() {
        // Posted to the main handler, so it runs after work already queued there; the popup object
        // is kept, so a later show can reuse it without init.
        BGSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (popWindow != null) {
                    popWindow.dismiss();
                }
                // Clearing the listener ends reload-on-failure, and only init sets it again.
                if (webListener != null) {
                    webListener = null;
                }
            }
        });
    }

    /**
     * Runs on the calling thread, unlike close, and nulls the popup, so show logs and returns
     * until init runs again.
     */
    public void destroy() {
        if (popWindow != null) {
            popWindow.dismiss();
            popWindow = null;
        }
        if (webListener != null) {
            webListener = null;
        }
    }

    public void showTipView(String router) {
        final View decorView = ITXSession.getCurrentActivity().getWindow().getDecorView();
        // Stored at once, before the posted work, so a show that follows uses this router even
        // before the tip view is added.
        this.router = router;
        // Posted to the decor view so the view work runs on the main thread after the current
        // message.
        decorView.post(new Runnable() {
            @Override
            public void run() {
                // Only one tip view is ever created; later calls just make it visible again.
                if (tipView != null) {
                    tipView.setVisibility(View.VISIBLE);
                } else {
                    tipView = new ITXTipView(ITXSession.getCurrentActivity());
                    tipView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap hides the icon and opens the popup with the router stored
                            // above.
                            tipView.setVisibility(View.GONE);
                            show();
                        }
                    });
                    // Added straight to the decor view, using the layout params and position set
                    // in ITXTipView.init.
                    ViewGroup root = (ViewGroup) decorView;
                    root.addView(tipView);
                }
            }
        });
    }
}
