/*
 * Robolectric tests that render question text with numbered blanks the way a screen would: parse
 * the question, pass it to the view's builder, show it, then measure at a fixed width. The tests
 * then read the blanks back from the view and check them in several ways. They draw the view into
 * a bitmap and count one colour inside a blank's rectangle, dispatch a tap at a blank's centre, or
 * toggle a blank's focus directly. The last test builds a style block from a JSON string alone and
 * checks its alignment.
 */
package com.cyvorio.teacher.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cyvorio.base.coretext.TextStyleBlock;
import com.cyvorio.teacher.modules.homework.exam.BlankParser;
import com.solsabex.coretext.PageConfig;
import com.solsabex.coretext.block.Align;
import com.solsabex.coretext.block.Block;
import com.solsabex.coretext.block.EditableBlank;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Question text with blanks, set the way ExamFillInView sets it: BlankParser, then the view's
 * builder, then answers written into the blanks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExamQuestionTextViewTest {

    /**
     * Exact width for every layout here; at text size 40 the long question must wrap within it,
     * and a filled blank's right edge is checked against it.
     */
    private static final int WIDTH = 400;

    /**
     * Returns a view that is already measured and laid out, so blank rectangles and the measured
     * height are valid as soon as it comes back.
     */
    private ExamQuestionTextView show(String question) {
        ExamQuestionTextView view = new ExamQuestionTextView(RuntimeEnvironment.getApplication());
        view.setText(BlankParser.getInstance().parseBlanks(question))
                .setTextColor(Color.BLACK).setTextSize(40).show();
        measure(view);
        return view;
    }

    /**
     * Width is forced to WIDTH and height is unspecified, so the height follows the content. It
     * must run again after a blank's text changes, or the blank's rectangle keeps its old size.
     */
    private void measure(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * Draws into a fresh transparent bitmap on each call, so the count reflects the current state.
     * It counts exact ARGB matches with right and bottom exclusive, and the area must lie inside
     * the view's bounds for getPixel.
     */
    private int countPixels(View view, Rect area, int color) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int n = 0;
        for (int x = area.left; x < area.right; x++) {
            for (int y = area.top; y < area.bottom; y++) {
                if (bitmap.getPixel(x, y) == color) n++;
            }
        }
        return n;
    }

    @Test
    public void blanksAreLaidOutInWrappedTextAndShowTheirAnswers() {
        // Blank indexes come from the numbers in the braces, so 1 and 2 here, and 3 and 4 in the
        // tests below.
        ExamQuestionTextView view = show("I {{1}} a {{2}}.");
        List<EditableBlank> blanks = view.getEditableList();
        assertEquals(2, blanks.size());
        assertEquals(1, blanks.get(0).getIndex());
        assertEquals(2, blanks.get(1).getIndex());
        // Baseline height: the longer question must wrap onto more lines and come out taller.
        int shortHeight = view.getMeasuredHeight();
        assertTrue(shortHeight > 0);

        ExamQuestionTextView longer = show("I {{1}} a {{2}}, and this question goes on for"
                + " many more words than fit on one narrow line.");
        assertTrue(longer.getMeasuredHeight() > shortHeight);

        // As ExamFillInView does: read-only blanks showing the answers.
        EditableBlank first = blanks.get(0);
        first.setEditable(false);
        first.setColor(Color.RED);
        // A copy keeps the empty blank's bounds for comparison after the relayout below.
        Rect emptyArea = new Rect(((Block) first).getContentRect());
        // Before any answer text, the blank draws nothing in its colour.
        assertEquals(0, countPixels(view, emptyArea, Color.RED));
        first.setText("am going to be");
        // Relayout so the blank grows to fit the answer text before its rectangle is read again.
        measure(view);
        Rect area = new Rect(((Block) first).getContentRect());
        assertTrue(area.width() > emptyArea.width());
        assertTrue(area.right <= WIDTH);
        assertTrue(countPixels(view, area, Color.RED) > 0);
    }

    @Test
    public void tappingABlankFocusesIt() {
        // With no blank focused, the view reports id 0.
        ExamQuestionTextView view = show("{{3}} and {{4}}");
        assertEquals(0, view.getFocusBlankId());
        // The second blank, whose index is 4; the tap goes to its centre.
        Rect r = ((Block) view.getEditableList().get(1)).getContentRect();
        long t = SystemClock.uptimeMillis();
        // DOWN and UP at the same point and time make a tap, not a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
        assertEquals(4, view.getFocusBlankId());
    }

    @Test
    public void anUnfocusedBlankNoLongerReportsFocus() {
        ExamQuestionTextView view = show("{{3}} and {{4}}");
        EditableBlank blank = view.getEditableList().get(1);
        // Focus set directly on the blank, with no touch, is still reported by the view as the
        // blank's index.
        blank.setFocus(true);
        assertEquals(4, view.getFocusBlankId());
        blank.setFocus(false);
        assertEquals(0, view.getFocusBlankId());
    }

    @Test
    public void aStyleWithAShortFormColourKeepsItsOtherKeys() {
        // The colour uses the three-digit form; the assert checks that the align key "mid" still
        // maps to CENTER.
        TextStyleBlock block = new TextStyleBlock(new PageConfig(RuntimeEnvironment.getApplication()),
                "{\"color\":\"#fff\",\"align\":\"mid\"}");
        assertEquals(Align.CENTER, block.getBlockListener().getAlign());
    }
}
