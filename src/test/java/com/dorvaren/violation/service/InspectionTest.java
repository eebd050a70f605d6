/*
 * Robolectric tests of the vehicle inspection order. inspectionForm takes a freshly logged-in user
 * from the main screen's third tab through adding a car, saves the full plate in the plate field,
 * and opens the inspection form for that car. The first test fills that form for a company car and
 * pays with the payment SDK set to succeed, then finds the paid order in the inspection order
 * list. The second test steps through the form's messages one gap at a time and checks that an
 * unpaid answer keeps the form open. It also checks that each later visit refills the form from
 * the last order sent.
 */
package com.dorvaren.violation.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dorvaren.violation.R;
import com.dorvaren.violation.index.activity.AddCarActivity;
import com.dorvaren.violation.index.activity.AddNianJianActivity;
import com.dorvaren.violation.index.activity.SaveCarActivity;
import com.dorvaren.violation.main.activity.MainActivity;
import com.dorvaren.violation.user.activity.NjOrderActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class InspectionTest extends ServiceTestBase {

    /**
     * Full plate, made of the region prefix shown on the main tab and the typed number; set by
     * inspectionForm and looked for again in the order list.
     */
    private String plate;

    /** The inspection tab of a user without cars sends them to add one; with it, the form opens. */
    private ActivityController<AddNianJianActivity> inspectionForm() {
        login();
        ActivityController<MainActivity> main = controller(MainActivity.class, null);
        click(R.id.tab_threebg);
        settle();
        // Before any car exists, add_layout is hidden and btn_nianjian2 leads to the add-car
        // screen instead of the form.
        assertEquals(View.GONE, view(R.id.add_layout).getVisibility());
        click(R.id.btn_nianjian2);
        next(AddCarActivity.class);
        type(R.id.plateNumber, "A12345");
        click(R.id.add_car);
        SaveCarActivity save = next(SaveCarActivity.class);
        settle();
        type(R.id.vin, "123456");
        type(R.id.engine, "654321");
        type(R.id.mobile, "13800138000");
        click(R.id.btn_save);
        waitFor(save::isFinishing);
        // Pausing and resuming main stands in for returning to it after the save screen closes;
        // the tab must then show the saved car in add_layout.
        main.pause().resume();
        settle();
        assertEquals(View.VISIBLE, view(R.id.add_layout).getVisibility());
        // The prefix view holds the region chosen for the car, so the expected plate is that
        // prefix followed by A12345.
        plate = text(R.id.prefix) + "A12345";
        shown(plate);
        click(R.id.btn_nianjian);
        ActivityController<AddNianJianActivity> form = await(AddNianJianActivity.class);
        settle();
        assertEquals(plate, text(R.id.carName));
        return form;
    }

    @Test
    public void inspectACompanyCarAndPay() throws Exception {
        ActivityController<AddNianJianActivity> c = inspectionForm();
        AddNianJianActivity form = c.get();
        // The displayed price is the server's nianjianprice setting with "¥ " in front.
        assertEquals("¥ " + server.setting("nianjianprice"), text(R.id.nianjianprice));
        open(R.id.cartype);
        tap("单位车辆");
        // Choosing 单位车辆 makes the row holding the dwzzjg_zp photo slot visible, because only
        // company cars need that photo.
        assertEquals(View.VISIBLE, ((View) view(R.id.dwzzjg_zp).getParent()).getVisibility());
        photo(form, R.id.xsz_zm);
        photo(form, R.id.xsz_fm);
        photo(form, R.id.clqzbxd_zp);
        photo(form, R.id.dwzzjg_zp);
        type(R.id.name, "张三");
        type(R.id.mobile, "13800138000");
        open(R.id.area);
        click(R.id.btn_myinfo_sure);
        type(R.id.address, "东华门大街1号");
        // With the SDK told to report success, coming back to the form finishes it and opens the
        // inspection order list.
        WXAPIFactory.TEST_ONLY_PAY_SUCCEEDS = true;
        click(R.id.btn_pay);
        payAnswer();
        back(c);
        assertTrue(form.isFinishing());
        next(NjOrderActivity.class);
        settle();
        shown("已支付，办理中");
        shown(plate);
    }

    @Test
    public void theFormAsksForTheCompanyPhotoOnlyForCompanyCarsAndRemembersTheLastOrder() throws Exception {
        ActivityController<AddNianJianActivity> c = inspectionForm();
        AddNianJianActivity form = c.get();
        // Each press of pay names the first empty slot, and filling that slot moves the message on
        // to the next one, so the slots and messages must stay in the same order.
        int[] slots = {R.id.xsz_zm, R.id.xsz_fm, R.id.clqzbxd_zp};
        String[] gaps = {"行驶证正本不能为空!", "行驶证副本不能为空!", "车辆强制保险单不能为空!"};
        for (int i = 0; i < slots.length; i++) {
            click(R.id.btn_pay);
            assertEquals(gaps[i], toast());
            photo(form, slots[i]);
        }
        View companyRow = (View) view(R.id.dwzzjg_zp).getParent();
        // For a personal car the company photo row is INVISIBLE rather than GONE, and pay skips it
        // and complains about the recipient name instead.
        assertEquals(View.INVISIBLE, companyRow.getVisibility());
        click(R.id.btn_pay);
        assertEquals("收件人姓名不能为空!", toast());
        open(R.id.cartype);
        tap("单位车辆");
        click(R.id.btn_pay);
        // After switching to 单位车辆, the empty company photo becomes the first gap.
        assertEquals("组织结构代码不能为空!", toast());
        open(R.id.cartype);
        tap("个人车辆");
        assertEquals(View.INVISIBLE, companyRow.getVisibility());
        fillRecipient();
        // WeChat answers unpaid: the form stays
        click(R.id.btn_pay);
        payAnswer();
        back(c);
        assertFalse(form.isFinishing());
        // The xsz_zm slot's tag holds the uploaded photo's reference; it is kept so the test can
        // check that the next visit restores it.
        String photo = form.findViewById(R.id.xsz_zm).getTag().toString();

        // the next visit starts from what the user sent
        form.finish();
        // The unpaid answer left the form open, so it is finished by hand before the tab button
        // opens a fresh one.
        click(R.id.btn_nianjian);
        AddNianJianActivity again = next(AddNianJianActivity.class);
        settle();
        assertEquals("个人车辆", text(R.id.cartype));
        assertEquals("张三", text(R.id.name));
        assertEquals("13800138000", text(R.id.mobile));
        // The expected area is what the address wheels showed when fillRecipient confirmed them
        // without turning any wheel.
        assertEquals("北京市北京市东城区东华门街道", text(R.id.area));
        assertEquals("东华门大街1号", text(R.id.address));
        assertEquals(photo, view(R.id.xsz_zm).getTag());

        // a company car's order, sent again as it was remembered, stays a company car's
        open(R.id.cartype);
        tap("单位车辆");
        photo(again, R.id.dwzzjg_zp);
        // Two rounds: the first sends the company order, and the second resends it as the form
        // remembered it. Each reopened form must still read 单位车辆.
        for (int i = 0; i < 2; i++) {
            click(R.id.btn_pay);
            payAnswer();
            again.finish();
            click(R.id.btn_nianjian);
            again = next(AddNianJianActivity.class);
            settle();
            assertEquals("单位车辆", text(R.id.cartype));
        }
    }
}
