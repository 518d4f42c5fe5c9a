package com.privetia.senior.more;

import com.privetia.senior.explain.ExplainTabActivity;

/**
 * Shows the user agreement or the privacy policy: the raw text EXTRA_EXPLAIN_RAW_ID under the
 * title EXTRA_UNIT_NAME, as an explanation is shown.
 */
public class YinsishengmingActivity extends ExplainTabActivity {
}
