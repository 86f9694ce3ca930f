/*
 * Lets the user pick up to ten labels, grouped by class, and hands their ids and names back to the
 * calling screen. On creation it reads the earlier chosen ids from the "oldLabelIds" extra and
 * requests the label list from the server. On success the local BbxLabelEntity table is replaced
 * with the response. The screen is then built from that table: one title per label class, followed
 * by rows of four tappable labels. Labels whose ids were chosen before start selected and go into
 * choosedLabelList, which the item listener toggles. Save returns the list joined by commas with
 * RESULT_OK, and back returns RESULT_CANCELED.
 */
package com.jh.dhb.activity.bbx;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.dhb.R;
import com.jh.dhb.activity.BaseActivity;
import com.jh.dhb.entity.nearby.BbxLabelEntity;
import com.jh.dhb.utils.ActivityCollector;
import com.jh.dhb.utils.JsonHelper;
import com.jh.dhb.utils.SharePreferenceUtil;
import com.jh.dhb.utils.Utils;
import com.jh.dhb.utils.dbutils.DHBDbUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LabelBbxAct extends BaseActivity implements OnClickListener {
	/**
	 * Extra keys under which saveBbxLabel returns the comma-joined label ids and names.
	 */
	public static final String LABEL_IDS = "LABEL_IDS";
	public static final String LABEL_NAMES = "LABEL_NAMES";

	private Button btnBack;// 返回按钮

	private Button btnSaveLabel;// 保存标签

	private LinearLayout llBbxlabel;

	private DbUtils db;

	/**
	 * Comma-separated ids chosen earlier. isSelected splits it to decide which labels start
	 * selected.
	 */
	private String oldLabelIds = "";

	private Intent intent;

	private Bundle bundle;

	private SharePreferenceUtil sUtil;

	/**
	 * Labels currently selected, in the order they were added. Preselected ones are added while
	 * the rows are built, and taps add or remove entries.
	 */
	private ArrayList<BbxLabelEntity> choosedLabelList = new ArrayList<BbxLabelEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbx_label_act);
		intent = getIntent();
		bundle = intent.getExtras();
		// Reads the extras bundle directly, so the launching intent must carry extras. An empty
		// value means nothing starts selected.
		oldLabelIds = bundle.getString("oldLabelIds");
		sUtil = new SharePreferenceUtil(this, "login");
		db = DHBDbUtils.getDb(this);
		ActivityCollector.addActivity(this);
		setUpView();// 控件实例化
		initView();// 初始化控件
		// The label views are built only after this request answers, inside its callback, so the
		// layout stays empty until then.
		getBbxLabelHttp();
	}

	/**
	 * 1、控件实例化
	 */
	private void setUpView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnSaveLabel = (Button) findViewById(R.id.save_bbx_label);
		llBbxlabel = (LinearLayout) findViewById(R.id.bbx_label_ll);
	}

	/**
	 * 2、初始控件
	 */
	private void initView() {
		btnBack.setOnClickListener(this);
		btnSaveLabel.setOnClickListener(this);
	}

	/**
	 * A group-by query on both columns yields one row per distinct class and description pair, and
	 * each pair becomes one section in query order. Any exception stops building silently, leaving
	 * the sections made so far.
	 */
	private void initLabel() {

		try {
			List<DbModel> labelClassModels = db.findDbModelAll(Selector.from(BbxLabelEntity.class)
					.groupBy("labelClass,labelClassDesc").select("labelClass,labelClassDesc"));
			for (int i = 0; i < labelClassModels.size(); i++) {
				String labelClass = labelClassModels.get(i).getString("labelClass");
				String labelClassDesc = labelClassModels.get(i).getString("labelClassDesc");
				createLabel(labelClass, labelClassDesc);
			}
		} catch (Exception e1) {
		}
	}

	/**
	 * Only the first section title gets a bottom margin alone. Every later title also gets 6dp
	 * above, to separate it from the previous section's rows.
	 */
	boolean isFrist = true;

	private void createLabel(String labelClass, String labelClassDesc) throws DbException {
		// Loads every label of this class. A class with no labels adds neither a title nor rows.
		List<BbxLabelEntity> list = db.findAll(Selector.from(BbxLabelEntity.class).where("labelClass", "=", labelClass));
		if (Utils.isNotEmpty(list)) {
			TextView tvTitle = new TextView(this);
			tvTitle.setText(labelClassDesc);
			tvTitle.setTextColor(getResources().getColor(R.color.bbx_label_title_text));
			tvTitle.setBackgroundColor(getResources().getColor(R.color.bbx_label_title_bg));
			tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
			tvTitle.setPadding(Utils.dp2px(10, this), Utils.dp2px(4, this), 0, Utils.dp2px(4, this));
			tvTitle.setGravity(Gravity.CENTER_VERTICAL);
			LayoutParams layParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			if (isFrist) {
				layParams.setMargins(0, 0, 0, Utils.dp2px(6, this));
				isFrist = false;
			} else {
				layParams.setMargins(0, Utils.dp2px(6, this), 0, Utils.dp2px(6, this));
			}
			llBbxlabel.addView(tvTitle, layParams);
			_createLabel(list);
		}
	}

	/**
	 * Puts the labels into a vertical container of horizontal rows, four per row. For example, 9
	 * labels give rows of 4, 4 and 1. At i == 0 the modulo test always creates the first row, so
	 * childLayout is never null when used.
	 */
	private void _createLabel(List<BbxLabelEntity> list) {
		LinearLayout linearLayout = new LinearLayout(this);
		LayoutParams layParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		llBbxlabel.addView(linearLayout, layParams);
		LinearLayout childLayout = null;
		for (int i = 0; i < list.size(); i++) {
			if (i % 4 == 0) {
				childLayout = new LinearLayout(this);
				childLayout.setOrientation(LinearLayout.HORIZONTAL);
				LayoutParams childParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				childLayout.setBackgroundColor(getResources().getColor(R.color.white));
				childParams.setMargins(Utils.dp2px(6, this), Utils.dp2px(6, this), 0, Utils.dp2px(6, this));
				linearLayout.addView(childLayout, childParams);
			}
			BbxLabelEntity bbxEntity = list.get(i);
			TextView tvLabel = new TextView(LabelBbxAct.this);
			tvLabel.setText(bbxEntity.getLabelName());
			tvLabel.setOnClickListener(onItemClickListener);
			// The entity rides on the view's tag, so the item listener can add it to or remove it
			// from choosedLabelList.
			tvLabel.setTag(bbxEntity);
			tvLabel.setBackgroundResource(R.drawable.bbx_label_bg_selector);
			tvLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
			// Preselected labels are put in the chosen list here, so saving without any taps still
			// returns them.
			if (isSelected(bbxEntity.getLabelId())) {
				choosedLabelList.add(bbxEntity);
				tvLabel.setSelected(true);
				tvLabel.setTextColor(getResources().getColor(R.color.white));
			} else {
				tvLabel.setTextColor(getResources().getColor(R.color.bbx_label_text));
			}
			tvLabel.setGravity(Gravity.CENTER);

			// Each label is a quarter of the window width minus 18dp, and it also has a 12dp left
			// margin. Four labels plus their margins therefore stay within the row's width.
			tvLabel.setWidth(Utils.getWindowWidth(this) / 4 - Utils.dp2px(18, this));
			tvLabel.setHeight(Utils.dp2px(30, this));

			LayoutParams layParams1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layParams1.setMargins(Utils.dp2px(12, this), 0, 0, 0);
			childLayout.addView(tvLabel, layParams1);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
			overridePendingTransition(R.animator.slide_left_in, R.animator.slide_right_out);
			break;
		case R.id.save_bbx_label:
			try {
				saveBbxLabel();
			} catch (Exception e) {
				
			}
			break;
		default:
			break;
		}
	}

	public void getBbxLabelHttp() {

		// A 10-second timeout, GET responses cached for 10 seconds, and no retries.
		HttpUtils hu = new HttpUtils(10000);
		hu.configCurrentHttpCacheExpiry(10000);
		hu.configRequestRetryCount(0);
		sUtil.getUserId();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("reqCode", "getBbxLabel");
		String baseUrl = getResources().getString(R.string.server_url);
		String url = baseUrl + "/mobile/nearby.ered";
		hu.send(HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String result = responseInfo.result;
					JSONObject jo = new JSONObject(result);
					Boolean success = jo.getBoolean("success");
					if (success) {
						// The table is cleared before inserting, so labels missing from the
						// response disappear. If parsing throws partway, the table stays partly
						// filled and initLabel is skipped.
						db.deleteAll(BbxLabelEntity.class);
						JSONArray ja = jo.getJSONArray("bbxLabelList");
						if (Utils.isNotEmpty(ja)) {
							for (int i = 0; i < ja.length(); i++) {
								JSONObject bbxLabelJo = (JSONObject) ja.opt(i);
								BbxLabelEntity bbxLabel = JsonHelper.getBbxLabelEntity(bbxLabelJo);
								db.saveOrUpdate(bbxLabel);
							}
						}
						// The UI is built from the database just written, not from the JSON
						// directly.
						initLabel();
					} else {
						// A response with success false shows a message in place of labels.
						TextView temp = new TextView(LabelBbxAct.this);
						temp.setText("没有查询到数据");
						temp.setTextColor(getResources().getColor(R.color.red));
						temp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
						temp.setShadowLayer(1.0f, 1.0f, 1.0f, 0xdd696969); // 灰色阴影
						temp.setGravity(Gravity.CENTER);
						LayoutParams layParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
						llBbxlabel.addView(temp, layParams);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On network failure the stored labels are left untouched and only an error
				// message is shown.
				TextView temp = new TextView(LabelBbxAct.this);
				temp.setText("链接服务器失败，请检查网络");
				temp.setTextColor(getResources().getColor(R.color.red));
				temp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
				temp.setShadowLayer(1.0f, 1.0f, 1.0f, 0xdd696969); // 灰色阴影
				temp.setGravity(Gravity.CENTER);
				LayoutParams layParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				llBbxlabel.addView(temp, layParams);
			}
		});
	}

	/**
	 * Joins the chosen labels with commas and trims the final comma. For example, ids 3 and 7 give
	 * "3,7". With nothing chosen, both extras are empty strings.
	 */
	public void saveBbxLabel() {
		String labelIds = "";
		String labelNames = "";
		if (Utils.isNotEmpty(choosedLabelList)) {
			for (int i = 0; i < choosedLabelList.size(); i++) {
				BbxLabelEntity temp = choosedLabelList.get(i);
				labelIds += temp.getLabelId() + ",";
				labelNames += temp.getLabelName() + ",";
			}
			labelIds = labelIds.substring(0, labelIds.length() - 1);
			labelNames = labelNames.substring(0, labelNames.length() - 1);
		}
		Intent intent = new Intent();
		intent.putExtra(LABEL_IDS, labelIds);
		intent.putExtra(LABEL_NAMES, labelNames);
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.animator.slide_left_in, R.animator.slide_right_out);
	}

	/**
	 * 点选标签
	 */
	OnClickListener onItemClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			TextView text = (TextView) v;
			BbxLabelEntity bbxEntity = (BbxLabelEntity) text.getTag();
			boolean isSelected = text.isSelected();
			if (isSelected) {// 以前是选中状态，则变成未选中状态
				text.setSelected(isSelected ? false : true);
				text.setTextColor(getResources().getColor(R.color.bbx_label_text));// 修改字体颜色
				// The tag holds the same object that was added to the list, so this removal finds
				// it.
				choosedLabelList.remove(bbxEntity);// 把此时的标签移除出来
			} else {
				if (choosedLabelList.size() < 10) {
					text.setSelected(isSelected ? false : true);
					choosedLabelList.add(bbxEntity);
					text.setTextColor(getResources().getColor(R.color.white));// 修改字体颜色
				} else {
					Toast.makeText(LabelBbxAct.this, "最多选择10个标签", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Matches each comma-separated part exactly. For example, "3,12" matches label "12" but not
	 * "1".
	 */
	private boolean isSelected(String labelId) {
		boolean isSelected = false;
		if (Utils.isNotEmpty(oldLabelIds)) {
			String[] oldLabels = oldLabelIds.split(",");
			for (int i = 0; i < oldLabels.length; i++) {
				String temp = oldLabels[i];
				if (labelId.equals(temp)) {
					return true;
				}
			}
		}
		return isSelected;
	}
}
