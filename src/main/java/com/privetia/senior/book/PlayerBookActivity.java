/*
 * Shows a lesson's text as a scrolling list kept in step with its audio, with optional annotation
 * and translation lines under each entry. Intent extras supply the raw resource of timed lines,
 * the audio path and feature flags. A background thread parses that resource into parallel lists
 * of text and millisecond start times, then posts them to myHandler on the main thread. That
 * message fills the list, sizes the seekbar and passes the audio file to PlayerHandler, which
 * reports progress and completion back through the same handler to highlight and scroll to the
 * current line. The settings dialog saves text size and play style through PrefUtil and then
 * refreshes the list.
 */
package com.privetia.senior.book;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.privetia.senior.BaseActivity;
import com.privetia.senior.R;
import com.privetia.senior.common.Constant;
import com.privetia.senior.common.MyPlaySeekbar;
import com.privetia.senior.common.PrefUtil;
import com.privetia.senior.explain.ExplainTabActivity;
import com.privetia.senior.practice.PracticeActivity;
import com.privetia.senior.second.PlayerHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * 课文书籍播放
 */
public class PlayerBookActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Raw resource parsed by loadWord; each line may begin with a bracketed mm:ss.xx timestamp.
     */
    private int wordRawId;
    private int explainRawId;/* 注解所在的raw id */
    private WordsListAdapter listAdapter;

    /**
     * wordsList and timeList are filled by the same loop in loadWord, one entry each per kept
     * line, so entry i of timeList is the start time in ms of entry i of wordsList and a list
     * position can be used directly to find where to seek.
     */
    private ArrayList<String> wordsList;
    private ArrayList<Integer> timeList;

    private String filePath;

    private TextView operateShowExplainTv;
    private ImageView operateBtn, setBtn, explainBtn, practiceBtn;

    /**
     * Driven by MSG_MEDIA_CUR progress values; its maximum is set when message 200 arrives.
     */
    private MyPlaySeekbar seekbar;

    private int termIndex;
    private int unitIndex;
    private String unitName;
    private int termAddValue;
    /**
     * True only when EXTRA_WORD_PATH was supplied; when false, the play button and seekbar are
     * hidden, list taps do not seek and startPlayerService loads nothing.
     */
    private boolean isHaveMp3;
    private boolean isGuWen;

    private PlayerHandler mPlayerHandler;

    /**
     * The play/pause button stores one of these strings as its tag. "play" means audio is stopped
     * or paused and a tap starts it; "pause" means audio is playing. Only operateShowPlay and
     * operateShowPause set it.
     */
    public String TAG_BTN_PLAY = "play";
    public String TAG_BTN_PAUSE = "pause";

    /**
     * Records whether audio was playing when the settings dialog opened, so that closing the
     * dialog with either button can resume it.
     */
    private boolean clickAutoPlay;
    private boolean isHavePractice;
    /**
     * Read from PrefUtil in initView and flipped by the top bar label; getView checks it on every
     * row.
     */
    private boolean showExplain = true;

    private ListView mListView;

    private int fontSize;

    /**
     * Position of the highlighted row; -1 means no row is highlighted and is restored before each
     * load.
     */
    private int curPlayIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before changeView, because the loader thread and message 200 use the
        // lists, adapter, flipper and PlayerHandler created there.
        setContentView(R.layout.activity_play_words);

        initView();
        changeView();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    public void initView() {
        try {
            // 设置屏幕常亮
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 设置屏幕常亮
        } catch (Exception e) {

        }
        // Every lesson parameter comes from the launching Intent's extras. Bundle.getInt returns 0
        // for a missing key, which the explainRawId check below also treats as "no explanation".
        Bundle b = getIntent().getExtras();
        termIndex = b.getInt(Constant.EXTRA_TERM_INDEX);
        unitIndex = b.getInt(Constant.EXTRA_UNIT_INDEX);
        unitName = b.getString(Constant.EXTRA_UNIT_NAME);
        isGuWen = b.getBoolean(Constant.EXTRA_IS_GUWEN);

        setTopbarTitle(unitName);

        operateBtn = (ImageView) findViewById(R.id.play_playorpause);
        setBtn = (ImageView) findViewById(R.id.play_set);
        explainBtn = (ImageView) findViewById(R.id.play_explain);
        practiceBtn = (ImageView) findViewById(R.id.play_practice);
        operateShowExplainTv = (TextView) findViewById(R.id.topbar_right_tv_shouorhidder);
        operateShowExplainTv.setVisibility(View.VISIBLE);

        explainBtn.setOnClickListener(this);
        practiceBtn.setOnClickListener(this);
        operateShowExplainTv.setOnClickListener(this);

        timeList = new ArrayList<Integer>();
        wordsList = new ArrayList<String>();
        flipper = (ViewFlipper) findViewById(R.id.play_flipper);
        flipperIndex = 0;
        seekbar = (MyPlaySeekbar) findViewById(R.id.play_words_seekbar);

        if (isNight) {
            setBtn.setBackgroundResource(R.drawable.btn_item_click_selector_night);
            explainBtn.setBackgroundResource(R.drawable.btn_item_click_selector_night);
            practiceBtn.setBackgroundResource(R.drawable.btn_item_click_selector_night);
        }

        applyNightStyle();

        String tempFilePath = b.getString(Constant.EXTRA_WORD_PATH);

        if (tempFilePath == null) {// 没找到文件
            isHaveMp3 = false;
        } else {
            // Prefers the file with the FILE_HOUZUI suffix when it exists on disk, and otherwise
            // falls back to the FILE_MP3 suffix without checking that file. Either way isHaveMp3
            // becomes true.
            File fileHz = new File(tempFilePath + Constant.FILE_HOUZUI);
            if (fileHz.exists()) {
                filePath = tempFilePath + Constant.FILE_HOUZUI;
            } else {
                filePath = tempFilePath + Constant.FILE_MP3;
            }
            isHaveMp3 = true;
        }

        // Read before operateExplainControlTv so that the label matches the saved state.
        showExplain = PrefUtil.get_IS_SHOW_EXPLAIN(mContext);
        operateExplainControlTv();

        wordRawId = b.getInt(Constant.EXTRA_WORD_RAW_ID);
        explainRawId = b.getInt(Constant.EXTRA_EXPLAIN_RAW_ID);
        termAddValue = b.getInt(Constant.EXTRA_TERM_ADD_VALUE);
        isHavePractice = b.getBoolean(Constant.EXTRA_HAVE_PRACTICE);

        listAdapter = new WordsListAdapter();
        if (isHavePractice) {
            practiceBtn.setVisibility(View.VISIBLE);
        } else {
            practiceBtn.setVisibility(View.GONE);
        }

        // 0 is Bundle's default for an absent extra, so both 0 and -1 hide the explanation button.
        if (explainRawId == -1 || explainRawId == 0) {
            explainBtn.setVisibility(View.GONE);
        }

        // PlayerHandler is given myHandler so that progress and completion messages come back to
        // handleMessage below.
        mPlayerHandler = new PlayerHandler(this, myHandler);

        // Starts in the play state, so the first tap starts playback.
        operateShowPlay();

        initButtonClickListener();

        if (!isHaveMp3) {
            operateBtn.setVisibility(View.GONE);
            seekbar.setVisibility(View.GONE);
        }

    }

    private int normalTextColorPlay;

    /**
     * Sets normalTextColorPlay, which getView applies to every row except the current one, so it
     * has to run before the list is first drawn.
     */
    private void applyNightStyle() {
        View bar = findViewById(R.id.play_bottombar_layout);
        ImageView bottmBar = (ImageView) findViewById(R.id.play_bottom_line);

        if (isNight) {
            normalTextColorPlay = getResources()
                    .getColor(R.color.dark_normal_text_color);
            bottmBar.setBackgroundColor(getResources().getColor(R.color.tran));
            bar.setBackgroundColor(getResources().getColor(R.color.dark_bottom_color));
            operateShowExplainTv.setBackgroundResource(R.drawable.btn_tran_black_selector);
        } else {
            normalTextColorPlay = getResources()
                    .getColor(R.color.black_text_color);
            bottmBar.setBackgroundColor(getResources().getColor(
                    R.color.line_grey_color));
        }
    }

    public void changeView() {
        changeFlipper();
    }

    public void changeFlipper() {
        // Clears the highlight, then reads the font size and parses the resource off the main
        // thread. The results reach the UI only through message 200, so the worker never touches
        // views.
        curPlayIndex = -1;
        new Thread(new Runnable() {
            @Override
            public void run() {
                changeFontAndSize();
                loadData();
            }
        }).start();
    }

    public void loadData() {
        loadWord();
    }

    /**
     * Sets the list background for the day or night theme, then attaches the shared adapter and
     * the tap-to-seek listener.
     */
    public void stuffFlipView(ListView lv) {
        if (isNight) {
            lv.setBackgroundColor(getResources().getColor(R.color.tran));
        } else {
            lv.setBackgroundColor(getResources().getColor(R.color.white));
        }
        lv.setAdapter(listAdapter);
        initListListener(lv);
    }

    public void initListListener(ListView lv) {
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                // Seeks to the tapped line's start time from timeList. Without audio, taps do
                // nothing.
                if (isHaveMp3)
                    sendClickPlayerMessage(timeList.get(position));

            }
        });
    }

    public void initButtonClickListener() {
        operateBtn.setOnClickListener(this);
        setBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.play_playorpause:
            // A "play" tag means audio is not running, so a tap starts it. Otherwise it pauses.
            if (operateBtn.getTag().toString().equals(TAG_BTN_PLAY)) {
                sendPlayerMessage();
            } else {
                sendPauseMessage();
            }
            break;
        case R.id.play_set: {
            showSettingsDialog();
        }
            break;
        case R.id.play_practice: {
            gotoPractice();
        }
            break;
        case R.id.play_explain: {
            gotoExplainShow();
        }
            break;
        case R.id.topbar_right_tv_shouorhidder:
            showExplain = !showExplain;
            operateExplainControlTv();
            // notifyDataSetChanged can change row heights when notes appear or disappear, so the
            // first visible position is saved and restored to keep the reader on the same lines.
            int firstIndex=mListView.getFirstVisiblePosition();
            listAdapter.notifyDataSetChanged();
            mListView.setSelection(firstIndex);
            break;
        default:
            break;
        }
    }

    public void gotoExplainShow() {
        // Playback pauses before leaving so the audio does not keep running under the next screen.
        sendPauseMessage();



        Bundle bundle = new Bundle();
        bundle.putInt(Constant.EXTRA_TERM_INDEX, termIndex);
        bundle.putInt(Constant.EXTRA_UNIT_INDEX, unitIndex);
        bundle.putString(Constant.EXTRA_UNIT_NAME, unitName);
        bundle.putInt(Constant.EXTRA_EXPLAIN_RAW_ID, explainRawId);
        gotoActivity(bundle, ExplainTabActivity.class, false);

    }

    public void gotoPractice() {
        // Pauses playback, then opens the practice screen with only the term and unit indexes.
        sendPauseMessage();
        Bundle b = new Bundle();
        b.putInt(Constant.EXTRA_TERM_INDEX, termIndex);
        b.putInt(Constant.EXTRA_UNIT_INDEX, unitIndex);
        gotoActivity(b, PracticeActivity.class, false);

    }

    private void showSettingsDialog() {

        // A "pause" tag means audio is playing at this moment, so it should resume after the
        // dialog.
        if (operateBtn.getTag().toString().equals(TAG_BTN_PAUSE)) {
            clickAutoPlay = true;
        } else {
            clickAutoPlay = false;
        }

        sendPauseMessage();

        LayoutInflater inflater = getLayoutInflater();
        final View view = inflater
                .inflate(R.layout.dialog_playset_word, null);
        View contentLayout = view.findViewById(R.id.dialog_content_layout);
        final Dialog dialog = new Dialog(mContext, R.style.commondialog);

        Button okBtn = (Button) view.findViewById(R.id.playdialog_ok);
        Button cancelBtn = (Button) view.findViewById(R.id.playdialog_cancel);
        View bottomMenuLayout = (View) view
                .findViewById(R.id.commondialog_bottom_layout);

        if (isNight) {
            if (okBtn != null) {
                okBtn.setBackgroundResource(R.drawable.btn_grey_black_selector);
            }
            if (cancelBtn != null) {
                cancelBtn
                        .setBackgroundResource(R.drawable.btn_grey_black_selector);
            }

            contentLayout.setBackgroundColor(mContext.getResources().getColor(
                    R.color.dark_bg_color));
            bottomMenuLayout.setBackgroundColor(mContext.getResources()
                    .getColor(R.color.btn_press_night));
        } else {
            contentLayout.setBackgroundColor(mContext.getResources().getColor(
                    R.color.transparent));
            if (okBtn != null) {
                okBtn.setBackgroundResource(R.drawable.btn_word_more_selector);
            }
            if (cancelBtn != null) {
                cancelBtn
                        .setBackgroundResource(R.drawable.btn_word_more_selector);
            }
            bottomMenuLayout.setBackgroundColor(mContext.getResources()
                    .getColor(R.color.bottom_bar_bg_color));
        }

        // Pre-checks the radio button that matches the saved size. Any value other than the three
        // known constants falls to the fourth button.
        int textSize = PrefUtil.get_PLAY_TEXT_SIZE(this);
        RadioButton rb = null;
        if (textSize == Constant.FONT_SIZE_SMALL) {
            rb = (RadioButton) view.findViewById(R.id.playdialog_size01);
        } else if (textSize == Constant.FONT_SIZE_MIDDLE) {
            rb = (RadioButton) view.findViewById(R.id.playdialog_size02);
        } else if (textSize == Constant.FONT_SIZE_LARGE) {
            rb = (RadioButton) view.findViewById(R.id.playdialog_size03);
        } else {
            rb = (RadioButton) view.findViewById(R.id.playdialog_size04);
        }
        rb.setChecked(true);

        rb = null;
        int playStyle = PrefUtil.get_PLAY_STYLE(mContext);
        if (playStyle == Constant.PLAY_STYLE_LEARN) {
            rb = (RadioButton) view.findViewById(R.id.playdialog_playstyle01);
        } else if (playStyle == Constant.PLAY_STYLE_LOOP) {
            rb = (RadioButton) view.findViewById(R.id.playdialog_playstyle02);
        } else {
            // Style 2 (连续) is saved by PlayerSingleActivity, which shares this dialog.
            rb = (RadioButton) view.findViewById(R.id.playdialog_playstyle03);
        }
        rb.setChecked(true);

        // OK stores the checked size as index 0 to 3 and saves the play style. It sets
        // PlayerHandler's loop flag to true only for the loop style, then posts
        // MSG_REFRESH_PLAY_LISTVIEW, whose handler reapplies the size, redraws the list and
        // resumes playback if clickAutoPlay is set.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioGroup mRg = (RadioGroup) view
                        .findViewById(R.id.playdialog_rg_size);
                int rid = mRg.getCheckedRadioButtonId();
                switch (rid) {
                case R.id.playdialog_size01:
                    PrefUtil.save_PLAY_TEXT_SIZE(mContext, 0);
                    break;
                case R.id.playdialog_size02:
                    PrefUtil.save_PLAY_TEXT_SIZE(mContext, 1);
                    break;
                case R.id.playdialog_size03:
                    PrefUtil.save_PLAY_TEXT_SIZE(mContext, 2);
                    break;
                case R.id.playdialog_size04:
                    PrefUtil.save_PLAY_TEXT_SIZE(mContext, 3);
                    break;

                default:
                    break;
                }

                mRg = (RadioGroup) view
                        .findViewById(R.id.playdialog_rg_play_style);
                rid = mRg.getCheckedRadioButtonId();
                switch (rid) {
                case R.id.playdialog_playstyle01:
                    PrefUtil.save_PLAY_STYLE(mContext, Constant.PLAY_STYLE_LEARN);
                    mPlayerHandler.setLoop(false);
                    break;
                case R.id.playdialog_playstyle02:
                    PrefUtil.save_PLAY_STYLE(mContext, Constant.PLAY_STYLE_LOOP);
                    mPlayerHandler.setLoop(true);
                    break;
                case R.id.playdialog_playstyle03:
                    PrefUtil.save_PLAY_STYLE(mContext, Constant.PLAY_STYLE_INROW);
                    mPlayerHandler.setLoop(false);
                    break;
                default:
                    break;
                }

                dialog.cancel();
                myHandler.sendEmptyMessage(Constant.MSG_REFRESH_PLAY_LISTVIEW);
            }
        });

        // Cancel keeps the saved settings unchanged and resumes playback only if it was running
        // when the dialog opened.
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (clickAutoPlay) {
                    sendPlayerMessage();
                }
            }
        });

        dialog.setContentView(view);
        dialog.show();

    }

    public void sendClickPlayerMessage(int curPosition) {
        operateShowPause();
        // Starts half a second before the line's time, clamped at 0. For example, a line at 62200
        // ms seeks to 61700, and a line at 200 ms or an untimed line at -300 ms seeks to 0.
        int seekPosition = curPosition - 500;
        if (seekPosition < 0) {
            seekPosition = 0;
        }

        mPlayerHandler.clickItemPlay(seekPosition);
    }

    public void sendPauseMessage() {
        // Returns without touching the button when no PlayerHandler exists yet.
        if (mPlayerHandler == null)
            return;
        operateShowPlay();
        mPlayerHandler.pause();
    }

    public void sendPlayerMessage() {
        operateShowPause();
        mPlayerHandler.play();

    }

    public void sendChangeSourceMessage() {
        // Hands the currently chosen audio path to PlayerHandler as its new source.
        mPlayerHandler.changePlaySource(filePath);
    }

    public void startPlayerService() {

        // The auto-replay flag is true only for PLAY_STYLE_LOOP. The learn style and the in-row
        // style both pass false.
        int playStyle = PrefUtil.get_PLAY_STYLE(mContext);
        boolean isAutoReplay = false;
        if (playStyle == Constant.PLAY_STYLE_LOOP) {
            isAutoReplay = true;
        }

        if (isHaveMp3) {
            mPlayerHandler.initData(filePath, isAutoReplay);
        }

    }

    public void operateShowPlay() {
        operateBtn.setTag(TAG_BTN_PLAY);
        operateBtn.setImageResource(R.drawable.ic_play);
    }

    public void operateShowPause() {
        operateBtn.setTag(TAG_BTN_PAUSE);
        operateBtn.setImageResource(R.drawable.ic_pause);
    }

    private void operateExplainControlTv() {
        // The label names the action a tap will perform: "隐藏注解" while notes are shown, "显示注解"
        // while they are hidden.
        if (showExplain) {
            operateShowExplainTv.setText("隐藏注解");
        } else {
            operateShowExplainTv.setText("显示注解");
        }
    }

    /**
     * Reads the wordsList field directly, so replacing that field in message 200 and calling
     * notifyDataSetChanged is enough to show new content.
     */
    class WordsListAdapter extends BaseAdapter {

        public WordsListAdapter() {
        }

        @Override
        public int getCount() {
            if (wordsList == null)
                return 0;
            return wordsList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns no item and id 0 for every position; item clicks rely on the position alone.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View convertV = convertView;
            ViewHolder holder;
            // Colors and backgrounds are set only when a row is inflated, because recycled rows
            // keep them. Size, text, note visibility, highlight and spacer are set again on every
            // call, because a recycled row may still carry the previous row's values.
            if (convertView == null) {
                holder = new ViewHolder();
                convertV = getLayoutInflater().inflate(R.layout.item_play_word,
                        parent, false);
                convertV.setTag(holder);
                holder.textview_en = (TextView) convertV
                        .findViewById(R.id.item_textview_english);
                holder.textview_explain = (TextView) convertV
                        .findViewById(R.id.item_textview_explain);
                holder.lineIv = (ImageView) convertV
                        .findViewById(R.id.item_unit_line);
                holder.lineIv.setBackgroundColor(lineResColor);
                holder.spaceIv = (ImageView) convertV
                        .findViewById(R.id.item_space_view);
                holder.spaceIv.setBackgroundColor(spaceViewColor);
                if (isNight) {
                    convertV.setBackgroundResource(R.drawable.btn_item_click_selector_night);
                } else {
                    convertV.setBackgroundResource(R.drawable.btn_word_more_selector);
                }

                holder.textview_explain.setTextColor(explainTextColor);

            } else {
                holder = (ViewHolder) convertV.getTag();
            }
            holder.textview_en.setTextSize(fontSize);
            holder.textview_explain.setTextSize(fontSize - 2);
            String item = wordsList.get(position);
            // Hidden by default on each call so that a recycled row never shows stale notes.
            holder.textview_explain.setVisibility(View.GONE);
            // Text before the first "[" is the displayed line and the rest is notes. For example,
            // with notes shown, "A[b[c" has a later "[", so it shows annotation "b" and
            // translation "c" on two lines. For "A[b", only one part exists: classical texts
            // (isGuWen) label "b" as a translation, others as an annotation.
            int index = item.indexOf("[");
            if (index == -1) {
                holder.textview_en.setText(Html.fromHtml(item));
            } else {
                String textWord = item.substring(0, index);
                holder.textview_en.setText(Html.fromHtml(textWord));
                if (showExplain) {
                    holder.textview_explain.setVisibility(View.VISIBLE);
                    String explain=null,trans=null;
                    int lastIndex = item.lastIndexOf("[");
                    
                    if(lastIndex>index&&showExplain){//有翻译注释
                        explain = item.substring(index + 1, lastIndex);
                        explain =  "[注解]：" + explain;
                        trans = item.substring(lastIndex + 1);
                        trans  = "[翻译]：" + trans;
                        holder.textview_explain.setText(explain+"\n"+trans);
                        
                    }else{
                        if(isGuWen){
                            trans = item.substring(index+1);
                            trans = "[翻译]：" + trans;
                            holder.textview_explain.setText(trans);
                        }else{
                            explain = item.substring(index+1);
                            explain = "[注解]：" + explain;
                            holder.textview_explain.setText(explain);
                        }
                    }
                    
                }
            }
            // The normal color is reset first so that only the row at curPlayIndex keeps the
            // highlight color.
            holder.textview_en.setTextColor(normalTextColorPlay);
            if (position == curPlayIndex)
                holder.textview_en.setTextColor(selectTextColor);

            // A spacer appears above the first row and above any row whose trimmed text starts
            // with a full-width "（".
            holder.spaceIv.setVisibility(View.GONE);
            if (position == 0) {
                holder.spaceIv.setVisibility(View.VISIBLE);
            } else if (item.trim().startsWith("（")) {
                holder.spaceIv.setVisibility(View.VISIBLE);
            }
            return convertV;
        }

    }

    /**
     * Caches the views found once per inflated row, so getView avoids repeated findViewById calls
     * on recycled rows.
     */
    static class ViewHolder {

        TextView textview_en;
        TextView textview_explain;
        ImageView lineIv, spaceIv;

    }

    private ViewFlipper flipper;

    private int flipperIndex;

    /**
     * Created on the main thread along with the activity, so handleMessage runs there even when
     * the loader thread or PlayerHandler posts to it.
     */
    Handler myHandler = new Handler() {

        public void dispatchMessage(android.os.Message msg) {
            super.dispatchMessage(msg);
        };

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 200: {
                // The old list is cleared and replaced by the loaded one. A null obj leaves the
                // cleared list, so the view shows no rows.
                if (wordsList.size() > 0) {
                    wordsList.clear();
                }

                if (msg.obj != null) {
                    wordsList = (ArrayList<String>) msg.obj;
                }
                listAdapter.notifyDataSetChanged();

                // init seekbar
                if (timeList != null && timeList.size() > 0) {
                    // Uses the player's real duration when it reports one. Otherwise it uses the
                    // last line's time plus 10 s; for example, a last line at 62200 ms gives a
                    // maximum of 72200.
                    if (mPlayerHandler != null
                            && mPlayerHandler.getMediaPlayerDuration() > 0) {
                        seekbar.setMax(mPlayerHandler.getMediaPlayerDuration());
                    } else {
                        seekbar.setMax(timeList.get(timeList.size() - 1) + 10000);
                    }
                    seekbar.setProgress(0);
                }
                // flipperIndex % 2 picks one of the flipper's two ListViews. With flipperIndex at
                // 0 from initView, child 0 is filled and shown.
                mListView = (ListView) flipper.getChildAt(flipperIndex % 2);
                stuffFlipView(mListView);
                flipper.setDisplayedChild(flipperIndex % 2);
                // Audio is set up only after the list and seekbar are ready, so progress messages
                // find timeList already filled.
                startPlayerService();
            }
                break;

            case 110: {
                // Closes the progress dialog and re-reads the font size; rows pick it up the next
                // time they are drawn.
                stopProgressDialog();
                changeFontAndSize();
            }
                break;
            case Constant.MSG_REFRESH_PLAY_LISTVIEW: {
                changeFontAndSize();
                listAdapter.notifyDataSetChanged();
                if (clickAutoPlay) {
                    sendPlayerMessage();
                }

            }
                break;
            case 109: {
                showToast("加载失败");
            }
                break;
            case Constant.MSG_MEDIA_CUR: { // current progress
                // On each tick, any line whose start time lies 0 to 1000 ms before the progress
                // becomes current. The loop does not stop at the first match, so the last match
                // wins. For example, with times 5000 and 5800 and progress 5900, offsets 900 and
                // 100 both qualify, and index 1 ends current. Untimed lines carry -300, so they
                // match only while progress is at most 700.
                int progress = (Integer) msg.obj;

                seekbar.setProgress(progress);
                for (int i = 0; i < timeList.size(); i++) {
                    int offset = (progress - timeList.get(i));
                    if (offset >= 0 && offset <= 1000) {

                        curPlayIndex = i;
                        listAdapter.notifyDataSetChanged();
                        if (curPlayIndex == 0) {
                            mListView.setSelection(0);
                        }

                        // Scrolls only once the current line reaches or passes the last visible
                        // row. The target is one row past the current line, or three rows past for
                        // classical text with notes hidden.
                        if (mListView != null
                                && curPlayIndex >= mListView
                                        .getLastVisiblePosition()) {
                            if (flipperIndex == 0) {
                                if (mListView != null) {
                                    if (isGuWen) {
                                        if (showExplain) {
                                            mListView.smoothScrollToPosition(curPlayIndex + 1);
                                        } else {
                                            mListView.smoothScrollToPosition(curPlayIndex + 3);
                                        }
                                    } else {
                                        mListView.smoothScrollToPosition(curPlayIndex + 1);
                                    }
                                }
                            }
                        }

                    }

                }
            }
                break;
            // Play style 1 jumps to the top and starts again. Style 0 stops and shows the play
            // icon, and so does style 2: this screen has no next unit to continue with.
            case Constant.MSG_MEDIA_COMPLETE: { // word 播放完毕
                // The style is read at completion time, so a change saved in the dialog during
                // playback applies to this ending.
                int playStyle = PrefUtil.get_PLAY_STYLE(mContext);
                if (playStyle != Constant.PLAY_STYLE_LOOP) {
                    operateShowPlay();
                } else if (playStyle == Constant.PLAY_STYLE_LOOP) {
                    mListView.setSelection(0);
                    sendPlayerMessage();
                    showToast("重新开始循环播放");
                }

            }
                break;

            }
        };
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    class AutoStopThread extends Thread {
        @Override
        public void run() {
            super.run();

        }
    }

    /**
     * Parses "mm:ss.xx", where the digits after the dot are hundredths, and returns the time
     * shifted 300 ms earlier. For example, "01:02.50" gives 60000 + 2000 + 500 - 300 = 62200, and
     * "00:00.00" gives -300. The string must contain a colon followed later by a dot.
     */
    public int timeToMsec(String time) {
        int colonIndex = 0;
        colonIndex = time.indexOf(":");
        int dotIndex = time.indexOf(".");

        int min = Integer.valueOf(time.substring(0, colonIndex));
        int sec = Integer.valueOf(time.substring(colonIndex + 1, dotIndex));
        int hundredths = Integer.valueOf(time.substring(dotIndex + 1));
        return min * 60 * 1000 + sec * 1000 + hundredths * 10 - 300;
    }

    public void loadWord() {
        // Runs on the loader thread. Lines of six or fewer characters, including blank ones, are
        // skipped entirely; every other line adds exactly one entry to both timeList and the local
        // list.
        ArrayList<String> list = new ArrayList<String>();
        String str = null;
        if (timeList != null) {
            timeList.clear();
        }
        InputStream is = this.getResources().openRawResource(wordRawId);
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(is, "utf-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        BufferedReader br = new BufferedReader(isr);

        try {
            while ((str = br.readLine()) != null) {
                if (str.length() > 6) {
                    int beign = str.indexOf("[");
                    int end = str.indexOf("]");
                    // With no "]" or a "]" past index 20, the line counts as untimed: it is kept
                    // whole with the time of "00:00.00", which is -300. Otherwise the text between
                    // the first "[" and the first "]" is the timestamp. For example, "[01:02.50]
                    // Hello" gives 62200 and "Hello".
                    if (end == -1 || end > 20) {
                        timeList.add(timeToMsec("00:00.00"));
                        list.add(str);
                    } else {
                        String time = str.substring(beign + 1, end);
                        timeList.add(timeToMsec(time));

                        String word = str.substring(end + 1);
                        word = word.trim();
                        list.add(word);
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            br.close();
            isr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Hands the parsed list to the main thread as message 200. timeList was filled in place
        // and is read there directly.
        myHandler.obtainMessage(200, list).sendToTarget();

    }

    /**
     * Keeps every line, trimmed and including blank ones, and leaves timeList untouched. It posts
     * the same message 200, so the seekbar step there uses whatever timeList already holds.
     */
    public void loadWord_only_text() { // 只有文字没有时间的
        ArrayList<String> list = new ArrayList<String>();
        String str = null;

        InputStream is = this.getResources().openRawResource(wordRawId);

        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(is, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        BufferedReader br = new BufferedReader(isr);
        try {
            while ((str = br.readLine()) != null) {
                list.add(str.trim());
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            br.close();
            isr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        myHandler.obtainMessage(200, list).sendToTarget();
    }

    public void changeFontAndSize() {
        // Stores the saved size preference, which getView passes to setTextSize, with the note
        // text two units smaller.
        fontSize = PrefUtil.get_PLAY_TEXT_SIZE(mContext);
    }

    public String removeSecret(String str) {

        // Subtracts one from each character's code, so "b2" becomes "a1".
        StringBuffer sb = new StringBuffer();

        char[] chars = str.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            sb.append(((char) (chars[i] - 1)) + "");
        }
        return sb.toString();
    }

    public String clipString(String name, int items) {
        // Returns names shorter than items unchanged. Otherwise it keeps items - 2 characters and
        // appends "...". For example, "abcdefgh" with items 5 becomes "abc...", and an 8-character
        // name with items 8 is still clipped to six characters plus "...".
        if (name.length() < items) {
            return name;
        }
        name = name.substring(0, items - 2) + "...";
        return name;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the player before the activity's own teardown runs.
        if (mPlayerHandler != null) {
            mPlayerHandler.destory();
        }
        super.onDestroy();
    }
    
    public String formatShowText(String str) {
        // Returns the text unchanged.
        return str;
    }
    
}
