/*
 * Opens the practice screen for term index 300 and unit 0 on the practice data prepared in setUp
 * and waits for its question rows. It then answers two questions and long-presses one to collect
 * it as wrong. Answers are checked in the row views, and the collection is checked by opening a
 * DataPracticeHelper directly and closing it afterwards.
 */
package com.privetia.senior.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.privetia.senior.R;
import com.privetia.senior.TestSupport;
import com.privetia.senior.common.CommonUtil;
import com.privetia.senior.common.Constant;
import com.privetia.senior.common.DataBaseFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PracticeActivityTest {
    private Context context;

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        // The data root as HomeGroupActivity sets it up.
        context = RuntimeEnvironment.getApplication();
        Constant.WORDS_DIR_PATH = CommonUtil.getPackageStorePath(context);
        CommonUtil.setAllPath(context);
        // Called only after the data root and paths above are set.
        DataBaseFactory.initPractice(context);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheUnitsQuestionsMarksAnswersAndCollectsWrongOnes() throws Exception {
        Intent intent = new Intent().putExtra(Constant.EXTRA_TERM_INDEX, 300).putExtra(Constant.EXTRA_UNIT_INDEX, 0);
        PracticeActivity practice = Robolectric.buildActivity(PracticeActivity.class, intent).setup().get();
        LinearLayout content = (LinearLayout) practice.findViewById(R.id.activity_practice_content_layout);
        // Polls up to 300 times, 10 ms apart (about 3 s), idling the main looper each round so
        // that rows posted by the loading work get added; stops as soon as the layout has a child.
        for (int i = 0; i < 300 && content.getChildCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("题目精练（共2题）", ((TextView) practice.findViewById(R.id.topbar_text)).getText().toString());
        View first = content.getChildAt(0);
        assertEquals("下列对《关雎》的理解，不正确的一项是", text(first, R.id.item_practice_question));
        assertEquals("《关雎》是《诗经》的第一篇，选自“国风·周南”。", text(first, R.id.item_practice_rb01));

        ((RadioButton) first.findViewById(R.id.item_practice_rb01)).setChecked(true);
        // Checking option A on the first question, whose answer is C, marks it wrong: the result
        // names C, option C gets a tick, option A gets a cross, and the explanation is shown.
        assertEquals("回答错误，正确答案为：C", text(first, R.id.item_practice_answer_result_tv));
        assertTrue(text(first, R.id.item_practice_rb03).endsWith("√"));
        assertTrue(text(first, R.id.item_practice_rb01).endsWith("×"));
        assertEquals("【解析】：“逑”意为配偶，“君子好逑”是说淑女是君子的好配偶。", text(first, R.id.item_practice_explain_tv));

        View second = content.getChildAt(1);
        ((RadioButton) second.findViewById(R.id.item_practice_rb01)).setChecked(true);
        // On the second question option A is correct.
        assertEquals("回答正确", text(second, R.id.item_practice_answer_result_tv));

        // The long press is handled and stores the first question in the error collection; a query
        // for term 300 returns exactly that one entry.
        assertTrue(first.performLongClick());
        assertEquals("已手动添加到错题集", ShadowToast.getTextOfLatestToast());
        DataPracticeHelper helper = new DataPracticeHelper();
        helper.open(context);
        assertEquals("下列对《关雎》的理解，不正确的一项是", helper.queryPracticeError(300, 1).get(0).getQuestion());
        assertEquals(1, helper.queryPracticeError(300, 1).size());
        helper.close();
    }
}
