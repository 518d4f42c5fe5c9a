package com.privetia.senior.yjb;

import static com.privetia.senior.TextbookHost.confirm;
import static com.privetia.senior.TextbookHost.dialogSaying;
import static com.privetia.senior.TextbookHost.row;
import static com.privetia.senior.TextbookHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class YjbUnitBookActivityTest {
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

    private YjbUnitBookActivity open(int book) {
        Bundle bundle = new Bundle();
        bundle.putInt(Constant.EXTRA_TERM_INDEX, book);
        bundle.putString(Constant.EXTRA_TERM_NAME, "必修" + (book + 1));
        return Robolectric.buildActivity(YjbUnitBookActivity.class, new Intent().putExtras(bundle)).setup().get();
    }

    @Test
    public void eachBookListsItsLessons() {
        int[] counts = {25, 34, 31, 21, 20};
        String[] firsts = {"沁园春·长沙", "林黛玉进贾府"};
        for (int book = 0; book < 5; book++) {
            YjbUnitBookActivity screen = open(book);
            assertEquals(counts[book], ((ListView) screen.findViewById(R.id.unit_listview)).getAdapter().getCount());
            if (book < firsts.length) {
                assertEquals(firsts[book], ((TextView) row(screen, 0).findViewById(R.id.item_unit_textview)).getText().toString());
            }
        }
    }

    @Test
    public void lessonsOpenAsTextOrDownloadAndPlayUnderTheirOwnTermNumber() throws Exception {
        host.media("yjb_term0/unit18.mp3", 615546);
        YjbUnitBookActivity screen = open(0);
        tap(screen, 0);
        confirm(dialogSaying("你可以先选择试用"));
        assertNull(shadowOf(screen).getNextStartedActivity());
        tap(screen, 0);
        Intent text = shadowOf(screen).getNextStartedActivity();
        assertEquals(OnlyTextActivity.class.getName(), text.getComponent().getClassName());
        assertEquals("沁园春·长沙_01", text.getStringExtra(Constant.EXTRA_UNIT_NAME));

        tap(screen, 18);
        confirm(dialogSaying("总大小为"));
        StubSupport.waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, row(screen, 18).findViewById(R.id.item_right).getVisibility());
        StubSupport.waitFor(() -> PrefUtil.getPoints(context) == 90);
        tap(screen, 18);
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlayerBookActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(Constant.STORAGE_PATH_ROOT_PREFIX_YJB + "0_18", play.getStringExtra(Constant.EXTRA_WORD_PATH));
        // Yjb lessons are numbered from 200 (Constant.YJB_ZERO_TERM) for explanations and practice.
        assertEquals(200, play.getIntExtra(Constant.EXTRA_TERM_INDEX, -1));
        assertEquals(R.raw.yjb_unit_book00_18, play.getIntExtra(Constant.EXTRA_WORD_RAW_ID, 0));
        assertFalse(play.getBooleanExtra(Constant.EXTRA_HAVE_PRACTICE, true));
    }

    @Test
    public void aPartialLessonResumesFromAnAnswerWithoutLength() throws Exception {
        PrefUtil.save_IS_FIRST_OPEN_PLAY_BOOK(context, false);
        host.media("yjb_term0/unit18.mp3", 615546);
        host.stub.chunked(context);
        File part = new File(Constant.STORAGE_PATH_ROOT_PREFIX_YJB + "0_18");
        part.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(part, "rw")) {
            out.setLength(300000);
        }
        YjbUnitBookActivity screen = open(0);
        tap(screen, 18);
        confirm(dialogSaying("你已下载该课文的部分文件"));
        StubSupport.waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(615546, part.length());
    }
}
