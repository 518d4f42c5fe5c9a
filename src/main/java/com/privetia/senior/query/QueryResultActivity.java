/*
 * Shows one lookup result chosen by the int extra "tag": it casts the Serializable extra "bean" to
 * ZiBean, CiBean or GuWenBean, builds the matching QueryResultView_* from it and makes that view
 * the content. The top bar is titled with the bean's word or idiom when the bean is present.
 */
package com.privetia.senior.query;

import android.os.Bundle;

import com.privetia.senior.BaseActivity;

/**
 * 三本字典查询结果展示界面，QueryResultView类完成UI显示。
 * 
 */
public class QueryResultActivity extends BaseActivity {
	private ZiBean mZiBean;
	private CiBean mCiBean;
	private GuWenBean mGuWenBean;
	private int queryTag;

	private QueryResultView_guwen mQueryResultView_guwen;
	private QueryResultView_ci mQueryResultView_ci;
	private QueryResultView_zi mQueryResultView_zi;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent must carry extras; a tag matching none of the three constants sets no content
		// view at all.
		queryTag = getIntent().getExtras().getInt("tag");
		if (queryTag == ConstantDb.HISTORY_QUERY_TAG_ZI) {
			mZiBean = (ZiBean) getIntent().getExtras().getSerializable("bean");
			mQueryResultView_zi = new QueryResultView_zi(this, mZiBean);
			setContentView(mQueryResultView_zi.getView());
			// A null bean is still passed to the view; only the title is skipped.
			if (mZiBean != null) {
				setTopbarTitle(mZiBean.getWord());
			}
		} else if (queryTag == ConstantDb.HISTORY_QUERY_TAG_CI) {
			mCiBean = (CiBean) getIntent().getExtras().getSerializable("bean");
			mQueryResultView_ci = new QueryResultView_ci(this, mCiBean);
			setContentView(mQueryResultView_ci.getView());
			if (mCiBean != null) {
				setTopbarTitle(mCiBean.getIdiom());
			}
		} else if (queryTag == ConstantDb.HISTORY_QUERY_TAG_GUWEN) {
			mGuWenBean = (GuWenBean) getIntent().getExtras().getSerializable(
					"bean");
			mQueryResultView_guwen = new QueryResultView_guwen(this, mGuWenBean);
			setContentView(mQueryResultView_guwen.getView());
			if (mGuWenBean != null) {
				setTopbarTitle(mGuWenBean.getWord());
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
