package com.dorvaren.violation.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dorvaren.violation.AppTestBase;
import com.dorvaren.violation.R;
import com.dorvaren.violation.main.activity.AppStartActivity;
import com.dorvaren.violation.main.activity.MainActivity;
import com.dorvaren.violation.user.model.User;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void firstStartShowsAgreementAndAcceptingOpensMain() {
        AppStartActivity start = start(AppStartActivity.class);
        waitFor(() -> { pass(300); return windowRoots().size() > 1; });
        assertTrue(text(R.id.tips).contains("《用户服务协议》"));
        click(R.id.btn_yes);
        MainActivity main = next(MainActivity.class);
        assertTrue(start.isFinishing());
        assertNotNull(main.findViewById(R.id.fragment_container));
    }

    @Test
    public void weChatLoginKeepsTheUser() {
        User user = login();
        assertFalse(user.getToken().isEmpty());
    }
}
