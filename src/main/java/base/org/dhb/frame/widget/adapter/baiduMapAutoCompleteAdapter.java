/*
 * Feeds a list of MapSuggestionResultEntity into an autocomplete drop-down and shows each
 * suggestion as one line of text made from its key, city and district. The count, the items and
 * the rows all read this class's own list reference, which setData can swap. The ArrayAdapter
 * superclass keeps the list that was passed to the constructor. Each row view is inflated once,
 * and its ViewHolder is stored as the view's tag so later calls reuse it.
 */
package base.org.dhb.frame.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.dhb.R;
import com.jh.dhb.entity.MapSuggestionResultEntity;
import com.jh.dhb.utils.Utils;

import java.util.List;

/**
 * 百度地图
 *地址自动补全
 */
public class baiduMapAutoCompleteAdapter extends ArrayAdapter{
	private List<MapSuggestionResultEntity> mkSuggestionInfos = null;
    private Context mContext;
	 public baiduMapAutoCompleteAdapter(Context context, int textViewResourceId,
	            List<MapSuggestionResultEntity> list){
     super(context, textViewResourceId, list);
      this.mkSuggestionInfos = list;
	  this.mContext = context;
	 }

	 @Override
	 public int getCount() {
	  return mkSuggestionInfos.size();
	 }
	 @Override
	 public MapSuggestionResultEntity getItem(int position) {
	  return mkSuggestionInfos.get(position);
	 }

     @Override
     public long getItemId(int position) {
      return position;
     }

    /**
     * This replaces only this adapter's list reference. The shown rows change only after
     * notifyDataSetChanged is called.
     */
    public void setData(List<MapSuggestionResultEntity> list){
         this.mkSuggestionInfos = list;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.simple_list_item_for_autocomplete, null);
			holder.tv = (TextView) convertView.findViewById(R.id.simple_item_1);
			holder.iv = (ImageView) convertView.findViewById(R.id.simple_item_0);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
        // The non-empty parts are joined with "-". For example, key "Park", city "Beijing" and an
        // empty district give "Park-Beijing". An empty key with city "Beijing" gives "-Beijing",
        // and when all three parts are empty the text is "".
        MapSuggestionResultEntity msre = mkSuggestionInfos.get(position);
		StringBuffer sb = new StringBuffer();
        String address = "";
		if(Utils.isNotEmpty(msre.getKey())){
			sb.append(msre.getKey());
		}
        if(Utils.isNotEmpty(msre.getCity())){
            sb.append("-");
            sb.append(msre.getCity());
        }
        if(Utils.isNotEmpty(msre.getDistrict())){
            sb.append("-");
            sb.append(msre.getDistrict());
        }
        if(Utils.isNotEmpty( sb )){
            address = sb.toString();
        }

        holder.tv.setText(address);

		return convertView;
	}
	
	class ViewHolder {
		TextView tv;
		ImageView iv;
		TextView lon;
		TextView lat;
	}

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        return super.getDropDownView(position, convertView, parent);

    }
}
