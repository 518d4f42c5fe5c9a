/*
 * Shows the practice questions of one term and unit as a column of answerable cards. onCreate
 * reads the term and unit from the intent extras, opens a DataPracticeHelper and queries it on a
 * worker thread. The result comes back through myHandler, which inflates one row per question into
 * contentLayout in list order. Picking an option marks the right and wrong choices and shows the
 * explanation. A long press writes error=1 for that question, and showRemoveDialog writes error=2
 * and removes the row. The helper stays open until onDestroy.
 */
package com.privetia.senior.practice;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.privetia.senior.BaseActivity;
import com.privetia.senior.R;
import com.privetia.senior.common.BuilderDialog;
import com.privetia.senior.common.Constant;
import com.privetia.senior.common.PrefUtil;

import java.util.ArrayList;

public class PracticeActivity extends BaseActivity {

	public static final String PREF_PRACTICE_OPERATE = "practice_operate";
	private DataPracticeHelper practiceHelper;
	/**
	 * Set on the main thread from the worker's result; each row's position is its index in this
	 * list.
	 */
	private ArrayList<Practice> practiceList;
	private int unitIndex, termIndex;
	private LinearLayout contentLayout;

	/**
	 * Created on the main thread, so the worker's messages are handled where views may be touched.
	 * what 0 carries the list in obj; what 1 means the query threw.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			switch (m.what) {
				case 0:
					// Acts as a show-once flag: it is cleared before the tip appears, so the tip
					// shows only on the first load.
					if (PrefUtil.get_PRACTICE_OPERATE(mContext)) {
						PrefUtil.save_PRACTICE_OPERATE(mContext, false);
						showTipDialog(getResources().getString(R.string.practice_operate_tip), "我知道了");
					}
					if (m.obj != null) {
						practiceList = (ArrayList<Practice>) m.obj;
						setDataList();
						// The title reports the count; for example, 12 questions give
						// "题目精练（共12题）".
						setTopbarTitle("题目精练（共"+practiceList.size()+"题）");
					}
					// isNight and contentLayoutView are inherited from the base activity.
					if (!isNight) {
						contentLayoutView.setBackgroundColor(getResources().getColor(R.color.white));
					}
					break;
				case 1:
					showToast("数据查询失败");
					finish();
					break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_practice);
		mContext = this;
		Bundle b = getIntent().getExtras();
		termIndex = b.getInt(Constant.EXTRA_TERM_INDEX);
		unitIndex = b.getInt(Constant.EXTRA_UNIT_INDEX);
		contentLayout = (LinearLayout)findViewById(R.id.activity_practice_content_layout);
		setTopbarTitle("题目精练");
		practiceHelper = new DataPracticeHelper();
		try {
			practiceHelper.open(this);
			// Returns at once; the rows arrive later through myHandler.
			loadDataUnit();
		} catch (Exception e) {
			showToast(getResources().getString(R.string.db_open_failed));
			// As after a failed query, there is nothing to show without data.
			finish();
		}
	}

	public void loadDataUnit() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Runs off the main thread so the database read does not block the UI; any
					// exception becomes message 1, which closes the activity.
					ArrayList<Practice> list = practiceHelper.queryPracticeUnit(termIndex, unitIndex);
					myHandler.obtainMessage(0, list).sendToTarget();
				} catch (Exception e) {
					myHandler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	public void setDataList() {
		for (int i = 0; i < practiceList.size(); i++) {
			// Rows are appended in list order, so child i of contentLayout is the card for
			// practiceList.get(i), which selectAnswer relies on.
			addView(practiceList.get(i), i);
		}
	}

	public void addView(final Practice model, final int position) {
		// Inflated without a parent; the addView call at the end attaches it.
		View v = getLayoutInflater().inflate(R.layout.item_practice, null);
		TextView question = (TextView)v.findViewById(R.id.item_practice_question);
		RadioButton rb01 = (RadioButton)v.findViewById(R.id.item_practice_rb01);
		RadioButton rb02 = (RadioButton)v.findViewById(R.id.item_practice_rb02);
		RadioButton rb03 = (RadioButton)v.findViewById(R.id.item_practice_rb03);
		RadioButton rb04 = (RadioButton)v.findViewById(R.id.item_practice_rb04);
		ImageView line = (ImageView)v.findViewById(R.id.item_practice_line);
		// normalTextColor and lineResColor come from the base activity.
		question.setTextColor(normalTextColor);
		rb01.setTextColor(normalTextColor);
		rb02.setTextColor(normalTextColor);
		rb03.setTextColor(normalTextColor);
		rb04.setTextColor(normalTextColor);
		line.setBackgroundColor(lineResColor);

		question.setText(model.getQuestion());
		rb01.setText(model.getOption1());
		rb02.setText(model.getOption2());
		rb03.setText(model.getOption3());
		rb04.setText(model.getOption4());
		// Option indexes 0 to 3 are compared with getAnswerIndex. Each listener acts only on
		// becoming checked, so unchecking the previous pick does not call selectAnswer again.
		rb01.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isChecked) {
					selectAnswer(model, position, 0);
				}
			}
		});
		rb02.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isChecked) {
					selectAnswer(model, position, 1);
				}
			}
		});
		rb03.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isChecked) {
					selectAnswer(model, position, 2);
				}
			}
		});
		rb04.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isChecked) {
					selectAnswer(model, position, 3);
				}
			}
		});
		// Returning true consumes the long press; a failed update only shows a toast.
		v.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				boolean success = practiceHelper.updatePracticeToError(model, 1);
				if (success) {
					showToast("已手动添加到错题集");
				} else {
					showToast("添加失败");
				}
				return true;
			}
		});
		contentLayout.addView(v);
	}

	public void selectAnswer(Practice model, int position, int num) {
		// position is the child index set up in setDataList.
		View v = contentLayout.getChildAt(position);
		TextView tv = (TextView)v.findViewById(R.id.item_practice_answer_result_tv);
		tv.setVisibility(View.VISIBLE);
		// The marks of an earlier pick are cleared first, so only this pick is marked.
		int[] radioIds = {R.id.item_practice_rb01, R.id.item_practice_rb02, R.id.item_practice_rb03, R.id.item_practice_rb04};
		for (int i = 0; i < radioIds.length; i++) {
			RadioButton rb = (RadioButton)v.findViewById(radioIds[i]);
			rb.setTextColor(normalTextColor);
			rb.setText(getOptionStr(model, i));
		}
		// For example, with answer 2 and pick 0, the red text names C, the third option gets a
		// green "   √" and the first a red "   ×". A correct pick gets only the green mark.
		if (num == model.getAnswerIndex()) {
			tv.setTextColor(getResources().getColor(R.color.textgreen));
			tv.setText("回答正确");
			selectAnswerRadio(v, model, num, true);
		} else {
			tv.setTextColor(getResources().getColor(R.color.red));
			tv.setText("回答错误，正确答案为：" + formatIntAnswerToStr(model.getAnswerIndex()));
			selectAnswerRadio(v, model, model.getAnswerIndex(), true);
			selectAnswerRadio(v, model, num, false);
		}
		TextView explainTv = (TextView)v.findViewById(R.id.item_practice_explain_tv);
		String explain = model.getExplain();
		// Explanations shorter than two characters count as empty, but the view is still made
		// visible.
		if (explain == null || explain.length() < 2) {
			explainTv.setText("");
		} else {
			explainTv.setText("【解析】："+explain);
		}
		explainTv.setVisibility(View.VISIBLE);

	}

	public String formatIntAnswerToStr(int answerIndex) {
		String[] result = new String[]{"A", "B", "C", "D"};
		// Maps 0 to 3 onto A to D; any other index throws ArrayIndexOutOfBoundsException.
		return result[answerIndex];
	}

	/**
	 * num must be 0 to 3, since it picks both the radio button and the option text. right chooses
	 * a green check or a red cross, appended after three spaces.
	 */
	public void selectAnswerRadio(View v, Practice model, int num, boolean right) {
		RadioButton rb = null;
		switch (num) {
			case 0:
				rb = (RadioButton)v.findViewById(R.id.item_practice_rb01);
				break;
			case 1:
				rb = (RadioButton)v.findViewById(R.id.item_practice_rb02);
				break;
			case 2:
				rb = (RadioButton)v.findViewById(R.id.item_practice_rb03);
				break;
			case 3:
				rb = (RadioButton)v.findViewById(R.id.item_practice_rb04);
				break;
		}
		String title = getOptionStr(model, num);
		if (right) {
			rb.setTextColor(getResources().getColor(R.color.textgreen));
			rb.setText(title + "   √");
		} else {
			rb.setTextColor(getResources().getColor(R.color.red));
			rb.setText(title + "   ×");
		}
	}

	public String getOptionStr(Practice model, int num) {
		String result = null;
		switch (num) {
			case 0:
				result = model.getOption1();
				break;
			case 1:
				result = model.getOption2();
				break;
			case 2:
				result = model.getOption3();
				break;
			case 3:
				result = model.getOption4();
				break;
		}
		// Null for any num outside 0 to 3.
		return result;
	}

	public void showRemoveDialog(final Practice model, final int position) {
		new BuilderDialog(this) {
			@Override
			public void positiveDo(final Dialog d) {
				// Per the helper's javadoc, code 2 moves the question to the recycle bin; the row
				// is removed only when a database row changed.
				boolean success = practiceHelper.updatePracticeToError(model, 2);
				if (success) {
					showToast("移动成功");
					contentLayout.removeViewAt(position);
				} else {
					showToast("移动失败");
				}
				// Dismissed on both outcomes.
				d.cancel();
			}
		}.show("提示", "确定要将该题移动到回收站里吗？（移动并不会删除，点击左上角【回收站】按钮，仍可随时查看）", "确定", "取消", true);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The helper skips the close when the database never opened.
		practiceHelper.close();
	}
}
