package com.privetia.senior.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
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
public class SearchResultDetailActivityTest {

    @Before
    public void setUp() {
        TestSupport.resetStatics();
    }

    @Test
    public void showsTheLessonWithTheSearchWordMarked() throws Exception {
        Intent intent = new Intent().putExtra(Constant.EXTRA_PROJECT_TAG, 1)
                .putExtra(Constant.EXTRA_SINGLE_IS_WORD, false)
                .putExtra(Constant.EXTRA_SINGLE_RAW_ID, R.raw.unit_book00_00)
                .putExtra(Constant.EXTRA_TERM_NAME, "必修上册 第一单元")
                .putExtra(Constant.EXTRA_UNIT_NAME, "沁园春·长沙")
                .putExtra(Constant.EXTRA_SEARCH_WORD, "橘子洲");
        SearchResultDetailActivity detail = Robolectric.buildActivity(SearchResultDetailActivity.class, intent)
                .setup().get();
        assertEquals("必修上册 第一单元", ((TextView) detail.findViewById(R.id.topbar_text)).getText().toString());
        assertEquals("沁园春·长沙", ((TextView) detail.findViewById(R.id.search_result_detail_topmenu)).getText().toString());
        ListView list = (ListView) detail.findViewById(R.id.search_result_detail_listview);
        for (int i = 0; i < 300 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View row = list.getAdapter().getView(1, null, list);
        TextView text = (TextView) row.findViewById(R.id.item_textview);
        assertEquals("独立寒秋，湘江北去，橘子洲头。", text.getText().toString());
        Spanned marked = (Spanned) text.getText();
        ForegroundColorSpan[] spans = marked.getSpans(0, marked.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(Color.RED, spans[0].getForegroundColor());
        assertEquals("橘子洲", marked.subSequence(marked.getSpanStart(spans[0]), marked.getSpanEnd(spans[0])).toString());
        assertEquals("【注解】：寒秋：深秋。",
                ((TextView) row.findViewById(R.id.item_textview_explain)).getText().toString());
    }
}
