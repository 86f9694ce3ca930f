/*
 * Backs a menu grid from a list of AltDogMenuEntity: getView inflates the altdog_menu_item layout
 * only when no recycled cell is given, keeps its image and name views in a ViewHolder tag, and
 * fills them from the entry at the position.
 */
package base.org.dhb.frame.alertdialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.dhb.R;

import java.util.List;

/**
 * Grid adapter of menu entries: each cell shows the entry's image above its name.
 */
public class MenuAdapter extends BaseAdapter {
	private Context mContext;
	private List<AltDogMenuEntity> menuList;

	public MenuAdapter(Context context, List<AltDogMenuEntity> menuList) {
		this.mContext = context;
		// The list is held, not copied, so later changes to it show once the grid is told to
		// refresh.
		this.menuList = menuList;
	}

	@Override
	public int getCount() {
		return menuList.size();
	}

	@Override
	public Object getItem(int position) {
		return menuList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.altdog_menu_item, parent, false);
			holder = new ViewHolder();
			holder.ivMenuImg = (ImageView) convertView.findViewById(R.id.altdog_menu_img);
			holder.tvMenuName = (TextView) convertView.findViewById(R.id.altdog_menu_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AltDogMenuEntity entity = menuList.get(position);
		holder.ivMenuImg.setImageResource(entity.getMenuImg());
		// A drawableResources of 0 leaves the image's background as the cell already has it.
		if (entity.getDrawableResources() != 0) {
			holder.ivMenuImg.setBackgroundResource(entity.getDrawableResources());
		}
		holder.tvMenuName.setText(entity.getMenuName());
		return convertView;
	}

	class ViewHolder {
		ImageView ivMenuImg;
		TextView tvMenuName;
	}
}
