package com.jh.dhb.activity.wode.address.adapter;

import android.content.Context;
import android.view.View;

import com.jh.dhb.entity.AddressInfo;

import java.util.List;

/**
 * 选择收货地址: the rows of ManageRadioAdapter without edit, delete and the default label; tapping a row
 * (or its radio) selects it, and mSelectedItem is what ChooseAddressAct confirms. Until the user
 * taps, the default address is the selected one.
 */
public class AddressAdapter extends ManageRadioAdapter<AddressInfo> {

	public AddressAdapter(Context context, List<AddressInfo> items) {
		super(context, items);
		selectDefault();
	}

	@Override
	public void onBindViewHolder(final ManageRadioAdapter.ViewHolder viewHolder, int position) {
		super.onBindViewHolder(viewHolder, position);
		AddressInfo addressInfo = mItems.get(position);
		viewHolder.tvReceiveName.setText(addressInfo.getReceiveName());
		viewHolder.tvPhoneNum.setText(addressInfo.getPhoneNum());
		viewHolder.tvAddressDetail.setText(addressInfo.formatAddressDetail());
		viewHolder.llDelete.setVisibility(View.GONE);
		viewHolder.llEdit.setVisibility(View.GONE);
		viewHolder.tvDefault.setVisibility(View.GONE);
		View.OnClickListener onItemClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelectedItem = viewHolder.getAdapterPosition();
				notifyDataSetChanged();
			}
		};
		viewHolder.itemView.setOnClickListener(onItemClick);
		viewHolder.mRadio.setOnClickListener(onItemClick);
	}

	@Override
	public void updateListView(List<AddressInfo> list) {
		mItems = list;
		mSelectedItem = -1;
		selectDefault();
		super.updateListView(list);
	}

	private void selectDefault() {
		for (int i = 0; i < mItems.size(); i++) {
			if ("1".equals(mItems.get(i).getIsdefault())) {
				mSelectedItem = i;
			}
		}
	}
}
