/*
 * Binds a list of SkillOrderDescEntity orders into RecyclerView rows from the buyer's side. Each
 * row shows the skill image, the name and photo of the other party, price and count, a total
 * computed here, and the status as coloured text. Confirm and refuse buttons get their labels and
 * visibility from the buyer-side UtilsBbx helpers, chosen by status. Taps on the chat, confirm,
 * refuse and detail views of any row all go through ViewHolder.handleClick to one
 * OnItemClickListener. That listener receives the tapped view so it can tell the actions apart.
 */
package com.jh.dhb.activity.bbx.order.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.dhb.R;
import com.jh.dhb.activity.bbx.UtilsBbx;
import com.jh.dhb.entity.nearby.SkillOrderDescEntity;
import com.jh.dhb.utils.Utils;
import com.jh.dhb.utils.imageUtil.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BoughtSkillAdapter extends RecyclerView.Adapter<BoughtSkillAdapter.ViewHolder> {

    /**
     * This is the caller's list itself, not a copy. Item count and click lookups read it live, so
     * any change to it must be followed by a notify call on this adapter.
     */
    private List<SkillOrderDescEntity> list;
    /**
     * Null until setOnItemClickListener is called; taps before then are ignored.
     */
    private OnItemClickListener<SkillOrderDescEntity> onItemClickListener;
    private Context mContext;

    public BoughtSkillAdapter(List<SkillOrderDescEntity> list, Context context) {
        this.list = list;
        this.mContext = context;
    }

    @Override
    public BoughtSkillAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bbx_bought_skill_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BoughtSkillAdapter.ViewHolder viewHolder, final int position) {
        SkillOrderDescEntity skillOrderDescEntity = list.get(position);
        // Image URL is the server_url string, a slash and the entity's path, so imageurl1 is
        // expected to be relative to the server root.
        ImageLoader.getInstance().displayImage(mContext.getString(R.string.server_url) + "/"+skillOrderDescEntity.getImageurl1(),
                viewHolder.ivSkillImage);
        String bbxName = skillOrderDescEntity.getBbxname();
        // Utils.trimString shortens the texts to fixed lengths: 10 for the name, 12 for the title,
        // 35 for the detail.
        viewHolder.tvBbxName.setText(Utils.trimString(bbxName,10));
        viewHolder.tvSkillTitle.setText(Utils.trimString(skillOrderDescEntity.getSkilltitle(),12));
        viewHolder.tvSkillDetail.setText(Utils.trimString(skillOrderDescEntity.getSkilldetail(), 35));
        String price = skillOrderDescEntity.getPrice();
        viewHolder.tvSkillPrice.setText(price+" 金币");
        String buyCount = skillOrderDescEntity.getBuycount();
        viewHolder.tvBuyCount.setText("X "+ buyCount);
        String imageUrl = skillOrderDescEntity.getSaleheadphotourl();
        // Both branches set the photo because a recycled holder would otherwise keep the previous
        // row's picture; rows with no URL get the bundled placeholder.
        if (Utils.isNotEmpty(imageUrl)) {
            ImageLoader.getInstance().displayImage(mContext.getString(R.string.server_url) + "/"+imageUrl,
                    viewHolder.ivHeadPhoto, ImageOptions.getHeadPhotoLoadOption(100));
        } else {
            viewHolder.ivHeadPhoto.setImageResource(R.drawable.head_photo);
        }
        String leaveMsg = skillOrderDescEntity.getLeavemsg();
        // Visibility is set in both branches so that a recycled row hidden for an empty message is
        // shown again for one with text.
        if (Utils.isEmpty(leaveMsg)) {
            viewHolder.tvLeaveMsg.setVisibility(View.GONE);
        }else {
            viewHolder.tvLeaveMsg.setVisibility(View.VISIBLE);
            viewHolder.tvLeaveMsg.setText("留言："+leaveMsg);
        }
        viewHolder.tvTotalCount.setText("共计"+buyCount+"个商品");
        // Total is price times count as ints, e.g. price "15" and count "3" give "45". A null or
        // non-numeric value makes parseInt throw NumberFormatException, and a product above
        // Integer.MAX_VALUE wraps around.
        String totalPay = String.valueOf(Integer.parseInt(price)*Integer.parseInt(buyCount));
        viewHolder.tvTotalPay.setText("合计："+totalPay+"金币");
        String orderStatus = skillOrderDescEntity.getStatus();
        viewHolder.tvOrderStatus.setText(UtilsBbx.getOrderStatusZh(orderStatus));
        // The status is used twice: as display text, and parsed to an int to pick the colour
        // resource. It must therefore be numeric, or parseInt throws.
        viewHolder.tvOrderStatus.setTextColor(mContext.getResources().getColor
                (UtilsBbx.getOrderStatusColorId(Integer.parseInt(orderStatus))));
        viewHolder.btnConfirm.setText(UtilsBbx.getBuyConfirmBtnText(orderStatus));
        // Confirm and refuse labels and visibility all come from the same status, and each is set
        // on every bind so recycled rows never keep an old state.
        Boolean showConfirm = UtilsBbx.getBuyConfirmBtnIsShow(orderStatus);
        if (showConfirm) {
            viewHolder.btnConfirm.setVisibility(View.VISIBLE);
        }else {
            viewHolder.btnConfirm.setVisibility(View.GONE);
        }
        viewHolder.btnRefuse.setText(UtilsBbx.getBuyRefuseBtnText(orderStatus));
        Boolean showRefuse = UtilsBbx.getBuyRefuseBtnIsShow(orderStatus);
        if (showRefuse) {
            viewHolder.btnRefuse.setVisibility(View.VISIBLE);
        }else {
            viewHolder.btnRefuse.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnItemClickListener(OnItemClickListener<SkillOrderDescEntity> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View actionView, View view, T skillOrderDescEntity, int position, boolean isLongClick);
    }

    /**
     * Caches the row's views once per holder and serves as the click listener for four of them.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView btnChat;
        ImageView ivSkillImage, ivHeadPhoto;
        TextView tvSkillTitle, tvSkillDetail, tvSkillPrice, tvBuyCount, tvTotalCount, tvTotalPay, tvLeaveMsg, tvBbxName;
        TextView tvOrderStatus;
        TextView btnConfirm, btnRefuse;
        LinearLayout btnDetail;

        public ViewHolder(View itemView) {
            super(itemView);
            btnChat = (TextView) itemView.findViewById(R.id.begin_chat);
            btnConfirm = (TextView) itemView.findViewById(R.id.btn_confirm);
            btnRefuse = (TextView) itemView.findViewById(R.id.btn_refuse);
            btnDetail = (LinearLayout) itemView.findViewById(R.id.ll_detail);
            // Listeners are attached once per holder rather than per bind, so the row's position
            // is looked up at tap time instead of being captured.
            btnChat.setOnClickListener(this);
            btnConfirm.setOnClickListener(this);
            btnDetail.setOnClickListener(this);
            btnRefuse.setOnClickListener(this);
            ivSkillImage = (ImageView) itemView.findViewById(R.id.iv_skill_image);
            ivHeadPhoto = (ImageView) itemView.findViewById(R.id.head_photo);
            tvSkillTitle = (TextView) itemView.findViewById(R.id.tv_skill_title);
            tvSkillDetail = (TextView) itemView.findViewById(R.id.tv_skill_detail);
            tvOrderStatus = (TextView) itemView.findViewById(R.id.tv_order_status);
            tvSkillPrice = (TextView) itemView.findViewById(R.id.tv_skill_price);
            tvBuyCount = (TextView) itemView.findViewById(R.id.buy_count);
            tvTotalCount = (TextView) itemView.findViewById(R.id.total_count);
            tvTotalPay = (TextView) itemView.findViewById(R.id.total_pay);
            tvLeaveMsg = (TextView) itemView.findViewById(R.id.leave_msg);
            tvBbxName = (TextView) itemView.findViewById(R.id.tv_bbx_name);
        }

        @Override
        public void onClick(View v) {
            handleClick(v, false);
        }

        private boolean handleClick(View actionView, boolean isLongClick) {
            boolean handled = false;
            // NO_POSITION is returned while the row is being removed or the adapter is updating;
            // such taps are dropped.
            int position = getAdapterPosition();
            if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                // actionView is the tapped child (chat, confirm, refuse or detail), while itemView
                // is the whole row. isLongClick is false here because handleClick is only reached
                // from onClick.
                onItemClickListener.onItemClick(actionView, itemView, list.get(position), position, isLongClick);
                handled = true;
            }
            return handled;
        }
    }
}
