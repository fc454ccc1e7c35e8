/*
 * Drives the match tab of the teacher app through the AppTestBase helpers (login, find, tap,
 * waitFor, waitForTop, idle, api) on a 360 by 900 dp screen. Each test first logs in and waits
 * until the competition list holds cards. Cards are read from the list's data adapter by name and
 * by their type string. openCard scrolls a card into view before tapping it, so its text exists as
 * a laid-out view. Most tests then follow one flow through creation, deletion or a detail page and
 * check the labels, toasts and lists that result. Some tests seed classes and matches straight
 * through the server API with a token from a password login before the UI reads them.
 */
package com.cyvorio.teacher.modules.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.teacher.AppTestBase;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.ExamListResponse.ExamItem;
import com.cyvorio.teacher.modules.homework.assign.AssignMatchSubmitFragment;
import com.cyvorio.teacher.modules.homework.assign.AssignMatchSuccessFragment;
import com.cyvorio.teacher.modules.homework.assign.AssignUnitFragment;
import com.cyvorio.teacher.modules.homework.assign.EvaluatingSelectFragment;
import com.cyvorio.teacher.modules.homework.competition.CompetitionTypeFragment;
import com.cyvorio.teacher.modules.homework.competition.ListenSpeakDetailFragment;
import com.cyvorio.teacher.modules.homework.competition.LoopDetailFragment;
import com.cyvorio.teacher.modules.homework.competition.LoopWordInfoFragment;
import com.cyvorio.teacher.modules.homework.competition.NationCompWordFragment;
import com.cyvorio.teacher.modules.homework.competition.NationalCompDetailFragment;
import com.cyvorio.teacher.modules.homework.competition.SingleTestDetailFragment;
import com.cyvorio.teacher.modules.homework.competition.SingleTestWordInfoFragment;
import com.cyvorio.teacher.modules.homework.competition.TestDetailFragment;
import com.solsabex.framework.app.adapter.ListDataAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.DensityUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Jobs 17–23: the competitions tab, creating matches and evaluations, each kind's result. */
@Config(qualifiers = "w360dp-h900dp")
public class CompetitionJobsTest extends AppTestBase {

    /** logs in; the competitions tab shows its first page */
    private void openCompetitionTab() throws Exception {
        login("13800000001", "123456");
        waitForTop(MainFragment.class);
        View tab = find("锦标赛");
        // When the tab label is missing or has no click listener, the list is expected on screen
        // without a tap.
        if (tab != null && tab.hasOnClickListeners()) {
            tab.performClick();
        }
        waitFor("the match list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list must exist and hold at least one card, so every test starts from loaded
                // seed data.
                return find("competition_list") != null && !items().isEmpty();
            }
        });
    }

    private List<ExamItem> items() {
        ListAdapter adapter = ((ListView) find("competition_list")).getAdapter();
        // A ListView with header or footer views wraps its adapter in a HeaderViewListAdapter;
        // unwrapping reaches the ListDataAdapter that holds the ExamItems.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        List<ExamItem> items = ((ListDataAdapter<ExamItem>) adapter).getItems();
        // A null list from the adapter becomes an empty one so callers can iterate it and call
        // isEmpty before any data arrives.
        return items == null ? new ArrayList<ExamItem>() : items;
    }

    private int count(String type) {
        int n = 0;
        for (ExamItem item : items()) {
            // Counts cards whose type equals the given string; for cards typed "1", "4", "1",
            // count("1") is 2.
            n += type.equals(item.type) ? 1 : 0;
        }
        return n;
    }

    /** clicks the nearest view with a click listener (rows whose own views take the click) */
    private void press(View v) {
        // Climbs from the given view to the first ancestor with a click listener, stopping at the
        // root, and clicks whatever it reached.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Gives the click's work half a second on the main looper before the caller checks the
        // result.
        idle(500);
    }

    /** scrolls the match list to the card and opens it */
    private void openCard(String name) {
        ListView list = (ListView) find("competition_list");
        List<ExamItem> items = items();
        for (int i = 0; i < items.size(); i++) {
            if (name.equals(items.get(i).name)) {
                // setSelection scrolls row i into view so the card's name is laid out for tap; the
                // 300 ms idle lets that layout finish.
                list.setSelection(i);
                idle(300);
                tap(name);
                return;
            }
        }
        // A name that matches no card fails the test at once.
        throw new AssertionError("no card " + name);
    }

    /**
     * Condition for waitFor: true as soon as a view with this id or text exists.
     */
    private Callable<Boolean> shown(final String idOrText) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(idOrText) != null;
            }
        };
    }

    private void itemClick(String listId, int position) {
        AdapterView<?> list = (AdapterView<?>) find(listId);
        // getChildAt counts from the first visible row, so position selects the right child only
        // while the list is scrolled to its top.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle(300);
    }

    @Test
    public void job17_matchesGroupedByStateAndDeleted() throws Exception {
        openCompetitionTab();
        ListView list = (ListView) find("competition_list");
        ListAdapter adapter = list.getAdapter();
        List<String> states = new ArrayList<String>();
        for (int i = 0; i < items().size(); i++) {
            // Each row is built fresh through getView with no view to reuse, so rows below the
            // screen are checked too.
            View row = adapter.getView(i, null, list);
            String state = ((TextView) row.findViewById(R.id.state)).getText().toString();
            if (((TextView) row.findViewById(R.id.join_count)).getVisibility() == View.VISIBLE) {
                // Joined count, separator text and class size are joined and must read as digits
                // slash digits, for example 12/40.
                String count = ((TextView) row.findViewById(R.id.join_count)).getText() + ""
                        + ((TextView) row.findViewById(R.id.student_text)).getText() + ((TextView) row.findViewById(R.id.student_count)).getText();
                assertTrue("joined / students: " + count, count.matches("\\d+/\\d+"));
            }
            if (states.isEmpty() || !states.get(states.size() - 1).equals(state)) {
                // A state is added only when it differs from the last one seen; if it was already
                // seen earlier, its group was split and the test fails.
                assertFalse("groups are contiguous: " + states + " " + state, states.contains(state));
                states.add(state);
            }
        }
        assertTrue(states.contains("未开始") && states.contains("进行中") && states.contains("已结束"));

        // 删除 with nothing selected just leaves edit mode
        tap("title_bar_rightText");
        // The first tap enters edit mode and shows 取消; a second tap with nothing selected leaves
        // edit mode and shows 删除 again.
        assertEquals("取消", text("title_bar_rightText"));
        tap("title_bar_rightText");
        assertEquals("删除", text("title_bar_rightText"));

        int before = items().size();
        // In edit mode, tapping a card selects it instead of opening it, as the 确认删除(1) label
        // below shows.
        tap("title_bar_rightText");
        openCard("全国七年级单词排位赛");
        // The national match card cannot be selected, so the label stays at 取消.
        assertEquals("a national match cannot be selected", "取消", text("title_bar_rightText"));
        openCard("Unit 1 循环PK赛");
        assertEquals("确认删除(1)", text("title_bar_rightText"));
        View card = find("Unit 1 循环PK赛");
        // Climbs from the name's view to the row that holds the selection box.
        while (card.findViewById(R.id.select_btn) == null) {
            card = (View) card.getParent();
        }
        android.widget.ImageView box = (android.widget.ImageView) card.findViewById(R.id.select_btn);
        assertTrue("the chosen card shows its box", box.isShown() && box.getDrawable().getCurrent() != null);
        tap("title_bar_rightText");
        // The first tap asks for confirmation; 删除 in the dialog carries out the delete.
        tap("删除");
        waitFor("the card to go", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The deleted card is the only one of type "1" in the seed, so a count of zero
                // means the server and the list have both dropped it.
                return count("1") == 0;
            }
        });
        // Exactly one card is gone, and the page has left edit mode.
        assertEquals(before - 1, items().size());
        assertEquals("删除", text("title_bar_rightText"));
    }

    private Callable<Boolean> unitsLoaded() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AdapterView<?> grid = (AdapterView<?>) find("assign_unit_grdiview");
                // The grid needs an adapter and at least one laid-out child before itemClick can
                // address position 0.
                return grid != null && grid.getAdapter() != null && grid.getChildCount() > 0;
            }
        };
    }

    @Test
    public void job18_loopPkAndWordMatchesAreCreatedAndListed() throws Exception {
        openCompetitionTab();
        tap("competition_submit");
        waitForTop(CompetitionTypeFragment.class);
        tap("循环PK赛");
        waitForTop(AssignUnitFragment.class);
        waitFor("the units", unitsLoaded());
        itemClick("assign_unit_grdiview", 0);
        // With only the first unit chosen, the second unit's cell still shows its name.
        assertTrue("an unchosen unit shows its name", ((AdapterView<?>) find("assign_unit_grdiview")).getChildAt(1)
                .findViewById(R.id.assign_unit_item_name).isShown());
        tap("assign_unit_all_select");
        tap("assign_unit_make");
        // The first all-select tap leaves too few words for make, which only shows this toast;
        // after the second tap, make goes on to the submit page.
        assertEquals("最少选择5个单词", lastToast());
        tap("assign_unit_all_select");
        tap("assign_unit_make");
        waitForTop(AssignMatchSubmitFragment.class);
        tap("match_submit_ok");
        // Submitting with no class ticked is refused with a toast, and the page stays open.
        assertEquals("请选择班级", lastToast());
        tap("七年级1班");
        tap("match_submit_ok");
        waitForTop(AssignMatchSuccessFragment.class);
        tap("success_confirm");
        waitForTop(MainFragment.class);
        waitFor("the new loop PK in the list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The seed's type "1" card plus the new one gives two.
                return count("1") == 2;
            }
        });

        tap("competition_submit");
        waitForTop(CompetitionTypeFragment.class);
        tap("单词锦标赛");
        waitForTop(AssignUnitFragment.class);
        waitFor("the units", unitsLoaded());
        itemClick("assign_unit_grdiview", 0);
        itemClick("assign_type_gridview", 0);
        // Clicking the only chosen question type is refused, so at least one type always stays
        // chosen.
        assertEquals("the last question type stays", "至少选择一种题型", lastToast());
        tap("assign_unit_make");
        waitForTop(AssignMatchSubmitFragment.class);
        tap("七年级2班");
        tap("match_submit_ok");
        waitForTop(AssignMatchSuccessFragment.class);
        tap("success_confirm");
        waitFor("the new word match in the list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The check also requires the main page on top, because the list is read only
                // after success_confirm has returned there.
                return top() instanceof MainFragment && count("4") == 2;
            }
        });
    }

    /**
     * Publishes one paper. classes may be empty when the submit page preselects the only class
     * left. The 1.5 s idle lets the match list reload before the caller counts.
     */
    private void publishEvaluation(String paper, String... classes) throws Exception {
        tap("evaluating_submit");
        waitForTop(EvaluatingSelectFragment.class);
        waitFor("the papers", shown("七年级上学期摸底评测"));
        tap("七年级上学期摸底评测");
        // Tapping the paper's group first shows the papers inside it.
        tap(paper);
        waitForTop(AssignMatchSubmitFragment.class);
        waitFor("the classes", shown("confirm_makequestion_class"));
        for (String name : classes) {
            tap(name);
        }
        tap("match_submit_ok");
        waitForTop(AssignMatchSuccessFragment.class);
        // The success page has to name an evaluation before it is confirmed.
        assertEquals("发布评测成功！", text("success_notice"));
        tap("success_confirm");
        waitForTop(MainFragment.class);
        idle(1500);
    }

    @Test
    public void job19_evaluationsArePublishedUntilNoneIsLeft() throws Exception {
        openCompetitionTab();
        publishEvaluation("摸底评测 B 卷", "七年级1班", "七年级2班");
        // paper A is only left for class 2, which the submit page preselects
        publishEvaluation("摸底评测 A 卷");
        // After paper B for two classes and paper A for one, four cards of type "8" are expected,
        // and the publish button is hidden once no paper is left.
        assertEquals(4, count("8"));
        assertTrue(find("evaluating_submit") == null);

        BaseUIFragment page = (BaseUIFragment) top();
        // The select page is opened directly because its button is gone; with nothing to publish
        // it shows the empty hint, and acknowledging the hint returns to the main page.
        page.showFragment(EvaluatingSelectFragment.newFragment(activity, EvaluatingSelectFragment.class, null));
        waitFor("the empty hint", shown("老师，没有可以发布的评测了哦~"));
        tap("我知道了");
        waitForTop(MainFragment.class);
    }

    @Test
    public void job20_loopPkWrongWordsOpenTheirQuestions() throws Exception {
        openCompetitionTab();
        openCard("Unit 1 循环PK赛");
        waitForTop(LoopDetailFragment.class);
        waitFor("the words", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find("loop_word_item_name") != null;
            }
        });
        View right = find("未答错");
        // A word with no errors is clicked only if one is shown, and it must leave the detail page
        // on top.
        if (right != null) {
            press(right);
            assertTrue("a word with no errors does not open", top() instanceof LoopDetailFragment);
        }
        // Finds the first shown text starting with 答错; screen() gives the failure message when
        // none is found.
        View wrong = findStartingWith(top().getView(), "答错");
        assertTrue(screen(), wrong != null);
        press(wrong);
        waitForTop(LoopWordInfoFragment.class);
        waitFor("the translation", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The word page counts as loaded once its translation text is non-empty.
                return text("loop_word_detail_translation").length() > 0;
            }
        });
    }

    private View findStartingWith(View v, String prefix) {
        // Depth-first in child order: the view itself is checked before its children, and only a
        // shown TextView counts, so hidden rows with the same text are skipped.
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(prefix) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findStartingWith(((ViewGroup) v).getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void job21_singleTestStudentsAndWords() throws Exception {
        openCompetitionTab();
        openCard("Unit 2 单词锦标赛");
        waitForTop(SingleTestDetailFragment.class);
        waitFor("the header", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find("singletest_detail_header_count") != null && text("singletest_detail_header_count").length() > 0;
            }
        });
        // The header must hold a plain integer; any other text throws NumberFormatException and
        // fails the test.
        int joined = Integer.parseInt(text("singletest_detail_header_count"));
        assertTrue(joined > 0);
        assertTrue(find("参赛人数") != null && find("平均分") != null);
        assertTrue(screen(), find("student_score") != null);
        // getGlobalVisibleRect returns false when the view is clipped completely, so the time
        // column must stay at least partly on screen next to the rank.
        assertTrue("the rank leaves the time on screen", find("student_time_used").getGlobalVisibleRect(new android.graphics.Rect()));
        tap("tab_word");
        // Gives the word tab a second to load before it is searched.
        idle(1000);
        View wrong = findStartingWith(top().getView(), "答错");
        assertTrue(screen(), wrong != null);
        press(wrong);
        waitForTop(SingleTestWordInfoFragment.class);
    }

    @Test
    public void job22_listenSpeakRankingAndItsSortToggle() throws Exception {
        openCompetitionTab();
        openCard("Unit 1 视听说比赛");
        waitForTop(ListenSpeakDetailFragment.class);
        waitFor("the ranking", shown("listen_student_header_sort"));
        assertTrue(find("低分单词") != null && find("平均分") != null);
        assertEquals("分数从高到低", text("listen_student_header_sort"));
        tap("listen_student_header_sort");
        // Each tap on the sort header flips the order and its label.
        assertEquals("分数从低到高", text("listen_student_header_sort"));
    }

    @Test
    public void aClassWithNoStudentShowsItsCodeOnItsMatchAndEvaluation() throws Exception {
        // Signs in through the API to create a class with no students; the response gives both
        // classID and classCode.
        String token = api("/api/user/login/password", "{\"mobile\":\"13800000001\",\"password\":\"123456\"}").getString("token");
        JSONObject newClass = api("/api/class/create?token=" + token, "{\"class_name\":\"七年级3班\",\"grade\":\"7\"}");
        String id = newClass.getString("classID");
        // Times are in seconds, and each match runs from now until 86400 seconds, one day, later.
        long now = System.currentTimeMillis() / 1000;
        api("/api/match/submit?token=" + token, "{\"type\":6,\"match_name\":\"空班视听说\",\"class_ids\":[\"" + id + "\"],\"begin_time\":"
                + now + ",\"end_time\":" + (now + 86400) + ",\"word_ids\":[\"20001\",\"20002\",\"20005\"],\"question_dims\":[\"10\",\"12\"]}");
        api("/api/match/submit?token=" + token, "{\"type\":8,\"paper_id\":\"812\",\"class_ids\":[\"" + id + "\"],\"begin_time\":"
                + now + ",\"end_time\":" + (now + 86400) + "}");
        // The detail pages are expected to show this exact hint built from the new class code.
        String code = "学生可通过群号\"" + newClass.getString("classCode") + "\"加入";
        openCompetitionTab();
        openCard("空班视听说");
        waitForTop(ListenSpeakDetailFragment.class);
        waitFor("the class code", shown(code));
        // Returns to the list before the next card is opened.
        back();
        openCard("七年级上学期摸底评测");   // the new one: running, listed before the seed's ended one
        waitForTop(TestDetailFragment.class);
        waitFor("the class code", shown(code));
    }

    @Test
    public void job23_nationalRankMyClassAndWords() throws Exception {
        openCompetitionTab();
        openCard("全国七年级单词排位赛");
        waitForTop(NationalCompDetailFragment.class);
        waitFor("the ranking", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) find("lv_cham_detail")).getAdapter().getCount() > 0;
            }
        });
        assertTrue(text("tv_cham_detail_last_time").startsWith("距本轮结束还有"));   // running: counts down to its end
        int all = ((ListView) find("lv_cham_detail")).getAdapter().getCount();
        // The checkbox limits the ranking to the teacher's own class, so its rows can be no more
        // than the full ranking.
        tap("rl_cham_detail_checkbox");
        idle(1500);
        int mine = ((ListView) find("lv_cham_detail")).getAdapter().getCount();
        assertTrue(mine <= all);
        tap("tv_cham_detail_nation_top");
        waitForTop(NationCompWordFragment.class);
        waitFor("the words", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The national word grid must hold exactly six words.
                return ((AdapterView<?>) find("gridView")).getAdapter().getCount() == 6;
            }
        });
    }

    @Test
    public void job17_eachCardKeepsItsGroupSpacingWhenTheRowsAreBoundAgain() throws Exception {
        openCompetitionTab();
        tap("title_bar_rightText");   // edit mode binds the shown rows again
        ListView list = (ListView) find("competition_list");
        CharSequence previous = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView state = (TextView) row.findViewById(R.id.state);
            // Children without a state view are skipped, so only cards are compared.
            if (state == null) {
                continue;
            }
            // A card opens a group when its state differs from the row above. For states A, A, B,
            // rows one and three get a 30 dp card margin and a 65 dp box margin, and row two gets
            // 0 and 35.
            boolean first = previous == null || !previous.toString().contentEquals(state.getText());
            previous = state.getText();
            assertEquals(state.getText() + " card", DensityUtils.dip2px(first ? 30f : 0f), margin(row, R.id.item_layout));
            assertEquals(state.getText() + " box", DensityUtils.dip2px(first ? 65f : 35f), margin(row, R.id.select_btn));
        }
    }

    private static int margin(View row, int id) {
        // Reads the top margin in pixels from the view's layout params; the cast fails if the
        // parent uses params without margins.
        return ((ViewGroup.MarginLayoutParams) row.findViewById(id).getLayoutParams()).topMargin;
    }

    @Test
    public void job18_theRangePageShowsAndSwitchesTheTextbook() throws Exception {
        openCompetitionTab();
        tap("competition_submit");
        waitForTop(CompetitionTypeFragment.class);
        tap("循环PK赛");
        waitForTop(AssignUnitFragment.class);
        // The unit page shows the current textbook as the title bar's right text; tapping it opens
        // the publisher page and then the book page.
        assertEquals("人教版七年级上册", text("title_bar_rightText"));
        tap("title_bar_rightText");
        waitFor("the publishers", () -> find("人教版") != null);
        tap("人教版");
        waitFor("the books", () -> find("七年级下册") != null);
        tap("七年级下册");
        waitForTop(AssignUnitFragment.class);
        // After a book is picked, the unit page is on top again and its title names the new book.
        waitFor("the new textbook", () -> "人教版七年级下册".equals(text("title_bar_rightText")));
    }

    @Test
    public void job22_aMatchOfAClassTheAppHasNotListedShowsTheFailureRow() throws Exception {
        login("13800000001", "123456");
        waitForTop(MainFragment.class);
        String token = api("/api/user/login/password", "{\"mobile\":\"13800000001\",\"password\":\"123456\"}").getString("token");
        // The class is created only after the app has logged in and loaded its classes, so the app
        // has not listed it.
        String id = api("/api/class/create?token=" + token, "{\"class_name\":\"七年级3班\",\"grade\":\"7\"}").getString("classID");
        long now = System.currentTimeMillis() / 1000;
        api("/api/match/submit?token=" + token, "{\"type\":6,\"match_name\":\"新班视听说\",\"class_ids\":[\"" + id + "\"],\"begin_time\":"
                + now + ",\"end_time\":" + (now + 86400) + ",\"word_ids\":[\"20001\",\"20002\",\"20005\"],\"question_dims\":[\"10\",\"12\"]}");
        tap("锦标赛");
        // Opening the tab reloads the list, which then includes the new match.
        waitFor("the match list", shown("新班视听说"));
        openCard("新班视听说");
        waitForTop(ListenSpeakDetailFragment.class);
        // The detail page for a class the app does not list shows the failure row instead of a
        // ranking.
        waitFor("the failure row", shown("获取数据失败"));
    }
}
