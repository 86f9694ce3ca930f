/*
 * Binds a LinkedList of skill entities to rows that also show the seller, reusing row views
 * through a ViewHolder kept as the view's tag. getView inflates a row or recovers its holder into
 * the shared viewHolder field, and initViews then fills that holder from the entity at the
 * position. A row shows the head photo, loaded through the universal ImageLoader from the
 * server_url string, the sex icon, the name, the title, the detail, the price, the like, sales and
 * visit counts, a delivery label, and up to three images. Tapping the whole row sends the entity
 * to the owner's OnListItemClickListener, and tapping an image opens ImagePagerActivity at that
 * image.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.dhb.R;
import com.jh.dhb.activity.wode.bbx.adapter.SkillImageAdapter;
import com.jh.dhb.core.picturePreview.ImagePagerActivity;
import com.jh.dhb.entity.nearby.BbxSkillEntity;
import com.jh.dhb.utils.Utils;
import com.jh.dhb.utils.imageUtil.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedList;

public class FindSkillAdapter extends BaseAdapter {

    /**
     * Must be non-null before the widget asks for a count; get(position) on a LinkedList walks the
     * nodes, so each bind costs time in proportion to the position.
     */
    private LinkedList<BbxSkillEntity> list = null;
    private Context mContext;
    /**
     * Written by getView and read by initViews, so initViews is only valid right after getView has
     * set it for the same row.
     */
    private ViewHolder viewHolder;
    /**
     * Null until setOnListItemClickListener is called; row taps before then do nothing.
     */
    private OnListItemClickListener<BbxSkillEntity> onListItemClickListener;

    public FindSkillAdapter(Context context,
                            LinkedList<BbxSkillEntity> list) {
        this.mContext = context;
        this.list = list;
    }

    /**
     * Replaces the list reference and redraws, so the count and rows match the new data.
     */
    public void updateListView(LinkedList<BbxSkillEntity> list) {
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
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        viewHolder = null;
        // Fresh rows inflate the layout and look up each child once; recycled rows reuse the
        // holder from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.bbx_find_skill_adapter, null);

            viewHolder.ivHeadPhoto = (ImageView) convertView.findViewById(R.id.head_photo);
            viewHolder.ivSex = (ImageView) convertView.findViewById(R.id.sex);
            viewHolder.tvCustomerName = (TextView) convertView.findViewById(R.id.customer_name);
            viewHolder.gvImage = (GridView) convertView.findViewById(R.id.bbx_skill_image_grid);
            viewHolder.tvSkillTitle = (TextView) convertView.findViewById(R.id.skill_title);
            viewHolder.tvskillPrice = (TextView) convertView.findViewById(R.id.skill_price);
            viewHolder.tvSkillDetail = (TextView) convertView.findViewById(R.id.skill_detail);
            viewHolder.tvZan = (TextView) convertView.findViewById(R.id.tv_zan);
            viewHolder.tvSales = (TextView) convertView.findViewById(R.id.tv_sales);
            viewHolder.tvVisit = (TextView) convertView.findViewById(R.id.tv_visit);
            viewHolder.tvNeedPost = (TextView) convertView.findViewById(R.id.tv_needpost);

            viewHolder.llParent = (LinearLayout) convertView.findViewById(R.id.ll_parent);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        initViews(position);

        return convertView;

    }


    /**
     * Every view is reset on each bind, because rows are recycled and would otherwise show the
     * last entity's data.
     */
    public void initViews(int position) {
        final BbxSkillEntity bbxSkillEntity = list.get(position);

        // A new listener per bind ties the recycled row to its current position.
        viewHolder.llParent.setOnClickListener(new onViewClickListener(position));

        String headPhotoUrl = bbxSkillEntity.getHeadphotourl();

        // Without a head photo path the default drawable is set explicitly, which also replaces
        // any photo left in a recycled row.
        if (Utils.isNotEmpty(headPhotoUrl)) {
            ImageLoader.getInstance().displayImage(mContext.getString(R.string.server_url) + "/" + headPhotoUrl, viewHolder.ivHeadPhoto, ImageOptions.getHeadPhotoLoadOption(100));
        } else {
            viewHolder.ivHeadPhoto.setImageResource(R.drawable.head_photo);
        }

        String customerName = bbxSkillEntity.getCustomername();

        viewHolder.tvCustomerName.setText(customerName);

        String sex = bbxSkillEntity.getSex();
        // An empty sex or "男" gives the male icon, and any other value gives the female icon.
        if (Utils.isEmpty(sex) || sex.equals("男")) {
            viewHolder.ivSex.setImageResource(R.drawable.ic_sex_male);
        } else {
            viewHolder.ivSex.setImageResource(R.drawable.ic_sex_female);
        }

        String skillTitle = bbxSkillEntity.getSkilltitle();

        viewHolder.tvSkillTitle.setText(skillTitle);

        String skillDetail = bbxSkillEntity.getSkilldetail();

        viewHolder.tvSkillDetail.setText(Utils.formatTaskDetail(skillDetail, 100));

        String price = bbxSkillEntity.formatPrice();

        viewHolder.tvskillPrice.setText(price);

        // 赞、销量、访问的数量
        String zanCount = bbxSkillEntity.getZancount();
        String salesCount = bbxSkillEntity.getSalescount();
        String visitCount = bbxSkillEntity.getVisitcount();

        // The counts are shown as the entity supplies them, with no parsing, so non-numeric text
        // does not fail here.
        viewHolder.tvZan.setText(zanCount);
        viewHolder.tvSales.setText(salesCount);
        viewHolder.tvVisit.setText(visitCount);

        String needPost = bbxSkillEntity.getNeedpost();

        // Only the exact string "1" shows "邮寄"; null, empty or any other value shows "线上".
        if ("1".equals(needPost)) {
            viewHolder.tvNeedPost.setText("邮寄");
        } else {
            viewHolder.tvNeedPost.setText("线上");
        }

        // imageList feeds the grid with timageurl values, and urlList holds the matching imageurl
        // values with the server_url string and a slash in front, for the pager.
        ArrayList<String> urlList = new ArrayList<String>();
        ArrayList<String> imageList = new ArrayList<String>();

        // Each slot adds to both lists or to neither, which keeps them aligned: with slots 2 and 3
        // set, grid cell 0 opens slot 2's full URL and cell 1 opens slot 3's.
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
            SkillImageAdapter pAdapter = new SkillImageAdapter(mContext,
                    imageList);
            viewHolder.gvImage.setAdapter(pAdapter);

            viewHolder.gvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                    // This position is the grid cell index, not the row position.
                    imageBrower(position, urlList);
                }

            });
        } else {
            // Hiding the grid stops a recycled row from keeping the previous entity's images.
            viewHolder.gvImage.setVisibility(View.GONE);
        }

    }

    static final class ViewHolder {
        ImageView ivHeadPhoto;
        ImageView ivSex;
        TextView tvCustomerName;
        GridView gvImage;
        TextView tvSkillTitle;
        TextView tvSkillDetail;
        TextView tvskillPrice;
        TextView tvZan;
        TextView tvSales;
        TextView tvVisit;
        TextView tvNeedPost;
        LinearLayout llParent;
    }

    /**
     * Keeps the row position from bind time and looks up the entity only when the tap happens, so
     * the lookup uses the list that is current at that moment.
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
         * Returns true only when a listener received the tap; onClick does not use the value.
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

    /**
     * Receives the tapped view and the row's entity.
     */
    public interface OnListItemClickListener<T> {
        void onItemClick(View itemView, T itemData);
    }

    /**
     * Passes the full URL list under "image_urls" and the tapped index under "image_index" to the
     * pager activity.
     */
    protected void imageBrower(int position, ArrayList<String> urls2) {
        Intent intent = new Intent(mContext, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls2);
        intent.putExtra("image_index", position);
        mContext.startActivity(intent);
    }
}
