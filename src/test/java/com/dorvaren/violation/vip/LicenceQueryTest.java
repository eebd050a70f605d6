/*
 * Tests the licence points query. A member submits a request from the main screen, sees it in the
 * query list as 查询中, and sees the finished result under `state_2`. The other test walks the form's
 * checks in order, then the VIP requirement, then a request the server cannot match, which shows
 * under `state_3`. `becomeMember` buys a paid year in manual mode, and `rows` joins the texts of
 * the given views per row.
 */
package com.dorvaren.violation.vip;

import static org.junit.Assert.assertEquals;

import com.dorvaren.violation.R;
import com.dorvaren.violation.index.activity.ArtificialSearchJiazhaoActivity;
import com.dorvaren.violation.index.activity.ArtificialSearchJiazhaoOrderActivity;
import com.dorvaren.violation.main.activity.MainActivity;
import com.dorvaren.violation.vip.activity.OpenVipActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class LicenceQueryTest extends VipTestBase {

    @Test
    public void memberRequestsALicencePointsQueryAndSeesTheResult() {
        login();
        becomeMember();
        start(MainActivity.class);
        click(R.id.btn_jzcf);
        ArtificialSearchJiazhaoActivity a = await(ArtificialSearchJiazhaoActivity.class).get();
        // A fresh member starts with 5 queries left.
        waitFor(() -> "5次".equals(text(R.id.surplus_count)));
        ArtificialSearchJiazhaoOrderActivity list = submit(a, "张三");
        assertEquals("提交成功，查询结果请在查询记录中查看", toast());
        // Right after submission, the request shows as 查询中 in the default tab.
        assertEquals("张三 13800138000 查询中", rows(list, R.id.realname, R.id.mobile, R.id.status));
        click(R.id.state_2);
        // The finished result row carries the status, licence state, score and dates returned by
        // the server.
        assertEquals("张三 成功 正常 3分 2020-05-20 2026-05-20 2027-05-20 2027-05-20", rows(list, R.id.realname, R.id.status,
                R.id.licensestatustips, R.id.score, R.id.startdate, R.id.enddate, R.id.nexttijian, R.id.nextqingfen));
    }

    @Test
    public void requestChecksTheFormAndMembershipAndAnUnknownLicenceFails() {
        manualMode();
        login();
        ActivityController<ArtificialSearchJiazhaoActivity> c = controller(ArtificialSearchJiazhaoActivity.class, null);
        ArtificialSearchJiazhaoActivity a = c.get();
        assertToast(R.id.btn_search, "请输入驾驶员姓名!");
        type(R.id.realname, "王五");
        assertToast(R.id.btn_search, "请输入手机号码!");
        type(R.id.mobile, "1380013800");
        assertToast(R.id.btn_search, "手机号格式不正确!");
        type(R.id.mobile, "13800138000");
        assertToast(R.id.btn_search, "驾驶证正本不能为空!");
        photo(a, R.id.licenceimage1);
        assertToast(R.id.btn_search, "驾驶证副本不能为空!");
        photo(a, R.id.licenceimage2);
        // With the form complete but no membership, the search is refused and `OpenVipActivity` is
        // started.
        assertToast(R.id.btn_search, "该功能为VIP会员特权,请先充值VIP");
        nextIntent(OpenVipActivity.class);

        // Setting `vip1_gift` to 1 before buying gives a membership with 1 query, which is read
        // after the resume reloads the screen.
        setting("vip1_gift", "1");
        becomeMember();
        c.pause().resume();
        waitFor(() -> "1次".equals(text(R.id.surplus_count)));
        click(R.id.btn_search);
        ArtificialSearchJiazhaoOrderActivity list = await(ArtificialSearchJiazhaoOrderActivity.class).get();
        click(R.id.state_3);
        // A request the server cannot match shows under `state_3` with status 失败 and the server's
        // message.
        assertEquals("王五 失败 未查询到该驾驶证信息，请核对姓名", rows(list, R.id.realname, R.id.status, R.id.msg));
    }

    /**
     * Fills name, a valid mobile and both licence photos, submits, and returns the query list that
     * opens.
     */
    private ArtificialSearchJiazhaoOrderActivity submit(ArtificialSearchJiazhaoActivity a, String name) {
        type(R.id.realname, name);
        type(R.id.mobile, "13800138000");
        photo(a, R.id.licenceimage1);
        photo(a, R.id.licenceimage2);
        click(R.id.btn_search);
        return await(ArtificialSearchJiazhaoOrderActivity.class).get();
    }
}
