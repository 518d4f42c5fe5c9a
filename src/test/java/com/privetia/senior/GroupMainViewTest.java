/*
 * Exercises the textbook reading tab of HomeGroupActivity for each of three book editions, against
 * a TextbookHost whose stub is stopped after every test. The edition is written to preferences
 * before the home activity is started, and tapBook returns the intent that a freshly built grid
 * cell starts. The tests cover the book grid and lesson list of each edition, and the extras
 * handed to UnitBookActivity. They also cover downloading and then playing an audio lesson,
 * opening a text lesson and its practice, continuous play moving to the next lesson, and deleting
 * one book's downloads while another book's file remains.
 */
package com.privetia.senior;

import static com.privetia.senior.TextbookHost.confirm;
import static com.privetia.senior.TextbookHost.dialogSaying;
import static com.privetia.senior.TextbookHost.row;
import static com.privetia.senior.TextbookHost.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.privetia.senior.book.PlayerSingleActivity;
import com.privetia.senior.book.UnitBookActivity;
import com.privetia.senior.common.Constant;
import com.privetia.senior.common.MyPlaySeekbar;
import com.privetia.senior.common.PrefUtil;
import com.privetia.senior.practice.PracticeActivity;
import com.privetia.senior.sjb.SjbUnitBookActivity;
import com.privetia.senior.yjb.YjbUnitBookActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

/** The 教材点读 tab as HomeGroupActivity shows it after the splash. */
@RunWith(RobolectricTestRunner.class)
public class GroupMainViewTest {
    private Context context;
    private HomeGroupActivity home;
    private TextbookHost host;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        context = RuntimeEnvironment.getApplication();
        host = new TextbookHost(context, 100);
    }

    @After
    public void tearDown() {
        host.stub.stop();
    }

    /**
     * Saves the edition, then starts the home activity. It returns the book grid found under the
     * first child of lay_contant. Calling it again replaces the home field.
     */
    private GridView tab(int edition) throws Exception {
        PrefUtil.save_BOOK_VERSION(context, edition);
        home = TestSupport.startHome().get();
        View tab = ((LinearLayout) home.findViewById(R.id.lay_contant)).getChildAt(0);
        return (GridView) tab.findViewById(R.id.group_main_gridview);
    }

    /**
     * The cell is built with a null convertView and clicked. The intent is taken from the shadow's
     * queue of started activities, so each call takes one entry.
     */
    private Intent tapBook(GridView grid, int book) {
        grid.getAdapter().getView(book, null, grid).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /** The player's text rows, once its loader has handed them over. */
    private static ListView rows(PlayerSingleActivity player) throws InterruptedException {
        // The text rows are the first child of the player's flipper. waitFor polls until the list
        // has an adapter, which is set later than the activity's setup.
        ListView list = (ListView) ((ViewFlipper) player.findViewById(R.id.play_flipper)).getChildAt(0);
        StubSupport.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static String rowText(ListView list, int position) {
        // Builds a fresh row view and reads its item_textview_english text.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.item_textview_english)).getText().toString();
    }

    @Test
    public void eachEditionShowsItsBooksAndOpensTheirLessonLists() throws Exception {
        Class<?>[] lists = {UnitBookActivity.class, SjbUnitBookActivity.class, YjbUnitBookActivity.class};
        // Lesson counts of book 2 in editions 0, 1 and 2, checked against the opened list
        // activity.
        int[] lessons = {17, 18, 31};
        for (int edition = 0; edition < 3; edition++) {
            GridView grid = tab(edition);
            // Edition 0 shows six books and the others show five. Book 2 is named 必修3 in every
            // edition.
            assertEquals(edition == 0 ? 6 : 5, grid.getAdapter().getCount());
            assertEquals("必修3", ((TextView) grid.getAdapter().getView(2, null, grid).findViewById(R.id.item_textview)).getText().toString());
            Intent opened = tapBook(grid, 2);
            assertEquals(lists[edition].getName(), opened.getComponent().getClassName());
            assertEquals(2, opened.getIntExtra(Constant.EXTRA_TERM_INDEX, -1));
            assertEquals("必修3", opened.getStringExtra(Constant.EXTRA_TERM_NAME));
            Activity list = Robolectric.buildActivity(lists[edition].asSubclass(Activity.class), opened).setup().get();
            assertEquals("必修3", ((TextView) list.findViewById(R.id.topbar_text)).getText().toString());
            ListView units = (ListView) list.findViewById(R.id.unit_listview);
            // Footer views are subtracted so only lesson rows are counted.
            assertEquals(lessons[edition], units.getAdapter().getCount() - units.getFooterViewsCount());
        }
    }

    @Test
    public void editionZeroHandsUnitBookAFullBundle() throws Exception {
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
            // The old-size array must be equal to the current one.
            assertArrayEquals(sizes, opened.getIntArrayExtra(Constant.EXTRA_FILE_SIZE_ARRAY_OLD));
            // The term add value must be 0, and the URL path must be "/rjb_term".
            assertEquals(0, opened.getIntExtra(Constant.EXTRA_TERM_ADD_VALUE, -1));
            assertEquals("/rjb_term", opened.getStringExtra(Constant.EXTRA_URL_PATH_TERM));
            int firstRaw = opened.getIntExtra(Constant.EXTRA_FIRST_RAW_ID, 0);
            int firstExplain = opened.getIntExtra(Constant.EXTRA_FIRST_EXPLAIN_ID, 0);
            // the player reads unit u at firstRawId + u: the book's raws must be consecutive
            assertEquals(String.format("unit_book%02d_%02d", book, names.length - 1),
                    context.getResources().getResourceEntryName(firstRaw + names.length - 1));
            assertEquals(String.format("unit_explain%02d_%02d", book, names.length - 1),
                    context.getResources().getResourceEntryName(firstExplain + names.length - 1));
        }
    }

    @Test
    public void editionZeroAudioLessonDownloadsAndPlays() throws Exception {
        Intent opened = tapBook(tab(0), 0);
        int size = opened.getIntArrayExtra(Constant.EXTRA_FILE_SIZE_ARRAY)[4];
        host.media("rjb_term0/unit4.mp3", size);
        UnitBookActivity lessons = Robolectric.buildActivity(UnitBookActivity.class, opened).setup().get();
        tap(lessons, 4);
        confirm(dialogSaying("文件总大小为：1.29M"));
        // Polls until the success toast appears, instead of checking right after the confirm.
        StubSupport.waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
        File audio = new File(Constant.STORAGE_PATH_ROOT_PREFIX_BOOKS + "0_4");
        assertEquals(size, audio.length());
        assertEquals(View.VISIBLE, row(lessons, 4).findViewById(R.id.item_right).getVisibility());

        // The second tap, with the file present, starts the player instead of asking to download.
        tap(lessons, 4);
        Intent started = shadowOf(lessons).getNextStartedActivity();
        assertEquals(PlayerSingleActivity.class.getName(), started.getComponent().getClassName());
        // ShadowMediaPlayer needs media info for this path before the player prepares it. The
        // duration is 60000 ms with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        PlayerSingleActivity player = Robolectric.buildActivity(PlayerSingleActivity.class, started).setup().get();
        ListView list = rows(player);
        assertEquals("烛之武退秦师", ((TextView) player.findViewById(R.id.topbar_text)).getText().toString());
        // timed lines: the stamps are cut off the rows
        assertEquals("烛之武退秦师　左传", rowText(list, 0));
        assertEquals(View.VISIBLE, player.findViewById(R.id.play_playorpause).getVisibility());
        player.findViewById(R.id.play_playorpause).performClick();
        assertEquals(player.TAG_BTN_PAUSE, player.findViewById(R.id.play_playorpause).getTag());
        // Two seconds of main-looper time must move the seekbar to at least 1500.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(((MyPlaySeekbar) player.findViewById(R.id.play_words_seekbar)).getProgress() >= 1500);
    }

    @Test
    public void editionZeroTextLessonOpensStraightAwayAndItsPractice() throws Exception {
        UnitBookActivity lessons = Robolectric.buildActivity(UnitBookActivity.class, tapBook(tab(0), 0)).setup().get();
        tap(lessons, 0);
        Intent started = shadowOf(lessons).getNextStartedActivity();
        assertEquals(PlayerSingleActivity.class.getName(), started.getComponent().getClassName());
        PlayerSingleActivity player = Robolectric.buildActivity(PlayerSingleActivity.class, started).setup().get();
        ListView list = rows(player);
        assertEquals("沁园春·长沙", ((TextView) player.findViewById(R.id.topbar_text)).getText().toString());
        assertEquals("沁园春·长沙　毛泽东", rowText(list, 0));
        assertEquals(View.GONE, player.findViewById(R.id.play_playorpause).getVisibility());

        player.findViewById(R.id.play_practice).performClick();
        Intent practice = shadowOf(player).getNextStartedActivity();
        assertEquals(PracticeActivity.class.getName(), practice.getComponent().getClassName());
        PracticeActivity questions = Robolectric.buildActivity(PracticeActivity.class, practice).setup().get();
        // The title is polled because the questions arrive after setup.
        StubSupport.waitFor(() -> "题目精练（共2题）".equals(((TextView) questions.findViewById(R.id.topbar_text)).getText().toString()));
    }

    @Test
    public void playingOnToTheNextLessonSetsItsPracticeButton() throws Exception {
        Intent opened = tapBook(tab(0), 3);
        int[] sizes = opened.getIntArrayExtra(Constant.EXTRA_FILE_SIZE_ARRAY);
        // 窦娥冤 (with practice) and 望海潮 (without) are downloaded; the host's part: 10 s of audio each.
        for (int unit : new int[]{0, 3}) {
            TextbookHost.downloaded(new File(Constant.STORAGE_PATH_ROOT_PREFIX_BOOKS + "3_" + unit), sizes[unit]);
        }
        // The style is saved before the activities are built, so the player is created with it
        // already in preferences.
        PrefUtil.save_PLAY_STYLE(context, Constant.PLAY_STYLE_INROW);
        UnitBookActivity lessons = Robolectric.buildActivity(UnitBookActivity.class, opened).setup().get();
        tap(lessons, 0);
        PlayerSingleActivity player = Robolectric.buildActivity(PlayerSingleActivity.class,
                shadowOf(lessons).getNextStartedActivity()).setup().get();
        TextView title = (TextView) player.findViewById(R.id.topbar_text);
        assertEquals("窦娥冤", title.getText().toString());
        assertEquals(View.VISIBLE, player.findViewById(R.id.play_practice).getVisibility());
        // Called only to wait until the rows are loaded before playback starts.
        rows(player);
        player.findViewById(R.id.play_playorpause).performClick();
        // Each poll advances the main looper by one second, so playback runs on while the test
        // waits for the title to change.
        StubSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return "望海潮".equals(title.getText().toString());
        });
        assertEquals(View.GONE, player.findViewById(R.id.play_practice).getVisibility());
    }

    @Test
    public void deletingABookEmptiesItsDownloads() throws Exception {
        GridView grid = tab(1);
        File kept = new File(Constant.STORAGE_PATH_ROOT_PREFIX_SJB + "1_0");
        File[] files = {new File(Constant.STORAGE_PATH_ROOT_PREFIX_SJB + "0_0"), new File(Constant.STORAGE_PATH_ROOT_PREFIX_SJB + "0_21")};
        for (File file : new File[]{kept, files[0], files[1]}) {
            // createNewFile must return true, so a file left by an earlier test makes this setup
            // fail.
            assertTrue(file.createNewFile());
        }
        grid.getAdapter().getView(0, null, grid).performLongClick();
        confirm(dialogSaying("确定要删除该册教材的所有课件吗"));
        StubSupport.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(files[0].exists() || files[1].exists());
        assertTrue(kept.exists());
    }
}
