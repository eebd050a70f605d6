/*
 * Robolectric tests of the licence renewal order. renewalForm goes from the home screen to the
 * renewal page, checks its tips dialog and its two tabs, adds a licence, swipes the banner to it
 * and opens the renewal form. The photo helper and the loop in the gap test each fill a picture
 * slot by confirming its tip and then answering the picture chooser. The tests then pay
 * successfully and land in the renewal order list, pick an address on four linked wheels, and walk
 * the form's messages until an unpaid answer leaves the form open.
 */
package com.dorvaren.violation.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.dorvaren.violation.R;
import com.dorvaren.violation.index.activity.AddCardActivity;
import com.dorvaren.violation.index.activity.AddHuanZhengActivity;
import com.dorvaren.violation.index.activity.HuanZhengActivity;
import com.dorvaren.violation.thirdparty.lib.wheelview.WheelView;
import com.dorvaren.violation.user.activity.BhzOrderActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class RenewalTest extends ServiceTestBase {

    /** From the home page to the renewal form of a licence the user adds on the way. */
    private ActivityController<AddHuanZhengActivity> renewalForm() {
        main();
        click(R.id.btn_jzhf);
        ActivityController<HuanZhengActivity> huanZheng = await(HuanZhengActivity.class);
        settle();
        // The tips dialog is closed with sure before the tabs are touched.
        click(R.id.show_tips);
        assertEquals("用户须知", text(R.id.title));
        click(R.id.sure);
        click(R.id.tab_two_tv);
        assertEquals(View.VISIBLE, view(R.id.tab_two_layout).getVisibility());
        assertEquals(View.GONE, view(R.id.tab_one_layout).getVisibility());
        click(R.id.tab_one_tv);
        assertEquals(View.VISIBLE, view(R.id.tab_one_layout).getVisibility());
        click(R.id.btn_huan_zheng);
        AddCardActivity add = next(AddCardActivity.class);
        type(R.id.licensenumber, "330102199001011234");
        type(R.id.realname, "张三");
        open(R.id.startdate);
        // Confirming the date picker without changing it is enough to fill the required start
        // date.
        click(R.id.sure);
        click(R.id.btn_save);
        waitFor(add::isFinishing);
        huanZheng.pause().resume();
        settle();
        // Banner page 1 is the added licence; from that page the button opens the renewal form
        // instead of the add-licence screen.
        swipe(R.id.convenientBanner, 1);
        click(R.id.btn_huan_zheng);
        ActivityController<AddHuanZhengActivity> form = await(AddHuanZhengActivity.class);
        settle();
        return form;
    }

    /** A picture slot first shows its tip; its button opens the picture chooser. */
    private String photo(AddHuanZhengActivity form, int id, String tip) {
        open(id);
        assertEquals(tip, text(R.id.tips_title));
        // Confirming the tip brings up the picture chooser, which chosen then answers for this
        // slot.
        open(R.id.btn_sure);
        return chosen(form, id);
    }

    @Test
    public void renewALicenceAndPay() throws Exception {
        ActivityController<AddHuanZhengActivity> c = renewalForm();
        AddHuanZhengActivity form = c.get();
        assertEquals("330102199001011234", text(R.id.licensenumber));
        String fee = server.setting("licensefwf");
        assertEquals("¥ " + fee, text(R.id.nianjianprice));
        // The struck-through original price is the service fee plus 200; for example, a fee of 98
        // shows (原价¥ 298).
        assertEquals("(原价¥ " + (Integer.parseInt(fee) + 200) + ")", text(R.id.nianjianprice1));
        photo(form, R.id.photo_zm, "身份证人像面");
        photo(form, R.id.photo_fm, "身份证国徽面");
        photo(form, R.id.xsz_zm, "驾驶证正本");
        photo(form, R.id.xsz_fm, "驾驶证副本");
        photo(form, R.id.clqzbxd_zp, "本人上半身照片");
        open(R.id.cartype);
        tap("损毁换证/遗失补证");
        open(R.id.area);
        click(R.id.btn_myinfo_sure);
        type(R.id.name, "张三");
        type(R.id.mobile, "13800138000");
        type(R.id.address, "东华门大街1号");
        // With the SDK told to succeed, coming back to the form finishes it and starts the renewal
        // order list.
        WXAPIFactory.TEST_ONLY_PAY_SUCCEEDS = true;
        click(R.id.btn_pay);
        payAnswer();
        back(c);
        assertTrue(form.isFinishing());
        next(BhzOrderActivity.class);
        settle();
        shown("已支付，办理中");
        shown("330102199001011234");
    }

    @Test
    public void pickAnAddressOnTheWheels() {
        renewalForm();
        open(R.id.area);
        // the first entries of each level until the user turns a wheel
        shown("北京市");
        shown("东华门街道");
        // Row 3 of the province wheel selects the province whose first city, district and street
        // are 广州市, 荔湾区 and 沙面街道, so the lower wheels go back to their first rows.
        turn(R.id.wv_address_province, 3);
        shown("广州市");
        shown("荔湾区");
        shown("沙面街道");
        turn(R.id.wv_address_city, 1);
        shown("罗湖区");
        turn(R.id.wv_address_area, 2);
        shown("南头街道");
        turn(R.id.wv_address_street, 1);
        click(R.id.btn_myinfo_sure);
        // The area text joins province, city, district and street with no separators.
        assertEquals("广东省深圳市南山区南山街道", text(R.id.area));
        // cancel keeps the chosen area
        open(R.id.area);
        turn(R.id.wv_address_province, 0);
        click(R.id.btn_myinfo_cancel);
        assertEquals("广东省深圳市南山区南山街道", text(R.id.area));
    }

    /** The user turns an address wheel to this row. */
    private void turn(int wheel, int row) {
        ((WheelView) view(wheel)).setCurrentItem(row);
        // Settling after the jump lets the lower wheels show their new entries before the next
        // check.
        settle();
    }

    @Test
    public void theRenewalFormChecksEachGapInTurnAndStaysWhenUnpaid() throws Exception {
        ActivityController<AddHuanZhengActivity> c = renewalForm();
        AddHuanZhengActivity form = c.get();
        // closing a tip opens no picture chooser
        open(R.id.photo_zm);
        click(R.id.close);
        pass(300);
        // After close, 300 ms pass so that a delayed chooser would have had time to appear; no
        // shown window may contain the photo_album button.
        assertFalse(windowRoots().stream().anyMatch(r -> r.isShown() && r.findViewById(R.id.photo_album) != null));
        int[] slots = {R.id.photo_zm, R.id.photo_fm, R.id.xsz_zm, R.id.xsz_fm, R.id.clqzbxd_zp};
        String[] gaps = {"身份证人面像不能为空!", "身份证国徽面不能为空!", "驾驶证正本不能为空!", "驾驶证副本不能为空!",
                "本人上半身照不能为空!"};
        // Each press of pay reports the first empty slot in this order, so filling the slots in
        // the same order steps through every message.
        for (int i = 0; i < slots.length; i++) {
            click(R.id.btn_pay);
            assertEquals(gaps[i], toast());
            open(slots[i]);
            open(R.id.btn_sure);
            chosen(form, slots[i]);
        }
        click(R.id.btn_pay);
        assertEquals("收件人姓名不能为空!", toast());
        fillRecipient();
        // WeChat answers unpaid: the form stays for another try
        click(R.id.btn_pay);
        payAnswer();
        // The unpaid answer shows 用户取消!, and the form starts no other screen.
        assertEquals("用户取消!", toast());
        back(c);
        assertFalse(form.isFinishing());
        assertNull(shadowOf(app).peekNextStartedActivity());
    }
}
