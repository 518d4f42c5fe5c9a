/*
 * Opens ExamExplainUnitActivity for every topic list of the three grids. For each list it checks
 * that a tap on each unit row starts an explanation with the raw resource that a naming scheme
 * gives for that position. It then builds the explanation screen for the last unit and checks its
 * title and text.
 */
package com.privetia.senior.explain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.privetia.senior.R;
import com.privetia.senior.TestSupport;
import com.privetia.senior.common.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExamExplainUnitActivityTest {

    @Before
    public void setUp() {
        TestSupport.resetStatics();
    }

    /** The raw file each grid's topic list (term) draws its explanations from. */
    private static String rawName(int grid, int term, int unit) {
        // Pads the unit to two digits, so unit 3 becomes "03".
        String u = String.format("%02d", unit);
        if (grid == 0) {
            return "exam_zici_unit0" + term + "_" + u;
        } else if (grid == 1) {
            // In grid 1, terms 0 and 1 use the wen prefix, term 2 uses "zuowen_00_" and term 3
            // uses "hot_unit00_". Grid 1, term 2, unit 5 gives "zuowen_00_05".
            return term < 2 ? "exam_wen_unit0" + term + "_" + u : (term == 2 ? "zuowen_00_" : "hot_unit00_") + u;
        }
        return "exam_gu_unit0" + term + "_" + u;
    }

    @Test
    public void everyTopicListOpensEachUnitsExplanation() {
        // Number of topic lists in grids 0, 1 and 2.
        int[] terms = {4, 4, 6};
        // A term's name array is found by adding the term to the grid's first array id, which
        // holds only if each grid's arrays have consecutive resource ids.
        int[] firstArray = {R.array.examExplainArray_zici00, R.array.examExplainArray_wen00, R.array.examExplainArray_gu00};
        for (int grid = 0; grid < 3; grid++) {
            for (int term = 0; term < terms[grid]; term++) {
                Intent intent = new Intent().putExtra(Constant.EXTRA_GRID_INDEX, grid)
                        .putExtra(Constant.EXTRA_TERM_INDEX, term).putExtra(Constant.EXTRA_TERM_NAME, "专题");
                ExamExplainUnitActivity topics = Robolectric.buildActivity(ExamExplainUnitActivity.class, intent)
                        .setup().get();
                ListView list = (ListView) topics.findViewById(R.id.unit_listview);
                // Subtracts the trailing footer row from the count.
                int units = list.getAdapter().getCount() - 1;
                assertTrue(units > 0);
                // The blank footer row is no topic: a tap on it opens nothing.
                assertFalse(list.getAdapter().isEnabled(units));
                for (int unit = 0; unit < units; unit++) {
                    list.performItemClick(list, unit, 0);
                    Intent explain = shadowOf(topics).getNextStartedActivity();
                    int expected = topics.getResources().getIdentifier(rawName(grid, term, unit), "raw",
                            topics.getPackageName());
                    assertEquals(rawName(grid, term, unit), expected, explain.getIntExtra(Constant.EXTRA_EXPLAIN_RAW_ID, 0));
                }
                // Opens the last unit again, this time building the screen that the recorded
                // intent names.
                list.performItemClick(list, units - 1, 0);
                ExplainTabActivity explain = Robolectric.buildActivity(ExplainTabActivity.class,
                        shadowOf(topics).getNextStartedActivity()).setup().get();
                String name = topics.getResources().getStringArray(firstArray[grid] + term)[units - 1];
                // The top bar shows the array entry up to its first 'z'.
                assertEquals(name.split("z")[0], ((TextView) explain.findViewById(R.id.topbar_text)).getText().toString());
                assertTrue(((TextView) explain.findViewById(R.id.explain_content_tv)).getText().length() > 0);
            }
        }
    }
}
