/*
 * UI tests that drive the teacher app through its homework flows: switching class, adding a class,
 * and picking, previewing and publishing a word or listening test. A last pair of tests checks
 * parsing of sparse server replies and preview rows. Each UI test begins with home(), which logs
 * in and waits for the homework tab. The helpers then walk the fragment tree: homework() finds the
 * tab fragment, unitPage() takes the pager's current page, and typeRow() scans that page's list
 * for one test type's row. previewWordTest() is the shared path that ends on the question preview,
 * and the publishing tests continue from it. given() checks the result on the server by calling
 * its exam list directly.
 */
package com.cyvorio.teacher.modules.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.teacher.AppTestBase;
import com.cyvorio.teacher.base.bean.ChapterItem;
import com.cyvorio.teacher.base.bean.CityDataVersionModel;
import com.cyvorio.teacher.base.bean.ClassListModel;
import com.cyvorio.teacher.base.bean.EditionListResponse;
import com.cyvorio.teacher.base.bean.QuestionDimListModel;
import com.cyvorio.teacher.base.bean.WordListResponse;
import com.cyvorio.teacher.base.classinfo.ClassInfoManager;
import com.cyvorio.teacher.modules.classes.AddGradeClassFragment;
import com.cyvorio.teacher.modules.homework.assign.AssignMatchSuccessFragment;
import com.cyvorio.teacher.modules.homework.assign.AssignQuestionListFragment;
import com.cyvorio.teacher.modules.homework.assign.AssignSubmitFragment;
import com.cyvorio.teacher.modules.homework.assign.ListenSpeakAssignFragment;
import com.cyvorio.teacher.modules.homework.assign.WordTestAssignFragment;
import com.cyvorio.teacher.modules.homework.assign.adapter.QuestionListAdapter;
import com.cyvorio.teacher.modules.main.MainFragment;
import com.cyvorio.teacher.modules.main.MainTestFragment;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 6–11: the homework tab, a new class, a word or listening test picked, previewed and published. */
public class HomeworkJobsTest extends AppTestBase {

    /** logs in as the seeded teacher (classes 七年级1班 and 七年级2班) and waits for the homework tab */
    private void home() throws Exception {
        login("13800000001", "123456");
        waitForTop(MainFragment.class);
        // Both conditions must hold before a test reads the screen, so that later reads of the
        // unit list or the class header do not run ahead of the load.
        waitFor("the units", () -> unitPage() != null && text("class_name").length() > 0);
    }


    /**
     * Looks up the homework tab by type among the top fragment's child fragments. It returns null
     * until that fragment has been added, so the waits built on unitPage keep polling instead of
     * failing.
     */
    private MainTestFragment homework() {
        for (android.support.v4.app.Fragment f : top().getChildFragmentManager().getFragments()) {
            if (f instanceof MainTestFragment) {
                return (MainTestFragment) f;
            }
        }
        return null;
    }

    /** the unit page the pager shows */
    private View unitPage() {
        MainTestFragment tab = homework();
        // A tab whose view is not created yet counts as not loaded.
        if (tab == null || tab.getView() == null) {
            return null;
        }
        ViewPager pager = (ViewPager) tab.getView().findViewById(com.cyvorio.teacher.R.id.view_pager);
        // A pager with no adapter or no pages means the units have not arrived yet. Null lets
        // waitFor retry.
        if (pager.getAdapter() == null || pager.getAdapter().getCount() == 0) {
            return null;
        }
        // instantiateItem is the PagerAdapter call that hands back the page object for a position.
        // finishUpdate closes that update, as the PagerAdapter contract requires after
        // instantiateItem.
        android.support.v4.app.Fragment page = (android.support.v4.app.Fragment) pager.getAdapter()
                .instantiateItem(pager, pager.getCurrentItem());
        pager.getAdapter().finishUpdate(pager);
        return page.getView();
    }

    /** the operate label of a test type row ("布置", "N%", "题型建设中") on the shown unit */
    private TextView typeRow(String typeName) {
        // Only rows that are laid out are children of the ListView. A type row scrolled out of
        // view is therefore not found, and the method throws.
        ListView list = (ListView) unitPage().findViewById(com.cyvorio.teacher.R.id.listview);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // contentEquals compares against the CharSequence directly, so styled text in the
            // label still matches the plain name.
            if (typeName.contentEquals(((TextView) row.findViewById(com.cyvorio.teacher.R.id.type_name)).getText())) {
                return (TextView) row.findViewById(com.cyvorio.teacher.R.id.type_operate);
            }
        }
        throw new AssertionError("no row " + typeName);
    }

    /**
     * The click goes to the label's parent, the row view, rather than to the label itself. The
     * idle lets the navigation that follows settle.
     */
    private void openType(String typeName) {
        ((View) typeRow(typeName).getParent()).performClick();
        idle(500);
    }

    /** opens the class popup and taps its row with this text; answers the row's student count */
    private String pickClass(String name) {
        tap("class_layout");
        // The count is read from the row's item_desc while the popup is still open, before the tap
        // on the same row.
        String count = ((TextView) ((View) find(name).getParent()).findViewById(com.cyvorio.teacher.R.id.item_desc)).getText().toString();
        tap(name);
        return count;
    }

    private String switchTo(final String className) throws Exception {
        String count = pickClass(className);
        // A switch is done only when the header shows the new name and a unit page exists again,
        // since the units reload for the chosen class.
        waitFor("class " + className, () -> className.equals(text("class_name")) && unitPage() != null);
        idle(500);
        return count;
    }

    @Test
    public void job6_switchingClassReloadsTheUnitsWithThatClassesState() throws Exception {
        home();
        assertEquals("七年级1班", text("class_name"));
        assertEquals("共5人", text("class_count"));
        // 七年级1班 has already been given a word test, so its row shows a rate ending in "%". 七年級2班
        // has not, and its row offers "布置".
        assertTrue(typeRow("单词").getText().toString().endsWith("%"));

        // The "4" read from the popup row must agree with the "共4人" header shown after the switch.
        assertEquals("4", switchTo("七年级2班"));
        assertEquals("共4人", text("class_count"));
        assertEquals("布置", typeRow("单词").getText().toString());
    }

    @Test
    public void job7_aNewClassJoinsTheClassListAndBecomesCurrent() throws Exception {
        home();
        // The popup's "新建班群" row leads to the add-class page instead of switching class.
        pickClass("新建班群");
        waitForTop(AddGradeClassFragment.class);
        tap("七年级");
        type("add_class_name", "3班");
        tap("add_class_submit");
        waitForTop(MainFragment.class);
        waitFor("the new class", () -> "七年级3班".equals(text("class_name")));
        // The class list is read from the ClassInfoManager registered under this key on the
        // application. The new class must be first in that list, not only shown in the header.
        ClassInfoManager classes = (ClassInfoManager) activity.getApplication().getSystemService("com.cyvorio.wb_updateclasses");
        assertEquals("七年级3班", classes.getClassList().get(0).className);
    }

    /** on 七年级2班's Unit 1: Section A, its words and one type picked; the preview loaded */
    private void previewWordTest() throws Exception {
        switchTo("七年级2班");
        openType("单词");
        waitForTop(WordTestAssignFragment.class);
        waitFor("the sections", () -> find("Section A") != null);
        assertEquals("the first press clears", "全部取消", text("assign_unit_all_select"));
        // Make is pressed before anything is chosen, to check that each missing choice is refused
        // with its own toast: first the section, then the test type.
        tap("assign_unit_make");
        assertEquals("至少选择一个Section", lastToast());
        tap("Section A");
        android.widget.ImageView check = (android.widget.ImageView) ((View) find("Section A").getParent())
                .findViewById(com.cyvorio.teacher.R.id.assign_word_item_select);
        assertTrue("the chosen section shows its check", check.isShown() && check.getDrawable() != null);
        // Equal tops for the "name" and "nice" chips mean both sit on one line of the chip layout.
        assertEquals("word chips flow in a row", ((View) find("name").getParent()).getTop(), ((View) find("nice").getParent()).getTop());
        tap("assign_unit_make");
        assertEquals("至少选择一种题型", lastToast());
        // The first type in the grid is tapped by its label text, so the test does not depend on
        // which type that is.
        tap(((TextView) ((android.widget.AdapterView<?>) find("assign_type_gridview")).getChildAt(0)
                .findViewById(com.cyvorio.teacher.R.id.assign_type_item_text)).getText().toString());
        // One section with one type gives an estimate of 4 questions. The preview later shows the
        // same 4 as picked.
        assertEquals("(预计4题)", text("assign_unit_make_txt"));
        tap("assign_unit_make");
        waitForTop(AssignQuestionListFragment.class);
        waitFor("the questions", () -> text("assign_count").startsWith("(已选"));
    }

    @Test
    public void job8_10_aWordTestPickedAndPreviewedShowsTheServersQuestions() throws Exception {
        home();
        previewWordTest();
        assertEquals("(已选4题)", text("assign_count"));
    }

    @Test
    public void job11_publishingToTwoClassesStoresTwoExamsAndTheHomeTabShowsItGiven() throws Exception {
        home();
        previewWordTest();
        tap("assign_make");
        waitForTop(AssignSubmitFragment.class);
        ListView classes = (ListView) find("make_confirm_gradelist");
        // setSelection on the last row scrolls it into view, so the last child found next is that
        // row.
        classes.setSelection(classes.getCount() - 1);   // 七年级2班, the last row
        idle(300);
        android.widget.ImageView mark = (android.widget.ImageView) classes.getChildAt(classes.getChildCount() - 1)
                .findViewById(com.cyvorio.teacher.R.id.icon_class_selected);
        assertTrue("the preselected class shows its mark", mark.isSelected() && mark.getDrawable().getCurrent() != null);
        // The current class comes preselected, so this tap deselects it. Pressing OK with no class
        // chosen must then be refused.
        tapClass("七年级2班");   // the current class came preselected: deselect it
        tap("make_confirm_ok");
        assertEquals("请选择班级", lastToast());

        // The taps run 2班, then 1班, and the success text lists the classes in that same order.
        tapClass("七年级2班");
        tapClass("七年级1班");
        tap("make_confirm_ok");
        waitForTop(AssignMatchSuccessFragment.class);
        assertEquals("七年级2班、七年级1班", text("tv_game_class"));
        // 602 and 601 are the class IDs the server checks. 602 goes from none to 1, while 601 goes
        // from its seeded 1 to 2.
        assertEquals(1, given("602"));
        assertEquals(2, given("601"));   // the seed already holds one

        tap("success_confirm");
        waitForTop(MainFragment.class);
        // Back on the home tab, the current class 七年级2班 now shows a rate for its word type instead
        // of "布置".
        waitFor("the word test given", () -> unitPage() != null && typeRow("单词").getText().toString().endsWith("%"));
    }

    @Test
    public void job9_aListeningPackageIsPickedPreviewedAndPublished() throws Exception {
        home();
        switchTo("七年级2班");
        openType("听力");
        waitForTop(ListenSpeakAssignFragment.class);
        waitFor("the packages", () -> find("Unit 1 听力训练") != null);
        View pkg = (View) find("Unit 1 听力训练").getParent();
        // The package is labelled as given because it was already given to 七年级1班, yet it can still
        // be picked for this class.
        assertEquals("given to 七年级1班", "已布置", ((TextView) pkg.findViewById(com.cyvorio.teacher.R.id.package_label)).getText().toString());
        tap("Unit 1 听力训练");
        waitForTop(AssignQuestionListFragment.class);
        waitFor("the questions", () -> text("assign_count").startsWith("(已选"));
        tap("assign_make");
        waitForTop(AssignSubmitFragment.class);
        // OK is pressed without touching the class list, so only the preselected current class
        // gets it.
        tap("make_confirm_ok");
        waitForTop(AssignMatchSuccessFragment.class);
        assertEquals("七年级2班", text("tv_game_class"));
    }

    /** a row of the publish page's class list (scrolled into view first) */
    private void tapClass(String name) {
        ListView list = (ListView) find("make_confirm_gradelist");
        // The loop walks every adapter item by position, not only the visible rows, so a class
        // below the fold is still found.
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(((com.cyvorio.teacher.base.database.bean.ClassInfoItem) list.getItemAtPosition(i)).className)) {
                // Scrolling the item into view first makes it a child. i minus the first visible
                // position turns the adapter position into a child index; for example, item 5 with
                // row 3 first visible is child 2.
                list.setSelection(i);
                idle(300);
                list.getChildAt(i - list.getFirstVisiblePosition())
                        .findViewById(com.cyvorio.teacher.R.id.confirm_makeout_question_class).performClick();
                idle(300);
                return;
            }
        }
        throw new AssertionError("no class row " + name);
    }

    /** the word tests of Unit 1 the server holds for a class */
    private int given(String classId) throws Exception {
        // Each call logs in through the API for a fresh token, independent of the app's own
        // session.
        String token = api("/api/user/login/password", "{\"mobile\":\"13800000001\",\"password\":\"123456\"}").getString("token");
        // Only word tests (type=1) of unit 1101 for this class are counted, as the length of the
        // returned list.
        return api("/api/exam/list?unit_id=1101&type=1&class_id=" + classId + "&token=" + token, null).getJSONArray("list").length();
    }

    @Test
    public void job11_anEndTimeMovedIntoNextYearReopensOnThatYear() throws Exception {
        home();
        previewWordTest();
        tap("assign_make");
        waitForTop(AssignSubmitFragment.class);
        tap("com_end_date");
        // The expected title is the current year plus one, followed by " 年".
        String next = (java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1) + " 年";
        com.cyvorio.teacher.widgets.numberpicker.NumberPicker month =
                (com.cyvorio.teacher.widgets.numberpicker.NumberPicker) find("dialog_makehomework_month");
        // The month picker is first set to 11.
        month.setValue(11);
        long t = android.os.SystemClock.uptimeMillis();   // a tap on the row below December: January, next year
        // A down and up 50 ms apart, 2 px above the picker's bottom edge, form a tap on the row
        // below the current value. Wrapping past the last month is what should move the dialog
        // title to the next year.
        month.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, month.getHeight() - 2, 0));
        month.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 10, month.getHeight() - 2, 0));
        assertEquals(next, text("dialog_common_title"));
        tap("dialog_common_confirm");
        // The dialog is reopened after confirming, to check that the chosen year was kept rather
        // than reset to the current one.
        tap("com_end_date");
        assertEquals(next, text("dialog_common_title"));
    }

    @Test
    public void repliesWithoutTheirDataOrListsStillParse() throws Exception {
        // a teacher with no classes (neither classList nor myClasses), an edition without books
        ClassListModel classes = new ClassListModel();
        // A reply whose data holds neither class list must still count as available, with an empty
        // class list rather than null.
        classes.parseJsonString("{\"code\":\"0\",\"data\":{\"gradePart\":\"20\"}}");
        assertTrue(classes.isAvailable());
        assertTrue(classes.classes.isEmpty());
        EditionListResponse editions = new EditionListResponse();
        // An edition with no children key parses to an empty children list.
        editions.parseJsonString("{\"code\":\"0\",\"data\":{\"list\":[{\"editionID\":\"1\",\"editionName\":\"人教版\"}]}}");
        assertTrue(editions.isAvailable());
        assertTrue(editions.editions.get(0).children.isEmpty());

        // an error reply has no data
        JSONObject error = new JSONObject("{\"code\":\"10001\",\"message\":\"token无效\",\"data\":null}");
        WordListResponse words = new WordListResponse();
        words.parse(error);
        assertNull(words.words);
        QuestionDimListModel dims = new QuestionDimListModel();
        dims.parse(error);
        assertNull(dims.dimensions);
        CityDataVersionModel city = new CityDataVersionModel();
        city.parse(error);
        assertNull(city.cityDataUrl);

        // a package item (no section ID) is found and removed in a list after a section
        ChapterItem section = new ChapterItem();
        section.parseSection(new JSONObject("{\"sectionID\":\"5001\",\"name\":\"Section A\"}"));
        ChapterItem pack = new ChapterItem();
        pack.parsePackage(new JSONObject("{\"packageID\":\"8001\",\"name\":\"听力1\"}"));
        List<ChapterItem> items = new ArrayList<>(Arrays.asList(section, pack));
        // Index 1, not 0, shows the package without a section ID is not taken as equal to the
        // section before it, so remove() drops the package itself.
        assertEquals(1, items.indexOf(pack));
        assertTrue(items.remove(pack));
    }

    /** the preview's rows as AssignQuestionListFragment builds them from a response, loaded twice */
    @Test
    public void job10_previewRowsWithoutContentOrAnswerKeyAndASecondLoad() throws Exception {
        // This test only needs an activity to inflate rows, so start() is used instead of a login.
        start();
        WordListResponse response = new WordListResponse();
        // The three questions are one with a sub-question and no content or key, one with an
        // answer key but no content, and one with content but no answer key.
        response.parseJsonString("{\"code\":\"0\",\"data\":{\"list\":[{\"questionDim\":24,\"questions\":["
                + "{\"questionID\":\"1\",\"questionDim\":24,\"subQuestions\":[{\"questionID\":\"2\"}]},"
                + "{\"questionID\":\"3\",\"questionDim\":25,\"rightAnswer\":{\"1\":\"am\"}},"
                + "{\"questionID\":\"4\",\"questionDim\":25,\"content\":{\"text\":\"I {{1}} Tom.\"}}]}]}}");
        QuestionListAdapter adapter = new QuestionListAdapter(activity);
        adapter.setSections(response.words);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every row is built with no recycled view, so each kind of question goes through its
            // full binding.
            adapter.getView(i, null, new ListView(activity));
        }
        // The second load must replace the first: 3 is the three top-level questions once, where
        // appending would give 6.
        adapter.setSections(response.words);
        assertEquals(3, adapter.getQuestions().size());
    }
}
