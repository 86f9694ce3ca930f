/*
 * A drop-down list of task types for a tab panel, where each row shows a label and an icon. init
 * builds the list once, whichever constructor runs. A row click stores that row's label in
 * showText and passes the row's value and label to the registered OnSelectListener, and
 * getShowText returns that label.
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

public class FindTaskTabViewLeft extends RelativeLayout implements ViewBaseAction{
    private Context mContext;
    private ListView mListView;
    private TextAdapter adapter;
    private OnSelectListener mOnSelectListener;
    /**
     * Stored value whose row init preselects when it is non-null, matched against itemsVaule
     * entries with equals.
     */
    private String mDistance;
    /**
     * items, itemsVaule and itemsDrawable are read by the same index, so they must stay equal in
     * length and order; for example position 1 yields value "1", label "快递" and icon kd_find.
     */
    private final String[] items= new String[]{"任务类型","快递","公益","娱乐","运动","学习","跑腿"};
    private final String[] itemsVaule= new String[]{"0","1","2","3","4","5","6"};
    private final int[] itemsDrawable = new int[]{R.drawable.all_type,R.drawable.kd_find,R.drawable.gy_find, R.drawable.yl_find,R.drawable.yd_find,R.drawable.xx_find,R.drawable.pt_find};
    private String showText = "任务类型";

    public String getShowText(){
    	return this.showText;
    }
    public FindTaskTabViewLeft(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public FindTaskTabViewLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FindTaskTabViewLeft(Context context) {
        super(context);
        init(context);
    }

    /**
     * Shared by all three constructors: inflates the layout, fills the list and wires row clicks
     * to the listener.
     */
    private void init(Context context) {
        mContext = context;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's views become children of this view and
        // findViewById below can reach the list.
        mInflater.inflate(R.layout.view_distance, this, true);
        mListView = (ListView)findViewById(R.id.listView);
        mListView.setFooterDividersEnabled(true);
        mListView.setHeaderDividersEnabled(true);
        adapter = new TextAdapter(context, items, itemsDrawable,R.drawable.choose_item_right,R.drawable.choose_eara_item_selector);
        adapter.setTextSize(13);
        
        if (mDistance != null)
        {
        	// Stops at the first equal value; if none matches, no row is preselected and showText
        	// keeps its initial label.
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
                // Without a listener, a click neither reports anything nor changes showText.
                if(mOnSelectListener!=null){
                	showText = items[position];
                    mOnSelectListener.getValue(itemsVaule[position], items[position]);
                }
            }
        });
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
