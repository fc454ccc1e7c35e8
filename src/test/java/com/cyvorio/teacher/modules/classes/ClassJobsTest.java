/*
 * Drives a class's pages against the in-process server: the four charts and the class card, the
 * per-unit analysis, removing students, transferring a class, and one word's mastery opened from a
 * match. Tests change server data directly through api calls, either the test-only answer endpoint
 * or the teacher API with a token from a password login, so records exist before the app loads
 * them or change behind its back. Results are read from chart column values, list counts, labels,
 * toasts, UserCache, and the ClassInfoManager that the activity hands out as a system service.
 * Most tests enter through openClassTab, which leaves the seed teacher one class on the server
 * before the app logs in.
 */
package com.cyvorio.teacher.modules.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.teacher.AppTestBase;
import com.cyvorio.teacher.base.classinfo.ClassInfoManager;
import com.cyvorio.teacher.modules.common.UserCache;
import com.cyvorio.teacher.modules.homework.assign.AssignSelectPublisherFragment;
import com.cyvorio.teacher.modules.homework.competition.ListenSpeakDetailFragment;
import com.cyvorio.teacher.modules.main.MainFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import lecho.lib.hellocharts.view.ColumnChartView;

/** Jobs 25–29: a class's charts and card, per-unit analysis, students, transfer, one word's mastery. */
public class ClassJobsTest extends AppTestBase {

    /** logs in as the seed teacher and opens the class tab (class 七年级1班 first) */
    private void openClassTab() throws Exception {
        // the class pager also builds the next class's page; with one class every lookup is 七年级1班's
        String token = api("/api/user/login/password", "{\"mobile\":\"13800000001\",\"password\":\"123456\"}").getString("token");
        // Done through the API before the app logs in, so the app's first class list already lacks
        // class 602.
        api("/api/class/transfer?token=" + token, "{\"class_id\":\"602\",\"mobile\":\"13800000003\"}");
        login("13800000001", "123456");
        waitForTop(MainFragment.class);
        tap("班级");
        // Chart data comes with a server reply, so the word chart is polled until it has a column.
        waitFor("the class charts", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View chart = find("word_chart");
                return chart != null && ((ColumnChartView) chart).getColumnChartData().getColumns().size() > 0;
            }
        });
    }

    /**
     * Reads the first subcolumn value of column i in the named chart; find returns null for a
     * hidden chart, so this call then throws.
     */
    private float bar(String chart, int i) {
        return ((ColumnChartView) find(chart)).getColumnChartData().getColumns().get(i).getValues().get(0).getValue();
    }

    /**
     * The tests read classes from the manager the activity returns under this service name, not
     * from views.
     */
    private ClassInfoManager classes() {
        return (ClassInfoManager) activity.getSystemService("com.cyvorio.wb_updateclasses");
    }

    @Test
    public void job25_theFourChartsComeFromRecordedAnswersAndOnlyACardWithRecordsOpens() throws Exception {
        // a third student answers the grammar test: (100% + 25% + 100%) / 3
        api("/_test/answer", "{\"id\":\"3004\",\"studentID\":\"7001\",\"answers\":{\"630001\":\"A\",\"630002\":{\"1\":\"Are\",\"2\":\"am\"}}}");
        openClassTab();
        // The bar holds percent values, so the average of the three rates reads 75, within 0.01.
        assertEquals(75f, bar("grammar_chart", 0), 0.01f);
        // A height above zero shows that the chart was laid out, not just filled with data.
        assertTrue("the chart is drawn", find("grammar_chart").getHeight() > 0);
        assertEquals(1, ((ColumnChartView) find("listen_chart")).getColumnChartData().getColumns().size());
        // no spoken test in this class: its chart is hidden and the card opens nothing
        assertTrue(find("spoken_chart") == null);
        // With no records the card's tap does nothing, and home stays on top.
        tap("spoken_chart_layout");
        assertTrue(top() instanceof MainFragment);
        tap("word_chart_layout");
        waitForTop(AnalysisDetailFragment.class);
        back();
        tap("class_info_card");
        waitForTop(ClassInfoFragment.class);
        // The card opens the class info page, which counts the class's five students.
        assertEquals("学生：5人", text("class_info_count"));
        back();
        // the spoken chart's 详情 (no records) brings up the 作业 tab, where a test is given
        tap("btn_speak");
        assertTrue(screen(), find("jiaocai_name") != null);
    }

    @Test
    public void job26_aUnitsClassAndStudentAnalysis() throws Exception {
        openClassTab();
        tap("grammar_chart_layout");
        waitForTop(AnalysisDetailFragment.class);
        // The table comes from a server reply, so the test waits until its list has rows.
        waitFor("the unit's test table", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find("test_data_info_list") != null && ((ListView) find("test_data_info_list")).getCount() > 0;
            }
        });
        // Gives the rest of the page time to fill before its texts are read.
        idle(500);
        // the grammar test: 2 questions, 2 students, (100% + 25%) / 2
        assertTrue(screen(), find("63%") != null);
        assertTrue(screen(), find("完形填空") != null || find("题型") != null);
        ListView types = (ListView) find("question_type_info_list");
        // Equal adapter and child counts mean that a view was laid out for every type row.
        assertEquals("every type row shows", types.getCount(), types.getChildCount());
        assertEquals("Unit 1 My name's Gina.", text("title_text"));
        tap("tab_student");
        waitFor("the student list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find("王静") != null;
            }
        });
        assertEquals("正确率", text("rate"));
        // The tabs differ only in text color, so compares the two current colors.
        assertFalse("the selected tab looks different", ((TextView) find("tab_student")).getCurrentTextColor()
                == ((TextView) find("tab_class")).getCurrentTextColor());
        // A student's row opens that student's unit table, in which a full mark shows as 100%.
        tap("王静");
        waitForTop(AnalysisUnitFragment.class);
        waitFor("王静's table", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find("100%") != null;
            }
        });
        // another book for this analysis only: the teacher's own textbook stays, here and on the server
        back();
        tap("book_layout");
        waitForTop(AssignSelectPublisherFragment.class);
        waitFor("the editions", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find("人教版") != null;
            }
        });
        tap("人教版");
        // Tapped without waiting: the edition tap idles 300 ms, in which the book list has loaded
        // here.
        tap("七年级下册");
        waitForTop(AnalysisDetailFragment.class);
        // The label joins edition and book names for this analysis alone.
        assertEquals("人教版七年级下册", text("book_name"));
        assertEquals("七年级上册", UserCache.getUser().bookName);
        // 111 is the book the teacher had before, the same id that job5 saves for that book.
        assertEquals("111", api("/api/user/info?token=" + UserCache.getToken(), null).getString("bookID"));
    }

    @Test
    public void job27_removingTwoStudentsAfterTheEmptySelectionIsRefused() throws Exception {
        openClassTab();
        tap("class_info_card");
        waitForTop(ClassInfoFragment.class);
        tap("class_info_students");
        waitForTop(RemoveStudentFragment.class);
        waitFor("the students", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find("张伟") != null;
            }
        });
        // Removing with nothing selected is refused with no waiting.
        tap("class_remove_student");
        assertEquals("请选择要移除的学生", lastToast());
        // Each tap on a name selects that student's row.
        tap("张伟");
        tap("王静");
        tap("class_remove_student");
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(screen(), confirm.isShowing());
        // find looks in the showing dialog first, so this tap hits the confirm dialog's button.
        tap("确定");
        waitFor("the removal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "移除成功".equals(lastToast());
            }
        });
        // Five students less the two removed leave three rows.
        assertEquals(3, ((ListView) find("class_remove_student_list")).getCount());
        waitFor("the class list's new count", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The manager's copy is reloaded after the removal, so its count is polled.
                return classes().getClassById("601").studentCount == 3;
            }
        });
        back();
        // The info page shows the reloaded count once it is back on top.
        assertEquals("学生：3人", text("class_info_count"));
    }

    @Test
    public void job28_transferringAClassToAnotherTeacher() throws Exception {
        openClassTab();
        tap("class_info_card");
        waitForTop(ClassInfoFragment.class);
        tap("class_info_transfer");
        waitForTop(ClassTransferSelectFragment.class);
        waitFor("the school's teachers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find("王芳") != null;
            }
        });
        // the school has no primary-school teacher: that empty group takes no room
        assertEquals(0, find("class_transfer_gradeschool_list").getHeight());
        tap("王芳");
        waitForTop(ClassTransferProcessFragment.class);
        // 七年级2班 comes back from 赵老师 (so the list is not left empty)
        String token = api("/api/user/login/password", "{\"mobile\":\"13800000003\",\"password\":\"123456\"}").getString("token");
        // The second class goes back to the seed teacher while the transfer page is open, with a
        // token of the other teacher.
        api("/api/class/transfer?token=" + token, "{\"class_id\":\"602\",\"mobile\":\"13800000001\"}");
        tap("class_transfer_process_submit");
        // The confirm button is clicked directly, with no tap, so no looper time passes before the
        // loop below.
        find("确定").performClick();
        // the class leaves the tabs with 转让成功, before the reloaded list is back: its page, loaded
        // before, is not shown again to ask for an analysis that the server now refuses (班级不存在)
        for (int i = 0; i < 2000 && !"转让成功".equals(lastToast()); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // At the toast the transferred class is already out of the manager, before the reload has
        // brought anything back.
        assertNull(classes().getClassById("601"));
        waitForTop(MainFragment.class);
        // The reload then brings class 602 back, which keeps the list from being left empty.
        waitFor("the reloaded class list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return classes().getClassById("602") != null;
            }
        });
        assertEquals("转让成功", lastToast());
    }

    @Test
    @Config(qualifiers = "w360dp-h900dp")   // the match's last word row in sight
    public void job29_oneWordsMasteryInAClass() throws Exception {
        // 杨帆 answers both questions on "name" in the word test, rightly
        api("/_test/answer", "{\"id\":\"3001\",\"studentID\":\"7005\",\"answers\":{\"2000101\":\"C\",\"2000104\":\"name\"}}");
        // a word of 七年级1班's listen-speak match (the fourth card) opens its mastery in the class
        login("13800000001", "123456");
        waitForTop(MainFragment.class);
        tap("锦标赛");
        waitFor("the match list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // More than three rows ensures that the fourth card, at position 3, exists before
                // the list is scrolled to it.
                return find("competition_list") != null && ((ListView) find("competition_list")).getCount() > 3;
            }
        });
        ((ListView) find("competition_list")).setSelection(3);
        // Lets the list lay out its rows after the scroll, since find only sees laid-out views.
        idle(300);
        tap("Unit 1 视听说比赛");
        waitForTop(ListenSpeakDetailFragment.class);
        tap("tab_word");
        // On the word tab the word's row is tapped by its text, which opens its mastery page.
        tap("name");
        waitForTop(WordLearnInfoFragment.class);
        waitFor("the students' rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find("杨帆") != null;
            }
        });
        assertEquals("名字", text("word_learn_info_explain"));
        // The class has five students, so the mastered count is shown out of 5.
        assertTrue(text("word_learn_info_desc").endsWith("/5人已掌握"));
        View row = (View) find("杨帆").getParent();
        // The count label of that student's own row shows the two answers recorded above.
        assertEquals("作答2次", ((TextView) row.findViewById(com.cyvorio.teacher.R.id.word_learn_item_count)).getText().toString());
        assertFalse(find("正确率100%") == null);
    }

    @Test
    public void aReloadedClassListIsSwappedInOnTheUiThreadWhereItIsRead() throws Exception {
        String token = api("/api/user/login/password", "{\"mobile\":\"13800000001\",\"password\":\"123456\"}").getString("token");
        login("13800000001", "123456");
        waitForTop(MainFragment.class);
        // Without openClassTab the seed teacher still has both classes on the server.
        waitFor("both classes", () -> classes().getClassList().size() == 2);
        api("/api/class/transfer?token=" + token, "{\"class_id\":\"602\",\"mobile\":\"13800000003\"}");
        classes().requestClassList();
        // the request ends on its own thread meanwhile; the UI thread runs nothing
        Thread.sleep(2000);
        // After 2 s of real time the old list stays, because the new one is only swapped in by a
        // task that waits on the main looper.
        assertEquals(2, classes().getClassList().size());
        // waitFor idles the main looper, which runs the swap.
        waitFor("the reloaded list", () -> classes().getClassList().size() == 1);
    }
}
