/*
 * Robolectric tests that drive the SDK login screens by tapping and typing into their views
 * against the test backend, then check the listener's answers, toasts, BGSession and the saved
 * account history. showLogin registers a listener that appends each answer's "info" value to
 * answers and the windows() count at that moment to windowsAtAnswer. answerTo taps a button and
 * returns the first answer that arrived after the tap. Tests that change backend.initData()
 * restore it in a finally block so later tests see the default flags.
 */
package com.bg.sdk.login;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bg.sdk.BGSDK;
import com.bg.sdk.SdkTestSupport;
import com.bg.sdk.common.BGAnimationUtils;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGSDCardHelper;
import com.bg.sdk.common.helper.BGUIHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BGLoginTest extends SdkTestSupport {
    /**
     * One entry per listener call: a BGLoginInfo on success or the error text on failure, as the
     * tests cast or compare it.
     */
    private final List<Object> answers = new ArrayList<>();
    /**
     * Parallel to answers: index i holds the window count seen when answer i arrived.
     */
    private final List<Integer> windowsAtAnswer = new ArrayList<>();

    private void showLogin() {
        BGSDK.login((result, status) -> {
            answers.add(result.get("info"));
            windowsAtAnswer.add(windows().size());
        });
        // Lets the posted work run so the login views exist before the test looks for them.
        idle();
    }

    /** Taps the button and waits for the listener's next answer. */
    private Object answerTo(String button) {
        // Remembers the count before the tap so that an earlier answer is never returned. For
        // example, with two answers already recorded, before is 2, the wait ends at size 3, and
        // answers.get(2) is this tap's answer.
        int before = answers.size();
        click(find(button));
        waitFor(() -> answers.size() > before);
        return answers.get(before);
    }

    private static String text(String key) {
        // Casts without checking, so a key that matches no TextView fails the test with an
        // exception rather than an assertion.
        return ((TextView) find(key)).getText().toString();
    }

    private static void assertToast(String toast) {
        // Runs pending work first, so a toast posted to the main looper is already counted as the
        // latest.
        idle();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accountLoginKeepsTheAccountInTheHistory() {
        backend.addAccount("player01", "right1");
        startGame();
        showLogin();
        // The empty account is reported before the password is checked; the password toast appears
        // only once an account is typed.
        click(find("bg_tv_user"));
        click(find("bg_btn_enter"));
        assertToast("请输入手机号码/账号");
        type("bg_et_phone", "player01");
        click(find("bg_btn_enter"));
        assertToast("请输入密码");
        type("bg_et_pwd", "wrong1");
        // A wrong password comes back as the backend's error text with its status code, leaves no
        // session, and keeps the screen open for another try.
        assertEquals("账号或密码错误:401", answerTo("bg_btn_enter"));
        assertToast("账号或密码错误:401");
        assertNull(BGSession.getLoginInfo());
        assertNotNull(find("bg_btn_enter"));
        type("bg_et_pwd", "right1");
        BGLoginInfo info = (BGLoginInfo) answerTo("bg_btn_enter");
        assertEquals("player01", info.getAccount());
        assertSame(info, BGSession.getLoginInfo());
        // After a success the screen's removal is posted, so it is gone only after idle.
        idle();
        assertNull(find("bg_btn_enter"));

        showLogin();
        // The fields are cleared so the values seen after choosing a row can only have come from
        // the history.
        type("bg_et_phone", "");
        type("bg_et_pwd", "");
        click(find("bg_iv_more"));
        ListView list = (ListView) find("bg_listview");
        View row = list.getChildAt(0);
        // One row only: the history holds player01 once, from the successful login.
        assertEquals(1, list.getCount());
        assertEquals("player01", ((TextView) row.findViewById(BGUIHelper.ID("bg_textview"))).getText().toString());
        list.performItemClick(row, 0, 0);
        assertEquals("player01", text("bg_et_phone"));
        assertEquals("right1", text("bg_et_pwd"));
        assertFalse(list.isShown());

        click(find("bg_iv_more"));
        // Deleting a row asks for confirmation first; confirming empties both the open list's
        // adapter and the stored history.
        click(list.getChildAt(0).findViewById(BGUIHelper.ID("bg_clear")));
        assertNotNull(find("确认删除[player01]记录？"));
        click(find("bg_btn_confirm"));
        assertNull(find("确认删除[player01]记录？"));
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(BGLoginInfoManager.loadAccountHistory().isEmpty());
    }

    @Test
    public void oneTapRegistrationLogsInWithTheNewAccountAndSavesItsImage() {
        // The storage permission is granted so the account screenshot can be written to the SDK
        // folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        startGame();
        showLogin();
        File folder = new File(BGSDCardHelper.FOLDER_PATH);
        // Counts existing images, or 0 if the folder does not exist yet, so the later check is
        // relative and holds when earlier tests left files.
        int images = folder.exists() ? folder.list().length : 0;
        // These views are looked up before the tap because the login screen is closed afterwards,
        // which find then reports as null.
        View root = find("bg_btn_quick").getRootView();
        TextView shownAccount = root.findViewById(BGUIHelper.ID("bg_tv_account"));
        TextView shownPwd = root.findViewById(BGUIHelper.ID("bg_tv_pwd"));
        View quickScreen = root.findViewById(BGAnimationUtils.ANIMATION_LOGIN_QUICK);
        BGLoginInfo info = (BGLoginInfo) answerTo("bg_btn_quick");
        String account = info.getAccount();
        // The listener ran while windows() reported exactly one window.
        assertEquals(Integer.valueOf(1), windowsAtAnswer.get(0));
        assertSame(info, BGSession.getLoginInfo());
        assertEquals(View.VISIBLE, quickScreen.getVisibility());
        assertEquals("账号：" + account, shownAccount.getText().toString());
        // The screen shows the generated account and the password the backend holds for it, each
        // after its fixed label.
        assertEquals("密码：" + backend.password(account), shownPwd.getText().toString());
        assertToast("已成功保存账号截图！");
        assertEquals(images + 1, folder.list().length);
        assertNull(find("bg_btn_quick"));
    }

    /**
     * Phone login is the first screen: the code field is present and the forgot-password link is
     * not.
     */
    @Test
    public void phoneLoginSendsACodeAndChecksIt() {
        startGame();
        showLogin();
        assertNotNull(find("bg_et_code"));
        assertNull(find("bg_tv_forget"));
        type("bg_et_phone", "");
        click(find("获取验证码"));
        assertToast("请输入手机号码");
        type("bg_et_phone", "13800138000");
        TextView button = (TextView) find("获取验证码");
        click(button);
        // Both conditions are awaited: the backend has issued a code and the button is disabled
        // while its countdown text shows.
        waitFor(() -> backend.smsCode("13800138000") != null && !button.isEnabled());
        assertTrue(button.getText().toString().startsWith("已发送("));
        // Picks a code that cannot match: "111111" if the real code happens to be "000000",
        // otherwise "000000".
        type("bg_et_code", "000000".equals(backend.smsCode("13800138000")) ? "111111" : "000000");
        assertEquals("验证码错误:401", answerTo("bg_btn_enter"));
        type("bg_et_code", backend.smsCode("13800138000"));
        // With the right code the phone number itself is the logged-in account.
        assertEquals("13800138000", ((BGLoginInfo) answerTo("bg_btn_enter")).getAccount());
    }

    @Test
    public void forgotPasswordChangesItAndLoginOutShowsTheLoginAgain() {
        backend.addAccount("13900139000", "old123");
        startGame();
        showLogin();
        click(find("bg_tv_user"));
        click(find("bg_tv_forget"));
        type("bg_et_phone", "13900139000");
        click(find("获取验证码"));
        waitFor(() -> backend.smsCode("13900139000") != null);
        type("bg_et_code", backend.smsCode("13900139000"));
        type("bg_et_pwd", "new456");
        click(find("确认修改"));
        // Seeing the forgot-password link again means the flow returned to the account screen
        // after the change.
        waitFor(() -> find("bg_tv_forget") != null);
        assertEquals("new456", backend.password("13900139000"));

        type("bg_et_phone", "13900139000");
        type("bg_et_pwd", "old123");
        // The old password is rejected, so the backend really replaced it.
        assertEquals("账号或密码错误:401", answerTo("bg_btn_enter"));
        type("bg_et_pwd", "new456");
        assertTrue(answerTo("bg_btn_enter") instanceof BGLoginInfo);

        // loginOut clears the session at once; the login screen is shown again only after idle,
        // with the last account already filled in.
        BGSDK.loginOut();
        assertNull(BGSession.getLoginInfo());
        idle();
        assertNotNull(find("bg_tv_forget"));
        assertEquals("13900139000", text("bg_et_phone"));
    }

    @Test
    public void loginOutBeforeTheGameLoggedInStillLogsIn() throws Exception {
        // The private static listener is cleared by reflection; null as the target works because
        // the field is static. This stands for a game that has never set a login listener.
        Field gameListener = BGSDK.class.getDeclaredField("loginListener");
        gameListener.setAccessible(true);
        gameListener.set(null, null);
        backend.addAccount("player02", "right2");
        startGame();
        BGSDK.loginOut();
        idle();
        type("bg_et_phone", "player02");
        type("bg_et_pwd", "right2");
        click(find("bg_btn_enter"));
        // With no game listener there is no answer to wait for, so the test waits on the session
        // instead.
        waitFor(() -> BGSession.getLoginInfo() != null);
        idle();
        assertNull(find("bg_btn_enter"));
    }

    @Test
    public void theAgreementRowMustBeTickedAndItsPrivacyLinkOpensTheInitUrl() {
        String privacy = backend.url() + "/v2/h5/privacy";
        // Set before startGame so the init response carries the privacy URL; the finally block
        // puts the default back.
        backend.initData().put("privacy_url", privacy);
        try {
            startGame();
            // The show_agreement flag is written into the app's manifest meta-data through
            // Robolectric's package manager, between startGame and showLogin.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                    .applicationInfo.metaData.putString("show_agreement", "1");
            showLogin();
            click(find("bg_tv_user"));
            // Without ticking the agreement the one-tap entry only shows a toast and does not log
            // in.
            click(find("bg_tv_quick"));
            assertToast("请先阅读并同意用户协议/隐私政策~");
            assertNull(BGSession.getLoginInfo());

            click(find("bg_tv_privacy"));
            assertEquals(privacy, shadowOf((WebView) find("bg_webview")).getLastLoadedUrl());
            assertEquals("隐私政策", text("bg_textview"));
            // Closing the privacy page removes the web view and returns to the account screen.
            click(find("bg_btn_read"));
            assertNull(find("bg_webview"));
            assertNotNull(find("bg_tv_forget"));
        } finally {
            backend.initData().put("privacy_url", "");
        }
    }

    @Test
    public void initFlagsHideTheOneTapAndPhoneEntries() {
        // With visitor registration off, the one-tap button is missing on both the phone screen
        // and the account screen.
        backend.initData().put("is_visitor_reg", 0);
        try {
            startGame();
            showLogin();
            assertNotNull(find("bg_et_code"));
            assertNull(find("bg_btn_quick"));
            click(find("bg_tv_user"));
            assertNull(find("bg_tv_quick"));

            backend.initData().put("is_visitor_reg", 1);
            backend.initData().put("is_phone_reg", 0);
            // startGame is called again so that the changed init flags are read before the next
            // showLogin.
            startGame();
            showLogin();
            assertNotNull(find("bg_tv_quick"));
            assertNull(find("bg_btn_phone"));
        } finally {
            backend.initData().put("is_visitor_reg", 1);
            backend.initData().put("is_phone_reg", 1);
        }
    }
}
