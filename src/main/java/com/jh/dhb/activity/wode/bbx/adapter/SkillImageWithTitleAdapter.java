/*
 * Turns a list of skill JSON strings into grid cells. Each bind parses its string into a
 * BbxSkillEntity with AliJsonHelper, sets the title through Utils.trimString with a limit of 8,
 * and loads one picture. The list holds raw strings, so parsing is repeated on every getView call,
 * and getItem returns the unparsed JSON.
 */
package com.jh.dhb.activity.wode.bbx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.dhb.R;
import com.jh.dhb.entity.nearby.BbxSkillEntity;
import com.jh.dhb.utils.AliJsonHelper;
import com.jh.dhb.utils.Utils;
import com.jh.dhb.utils.imageUtil.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 附近帮帮侠的技能: each item is one skill as the server's raw JSON; a cell shows its first
 * thumbnail (loaded from server_url) with the skill title under it.
 */
public class SkillImageWithTitleAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<String> skillList;
	private String baseUrl;

	public SkillImageWithTitleAdapter(Context mContext, ArrayList<String> skillList) {
		this.mContext = mContext;
		this.skillList = skillList;
		// The base address ends with "/" so the stored relative paths can be appended directly.
		baseUrl = mContext.getResources().getString(R.string.server_url) + "/";
	}

	public int getCount() {
		return skillList.size();
	}

	public Object getItem(int position) {
		return skillList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.skill_image_title_item, null);
		}
		ImageView ivImage = (ImageView) convertView.findViewById(R.id.skill_image);
		TextView tvTitle = (TextView) convertView.findViewById(R.id.skill_title);
		BbxSkillEntity skill = AliJsonHelper.parseJavaObject(skillList.get(position), BbxSkillEntity.class);
		tvTitle.setText(Utils.trimString(skill.getSkilltitle(), 8));
		// timageurl1 is preferred; imageurl1 is used when Utils.isNotEmpty rejects it.
		String url = Utils.isNotEmpty(skill.getTimageurl1()) ? skill.getTimageurl1() : skill.getImageurl1();
		// With neither path set, the local loading_faild2 image is shown, which also clears
		// whatever picture a recycled cell held.
		if (Utils.isNotEmpty(url)) {
			ImageLoader.getInstance().displayImage(baseUrl + url, ivImage, ImageOptions.getImageLoadOption());
		} else {
			ivImage.setImageResource(R.drawable.loading_faild2);
		}
		return convertView;
	}
}
