/*
 * Tests the search tab of the home screen in its character, word and classical modes: the
 * suggestion list shown while typing, the result screen each search opens, per-mode history, and
 * the mode remembered across starts. Every test starts the app through openTab. Every wait goes
 * through settle, which sleeps and idles the main looper so results from worker threads are
 * delivered. search clears earlier started intents and toasts and triggers a search by keyboard
 * action or the go button. It returns the started intent, or null when only a toast appeared, and
 * open turns that intent into a QueryResultActivity.
 */
package com.privetia.senior.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privetia.senior.R;
import com.privetia.senior.StubSupport;
import com.privetia.senior.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class QueryMainViewTest {
    private Activity activity;
    private View root;
    private StubSupport stub;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        stub = new StubSupport(RuntimeEnvironment.getApplication());
        openTab();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /** Starts the program and opens its 工具 tab. */
    private void openTab() throws InterruptedException {
        // Clicks the bottom-bar entry and keeps the content layout as the root for all lookups;
        // settle(30, ...) with an always-true condition returns once the counter passes 30, after
        // 32 rounds of about 10 ms.
        activity = TestSupport.startHome().get();
        activity.findViewById(R.id.main_group_bottombar_layout03).performClick();
        root = activity.findViewById(R.id.lay_contant);
        settle(30, () -> true);
    }

    /** Lets the worker threads finish and the main looper run their messages. */
    private void settle(Callable<Boolean> done) {
        // Default minimum: the condition is first consulted in round 7, when the counter exceeds
        // 5.
        settle(5, done);
    }

    /**
     * At most 300 rounds of a 10 ms sleep followed by idling the main looper. done is ignored
     * until the counter passes atLeast, so a condition already true before the action cannot end
     * the wait at once. After 300 rounds it returns quietly and the caller's assertion reports the
     * failure; exceptions from the sleep or the condition are rethrown unchecked.
     */
    private void settle(int atLeast, Callable<Boolean> done) {
        try {
            for (int i = 0; i < 300; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
                if (i > atLeast && done.call()) {
                    return;
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private EditText edit() {
        return root.findViewById(R.id.search_edit);
    }

    /**
     * Inflates a row view for each adapter position and joins the given text fields with spaces,
     * ending each row with '|', as in the expected strings below.
     */
    private String rows(int listId, int... textIds) {
        ListAdapter adapter = ((ListView) root.findViewById(listId)).getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, (ListView) root.findViewById(listId));
            for (int id : textIds) {
                sb.append(((TextView) row.findViewById(id)).getText()).append(id == textIds[textIds.length - 1] ? "|" : " ");
            }
        }
        return sb.toString();
    }

    private String quickList(String typed) {
        edit().setText(typed);
        // Typing alone brings up suggestions; the wait ends once the list has rows, and the list
        // must then be visible.
        settle(() -> ((ListView) root.findViewById(R.id.search_listview)).getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, root.findViewById(R.id.search_listview).getVisibility());
        return rows(R.id.search_listview, R.id.item_query_tv_word, R.id.item_query_tv_pinyin);
    }

    /**
     * Joins the history grid's item texts in adapter order, each followed by '|'.
     */
    private String history() {
        GridView grid = root.findViewById(R.id.search_history_gridview);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            sb.append(((TextView) grid.getAdapter().getView(i, null, grid)).getText()).append('|');
        }
        return sb.toString();
    }

    private void assertHistory(String expected) {
        // History updates arrive asynchronously, so the text is polled first and then asserted,
        // letting a timeout show the difference.
        settle(() -> expected.equals(history()));
        assertEquals(expected, history());
    }

    private Intent search(String word, boolean byIme) {
        shadowOf(activity).clearNextStartedActivities();
        ShadowToast.reset();
        edit().setText(word);
        if (byIme) {
            edit().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        } else {
            root.findViewById(R.id.search_go_tv).performClick();
        }
        // The one-element array lets the condition keep the intent it took, since
        // getNextStartedActivity removes it from the queue.
        Intent[] next = new Intent[1];
        settle(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null
                || ShadowToast.getLatestToast() != null);
        return next[0];
    }

    private QueryResultActivity open(Intent intent) {
        return Robolectric.buildActivity(QueryResultActivity.class, intent).setup().get();
    }

    private String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void tab(int id) {
        root.findViewById(id).performClick();
        settle(30, () -> true);
    }

    @Test
    public void ziPinyinCharOrRadicalListsMatchesAndSearchOpensTheCharacter() {
        // Pinyin ma matches characters of every tone; each row shows the word, its pinyin and its
        // radical.
        assertEquals("马 拼音：mǎ  部首：马|妈 拼音：mā  部首：女|码 拼音：mǎ  部首：石|吗 拼音：ma  部首：口|骂 拼音：mà  部首：马|",
                quickList("ma"));
        // Typing a character lists the characters that have it as radical, itself included.
        assertEquals("马 拼音：mǎ  部首：马|骂 拼音：mà  部首：马|", quickList("马"));
        // For 木 only the words are compared; the regex drops everything from the first space up to
        // each '|'.
        assertEquals("林|树|森|", quickList("木").replaceAll(" [^|]*", ""));

        // The keyboard search opens the character page with pinyin, radical, stroke count 3 and
        // the numbered meanings.
        QueryResultActivity page = open(search("马", true));
        assertEquals("马", text(page, R.id.topbar_text));
        assertEquals("mǎ", text(page, R.id.query_result_zi_pinyin_value));
        assertEquals("马", text(page, R.id.query_result_zi_bushou_value));
        assertEquals("3", text(page, R.id.query_result_zi_bihua_value));
        assertEquals("mǎ\n\n•①哺乳动物，能驮物、拉车、供人骑。\n\n•②大：马蜂。\n\n•③姓。",
                text(page, R.id.query_result_zi_content_value));
    }

    @Test
    public void ciPrefixListsIdiomsAndSearchOpensEveryField() {
        tab(R.id.query_main_top_menu_tv_ci);
        assertEquals("一心一意|一鸣惊人|一帆风顺|一举两得|", quickList("一").replaceAll(" [^|]*", ""));

        // The go button searches too; the word page lists title and value pairs, and its last row
        // holds only whitespace in title and value.
        QueryResultActivity page = open(search("守株待兔", false));
        assertEquals("守株待兔", text(page, R.id.topbar_text));
        assertEquals("shǒu zhū dài tù", text(page, R.id.query_result_ci_pinyin_value));
        ListView list = page.findViewById(R.id.query_result_ci_listview);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            sb.append(((TextView) row.findViewById(R.id.item_query_tv_title)).getText()).append('=')
                    .append(((TextView) row.findViewById(R.id.item_query_tv_value)).getText()).append('\n');
        }
        assertEquals("解释=比喻死守狭隘经验，不知变通；也比喻妄想不劳而获。\n"
                + "出处=《韩非子·五蠹》：“因释其耒而守株，冀复得兔。”\n"
                + "用法=连动式；作谓语、宾语；含贬义。\n"
                + "例句=学习要主动探索，不能守株待兔。\n"
                + "正音=“株”读zhū，不能读作zhù。\n"
                + "近义词=刻舟求剑、墨守成规\n"
                + "反义词=随机应变\n"
                + "成语故事=宋国有个农夫，看见一只兔子撞在树桩上死了，便放下农具守在树桩旁，希望再得到兔子，结果田地荒芜了。\n"
                + "英语解释=wait for windfalls\n"
                + " =  \n", sb.toString());
    }

    @Test
    public void guwenOneCharacterSearchOpensItsExplanation() {
        tab(R.id.query_main_top_menu_tv_guwen);
        QueryResultActivity page = open(search("行", true));
        assertEquals("行", text(page, R.id.topbar_text));
        assertEquals("行：\n1.走。\n2.道路。\n3.将要。\n\n例：三人行，必有我师焉。（《论语》）",
                text(page, R.id.query_result_guwen_content_value));
    }

    @Test
    public void aWordInNoDatabaseSaysSo() {
        int[] tabs = {R.id.query_main_top_menu_tv_zi, R.id.query_main_top_menu_tv_ci, R.id.query_main_top_menu_tv_guwen};
        // In each mode a character found in no database starts nothing and shows the not-found
        // toast.
        for (int id : tabs) {
            tab(id);
            assertNull(search("龘", true));
            assertEquals("未查询到【龘】相关信息", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void eachModeKeepsItsOwnHistory() throws Exception {
        TextView tip = root.findViewById(R.id.search_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        search("马", true);
        search("龘", true);
        tab(R.id.query_main_top_menu_tv_guwen);
        // The classical mode starts with an empty history although two character searches were
        // made.
        assertHistory("");
        search("行", true);
        tab(R.id.query_main_top_menu_tv_zi);
        // Back in character mode its history is newest first and includes the unfound 龘; with
        // history present the tip is hidden.
        assertHistory("龘|马|");
        assertEquals(View.GONE, tip.getVisibility());

        GridView grid = root.findViewById(R.id.search_history_gridview);
        shadowOf(activity).clearNextStartedActivities();
        // Clicking item 1 (马) repeats its search; peek is used in the wait so the intent is still
        // there for getNextStartedActivity, whose ZiBean extra holds the word.
        grid.getAdapter().getView(1, null, grid).performClick();
        settle(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("马", ((ZiBean) shadowOf(activity).getNextStartedActivity().getSerializableExtra("bean")).getWord());

        root.findViewById(R.id.search_history_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定要删除查询记录吗？", ((TextView) dialog.findViewById(R.id.commondialog_tipmsg)).getText().toString());
        // Confirming clears only the current mode's history: it stays empty after reopening the
        // tab, while the classical history still holds 行.
        dialog.findViewById(R.id.commondialog_ok).performClick();
        settle(() -> true);
        assertHistory("");
        openTab();
        assertHistory("");
        tab(R.id.query_main_top_menu_tv_guwen);
        assertHistory("行|");
    }

    @Test
    public void theModeIsRememberedAcrossStarts() throws Exception {
        tab(R.id.query_main_top_menu_tv_guwen);
        openTab();
        // Reopening the tab restores the last chosen mode, shown by its hint and tip text.
        assertEquals(activity.getString(R.string.query_hint_gu), edit().getHint().toString());
        assertEquals(activity.getString(R.string.query_tip_guwen),
                ((TextView) root.findViewById(R.id.search_tip)).getText().toString());
        tab(R.id.query_main_top_menu_tv_ci);
        openTab();
        assertEquals(activity.getString(R.string.query_hint_ci), edit().getHint().toString());
    }

    @Test
    public void deletingAnEmptyHistoryLeavesTheTabWorking() {
        // Deleting while the history is already empty must leave later searches and history
        // working.
        root.findViewById(R.id.search_history_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.commondialog_ok).performClick();
        settle(() -> true);
        search("马", true);
        assertHistory("马|");
    }

    @Test
    public void guwenTakesOneCharacterAndRepeatingTheLastSearchAddsNoHistory() {
        tab(R.id.query_main_top_menu_tv_guwen);
        edit().setText("行走");
        // The classical input keeps one character: typing two leaves only the first.
        assertEquals("行", edit().getText().toString());
        // Searching 走 twice and then 行 gives 行|走|: repeating the last search adds nothing, and the
        // newest comes first.
        search("走", true);
        search("走", true);
        search("行", true);
        assertHistory("行|走|");
    }
}
