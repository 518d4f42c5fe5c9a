package com.privetia.senior.sjb;

import static com.privetia.senior.TextbookHost.confirm;
import static com.privetia.senior.TextbookHost.dialogSaying;
import static com.privetia.senior.TextbookHost.row;
import static com.privetia.senior.TextbookHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privetia.senior.R;
import com.privetia.senior.StubSupport;
import com.privetia.senior.TestSupport;
import com.privetia.senior.TextbookHost;
import com.privetia.senior.book.OnlyTextActivity;
import com.privetia.senior.book.PlayerBookActivity;
import com.privetia.senior.common.Constant;
import com.privetia.senior.common.PrefUtil;
import com.privetia.senior.explain.ExplainTabActivity;
import com.privetia.senior.practice.PracticeActivity;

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
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class SjbUnitBookActivityTest {
    private Context context;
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

    private SjbUnitBookActivity open(int book) {
        Bundle bundle = new Bundle();
        bundle.putInt(Constant.EXTRA_TERM_INDEX, book);
        bundle.putString(Constant.EXTRA_TERM_NAME, "必修" + (book + 1));
        return Robolectric.buildActivity(SjbUnitBookActivity.class, new Intent().putExtras(bundle)).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void eachBookListsItsLessons() {
        int[] counts = {22, 17, 18, 22, 16};
        String[] firsts = {"沁园春·长沙", "我与地坛", "南州六月荔枝丹", "雷雨", "中国建筑的特征"};
        for (int book = 0; book < 5; book++) {
            SjbUnitBookActivity screen = open(book);
            assertEquals("必修" + (book + 1), ((TextView) screen.findViewById(R.id.topbar_text)).getText().toString());
            assertEquals(counts[book], ((ListView) screen.findViewById(R.id.unit_listview)).getAdapter().getCount());
            assertEquals(firsts[book], text(row(screen, 0), R.id.item_unit_textview));
            assertEquals("专题一", text(row(screen, 0), R.id.item_unit_textview_unitname));
        }
    }

    @Test
    public void firstTapShowsTheTrialTipThenATextLessonOpensAsText() {
        SjbUnitBookActivity screen = open(0);
        tap(screen, 1);
        confirm(dialogSaying("你可以先选择试用"));
        assertNull(shadowOf(screen).getNextStartedActivity());
        tap(screen, 1);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(OnlyTextActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("相信未来_02", started.getStringExtra(Constant.EXTRA_UNIT_NAME));
        assertEquals(100, started.getIntExtra(Constant.EXTRA_TERM_INDEX, -1));
        assertEquals(R.raw.sjb_unit_book00_01, started.getIntExtra(Constant.EXTRA_WORD_RAW_ID, 0));
        assertEquals(R.raw.sjb_unit_explain00_01, started.getIntExtra(Constant.EXTRA_EXPLAIN_RAW_ID, 0));
    }

    @Test
    public void anAudioLessonDownloadsSpendsPointsAndPlays() throws Exception {
        PrefUtil.save_IS_FIRST_OPEN_PLAY_BOOK(context, false);
        host.media("sjb_term0/unit0.mp3", 1357145);
        SjbUnitBookActivity screen = open(0);
        assertEquals("10学币", text(row(screen, 0), R.id.item_unit_textview_price));
        tap(screen, 0);
        confirm(dialogSaying("总大小为：1.29M"));
        StubSupport.waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
        File audio = new File(Constant.STORAGE_PATH_ROOT_PREFIX_SJB + "0_0");
        assertEquals(1357145, audio.length());
        assertEquals(View.VISIBLE, row(screen, 0).findViewById(R.id.item_right).getVisibility());
        // 10 points a lesson: taken off locally at once, then the server's balance is kept.
        StubSupport.waitFor(() -> PrefUtil.getPoints(context) == 90);
        StubSupport.waitFor(() -> {
            try {
                return "90".equals(host.stub.state().getProperty("user.reader.points"));
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(1, PrefUtil.get_DOWNLOAD_COUNT_BOOK_RJB(context));

        tap(screen, 0);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlayerBookActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(audio.getPath(), started.getStringExtra(Constant.EXTRA_WORD_PATH));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        PlayerBookActivity player = Robolectric.buildActivity(PlayerBookActivity.class, started).setup().get();
        player.findViewById(R.id.play_explain).performClick();
        Intent explain = shadowOf(player).getNextStartedActivity();
        assertEquals(ExplainTabActivity.class.getName(), explain.getComponent().getClassName());
        assertEquals(R.raw.sjb_unit_explain00_00, explain.getIntExtra(Constant.EXTRA_EXPLAIN_RAW_ID, 0));
        player.findViewById(R.id.play_practice).performClick();
        Intent practice = shadowOf(player).getNextStartedActivity();
        assertEquals(PracticeActivity.class.getName(), practice.getComponent().getClassName());
        assertEquals(100, practice.getIntExtra(Constant.EXTRA_TERM_INDEX, -1));
    }

    @Test
    public void aTooSmallDownloadFailsAndCostsNothing() throws Exception {
        PrefUtil.save_IS_FIRST_OPEN_PLAY_BOOK(context, false);
        host.media("sjb_term0/unit0.mp3", 5000);
        SjbUnitBookActivity screen = open(0);
        tap(screen, 0);
        confirm(dialogSaying("总大小为"));
        StubSupport.waitFor(() -> {
            try {
                dialogSaying("部分文件下载中断");
                return true;
            } catch (AssertionError e) {
                return false;
            }
        });
        assertFalse(new File(Constant.STORAGE_PATH_ROOT_PREFIX_SJB + "0_0").exists());
        assertEquals(100, PrefUtil.getPoints(context));
        assertEquals(0, PrefUtil.get_DOWNLOAD_COUNT_BOOK_RJB(context));
        assertTrue(host.stub.state().getProperty("user.reader.points").equals("100"));
    }

    @Test
    public void aPartialLessonResumesFromAnAnswerWithoutLength() throws Exception {
        PrefUtil.save_IS_FIRST_OPEN_PLAY_BOOK(context, false);
        host.media("sjb_term0/unit0.mp3", 1357145);
        host.stub.chunked(context);
        File part = new File(Constant.STORAGE_PATH_ROOT_PREFIX_SJB + "0_0");
        part.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(part, "rw")) {
            out.setLength(357145);
        }
        SjbUnitBookActivity screen = open(0);
        tap(screen, 0);
        confirm(dialogSaying("你已下载该课文的部分文件"));
        StubSupport.waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1357145, part.length());
    }
}
