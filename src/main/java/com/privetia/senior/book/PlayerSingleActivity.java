/*
 * Plays one textbook unit's audio while showing its text line by line, and highlights the line
 * being heard. Unit data comes from the launching intent's extras. A background thread reads the
 * unit's raw text resource, either as timed lines like [mm:ss.xx]text or as plain lines, and posts
 * the rows (message 200) and then a load-finished signal (message 100) to myHandler on the main
 * thread. myHandler also handles playback position updates (MSG_MEDIA_CUR), which move the
 * highlight and seek bar, and completion (MSG_MEDIA_COMPLETE), which stops, loops or moves to the
 * next unit that has an audio file, depending on the stored play style. A settings dialog stores
 * text size and play style through PrefUtil, pausing playback while open and resuming afterwards
 * if it was playing.
 */
package com.privetia.senior.book;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
 * 课文单个音频播放Activity
 */
public class PlayerSingleActivity extends BaseActivity implements OnClickListener {

    /**
     * The list currently shown, taken from flipper child flipperIndex % 2 when loading finishes;
     * it stays null until the first load-finished message.
     */
    private ListView mListView;
    private TextView operateShowExplainTv;
    /**
     * Single adapter shared by both flipper lists. It reads chineseWordsList, curPlayIndex,
     * showExplain and fontSize directly, so a change to any of these shows only after
     * notifyDataSetChanged.
     */
    private WordsListAdapter listAdapter;
    /**
     * Play/pause button. Its tag (TAG_BTN_PLAY or TAG_BTN_PAUSE) records which action the next tap
     * performs, and other code reads the tag to tell whether audio is playing.
     */
    private ImageView operateBtn;
    private ImageView setBtn;
    private ImageView toPracticeBtn;
    private ImageView toExplainBtn;

    private MyPlaySeekbar seekbar;
    private ViewFlipper flipper;
    /**
     * Picks which of the flipper's two children is shown, as flipperIndex % 2; set to 0 in
     * initView.
     */
    private int flipperIndex;

    private ImageView setNewPointIv;

    /**
     * Term and unit position from the extras; unitIndex advances when continuous play moves to a
     * later unit.
     */
    private int termIndex;
    private int unitIndex;

    /**
     * Added to termIndex only when opening the practice screen; the explanation screen receives it
     * separately.
     */
    private int termAddValue;
    /**
     * Start time in milliseconds of each timed text line, parallel to chineseWordsList; loadWord
     * replaces it whole and the plain-text loader leaves it unchanged.
     */
    private ArrayList<Integer> timeList;
    /**
     * Computed as the first id from the extras plus the unit index, so each unit's text and
     * explanation resources are expected to have consecutive ids.
     */
    private int wordRawId;
    private int explainRawId;
    /**
     * Text of each displayed row, replaced by message 200; a row may carry a note and a
     * translation after '[' marks, which getView splits apart.
     */
    private ArrayList<String> chineseWordsList;
    private Bundle bundle;
    private String unitName;
    private String[] unitNameArray;
    /**
     * True when the extras give a storage path; without one, the play button and seek bar are
     * hidden and the player is given no file.
     */
    private boolean isHaveMp3;
    private String filePath;
    private boolean haveJiangJie;
    private boolean havePractice;
    /**
     * Read from the extras, then overwritten by formatUnitName; when true, a row with a single '['
     * part shows that part as a translation rather than a note.
     */
    private boolean isGuWen;
    private PlayerHandler mPlayerHandler;
    /**
     * Colour of rows not being played, chosen in applyNightStyle.
     */
    private int normalTextColorPlay;

    /**
     * Row being heard, highlighted in getView; -1 means no row, and every load resets it to -1.
     */
    private int curPlayIndex = -1;

    public String TAG_BTN_PLAY = "play";
    public String TAG_BTN_PAUSE = "pause";

    /**
     * Whether audio was playing when the settings dialog opened, so that OK (through
     * MSG_REFRESH_PLAY_LISTVIEW) or Cancel can resume it.
     */
    private boolean clickAutoPlay = false;

    /**
     * Set when continuous play moves to another unit, so that the load-finished message starts
     * playback of the new unit.
     */
    private boolean nextAutoPlay = false;

    private boolean isTimeRemark = true;

    /**
     * Text size for the main line of each row; the note line uses a size two smaller.
     */
    private int fontSize = Constant.FONT_SIZE_MIDDLE;

    /**
     * Whether notes and translations are shown under each row; toggled by the top bar text button.
     */
    private boolean showExplain = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_words);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Reads the extras, derives the unit data, then wires the views. setBundleValueOfBeisong must
     * run before the title is set and before havePractice is read. mPlayerHandler must exist
     * before changeFlipper(false), which hands it the audio file.
     */
    public void initView() {
        try {
            // Keeps the screen on while this screen is shown; any failure is ignored.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {

        }
        timeList = new ArrayList<Integer>();
        chineseWordsList = new ArrayList<String>();

        flipper = (ViewFlipper) findViewById(R.id.play_flipper);
        flipperIndex = 0;

        seekbar = (MyPlaySeekbar) findViewById(R.id.play_words_seekbar);
        bundle = getIntent().getExtras();
        termIndex = bundle.getInt(Constant.EXTRA_TERM_INDEX);
        unitIndex = bundle.getInt(Constant.EXTRA_UNIT_INDEX);
        isGuWen = bundle.getBoolean(Constant.EXTRA_IS_GUWEN);
        termAddValue = bundle.getInt(Constant.EXTRA_TERM_ADD_VALUE);

        setBundleValueOfBeisong(unitIndex);

        setTopbarTitle(unitName);

        listAdapter = new WordsListAdapter();

        operateBtn = (ImageView) findViewById(R.id.play_playorpause);
        setBtn = (ImageView) findViewById(R.id.play_set);
        // Sets the button's tag before any tap handler can read it.
        operateShowPlay();
        operateShowExplainTv = (TextView) findViewById(R.id.topbar_right_tv_shouorhidder);
        operateShowExplainTv.setVisibility(View.VISIBLE);
        operateShowExplainTv.setOnClickListener(PlayerSingleActivity.this);
        showExplain = true;
        operateExplainControlTv();
        toPracticeBtn = (ImageView) findViewById(R.id.play_practice);
        if (havePractice) {
            toPracticeBtn.setVisibility(View.VISIBLE);
            toPracticeBtn.setOnClickListener(this);
        } else {
            toPracticeBtn.setVisibility(View.GONE);
        }
        toExplainBtn = (ImageView) findViewById(R.id.play_explain);
        if (haveJiangJie) {
            toExplainBtn.setVisibility(View.VISIBLE);
            toExplainBtn.setOnClickListener(this);
        } else {
            toExplainBtn.setVisibility(View.GONE);
        }

        if (isNight) {
            setBtn.setBackgroundResource(R.drawable.btn_item_click_selector_night);
            toExplainBtn.setBackgroundResource(R.drawable.btn_item_click_selector_night);
            toPracticeBtn.setBackgroundResource(R.drawable.btn_item_click_selector_night);
            operateShowExplainTv.setBackgroundResource(R.drawable.btn_tran_black_selector);
        }

        setNewPointIv = (ImageView) findViewById(R.id.play_set_point);
        setNewPointIv.setVisibility(View.GONE);
        // Shows the "new" badge on the settings button only when both preference checks pass;
        // opening settings hides it and stores that choice.
        if (!PrefUtil.get_IS_PRE_START_APP(mContext) && PrefUtil.get_IS_SHOW_SET_NEW(mContext)) {
            setNewPointIv.setVisibility(View.VISIBLE);
        }
        applyNightStyle();

        initButtonClickListener();

        mPlayerHandler = new PlayerHandler(this, myHandler);

        // Without audio the screen shows the text only.
        if (!isHaveMp3) {
            operateBtn.setVisibility(View.GONE);
            seekbar.setVisibility(View.GONE);
        }
        // First load: initialises the player and reads the text in the background.
        changeFlipper(false);
    }

    /**
     * Updates the screen after setBundleValueOfBeisong has switched to another unit: the title,
     * the practice button and the player's source file, then a reload of the text without
     * initialising the player again.
     */
    private void refreshNextView() {
        final TextView topbartext = (TextView) findViewById(R.id.topbar_text);
        topbartext.setText(unitName);
        toPracticeBtn.setVisibility(havePractice ? View.VISIBLE : View.GONE);
        toPracticeBtn.setOnClickListener(this);
        sendChangeSourceMessage();
        changeFlipper(true);
    }

    /**
     * Derives all per-unit values for the given index from the extras. The practice flag is read
     * at unitIndex rather than at index, so callers must update unitIndex first. Example:
     * termIndex 1 and index 3 give filePath = store_path + "1_3" + FILE_HOUZUI.
     */
    private void setBundleValueOfBeisong(int index) {
        String store_path = bundle.getString(Constant.EXTRA_STORE_PATH);
        if (store_path != null) {
            this.filePath = store_path + termIndex + "_" + index + Constant.FILE_HOUZUI;
            isHaveMp3 = true;
        } else {
            isHaveMp3 = false;
        }

        int firstid = bundle.getInt(Constant.EXTRA_FIRST_RAW_ID);
        wordRawId = firstid + index;

        int firstExplainId = bundle.getInt(Constant.EXTRA_FIRST_EXPLAIN_ID);
        explainRawId = firstExplainId + index;

        int[] havePracticeArray = bundle.getIntArray(Constant.EXTRA_HAVE_PRACTICE_ARRAY);
        if (havePracticeArray != null) {
            havePractice = havePracticeArray[unitIndex] == 1 ? true : false;
        } else {
            havePractice = false;
        }

        haveJiangJie = true;

        unitNameArray = bundle.getStringArray(Constant.EXTRA_UNIT_NAME_ARRAY);
        unitName = unitNameArray[index];
        unitName = formatUnitName(unitName);

    }

    /**
     * Cleans a raw unit name. A "kk" mark sets isGuWen and is removed, anything from "zzz" on is
     * cut, and a name starting with 第 or 课外 loses everything up to and including its first
     * underscore. Example: "第一课_春晓kkzzz2" becomes "第一课_春晓zzz2", then "第一课_春晓", then "春晓". Without
     * an underscore, indexOf gives -1, so substring(0) keeps the whole name.
     */
    private String formatUnitName(String name) {
        int index = 0;
        index = name.indexOf("kk");
        if (index != -1) {
            isGuWen = true;
            name = name.replace("kk", "");
        } else {
            isGuWen = false;
        }
        index = name.indexOf("zzz");
        if (index != -1) {
            name = name.substring(0, index);
        }

        if (name.startsWith("第") || name.startsWith("课外")) {
            name = name.substring(name.indexOf("_") + 1);
        }
        return name;
    }

    private void applyNightStyle() {
        View bottombar_layout = findViewById(R.id.play_bottombar_layout);
        ImageView bottomline = (ImageView) findViewById(R.id.play_bottom_line);
        if (isNight) {
            normalTextColorPlay = getResources().getColor(R.color.dark_normal_text_color);
            bottomline.setBackgroundColor(getResources().getColor(R.color.tran));
            bottombar_layout.setBackgroundColor(getResources().getColor(R.color.dark_bottom_color));
        } else {
            normalTextColorPlay = getResources().getColor(R.color.black_text_color);
            bottomline.setBackgroundColor(getResources().getColor(R.color.line_grey_color));
        }
    }

    /**
     * Reloads the text for the current unit. Only the first load (change false) initialises the
     * player; later loads follow refreshNextView, which has already switched the source. The
     * thread posts message 200 with the rows before message 100, and both go to the same
     * main-thread handler, so the rows are in place before the adapter is attached.
     */
    public void changeFlipper(final boolean change) {
        this.curPlayIndex = -1;
        if (!change) {
            startPlayerService();
        }
        showProgressDialog("文件读取中，请稍候...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadData();
                myHandler.obtainMessage(100).sendToTarget();
            }
        }).start();
    }

    /**
     * The audio file's existence only picks the format. Both loaders read the raw resource
     * wordRawId: as timed lines when audio exists, as plain lines otherwise.
     */
    public void loadData() {
        if (filePath != null && new File(filePath).exists()) {
            loadWord();
        } else {
            loadWord_onlytext();
        }
    }

    /**
     * Attaches the shared adapter and the row click listener to the list that is about to be
     * shown.
     */
    public void stuffFlipView(ListView listview) {
        if (isNight) {
            listview.setBackgroundColor(getResources().getColor(R.color.tran));
        } else {
            listview.setBackgroundColor(getResources().getColor(R.color.white));
        }
        listview.setAdapter(listAdapter);
        initListListener(listview);
    }

    public void initListListener(ListView listview) {
        listview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In text-only mode there are no stamps, so taps do nothing; otherwise the tapped
                // row's stamp sets the playback position.
                if (timeList.size() > 0) {
                    sendClickPlayerMessage(timeList.get(position));
                }
            }
        });
    }

    /**
     * Pauses playback before leaving. The practice screen gets termIndex plus termAddValue, while
     * the explanation screen below gets the two values separately.
     */
    public void gotoPractice() {
        sendPauseMessage();
        Bundle bundle = new Bundle();
        bundle.putInt(Constant.EXTRA_TERM_INDEX, termIndex + termAddValue);
        bundle.putInt(Constant.EXTRA_UNIT_INDEX, unitIndex);
        gotoActivity(bundle, PracticeActivity.class, false);
    }

    public void gotoExplainShow() {
        sendPauseMessage();
        Bundle bundle = new Bundle();
        bundle.putInt(Constant.EXTRA_TERM_INDEX, termIndex);// 注意：此处不用加termAddValue的值
        bundle.putInt(Constant.EXTRA_UNIT_INDEX, unitIndex);
        bundle.putString(Constant.EXTRA_UNIT_NAME, "课文讲解");
        bundle.putInt(Constant.EXTRA_EXPLAIN_RAW_ID, explainRawId);
        bundle.putInt(Constant.EXTRA_TERM_ADD_VALUE, termAddValue);
        gotoActivity(bundle, ExplainTabActivity.class, false);
    }

    public void initButtonClickListener() {
        operateBtn.setOnClickListener(this);
        setBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_right_tv_shouorhidder:
                showExplain = !showExplain;
                operateExplainControlTv();
                // Showing or hiding notes changes row heights, so the first visible row is saved
                // before the refresh and restored after it.
                int index = mListView.getFirstVisiblePosition();
                listAdapter.notifyDataSetChanged();
                mListView.setSelection(index);
                break;
            case R.id.play_practice:
                gotoPractice();
                break;
            case R.id.play_explain:
                gotoExplainShow();
                break;
            case R.id.play_playorpause:
                // The tag shows what the button will do: play when paused, pause when playing.
                String tag = operateBtn.getTag().toString();
                if (tag.equals(TAG_BTN_PLAY)) {
                    sendPlayerMessage();
                } else {
                    sendPauseMessage();
                }
                break;
            case R.id.play_set:
                setNewPointIv.setVisibility(View.GONE);
                PrefUtil.save_IS_SHOW_SET_NEW(mContext, false);
                showSettingsDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Pauses playback and shows a dialog seeded from the stored text size and play style. A pause
     * tag means audio was playing; clickAutoPlay records this before sendPauseMessage flips the
     * tag back to play.
     */
    private void showSettingsDialog() {
        String tag = operateBtn.getTag().toString();
        if (tag.equals(TAG_BTN_PAUSE)) {
            clickAutoPlay = true;
        } else {
            clickAutoPlay = false;
        }

        sendPauseMessage();
        LayoutInflater inflater = getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_playset_word, null);// Inflater出Layout
        View content_layout = view.findViewById(R.id.dialog_content_layout);

        final Dialog dialog = new Dialog(mContext, R.style.commondialog);// xml中style的名字

        Button btnOk = (Button) view.findViewById(R.id.playdialog_ok);
        Button btnCancel = (Button) view.findViewById(R.id.playdialog_cancel);
        View commondialog_bottom_layout = view.findViewById(R.id.commondialog_bottom_layout);
        if (isNight) {
            if (btnOk != null) {
                btnOk.setBackgroundResource(R.drawable.btn_grey_black_selector);
            }
            if (btnCancel != null) {
                btnCancel.setBackgroundResource(R.drawable.btn_grey_black_selector);
            }
            content_layout.setBackgroundColor(mContext.getResources().getColor(R.color.dark_bg_color));
            commondialog_bottom_layout.setBackgroundColor(mContext.getResources().getColor(R.color.btn_press_night));
        } else {
            content_layout.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
            if (btnOk != null) {
                btnOk.setBackgroundResource(R.drawable.btn_word_more_selector);
            }
            if (btnCancel != null) {
                btnCancel.setBackgroundResource(R.drawable.btn_word_more_selector);
            }
            commondialog_bottom_layout.setBackgroundColor(mContext.getResources().getColor(R.color.bottom_bar_bg_color));
        }

        RadioButton sizeButton = null;
        // Any stored size other than the small, middle and large constants checks the fourth size
        // button.
        int entrySize = PrefUtil.get_PLAY_TEXT_SIZE(this);
        if (entrySize == Constant.FONT_SIZE_SMALL) {
            sizeButton = (RadioButton) view.findViewById(R.id.playdialog_size01);
        } else if (entrySize == Constant.FONT_SIZE_MIDDLE) {
            sizeButton = (RadioButton) view.findViewById(R.id.playdialog_size02);
        } else if (entrySize == Constant.FONT_SIZE_LARGE) {
            sizeButton = (RadioButton) view.findViewById(R.id.playdialog_size03);
        } else {
            sizeButton = (RadioButton) view.findViewById(R.id.playdialog_size04);
        }
        sizeButton.setChecked(true);

        RadioButton playStyleButton = null;
        int playStyle = PrefUtil.get_PLAY_STYLE(mContext);
        if (playStyle == Constant.PLAY_STYLE_LEARN) {
            playStyleButton = (RadioButton) view.findViewById(R.id.playdialog_playstyle01);
        } else if (playStyle == Constant.PLAY_STYLE_LOOP) {
            playStyleButton = (RadioButton) view.findViewById(R.id.playdialog_playstyle02);
        } else if (playStyle == Constant.PLAY_STYLE_INROW) {
            playStyleButton = (RadioButton) view.findViewById(R.id.playdialog_playstyle03);
        }
        playStyleButton.setChecked(true);

        // OK stores the chosen size as 0 to 3 in radio order, stores the chosen style and sets the
        // player's loop flag to match. It then posts MSG_REFRESH_PLAY_LISTVIEW, which rereads the
        // size, redraws the rows and resumes playback if clickAutoPlay is set.
        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioGroup rgSize = (RadioGroup) view.findViewById(R.id.playdialog_rg_size);
                switch (rgSize.getCheckedRadioButtonId()) {
                    case R.id.playdialog_size01:
                        PrefUtil.save_PLAY_TEXT_SIZE(PlayerSingleActivity.this.mContext, 0);
                        break;
                    case R.id.playdialog_size02:
                        PrefUtil.save_PLAY_TEXT_SIZE(PlayerSingleActivity.this.mContext, 1);
                        break;
                    case R.id.playdialog_size03:
                        PrefUtil.save_PLAY_TEXT_SIZE(PlayerSingleActivity.this.mContext, 2);
                        break;
                    case R.id.playdialog_size04:
                        PrefUtil.save_PLAY_TEXT_SIZE(PlayerSingleActivity.this.mContext, 3);
                        break;
                    default:
                        break;
                }
                RadioGroup rgPlayStyle = (RadioGroup) view.findViewById(R.id.playdialog_rg_play_style);
                switch (rgPlayStyle.getCheckedRadioButtonId()) {
                    case R.id.playdialog_playstyle01:
                        setPlayStyle(Constant.PLAY_STYLE_LEARN);
                        mPlayerHandler.setLoop(false);
                        break;
                    case R.id.playdialog_playstyle02:
                        setPlayStyle(Constant.PLAY_STYLE_LOOP);
                        mPlayerHandler.setLoop(true);
                        break;
                    case R.id.playdialog_playstyle03:
                        setPlayStyle(Constant.PLAY_STYLE_INROW);
                        mPlayerHandler.setLoop(false);
                        break;
                    default:
                        break;
                }

                dialog.cancel();
                myHandler.sendEmptyMessage(Constant.MSG_REFRESH_PLAY_LISTVIEW);
            }
        });
        // Cancel stores nothing and resumes playback only if it was playing when the dialog
        // opened.
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (PlayerSingleActivity.this.clickAutoPlay) {
                    sendPlayerMessage();
                }
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Plays from half a second before the tapped row's stamp, clamped at zero. Together with the
     * 300 ms already taken off in timeToMsec, a stamp written 00:05.20 is stored as 4900 and
     * played from 4400. A stamp of 00:00.30 is stored as 0, becomes -500 here, and is clamped to
     * 0.
     */
    public void sendClickPlayerMessage(int pos) {
        operateShowPause();
        pos -= 500;
        if (pos < 0) {
            pos = 0;
        }
        mPlayerHandler.clickItemPlay(pos);
    }

    private void setPlayStyle(int i) {
        PrefUtil.save_PLAY_STYLE(mContext, i);
    }

    private int getPlayStyle() {
        return PrefUtil.get_PLAY_STYLE(mContext);
    }

    /**
     * This can run after onDestroy has cleared mPlayerHandler, so a null handler is ignored;
     * otherwise the button is switched to show play before pausing.
     */
    public void sendPauseMessage() {
        if (mPlayerHandler == null) {
            return;
        }
        operateShowPlay();
        mPlayerHandler.pause();
    }

    public void sendPlayerMessage() {
        operateShowPause();
        mPlayerHandler.play();
    }

    public void sendChangeSourceMessage() {
        mPlayerHandler.changePlaySource(filePath);
    }

    /**
     * Hands the player this unit's file, with looping on only for the loop play style; without
     * audio the player is given nothing.
     */
    public void startPlayerService() {
        boolean isLoop = false;
        int playStyle = getPlayStyle();
        if (playStyle == Constant.PLAY_STYLE_LOOP) {
            isLoop = true;
        }
        if (isHaveMp3) {
            mPlayerHandler.initData(filePath, isLoop);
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
        if (showExplain) {
            operateShowExplainTv.setText("隐藏注解");
        } else {
            operateShowExplainTv.setText("显示注解");
        }
    }

    public void changeFontAndSize() {
        fontSize = PrefUtil.get_PLAY_TEXT_SIZE(mContext);
    }

    /**
     * Runs on the main thread and receives the loader's messages (200, then 100), the settings
     * refresh and playback events. Any exception thrown while handling a message is caught and
     * dropped.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case Constant.MSG_MEDIA_CUR:
                        int current = (Integer) msg.obj;
                        seekbar.setProgress(current);
                        // Each stamp from 0 to 1000 ms before the current position marks its row,
                        // and later matches overwrite earlier ones, so the last such row wins.
                        // Example: stamps 2000 and 2800 at position 2900 give offsets 900 and 100,
                        // so row 1 is highlighted. If no stamp matches, the previous highlight
                        // stays.
                        for (int i = 0; i < timeList.size(); i++) {
                            int offset = (current - timeList.get(i));
                            if (offset >= 0 && offset <= 1000) {
                                PlayerSingleActivity.this.curPlayIndex = i;
                                listAdapter.notifyDataSetChanged();
                                if (PlayerSingleActivity.this.curPlayIndex == 0) {
                                    // 播放第0条时,直接置顶（有头提示栏）
                                    mListView.setSelection(0);
                                }

                                if (PlayerSingleActivity.this.curPlayIndex < 2) {
                                    isTimeRemark = true;
                                }

                                // When the played row is the last visible row, the list scrolls
                                // toward the row three below it.
                                if ((mListView != null)
                                        && (PlayerSingleActivity.this.curPlayIndex == mListView.getLastVisiblePosition())) {
                                    // 播放到最后可见行时上移
                                    if (PlayerSingleActivity.this.flipperIndex == 0) {
                                        if (mListView != null) {
                                            mListView.smoothScrollToPosition(PlayerSingleActivity.this.curPlayIndex + 3);
                                        }
                                    } else {
                                        if (mListView != null) {
                                            mListView.smoothScrollToPosition(PlayerSingleActivity.this.curPlayIndex + 3);
                                        }
                                    }
                                }
                                if (isTimeRemark) {
                                    // 播放到倒数第1行的时候
                                    if (PlayerSingleActivity.this.curPlayIndex == listAdapter.getCount() - 1) {
                                        isTimeRemark = false;
                                    }
                                }
                            }
                        }
                        break;
                    case 100:
                        stopProgressDialog();
                        if (flipperIndex == 0) {
                            chargeTipDialog();
                        }
                        // The seek bar's maximum is the last stamp, unless the player reports a
                        // positive duration, which takes precedence.
                        if (timeList.size() > 0) {
                            int duration = timeList.get(timeList.size() - 1);
                            // 优先使用mediaPlayer的时长
                            if (mPlayerHandler != null) {
                                if (mPlayerHandler.getMediaPlayerDuration() > 0) {
                                    duration = mPlayerHandler.getMediaPlayerDuration();
                                }
                            }
                            seekbar.setMax(duration);
                            seekbar.setProgress(0);
                        }

                        // The list shown is child flipperIndex % 2 of the flipper; it gets the
                        // adapter and click listener before it is displayed.
                        mListView = (ListView) flipper.getChildAt(flipperIndex % 2);
                        stuffFlipView(mListView);
                        flipper.setDisplayedChild(flipperIndex % 2);

                        // Set by continuous play, so the next unit starts as soon as its text is
                        // loaded.
                        if (nextAutoPlay) {
                            sendPlayerMessage();
                        }
                        break;
                    case 109:
                        stopProgressDialog();
                        showToast("加载失败");
                        break;
                    case 110:
                        stopProgressDialog();
                        changeFontAndSize();
                        break;
                    case 200:
                        // The current list is emptied first, and only a non-null payload replaces
                        // it, so a null payload leaves no rows.
                        if (chineseWordsList.size() > 0) {
                            chineseWordsList.clear();
                        }
                        if (msg.obj != null) {
                            chineseWordsList = (ArrayList<String>) msg.obj;
                        }
                        listAdapter.notifyDataSetChanged();
                        break;
                    // Completion acts by the stored play style: stop, restart from the top, or go
                    // on to the next unit.
                    case Constant.MSG_MEDIA_COMPLETE:
                        int style = getPlayStyle();
                        if (style == Constant.PLAY_STYLE_LEARN) {
                            // 不循环
                            operateShowPlay();
                        } else if (style == Constant.PLAY_STYLE_LOOP) {
                            // 循环播放
                            mListView.setSelection(0);
                            sendPlayerMessage();
                            showToast("重新循环播放");
                        } else if (style == Constant.PLAY_STYLE_INROW) {
                            // 连续播放
                            int nextIndex = 0;
                            // Finds the nearest later unit whose audio file exists and keeps its
                            // distance from the current unit, skipping units without a file.
                            // Example: at unitIndex 2 with a file only for unit 4, nextIndex is 2
                            // and play moves to unit 4; if none is found it stays 0 and play
                            // stops.
                            int count = unitNameArray.length;
                            for (int i = unitIndex + 1; i < count; i++) {
                                String nextPath = bundle.getString(Constant.EXTRA_STORE_PATH) + termIndex + "_" + i
                                        + Constant.FILE_HOUZUI;
                                File file = new File(nextPath);
                                if (file.exists()) {
                                    nextIndex = i - unitIndex;
                                    break;
                                }
                            }
                            // unitIndex is updated before setBundleValueOfBeisong, which reads the
                            // practice flag at unitIndex.
                            if (nextIndex > 0) {
                                unitIndex += nextIndex;
                                setBundleValueOfBeisong(unitIndex);
                                nextAutoPlay = true;
                                refreshNextView();
                                // 同步单元列表的选中位置
                                UnitBookActivity.clickPosition = unitIndex;
                            } else {
                                operateShowPlay();
                            }
                        }
                        break;
                    // Posted by the settings dialog's OK button.
                    case Constant.MSG_REFRESH_PLAY_LISTVIEW:
                        changeFontAndSize();
                        listAdapter.notifyDataSetChanged();
                        setTopbarTitle(unitName);
                        if (clickAutoPlay) {
                            sendPlayerMessage();
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
            }
        }

        ;
    };

    static class ViewHolder {
        TextView textview_en;
        TextView textview_explain;
        ImageView lineIv;
        ImageView spaceIv;
    }

    /**
     * Builds one row per entry of chineseWordsList. getItem and getItemId return no data; rows are
     * read by position directly from the list.
     */
    class WordsListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (chineseWordsList == null) {
                return 0;
            } else {
                return chineseWordsList.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * A row's text is split at '[' marks. The part before the first mark is the main line,
         * shown as HTML. If there is a later mark as well, the text between the first and last
         * marks is the note and the rest is the translation. With one mark, everything after it is
         * a translation for classical texts and a note otherwise. Example: "A[B[C" shows A, then
         * [注解]：B and [翻译]：C.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PlayerBookActivity.ViewHolder holder = null;
            // New rows get their fixed colours and backgrounds once; recycled rows reuse the
            // holder stored in their tag.
            if (convertView == null) {
                holder = new PlayerBookActivity.ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_play_word, parent, false);
                convertView.setTag(holder);
                holder.textview_en = (TextView) convertView.findViewById(R.id.item_textview_english);
                holder.textview_explain = (TextView) convertView.findViewById(R.id.item_textview_explain);
                holder.lineIv = (ImageView) convertView.findViewById(R.id.item_unit_line);
                holder.lineIv.setBackgroundColor(lineResColor);
                holder.spaceIv = (ImageView) convertView.findViewById(R.id.item_space_view);
                holder.spaceIv.setBackgroundColor(spaceViewColor);
                if (isNight) {
                    convertView.setBackgroundResource(R.drawable.btn_item_click_selector_night);
                } else {
                    convertView.setBackgroundResource(R.drawable.btn_word_more_selector);
                }
                holder.textview_explain.setTextColor(explainTextColor);

            } else {
                holder = (PlayerBookActivity.ViewHolder) convertView.getTag();
            }
            holder.textview_en.setTextSize(fontSize);
            holder.textview_explain.setTextSize(fontSize - 2);
            String text = chineseWordsList.get(position);
            // Visibility is reset on each bind because a recycled row keeps the state of the row
            // it last showed.
            holder.textview_explain.setVisibility(View.GONE);
            String englishStr;
            int firstindex = text.indexOf("[");
            if (firstindex == -1) {
                holder.textview_en.setText(Html.fromHtml(text));
            } else {
                englishStr = text.substring(0, firstindex);
                holder.textview_en.setText(Html.fromHtml(englishStr));
                if (showExplain) {
                    holder.textview_explain.setVisibility(View.VISIBLE);
                    int lastindex = text.lastIndexOf("[");
                    if (lastindex > firstindex && showExplain) {
                        String zhuyiStr = "[注解]：" + text.substring(firstindex + 1, lastindex);
                        String chineseStr = "[翻译]：" + text.substring(lastindex + 1);
                        holder.textview_explain.setText(zhuyiStr + "\n" + chineseStr);
                    } else {
                        if (isGuWen) {
                            String str = "[翻译]：" + text.substring(firstindex + 1);
                            holder.textview_explain.setText(str);
                        } else {
                            String str = "[注解]：" + text.substring(firstindex + 1);
                            holder.textview_explain.setText(str);
                        }
                    }
                }
            }
            // Only the row being played takes the highlight colour.
            if (position == curPlayIndex) {
                holder.textview_en.setTextColor(selectTextColor);

            } else {
                holder.textview_en.setTextColor(normalTextColorPlay);

            }

            holder.spaceIv.setVisibility(View.GONE);
            // The first row and any row starting with a full-width opening parenthesis show the
            // spacer view.
            if (position == 0 || text.trim().startsWith("（")) {
                holder.spaceIv.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the player and clears the reference, so later pause calls return early.
        mPlayerHandler.destory();
        mPlayerHandler = null;
        super.onDestroy();
    }

    /**
     * Keeps only lines that contain both '[' and ']'. The stamp is the text between the first '['
     * and the first ']', and the row text is everything after that ']', which may hold further '['
     * parts for getView. Example: "[00:05.20]床前明月光" adds 4900 ms and "床前明月光". The rows reach the
     * main thread in message 200.
     */
    public void loadWord() {
        ArrayList<String> list = new ArrayList<String>();
        // The stamps are gathered in a new list and swapped in whole below, because the main
        // thread reads timeList on every playback tick and row click while this runs.
        ArrayList<Integer> times = new ArrayList<Integer>();
        InputStream is = getResources().openRawResource(wordRawId);
        InputStreamReader in = null;
        try {
            in = new InputStreamReader(is, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader bufReader = new BufferedReader(in);
        String line = "";
        try {
            while ((line = bufReader.readLine()) != null) {
                int firstIndex = line.indexOf("[");
                int endIndex = line.indexOf("]");
                if (firstIndex != -1 && endIndex != -1) {
                    String temp = line.substring(firstIndex + 1, endIndex);
                    times.add(timeToMsec(temp));
                    list.add(line.substring(endIndex + 1));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // Closing the buffered reader also closes the reader and stream beneath it.
            bufReader.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        timeList = times;
        myHandler.obtainMessage(200, list).sendToTarget();
    }

    /**
     * Every line becomes a row after trimming, blank lines included; timeList is left as it was.
     */
    public void loadWord_onlytext() {
        ArrayList<String> list = new ArrayList<String>();
        InputStream is = getResources().openRawResource(wordRawId);
        InputStreamReader in = null;
        try {
            in = new InputStreamReader(is, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader bufReader = new BufferedReader(in);
        String line = "";
        try {
            while ((line = bufReader.readLine()) != null) {
                list.add(line.trim());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            bufReader.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        myHandler.obtainMessage(200, list).sendToTarget();
    }

    /**
     * Parses "m:ss.xx", taking the part after the dot as hundredths, and returns a time 300 ms
     * earlier than the written one. Example: "01:23.45" gives 60000 + 23000 + 450 - 300 = 83150. A
     * stamp without ':' or '.' makes substring throw.
     */
    public int timeToMsec(String time_source) {
        int index_start = time_source.indexOf(":");
        int index_end = time_source.indexOf(".");
        String minutes = time_source.substring(0, index_start);
        String seconds = time_source.substring(index_start + 1, index_end);
        String hundredths = time_source.substring(index_end + 1);
        return Integer.valueOf(minutes) * 60 * 1000 + Integer.valueOf(seconds) * 1000 + Integer.valueOf(hundredths) * 10 - 300;
    }

    public void chargeTipDialog() {

    }

}
