/*
 * Binds address entries to the base radio-list rows: each row shows the receiver name, phone
 * number and formatted address, and the row whose isdefault is "1" gets a checked radio and a
 * highlighted label. Clicks on the delete, edit, update, radio and default controls all go to one
 * registered listener, which receives the clicked view, the AddressInfo and its position. This
 * adapter keeps its own list reference next to the base class's list, and updateListView replaces
 * both so binding and item counting read the same data.
 */
package com.jh.dhb.activity.wode.address.adapter;

import android.content.Context;
import android.view.View;

import com.jh.dhb.R;
import com.jh.dhb.entity.AddressInfo;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class ManageAddressAdapter extends ManageRadioAdapter<AddressInfo>{

    private List<AddressInfo> mItems;
    private Context mContext;
    private OnItemClickListener onItemClickListener;
    private DbUtils db;

    public ManageAddressAdapter(Context context, List<AddressInfo> items, DbUtils db) {
        super(context, items);
        this.mItems = items;
        this.db = db;
        mContext = context;
    }

    @Override
    public void onBindViewHolder(final ManageRadioAdapter.ViewHolder viewHolder, final int position) {
        // The base call checks the radio only on the row at mSelectedItem and unchecks all others.
        // The default branch below can then re-check it, but the else branch leaves the radio as
        // the base set it: with mSelectedItem -1 and isdefault "0", the row stays unchecked.
        super.onBindViewHolder(viewHolder, position);
        final AddressInfo addressInfo = mItems.get(position);
        viewHolder.tvReceiveName.setText(addressInfo.getReceiveName());
        viewHolder.tvPhoneNum.setText(addressInfo.getPhoneNum());
        viewHolder.tvAddressDetail.setText(addressInfo.formatAddressDetail());
        String isdefault = addressInfo.getIsdefault();
        // The literal is compared first, so a null isdefault takes the else branch rather than
        // throwing.
        if ("1".equals(isdefault)){
            viewHolder.mRadio.setChecked(true,true);
            viewHolder.tvDefault.setText("默认地址");
            viewHolder.tvDefault.setTextColor(mContext.getResources().getColor(R.color.local_title_bg_color));
        }else {
            viewHolder.tvDefault.setText("设置默认");
            viewHolder.tvDefault.setTextColor(mContext.getResources().getColor(R.color.text_color_black_54));
        }
        // Each control gets its own ClickListener built on the same holder, so the receiver tells
        // the controls apart only by the view argument.
        viewHolder.llDelete.setOnClickListener(new ClickListener(viewHolder));
        viewHolder.llEdit.setOnClickListener(new ClickListener(viewHolder));
        viewHolder.llUpdate.setOnClickListener(new ClickListener(viewHolder));
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i1 = viewHolder.getAdapterPosition();
                mSelectedItem = i1;
                // 获取点击项目
                AddressInfo addressInfo1 = mItems.get(i1);
                // 全部清除，只有一个默认地址
                for (int i = 0; i < mItems.size(); i++){
                    AddressInfo addressInfo2 = mItems.get(i);
                    addressInfo2.setIsdefault("0");
                }
                addressInfo1.setIsdefault("1");
                String prepareDefaultSql = "update dhb_address_info set isdefault = 0 where addressId != '" + addressInfo1.getAddressId() + "'";
                String newDefaultSql = "update dhb_address_info set isdefault = 1 where addressId = '" + addressInfo1.getAddressId() + "'";
                try{
                    db.execNonQuery(prepareDefaultSql);
                    db.execNonQuery(newDefaultSql);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                notifyItemRangeChanged(0,mItems.size());
            }
        };
        viewHolder.mRadio.setOnClickListener(new ClickListener(viewHolder));
        viewHolder.llDefault.setOnClickListener(new ClickListener(viewHolder));
    }

    /**
     * Turns a click on any control of a row into one onItemClick call carrying that row's
     * AddressInfo, with isLongClick always false.
     */
    class ClickListener implements View.OnClickListener {

        private ManageRadioAdapter.ViewHolder mViewHolder;

        public ClickListener(ManageRadioAdapter.ViewHolder viewHolder) {
            mViewHolder = viewHolder;
        }

        @Override
        public void onClick(View v) {
            // Position is read at click time, so it follows inserts and removals made after
            // binding.
            // A holder whose item was just removed reports -1 until the layout settles.
            int position = mViewHolder.getAdapterPosition();
            // With no listener registered, clicks are silently ignored.
            if (null != onItemClickListener && position >= 0) {
                onItemClickListener.onItemClick(v, mItems.get(position), position, false);
            }
        }
    }

    /**
     * Only one listener is held, and a new call replaces the previous one; rows already bound pick
     * up the new listener on their next click.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, AddressInfo addressInfo, int position, boolean isLongClick);
    }

    @Override
    public void updateListView(List<AddressInfo> list) {
        super.updateListView(list);
        // Binding here reads this class's mItems while getItemCount reads the base list, so both
        // must point to the new list before the refresh.
        this.mItems = list;
        notifyDataSetChanged();
    }

}
