/*
 * Tests the VIP tab and the screens behind it: prices and buyer count in manual mode, buying a
 * year for a car, renewing for query counts, and buying usage packs in the VIP centre. Each
 * purchase test pays twice. It first expects a cancelled payment to change nothing, then sets
 * `WXAPIFactory.TEST_ONLY_PAY_SUCCEEDS` and checks the new state once the screen reloads.
 */
package com.dorvaren.violation.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.dorvaren.violation.R;
import com.dorvaren.violation.common.activity.WebDetailActivity;
import com.dorvaren.violation.main.activity.MainActivity;
import com.dorvaren.violation.index.activity.AddCarActivity;
import com.dorvaren.violation.index.activity.SaveCarActivity;
import com.dorvaren.violation.user.activity.VipCenterActivity;
import com.dorvaren.violation.vip.activity.OpenVipActivity;
import com.dorvaren.violation.vip.activity.VipDetailActivity;
import com.dorvaren.violation.vip.activity.VipProblemActivity;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class VipTest extends VipTestBase {

    @Test
    public void vipTabShowsBuyersPricesModeAndItsPages() {
        manualMode();
        start(MainActivity.class);
        click(R.id.tab_fourbg);
        // Waits for both the buyer count text and the manual-mode tips to appear.
        waitFor(() -> text(R.id.count).startsWith("已有") && view(R.id.tips2).isShown());
        // Strips every non-digit from the count text and requires at least 55165 buyers.
        assertTrue(Integer.parseInt(text(R.id.count).replaceAll("\\D", "")) >= 55165);
        assertEquals("￥99", text(R.id.price));
        assertEquals("¥ 99/年 我要开卡", text(R.id.price2));
        assertTrue(view(R.id.tips2).isShown());
        assertFalse(view(R.id.tips1).isShown());

        click(R.id.clickDetail);
        VipDetailActivity detail = next(VipDetailActivity.class);
        assertTrue(detail.findViewById(R.id.tips2).isShown());
        click(R.id.clickAgreement);
        // The agreement opens `WebDetailActivity` with a url ending in agreement.html.
        assertTrue(nextIntent(WebDetailActivity.class).getStringExtra("url").endsWith("agreement.html"));
        click(R.id.clickProblem);
        VipProblemActivity problem = next(VipProblemActivity.class);
        assertNotNull(find(problem.getWindow().getDecorView(), "3. 查询次数用完怎么办？"));
    }

    @Test
    public void buyingVipForACarAnswersUnpaidThenPaidMakesTheCarAMember() {
        login();
        start(MainActivity.class);
        click(R.id.tab_fourbg);
        click(R.id.price2);
        OpenVipActivity open = await(OpenVipActivity.class).get();
        // With no car, the car row reads 添加车辆 and paying is refused. Tapping that row closes the
        // purchase screen and opens `AddCarActivity`.
        waitFor(() -> "添加车辆".equals(text(R.id.carName)));
        click(R.id.btn_pay);
        assertEquals("请添加车辆", toast());
        ((View) view(R.id.carName).getParent()).performClick();
        assertTrue(open.isFinishing());
        next(AddCarActivity.class);
        keys(R.id.plateNumber, "A88888");
        click(R.id.add_car);
        SaveCarActivity save = next(SaveCarActivity.class);
        type(R.id.vin, "345678");
        type(R.id.engine, "C88888");
        type(R.id.mobile, "13800138000");
        click(R.id.btn_save);
        waitFor(save::isFinishing);

        click(R.id.price2);
        await(OpenVipActivity.class);
        waitFor(() -> "京A88888".equals(text(R.id.carName)));
        assertEquals("99元/年", text(R.id.price));
        ((View) view(R.id.year2).getParent()).performClick();
        pass(300);
        ((ViewGroup) view(R.id.content_layout)).getChildAt(1).findViewById(R.id.msg).performClick();
        assertEquals("2年VIP会员卡", text(R.id.year1));
        assertEquals("¥188", text(R.id.xufei));
        assertEquals("560", text(R.id.yuanjia));
        click(R.id.btn_pay);
        payAnswer();
        assertEquals("用户取消!", toast());
        // After the cancel, the car is still offered for purchase.
        start(OpenVipActivity.class);
        waitFor(() -> "京A88888".equals(text(R.id.carName)));

        WXAPIFactory.TEST_ONLY_PAY_SUCCEEDS = true;
        click(R.id.btn_pay);
        payAnswer();
        assertEquals("支付成功!", toast());
        start(OpenVipActivity.class);
        // After a paid purchase, the car is no longer offered and the row falls back to 添加车辆.
        waitFor(() -> "添加车辆".equals(text(R.id.carName)));
    }

    @Test
    public void renewingInManualModeGivesQueriesAndTheCentreShowsThem() {
        manualMode();
        login();
        start(MainActivity.class);
        click(R.id.tab_fivebg);
        click(R.id.vip_center);
        ActivityController<VipCenterActivity> centre = await(VipCenterActivity.class);
        waitFor(() -> "未开通VIP服务".equals(text(R.id.vip_date)));
        // A user without VIP sees no pay button in the centre and 0/0 queries.
        assertFalse(view(R.id.btn_pay).isShown());
        assertEquals("0/0次", text(R.id.surplus_count));
        click(R.id.btn_xufei);
        next(OpenVipActivity.class);
        // In manual mode, the default choice gives 5 queries and no car row.
        waitFor(() -> "5次".equals(text(R.id.vip_gift)));
        assertFalse(view(R.id.carName).isShown());
        ((View) view(R.id.year2).getParent()).performClick();
        pass(300);
        ((ViewGroup) view(R.id.content_layout)).getChildAt(2).findViewById(R.id.msg).performClick();
        assertEquals("20次", text(R.id.vip_gift));
        assertEquals("¥268", text(R.id.xufei));
        click(R.id.btn_pay);
        payAnswer();
        centre.pause().resume();
        settle();
        // The cancelled renewal leaves the user without VIP.
        assertEquals("未开通VIP服务", text(R.id.vip_date));

        WXAPIFactory.TEST_ONLY_PAY_SUCCEEDS = true;
        click(R.id.btn_pay);
        payAnswer();
        centre.pause().resume();
        waitFor(() -> "20/20次".equals(text(R.id.surplus_count)));
        Calendar due = Calendar.getInstance();
        due.add(Calendar.YEAR, 3);
        // The expiry is today plus three years, formatted yyyy-MM-dd and followed by 到期.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(due.getTime()) + "到期", text(R.id.vip_date));
    }

    @Test
    public void vipCentreSellsUsagePacks() {
        login();
        becomeMember();
        start(MainActivity.class);
        click(R.id.tab_fivebg);
        click(R.id.vip_center);
        ActivityController<VipCenterActivity> centre = await(VipCenterActivity.class);
        // A new member starts at 5/5 with the first pack, 10 queries for 30元, selected.
        waitFor(() -> "5/5次".equals(text(R.id.surplus_count)) && "30元".equals(text(R.id.current_price)));
        assertTrue(text(R.id.vip_date).endsWith("到期"));
        assertEquals("10次 30元 30次 80元 100次 200元", text(R.id.pay_cishu_1) + " " + text(R.id.pay_price_1) + " "
                + text(R.id.pay_cishu_2) + " " + text(R.id.pay_price_2) + " " + text(R.id.pay_cishu_3) + " " + text(R.id.pay_price_3));
        ((View) view(R.id.pay_price_2).getParent()).performClick();
        assertEquals("80元", text(R.id.current_price));
        click(R.id.btn_pay);
        payAnswer();
        centre.pause().resume();
        settle();
        // The cancelled payment leaves the count at 5/5.
        assertEquals("5/5次", text(R.id.surplus_count));

        WXAPIFactory.TEST_ONLY_PAY_SUCCEEDS = true;
        click(R.id.btn_pay);
        payAnswer();
        centre.pause().resume();
        // The paid pack adds 30 to the 5 left, giving 35/35.
        waitFor(() -> "35/35次".equals(text(R.id.surplus_count)));
    }
}
