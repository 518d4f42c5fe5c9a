package com.privetia.senior;

import static com.privetia.senior.TextbookHost.confirm;
import static com.privetia.senior.TextbookHost.dialogSaying;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.privetia.senior.book.UnitBookActivity;
import com.privetia.senior.common.Constant;
import com.privetia.senior.common.PrefUtil;
import com.privetia.senior.sjb.SjbUnitBookActivity;
import com.privetia.senior.yjb.YjbUnitBookActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GroupMainViewTest {
    private Activity activity;
    private TextbookHost host;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        host = new TextbookHost(activity, 100);
    }

    @After
    public void tearDown() {
        host.stub.stop();
    }

    private GridView tab(int edition) {
        PrefUtil.save_BOOK_VERSION(activity, edition);
        GroupMainView view = new GroupMainView(activity);
        activity.setContentView(view.getView());
        return (GridView) view.getView().findViewById(R.id.group_main_gridview);
    }

    private Intent tapBook(GridView grid, int book) {
        grid.getAdapter().getView(book, null, grid).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachEditionShowsItsBooksAndOpensTheirLessonLists() {
        Class<?>[] lists = {UnitBookActivity.class, SjbUnitBookActivity.class, YjbUnitBookActivity.class};
        for (int edition = 0; edition < 3; edition++) {
            GridView grid = tab(edition);
            assertEquals(edition == 0 ? 6 : 5, grid.getAdapter().getCount());
            assertEquals("必修3", ((TextView) grid.getAdapter().getView(2, null, grid).findViewById(R.id.item_textview)).getText().toString());
            Intent opened = tapBook(grid, 2);
            assertEquals(lists[edition].getName(), opened.getComponent().getClassName());
            assertEquals(2, opened.getIntExtra(Constant.EXTRA_TERM_INDEX, -1));
            assertEquals("必修3", opened.getStringExtra(Constant.EXTRA_TERM_NAME));
        }
    }

    @Test
    public void editionZeroHandsUnitBookAFullBundle() {
        GridView grid = tab(0);
        for (int book = 0; book < 6; book++) {
            Intent opened = tapBook(grid, book);
            String[] names = opened.getStringArrayExtra(Constant.EXTRA_UNIT_NAME_ARRAY);
            int[] sizes = opened.getIntArrayExtra(Constant.EXTRA_FILE_SIZE_ARRAY);
            int[] practice = opened.getIntArrayExtra(Constant.EXTRA_HAVE_PRACTICE_ARRAY);
            assertEquals(names.length, opened.getIntArrayExtra(Constant.EXTRA_TERM_COUNT_ARRAY)[book]);
            assertEquals(names.length, sizes.length);
            assertEquals(names.length, practice.length);
            for (int unit = 0; unit < names.length; unit++) {
                // audio exactly for the classical texts (kk), practice for the first three units of books 0-4
                assertEquals(names[unit], names[unit].contains("kk"), sizes[unit] > 0);
                assertEquals(book < 5 && unit < 3 ? 1 : 0, practice[unit]);
            }
            assertArrayEquals(sizes, opened.getIntArrayExtra(Constant.EXTRA_FILE_SIZE_ARRAY_OLD));
            assertEquals(0, opened.getIntExtra(Constant.EXTRA_TERM_ADD_VALUE, -1));
            assertEquals("/rjb_term", opened.getStringExtra(Constant.EXTRA_URL_PATH_TERM));
            int firstRaw = opened.getIntExtra(Constant.EXTRA_FIRST_RAW_ID, 0);
            int firstExplain = opened.getIntExtra(Constant.EXTRA_FIRST_EXPLAIN_ID, 0);
            // the player reads unit u at firstRawId + u: the book's raws must be consecutive
            assertEquals(String.format("unit_book%02d_%02d", book, names.length - 1),
                    activity.getResources().getResourceEntryName(firstRaw + names.length - 1));
            assertEquals(String.format("unit_explain%02d_%02d", book, names.length - 1),
                    activity.getResources().getResourceEntryName(firstExplain + names.length - 1));
        }
    }

    @Test
    public void deletingABookEmptiesItsDownloads() throws Exception {
        GridView grid = tab(1);
        File kept = new File(Constant.STORAGE_PATH_ROOT_PREFIX_SJB + "1_0");
        File[] files = {new File(Constant.STORAGE_PATH_ROOT_PREFIX_SJB + "0_0"), new File(Constant.STORAGE_PATH_ROOT_PREFIX_SJB + "0_21")};
        for (File file : new File[]{kept, files[0], files[1]}) {
            assertTrue(file.createNewFile());
        }
        grid.getAdapter().getView(0, null, grid).performLongClick();
        confirm(dialogSaying("确定要删除该册教材的所有课件吗"));
        StubSupport.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(files[0].exists() || files[1].exists());
        assertTrue(kept.exists());
    }
}
