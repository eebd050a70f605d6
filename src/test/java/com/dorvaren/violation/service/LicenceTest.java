/*
 * Robolectric tests of the driving-licence records behind the renewal page. One adds a licence
 * through the add-licence screen, then edits it and deletes it from the renewal page's banner,
 * checking the banner and its button after each change. The other checks that saving asks for the
 * number, the name and the start date, in that order, and keeps the screen open until all three
 * are given.
 */
package com.dorvaren.violation.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.dorvaren.violation.R;
import com.dorvaren.violation.index.activity.AddCardActivity;
import com.dorvaren.violation.index.activity.HuanZhengActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class LicenceTest extends ServiceTestBase {

    @Test
    public void addEditAndDeleteALicence() {
        main();
        click(R.id.btn_jzhf);
        ActivityController<HuanZhengActivity> huanZheng = await(HuanZhengActivity.class);
        settle();
        // With no licence yet, the renewal button reads 新增驾驶证 and opens the add-licence screen.
        assertEquals("新增驾驶证", text(R.id.btn_huan_zheng));
        click(R.id.btn_huan_zheng);
        AddCardActivity add = next(AddCardActivity.class);
        open(R.id.type);
        tap("C2");
        open(R.id.startdate);
        // One press of year_reduce moves the picked start date back one year from today. The field
        // must therefore equal today's date minus one year in yyyy-MM-dd form.
        click(R.id.year_reduce);
        click(R.id.sure);
        Calendar yearAgo = Calendar.getInstance();
        yearAgo.add(Calendar.YEAR, -1);
        String date = new SimpleDateFormat("yyyy-MM-dd").format(yearAgo.getTime());
        assertEquals(date, text(R.id.startdate));
        type(R.id.licensenumber, "330102199001011234");
        type(R.id.realname, "张三");
        click(R.id.btn_save);
        waitFor(add::isFinishing);
        assertEquals("保存成功", toast());

        // back on the renewal page the banner shows the licence after the add-licence page
        huanZheng.pause().resume();
        settle();
        // Banner page 1 is the saved licence, and on that page the button text changes to 去办理补换证.
        swipe(R.id.convenientBanner, 1);
        assertEquals("去办理补换证", text(R.id.btn_huan_zheng));
        shown("330102199001011234");
        tap("编辑");
        AddCardActivity edit = next(AddCardActivity.class);
        settle();
        assertEquals("C2", text(R.id.type));
        assertEquals("张三", text(R.id.realname));
        assertEquals(date, text(R.id.startdate));
        type(R.id.realname, "李四");
        click(R.id.btn_save);
        waitFor(edit::isFinishing);

        huanZheng.pause().resume();
        settle();
        swipe(R.id.convenientBanner, 1);
        tap("编辑");
        AddCardActivity delete = next(AddCardActivity.class);
        settle();
        assertEquals("李四", text(R.id.realname));
        click(R.id.btn_delete);
        // Delete first asks for confirmation; positive_button accepts it, and only then does the
        // screen finish.
        click(R.id.positive_button);
        waitFor(delete::isFinishing);
        assertEquals("删除成功", toast());
        // the banner holds only the add-licence page again, and the button adds one
        huanZheng.pause().resume();
        settle();
        assertEquals("新增驾驶证", text(R.id.btn_huan_zheng));
        click(R.id.btn_huan_zheng);
        next(AddCardActivity.class);
    }

    @Test
    public void aLicenceNeedsNumberNameAndDate() {
        main();
        click(R.id.tab_fivebg);
        click(R.id.clickJzhz);
        AddCardActivity add = next(AddCardActivity.class);
        // A new licence has no delete button; it is present only when the screen is opened for an
        // existing licence from the banner.
        assertEquals(View.GONE, view(R.id.btn_delete).getVisibility());
        click(R.id.btn_save);
        assertEquals("驾驶证号不能为空!", toast());
        type(R.id.licensenumber, "330102199001011234");
        click(R.id.btn_save);
        assertEquals("姓名不能为空!", toast());
        type(R.id.realname, "张三");
        click(R.id.btn_save);
        assertEquals("请选择日期!", toast());
        settle();
        // After the three refusals the screen must still be open.
        assertFalse(add.isFinishing());
    }
}
