/*
 * Backs a pinned-section friend list. getView fills a row whose views are cached in a ViewHolder,
 * getPositionForSection finds where each letter group starts, and getPinnedSectionView builds the
 * floating header for a given row. Grouping depends on the list already being ordered by
 * sortLetters, because a row shows its letter only when it is the first match found by a scan from
 * the top. The list reference is shared with the caller, so all three methods read its current
 * state.
 */
package com.jh.dhb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import base.org.dhb.frame.widget.list.PinnedSectionList;

import com.jh.dhb.R;
import com.jh.dhb.entity.FriendEntity;
import com.jh.dhb.utils.Utils;
import com.jh.dhb.utils.imageUtil.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 我的好友: rows sorted by their pinyin letter (sortLetters, set by MyFriendsAct); the first row of
 * each letter shows the letter above it. The name is the remark name when there is one.
 */
public class FriendsAdapter extends BaseAdapter {
	private Context mContext;
	private List<FriendEntity> list;

	public FriendsAdapter(Context mContext, List<FriendEntity> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public FriendEntity getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// The holder is stored as the view's tag, so recycled rows skip the findViewById lookups.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.friends_adapter, null);
			viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.friend_catalog);
			viewHolder.ivHeadPhoto = (ImageView) convertView.findViewById(R.id.friend_head_photo);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.friend_name);
			viewHolder.tvNewestTask = (TextView) convertView.findViewById(R.id.friend_newest_task);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		FriendEntity friend = list.get(position);
		// Example: with sortLetters A, A, B, rows 0 and 2 show their letter and row 1 hides it,
		// because getPositionForSection finds A at 0 and B at 2. A null letter never shows a
		// header. Each bind rescans from the top, so the cost is linear in the list size.
		String letter = friend.getSortLetters();
		// 该分组的第一行显示字母
		if (letter != null && position == getPositionForSection(letter.charAt(0))) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(letter);
		} else {
			// Hiding it here is needed because a recycled row may still show a header from its
			// previous position.
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		// An empty remark name, as Utils.isEmpty judges it, falls back to the friend's own name.
		// The second line prefers the newest task, formatted by Utils.formatTaskDetail with 20,
		// and otherwise shows the school name.
		viewHolder.tvName.setText(Utils.isEmpty(friend.getRemarkName()) ? friend.getFriendName() : friend.getRemarkName());
		viewHolder.tvNewestTask.setText(Utils.isNotEmpty(friend.getNewestTaskDetail())
				? Utils.formatTaskDetail(friend.getNewestTaskDetail(), 20) : friend.getSchoolName());
		String headPhotoUrl = friend.getHeadPhotoUrl();
		if (Utils.isNotEmpty(headPhotoUrl)) {
			ImageLoader.getInstance().displayImage(mContext.getResources().getString(R.string.server_url) + "/"
					+ headPhotoUrl, viewHolder.ivHeadPhoto, ImageOptions.getHeadPhotoLoadOption(0));
		} else {
			viewHolder.ivHeadPhoto.setImageResource(R.drawable.head_photo);
		}
		return convertView;
	}

	/**
	 * 字母 section 第一次出现的位置，没有时 -1
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < list.size(); i++) {
			String letter = list.get(i).getSortLetters();
			// Compares the upper-cased first character with section as a char code: section 'B'
			// (66) matches letters starting with "b" or "B". Null letters are skipped.
			if (letter != null && letter.toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 固定在列表顶部的分组头：显示第 position 行所在分组的字母
	 */
	public View getPinnedSectionView(int position, PinnedSectionList listView) {
		// A new header view is inflated on every call; none is reused.
		TextView tvLetter = (TextView) LayoutInflater.from(mContext).inflate(R.layout.friends_section_item, null);
		// Out-of-range positions, such as the -1 that getPositionForSection can return, leave the
		// header text as inflated.
		if (position >= 0 && position < list.size()) {
			tvLetter.setText(list.get(position).getSortLetters());
		}
		return tvLetter;
	}

	/**
	 * Holds the four row views, found once per inflated row.
	 */
	static final class ViewHolder {
		TextView tvLetter;
		ImageView ivHeadPhoto;
		TextView tvName;
		TextView tvNewestTask;
	}
}
