/*
 * Backs a ListView of nearby users, filling one recycled row per NearByCustomerInfo. The row's
 * name comes from the local friend table when the user is a friend, and the other fields come from
 * the entry itself. getView binds the row's views into the shared viewHolder field. It then calls
 * showLabelViews, which reads that same field, so the helper only works right after getView has
 * set it.
 */
package com.jh.dhb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.dhb.R;
import com.jh.dhb.entity.FriendEntity;
import com.jh.dhb.entity.NearByCustomerInfo;
import com.jh.dhb.utils.Utils;
import com.jh.dhb.utils.dbutils.DHBDbUtils;
import com.jh.dhb.utils.imageUtil.ImageOptions;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 附近的人列表Adapter
 */
public class NearByAdapter extends BaseAdapter {

	/**
	 * Replaced as a whole by updateListView; getCount and getView read it directly, so it must not
	 * be null.
	 */
	private List<NearByCustomerInfo> list = null;
	private Context mContext;
	/**
	 * Holds the holder of the row currently being bound, so showLabelViews can reach it without a
	 * parameter; it is overwritten on each getView call.
	 */
	private ViewHolder viewHolder;
	/**
	 * Opened once from the adapter's context and used in every getView call to look up the friend
	 * record for the row's customer.
	 */
	private DbUtils db;

	public NearByAdapter(Context mContext, List<NearByCustomerInfo> list) {
		this.mContext = mContext;
		this.list = list;
		db = DHBDbUtils.getDb(mContext);
	}
	
	/**
	 * Swaps in a new list reference and calls notifyDataSetChanged so the ListView asks for every
	 * visible row again.
	 */
	public void updateListView(List<NearByCustomerInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * The position doubles as the id, so ids are stable only while the list order is unchanged.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A row view is inflated only when the ListView has none to recycle; otherwise its holder is
	 * taken back from the view tag set below.
	 */
	public View getView(final int position, View view, ViewGroup arg2) {
		viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.nearby_adapter, null);
			viewHolder.tvCustomerName = (TextView) view.findViewById(R.id.customer_name);
			viewHolder.tvSchool = (TextView) view.findViewById(R.id.school);
			viewHolder.tvSignnature = (TextView) view.findViewById(R.id.signnature);
			viewHolder.tvDistance = (TextView) view.findViewById(R.id.distance);
			viewHolder.ivHeadPhoto = (ImageView) view.findViewById(R.id.head_photo);
			viewHolder.ivSex = (ImageView) view.findViewById(R.id.sex);
			viewHolder.ivBbx = (ImageView) view.findViewById(R.id.bbx);
			viewHolder.tvLabel1 = (TextView) view.findViewById(R.id.bbx_lable_1);
			viewHolder.tvLabel2 = (TextView) view.findViewById(R.id.bbx_lable_2);
			viewHolder.tvLabel3 = (TextView) view.findViewById(R.id.bbx_lable_3);
			viewHolder.tvLabel4 = (TextView) view.findViewById(R.id.bbx_lable_4);
			// Storing the holder on the view lets a recycled row skip the findViewById calls.
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		NearByCustomerInfo customerInfo = list.get(position);
		// 如果是好友，则显示好友备注，否则显示用户名
		try {
			// Matches the customer's id against friendUserId and takes the first hit, so a friend
			// record exists only if this user is already a friend.
			FriendEntity friendEntity = db.findFirst(Selector.from(FriendEntity.class)
					.where("friendUserId", "=", customerInfo.getCustomerid()));
			String customerName = null;
			// A friend's non-empty remark name wins over the friend name; for non-friends the
			// server-supplied customer name is used.
			if (Utils.isNotEmpty(friendEntity)) {
				if (Utils.isEmpty(friendEntity.getRemarkName())) {
					customerName = friendEntity.getFriendName();
				} else {
					customerName = friendEntity.getRemarkName();
				}
			} else {
				customerName = customerInfo.getCustomername();
			}
			customerName = Utils.trimString(customerName, 12);
			viewHolder.tvCustomerName.setText(customerName);
		} catch (Exception e) {
		}
		// 显示性别
		String Sex = customerInfo.getSex();
		// An empty sex value falls back to the male icon, as does the matching value; any other
		// value shows the female icon.
		if (Utils.isEmpty(Sex) || Sex.equals("男")) {
			viewHolder.ivSex.setImageResource(R.drawable.ic_sex_male);
		} else {
			viewHolder.ivSex.setImageResource(R.drawable.ic_sex_female);
		}
		// 显示是否是BBX
		if (customerInfo.getIsabpp().equals("1")) {
			viewHolder.ivBbx.setVisibility(View.GONE);
		} else {
			viewHolder.ivBbx.setVisibility(View.GONE);
		}
		// 显示距离
		String distance = customerInfo.getDistance();
		if (Utils.isNotEmpty(distance)) {
			// The distance string is truncated to an int to pick a format. For example, "356.7"
			// gives 356 and shows "356km", and "1500" is capped to "999km". Under 100, such as
			// "12.5", the original string is kept and shows "12.5km".
			int temp = (int) Float.parseFloat(distance);
			if (temp >= 100 && temp < 1000) {
				distance = String.valueOf(temp);
			} else if (temp >= 1000) {
				distance = "999";
			}
			viewHolder.tvDistance.setText(new StringBuilder(distance).append("km").toString());
		} else {
			viewHolder.tvDistance.setText("");
		}
		// 显示毕业院校
		String school = customerInfo.getSchoolname();
		if (Utils.isNotEmpty(school)) {
			viewHolder.tvSchool.setText(school);
		} else {
			viewHolder.tvSchool.setText("未知");
		}
		// 显示签名
		String signature = customerInfo.getSignature();
		if (Utils.isNotEmpty(signature)) {
			viewHolder.tvSignnature.setText(Utils.trimString(signature, 15));
		} else {
			viewHolder.tvSignnature.setText("此人很懒，什么也没留下");
		}
		// 显示头像
		String imageUrl = customerInfo.getHeadphotourl();
		if (Utils.isNotEmpty(imageUrl)) {
			// The stored photo path is relative, so it is joined to the server_url string resource
			// with a slash before loading.
			ImageLoader.getInstance().displayImage(mContext.getString(R.string.server_url) + "/" + imageUrl, viewHolder.ivHeadPhoto,
					ImageOptions.getHeadPhotoLoadOption(100));
		} else {
			viewHolder.ivHeadPhoto.setImageResource(R.drawable.head_photo);
		}
		// 显示标签
		String labelNames = customerInfo.getLabelnames();
		// Uses the viewHolder field, which must already point at this row's holder.
		showLabelViews(labelNames);

		return view;
	}

	/**
	 * 显示标签
	 * 
	 * @param labelNames
	 */
	private void showLabelViews(String labelNames) {
		// All four labels are hidden first, because a recycled row may still show labels from its
		// previous item.
		viewHolder.tvLabel1.setVisibility(View.GONE);
		viewHolder.tvLabel2.setVisibility(View.GONE);
		viewHolder.tvLabel3.setVisibility(View.GONE);
		viewHolder.tvLabel4.setVisibility(View.GONE);
		if (Utils.isNotEmpty(labelNames)) {
			String[] temp = labelNames.split(",");
			// Tokens of the comma-separated list fill labels one to four in order, and tokens past
			// the fourth are ignored. For example, "a,b,c,d,e" shows a to d.
			for (int i = 0; i < temp.length; i++) {
				String labelName = temp[i];
				if (i + 1 == 1) {
					viewHolder.tvLabel1.setVisibility(View.VISIBLE);
					viewHolder.tvLabel1.setText(labelName);
				}
				if (i + 1 == 2) {
					viewHolder.tvLabel2.setVisibility(View.VISIBLE);
					viewHolder.tvLabel2.setText(labelName);
				}
				if (i + 1 == 3) {
					viewHolder.tvLabel3.setVisibility(View.VISIBLE);
					viewHolder.tvLabel3.setText(labelName);
				}
				if (i + 1 == 4) {
					viewHolder.tvLabel4.setVisibility(View.VISIBLE);
					viewHolder.tvLabel4.setText(labelName);
				}
			}
			viewHolder.tvLabel1.setVisibility(View.VISIBLE);
			return;
		}
	}

	/**
	 * ViewHolder
	 */
	static final class ViewHolder {
		TextView tvCustomerName;
		TextView tvSchool;
		TextView tvSignnature;
		TextView tvDistance;
		ImageView ivHeadPhoto;
		ImageView ivSex;
		ImageView ivBbx;
		TextView tvLabel1;
		TextView tvLabel2;
		TextView tvLabel3;
		TextView tvLabel4;
	}

}
