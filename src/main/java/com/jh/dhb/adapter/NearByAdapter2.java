/*
 * Binds nearby-user entries to RecyclerView rows that show name, sex, distance, photo, rating,
 * sales and skill counts, and a grid of skill images. Rows are created in onCreateViewHolder and
 * filled in onBindViewHolder. The non-static ViewHolder reads the adapter's list and its
 * onItemClickListener. A tap on the row, or on any cell of its skill grid, is reported to that
 * listener together with the row's customer entry.
 */
package com.jh.dhb.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.org.dhb.frame.widget.button.FlexibleRatingBar;

import com.jh.dhb.R;
import com.jh.dhb.activity.wode.bbx.adapter.SkillImageWithTitleAdapter;
import com.jh.dhb.entity.FriendEntity;
import com.jh.dhb.entity.NearByCustomerInfo;
import com.jh.dhb.utils.Utils;
import com.jh.dhb.utils.imageUtil.ImageOptions;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近的人列表Adapter
 */
public class NearByAdapter2 extends RecyclerView.Adapter<NearByAdapter2.ViewHolder> {

    private List<NearByCustomerInfo> list;
    private Context mContext;
    /**
     * Supplied by the caller rather than opened here, and queried on every bind to find friend
     * records.
     */
    private DbUtils db;

    public NearByAdapter2(List<NearByCustomerInfo> list, Context context, DbUtils db) {
        this.list = list;
        this.db = db;
        this.mContext = context;
    }


    @Override
    public NearByAdapter2.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent but without attaching, so RecyclerView can add the view itself
        // and the layout params match the parent.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.nearby_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NearByAdapter2.ViewHolder viewHolder, int position) {
        // The display name follows this order: a non-empty friend remark name, then the friend
        // name, then the customer name. The result is trimmed to 12 by Utils.trimString.
        NearByCustomerInfo customerInfo = list.get(position);
        // 如果是好友，则显示好友备注，否则显示用户名
        try {
            FriendEntity friendEntity = db.findFirst(Selector.from(FriendEntity.class)
                    .where("friendUserId", "=", customerInfo.getCustomerid()));
            String customerName = null;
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
        // An empty sex value is shown with the male icon.
        if (Utils.isEmpty(Sex) || Sex.equals("男")) {
            viewHolder.ivSex.setImageResource(R.drawable.ic_sex_male);
        } else {
            viewHolder.ivSex.setImageResource(R.drawable.ic_sex_female);
        }
        // 显示距离
        String distance = customerInfo.getDistance();
        if (Utils.isNotEmpty(distance)) {
            // Same distance formatting as the ListView adapter. A value of 100 to 999 is shown as
            // an integer, 1000 or more shows "999", and a smaller value keeps its raw string;
            // "2400" becomes "999km".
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

        // 显示头像
        String imageUrl = customerInfo.getHeadphotourl();
        if (Utils.isNotEmpty(imageUrl)) {
            ImageLoader.getInstance().displayImage(mContext.getString(R.string.server_url) + "/" + imageUrl, viewHolder.ivHeadPhoto,
                    ImageOptions.getHeadPhotoLoadOption(100));
        } else {
            viewHolder.ivHeadPhoto.setImageResource(R.drawable.head_photo);
        }

        //显示BBX指数
        viewHolder.rbBbxGrade.setRating(Float.parseFloat(customerInfo.getBbxgrade()));

        //显示销售数
        viewHolder.tvSalesCount.setText(customerInfo.formatSalesCount());

        //显示技能数
        viewHolder.tvSkillCount.setText(customerInfo.formatSkillCount());

        //显示宣传图片
        ArrayList<String> imageList = customerInfo.getSkillList();
        // A new SkillImageWithTitleAdapter is built on every bind, so a recycled row's grid always
        // shows this entry's images. An empty list hides the grid instead.
        if (Utils.isNotEmpty(imageList)) {
            viewHolder.gvImage.setVisibility(View.VISIBLE);
            // A transparent selector removes the grid's default highlight when a cell is pressed.
            viewHolder.gvImage.setSelector(new ColorDrawable(Color.TRANSPARENT));
            SkillImageWithTitleAdapter pAdapter = new SkillImageWithTitleAdapter(mContext, imageList);
            viewHolder.gvImage.setAdapter(pAdapter);
        }else{
            viewHolder.gvImage.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }


    /**
     * Inner, not static, so click handling can read the adapter's list and onItemClickListener.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        //顾客名字
        TextView tvCustomerName;
        //离我距离
        TextView tvDistance;
        //头像
        ImageView ivHeadPhoto;
        //性别
        ImageView ivSex;
        //宣传图
        GridView gvImage;
        //BBX指数
        TextView tvBbxGrade;
        FlexibleRatingBar rbBbxGrade;
        //宣传图布局
        LinearLayout llImage;
        //销售数
        TextView tvSalesCount;
        //技能数
        TextView tvSkillCount;

        public ViewHolder(View itemView) {
            super(itemView);
            // The whole row is the click target, and onClick routes it to handleClick.
            itemView.setOnClickListener(this);
            tvCustomerName = (TextView) itemView.findViewById(R.id.customer_name);
            tvDistance = (TextView) itemView.findViewById(R.id.distance);
            ivHeadPhoto = (ImageView) itemView.findViewById(R.id.head_photo);
            ivSex = (ImageView) itemView.findViewById(R.id.sex);
            gvImage = (GridView) itemView.findViewById(R.id.bbx_skill_image_grid);
            tvBbxGrade = (TextView) itemView.findViewById(R.id.tv_bbx_grade);
            rbBbxGrade = (FlexibleRatingBar) itemView.findViewById(R.id.bbx_grade);
            llImage = (LinearLayout) itemView.findViewById(R.id.ll_image);
            tvSalesCount = (TextView) itemView.findViewById(R.id.sales_count);
            tvSkillCount = (TextView) itemView.findViewById(R.id.skill_count);
            // Taps on grid cells would otherwise be consumed by the GridView, so they are
            // forwarded as clicks on this row's item.
            gvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The view passed on is the tapped grid cell, but the item is still the row's
                    // customer.
                    handleClick(view,false);

                }
            });
        }

        @Override
        public void onClick(View v) {
            handleClick(v,false);
        }

        /**
         * Returns true only if the listener was called. isLongClick is always false from the two
         * callers shown.
         */
        private boolean handleClick(View v,boolean isLongClick){
            boolean result = false;
            // getAdapterPosition is NO_POSITION while the item is removed or awaiting layout, and
            // indexing the list with it would fail, so that click is dropped.
            if(onItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION){
                onItemClickListener.onItemClick(v,list.get(getAdapterPosition()),isLongClick);
                result = true;
            }
            return result;
        }
    }

    /**
     * May stay null, in which case clicks are ignored.
     */
    private OnItemClickListener<NearByCustomerInfo> onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener<NearByCustomerInfo> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Generic so the callback receives the bound item directly, here a NearByCustomerInfo, along
     * with the clicked view.
     */
    public interface OnItemClickListener <T>{
        void onItemClick(View v, T item, boolean isLongClick);
    }
}
