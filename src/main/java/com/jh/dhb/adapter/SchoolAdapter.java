/*
 * Backs a list with one row per SchoolEntity. getView reuses the row view when given one and sets
 * only its school_name text from the entry at that position.
 */
package com.jh.dhb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jh.dhb.R;
import com.jh.dhb.entity.SchoolEntity;

import java.util.List;

/**
 * 院校搜索结果: one school name per row (SchoolAct also adds hint rows with no schoolId).
 */
public class SchoolAdapter extends BaseAdapter {
	private Context mContext;
	private List<SchoolEntity> list;

	public SchoolAdapter(Context mContext, List<SchoolEntity> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * Ids are list positions, not school ids, so they shift when entries are added or removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.school_adapter, null);
		}
		((TextView) convertView.findViewById(R.id.school_name)).setText(list.get(position).getSchoolName());
		return convertView;
	}
}
