/*
 * Drives the car screens end to end from a signed-in home tab: adding a car through the plate
 * keyboard and the car form, then checking it on the home tab and in the car list. Other tests
 * search, edit and delete it from the list, sign out and back in with the same WeChat account, and
 * use manual mode. Cars exist only through the screens, mostly via addCar from IndexTestBase, and
 * results are read straight from the live views. The editing test keeps the list's controller in a
 * field so it can later cycle that list and see it reload empty.
 */
package com.dorvaren.violation.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvaren.violation.R;
import com.dorvaren.violation.index.activity.AddCarActivity;
import com.dorvaren.violation.index.activity.ArtificialSearchWeizhangActivity;
import com.dorvaren.violation.index.activity.CarListActivity;
import com.dorvaren.violation.index.activity.EditCarActivity;
import com.dorvaren.violation.index.activity.SaveCarActivity;
import com.dorvaren.violation.index.activity.WeiZhangActivity;
import com.dorvaren.violation.main.activity.MainActivity;
import com.dorvaren.violation.main.model.Car;
import com.dorvaren.violation.user.activity.LoginActivity;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class CarTest extends IndexTestBase {

    @Test
    public void addedCarShowsOnHomeTabAndInCarList() {
        MainActivity main = home();
        // saveCar types the whole plate on the plate keyboard; the form gets it split, with the
        // province character in prefix and the rest in plateNumber.
        SaveCarActivity form = saveCar(main, "粤B12345");
        assertEquals("粤", text(form, R.id.prefix));
        assertEquals("B12345", text(form, R.id.plateNumber));
        // The VIN hint is polled for rather than read at once, so the form has finished setting up
        // before its fields are used.
        waitFor(() -> "输入车架号后6位".equals(((TextView) form.findViewById(R.id.vin)).getHint().toString()));
        // Tapping car_type offers a choice that is then tapped by its label; the chosen type is
        // kept on the view's tag, here 01 for 大型汽车.
        tap(form, R.id.car_type);
        pass(300);
        tap("大型汽车");
        assertEquals("01", form.findViewById(R.id.car_type).getTag());
        // One tap on violationMsg is enough to set its tag to 2.
        tap(form, R.id.violationMsg);
        assertEquals("2", form.findViewById(R.id.violationMsg).getTag());
        save(form, "123456", "123456");
        assertEquals("新增车辆成功", toast());

        // The home row only appears some time after the save, so it is polled for; its tips line
        // sums up the violations found for the plate.
        waitFor(() -> homeRow(main, "粤B12345") != null);
        assertEquals("违章3条 扣12分 罚款600元",
                text(homeRow(main, "粤B12345"), R.id.tips));
        tap(main, R.id.my_car_list);
        CarListActivity list = next(CarListActivity.class);
        assertEquals("粤B12345", text(row(list, R.id.car_list, 0), R.id.name));
    }

    @Test
    public void signingInAgainBringsBackTheSameAccount() {
        MainActivity main = home();
        // The openid is kept so the second login can be checked to land on the same account, not a
        // new one.
        String openid = user().getOpenId();
        addCar(main, "粤B12345", "123456", "123456");
        click(R.id.tab_fivebg);
        // the WeChat user's nickname, though the profile was never edited
        waitFor(() -> "微信车主".equals(text(main, R.id.nikename)));
        // Cancel, then the dialog's positive button, signs out; user() turning null confirms it.
        click(R.id.btn_cancel);
        click(R.id.positive_button);
        waitFor(() -> user() == null);

        // Tapping the nickname while signed out leads to login; afterwards the home tab must list
        // the car added before signing out.
        click(R.id.nikename);
        login(await(LoginActivity.class));
        assertEquals(openid, user().getOpenId());
        waitFor(() -> "微信车主".equals(text(main, R.id.nikename)));
        click(R.id.tab_onebg);
        waitFor(() -> homeRow(main, "粤B12345") != null);
    }

    @Test
    public void plateKeyboardAndCarFormRules() {
        MainActivity main = home();
        tap(main, R.id.add_car);
        AddCarActivity add = next(AddCarActivity.class);
        // Four characters is too short: the add button only toasts and the screen stays open.
        keys(R.id.plateNumber, "B123");
        tap(add, R.id.add_car);
        assertEquals("请输入正确的车牌号码!", toast());
        assertFalse(add.isFinishing());
        // B123 plus 45678 would make nine characters, yet the field holds B123456, so input stops
        // at seven.
        keys(R.id.plateNumber, "45678");
        assertEquals("B123456", text(add, R.id.plateNumber));
        tap(add, R.id.add_car);
        SaveCarActivity form = next(SaveCarActivity.class);
        // No province was typed, so the form shows 京 as the prefix.
        assertEquals("京", text(form, R.id.prefix));
        // Each case is vin, engine, mobile and the expected toast, with only one field wrong; the
        // third mobile has ten digits against the eleven of 13800138000.
        String[][] cases = {{"", "E1", "13800138000", "车架号不能为空!"}, {"V1", "", "13800138000", "发动机号不能为空!"},
                {"V1", "E1", "1380013800", "手机号格式不正确!"}};
        for (String[] c : cases) {
            submitCar(form, c[0], c[1], c[2]);
            assertEquals(c[3], toast());
        }
        // Values as short as V1 and E1 are accepted and the form closes.
        save(form, "V1", "E1");
        // The same plate reaches the form again, but saving it shows the already-added toast and
        // the form stays open.
        SaveCarActivity again = saveCar(main, "京B123456");
        submitCar(again, "V1", "E1", "13800138000");
        waitFor(() -> "该车辆已添加".equals(toast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void carListSearchesEditsAndDeletesWithConfirm() {
        MainActivity main = home();
        addCar(main, "粤B12345", "123456", "123456");
        tap(main, R.id.my_car_list);
        CarListActivity list = next(CarListActivity.class);
        // performClick returns true only when a click listener ran, so each such assert also
        // proves the view is wired; the Car sent to WeiZhangActivity reports the same 3 violations
        // the home row shows in the first test.
        assertTrue(row(list, R.id.car_list, 0).findViewById(R.id.btn_search).performClick());
        assertEquals("3", ((Car) nextIntent(WeiZhangActivity.class).getSerializableExtra("data")).getWzts());

        // The parent of btn_edit_car is the view that gets clicked; once in edit mode the button
        // reads 取消编辑.
        assertTrue(((View) list.findViewById(R.id.btn_edit_car).getParent()).performClick());
        assertEquals("取消编辑", text(list, R.id.btn_edit_car));
        pass(20);
        assertTrue(row(list, R.id.car_list, 0).findViewById(R.id.btn_edit).performClick());
        assertEquals("B12345", ((Car) nextIntent(EditCarActivity.class).getSerializableExtra("data")).getPlateNumber());
        // Declining the delete confirmation keeps the single row; confirming empties the list,
        // toasts 删除成功 and hides the home tab's car section once no car is left.
        assertTrue(row(list, R.id.car_list, 0).findViewById(R.id.btn_delete).performClick());
        tap("取消");
        assertEquals(1, ((ListView) list.findViewById(R.id.car_list)).getCount());
        assertTrue(row(list, R.id.car_list, 0).findViewById(R.id.btn_delete).performClick());
        tap("确定");
        waitFor(() -> ((ListView) list.findViewById(R.id.car_list)).getCount() == 0);
        assertEquals("删除成功", toast());
        waitFor(() -> !main.findViewById(R.id.car_list_layout).isShown());
    }

    @Test
    public void inManualModeTheCarListSearchesByHand() {
        MainActivity main = home();
        addCar(main, "粤B12345", "123456", "123456");
        manualMode();
        tap(main, R.id.my_car_list);
        CarListActivity list = next(CarListActivity.class);
        // isSystemSearch is read from the live list; waiting for it to turn false makes sure
        // manual mode is in effect before search is clicked.
        waitFor(() -> !list.isSystemSearch);
        assertTrue(row(list, R.id.car_list, 0).findViewById(R.id.btn_search).performClick());
        assertEquals("交管系统升级,针对会员推出人工查违章功能!", toast());
        nextIntent(ArtificialSearchWeizhangActivity.class);
        // In manual mode search shows the member toast, opens the manual search screen and closes
        // the list.
        assertTrue(list.isFinishing());
    }

    @Test
    public void editedCarKeepsTypeAndDatesThenIsDeleted() {
        MainActivity main = home();
        // The edit screen must show the VIN and the 小型汽车 type, since addCar never picks a type.
        addCar(main, "京A88888", "345678", "C88888");
        EditCarActivity edit = editFromList(main);
        assertEquals("京A88888", text(edit, R.id.carName));
        assertEquals("小型汽车", text(edit, R.id.car_type));
        assertEquals("345678", text(edit, R.id.vin));
        waitFor(() -> "输入车架号后6位".equals(((TextView) edit.findViewById(R.id.vin)).getHint().toString()));
        tap(edit, R.id.car_type);
        pass(300);
        tap("新能源小型汽车");
        tap(edit, R.id.register_time);
        pass(300);
        // Two presses of year_reduce move the picker back two years; the day is read before
        // confirming so that the saved date can be checked.
        click(R.id.year_reduce);
        click(R.id.year_reduce);
        String day = text(R.id.day);
        click(R.id.sure);
        String registered = text(edit, R.id.register_time);
        // The first five characters are the picked year and a dash, the current year minus two for
        // a four-digit year, and the date must end with the day read from the picker.
        assertEquals((Calendar.getInstance().get(Calendar.YEAR) - 2) + "-", registered.substring(0, 5));
        assertTrue(registered.endsWith("-" + day));
        tap(edit, R.id.btn_save);
        waitFor(edit::isFinishing);
        assertEquals("车辆修改成功", toast());

        // Reopening the car proves that the new type and date were saved; deleting from the edit
        // screen also closes it.
        EditCarActivity again = editFromList(main);
        assertEquals("新能源小型汽车", text(again, R.id.car_type));
        assertEquals(registered, text(again, R.id.register_time));
        tap(again, R.id.btn_delete);
        tap("确定");
        waitFor(again::isFinishing);
        assertEquals("删除成功", toast());
        waitFor(() -> !main.findViewById(R.id.car_list_layout).isShown());
        // list holds the controller from the second editFromList call; taking the still-open list
        // through stop and restart makes it reload, and it must come back empty.
        list.pause().stop().restart().start().resume();
        waitFor(() -> ((ListView) list.get().findViewById(R.id.car_list)).getCount() == 0);
    }

    /**
     * Set by editFromList to the controller of the list it opened, so a test can drive that list's
     * lifecycle later.
     */
    private ActivityController<CarListActivity> list;

    private EditCarActivity editFromList(MainActivity main) {
        tap(main, R.id.my_car_list);
        list = await(CarListActivity.class);
        // The local list shadows the field and is the activity itself.
        CarListActivity list = this.list.get();
        row(list, R.id.car_list, 0);
        // Edit mode is entered through the toggle's parent, as in the list test, before the row's
        // edit button is clicked.
        assertTrue(((View) list.findViewById(R.id.btn_edit_car).getParent()).performClick());
        pass(20);
        assertTrue(row(list, R.id.car_list, 0).findViewById(R.id.btn_edit).performClick());
        return next(EditCarActivity.class);
    }
}
