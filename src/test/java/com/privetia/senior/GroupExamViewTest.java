/*
 * Tests the exam-review tab inside HomeGroupActivity, reached by clicking the second bottom-bar
 * entry after a StubSupport is started on the application. The stub is stopped after each test.
 * One test taps chosen cells and checks the target activity, the term index extra, and the topic
 * list size against the matching string array. The other fills three local files, long-presses the
 * first cell of the third grid, confirms the delete dialog, and expects exactly the first two
 * files to disappear.
 */
package com.privetia.senior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.privetia.senior.book.UnitBookActivityTest;
import com.privetia.senior.common.Constant;
import com.privetia.senior.explain.ExamExplainUnitActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;

/** The 高考专题复习 tab's grids (no exam video downloaded, so no video entries). */
@RunWith(RobolectricTestRunner.class)
public class GroupExamViewTest {
    private StubSupport stub;
    private HomeGroupActivity home;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        stub = new StubSupport(RuntimeEnvironment.getApplication());
        home = TestSupport.startHome().get();
        home.findViewById(R.id.main_group_bottombar_layout02).performClick();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void topicEntriesOpenTheirTopicLists() {
        // grid, position, topic list (term) it opens, first name of that list
        int[][] entries = {{0, 0, 0}, {0, 2, 2}, {1, 0, 0}, {1, 1, 1}, {2, 4, 0}, {2, 8, 4}};
        // Worked example: the entry {2, 8, 4} taps position 8 of gridview03. It expects term index
        // 4 and a list one longer than the array at examExplainArray_gu00 + 4.
        int[] grids = {R.id.group_exam_gridview01, R.id.group_exam_gridview02, R.id.group_exam_gridview03};
        int[] firstArray = {R.array.examExplainArray_zici00, R.array.examExplainArray_wen00, R.array.examExplainArray_gu00};
        for (int[] entry : entries) {
            // UnitBookActivityTest.tapGrid clicks the cell and returns the intent the home
            // activity started.
            Intent intent = UnitBookActivityTest.tapGrid(home, grids[entry[0]], entry[1]);
            assertEquals(ExamExplainUnitActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(entry[2], intent.getIntExtra(Constant.EXTRA_TERM_INDEX, -1));
            ExamExplainUnitActivity topics = Robolectric.buildActivity(ExamExplainUnitActivity.class, intent).setup().get();
            ListView list = (ListView) topics.findViewById(R.id.unit_listview);
            // Consecutive array ids are assumed again: the entry's term index is the offset from
            // the grid's first array.
            int names = home.getResources().getStringArray(firstArray[entry[0]] + entry[2]).length;
            assertEquals(names + 1, list.getAdapter().getCount());
        }
    }

    @Test
    public void longPressOnASetDeletesItsDownloads() throws Exception {
        // The files for (0, 0) and (0, 40) are expected to go with the first cell of the third
        // grid. The (1, 0) file must survive.
        File[] files = {UnitBookActivityTest.local(0, 0), UnitBookActivityTest.local(0, 40), UnitBookActivityTest.local(1, 0)};
        for (File file : files) {
            try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                // Setting the length to 1000 gives each file nonzero content before the delete.
                out.setLength(1000);
            }
        }
        GridView grid = (GridView) home.findViewById(R.id.group_exam_gridview03);
        grid.getAdapter().getView(0, null, grid).performLongClick();
        TextbookHost.confirm(TextbookHost.dialogSaying("确定要删除该项下载的课件吗"));
        // The test polls with waitFor until both files are gone instead of checking right after
        // the confirm.
        StubSupport.waitFor(() -> !files[0].exists() && !files[1].exists());
        assertTrue(files[2].exists());
    }
}
