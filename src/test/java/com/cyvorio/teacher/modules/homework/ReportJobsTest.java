package com.cyvorio.teacher.modules.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvorio.teacher.AppTestBase;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.modules.homework.competition.TestDetailFragment;
import com.cyvorio.teacher.modules.homework.competition.TestTypeInfoFragment;
import com.cyvorio.teacher.modules.homework.exam.fragment.ExamAnalyzeFragment;
import com.cyvorio.teacher.modules.homework.exam.fragment.ExamResultFragment;
import com.cyvorio.teacher.modules.login.IntroduceFragment;
import com.cyvorio.teacher.modules.login.LoginFragment;
import com.cyvorio.teacher.modules.main.MainFragment;
import com.cyvorio.teacher.widgets.ShareClassDialog;
import com.cyvorio.teacher.widgets.headerviewpager.InnerListView;
import com.solsabex.framework.app.fragment.BaseUIFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs 12–16 and 24 from the home tab of teacher 13800000001 (class 七年级1班, unit 1 "My name's
 * Gina.", whose word test 3001 three of five students took).
 */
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
        waitFor("the units", () -> find("68%") != null);
    }

    /** a click on the clickable view holding this text (rows whose own listener opens a page) */
    private void click(String text) {
        View v = find(text);
        assertNotNull("no " + text + " in\n" + screen(), v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle(300);
    }

    private View inDialog(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = inDialog(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void openTest() throws Exception {
        home();
        click("68%");
        waitForTop(TestTypeInfoFragment.class);
        waitFor("the test card", () -> find("Unit 1 Section A 单词测验") != null);
        click("Unit 1 Section A 单词测验");
        waitForTop(TestDetailFragment.class);
        waitFor("the students", () -> find("张伟") != null);
    }

    @Test
    public void job12_studyRankOfAUnitTypeFromRecordedPractice() throws Exception {
        home();
        click("3人参加，平均掌握度75%");
        waitForTop(StudyRankFragment.class);
        // practice rates 0.92, 0.75, 0.58 in class 601: 张伟 first, 刘洋 third
        waitFor("the rank list", () -> find("张伟") != null && find("刘洋") != null);
        assertNotNull(find("92%"));
        assertNotNull(find("58%"));
    }

    @Test
    public void job13and14_aTestsStudentsQuestionsAndItsDeletion() throws Exception {
        openTest();
        assertNotNull(find("按时交卷学生"));
        // 7004 handed in after the end, 7005 did not take it: the list's last rows
        View row = find("张伟");
        while (!(row instanceof InnerListView)) {
            row = (View) row.getParent();
        }
        ((InnerListView) row).setSelection(((InnerListView) row).getCount() - 1);
        idle(300);
        assertNotNull(find("截止时间后交卷学生"));
        assertNotNull(find("未参与测验学生"));
        tap("杨帆");
        assertEquals("未参与测验学生，不能查看详情", lastToast());

        click("答题情况");
        waitFor("the question rates", () -> find("正确率：") != null || find("1") != null);

        tap("删除");
        Dialog dialog = ShadowDialog.getLatestDialog();
        View confirm = inDialog(dialog.getWindow().getDecorView(), "确定");
        assertNotNull("确认删除测验吗？", inDialog(dialog.getWindow().getDecorView(), "确认删除测验吗？删除后不可恢复"));
        confirm.performClick();
        // the unit had this one word test: its list is empty now and closes too
        waitForTop(MainFragment.class);
        // opened again, the unit's word tests are an empty list now, which closes the screen
        click("68%");
        idle(2000);
        assertTrue(top() instanceof MainFragment);
        assertNull(find("Unit 1 Section A 单词测验"));
    }

    @Test
    public void job15and16_oneStudentsAnswersAndAQuestionsAnalysis() throws Exception {
        openTest();
        click("张伟");
        waitForTop(ExamResultFragment.class);
        waitFor("the answer cells", () -> find("张伟") != null);
        tap("1");
        waitForTop(ExamAnalyzeFragment.class);
        waitFor("the header of the question", () -> find("question_rate") != null
                && ((TextView) find("question_rate")).getText().toString().startsWith("作答:"));
    }

    @Test
    public void job24_theClassInviteSharesTheClassCode() throws Exception {
        home();
        ClassInfoItem item = new ClassInfoItem();
        item.className = "七年级1班";
        item.classCode = "100601";
        Bundle args = new Bundle();
        args.putParcelable("classItem", item);
        activity.getTopFragment();
        ((BaseUIFragment) top()).showFragment(BaseUIFragment.newFragment(activity, ShareClassDialog.class, args,
                BaseUIFragment.AnimType.ANIM_NONE));
        waitForTop(ShareClassDialog.class);
        tap("分享");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("100601"));
    }
}
