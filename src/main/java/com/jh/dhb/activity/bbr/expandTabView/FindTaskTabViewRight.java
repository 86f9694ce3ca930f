/*
 * A drop-down list of sort orders for a tab panel, built from four parallel entries of label, sort
 * key and icon. init inflates the shared list layout and fills it. A row click sends the sort key
 * and label to OnSelectListener.getValue and records the label so getShowText can return it.
 */
package com.jh.dhb.activity.bbr.expandTabView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import base.org.dhb.frame.widget.adapter.TextAdapter;
import base.org.dhb.frame.widget.exptabview.ViewBaseAction;

import com.jh.dhb.R;

public class FindTaskTabViewRight extends RelativeLayout implements ViewBaseAction{
    private Context mContext;
    private ListView mListView;
    private TextAdapter adapter;
    private OnSelectListener mOnSelectListener;
    private String mDistance;
    private final String[] items= new String[]{"智能排序","最新发布","悬赏最高","距离最近"};
    /**
     * Sort keys paired by index with items and itemsDrawable; for example position 3 maps "距离最近"
     * to "nearest" with nearest_icon.
     */
    private final String[] itemsVaule= new String[]{"default","newest","highoffer","nearest"};
    private final int[] itemsDrawable = new int[]{R.drawable.order_icon,R.drawable.newest_icon,R.drawable.highoffer_icon, R.drawable.nearest_icon};
    /**
     * Starts equal to items[0], so getShowText has a label before any choice is made.
     */
    private String showText = "智能排序";
    public String getShowText(){
    	return this.showText;
    }
    public FindTaskTabViewRight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public FindTaskTabViewRight(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FindTaskTabViewRight(Context context) {
        super(context);
        init(context);
    }

    /**
     * Runs once per instance, from whichever constructor creates the view.
     */
    private void init(Context context) {
        mContext = context;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.view_distance, this, true);
        mListView = (ListView)findViewById(R.id.listView);
        mListView.setFooterDividersEnabled(true);
        mListView.setHeaderDividersEnabled(true);
        adapter = new TextAdapter(context, items, itemsDrawable,R.drawable.choose_item_right,R.drawable.choose_eara_item_selector);
        adapter.setTextSize(13);
        
        if (mDistance != null)
        {
        	// Linear search over the four keys; the first equal key wins, and its index drives
        	// both the adapter selection and showText.
        	for (int i=0; i < itemsVaule.length; i++){
        		if (itemsVaule[i].equals(mDistance))
        		{
        			adapter.setSelectedPositionNoNotify(i);
        			showText = items[i];
        			break;
        		}
        	}
        }
        
        mListView.setAdapter(adapter);
        adapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // getValue receives the sort key first and the label second; position 1, for
                // example, gives ("newest", "最新发布").
                if(mOnSelectListener!=null){
                	showText = items[position];
                    mOnSelectListener.getValue(itemsVaule[position], items[position]);
                }
            }
        });
        // Selects row 0, the "default" key, after the list and click handler are set up.
        adapter.setSelectedPosition(0);
    }
    
    public interface OnSelectListener{
        public void getValue(String distance, String showText);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener){
        this.mOnSelectListener = onSelectListener;
    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }
}
