/*
 * Tests the five order lists reached from the me tab. Each test logs in, creates one order through
 * `call` (the same server request a form screen sends) and opens its list with `openList`.
 * `tabsAndPay` then checks that the tabs filter that order, pays it and checks that it has moved
 * to the paid tab. Pausing and resuming the list's controller makes the list reload from the
 * server, so the order's new state shows. The last test covers an empty list and a cancelled
 * payment, where the order keeps its pay button.
 */
package com.dorvaren.violation.user;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.dorvaren.violation.R;
import com.dorvaren.violation.main.activity.MainActivity;
import com.dorvaren.violation.user.activity.ArtificialWeizhangOrderActivity;
import com.dorvaren.violation.user.activity.BhzOrderActivity;
import com.dorvaren.violation.user.activity.FkOrderActivity;
import com.dorvaren.violation.user.activity.NjOrderActivity;
import com.dorvaren.violation.user.activity.WzOrderActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class OrderListsTest extends UserTestBase {

    @Test
    public void annualInspectionOrderIsPaidFromItsList() throws Exception {
        login();
        // The inspection request needs the id of one of the user's cars, so `car()` adds a car
        // first and reads back its id.
        call("index/carserver/examine", "carid", car(), "cartype", "1", "name", "王五", "mobile", "13800000003",
                "area", "广东省深圳市南山区", "address", "科技园一路");
        // `state_0` is passed as the tab that lists every order, which `tabsAndPay` checks last.
        // The status view and the paid text differ by order type.
        tabsAndPay(openList(R.id.clickNjOrder, NjOrderActivity.class), R.id.state_0, R.id.paystatus, "已支付，办理中");
    }

    @Test
    public void licenceRenewalOrderIsPaidFromItsList() {
        login();
        call("index/carserver/savehuanzheng", "type", "1", "licensenumber", "440301199001011234", "name", "王五",
                "mobile", "13800000003", "startdate", "2020-05-20", "area", "广东省深圳市南山区", "address", "科技园一路");
        tabsAndPay(openList(R.id.clickBhzOrder, BhzOrderActivity.class), R.id.state_0, R.id.paystatus, "已支付，办理中");
    }

    @Test
    public void fineOrderIsPaidFromItsList() {
        login();
        fine();
        tabsAndPay(openList(R.id.clickFkOrder, FkOrderActivity.class), R.id.state_0, R.id.paystatus, "已支付，办理中");
    }

    @Test
    public void violationOrderIsPaidFromItsList() throws Exception {
        login();
        call("index/carserver/paydo", "carid", car(), "clbhs", "9001", "name", "王五", "mobile", "13800000003");
        // Violation orders show their state in `R.id.status` and read 办理中 once paid, unlike the
        // `paystatus` of the inspection, renewal and fine lists.
        tabsAndPay(openList(R.id.clickWzOrder, WzOrderActivity.class), R.id.state_0, R.id.status, "办理中");
    }

    @Test
    public void manualViolationOrderIsPaidFromItsList() {
        login();
        call("index/weizhang_new/add", "car_num", "粤B12345", "weizhangid", "9001", "name", "王五", "mobile", "13800000003");
        // Manual mode is switched on after the order is made and before the list opens. The same
        // `clickWzOrder` entry then opens `ArtificialWeizhangOrderActivity`, whose every-order tab
        // is `state_all`.
        manualMode();
        tabsAndPay(openList(R.id.clickWzOrder, ArtificialWeizhangOrderActivity.class), R.id.state_all, R.id.status, "处理中");
    }

    @Test
    public void listWithoutOrdersAndAPaymentGivenUp() {
        login();
        ActivityController<NjOrderActivity> nj = openList(R.id.clickNjOrder, NjOrderActivity.class);
        // With no order placed yet, both the default tab and `state_1` show zero rows.
        rows(nj.get(), 0);
        tab(nj.get(), R.id.state_1, 0);

        fine();
        ActivityController<FkOrderActivity> c = openList(R.id.clickFkOrder, FkOrderActivity.class);
        View pay = rows(c.get(), 1).getChildAt(0).findViewById(R.id.pay);
        // The test expects the payment answer to be a cancel, so the fine stays unpaid.
        tap(pay);
        payAnswer();
        assertEquals("用户取消!", toast());
        // The reload after the cancel must leave the order in `state_1` with its pay button still
        // visible.
        c.pause().resume();
        tab(c.get(), R.id.state_1, 1);
        assertEquals(View.VISIBLE, rows(c.get(), 1).getChildAt(0).findViewById(R.id.pay).getVisibility());
    }

    /**
     * Returns the id of the first car in the list. This relies on the car just added being the
     * only one.
     */
    private String car() throws Exception {
        call("index/carserver/add", "prefix", "粤", "plateNumber", "B12345", "vin", "123456", "engine", "A123456");
        return call("index/carserver/getcarlist").getJSONArray("cars").getJSONObject(0).getString("id");
    }

    /**
     * Confirms one ticket, which leaves one unpaid fine order for the fine list.
     */
    private void fine() {
        call("index/carserver/ticket_confirm", "fineAmount", "100", "prefix", "粤", "plateNumber", "B12345",
                "fineDate", "2026-12-01", "fineName", "王五", "fineCode", "4403001234567890", "mobile", "13800000003");
    }

    /**
     * Returns the controller rather than the activity, so callers can pause and resume it to
     * reload the list.
     */
    private <T extends Activity> ActivityController<T> openList(int entry, Class<T> cls) {
        MainActivity main = openMe().get();
        tap(me(main, entry));
        return await(cls);
    }

    /** The tabs sort the one order; paid in WeChat, it moves from 待支付 to 处理中 on the reload. */
    private void tabsAndPay(ActivityController<? extends Activity> c, int all, int status, String paid) {
        Activity a = c.get();
        // On the first load, the single order sits in the default tab as 待支付.
        View row = rows(a, 1).getChildAt(0);
        assertEquals("待支付", text(row, status));
        // Before payment, `state_2` is empty and `state_1` holds the order.
        tab(a, R.id.state_2, 0);
        row = tab(a, R.id.state_1, 1).getChildAt(0);
        View pay = row.findViewById(R.id.pay); // none in manual orders: tapping the row pays
        // This static flag makes the following payment answer report success.
        WXAPIFactory.TEST_ONLY_PAY_SUCCEEDS = true;
        tap(pay != null ? pay : row);
        payAnswer();
        assertEquals("支付成功!", toast());
        c.pause().resume();
        // After the reload, the still-selected `state_1` tab must be empty, because the order has
        // been paid.
        rows(a, 0);
        row = tab(a, R.id.state_2, 1).getChildAt(0);
        assertEquals(paid, text(row, status));
        if (pay != null) {
            // Only orders that had a pay button are checked for it being hidden once paid.
            assertEquals(View.GONE, row.findViewById(R.id.pay).getVisibility());
        }
        // `state_3` and `state_4` stay empty before and after payment.
        tab(a, R.id.state_3, 0);
        tab(a, R.id.state_4, 0);
        tab(a, all, 1);
    }
}
