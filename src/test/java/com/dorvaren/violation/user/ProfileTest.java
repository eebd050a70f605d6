/*
 * Tests profile editing, the insurance request and the field checks of both forms, driving the
 * screens through Robolectric. The first test saves a profile and waits for the me tab to show the
 * new nickname and the uploaded avatar. It then reopens the form to read the saved values back.
 * The second test submits an insurance request and finds it counted on the me tab and listed with
 * its values. The third test presses save with one field missing at a time and checks each toast
 * while the screens stay open.
 */
package com.dorvaren.violation.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.dorvaren.violation.R;
import com.dorvaren.violation.main.activity.MainActivity;
import com.dorvaren.violation.user.activity.AddBaoXianActivity;
import com.dorvaren.violation.user.activity.BxOrderActivity;
import com.dorvaren.violation.user.activity.UserInfoActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

public class ProfileTest extends UserTestBase {

    /**
     * Native graphics mode makes drawing the avatar view into a bitmap yield real pixels for the
     * colour check below.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editProfileSavesAndTheMeTabShowsIt() throws Exception {
        login();
        MainActivity main = openMe().get();
        tap(me(main, R.id.icon_user));
        UserInfoActivity info = next(UserInfoActivity.class);
        // Waits for the form to finish loading before it is filled.
        settle();
        photo(info, R.id.headerimg);
        // The image view's tag carries the uploaded picture's path. It must contain `/upload/` and
        // must be unchanged when the form is reopened.
        String avatar = info.findViewById(R.id.headerimg).getTag().toString();
        assertTrue(avatar.contains("/upload/"));
        type(R.id.nikename, "小王");
        type(R.id.name, "王五");
        type(R.id.mobile, "13800000001");
        type(R.id.addrStreet, "深圳市南山区科技园");
        click(R.id.btn_save);
        // A successful save closes the form before the toast is read.
        waitFor(info::isFinishing);
        assertEquals("信息修改成功", toast());
        // the refresh broadcast reloads the me tab
        waitFor(() -> "小王".equals(meText(main, R.id.nikename)));
        // the uploaded (red) picture, loaded back from the server, is drawn as the avatar
        View icon = me(main, R.id.icon_user);
        // Polls until the centre pixel of the drawn avatar is strongly red: red above 200, green
        // and blue each below 60.
        waitFor(() -> {
            Bitmap shot = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
            icon.draw(new Canvas(shot));
            int middle = shot.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
            return Color.red(middle) > 200 && Color.green(middle) < 60 && Color.blue(middle) < 60;
        });

        // Reopening the form checks that name, mobile, street and avatar were stored and loaded
        // back.
        tap(me(main, R.id.icon_user));
        UserInfoActivity again = next(UserInfoActivity.class);
        waitFor(() -> "王五".equals(text(R.id.name)));
        assertEquals("13800000001", text(R.id.mobile));
        assertEquals("深圳市南山区科技园", text(R.id.addrStreet));
        assertEquals(avatar, again.findViewById(R.id.headerimg).getTag());
    }

    @Test
    public void insuranceRequestIsSentAndListed() throws Exception {
        login();
        ActivityController<MainActivity> c = openMe();
        MainActivity main = c.get();
        tap(me(main, R.id.clickCx));
        AddBaoXianActivity add = next(AddBaoXianActivity.class);
        // Typing a whole plate on the prefix layout splits it: 粤 goes to `prefix` and B12345 goes
        // to `plateNumber`.
        keys(R.id.prefix_layout, "粤B12345");
        assertEquals("粤", text(R.id.prefix));
        assertEquals("B12345", text(R.id.plateNumber));
        type(R.id.name, "王五");
        type(R.id.mobile, "13800000002");
        photo(add, R.id.photo_zm);
        photo(add, R.id.photo_fm);
        // The front and back photos must get different tags, so the two uploads are kept apart.
        assertFalse(add.findViewById(R.id.photo_zm).getTag().equals(add.findViewById(R.id.photo_fm).getTag()));
        click(R.id.btn_save);
        waitFor(add::isFinishing);
        assertEquals("保险订单提交成功!", toast());

        // Resuming reloads the me tab, whose insurance count then becomes 1.
        c.pause().resume();
        waitFor(() -> "1".equals(meText(main, R.id.insnum)));
        tap(me(main, R.id.clickBxOrder));
        BxOrderActivity list = next(BxOrderActivity.class);
        rows(list, 1);
        assertEquals("粤B12345", text(R.id.canName));
        assertEquals("王五", text(R.id.name));
        assertEquals("13800000002", text(R.id.mobile));
        // The add time comes from the server, so the test only checks that it is filled.
        assertFalse(text(R.id.addTime).isEmpty());
    }

    @Test
    public void profileAndInsuranceFormsCheckTheirFields() throws Exception {
        login();
        UserInfoActivity info = start(UserInfoActivity.class);
        settle();
        type(R.id.nikename, "小王");
        type(R.id.mobile, "13800000004");
        type(R.id.addrStreet, "科技园");
        click(R.id.btn_save);
        // Every other field is filled, so the missing avatar is the first check that fails.
        assertEquals("头像不能为空!", toast());
        photo(info, R.id.headerimg);
        // A ten-digit mobile fails the format check, and the screen stays open.
        type(R.id.mobile, "1380000000");
        click(R.id.btn_save);
        assertEquals("手机号格式不正确!", toast());
        assertFalse(info.isFinishing());

        AddBaoXianActivity add = start(AddBaoXianActivity.class);
        // The messages are listed in the order the form checks them. Each pass fills what the
        // previous message asked for, so the next click reaches the next check, ending at the
        // missing licence photo.
        String[] says = {"车牌号码不能为空!", "姓名不能为空!", "手机号格式不正确!", "驾驶证正面拍照不能为空!"};
        for (int i = 0; i < says.length; i++) {
            if (i == 1) {
                keys(R.id.prefix_layout, "京A88888");
            } else if (i == 2) {
                type(R.id.name, "王五");
                type(R.id.mobile, "138000");
            } else if (i == 3) {
                type(R.id.mobile, "13800000004");
            }
            click(R.id.btn_save);
            assertEquals(says[i], toast());
        }
        assertFalse(add.isFinishing());
    }
}
