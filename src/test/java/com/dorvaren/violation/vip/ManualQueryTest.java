/*
 * Tests the manual violation query. A member submits a plate with licence photos, and the query
 * list shows each request's state per tab. A successful query opens a detail screen where found
 * violations are chosen, and the handling screen takes documents and payment before the manual
 * violation order list opens. `submit` and `forSure` chain these screens. `becomeMember` sets
 * `TEST_ONLY_PAY_SUCCEEDS` back to false after its own purchase, so tests set it again before a
 * payment that should succeed.
 */
package com.dorvaren.violation.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.dorvaren.violation.R;
import com.dorvaren.violation.index.activity.ArtificialSearchWeizhangActivity;
import com.dorvaren.violation.index.activity.ArtificialSearchWeizhangOrderActivity;
import com.dorvaren.violation.index.activity.ArtificialWeizhangDetailActivity;
import com.dorvaren.violation.index.activity.ArtificialWeizhangDetailForSureActivity;
import com.dorvaren.violation.main.activity.MainActivity;
import com.dorvaren.violation.user.activity.ArtificialWeizhangOrderActivity;
import com.dorvaren.violation.user.activity.VipCenterActivity;
import com.dorvaren.violation.vip.activity.OpenVipActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class ManualQueryTest extends VipTestBase {

    @Test
    public void memberRequestsAManualViolationQuery() {
        login();
        becomeMember();
        start(MainActivity.class);
        click(R.id.btn_person_search);
        ArtificialSearchWeizhangActivity a = await(ArtificialSearchWeizhangActivity.class).get();
        waitFor(() -> "5次".equals(text(R.id.surplus_count)));
        // The plate prefix is left as the form shows it, and the row then reads 京A88888.
        ArtificialSearchWeizhangOrderActivity list = submit(a, "A88888");
        assertEquals("提交成功，查询结果请在查询记录中查看", toast());
        View row = row(list, R.id.listview, 0);
        assertEquals("京A88888 查询中", text(row, R.id.car_num) + " " + text(row, R.id.status));
    }

    @Test
    public void requestChecksTheFormThenMembershipThenQueriesLeft() {
        manualMode();
        login();
        ActivityController<ArtificialSearchWeizhangActivity> c = controller(ArtificialSearchWeizhangActivity.class, null);
        ArtificialSearchWeizhangActivity a = c.get();
        // A888 is rejected as a plate. One more typed key gets past the plate check to the mobile
        // check.
        keys(R.id.plateNumber, "A888");
        assertToast(R.id.btn_search, "请输入正确的车牌号码!");
        keys(R.id.plateNumber, "8");
        assertToast(R.id.btn_search, "请输入手机号码!");
        type(R.id.mobile, "1380013800");
        assertToast(R.id.btn_search, "手机号格式不正确!");
        type(R.id.mobile, "13800138000");
        assertToast(R.id.btn_search, "行驶证正本不能为空!");
        photo(a, R.id.licenceimage1);
        assertToast(R.id.btn_search, "行驶证副本不能为空!");
        photo(a, R.id.licenceimage2);
        assertToast(R.id.btn_search, "该功能为VIP会员特权,请先充值VIP");
        nextIntent(OpenVipActivity.class);

        // With `vip1_gift` at 0, the new membership has no queries left. The request is then
        // refused with 查询次数不足 and `VipCenterActivity` is started.
        setting("vip1_gift", "0");
        becomeMember();
        c.pause().resume();
        settle();
        assertToast(R.id.btn_search, "会员查询次数不足,请先充值次数");
        nextIntent(VipCenterActivity.class);
    }

    @Test
    public void foundViolationsArePaidForAndTheOrderOpens() {
        login();
        becomeMember();
        ActivityController<ArtificialWeizhangDetailForSureActivity> c = forSure();
        // The handling screen shows the one chosen violation at 120.0, which is the 100 fine plus
        // the 20 service charge listed in the order row.
        assertEquals("京A88888 (1) 120.0元 13800138000", text(R.id.carName) + " " + text(R.id.length) + " "
                + text(R.id.total_price) + " " + text(R.id.mobile));
        photo(c.get(), R.id.xszzp);
        photo(c.get(), R.id.jszzp);
        type(R.id.licenceNumber, "440301199001011234");
        type(R.id.licenceCode, "440300123456");
        type(R.id.name, "张三");
        // With success forced, paying finishes the handling screen once it resumes and opens the
        // manual order list.
        WXAPIFactory.TEST_ONLY_PAY_SUCCEEDS = true;
        click(R.id.btn_take);
        payAnswer();
        c.pause().resume();
        assertTrue(c.get().isFinishing());
        ArtificialWeizhangOrderActivity orders = next(ArtificialWeizhangOrderActivity.class);
        View row = row(orders, R.id.listview, 0);
        assertEquals("京A88888 张三 100元 20元 处理中", text(row, R.id.car_num) + " " + text(row, R.id.name) + " "
                + text(row, R.id.finemoney) + " " + text(row, R.id.servicemoney) + " " + text(row, R.id.status));
        click(R.id.state_1);
        // The paid order is absent from `state_1` and listed under `state_2` as 处理中.
        assertEquals("", rows(orders, R.id.status));
        click(R.id.state_2);
        assertEquals("处理中", rows(orders, R.id.status));
    }

    @Test
    public void handlingNeedsAChoiceAndEveryFieldAndAnUnpaidOrderStays() {
        login();
        becomeMember();
        ActivityController<ArtificialWeizhangDetailForSureActivity> c = forSure();
        ArtificialWeizhangDetailForSureActivity f = c.get();
        // The handling screen checks in this order: vehicle licence photo, licence number, file
        // number, licence photo, name, then mobile format.
        assertToast(R.id.btn_take, "行驶证正面照片不能为空!");
        photo(f, R.id.xszzp);
        assertToast(R.id.btn_take, "驾驶证号不能为空!");
        type(R.id.licenceNumber, "440301199001011234");
        assertToast(R.id.btn_take, "档案编号不能为空!");
        type(R.id.licenceCode, "440300123456");
        assertToast(R.id.btn_take, "驾驶证正面不能为空!");
        photo(f, R.id.jszzp);
        assertToast(R.id.btn_take, "姓名不能为空!");
        type(R.id.name, "张三");
        type(R.id.mobile, "138001380");
        assertToast(R.id.btn_take, "手机号格式不正确!");
        type(R.id.mobile, "13800138000");
        // The pay flag is false after `becomeMember`, so the payment is cancelled. The screen
        // stays open and no other activity is started.
        click(R.id.btn_take);
        payAnswer();
        assertEquals("用户取消!", toast());
        c.pause().resume();
        assertFalse(f.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void queryTabsFilterByStateAndEachResultShowsAsItCame() {
        login();
        becomeMember();
        // Three requests are listed newest first. The third changes the prefix to 沪 and passes an
        // empty plate, so the plate typed with it is kept. A88888 succeeds, A00000 fails, and the
        // newest is still 查询中 at first.
        submit(start(ArtificialSearchWeizhangActivity.class), "A88888");
        submit(start(ArtificialSearchWeizhangActivity.class), "A00000");
        ArtificialSearchWeizhangActivity a = start(ArtificialSearchWeizhangActivity.class);
        keys(R.id.prefix_layout, "沪C00001");
        ArtificialSearchWeizhangOrderActivity list = submit(a, "");
        assertEquals("沪C00001 查询中|京A00000 失败|京A88888 成功", rows(list, R.id.car_num, R.id.status));
        click(R.id.state_3);
        assertEquals("京A00000 未查询到该车辆信息，请核对车牌号", rows(list, R.id.car_num, R.id.remarks));
        click(R.id.state_2);
        // By the time `state_2` is opened, the 沪 request has also finished as 成功.
        assertEquals("沪C00001 成功|京A88888 成功", rows(list, R.id.car_num, R.id.status));
        click(R.id.state_1);
        assertEquals("", rows(list, R.id.car_num, R.id.status));
        click(R.id.state_0);
        // Row 0 is the newest request and row 2 is A88888, whose detail lists one violation.
        // Pressing take there with nothing checked is refused.
        row(list, R.id.listview, 0).findViewById(R.id.btn_take).performClick();
        next(ArtificialWeizhangDetailActivity.class);
        waitFor(() -> view(R.id.tips2).isShown());
        row(list, R.id.listview, 2).findViewById(R.id.btn_take).performClick();
        next(ArtificialWeizhangDetailActivity.class);
        waitFor(() -> "1".equals(text(R.id.wzts)));
        assertToast(R.id.btn_take, "请选择需要办理的违章!");
    }

    /** Fills the request screen (prefix kept) and submits it; the query list it opens. */
    private ArtificialSearchWeizhangOrderActivity submit(ArtificialSearchWeizhangActivity a, String plate) {
        // An empty plate leaves whatever plate the form already holds.
        if (!plate.isEmpty()) {
            keys(R.id.plateNumber, plate);
        }
        type(R.id.mobile, "13800138000");
        photo(a, R.id.licenceimage1);
        photo(a, R.id.licenceimage2);
        click(R.id.btn_search);
        ArtificialSearchWeizhangOrderActivity list = await(ArtificialSearchWeizhangOrderActivity.class).get();
        // Waits until the list has at least one row, so callers can read rows at once.
        waitFor(() -> ((ListView) list.findViewById(R.id.listview)).getCount() > 0);
        return list;
    }

    /** From the main screen: a query of 京A88888, its found violation chosen on the detail screen, and the handling screen. */
    private ActivityController<ArtificialWeizhangDetailForSureActivity> forSure() {
        // The detail screen lists one violation with fine 100.0 and 0 points. Checking it raises
        // the chosen total to 120.0 before the handling screen opens.
        start(MainActivity.class);
        click(R.id.btn_person_search);
        ArtificialSearchWeizhangOrderActivity list = submit(await(ArtificialSearchWeizhangActivity.class).get(), "A88888");
        click(R.id.state_2);
        waitFor(() -> "成功".equals(text(row(list, R.id.listview, 0), R.id.status)));
        row(list, R.id.listview, 0).findViewById(R.id.btn_take).performClick();
        ArtificialWeizhangDetailActivity d = next(ArtificialWeizhangDetailActivity.class);
        waitFor(() -> "1".equals(text(R.id.wzts)));
        assertEquals("100.0 0", text(R.id.fkje) + " " + text(R.id.kf));
        row(d, R.id.weizhang_list, 0).findViewById(R.id.is_check).performClick();
        assertEquals("120.0", text(R.id.check_fkje));
        click(R.id.btn_take);
        return await(ArtificialWeizhangDetailForSureActivity.class);
    }
}
