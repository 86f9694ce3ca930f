/*
 * Binds a list of skill entities to list rows, inflating one row per entry and reusing row views
 * through a ViewHolder kept as the view's tag. getView inflates a row or recovers its holder into
 * the shared viewHolder field, then initView fills that holder from the entity at the position.
 * Each row shows the title, detail, price, like count and like state, sales count, and a grid of
 * up to three images; tapping a grid cell opens ImagePagerActivity at that image. Taps on the buy,
 * like and detail areas go, with the row's entity, to the single OnListItemClickListener the owner
 * sets.
 */
package com.jh.dhb.activity.bbx.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.dhb.R;
import com.jh.dhb.activity.wode.bbx.adapter.SkillImageAdapter;
import com.jh.dhb.core.picturePreview.ImagePagerActivity;
import com.jh.dhb.entity.nearby.BbxSkillEntity;
import com.jh.dhb.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 技能列表适配器
 */
public class BbxSkillAdapter extends BaseAdapter {

    /**
     * Held by reference and must be non-null, since getCount and getItem use it directly; swap it
     * through updateListView so the widget is told to redraw.
     */
    private List<BbxSkillEntity> list;
    private Context mContext;
    /**
     * Shared by getView and initView: getView points it at the current row's holder and initView
     * writes through it, so initView must run right after getView sets it.
     */
    private ViewHolder viewHolder;
    /**
     * Stays null until setOnListItemClickListener is called; taps before that are ignored.
     */
    private OnListItemClickListener<BbxSkillEntity> onListItemClickListener;

    public BbxSkillAdapter(Context context,
                           List<BbxSkillEntity> list) {
        this.mContext = context;
        this.list = list;
    }

    public void updateListView(List<BbxSkillEntity> list) {
        this.list = list;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id changes whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        viewHolder = null;
        // A null convertView means a fresh row, so the layout is inflated and each child view is
        // looked up once; recycled rows take the stored holder from the tag instead.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.bbx_skill_adapter, null);

            viewHolder.gvImage = (GridView) convertView.findViewById(R.id.bbx_skill_image_grid);
            viewHolder.tvSkillTitle = (TextView) convertView.findViewById(R.id.skill_title);
            viewHolder.tvskillPrice = (TextView) convertView.findViewById(R.id.skill_price);
            viewHolder.tvSkillDetail = (TextView) convertView.findViewById(R.id.skill_detail);
            viewHolder.btnBuyNow = (TextView) convertView.findViewById(R.id.btn_buy_now);
            viewHolder.rlDoZan = (RelativeLayout) convertView.findViewById(R.id.do_zan);
            viewHolder.rlBuyNow = (RelativeLayout) convertView.findViewById(R.id.rl_buy_now);
            viewHolder.ivZan = (ImageView) convertView.findViewById(R.id.iv_zan);
            viewHolder.tvZan = (TextView) convertView.findViewById(R.id.tv_zan);
            viewHolder.tvSalesCount = (TextView) convertView.findViewById(R.id.sales_count);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        initView(position);

        return convertView;
    }

    /**
     * Every view is set on every bind, empty cases included, because a recycled row would
     * otherwise keep the previous entity's values.
     */
    private void initView(int position) {
        final BbxSkillEntity bbxSkillEntity = list.get(position);

        String skillTitle = bbxSkillEntity.getSkilltitle();

        viewHolder.tvSkillTitle.setText(skillTitle);

        String skillDetail = bbxSkillEntity.getSkilldetail();

        viewHolder.tvSkillDetail.setText(Utils.formatTaskDetail(skillDetail, 100));

        String price = bbxSkillEntity.formatPrice();

        viewHolder.tvskillPrice.setText(price);

        // 赞的数量
        String zanCount = bbxSkillEntity.getZancount();
        String zanStatus = bbxSkillEntity.getZanstatus();

        viewHolder.tvZan.setText(zanCount);

        // zanstatus is parsed as an integer, so "1" shows the red heart, "0" or an empty value
        // shows the plain heart, and a non-numeric value throws NumberFormatException.
        if (Utils.isNotEmpty(zanStatus) && Integer.parseInt(zanStatus) > 0) {
            viewHolder.ivZan.setImageResource(R.drawable.heart_red);
        } else {
            viewHolder.ivZan.setImageResource(R.drawable.heart);
        }

        viewHolder.tvSalesCount.setText("已售 " + bbxSkillEntity.getSalescount());

        // New listeners are made on each bind so a recycled row reports its current position. All
        // three areas share one callback, and the receiver tells them apart by the clicked view.
        viewHolder.rlBuyNow.setOnClickListener(new onViewClickListener(position));
        viewHolder.rlDoZan.setOnClickListener(new onViewClickListener(position));
        viewHolder.tvSkillDetail.setOnClickListener(new onViewClickListener(position));

        // Two parallel lists: imageList holds the timageurl values shown in the grid, and urlList
        // holds the matching imageurl values, prefixed with the server_url string and a slash, for
        // the pager.
        ArrayList<String> urlList = new ArrayList<String>();
        ArrayList<String> imageList = new ArrayList<String>();

        // Each slot adds to both lists or to neither, so grid cell i matches urlList entry i. For
        // example, if only slots 1 and 3 are set, grid cell 1 opens slot 3's full URL.
        if (Utils.isNotEmpty(bbxSkillEntity.getTimageurl1())) {
            imageList.add(bbxSkillEntity.getTimageurl1());
            urlList.add(mContext.getString(R.string.server_url) + "/" + bbxSkillEntity.getImageurl1());
        }

        if (Utils.isNotEmpty(bbxSkillEntity.getTimageurl2())) {
            imageList.add(bbxSkillEntity.getTimageurl2());
            urlList.add(mContext.getString(R.string.server_url) + "/" + bbxSkillEntity.getImageurl2());
        }
        if (Utils.isNotEmpty(bbxSkillEntity.getTimageurl3())) {
            imageList.add(bbxSkillEntity.getTimageurl3());
            urlList.add(mContext.getString(R.string.server_url) + "/" + bbxSkillEntity.getImageurl3());
        }

        if (Utils.isNotEmpty(imageList)) {
            viewHolder.gvImage.setVisibility(View.VISIBLE);
            viewHolder.gvImage.setSelector(new ColorDrawable(0)); //remove selector
            SkillImageAdapter pAdapter = new SkillImageAdapter(mContext, imageList);
            viewHolder.gvImage.setAdapter(pAdapter);

            viewHolder.gvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                    // This position is the grid cell index; it shadows the row position.
                    imageBrower(position, urlList);
                }

            });
        } else {
            // Hidden so that a recycled row does not keep showing the previous entity's grid.
            viewHolder.gvImage.setVisibility(View.GONE);
        }
    }

    static final class ViewHolder {
        TextView tvSkillTitle;
        TextView tvSkillDetail;
        TextView tvskillPrice;
        TextView btnBuyNow;
        RelativeLayout rlDoZan;
        RelativeLayout rlBuyNow;
        ImageView ivZan;
        TextView tvZan;
        TextView tvSalesCount;
        GridView gvImage;
    }

    /**
     * Keeps the row position from bind time and reads the entity from the list only when the tap
     * happens.
     */
    class onViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            handleClick(v);
        }

        private View view;
        private int position;

        onViewClickListener(int position) {
            this.position = position;
        }

        /**
         * Returns whether a listener got the tap; onClick ignores the result.
         */
        private boolean handleClick(View v) {
            if (onListItemClickListener != null) {
                onListItemClickListener.onItemClick(v, list.get(position));
                return true;
            }
            return false;
        }

    }

    public void setOnListItemClickListener(
            OnListItemClickListener<BbxSkillEntity> onListItemClickListener) {
        this.onListItemClickListener = onListItemClickListener;
    }

    public interface OnListItemClickListener<T> {
        void onItemClick(View itemView, T itemData);
    }

    /**
     * Starts the pager with the full URL list and the index of the tapped image.
     */
    protected void imageBrower(int position, ArrayList<String> urls2) {
        Intent intent = new Intent(mContext, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls2);
        intent.putExtra("image_index", position);
        mContext.startActivity(intent);
    }
}
