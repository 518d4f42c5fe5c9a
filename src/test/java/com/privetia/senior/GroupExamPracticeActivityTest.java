/*
 * Builds GroupExamPracticeActivity directly under Robolectric, with statics reset first, and walks
 * its three grids. For each grid it checks the cell count. For each cell it clicks, takes the
 * started intent, and builds ExamExplainUnitActivity from it. That screen must show the cell text
 * as its title and list one row more than the cell's string array has entries.
 */
package com.privetia.senior;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privetia.senior.common.Constant;
import com.privetia.senior.explain.ExamExplainUnitActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupExamPracticeActivityTest {

    @Before
    public void setUp() {
        TestSupport.resetStatics();
    }

    @Test
    public void eachEntryOpensItsTopicList() {
        GroupExamPracticeActivity screen = Robolectric.buildActivity(GroupExamPracticeActivity.class).setup().get();
        int[] grids = {R.id.group_exam_gridview01, R.id.group_exam_gridview02, R.id.group_exam_gridview03};
        int[] firstArray = {R.array.examExplainArray_zici00, R.array.examExplainArray_wen00, R.array.examExplainArray_gu00};
        // Expected cell counts for the three grids, in the same order as grids and firstArray.
        int[] entries = {4, 2, 6};
        for (int grid = 0; grid < 3; grid++) {
            GridView gridView = (GridView) screen.findViewById(grids[grid]);
            ListAdapter adapter = gridView.getAdapter();
            assertEquals(entries[grid], adapter.getCount());
            for (int i = 0; i < adapter.getCount(); i++) {
                // Each cell is built fresh with a null convertView and clicked at once.
                // getNextStartedActivity then returns the intent from this click.
                android.view.View cell = adapter.getView(i, null, gridView);
                String name = ((TextView) cell.findViewById(R.id.item_textview)).getText().toString();
                cell.performClick();
                Intent intent = shadowOf(screen).getNextStartedActivity();
                assertEquals(ExamExplainUnitActivity.class.getName(), intent.getComponent().getClassName());
                ExamExplainUnitActivity topics = Robolectric.buildActivity(ExamExplainUnitActivity.class, intent)
                        .setup().get();
                assertEquals(name, ((TextView) topics.findViewById(R.id.topbar_text)).getText().toString());
                ListView list = (ListView) topics.findViewById(R.id.unit_listview);
                // The arrays of each grid are taken to have consecutive resource ids, so
                // firstArray[grid] + i is the array for cell i.
                String[] units = screen.getResources().getStringArray(firstArray[grid] + i);
                assertEquals(units.length + 1, list.getAdapter().getCount());
            }
        }
    }
}
