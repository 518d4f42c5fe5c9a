/*
 * Tests the 必背 set screen reached from the exam tab's third grid: listing units, downloading,
 * paying, resuming, re-downloading and deleting their audio. setUp starts home, opens the second
 * bottom-bar tab and creates a StubSupport whose media folder serves the files that media()
 * writes; logIn registers a user through LoadDataManager and sets the same balance on the stub and
 * in PrefUtil, so local and server points can be compared. Downloads finish after the confirm
 * returns, so tests wait on toasts, dialogs or the stub's state with StubSupport.waitFor. The
 * static helpers tapGrid, openSet and local are also used by PlayerSingleActivityTest.
 */
package com.privetia.senior.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privetia.senior.HomeGroupActivity;
import com.privetia.senior.R;
import com.privetia.senior.StubSupport;
import com.privetia.senior.TestSupport;
import com.privetia.senior.TextbookHost;
import com.privetia.senior.common.Constant;
import com.privetia.senior.common.MyProgressDialog;
import com.privetia.senior.common.PrefUtil;
import com.privetia.senior.net.LoadDataManager;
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

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;

/** The 必背 sets of the 高考专题复习 tab, from the grid to the downloaded lesson. */
@RunWith(RobolectricTestRunner.class)
public class UnitBookActivityTest {
    private Application app;
    private StubSupport stub;
    private HomeGroupActivity home;
    /**
     * Reassigned by each openSet call; size() and price() read whichever screen was opened last.
     */
    private UnitBookActivity book;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        app = RuntimeEnvironment.getApplication();
        stub = new StubSupport(app);
        home = TestSupport.startHome().get();
        // Shows the tab that holds the grids tapGrid looks up under lay_contant.
        home.findViewById(R.id.main_group_bottombar_layout02).performClick();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /** Taps entry pos of the grid on the tab and returns the screen it starts. */
    public static Intent tapGrid(HomeGroupActivity home, int gridId, int pos) {
        // The entry view comes from getView with a null convert view, so the grid needs no layout
        // pass before its entry is clicked.
        android.widget.GridView grid = (android.widget.GridView) home.findViewById(R.id.lay_contant).findViewById(gridId);
        grid.getAdapter().getView(pos, null, grid).performClick();
        // Returns null when the tap started nothing, which makes a caller's getComponent fail.
        return shadowOf(home).getNextStartedActivity();
    }

    /** Opens the 必背 set of grid 3 (古诗文) position set. */
    public static UnitBookActivity openSet(HomeGroupActivity home, int set) {
        // The assertion fails early if the tapped entry opens some other screen.
        Intent intent = tapGrid(home, R.id.group_exam_gridview03, set);
        assertEquals(UnitBookActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UnitBookActivity.class, intent).setup().get();
    }

    /** The local file of a unit, where the set's screen stores its download. */
    public static File local(int set, int unit) {
        // The path is the prefix constant, the set, an underscore, the unit and the file suffix;
        // set 0, unit 7 gives prefix + "0_7" + suffix.
        return new File(Constant.STORAGE_PATH_ROOT_PREFIX_EXAM_BEISONG + set + "_" + unit + Constant.FILE_HOUZUI);
    }

    private int size(int unit) {
        // The expected byte count of a unit is read from EXTRA_FILE_SIZE_ARRAY in the intent that
        // opened the screen.
        return book.getIntent().getIntArrayExtra(Constant.EXTRA_FILE_SIZE_ARRAY)[unit];
    }

    /** The unit's audio on the stub, of the length GroupExamView's table gives (or another). */
    private void media(int set, int unit, int length) throws Exception {
        // Stub files live at beisong_term<set>/unit<unit>.mp3 under the stub's media root, for
        // example beisong_term2/unit5.mp3.
        Path file = stub.media.resolve("beisong_term" + set + "/unit" + unit + ".mp3");
        Files.createDirectories(file.getParent());
        // Only the length is set; a test that needs a known byte writes it afterwards.
        try (RandomAccessFile out = new RandomAccessFile(file.toFile(), "rw")) {
            out.setLength(length);
        }
    }

    private void logIn(String user, int points) throws Exception {
        // Registers the user with password secret1 through the app's own manager, then gives the
        // stub and PrefUtil the same balance so both sides start equal.
        LoadDataManager.getInstance(app).getRegisterBean(user, "secret1");
        stub.credit(user, points);
        PrefUtil.saveUsername(app, user);
        PrefUtil.savePoints(app, points);
    }

    private int serverPoints(String user) throws Exception {
        // Reads user.<name>.points from the stub's state; parseInt throws if the key is missing,
        // which the wait loops catch and treat as not yet.
        return Integer.parseInt(stub.state().getProperty("user." + user + ".points"));
    }

    private String price(int unit) {
        TextView price = (TextView) TextbookHost.row(book, unit).findViewById(R.id.item_unit_textview_price);
        // A hidden price view reads as an empty string, so no price shown differs from every
        // label.
        return price.getVisibility() == View.VISIBLE ? price.getText().toString() : "";
    }

    /** Confirms the dialog of a tap (or long-press) and waits for the download's end toast. */
    private void downloadConfirmed(String dialogPart) throws Exception {
        // The toast count is taken before confirming, so the wait ends on a new toast and not one
        // left from earlier steps.
        int toasts = ShadowToast.shownToastCount();
        TextbookHost.confirm(TextbookHost.dialogSaying(dialogPart));
        StubSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        // Only 下载成功 passes as the closing toast; any other text fails.
        assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
    }

    private void awaitFailureDialog() throws Exception {
        // Polls until the top dialog is showing and has a message containing 部分文件下载中断; a top
        // dialog without that message view keeps the wait going.
        StubSupport.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView tip = (TextView) dialog.findViewById(R.id.commondialog_tipmsg);
            return tip != null && dialog.isShowing() && tip.getText().toString().contains("部分文件下载中断");
        });
    }

    @Test
    public void aSetListsItsUnitsFreeOrPricedWhenLoggedIn() throws Exception {
        // Units per set, in grid order.
        int[] counts = {41, 23, 6, 7};
        String[] titles = {"必背 -初中诗词", "必背 -初中古文", "必背 -高中诗词", "必背 -高中古文"};
        for (int set = 0; set < 4; set++) {
            book = openSet(home, set);
            assertEquals(titles[set], ((TextView) book.findViewById(R.id.topbar_text)).getText().toString());
            // Every set's list reports one entry more than its unit count.
            assertEquals(counts[set] + 1, ((ListView) book.findViewById(R.id.unit_listview)).getAdapter().getCount());
        }
        book = openSet(home, 0);
        View row = TextbookHost.row(book, 0);
        assertEquals("关雎", ((TextView) row.findViewById(R.id.item_unit_textview)).getText().toString());
        assertEquals("《诗经》", ((TextView) row.findViewById(R.id.item_unit_author)).getText().toString());
        // Logged out, units 0 and 1 read 免费, unit 2 shows no price, and download-all is hidden.
        assertEquals("免费", price(0));
        assertEquals("免费", price(1));
        assertEquals("", price(2));
        assertEquals(View.GONE, book.findViewById(R.id.unit_download_all).getVisibility());

        // After signing in, even with 0 points, unit 2 shows 10学币 and download-all appears.
        logIn("reader01", 0);
        book = openSet(home, 0);
        assertEquals("免费", price(1));
        assertEquals("10学币", price(2));
        assertEquals(View.VISIBLE, book.findViewById(R.id.unit_download_all).getVisibility());
    }

    @Test
    public void aFreeUnitDownloadsWithProgressAndOpensThePlayer() throws Exception {
        logIn("reader02", 30);
        book = openSet(home, 0);
        media(0, 0, size(0));
        TextbookHost.tap(book, 0);
        downloadConfirmed("总大小为");
        MyProgressDialog progress = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            progress = dialog instanceof MyProgressDialog ? (MyProgressDialog) dialog : progress;
        }
        // The last MyProgressDialog shown belongs to the download; its bar's max equals the unit
        // size, so progress counts bytes.
        assertEquals(size(0), ((ProgressBar) progress.findViewById(R.id.dialog_progress_bar)).getMax());
        // The progress dialog is closed once the download ends.
        assertFalse(progress.isShowing());
        assertEquals(size(0), local(0, 0).length());
        assertEquals(View.VISIBLE, TextbookHost.row(book, 0).findViewById(R.id.item_right).getVisibility());
        // A free unit leaves both the local and the server balance at 30.
        assertEquals(30, PrefUtil.getPoints(app));
        assertEquals(30, serverPoints("reader02"));

        // Once downloaded, a second tap opens the player for unit 0 instead of asking again.
        TextbookHost.tap(book, 0);
        Intent player = shadowOf(book).getNextStartedActivity();
        assertEquals(PlayerSingleActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(0, player.getIntExtra(Constant.EXTRA_UNIT_INDEX, -1));
    }

    @Test
    public void aPaidUnitSpendsTenPointsOrOpensMyPoints() throws Exception {
        logIn("reader03", 10);
        book = openSet(home, 0);
        // Unit 2 costs 10 and the reader holds exactly 10.
        media(0, 2, size(2));
        TextbookHost.tap(book, 2);
        downloadConfirmed("总大小为");
        assertEquals(size(2), local(0, 2).length());
        // The stub's state is polled, read errors counting as not yet, until the balance is 0 and
        // tongji.g_ch_examgu reads 1.
        StubSupport.waitFor(() -> {
            try {
                return serverPoints("reader03") == 0 && "1".equals(stub.state().getProperty("tongji.g_ch_examgu"));
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(0, PrefUtil.getPoints(app));

        // With 0 points left, confirming unit 3 opens WXPayEntryActivity with the points tip and
        // the needed 10 as a string, and creates no file.
        TextbookHost.tap(book, 3);
        TextbookHost.confirm(TextbookHost.dialogSaying("总大小为"));
        // Idles the main looper before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent myPoints = shadowOf(book).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), myPoints.getComponent().getClassName());
        assertEquals(app.getString(R.string.points_top_tip02), myPoints.getStringExtra(Constant.EXTRA_POINTS_TIP));
        assertEquals("10", myPoints.getStringExtra(Constant.EXTRA_POINTS_TIP_VALUE));
        assertFalse(local(0, 3).exists());
    }

    @Test
    public void downloadAllFetchesEveryMissingUnitOfTheSet() throws Exception {
        logIn("reader04", 40);
        book = openSet(home, 2);
        for (int unit = 0; unit < 6; unit++) {
            media(2, unit, size(unit));
        }
        book.findViewById(R.id.unit_download_all).performClick();
        // The dialog must quote 40 学币 for the set's units, the reader's whole balance, so
        // afterwards both balances are 0.
        downloadConfirmed("下载共需花费 40 学币");
        for (int unit = 0; unit < 6; unit++) {
            assertEquals(size(unit), local(2, unit).length());
        }
        // With no unit missing, download-all is hidden.
        assertEquals(View.GONE, book.findViewById(R.id.unit_download_all).getVisibility());
        assertEquals(0, PrefUtil.getPoints(app));
        StubSupport.waitFor(() -> {
            try {
                return serverPoints("reader04") == 0;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void longPressDownloadsAUnitAgainAndChargesNothing() throws Exception {
        logIn("reader05", 30);
        book = openSet(home, 0);
        media(0, 0, size(0));
        TextbookHost.tap(book, 0);
        downloadConfirmed("总大小为");
        // Overwrites the first byte with 7; the check after the long press expects 0 there, so the
        // file must have been written anew.
        try (RandomAccessFile spoilt = new RandomAccessFile(local(0, 0), "rw")) {
            spoilt.write(7);
        }
        // A long press on a downloaded row offers 重新下载 rather than opening the player.
        TextbookHost.row(book, 0).findViewById(R.id.item_unit_line_layout).performLongClick();
        downloadConfirmed("重新下载");
        try (RandomAccessFile fresh = new RandomAccessFile(local(0, 0), "r")) {
            assertEquals(0, fresh.read());
        }
        // Already paid for and free anyway: the second download gives no points back either.
        Thread.sleep(300);
        // After the 300 ms wait neither balance has moved, and the spend-failed count must stay 0
        // too.
        assertEquals(30, PrefUtil.getPoints(app));
        assertEquals(30, serverPoints("reader05"));
        assertEquals(0, PrefUtil.getPOINT_SPEND_FAILED(app));
    }

    @Test
    public void aPartialDownloadResumesWhereItStopped() throws Exception {
        book = openSet(home, 0);
        media(0, 1, size(1));
        // Marks the stub file's last byte with 9, so the completed local file can be shown to end
        // with the server's tail.
        try (RandomAccessFile last = new RandomAccessFile(stub.media.resolve("beisong_term0/unit1.mp3").toFile(), "rw")) {
            last.seek(size(1) - 1);
            last.write(9);
        }
        // A 500000-byte local file is the partial download, and the tap must offer to resume it.
        local(0, 1).getParentFile().mkdirs();
        try (RandomAccessFile part = new RandomAccessFile(local(0, 1), "rw")) {
            part.setLength(500000);
        }
        TextbookHost.tap(book, 1);
        downloadConfirmed("你已下载该课文的部分文件");
        try (RandomAccessFile whole = new RandomAccessFile(local(0, 1), "r")) {
            // Full length and the server's final byte show that the missing tail was added.
            assertEquals(size(1), whole.length());
            whole.seek(size(1) - 1);
            assertEquals(9, whole.read());
        }
    }

    @Test
    public void aPartialDownloadResumesFromAnAnswerWithoutLength() throws Exception {
        book = openSet(home, 0);
        media(0, 1, size(1));
        // Switches the stub to answers without a length; the resumed file must still end at
        // exactly size(1).
        stub.chunked(app);
        local(0, 1).getParentFile().mkdirs();
        try (RandomAccessFile part = new RandomAccessFile(local(0, 1), "rw")) {
            part.setLength(500000);
        }
        TextbookHost.tap(book, 1);
        downloadConfirmed("你已下载该课文的部分文件");
        assertEquals(size(1), local(0, 1).length());
    }

    @Test
    public void deleteAllRemovesTheSetsDownloads() throws Exception {
        book = openSet(home, 0);
        // Two files of set 0 and one of set 1; deleting set 0 must leave set 1's file.
        for (File file : new File[]{local(0, 0), local(0, 7), local(1, 0)}) {
            try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                out.setLength(1000);
            }
        }
        book.findViewById(R.id.topbar_right_iv).performClick();
        // Deleting asks twice: first for all downloads, then a second confirmation.
        TextbookHost.confirm(TextbookHost.dialogSaying("确定要删除已下载的全部课件吗"));
        TextbookHost.confirm(TextbookHost.dialogSaying("确定删除吗"));
        StubSupport.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(local(0, 0).exists());
        assertFalse(local(0, 7).exists());
        assertTrue(local(1, 0).exists());
    }

    @Test
    public void aDownloadTheServerCannotGiveEndsInTheFailureDialog() throws Exception {
        // No media is written for unit 0, so the stub has nothing to serve; the failure dialog
        // appears and no local file is left.
        book = openSet(home, 0);
        TextbookHost.tap(book, 0);
        TextbookHost.confirm(TextbookHost.dialogSaying("总大小为"));
        awaitFailureDialog();
        assertFalse(local(0, 0).exists());
    }

    @Test
    public void aFileUnder10000BytesIsNoSuccessAndCostsNothing() throws Exception {
        logIn("reader06", 10);
        book = openSet(home, 0);
        // The stub serves only 5000 bytes for unit 2; that ends in the failure dialog, leaves no
        // local file and spends none of the 10 points.
        media(0, 2, 5000);
        TextbookHost.tap(book, 2);
        TextbookHost.confirm(TextbookHost.dialogSaying("总大小为"));
        awaitFailureDialog();
        assertFalse(local(0, 2).exists());
        // Waits 300 ms so that a late spend would show before the balances are checked.
        Thread.sleep(300);
        assertEquals(10, PrefUtil.getPoints(app));
        assertEquals(10, serverPoints("reader06"));
        assertEquals(0, PrefUtil.getPOINT_SPEND_FAILED(app));
    }
}
