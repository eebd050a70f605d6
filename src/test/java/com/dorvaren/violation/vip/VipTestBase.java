package com.dorvaren.violation.vip;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import com.dorvaren.violation.AppTestBase;
import com.dorvaren.violation.R;
import com.dorvaren.violation.vip.activity.OpenVipActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** Helpers of the VIP and manual-query tests. */
public abstract class VipTestBase extends AppTestBase {

    /** Buys one year of VIP in manual mode on the purchase screen, paid. */
    protected void becomeMember() {
        manualMode();
        start(OpenVipActivity.class);
        waitFor(() -> text(R.id.xufei).length() > 0);
        WXAPIFactory.TEST_ONLY_PAY_SUCCEEDS = true;
        click(R.id.btn_pay);
        payAnswer();
        WXAPIFactory.TEST_ONLY_PAY_SUCCEEDS = false;
    }

    /** The rows of a list, each as the texts of the given views joined by spaces, rows joined by "|". */
    protected String rows(Activity a, int... ids) {
        waitFor(() -> !loading());
        ViewGroup lv = a.findViewById(R.id.listview);
        pass(50);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getChildCount(); i++) {
            for (int id : ids) {
                sb.append(id == ids[0] ? (i > 0 ? "|" : "") : " ").append(text(lv.getChildAt(i), id));
            }
        }
        return sb.toString();
    }

    protected void assertToast(int button, String expected) {
        click(button);
        assertEquals(expected, toast());
    }
}
