/*
 * UI tests for the report side of the home tab. They cover a unit type's study rank, a test's
 * student list and question page, deleting a test, one student's answers and a question's
 * analysis, the class invite share, and playback of a spoken answer. home() logs in and waits for
 * the unit row showing 68%. openTest() goes on from there through the type page to the test's
 * student list, and most tests start from one of the two. Two tests look past the screens: one
 * writes an analysis page's saved state to a Parcel, and one counts live threads after binding
 * many speaking-answer views.
 */
package com.cyvorio.teacher.modules.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.teacher.AppTestBase;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.modules.homework.competition.TestDetailFragment;
import com.cyvorio.teacher.modules.homework.competition.TestTypeInfoFragment;
import com.cyvorio.teacher.modules.homework.exam.fragment.ExamAnalyzeFragment;
import com.cyvorio.teacher.modules.homework.exam.data.QuestionInfo;
import com.cyvorio.teacher.modules.homework.exam.fragment.ExamResultFragment;
import com.cyvorio.teacher.modules.homework.exam.widget.speak.ExamAnalyzeSpeakSceneAnswerView;
import com.cyvorio.teacher.modules.main.MainFragment;
import com.cyvorio.teacher.widgets.ShareClassDialog;
import com.cyvorio.teacher.widgets.headerviewpager.InnerListView;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.service.audio.PlayerBusService;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Jobs 12–16 and 24 from the home tab of teacher 13800000001 (class 七年级1班, unit 1 "My name's
 * Gina.", whose word test 3001 three of five students took).
 */
public class ReportJobsTest extends AppTestBase {

    private void home() throws Exception {
        login("13800000001", "123456");
        waitForTop(MainFragment.class);
        // "68%" is the word-type rate of 七年级1班's unit 1. Its presence marks the units as loaded.
        waitFor("the units", () -> find("68%") != null);
    }

    private void openTest() throws Exception {
        home();
        tap("68%");
        waitForTop(TestTypeInfoFragment.class);
        // The test card appears only after the type page has loaded its tests.
        waitFor("the test card", () -> find("Unit 1 Section A 单词测验") != null);
        tap("Unit 1 Section A 单词测验");
        waitForTop(TestDetailFragment.class);
        waitFor("the students", () -> find("张伟") != null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // text measured as drawn
    public void job12_studyRankOfAUnitTypeFromRecordedPractice() throws Exception {
        home();
        // The row summary "3人参加，平均掌握度75%" is what opens the rank.
        tap("3人参加，平均掌握度75%");
        waitForTop(StudyRankFragment.class);
        // practice rates 0.92, 0.75, 0.58 in class 601: 张伟 first, 刘洋 third
        waitFor("the rank list", () -> find("张伟") != null && find("刘洋") != null);
        // The rates 0.92 and 0.58 appear as whole percents, as 92% and 58%.
        assertNotNull(find("92%"));
        assertNotNull(find("58%"));
        // the 4th type's tab stands whole on the screen, as wide as the first
        int[] at = new int[2];
        find("语法").getLocationOnScreen(at);
        // The tab's left edge plus its width must not pass the root's width, so the tab is not
        // clipped at the right.
        assertTrue(at[0] + find("语法").getWidth() <= root().getWidth());
        assertEquals(find("单词").getWidth(), find("语法").getWidth());
        assertTrue("the selected tab looks different",
                ((TextView) find("单词")).getCurrentTextColor() != ((TextView) find("语法")).getCurrentTextColor());
    }

    @Test
    public void job13and14_aTestsStudentsQuestionsAndItsDeletion() throws Exception {
        openTest();
        assertNotNull(find("按时交卷学生"));
        // 7004 handed in after the end, 7005 did not take it: the list's last rows
        View row = find("张伟");
        // The student rows sit inside an InnerListView. The loop climbs from a known row to that
        // list, then scrolls to its last item to bring the late and absent groups into view.
        while (!(row instanceof InnerListView)) {
            row = (View) row.getParent();
        }
        ((InnerListView) row).setSelection(((InnerListView) row).getCount() - 1);
        idle(300);
        assertNotNull(find("截止时间后交卷学生"));
        assertNotNull(find("未参与测验学生"));
        // 杨帆 is in the group that did not take the test, so a tap gives a toast instead of opening
        // details.
        tap("杨帆");
        assertEquals("未参与测验学生，不能查看详情", lastToast());

        tap("答题情况");   // the questions page (page 1, tab_word)
        // The questions page counts as shown once tab_word is selected and a question rate view
        // exists.
        waitFor("the questions page", () -> find("tab_word").isSelected() && find("question_rate") != null);

        tap("删除");
        assertNotNull("确认删除测验吗？", find("确认删除测验吗？删除后不可恢复"));
        tap("确定");
        // the unit had this one word test: its list is empty now and closes too
        waitForTop(MainFragment.class);
        // the home tab reloads: the unit's word type has no test to open, only 布置
        waitFor("the reloaded units", () -> find("68%") == null);
    }

    @Test
    public void job15and16_oneStudentsAnswersAndAQuestionsAnalysis() throws Exception {
        openTest();
        tap("张伟");
        waitForTop(ExamResultFragment.class);
        waitFor("the answer cells", () -> find("张伟") != null);
        // 240 s splits into 240 / 60 = 4 minutes and 240 % 60 = 0 seconds.
        assertEquals("答题用时：4分0秒", text("time_use"));   // 张伟's 240 s on test 3001
        assertEquals("正确率：", text("score_desc"));
        // "1" is the cell for question 1 among the answer cells.
        tap("1");
        waitForTop(ExamAnalyzeFragment.class);
        waitFor("the header of the question", () -> find("question_rate") != null
                && ((TextView) find("question_rate")).getText().toString().startsWith("作答:"));
    }

    @Test
    public void job24_theClassInviteSharesTheClassCode() throws Exception {
        home();
        // The share dialog reads a ClassInfoItem from the "classItem" argument, so only the name
        // and the code it shares are filled in.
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
        // The share opens a chooser whose EXTRA_INTENT holds the ACTION_SEND intent. Its text must
        // carry the class code.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("100601"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // text measured as drawn
    public void job16_aSpokenQuestionsAnswersPlayAStudentsRecording() throws Exception {
        home();
        // Class 七年級2班 is switched to through the header popup, because only it took the speaking
        // test 3003.
        tap("class_layout");   // 七年级2班 took the speaking test 3003
        tap("七年级2班");
        waitFor("七年级2班's units", () -> find("1人参加，平均掌握度66%") != null);
        View types = find("1人参加，平均掌握度66%");
        // The loop climbs from the summary text to the unit's ListView, then selects position 2 so
        // the third type row is laid out.
        while (!(types instanceof ListView)) {
            types = (View) types.getParent();
        }
        ((ListView) types).setSelection(2);   // unit 1's third type, 口语
        idle(300);
        for (int i = 0; i < ((ListView) types).getChildCount(); i++) {
            View row = ((ListView) types).getChildAt(i);
            if ("口语".contentEquals(((TextView) row.findViewById(R.id.type_name)).getText())) {
                View operate = row.findViewById(R.id.type_operate);
                // The type label itself may have no click listener, so the loop climbs to the
                // nearest ancestor that has one and clicks that.
                while (!operate.hasOnClickListeners()) {
                    operate = (View) operate.getParent();
                }
                operate.performClick();
            }
        }
        waitForTop(TestTypeInfoFragment.class);
        waitFor("the test card", () -> find("Unit 1 口语测验") != null);
        tap("Unit 1 口语测验");
        waitForTop(TestDetailFragment.class);
        tap("答题情况");
        waitFor("the questions page", () -> find("tab_word").isSelected() && find("question_rate") != null);
        tap("1");
        waitForTop(ExamAnalyzeFragment.class);
        waitFor("the answers", () -> find("赵磊") != null);
        assertNull("no supply answers, no heading", find("补充作答"));
        // The rate label must fit on one line at the drawn text size, which is why native graphics
        // mode is used.
        assertEquals(1, ((TextView) find("准确率：86%")).getLineCount());
        // Splitting the screen dump on "返回" and taking length minus one counts its occurrences,
        // and that count must be exactly one.
        assertEquals("the speaking pages show no title bar of their own", 1, screen().split("\"返回\"").length - 1);

        // Every data source reports 60000 ms of media, so the shadow player can prepare any
        // recording it is given.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        final StringBuilder states = new StringBuilder();
        ((PlayerBusService) activity.getApplication().getSystemService("player_bus")).getObserver()
                .addStatusListener((song, state) -> states.append(song.getUrl()).append(' ').append(state).append('\n'));
        View row = find("准确率：86%");   // 赵磊's row on question 1 (the pager holds question 2 too)
        // The loop climbs from the rate label to the first ancestor that contains a play_sound
        // button, which is this answer's row.
        while (row.findViewById(R.id.play_sound) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.play_sound).performClick();
        waitFor("赵磊's recording playing", () -> states.toString().contains("/files/answers/3003-7006-620001.mp3 4\n"));

        // 赵磊's own answers: question 1 shows his rate
        back();
        // Back on the test detail, the students tab leads to the same answer from 赵磊's own side.
        tap("tab_student");
        tap("赵磊");
        waitForTop(ExamResultFragment.class);
        waitFor("the answer cells", () -> find("question_rate") != null);
        tap("1");
        waitForTop(ExamAnalyzeFragment.class);
        waitFor("his answer's rate", () -> find("准确率：86%") != null);
    }

    @Test
    public void job15_aQuestionsAnalysisKeepsItsStateWhenTheAppIsSetAside() throws Exception {
        openTest();
        tap("张伟");
        waitForTop(ExamResultFragment.class);
        waitFor("the answer cells", () -> find("question_no") != null);
        tap("1");
        waitForTop(ExamAnalyzeFragment.class);
        Bundle state = new Bundle();
        // The saved state is written to a Parcel. The test passes only if every value in it can be
        // written without throwing.
        controller.saveInstanceState(state);
        android.os.Parcel parcel = android.os.Parcel.obtain();
        state.writeToParcel(parcel, 0);   // as the system keeps it while the app is away
        parcel.recycle();
    }

    @Test
    public void job16_classWideSceneAnswersFetchWithoutLeavingThreadsBehind() throws Exception {
        home();
        // The count is taken after home(), so threads the app already started are not counted.
        int before = Thread.activeCount();
        for (int i = 0; i < 10; i++) {   // ten dim 34 questions, as their pages bind them
            QuestionInfo question = new QuestionInfo();
            // Each view gets a dim 34 question with text only, and setData on it starts the fetch
            // of the class's scene answers.
            question.parseFromJson(new org.json.JSONObject().put("questionID", "620001").put("questionDim", 34)
                    .put("content", new org.json.JSONObject().put("text", "Hello")), i);
            ExamAnalyzeSpeakSceneAnswerView view = new ExamAnalyzeSpeakSceneAnswerView((BaseUIFragment) top());
            view.setExamType("3");
            view.setExamID(3003);
            view.setData(question);
        }
        idle(500);
        Thread.sleep(6000);   // well past the shared pool's 3 s keep-alive
        // Fewer than 5 new live threads after ten fetches means they did not each leave a thread
        // running.
        assertTrue("threads left behind: " + (Thread.activeCount() - before), Thread.activeCount() - before < 5);
    }
}
