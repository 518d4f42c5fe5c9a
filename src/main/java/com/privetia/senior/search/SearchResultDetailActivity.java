/*
 * Shows the lines of one raw text resource that match a search, in a list with the search term
 * drawn in red. onCreate sets the layout and calls initView, which reads the intent extras, sets
 * up the top bar and starts a background thread; that thread runs loadData, which picks one parser
 * from projectTag together with isWord or isHaveMp3. The parsed rows come back through myHandler
 * as a message with what 100, replacing wordsList and refreshing the adapter. The parsers also
 * fill timeList, queryWordsList and yinbiaoList, and getView reads queryWordsList and yinbiaoList
 * by row position, so those lists must stay index-aligned with the rows.
 */
package com.privetia.senior.search;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privetia.senior.BaseActivity;
import com.privetia.senior.R;
import com.privetia.senior.common.Constant;
import com.privetia.senior.common.PrefUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class SearchResultDetailActivity extends BaseActivity implements
        View.OnClickListener {
    private Typeface typeface;

    private TextView topmenuTv;
    private ImageView topLineIv;
    private ListView mListView;

    /**
     * Raw resource id opened by every loader; it comes from the intent extras and must name an
     * existing raw resource.
     */
    private int rawId;
    /**
     * Term highlighted in each row. Every branch of getView calls indexOf or toLowerCase with it,
     * so it must not be null once rows are bound.
     */
    private String searchWord;
    private String termName;
    private String unitName;

    /**
     * Only consulted when projectTag is 0, where it selects word-list parsing (loadWord) over
     * paired-sentence parsing (loadText).
     */
    private boolean isWord;
    private boolean night;
    /**
     * Base text size from preferences: the main line is drawn at fontSize + 1 and the explanation
     * line at fontSize - 2.
     */
    private int fontSize;
    private WordsListAdapter listAdapter;

    /**
     * Row source for the adapter; the handler replaces the whole reference with the list the
     * background loader produced.
     */
    private ArrayList<String> wordsList;
    /**
     * Filled only by loadWord: entry i holds the headword shown on row i.
     */
    private ArrayList<String> queryWordsList;// 词汇表中查询的单词
    /**
     * Phonetic text per row from loadWord, or an empty string when the line had none; read
     * together with queryWordsList in getView.
     */
    private ArrayList<String> yinbiaoList;
    /**
     * Start time of each parsed line in milliseconds, as produced by timeToMsec; cleared and
     * refilled by the timed loaders.
     */
    private ArrayList<Integer> timeList;
    private ArrayList<Boolean> haveMoreDictBooleanList;

    private boolean isHaveMp3;
    /**
     * Selects the file format: 0 and 1 each have their own parsing and display rules, and every
     * other value is parsed by loadBook and shown by the last branch of getView.
     */
    private int projectTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up its views with
        // findViewById.
        setContentView(R.layout.activity_search_result_detail);
        initView();
        // The white background is applied only when the base class's night flag is off and its
        // content view exists.
        if (!isNight && contentLayoutView != null)
            contentLayoutView.setBackgroundColor(getResources().getColor(
                    R.color.white));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void initView() {
        // All side lists are created before the loader thread starts, because the loaders add to
        // them rather than allocate them.
        timeList = new ArrayList<Integer>();
        wordsList = new ArrayList<String>();
        queryWordsList = new ArrayList<String>();
        yinbiaoList = new ArrayList<String>();
        haveMoreDictBooleanList = new ArrayList<Boolean>();

        Bundle b = getIntent().getExtras();
        rawId = b.getInt(Constant.EXTRA_SINGLE_RAW_ID);
        // 区别对待是词还是段话
        isWord = b.getBoolean(Constant.EXTRA_SINGLE_IS_WORD);
        termName = b.getString(Constant.EXTRA_TERM_NAME);
        unitName = b.getString(Constant.EXTRA_UNIT_NAME);
        searchWord = b.getString(Constant.EXTRA_SEARCH_WORD);
        projectTag = b.getInt(Constant.EXTRA_PROJECT_TAG);
        isHaveMp3 = b.getBoolean("isMp3");

        // The adapter starts with an empty wordsList, so getCount reports 0 until the loaded rows
        // arrive.
        listAdapter = new WordsListAdapter();
        setTopbarTitle(termName);
        topmenuTv = (TextView) findViewById(R.id.search_result_detail_topmenu);
        topLineIv = (ImageView) findViewById(R.id.search_result_detail_line);
        topmenuTv.setText(unitName);
        topmenuTv.setTextColor(normalTextColor);
        topLineIv.setBackgroundColor(lineResColor);

        // A null or empty unit name hides both the unit label and the line under it.
        if (TextUtils.isEmpty(unitName)) {
            topmenuTv.setVisibility(View.GONE);
            topLineIv.setVisibility(View.GONE);
        }

        // fontSize has to be read before the first getView call, which uses it for both text
        // views.
        changeFontAndSize();
        mListView = (ListView) findViewById(R.id.search_result_detail_listview);
        mListView.setAdapter(listAdapter);
        // File reading runs off the main thread; the result goes back through a Message, so the
        // adapter is only changed on the handler's thread.
        new Thread(new Runnable() {// 子线程 - 加载语句解释内容到集合里
                    @Override
                    public void run() {
                        ArrayList<String> dataList = loadData();
                        Message msg = new Message();
                        // 100 is the only message code handleMessage acts on.
                        msg.what = 100;
                        Bundle b = new Bundle();
                        b.putStringArrayList("dataList", dataList);
                        msg.setData(b);
                        myHandler.sendMessage(msg);
                    }
                }).start();
    }

    public ArrayList<String> loadData() {
        // Parser choice: tag 0 with isWord uses loadWord; tag 0 otherwise uses loadText; tag 1
        // without audio uses loadWord_onlytext; tag 1 with audio, and every other tag, uses
        // loadBook.
        if (projectTag == 0) {
            // 老新概念
            if (isWord) {
                return loadWord();
            } else {
                return loadText();
            }
        } else if (projectTag == 1) {
            // 其他项目
            if (!isHaveMp3) {
                return loadWord_onlytext();
            } else {
                return loadBook();
            }
        } else {
            return loadBook();
        }
    }

    /**
     * Built with no Looper argument, so it delivers on the thread that creates the activity, where
     * the adapter can be refreshed.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Any exception raised while applying the result is caught and dropped, leaving the
            // previous rows on screen.
            try {
                if (msg.what == 100) {
                    Bundle b = msg.getData();
                    // The whole list is swapped in before notifyDataSetChanged, so the next
                    // getCount and getView see the new rows.
                    wordsList = b.getStringArrayList("dataList");
                    listAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
            }
        }
    };

    /** 列表监听 */
    public void initListListener(ListView listview) {
        // The listener body is empty, and the adapter reports every row as disabled, so taps on
        // rows do nothing.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            }
        });
    }

    /** 改变字体和字号 */
    public void changeFontAndSize() {
        // Only the size is read here; the typeface field is not assigned in this class.
        fontSize = PrefUtil.get_PLAY_TEXT_SIZE(mContext);
    }

    // 老新概念的原文数据处理
    public ArrayList<String> loadText() {
        // Lines come in pairs: an odd line "[mm:ss.cc]English" and an even line holding the
        // translation, joined as "English___" plus the even line. For example, "[00:05.20]Hello"
        // then "[00:05.20]你好" gives the row "Hello___[00:05.20]你好" and the time 0 + 5000 + 200 -
        // 200 = 5000.
        ArrayList<String> arrayList = new ArrayList<String>();
        if (timeList != null)
            timeList.clear();
        if (queryWordsList != null)
            queryWordsList.clear();

        int num = 0;
        String timeString = "";
        StringBuffer stringBuffer = new StringBuffer();

        InputStream is = getResources().openRawResource(rawId);
        InputStreamReader ir = null;
        try {
            // UTF-8 is a charset every Java platform must support, so this catch branch is not
            // expected to run.
            ir = new InputStreamReader(is, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader br = new BufferedReader(ir);

        String s = "";
        try {
            while ((s = br.readLine()) != null) {
                num++;
                int start = s.indexOf("[");
                int end = s.indexOf("]");
                // num counts from 1, so odd counts are the timed English lines and even counts
                // close the pair.
                if (num % 2 == 1) {
                    // Odd lines are expected to carry both "[" and "]"; the time is only taken
                    // from these lines, so timeList gets one entry per pair.
                    timeString = s.substring(start + 1, end);
                    timeList.add(timeToMsec(timeString));
                    stringBuffer.append(s.substring(end + 1));
                } else {
                    // The even line is appended whole, time prefix included; getView later drops
                    // everything up to its first "]".
                    stringBuffer.append("___").append(s);
                    arrayList.add(stringBuffer.toString());
                    stringBuffer = new StringBuffer();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // The BufferedReader is closed first, then the InputStreamReader beneath it.
            br.close();
            ir.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    // 老新概念的词汇表数据处理
    public ArrayList<String> loadWord() {
        // Each line has the form "[time]word [phonetic] translation", "word#translation" or just a
        // word. The translations are returned as the rows, and the word and phonetic go to
        // queryWordsList and yinbiaoList at the same index. For example, "[00:01.50]apple [apl]
        // n.苹果&" gives the time 1300, the word "apple", the phonetic "[apl]" and the row "n.苹果&".
        long startTime = System.currentTimeMillis();
        ArrayList<String> tranArrayList = new ArrayList<String>();
        if (timeList != null)
            timeList.clear();
        if (queryWordsList != null)
            queryWordsList.clear();
        int wordtotal = yinbiaoList.size();

        InputStream is = getResources().openRawResource(rawId);
        InputStreamReader ir = null;
        try {
            ir = new InputStreamReader(is, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader br = new BufferedReader(ir);
        String s = "";
        try {
            while ((s = br.readLine()) != null) {
                // A line without a bracket pair gets the default time 00:00.00, which timeToMsec
                // turns into -200.
                String timeText = "00:00.00";
                int start = s.indexOf("[");
                int end = s.indexOf("]");
                if (-1 != start && -1 != end) {
                    timeText = s.substring(start + 1, end);
                }
                timeList.add(timeToMsec(timeText));
                // When there is no "]", end is -1 and substring(0) keeps the whole line.
                s = s.substring(end + 1);
                int startChar = 0;
                int endChar = 0;
                String word = "";
                String yinbiao = "";
                String realword = "";
                String trans = "";

                startChar = s.indexOf("[");
                endChar = s.indexOf("]");
                // After the time has been stripped, a second bracket pair is the phonetic. Every
                // "#" is removed from the text that follows it.
                if (-1 != startChar) {// 存在音标时
                    realword = s.substring(0, startChar).trim();
                    yinbiao = s.substring(startChar, endChar + 1);
                    trans = s.substring(endChar + 1).replace("#", "");
                } else {// 音标不存在时
                    // With no phonetic, the first "#" separates the word from its translation;
                    // with neither, the whole line is the word and the translation is empty.
                    startChar = s.indexOf("#");
                    if (-1 != startChar) {// 存在"#"时
                        realword = s.substring(0, startChar).trim();
                        trans = s.substring(startChar + 1);
                    } else {
                        realword = s;
                    }
                }
                queryWordsList.add(realword);
                yinbiaoList.add(yinbiao);
                tranArrayList.add(trans);
                // One false is added per parsed line, keeping this list the same length as the
                // rows.
                haveMoreDictBooleanList.add(false);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            br.close();
            ir.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Logs how many milliseconds the parse took.
        Log.e("info",
                (System.currentTimeMillis() - startTime) + "---------------------------------------");
        return tranArrayList;
    }

    // 带时间标记的句子数据处理
    public ArrayList<String> loadBook() {
        // One row per line. The "[time]" prefix is stripped only when both brackets are present;
        // otherwise the whole line is kept and its time is -200.
        ArrayList<String> arrayList = new ArrayList<String>();
        if (timeList != null)
            timeList.clear();

        int num = 0;
        String timeString = "";
        StringBuffer stringBuffer = new StringBuffer();

        InputStream is = getResources().openRawResource(rawId);
        InputStreamReader ir = null;
        try {
            ir = new InputStreamReader(is, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader br = new BufferedReader(ir);

        String s = "";
        try {
            while ((s = br.readLine()) != null) {
                String timeText = "00:00.00";
                int start = s.indexOf("[");
                int end = s.indexOf("]");
                if (-1 != start && -1 != end) {
                    timeText = s.substring(start + 1, end);
                    s = s.substring(end + 1);
                }
                timeList.add(timeToMsec(timeText));
                stringBuffer.append(s);
                arrayList.add(stringBuffer.toString());
                stringBuffer = new StringBuffer();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            br.close();
            ir.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    // 其他项目中没音频的纯词汇表数据
    public ArrayList<String> loadWord_onlytext() {
        // Each line, trimmed, becomes one row; blank lines become empty rows. No times or side
        // lists are touched.
        ArrayList<String> arrayList = new ArrayList<String>();
        InputStream is = getResources().openRawResource(rawId);
        InputStreamReader ir = null;
        try {
            ir = new InputStreamReader(is, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader br = new BufferedReader(ir);

        String s = "";
        try {
            while ((s = br.readLine()) != null) {
                s = s.trim();
                arrayList.add(s);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            br.close();
            ir.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    // 把“分:秒.百分秒”格式的时间转换成毫秒（提前200毫秒）
    public int timeToMsec(String time) {
        // Parses "minutes:seconds.hundredths" and starts 200 ms early: "01:02.50" gives 60000 +
        // 2000 + 500 - 200 = 62300. A string without ":" or "." makes substring throw, and
        // non-digits make Integer.valueOf throw NumberFormatException.
        int colonIndex = time.indexOf(":");
        int dotIndex = time.indexOf(".");
        int minutes = Integer.valueOf(time.substring(0, colonIndex));
        int seconds = Integer.valueOf(time.substring(colonIndex + 1, dotIndex));
        // The last field is always multiplied by 10, so "00:00.5" counts as 5 hundredths (50 ms),
        // not half a second.
        int msec = Integer.valueOf(time.substring(dotIndex + 1));
        return minutes * 60 * 1000 + seconds * 1000 + msec * 10 - 200;
    }

    public String removeSecret(String content) {
        StringBuffer stringBuffer = new StringBuffer();
        char[] chars = content.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = (char) (chars[i] - 1);
            stringBuffer.append(c + "");
        }
        return stringBuffer.toString();
    }

    public String clipString(String word, int count) {
        // Strings shorter than count come back unchanged. Otherwise the first count - 2 characters
        // plus "..." are returned, which is count + 1 characters: "abcdef" with count 5 gives
        // "abc...". A count below 2 makes substring throw.
        if (word.length() < count)
            return word;
        else {
            return word.substring(0, count - 2) + "...";
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Caches the three views of one inflated row so that recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView textview_en;
        TextView textview_ch;
        ImageView lineIv;
    }

    class WordsListAdapter extends BaseAdapter {
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public int getCount() {
            // Guards against a null list, which would otherwise be possible after the handler
            // assigns the loader's result.
            return wordsList == null ? 0 : wordsList.size();
        }

        @Override
        public Object getItem(int position) {
            // The list does not use item objects or ids here, so these return fixed values.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            View view = null;
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                view = getLayoutInflater().inflate(
                        R.layout.item_play_book_search_result, parent, false);
                view.setTag(holder);
                holder.textview_en = (TextView) view
                        .findViewById(R.id.item_textview);
                holder.textview_ch = (TextView) view
                        .findViewById(R.id.item_textview_explain);
                holder.lineIv = (ImageView) view
                        .findViewById(R.id.item_unit_line);
                // The divider line is hidden once, when the row is inflated, and nothing shows it
                // again.
                holder.lineIv.setVisibility(View.GONE);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            // Rows are recycled, so every visibility, size, colour and bold is set again on each
            // bind rather than trusted from the last use.
            holder.textview_en.setVisibility(View.VISIBLE);
            holder.textview_ch.setVisibility(View.VISIBLE);
            holder.textview_en.setTypeface(typeface);
            holder.textview_en.getPaint().setFakeBoldText(false);
            holder.textview_en.setTextSize(fontSize + 1);
            holder.textview_ch.setTypeface(typeface);
            holder.textview_ch.setTextSize(fontSize - 2);
            holder.textview_en.setTextColor(normalTextColor);
            holder.textview_ch.setTextColor(explainTextColor);

            String word = wordsList.get(position);
            // The explanation line starts hidden on every bind, and each branch shows it only when
            // it sets text for it.
            holder.textview_ch.setVisibility(View.GONE);

            if (projectTag == 0) {// 老新概念
                if (!isWord) {
                    // A paired row is "English___translation"; the translation also loses
                    // everything up to and including its first "]", which is the time prefix left
                    // by loadText.
                    int separatorIndex = word.indexOf("___");
                    if (-1 != separatorIndex) {
                        String english = word.substring(0, separatorIndex);
                        String translation = word.substring(separatorIndex + 3);
                        translation = translation.substring(translation.indexOf("]") + 1);
                        holder.textview_ch.setVisibility(View.VISIBLE);
                        holder.textview_ch.setText(translation);

                        // Matching here ignores case, so the search "hello" highlights "Hello";
                        // the red span covers searchWord.length() characters from the match.
                        int q = english.toLowerCase().indexOf(searchWord.toLowerCase());
                        if (q == -1) {
                            holder.textview_en.setText(english);
                        } else {
                            SpannableStringBuilder style = new SpannableStringBuilder(english);
                            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                            style.setSpan(redSpan, q, q + searchWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            holder.textview_en.setText(style);
                        }
                    } else {
                        holder.textview_en.setText(word);
                    }
                } else {
                    // A trailing "&" marks the entry as bold: "n.苹果&" is shown as "n.苹果", with the
                    // headword line in fake bold.
                    int boldMarkIndex = word.lastIndexOf("&");
                    if (boldMarkIndex == word.length() - 1 && boldMarkIndex != -1) {
                        word = word.substring(0, boldMarkIndex);
                        holder.textview_en.getPaint().setFakeBoldText(true);
                    }

                    // The headword line is the word, two spaces and the phonetic, taken from the
                    // lists loadWord filled at the same index.
                    String realWord = queryWordsList.get(position) + "  " + yinbiaoList.get(position);
                    int q = realWord.toLowerCase().indexOf(searchWord.toLowerCase());
                    if (q == -1) {
                        holder.textview_en.setText(realWord);
                    } else {
                        SpannableStringBuilder style = new SpannableStringBuilder(realWord);
                        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                        style.setSpan(redSpan, q, q + searchWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.textview_en.setText(style);
                    }
                    holder.textview_ch.setVisibility(View.VISIBLE);
                    holder.textview_ch.setText(word);
                }
            } else {// 其他项目
                // For every tag other than 0, HTML markup is turned into plain text before the
                // brackets are looked for.
                word = Html.fromHtml(word).toString();
                if (projectTag == 1) {
                    holder.textview_en.setVisibility(View.VISIBLE);
                    // Tag 1: the first "[" ends the English part, and a later "[" starts the
                    // translation. For example, "go [verb] [去]" shows "go " and then the notes
                    // "verb] " and the translation "去]".
                    int s = word.indexOf("[");
                    if (s == -1) {// 其他项目中的纯单词
                        // Unlike tag 0, this match and the ones below are case-sensitive.
                        int q = word.indexOf(searchWord);
                        if (q == -1) {
                            holder.textview_en.setText(word);
                        } else {
                            SpannableStringBuilder style = new SpannableStringBuilder(word);
                            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                            style.setSpan(redSpan, q, q + searchWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            holder.textview_en.setText(style);
                        }
                    } else {// 其他项目中的句子
                        String englishPart = word.substring(0, s);
                        int q = englishPart.indexOf(searchWord);
                        if (q == -1) {
                            holder.textview_en.setText(englishPart);
                        } else {
                            SpannableStringBuilder style = new SpannableStringBuilder(englishPart);
                            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                            style.setSpan(redSpan, q, q + searchWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            holder.textview_en.setText(style);
                        }

                        holder.textview_ch.setVisibility(View.VISIBLE);
                        int p = word.lastIndexOf("[");
                        // When only one "[" is present, p equals s, so everything after it is
                        // shown as notes and no translation line is added.
                        if (p > s) {// 含有中文翻译
                            String notes = "【注解】：" + word.substring(s + 1, p);
                            String translationText = "【翻译】：" + word.substring(p + 1);
                            holder.textview_ch.setText(notes + "\n" + translationText);
                        } else {// 不含中文翻译
                            String notes = "【注解】：" + word.substring(s + 1);
                            holder.textview_ch.setText(notes);
                        }
                    }
                } else {
                    // For other tags, the first "【" splits the English from the Chinese; the
                    // Chinese part keeps that bracket.
                    int s = word.indexOf("【");
                    if (-1 != s) {// 有中文
                        String englishPart = word.substring(0, s);
                        String chinesePart = word.substring(s);
                        holder.textview_en.setVisibility(View.VISIBLE);
                        int q = englishPart.indexOf(searchWord);
                        if (q == -1) {
                            holder.textview_en.setText(englishPart);
                        } else {
                            SpannableStringBuilder style = new SpannableStringBuilder(englishPart);
                            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                            style.setSpan(redSpan, q, q + searchWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            holder.textview_en.setText(style);
                        }
                        holder.textview_ch.setText(chinesePart);
                        holder.textview_ch.setVisibility(View.VISIBLE);
                    } else {// 无中文
                        holder.textview_en.setVisibility(View.VISIBLE);
                        int q = word.indexOf(searchWord);
                        if (q == -1) {
                            holder.textview_en.setText(word);
                        } else {
                            SpannableStringBuilder style = new SpannableStringBuilder(word);
                            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                            style.setSpan(redSpan, q, q + searchWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            holder.textview_en.setText(style);
                        }
                        // Rows without Chinese clear the explanation text, which stays hidden from
                        // the reset above.
                        holder.textview_ch.setText("");
                    }
                }
            }

            return view;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
