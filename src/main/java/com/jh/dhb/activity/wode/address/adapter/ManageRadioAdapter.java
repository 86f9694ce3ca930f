/*
 * Base RecyclerView adapter for a single-choice list whose rows are inflated from the
 * manage_address_adapter layout. It holds the item list and the index of the selected row. Its
 * binding only sets the radio state, checked on the selected row and unchecked on every other, so
 * subclasses call it first and then fill in the row's other views. The type parameter named
 * AddressInfo is a type variable, not the entity class.
 */
package com.jh.dhb.activity.wode.address.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.org.dhb.frame.widget.checkbox.SmoothCheckBox;

import com.jh.dhb.R;

import java.util.List;

public abstract class ManageRadioAdapter<AddressInfo> extends RecyclerView.Adapter<ManageRadioAdapter.ViewHolder> {

    private Context mContext;
    public List<AddressInfo> mItems;

    /**
     * Index of the checked row; -1 matches no adapter position, so no row starts checked.
     */
    public int mSelectedItem = -1;

    public ManageRadioAdapter(Context context, List<AddressInfo> items) {
        this.mContext = context;
        this.mItems = items;
    }

    @Override
    public void onBindViewHolder(final ManageRadioAdapter.ViewHolder viewHolder, final int position) {
        if (position == mSelectedItem) {
            viewHolder.mRadio.setChecked(true,true);
        } else {
            viewHolder.mRadio.setChecked(false,false);
        }
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, since its size is read directly.
        return mItems.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.manage_address_adapter, viewGroup, false);
        return new ViewHolder(view);
    }

    /**
     * Looks up each row's views once when the row is inflated, so rebinding a recycled row only
     * sets values.
     */
    class ViewHolder extends RecyclerView.ViewHolder{

        public TextView tvReceiveName;
        public TextView tvPhoneNum;
        public TextView tvAddressDetail;
        public SmoothCheckBox mRadio;

        public LinearLayout llDelete, llEdit;

        public LinearLayout llUpdate;

        public LinearLayout llDefault;
        public TextView tvDefault;

        public ViewHolder(View itemView) {
            super(itemView);
            tvReceiveName = (TextView) itemView.findViewById(R.id.receive_name);
            tvPhoneNum = (TextView) itemView.findViewById(R.id.phone_num);
            tvAddressDetail = (TextView) itemView.findViewById(R.id.address_detail);
            tvDefault = (TextView) itemView.findViewById(R.id.default_tv);
            llDefault = (LinearLayout) itemView.findViewById(R.id.ll_default);
            llDelete = (LinearLayout) itemView.findViewById(R.id.btn_delete);
            llEdit = (LinearLayout) itemView.findViewById(R.id.btn_edit);

            llUpdate = (LinearLayout) itemView.findViewById(R.id.ll_update);
            mRadio = (SmoothCheckBox) itemView.findViewById(R.id.scb_radio);
        }
    }

    public void updateListView(List<AddressInfo> list) {
        // Only the list reference is replaced; mSelectedItem is kept, so an old index now checks
        // whatever row sits at that position in the new list.
        this.mItems = list;
        notifyDataSetChanged();
    }

}
