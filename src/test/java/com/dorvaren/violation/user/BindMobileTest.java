/*
 * Robolectric tests of binding a mobile number. The first test buys a membership through the
 * server and opens the me tab, then follows the gas entry to the bind screen. It requests a code,
 * watches the resend countdown run out, and binds with the code the server recorded. It then
 * checks that both gas entries pass the bound number on. The second test checks the refusals for
 * an empty number, a malformed number, a missing code and a wrong code.
 */
package com.dorvaren.violation.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvaren.violation.R;
import com.dorvaren.violation.index.activity.BindMobileActivity;
import com.dorvaren.violation.index.activity.GasListActivity;
import com.dorvaren.violation.main.activity.MainActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class BindMobileTest extends UserTestBase {

    @Test
    public void boundMobileReachesTheHomeAndMeTabs() {
        login();
        // A paid yearly membership, so the gas entry leads to binding rather than to the
        // membership page it opens for other users.
        call("index/Wechat/vippay_new", "year", "1", "paytype", "app");
        notifyPaid();
        ActivityController<MainActivity> c = openMe();
        MainActivity main = c.get();
        tap(me(main, R.id.clickJiayou));
        BindMobileActivity bind = next(BindMobileActivity.class);
        type(R.id.mobile, "13900000001");
        click(R.id.btn_send_code);
        waitFor(() -> text(R.id.btn_send_code).endsWith("秒"));
        assertEquals("短信发送成功", toast());
        String code = server.lastSmsCode("13900000001");
        assertNotNull(code);
        // After 58 s the button still counts down, and after 3 s more it reads 获取验证码 again, so the
        // countdown ends between 58 and 61 s.
        pass(58000);
        assertTrue(text(R.id.btn_send_code).endsWith("秒"));
        pass(3000);
        assertEquals("获取验证码", text(R.id.btn_send_code));
        type(R.id.code, code);
        click(R.id.btn_bind_mobile);
        waitFor(bind::isFinishing);
        assertEquals("绑定成功", toast());

        c.pause().resume();
        // Waits until the stored user carries the new number before tapping the gas entry again.
        waitFor(() -> "13900000001".equals(user().getMobile()));
        settle();
        tap(me(main, R.id.clickJiayou));
        assertEquals("13900000001", nextIntent(GasListActivity.class).getStringExtra("mobile"));
        click(R.id.tab_onebg);
        settle();
        // The home tab's own gas button must pass the same bound number.
        tap(main.getSupportFragmentManager().findFragmentByTag("tab_one").getView().findViewById(R.id.btn_yhjy));
        assertEquals("13900000001", nextIntent(GasListActivity.class).getStringExtra("mobile"));
    }

    @Test
    public void bindingChecksTheNumberAndTheCode() {
        login();
        BindMobileActivity bind = start(BindMobileActivity.class);
        click(R.id.btn_send_code);
        assertEquals("请输入手机号码!", toast());
        type(R.id.mobile, "1390000000");
        click(R.id.btn_send_code);
        assertEquals("手机号格式不正确!", toast());
        settle();
        assertNull(server.lastSmsCode("1390000000"));
        type(R.id.mobile, "13900000002");
        click(R.id.btn_bind_mobile);
        assertEquals("请输入验证码!", toast());
        click(R.id.btn_send_code);
        waitFor(() -> server.lastSmsCode("13900000002") != null);
        String code = server.lastSmsCode("13900000002");
        // Picks a code that is certain to differ from the one sent.
        type(R.id.code, code.equals("000000") ? "111111" : "000000");
        click(R.id.btn_bind_mobile);
        waitFor(() -> "验证码错误".equals(toast()));
        assertFalse(bind.isFinishing());
    }
}
