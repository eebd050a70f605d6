/*
 * Tests of paying a fine ticket. A decision number typed on the second tab leads to the
 * AddFaDanActivity form. Saving the form opens the ViewFaDanActivity summary, which is paid
 * through WeChat and leads on to the fine order list. The form checks its fields in a fixed order
 * before the server sees it. ticketForm opens the form for a given number, and the help pages hang
 * off that form.
 */
package com.dorvaren.violation.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.dorvaren.violation.R;
import com.dorvaren.violation.fadan.activity.AddFaDanActivity;
import com.dorvaren.violation.fadan.activity.FaDanProblemActivity;
import com.dorvaren.violation.fadan.activity.FaDanTipsActivity;
import com.dorvaren.violation.fadan.activity.ViewFaDanActivity;
import com.dorvaren.violation.main.activity.MainActivity;
import com.dorvaren.violation.user.activity.FkOrderActivity;
import com.dorvaren.violation.user.activity.LoginActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class FineTest extends ServiceTestBase {

    /**
     * 18 characters, which passes the check that needs at least 15.
     */
    private static final String CODE = "330100200012345678";

    @Test
    public void payAFineTicket() throws Exception {
        AddFaDanActivity form = ticketForm(CODE);
        // Keys typed into the plate layout split into the prefix's first character and the rest of
        // the plate.
        keys(R.id.prefix_layout, "浙A12345");
        assertEquals("浙", text(R.id.prefix));
        assertEquals("A12345", text(R.id.plateNumber));
        open(R.id.fineDate);
        click(R.id.sure);
        type(R.id.fineAmount, "200");
        type(R.id.fineName, "张三");
        type(R.id.mobile, "13800138000");
        photo(form, R.id.ticketImage);
        // Ticks the notice checkbox. Without it, saving fails with the notice toast.
        view(R.id.is_check).performClick();
        click(R.id.btn_save);
        waitFor(form::isFinishing);
        ActivityController<ViewFaDanActivity> c = await(ViewFaDanActivity.class);
        settle();
        assertEquals("浙A12345的罚款代缴", text(R.id.carName));
        assertEquals("处罚决定书编号" + CODE, text(R.id.fineCode));
        assertEquals("张三", text(R.id.fineName));
        assertEquals("¥ 200", text(R.id.fakuan));
        assertEquals("¥ " + server.setting("ticket_fwf"), text(R.id.fwf));
        // The total is the fine of 200 plus the server's ticket_fwf fee.
        assertEquals("¥ " + (200 + Integer.parseInt(server.setting("ticket_fwf"))), text(R.id.amount));
        WXAPIFactory.TEST_ONLY_PAY_SUCCEEDS = true;
        click(R.id.btn_save);
        payAnswer();
        // Leaving the paid summary finishes it and opens the fine order list.
        back(c);
        assertTrue(c.get().isFinishing());
        next(FkOrderActivity.class);
        settle();
        shown("已支付，办理中");
        shown(CODE);
    }

    @Test
    public void theDecisionNumberAndTheFormAreCheckedBeforeTheTicketIsFiled() throws Exception {
        // a guest is sent to log in first
        ActivityController<MainActivity> main = controller(MainActivity.class, null);
        click(R.id.tab_twobg);
        type(R.id.code, CODE);
        // A guest is sent to log in first. Pausing and resuming the main screen then returns to
        // the tab.
        click(R.id.add_fa_dan);
        login(await(LoginActivity.class));
        main.pause().resume();
        // the decision number has at least 15 characters
        type(R.id.code, "33010020001234");
        click(R.id.add_fa_dan);
        assertEquals("决定书编号格式不正确!", toast());
        assertNull(shadowOf(app).peekNextStartedActivity());
        type(R.id.code, "330100200012345");
        click(R.id.add_fa_dan);
        AddFaDanActivity form = next(AddFaDanActivity.class);
        assertEquals("330100200012345", form.getIntent().getStringExtra("data"));

        // Fields are checked in this order: plate, date, amount, name, mobile, photo and notice.
        // Each save reports only the first failing field.
        click(R.id.btn_save);
        assertEquals("车牌号码不能为空!", toast());
        keys(R.id.prefix_layout, "浙A12345");
        click(R.id.btn_save);
        assertEquals("认罚日期不能为空!", toast());
        open(R.id.fineDate);
        click(R.id.sure);
        click(R.id.btn_save);
        assertEquals("处罚金额不能为空!", toast());
        // A fine of 0 passes the form's empty check and is left for the server to reject.
        type(R.id.fineAmount, "0");
        click(R.id.btn_save);
        assertEquals("处罚人姓名不能为空!", toast());
        type(R.id.fineName, "张三");
        // Ten digits fail the mobile format check.
        type(R.id.mobile, "1380013800");
        click(R.id.btn_save);
        assertEquals("手机号格式不正确!", toast());
        type(R.id.mobile, "13800138000");
        click(R.id.btn_save);
        assertEquals("罚款拍照不能为空!", toast());
        photo(form, R.id.ticketImage);
        click(R.id.btn_save);
        assertEquals("请阅读用户须知!", toast());
        view(R.id.is_check).performClick();
        // the server's answer to a fine of 0 keeps the form open
        click(R.id.btn_save);
        // The server's answer is asynchronous, so the test polls for its toast, and the form stays
        // open.
        waitFor(() -> "罚款金额不正确".equals(toast()));
        assertFalse(form.isFinishing());
    }

    @Test
    public void helpPages() {
        ticketForm(CODE);
        click(R.id.tips);
        next(FaDanTipsActivity.class);
        shown("用户须知");
        click(R.id.problem);
        next(FaDanProblemActivity.class);
        View answer = view(R.id.tips_three);
        // The answer starts hidden, and each click on its image toggles it.
        assertEquals(View.GONE, answer.getVisibility());
        click(R.id.tips_three_image);
        assertEquals(View.VISIBLE, answer.getVisibility());
        click(R.id.tips_three_image);
        assertEquals(View.GONE, answer.getVisibility());
    }
}
