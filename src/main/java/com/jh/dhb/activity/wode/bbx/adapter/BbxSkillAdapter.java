/*
 * Shows a list of skill entries, one row each, with the title, the shortened detail, the price
 * with its suffix, the sales count, the like count and up to three images in a nested grid.
 * getView reuses rows through a ViewHolder kept in the view's tag. It stores the holder in a field
 * that initView then reads, so initView must run only right after getView sets it. Taps on the
 * edit button or the detail text reach the optional OnListItemClickListener with that row's
 * entity. Tapping a grid image opens ImagePagerActivity with the full image URLs and the tapped
 * index.
 */
package com.jh.dhb.activity.wode.bbx.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.dhb.R;
import com.jh.dhb.core.picturePreview.ImagePagerActivity;
import com.jh.dhb.entity.nearby.BbxSkillEntity;
import com.jh.dhb.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class BbxSkillAdapter extends BaseAdapter {
	
	private Context mContext;
	private ViewHolder viewHolder;
	private List<BbxSkillEntity> list;

	public BbxSkillAdapter(Context mContext, List<BbxSkillEntity> list) {
		this.mContext=mContext;
		this.list=list;
	}
	
	   /**
	    * Keeps the given list reference itself rather than a copy, then redraws, so later changes
	    * to that list appear on the next redraw.
	    */
	   public void updateListView(List<BbxSkillEntity> appList) {
			this.list = appList;
			notifyDataSetChanged();
		}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The id is just the position, so ids move when items are added or removed.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		// The holder is reset here, then filled from a new row or a recycled row's tag, and
		// initView reads it from this field.
		viewHolder = null;
		
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.wode_bbx_skill_adapter, null);
			
			viewHolder.gvImage=(GridView) convertView.findViewById(R.id.bbx_skill_image_grid);
			viewHolder.tvSkillTitle=(TextView) convertView.findViewById(R.id.skill_title);
			viewHolder.tvskillPrice=(TextView) convertView.findViewById(R.id.skill_price);
			viewHolder.tvSkillDetail=(TextView) convertView.findViewById(R.id.skill_detail);
			viewHolder.btnEdit=(RelativeLayout) convertView.findViewById(R.id.btn_edit);
			viewHolder.tvZan=(TextView) convertView.findViewById(R.id.tv_zan);
			viewHolder.tvSalesCount=(TextView) convertView.findViewById(R.id.sales_count);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		initView(position);
		return convertView;
	}

	private void initView(int position) {
		BbxSkillEntity bbxSkillEntity = list.get(position);
		
		String skillTitle = bbxSkillEntity.getSkilltitle();
		viewHolder.tvSkillTitle.setText(skillTitle);
		
		String skillDetail = bbxSkillEntity.getSkilldetail();
		viewHolder.tvSkillDetail.setText(Utils.formatTaskDetail(skillDetail, 120));

		String skillPrice = bbxSkillEntity.getSkillprice();
		viewHolder.tvskillPrice.setText(skillPrice+"金币"+" / "+bbxSkillEntity.getSkillpricesuffix());
		
		String salesCount = bbxSkillEntity.getSalescount();
		// An empty sales count is shown as "已售 0".
		if(Utils.isEmpty(salesCount)){
			salesCount="0";
		}
		viewHolder.tvSalesCount.setText("已售 "+salesCount);
		
		// New listeners are made on every bind so that a recycled row reports its current
		// position, not the one it was created for.
		viewHolder.btnEdit.setOnClickListener(new onViewClickListener(position));
		viewHolder.tvSkillDetail.setOnClickListener(new onViewClickListener(position));
		
		
		// urls holds the t-prefixed image URLs for the grid thumbnails, while urlList holds
		// server_url + "/" + the matching plain path for the full-size viewer. Both are added in
		// the same branch, so their indexes line up. For example, if only images 2 and 3 exist,
		// grid item 0 opens urlList entry 0, which comes from image 2.
		final ArrayList<String> urls = new ArrayList<String>();
		final ArrayList<String> urlList = new ArrayList<String>();

		if (Utils.isNotEmpty(bbxSkillEntity.getTimageurl1())) {
			urls.add(bbxSkillEntity.getTimageurl1());
			urlList.add(mContext.getString(R.string.server_url) + "/"
					+ bbxSkillEntity.getImageurl1());
		}

		if (Utils.isNotEmpty(bbxSkillEntity.getTimageurl2())) {
			urls.add(bbxSkillEntity.getTimageurl2());
			urlList.add(mContext.getString(R.string.server_url) + "/"
					+ bbxSkillEntity.getImageurl2());
		}

		if (Utils.isNotEmpty(bbxSkillEntity.getTimageurl3())) {
			urls.add(bbxSkillEntity.getTimageurl3());
			urlList.add(mContext.getString(R.string.server_url) + "/"
					+ bbxSkillEntity.getImageurl3());
		}
		
		String zanCount = bbxSkillEntity.getZancount();
		viewHolder.tvZan.setText(zanCount);
		
		// Visibility is set in both branches because rows are recycled, and a row that had images
		// must hide its grid when the new entity has none.
		if(Utils.isNotEmpty(urls)){
			viewHolder.gvImage.setVisibility(View.VISIBLE);
			viewHolder.gvImage.setSelector(new ColorDrawable(Color.TRANSPARENT));/** 选中背景设为透明 */
			SkillImageAdapter pAdapter = new SkillImageAdapter(mContext, urls);
			viewHolder.gvImage.setAdapter(pAdapter);
			viewHolder.gvImage.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
			    public void onItemClick(AdapterView<?> parent,
		                View view, int position, long id) {
					// Here position is the tapped grid item's index, which hides the row position
					// of the outer method.
					imageBrower(position, urlList);

				}
			});
		}else{
			viewHolder.gvImage.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Passes the full URL list and the starting index as the "image_urls" and "image_index"
	 * extras.
	 */
	protected void imageBrower(int position, ArrayList<String> urls2) {
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		/**image_urls 代表服务器的URl*/
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		mContext.startActivity(intent);
	}
	
	static final class ViewHolder{
		 GridView gvImage;
		 TextView tvSkillTitle;
		 TextView tvskillPrice;
		 TextView tvSkillDetail;
		 RelativeLayout btnEdit;
		 TextView tvZan;
		 TextView tvSalesCount;
	}
	
	class onViewClickListener implements View.OnClickListener{
		 private View view;
		 private int position;
		 
		 onViewClickListener(int position){
			 this.position=position;
		 }

		@Override
		public void onClick(View v) {
			handleClick(v);
		}
		
		/**
		 * Without a registered listener the click does nothing; the returned flag tells whether a
		 * listener got it, and onClick ignores it.
		 */
		private boolean handleClick(View v){
			boolean result=false;
			if(onListItemClickListener!=null){
				onListItemClickListener.onItemClick(v,list.get(position));
				result=true;
			}
			return result;
		}
		 
	 }
	/**
	 * Null until setOnListItemClickListener is called, and it is checked on every click.
	 */
	private OnListItemClickListener<BbxSkillEntity> onListItemClickListener;

	public void setOnListItemClickListener(
			OnListItemClickListener<BbxSkillEntity> onListItemClickListener) {
		this.onListItemClickListener = onListItemClickListener;
	}

	public static interface OnListItemClickListener<T> {
		void onItemClick(View view, T bbxSkillEntity);
	}
}
