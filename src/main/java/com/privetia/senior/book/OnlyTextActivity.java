/*
 * Displays one text unit as a scrolling list and links it to explanation and practice screens.
 * onCreate sets the layout, and initViews reads the unit's indices, title and resource ids from
 * the launching Intent. It also applies day or night colours, wires four clickable views to
 * onClick and creates the list adapter. startLoading then shows a progress prompt and runs
 * TextLoadTask on a new thread. readRawResource reads the raw text resource line by line and hands
 * the list to loadHandler as message 200. The showNotes flag is flipped by the topbar toggle,
 * after which the adapter, which holds this activity, is told to redraw.
 */
package com.privetia.senior.book;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.privetia.senior.BaseActivity;
import com.privetia.senior.R;
import com.privetia.senior.common.Constant;
import com.privetia.senior.common.PrefUtil;
import com.privetia.senior.explain.ExplainTabActivity;
import com.privetia.senior.practice.PracticeActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class OnlyTextActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * 保存当前课件的主标题部分
	 */
	private String unitTitle;
	
	/**
	 * unitIndex, termIndex and explainRawId come from the launching extras and are passed on
	 * unchanged when the explanation or practice screen is opened.
	 */
	private int unitIndex;
	
	private int termIndex;
	
	private int explainRawId;
	
	private String filePath;
	
	/**
	 * Id of the raw text resource that readRawResource opens; it reads as 0 if the extra was
	 * missing.
	 */
	private int rawResourceId;
	
	private int termTag;
	
	private TextView noteToggleView;
	
	private View playLayout;
	
	/**
	 * Reset to 0 each time a load starts in loadTextInBackground.
	 */
	private int loadState;
	
	private ImageView setButton;
	
	private ImageView nightIcon;
	
	private ImageView explainButton;
	
	private ImageView practiceButton;
	
	/**
	 * Set from the night-mode preference in applyTheme and read again by showSetDialog to colour
	 * the dialog background.
	 */
	private boolean nightMode;
	
	ArrayList lines;
	
	int lineDrawable=0;
	/**
	 *普通文字颜色
	 */
	int normalTextColor;
	
	private int selectTextColor;
	
	/**
	 * Filled by loadTextSize; showSetDialog reads the saved size into a local of the same name
	 * instead of this field.
	 */
	int textSize;
	
	ListView listView;
	
	OnlyTextAdapter textAdapter;
	
	/**
	 * Starts from the saved preference in initViews; toggling in onClick changes only this field,
	 * not the stored preference.
	 */
	boolean showNotes = true;
	
	Handler loadHandler = new TextLoadHandler(this);
	
	private boolean practiceEnabled;
	
	/*
	 * 根据是否是夜间模式应用不同的样式
	 */
	private void applyTheme(){		
		nightMode = PrefUtil.get_IS_NIGHT(this);	
		playLayout = findViewById(R.id.play_layout);		
		if(nightMode){
			lineDrawable=R.drawable.line_dark;
			normalTextColor = getResources().getColor(R.color.dark_normal_text_color);
			selectTextColor = getResources().getColor(R.color.dark_select_text_color);
			playLayout.setBackgroundColor(getResources().getColor(R.color.dark_bg_color));
			// nightIcon is looked up only in night mode, so in day mode the field stays null.
			nightIcon = (ImageView) findViewById(R.id.seekbar_night_iv);
			nightIcon.setVisibility(View.VISIBLE);
		}else{
			lineDrawable= R.drawable.bg_line;
			normalTextColor = getResources().getColor(R.color.dialog_title_txt_color);
			selectTextColor = getResources().getColor(R.color.textgreen);
			playLayout.setBackgroundColor(getResources().getColor(R.color.bg_color));
		}		
	}

	private void showSetDialog(){
		LayoutInflater inflater = this.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_onlytext_set, null);
		View contentsLayout = dialogView.findViewById(R.id.dialog_content_layout);
		if(nightMode){
			contentsLayout.setBackgroundColor(mContext.getResources().getColor(R.color.dark_bg_color));
		}else{
			contentsLayout.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
		}
		final Dialog setDialog = new Dialog(mContext, R.style.commondialog);
		Button confirmButton = (Button) dialogView.findViewById(R.id.playdialog_ok);
		Button cancelButton = (Button) dialogView.findViewById(R.id.playdialog_cancel);
		RadioButton sizeButton = null;
		int textSize = PrefUtil.get_PLAY_TEXT_SIZE(this);
		// Only sizes 13, 15 and 17 have their own radio buttons. Any other saved size checks the
		// fourth button, so sizeButton is never null here.
		if(textSize == Constant.FONT_SIZE_SMALL){
			sizeButton = (RadioButton) dialogView.findViewById(R.id.playdialog_size01);
		}else if(textSize == Constant.FONT_SIZE_MIDDLE){
			sizeButton = (RadioButton) dialogView.findViewById(R.id.playdialog_size02);
		}else if(textSize == Constant.FONT_SIZE_LARGE){
			sizeButton = (RadioButton) dialogView.findViewById(R.id.playdialog_size03);
		}else{
			sizeButton = (RadioButton) dialogView.findViewById(R.id.playdialog_size04);
		}
		sizeButton.setChecked(true);
		confirmButton.setOnClickListener(new SizeConfirmListener(this,dialogView,setDialog));
		cancelButton.setOnClickListener(new SizeCancelListener(this,setDialog));
		setDialog.setContentView(dialogView);
		setDialog.show();
	}
	
	private void updateNoteToggleText(){
		// The label names the action the next tap will take: with notes shown it offers to hide
		// them, and with notes hidden it offers to show them.
		if(showNotes){
			noteToggleView.setText(Html.fromHtml("<u>隐藏注解</u>"));
		}else{
			noteToggleView.setText(Html.fromHtml("<u>显示注解</u>"));
		}
	}
	
	public void initViews(){
	
		// Keeps the screen on while this window is visible, so reading is not cut off by the
		// display timeout.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	
		setButton = (ImageView) findViewById(R.id.play_set);
		explainButton = (ImageView) findViewById(R.id.play_explain);
		practiceButton = (ImageView) findViewById(R.id.play_practice);
		noteToggleView = (TextView) findViewById(R.id.topbar_right_tv_shouorhidder);
		noteToggleView.setVisibility(View.VISIBLE);
		
		setButton.setOnClickListener(this);
		explainButton.setOnClickListener(this);
		practiceButton.setOnClickListener(this);
		noteToggleView.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.play_listview_only_text);		
		
		// Theme colours are set here, before the adapter is created further down in this method.
		applyTheme();
		
		lines = new ArrayList();
		
		// The activity must be started with extras, since getExtras returns null otherwise and the
		// reads below fail; missing keys give 0 or null.
		Bundle bundle = getIntent().getExtras();
		unitIndex = bundle.getInt(Constant.EXTRA_UNIT_INDEX);
		termIndex = bundle.getInt(Constant.EXTRA_TERM_INDEX);
		unitTitle = bundle.getString(Constant.EXTRA_UNIT_NAME);
		explainRawId = bundle.getInt(Constant.EXTRA_EXPLAIN_RAW_ID);
		
		String wordPath = getIntent().getExtras().getString(Constant.EXTRA_WORD_PATH);
		
		showNotes = PrefUtil.get_IS_SHOW_EXPLAIN(mContext);
		updateNoteToggleText();
		
		// Prefers the path with the FILE_HOUZUI suffix when that file exists on disk, otherwise
		// falls back to the FILE_MP3 suffix without checking it.
		File file = new File(wordPath + Constant.FILE_HOUZUI);
		if(file.exists()){
			filePath = wordPath + Constant.FILE_HOUZUI;
		}else{
			filePath = wordPath + Constant.FILE_MP3;
		}
		
		rawResourceId = bundle.getInt(Constant.EXTRA_WORD_RAW_ID);
		termTag = bundle.getInt(Constant.EXTRA_TERM_TAG);
		// A missing extra reads as false, which hides the practice button below.
		practiceEnabled = bundle.getBoolean(Constant.EXTRA_HAVE_PRACTICE);
		
		textAdapter = new OnlyTextAdapter(this);
		if(practiceEnabled){
			practiceButton.setVisibility(View.VISIBLE);
		}else{
			practiceButton.setVisibility(View.GONE);
		}
		
		setTopbarTitle(unitTitle);
		
		bindSetButton();
	}
	
	public void startLoading(){
		loadTextInBackground();
	}
	
	public void loadTextInBackground(){
		loadState = 0;
		showProgressDialog("文件读取中，请稍候...");
		// showProgressDialog is called first, so the prompt is up before the worker thread can deliver
		// its result.
		new Thread(new TextLoadTask(this)).start();
	}
	
	public void loadTextLines(){
		readRawResource();	
	}
	
	public void bindSetButton(){
		setButton.setOnClickListener(this);
	}
	
	public void openExplainTab(){
		Bundle bundle = new Bundle();
		bundle.putInt(Constant.EXTRA_UNIT_INDEX, unitIndex);
		bundle.putInt(Constant.EXTRA_TERM_INDEX, termIndex);
		bundle.putString(Constant.EXTRA_UNIT_NAME, unitTitle);
		bundle.putInt(Constant.EXTRA_EXPLAIN_RAW_ID, explainRawId);
		gotoActivity(bundle, ExplainTabActivity.class, false);
	}
	
	/**
	 * Only the unit and term indices are forwarded to practice, unlike the four values passed to
	 * the explanation screen.
	 */
	public void openPractice(){
		Bundle bundle = new Bundle();
		bundle.putInt(Constant.EXTRA_UNIT_INDEX, unitIndex);
		bundle.putInt(Constant.EXTRA_TERM_INDEX, termIndex);
		gotoActivity(bundle, PracticeActivity.class,false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch(id){
		case R.id.topbar_right_tv_shouorhidder:
			// Flip, relabel, then notifyDataSetChanged, so the list redraws under the new note
			// setting.
			showNotes = !showNotes;
			updateNoteToggleText();
			textAdapter.notifyDataSetChanged();
			break;
		case R.id.play_set:
			showSetDialog();
			break;
		case R.id.play_explain:
			openExplainTab();
			break;
		case R.id.play_practice:
			openPractice();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.activity_only_text);
		Log.v("info", "play activity create");
		// initViews must finish first so the extras, theme colours and adapter are ready before
		// loading starts.
		initViews();
		startLoading();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public void loadTextSize(){
		textSize = PrefUtil.get_PLAY_TEXT_SIZE(mContext);
	}
	
	/**
	 * Every line is trimmed and kept, so blank lines become empty strings; an IOException stops
	 * reading, and the lines read so far are still sent.
	 */
	public void readRawResource(){
		ArrayList data = new ArrayList();
		String line = null;
		InputStream is = this.getResources().openRawResource(rawResourceId);  
		InputStreamReader isr = null;
		try {
			isr = new InputStreamReader(is,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}  
		BufferedReader br = new BufferedReader(isr);
		try {
			while ((line = br.readLine()) != null){
				line = line.trim();
				data.add(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}  
		// The readers are closed before the result is posted; closing br also closes the wrapped
		// reader and stream.
		try {
			br.close();
			isr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The list travels as the message's obj with what code 200, for TextLoadHandler to handle.
		loadHandler.obtainMessage(200, data).sendToTarget();
	}
}
