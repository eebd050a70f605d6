package com.dorvaren.violation.service;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.dorvaren.violation.AppTestBase;
import com.dorvaren.violation.R;
import com.dorvaren.violation.fadan.activity.AddFaDanActivity;
import com.dorvaren.violation.main.activity.MainActivity;

import org.robolectric.android.controller.ActivityController;

/** The device's part for the licence, renewal, inspection and fine forms. */
public abstract class ServiceTestBase extends AppTestBase {

    /** The main screen of a user who logged in through WeChat. */
    protected MainActivity main() {
        login();
        return start(MainActivity.class);
    }

    /** The fines tab of a logged-in user takes a decision number and opens the ticket form. */
    protected AddFaDanActivity ticketForm(String decisionNumber) {
        main();
        click(R.id.tab_twobg);
        type(R.id.code, decisionNumber);
        click(R.id.add_fa_dan);
        return next(AddFaDanActivity.class);
    }

    /** The user swipes the banner to this page. */
    protected void swipe(int bannerId, int page) {
        ((ViewPager) ((ViewGroup) view(bannerId)).getChildAt(0)).setCurrentItem(page);
        settle();
    }

    /** Fills the recipient part of the inspection and renewal forms; 支付 refuses a wrong mobile, then a missing area and address. */
    protected void fillRecipient() {
        type(R.id.name, "张三");
        type(R.id.mobile, "1380013800");
        click(R.id.btn_pay);
        assertEquals("手机号格式不正确!", toast());
        type(R.id.mobile, "13800138000");
        click(R.id.btn_pay);
        assertEquals("请选择地区!", toast());
        open(R.id.area);
        click(R.id.btn_myinfo_sure);
        click(R.id.btn_pay);
        assertEquals("详细地址不能为空!", toast());
        type(R.id.address, "东华门大街1号");
    }

    /** The user comes back to the form from WeChat. */
    protected void back(ActivityController<?> form) {
        form.pause().resume();
        settle();
    }
}
