package com.cyvorio.teacher.modules.homework;

import com.cyvorio.teacher.AppTestBase;
import com.cyvorio.teacher.modules.login.IntroduceFragment;
import com.cyvorio.teacher.modules.login.LoginFragment;
import com.cyvorio.teacher.modules.main.MainFragment;

import org.junit.Test;

/** Jobs 12–16 and 24: study rank, given tests, a test's results, a student's answers, a question's analysis, the invite. */
public class ReportJobsTest extends AppTestBase {

    private void home() throws Exception {
        start();
        waitForTop(IntroduceFragment.class);
        tap("introduce_login");
        waitForTop(LoginFragment.class);
        type("login_mobile", "13800000001");
        type("login_password", "123456");
        tap("login_submit");
        waitForTop(MainFragment.class);
        idle(2000);
    }

    @Test
    public void explore() throws Exception {
        home();
        System.out.println(screen());
    }
}
