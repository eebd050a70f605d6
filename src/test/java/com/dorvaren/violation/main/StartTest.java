/*
 * Tests of the launcher and of WeChat login. On a first start the launcher shows the agreement
 * popup after a delay of at least 1.5 s. Accepting opens the main screen and is remembered across
 * restarts, while declining or pressing Back finishes without starting anything. The agreement's
 * links open web pages. WeChat answers reach WXEntryActivity, which either keeps the logged-in
 * user or shows a toast.
 */
package com.dorvaren.violation.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorvaren.violation.R;
import com.dorvaren.violation.common.activity.WebDetailActivity;
import com.dorvaren.violation.main.activity.AppStartActivity;
import com.dorvaren.violation.main.activity.MainActivity;
import com.dorvaren.violation.user.activity.LoginActivity;
import com.dorvaren.violation.user.model.User;
import com.dorvaren.violation.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class StartTest extends ShellTestBase {

    /** Starts the launcher and waits for its agreement popup. */
    private AppStartActivity startWithAgreement() {
        // Wall-clock start, used to prove the popup does not show before 1500 ms.
        long begin = System.currentTimeMillis();
        AppStartActivity start = start(AppStartActivity.class);
        assertFalse(showing(R.id.tips));
        // The popup appears only after a delay, so the poll lets 300 ms pass before each check.
        waitFor(() -> { pass(300); return showing(R.id.tips); });
        assertTrue(System.currentTimeMillis() - begin >= 1500);
        return start;
    }

    @Test
    public void firstStartShowsAgreementAndAcceptingOpensMain() throws Exception {
        AppStartActivity start = startWithAgreement();
        assertTrue(text(R.id.tips).contains("《用户服务协议》"));
        click(R.id.btn_yes);
        MainActivity main = next(MainActivity.class);
        assertTrue(start.isFinishing());
        assertNotNull(main.findViewById(R.id.fragment_container));
        // a later start goes straight to the main screen
        restart();
        AppStartActivity again = start(AppStartActivity.class);
        waitFor(() -> { pass(300); return again.isFinishing(); });
        nextIntent(MainActivity.class);
        assertFalse(showing(R.id.tips));
        // Back during the delay leaves the app: the main screen does not open after it
        AppStartActivity left = start(AppStartActivity.class);
        left.onBackPressed();
        assertTrue(left.isFinishing());
        // Sleeps past the 1500 ms delay, so a pending start of the main screen would have fired.
        Thread.sleep(1800);
        settle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void agreementLinksOpenPagesAndDecliningClosesTheApp() {
        AppStartActivity start = startWithAgreement();
        Spanned tips = (Spanned) ((TextView) view(R.id.tips)).getText();
        Map<String, String> opened = new HashMap<>();
        // Clicks each clickable span and maps its text to the URL the opened page loads. The map
        // equality then requires exactly these two links.
        for (ClickableSpan link : tips.getSpans(0, tips.length(), ClickableSpan.class)) {
            link.onClick(view(R.id.tips));
            WebDetailActivity page = next(WebDetailActivity.class);
            opened.put(tips.subSequence(tips.getSpanStart(link), tips.getSpanEnd(link)).toString(),
                    shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        }
        Map<String, String> pages = new HashMap<>();
        pages.put("《用户服务协议》", "http://app.example/agreement.html");
        pages.put("《隐私保护政策》", "http://app.example/privacy1_main.html");
        assertEquals(pages, opened);
        click(R.id.btn_no);
        assertTrue(start.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        // nothing was saved: the next start asks again
        restart();
        startWithAgreement();
    }

    @Test
    public void weChatLoginKeepsTheUser() {
        MainActivity main = start(MainActivity.class);
        tap(main, R.id.tab_fivebg);
        assertEquals("登录/注册", ((TextView) main.findViewById(R.id.nikename)).getText().toString());
        tap(main, R.id.vip_center);
        User user = login(await(LoginActivity.class));
        assertFalse(user.getToken().isEmpty());
        // the me tab heard the refresh broadcast and shows the logged-in state
        waitFor(() -> main.findViewById(R.id.btn_cancel).getVisibility() == View.VISIBLE
                && !"登录/注册".equals(((TextView) main.findViewById(R.id.nikename)).getText().toString()));
        // the user survives a restart
        restart();
        // Token and openId read after the restart must equal those from the login.
        assertEquals(user.getToken(), user().getToken());
        assertEquals(user.getOpenId(), user().getOpenId());
    }

    @Test
    public void weChatCancelAndRefusalShowTheirToasts() {
        int[] codes = {BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED};
        String[] toasts = {"用户取消!", "用户拒绝!"};
        for (int i = 0; i < codes.length; i++) {
            // Builds the answer WeChat would send, with a command type and an error code in the
            // SDK's extra keys.
            Intent answer = new Intent(app, WXEntryActivity.class)
                    .putExtra("_wxapi_command_type", 1)
                    .putExtra("_wxapi_baseresp_errcode", codes[i]);
            WXEntryActivity entry = start(WXEntryActivity.class, answer);
            assertTrue(entry.isFinishing());
            assertEquals(toasts[i], toast());
            assertNull(shadowOf(app).getNextStartedActivity());
        }
        // Neither answer may log a user in.
        assertNull(user());
    }
}
