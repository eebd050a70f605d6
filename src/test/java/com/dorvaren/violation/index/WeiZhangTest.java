/*
 * Robolectric tests that drive the violation screen opened from a car's row on the home tab. They
 * cover the listed violations with their totals, ticking rows, the points limit on handling, the
 * answers that send the user to edit the car or open VIP, the payment form paid through WeChat,
 * and that form's field checks. The payForm and fillForm helpers run in that order: query the car,
 * tick rows 0 and 1, tap handle, wait for the form, then fill it. The test that pays sets the
 * static WXAPIFactory.TEST_ONLY_PAY_SUCCEEDS flag.
 */
package com.dorvaren.violation.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.dorvaren.violation.R;
import com.dorvaren.violation.common.activity.BigViewListActivity;
import com.dorvaren.violation.index.activity.AddWeiZhangActivity;
import com.dorvaren.violation.index.activity.EditCarActivity;
import com.dorvaren.violation.index.activity.WeiZhangActivity;
import com.dorvaren.violation.main.activity.MainActivity;
import com.dorvaren.violation.main.model.Car;
import com.dorvaren.violation.user.activity.WzOrderActivity;
import com.dorvaren.violation.vip.activity.OpenVipActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class WeiZhangTest extends IndexTestBase {

    /** Ticks or unticks the list rows at these positions. */
    private void choose(WeiZhangActivity wz, int... rows) {
        // Each click toggles the row's checkbox, so choosing the same rows twice unticks them.
        for (int r : rows) {
            row(wz, R.id.weizhang_list, r).findViewById(R.id.is_check).performClick();
        }
    }

    @Test
    public void queryListsViolationsWithTotalsAndChosenOnesGoToPayment() {
        MainActivity main = home();
        addCar(main, "粤B12345", "123456", "123456");
        WeiZhangActivity wz = query(main, "粤B12345");
        assertEquals("粤B12345", text(wz, R.id.carName));
        assertEquals(3, ((ListView) wz.findViewById(R.id.weizhang_list)).getCount());
        // The three totals match the home row's later tips: 3 violations, a fine of 600 and 12
        // points.
        assertEquals("3 600.0 12", text(wz, R.id.wzts) + " " + text(wz, R.id.fkje) + " " + text(wz, R.id.kf));
        assertTrue(wz.findViewById(R.id.bottom_layout).isShown());
        View first = row(wz, R.id.weizhang_list, 0);
        assertEquals("罚款200元 扣3分 原价50 VIP20元", text(first, R.id.wzfk) + " " + text(first, R.id.wzjf) + " "
                + text(first, R.id.serviceCharge1) + " " + text(first, R.id.serviceCharge2));
        assertEquals("如需办理联系客服", text(row(wz, R.id.weizhang_list, 2), R.id.serviceCharge));

        choose(wz, 0, 1);
        // Row 0 is 200 and 3 points, so rows 0 and 1 give 400.0 and 6. That leaves row 2 with 200
        // and 6 points.
        assertEquals("2 400.0 6", text(wz, R.id.check_wzts) + " " + text(wz, R.id.check_fkje) + " " + text(wz, R.id.check_kf));
        // a recycled row shows the tick of the violation it now holds
        ListView list = wz.findViewById(R.id.weizhang_list);
        // Passes the ticked row 0 view as the convert view for position 2, so the adapter must
        // reset the checkbox and not keep the recycled tick.
        View reused = list.getAdapter().getView(2, row(wz, R.id.weizhang_list, 0), list);
        assertFalse(((CheckBox) reused.findViewById(R.id.is_check)).isChecked());
        tap(wz, R.id.btn_take);
        Intent take = nextIntent(AddWeiZhangActivity.class);
        // The extra joins the chosen violations' ids with commas, in row order.
        assertEquals("9001,9002", take.getStringExtra("clbhs"));
        assertEquals(((Car) wz.getIntent().getSerializableExtra("data")).getId(),
                take.getStringExtra("carid"));
    }

    @Test
    public void handlingNeedsChosenRowsOfAtMostElevenPoints() {
        MainActivity main = home();
        addCar(main, "粤B12345", "123456", "123456");
        WeiZhangActivity wz = query(main, "粤B12345");
        tap(wz, R.id.btn_take);
        assertEquals("请选择需要办理的违章!", toast());
        // All three rows add up to 3 + 3 + 6 = 12 points, which is over the limit of 11.
        choose(wz, 0, 1, 2);
        tap(wz, R.id.btn_take);
        assertEquals("单次办理违章扣分不能超过11分!", toast());
        // Clicking the same three rows again unticks them, so handling once more finds nothing
        // chosen.
        choose(wz, 0, 1, 2);
        tap(wz, R.id.btn_take);
        assertEquals("请选择需要办理的违章!", toast());
        // None of the three taps may have started a screen.
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void queryAnswersEditFirstCountsOnlyAndVipNeeded() {
        MainActivity main = home();
        // The second value differs from the passing cars' "123456", and the home row shows the
        // error tips for it.
        View car = addCar(main, "粤B12345", "654321", "123456");
        assertEquals("车架号或发动机号有误，请修改", text(car, R.id.tips));
        WeiZhangActivity wrong = query(main, "粤B12345");
        assertEquals("车辆信息填写错误 ", text(top(), R.id.message));
        // The edit button finishes the violation screen and opens the car editor.
        tap("去修改");
        assertTrue(wrong.isFinishing());
        EditCarActivity edit = next(EditCarActivity.class);
        fill(edit, R.id.vin, "123456");
        tap(edit, R.id.btn_save);
        // Saving is asynchronous, so the test polls until the home row shows the counts the
        // corrected car now gets.
        waitFor(() -> "违章3条 扣12分 罚款600元".equals(text(homeRow(main, "粤B12345"), R.id.tips)));

        // With one free query, the next query lists the violations and the one after it gets the
        // VIP dialog instead.
        setting("wz_free_queries", "1");
        assertEquals(3, ((ListView) query(main, "粤B12345").findViewById(R.id.weizhang_list)).getCount());
        WeiZhangActivity more = query(main, "粤B12345");
        assertEquals("非VIP车辆每天可免费查看1次违章详情，开通VIP后不限次数",
                text(top(), R.id.message));
        tap("成为VIP");
        nextIntent(OpenVipActivity.class);
        assertTrue(more.isFinishing());

        // The server answers this car with counts only: the list stays hidden and tips2 gives the
        // split, 2 local plus 1 elsewhere.
        addCar(main, "川A66666", "1234", "1234");
        WeiZhangActivity counts = query(main, "川A66666");
        assertEquals("3", text(counts, R.id.wzts));
        assertEquals("共3条违章，本地2条，外地1条", text(counts, R.id.tips2));
        assertFalse(counts.findViewById(R.id.weizhang_list).isShown());
    }

    /** From the car's row on the home tab to the payment form of its first two violations. */
    private ActivityController<AddWeiZhangActivity> payForm(MainActivity main) {
        // Needs the car "粤B12345" to have been added on this main screen already.
        WeiZhangActivity wz = query(main, "粤B12345");
        choose(wz, 0, 1);
        tap(wz, R.id.btn_take);
        ActivityController<AddWeiZhangActivity> form = await(AddWeiZhangActivity.class);
        // The form loads the chosen violations asynchronously, so the test waits until its count
        // reads (2).
        waitFor(() -> "(2)".equals(text(form.get(), R.id.length)));
        return form;
    }

    private void fillForm(AddWeiZhangActivity pay) throws Exception {
        // Fills two photos and then four text fields, so every check in paymentFormChecksEachField
        // passes.
        photo(pay, R.id.xszzp);
        photo(pay, R.id.jszzp);
        fill(pay, R.id.licenceNumber, "440301199001011234");
        fill(pay, R.id.licenceCode, "440300123456");
        fill(pay, R.id.name, "张三");
        fill(pay, R.id.mobile, "13800138000");
    }

    @Test
    public void chosenViolationsArePaidThroughWeChatAndThenShownInOrders() throws Exception {
        MainActivity main = home();
        addCar(main, "粤B12345", "123456", "123456");
        ActivityController<AddWeiZhangActivity> form = payForm(main);
        AddWeiZhangActivity pay = form.get();
        // Fine 400 plus service fee 100 gives a total of 500.
        assertEquals("粤B12345 ¥400 ¥100 ¥500", text(pay, R.id.carName) + " " + text(pay, R.id.fkje) + " "
                + text(pay, R.id.fwf) + " " + text(pay, R.id.heji));
        assertEquals(2, ((ListView) pay.findViewById(R.id.illegals_list)).getCount());
        // The tips link opens the picture viewer with a single picture.
        tap(pay, R.id.tips1);
        assertEquals("1/1", text(next(BigViewListActivity.class), R.id.item_count));
        fillForm(pay);
        // A photo's tag holds the uploaded path, so the picture is uploaded before the form is
        // submitted.
        assertTrue(pay.findViewById(R.id.xszzp).getTag().toString().contains("/upload/"));
        tap(pay, R.id.btn_take);
        // The pay flag is not yet set to true here, and the payment answer ends as a user cancel.
        payAnswer();
        assertEquals("用户取消!", toast());

        // The order from the first submission still stands unpaid, so submitting again brings a
        // dialog to finish paying.
        tap(pay, R.id.btn_take);
        waitFor(() -> top().findViewById(R.id.sure) != null);
        assertEquals("您已提交过这些违章的订单，请完成支付", text(top(), R.id.message));
        // Payment answers succeed from this point on.
        WXAPIFactory.TEST_ONLY_PAY_SUCCEEDS = true;
        tap("确定");
        payAnswer();
        assertEquals("支付成功!", toast());
        // The move to the order list happens when the form screen is paused and resumed after a
        // successful payment.
        form.pause().resume();
        next(WzOrderActivity.class);
        assertTrue(pay.isFinishing());

        // The same two violations are now being handled, so a new form's submission gets a dialog
        // that leads to the orders.
        AddWeiZhangActivity again = payForm(main).get();
        fillForm(again);
        tap(again, R.id.btn_take);
        waitFor(() -> top().findViewById(R.id.sure) != null);
        assertEquals("所选违章已在办理中，请在订单中查看", text(top(), R.id.message));
        tap("确定");
        next(WzOrderActivity.class);
        assertTrue(again.isFinishing());

        MainActivity later = start(MainActivity.class);
        // A fresh main screen polls until its ticker names the recent handling.
        waitFor(() -> "用户微信车主 刚刚办理了违章代缴".equals(text(later, R.id.tipsShow)));
    }

    @Test
    public void paymentFormChecksEachField() throws Exception {
        MainActivity main = home();
        addCar(main, "粤B12345", "123456", "123456");
        AddWeiZhangActivity pay = payForm(main).get();
        tap(pay, R.id.btn_take);
        assertEquals("行驶证正面照片不能为空!", toast());
        photo(pay, R.id.xszzp);
        // Each step pairs the toast expected next with the value that clears it, and null means
        // the field takes a photo. The fields array runs in parallel. The last mobile has 10
        // digits, so it still fails at the final tap.
        String[][] steps = {{"驾驶证号不能为空!", "440301199001011234"}, {"档案编号不能为空!", "440300123456"},
                {"驾驶证正面不能为空!", null}, {"姓名不能为空!", "张三"}, {"手机号格式不正确!", "1380013800"}};
        int[] fields = {R.id.licenceNumber, R.id.licenceCode, R.id.jszzp, R.id.name, R.id.mobile};
        for (int i = 0; i < steps.length; i++) {
            tap(pay, R.id.btn_take);
            assertEquals(steps[i][0], toast());
            if (steps[i][1] == null) {
                photo(pay, fields[i]);
            } else {
                fill(pay, fields[i], steps[i][1]);
            }
        }
        tap(pay, R.id.btn_take);
        assertEquals("手机号格式不正确!", toast());
        // No step may have started a screen.
        assertNull(shadowOf(app).peekNextStartedActivity());
    }
}
