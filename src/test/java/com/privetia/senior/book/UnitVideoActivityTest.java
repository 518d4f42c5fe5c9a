/*
 * Drives the exam-video unit list from the home screen in Robolectric tests. Each test starts the
 * home activity, switches to the second bottom-bar tab, taps a grid entry and builds
 * UnitVideoActivity from the intent that tap records. A StubSupport instance serves the lesson
 * files and keeps the server's account in a properties file, so downloads, point charges and the
 * local PrefUtil balance can be checked together. A wrapping ProxySelector logs each .mp4 request,
 * which shows the host that served each video. setUp resets static state and swaps the default
 * selector; tearDown restores the selector and stops the stub.
 */
package com.privetia.senior.book;

import static com.privetia.senior.TextbookHost.confirm;
import static com.privetia.senior.TextbookHost.dialogSaying;
import static com.privetia.senior.TextbookHost.row;
import static com.privetia.senior.TextbookHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.privetia.senior.HomeGroupActivity;
import com.privetia.senior.R;
import com.privetia.senior.StubSupport;
import com.privetia.senior.TestSupport;
import com.privetia.senior.common.Constant;
import com.privetia.senior.common.PrefUtil;
import com.privetia.senior.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The exam videos of the 高考专题复习 tab, from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class UnitVideoActivityTest {
    private Context context;
    private StubSupport stub;
    private HomeGroupActivity home;
    private int toastsSeen;
    /**
     * Captured before setUp replaces the default, so the wrapper can delegate to it and tearDown
     * can put it back.
     */
    private final ProxySelector proxies = ProxySelector.getDefault();
    /** host:port/path of every video the app asks for (a log kept where the app picks its proxy). */
    private final List<String> videoRequests = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        context = RuntimeEnvironment.getApplication();
        stub = new StubSupport(context);
        // The wrapper only records requests and returns the original selector's answer, so
        // connections go where they would go without it.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only paths ending in .mp4 are logged. A URI with host h, port 8080 and path
                // /x/unit1.mp4 is stored as "h:8080/x/unit1.mp4".
                if (uri.getPath().endsWith(".mp4")) {
                    videoRequests.add(uri.getHost() + ":" + uri.getPort() + uri.getPath());
                }
                return proxies.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
                proxies.connectFailed(uri, sa, ioe);
            }
        });
    }

    @After
    public void tearDown() {
        ProxySelector.setDefault(proxies);
        stub.stop();
    }

    /** Starts the program for a signed-in reader with a balance, with one video file present. */
    private void start(int points) throws Exception {
        // The server-side account is written before the app starts, and the same balance goes into
        // the local prefs, so both sides agree at the start.
        Files.writeString(stub.media.resolve(".state.properties"), "user.reader.pwd=x\nuser.reader.points=" + points + "\n");
        PrefUtil.saveUsername(context, "reader");
        PrefUtil.savePoints(context, points);
        home = TestSupport.startHome().get();
        // waitForToast compares against this baseline, so toasts shown during startup are not
        // taken for a download's.
        toastsSeen = ShadowToast.shownToastCount();
        // The tab shows its video entries only once some video file exists, as the first test
        // proves, so a 100-byte local video for term 1, unit 0 makes the entries appear.
        sized(new File(video(1, 0)), 100);
    }

    /**
     * Builds the local path as the storage prefix, then the term and unit joined by an underscore:
     * term 0, unit 14 gives prefix + "0_14".
     */
    private static String video(int term, int unit) {
        return Constant.STORAGE_PATH_ROOT_PREFIX_EXAM_VIDEO + term + "_" + unit;
    }

    /**
     * RandomAccessFile in "rw" mode creates the file but not its directories, so the parents are
     * made first; setLength then fixes the size at exactly length bytes.
     */
    private static void sized(File file, int length) throws Exception {
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(length);
        }
    }

    /**
     * Places the file the stub serves for a lesson under its media root; length is the size the
     * app downloads and checks.
     */
    private void media(int term, int unit, int length) throws Exception {
        sized(stub.media.resolve("a_video_exam/term" + term + "/unit" + unit + ".mp4").toFile(), length);
    }

    /**
     * A null convertView makes the adapter inflate a fresh row, so the view reflects the adapter's
     * current data rather than any row already laid out.
     */
    private View entry(int gridId, int pos) {
        GridView grid = (GridView) home.findViewById(gridId);
        return grid.getAdapter().getView(pos, null, grid);
    }

    private UnitVideoActivity openList(int gridId, int pos) {
        // Makes the exam tab current first, so the grid lookups find its views.
        home.findViewById(R.id.main_group_bottombar_layout02).performClick();
        entry(gridId, pos).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(UnitVideoActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric only records started activities, so the list is built by hand from the
        // captured intent.
        return Robolectric.buildActivity(UnitVideoActivity.class, started).setup().get();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Waits for the next toast and checks its text. */
    private void waitForToast(String text) throws InterruptedException {
        // Waits for a toast past the baseline, then moves the baseline up so the next call waits
        // for a later toast.
        StubSupport.waitFor(() -> ShadowToast.shownToastCount() > toastsSeen);
        toastsSeen = ShadowToast.shownToastCount();
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private void waitForServerPoints(int points) throws InterruptedException {
        // Both the server's properties and the local prefs must show the balance. A read of the
        // state file that throws counts as not yet, so waiting goes on.
        StubSupport.waitFor(() -> {
            try {
                return ("" + points).equals(stub.state().getProperty("user.reader.points"))
                        && PrefUtil.getPoints(context) == points;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void theTabShowsTheVideoEntriesOnceAVideoIsPresentAndEachOpensItsList() throws Exception {
        // No start() here, so no video exists yet and entry 3 of the first grid has empty text.
        home = TestSupport.startHome().get();
        home.findViewById(R.id.main_group_bottombar_layout02).performClick();
        assertEquals("", text(entry(R.id.group_exam_gridview01, 3), R.id.item_textview));
        sized(new File(video(0, 8)), 100);

        // Parallel arrays indexed by term: term 0 is grid 03 at position 9, term 1 is grid 01 at
        // position 3 and term 2 is grid 02 at position 2. Each has its topic name, lesson count,
        // first title and first size label.
        int[] grids = {R.id.group_exam_gridview03, R.id.group_exam_gridview01, R.id.group_exam_gridview02};
        int[] positions = {9, 3, 2};
        String[] names = {"古诗赏析", "病句", "写作指导"};
        int[] counts = {15, 7, 2};
        String[] firsts = {"诗歌鉴赏总说", "语序不当", "审题立意"};
        String[] sizes = {"26.84M", "19.22M", "22.20M"};
        for (int term = 0; term < 3; term++) {
            home.findViewById(R.id.main_group_bottombar_layout02).performClick();
            View entry = entry(grids[term], positions[term]);
            assertEquals(names[term], text(entry, R.id.item_textview));
            assertEquals("-视频", text(entry, R.id.item_textview_small));
            UnitVideoActivity list = openList(grids[term], positions[term]);
            assertEquals(names[term], text(list.getWindow().getDecorView(), R.id.topbar_text));
            // The adapter holds one row past the lessons, so the count minus one is the number of
            // lessons.
            assertEquals(counts[term], ((ListView) list.findViewById(R.id.unit_listview)).getAdapter().getCount() - 1);
            View first = row(list, 0);
            assertEquals("第1讲", text(first, R.id.item_unit_textview_unitname));
            assertEquals(firsts[term], text(first, R.id.item_unit_textview));
            assertEquals(sizes[term], text(first, R.id.item_unit_author));
        }
    }

    @Test
    public void aLessonDownloadsIsPaidForAndPlays() throws Exception {
        start(100);
        // 8095302 bytes divided by 1048576 is 7.7203, which the confirm dialog shows as 7.72M.
        media(0, 14, 8095302);
        UnitVideoActivity list = openList(R.id.group_exam_gridview03, 9);
        assertEquals("10学币", text(row(list, 14), R.id.item_unit_textview_price));
        tap(list, 14);
        confirm(dialogSaying("本课的视频课件大小为：7.72M"));
        waitForToast("下载成功");
        assertEquals(8095302, new File(video(0, 14)).length());
        // item_right becomes visible on the row once its lesson is on disk.
        assertEquals(View.VISIBLE, row(list, 14).findViewById(R.id.item_right).getVisibility());
        // The lesson costs 10 points, so the balance of 100 must fall to 90 on both sides.
        waitForServerPoints(90);

        // Once the lesson is downloaded, a tap opens the player instead of a download dialog.
        tap(list, 14);
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, started).setup().get();
        // Row 14 is the fifteenth lecture, because lecture numbers start at 1.
        assertEquals("第15讲_答题规范", text(player.getWindow().getDecorView(), R.id.topbar_text));
        ShadowVideoView shadow = shadowOf((VideoView) player.findViewById(R.id.video_player_videoview));
        assertEquals(video(0, 14), shadow.getVideoPath());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
    }

    @Test
    public void aTooSmallDownloadFailsAfterItsRetriesAndCostsNothing() throws Exception {
        start(100);
        // The served file has only 5000 bytes, not the 7.72M the list states, so the download must
        // fail.
        media(0, 14, 5000);
        UnitVideoActivity list = openList(R.id.group_exam_gridview03, 9);
        tap(list, 14);
        confirm(dialogSaying("7.72M"));
        // The failure appears as the tip of a dialog, not as a toast, so the wait polls the latest
        // dialog.
        StubSupport.waitFor(() -> {
            TextView tip = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.commondialog_tipmsg);
            return tip != null && tip.getText().toString().contains("部分文件下载中断");
        });
        assertFalse(new File(video(0, 14)).exists());
        assertEquals(100, PrefUtil.getPoints(context));
        assertEquals(0, PrefUtil.get_DOWNLOAD_COUNT_BOOK_RJB(context));
        assertEquals("100", stub.state().getProperty("user.reader.points"));
    }

    @Test
    public void aPartialLessonResumesFromAnAnswerWithoutLength() throws Exception {
        start(100);
        media(0, 14, 8095302);
        // Puts the stub into the mode the test name calls an answer without length. The
        // 3000000-byte local file is the part already fetched, so the dialog offers to continue,
        // and the result must reach the full 8095302 bytes.
        stub.chunked(context);
        sized(new File(video(0, 14)), 3000000);
        UnitVideoActivity list = openList(R.id.group_exam_gridview03, 9);
        tap(list, 14);
        confirm(dialogSaying("你已下载该单元的部分文件"));
        waitForToast("下载成功");
        assertEquals(8095302, new File(video(0, 14)).length());
    }

    @Test
    public void withoutPointsTheFreeAllowanceDownloadsThenMyPointsOpens() throws Exception {
        start(0);
        // The count is one below LARGEST_COUNT_SHOW_PAY, so with zero points exactly one free
        // download is left; afterwards the count equals the limit.
        PrefUtil.save_DOWNLOAD_COUNT_BOOK_RJB(context, Constant.LARGEST_COUNT_SHOW_PAY - 1);
        media(0, 14, 8095302);
        // 8471404 / 1048576 is 8.079, shown as 8.08M in the second dialog.
        media(0, 10, 8471404);
        UnitVideoActivity list = openList(R.id.group_exam_gridview03, 9);
        tap(list, 14);
        confirm(dialogSaying("7.72M"));
        waitForToast("下载成功");
        assertEquals(8095302, new File(video(0, 14)).length());
        assertEquals(Constant.LARGEST_COUNT_SHOW_PAY, PrefUtil.get_DOWNLOAD_COUNT_BOOK_RJB(context));
        assertEquals(0, PrefUtil.getPoints(context));

        tap(list, 10);
        confirm(dialogSaying("8.08M"));
        // Runs pending main-thread work so the pay screen's start is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(context.getString(R.string.points_top_tip03), started.getStringExtra(Constant.EXTRA_POINTS_TIP));
        // The value in the tip matches the lesson price of 10 points.
        assertEquals("10", started.getStringExtra(Constant.EXTRA_POINTS_TIP_VALUE));
        assertFalse(new File(video(0, 10)).exists());
    }

    @Test
    public void downloadAllSplitsBetweenTheHostsDeleteAllClearsAndARepeatWaitsForBothHalves() throws Exception {
        start(100);
        // Together the two files are 56719099 bytes, and 56719099 / 1048576 is 54.09M; the second
        // alone is 31.89M.
        media(2, 0, 23278534);
        media(2, 1, 33440565);
        UnitVideoActivity list = openList(R.id.group_exam_gridview02, 2);
        // Drops the scheme so the host matches the form the proxy log stores.
        String local = Constant.URL_IP.substring("http://".length());
        View all = list.findViewById(R.id.unit_download_all);
        all.performClick();
        confirm(dialogSaying("剩余视频课件总大小为：54.09M"));
        waitForToast("下载成功");
        // The two lessons download on separate requests that may log in either order, so the log
        // is sorted. One lesson comes from the app's own host and the other from a second host.
        assertEquals(List.of(local + "/example_gzyw/a_video_exam/term2/unit0.mp4",
                "203.0.113.2:8080/example_gzyw/a_video_exam/term2/unit1.mp4"), sorted(videoRequests));
        assertEquals(23278534, new File(video(2, 0)).length());
        assertEquals(33440565, new File(video(2, 1)).length());
        assertEquals(View.GONE, all.getVisibility());
        // Two lessons at 10 points each take 100 down to 80.
        waitForServerPoints(80);

        // Deleting everything needs two confirmations in a row.
        list.findViewById(R.id.topbar_right_iv).performClick();
        confirm(dialogSaying("确定要删除已下载的全部课件吗"));
        confirm(dialogSaying("确定删除吗"));
        waitForToast("删除成功");
        assertFalse(new File(video(2, 0)).exists() || new File(video(2, 1)).exists());
        assertEquals(View.VISIBLE, all.getVisibility());

        // The first half is present again, so the first thread ends at once; the run is judged
        // only when the second half has come in, and nothing is fetched twice.
        sized(new File(video(2, 0)), 23278534);
        // Cleared so the check below sees only the requests of the repeat run.
        videoRequests.clear();
        all.performClick();
        Dialog repeat = dialogSaying("31.89M");
        // Only one lesson is missing, so the button shows a single price of 10.
        assertEquals("下载 （10学币）", text(repeat.getWindow().getDecorView(), R.id.commondialog_ok));
        confirm(repeat);
        waitForToast("下载成功");
        assertEquals(33440565, new File(video(2, 1)).length());
        assertEquals(List.of("203.0.113.2:8080/example_gzyw/a_video_exam/term2/unit1.mp4"), videoRequests);
        // Only the fetched lesson is charged, so 80 becomes 70.
        waitForServerPoints(70);
        // waitForToast already moved the baseline, so an equal count means the run showed no toast
        // after its single success toast.
        assertEquals(toastsSeen, ShadowToast.shownToastCount());
    }

    @Test
    public void aLongPressFetchesADownloadedLessonAgain() throws Exception {
        start(100);
        media(0, 14, 8095302);
        // The local copy is all zeros, so a 'V' at offset 0 of the served file proves the lesson
        // was fetched again.
        try (RandomAccessFile served = new RandomAccessFile(stub.media.resolve("a_video_exam/term0/unit14.mp4").toFile(), "rw")) {
            served.write('V');
        }
        sized(new File(video(0, 14)), 8095302);
        UnitVideoActivity list = openList(R.id.group_exam_gridview03, 9);
        row(list, 14).findViewById(R.id.item_unit_line_layout).performLongClick();
        confirm(dialogSaying("你确定要重新下载吗"));
        waitForToast("下载成功");
        try (RandomAccessFile got = new RandomAccessFile(video(0, 14), "r")) {
            assertEquals(8095302, got.length());
            assertEquals('V', got.read());
        }
    }

    /**
     * Sorts a copy, so the shared log keeps its arrival order.
     */
    private static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        Collections.sort(copy);
        return copy;
    }
}
