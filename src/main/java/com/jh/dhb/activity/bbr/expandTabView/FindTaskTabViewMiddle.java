/*
 * A drop-down list of reward types, built the same way as the other tab panels from parallel
 * label, value and icon arrays. init inflates the shared list layout and fills it. Clicks go
 * through the adapter's listener to OnSelectListener.getValue with the chosen value and label, and
 * showText keeps the last reported label for getShowText.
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

public class FindTaskTabViewMiddle extends RelativeLayout implements ViewBaseAction {

    private Context mContext;
    private ListView mListView;
    private TextAdapter adapter;
    private OnSelectListener mOnSelectListener;
    private String mDistance;
    /**
     * Parallel by index with itemsVaule and itemsDrawable; position 2, for example, pairs label
     * "积分悬赏" with value "offerpoints" and points_icon.
     */
    private final String[] items = new String[]{"悬赏类型","金币悬赏","积分悬赏"};
    private final String[] itemsVaule = new String[]{"all","offergold","offerpoints"};
    private final int[] itemsDrawable = new int[]{R.drawable.offer_icon,R.drawable.gold_icon,R.drawable.points_icon};
    /**
     * Label returned by getShowText; it starts as the first entry and is replaced only by a click
     * handled while a listener is set.
     */
    private String showText = "悬赏类型";
    public String getShowText(){
    	return this.showText;
    }
    public FindTaskTabViewMiddle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public FindTaskTabViewMiddle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FindTaskTabViewMiddle(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.view_distance, this, true);
        mListView = (ListView)findViewById(R.id.listView);
        mListView.setFooterDividersEnabled(true);
        mListView.setHeaderDividersEnabled(true);
        adapter = new TextAdapter(context, items, itemsDrawable,R.drawable.choose_item_right,R.drawable.choose_eara_item_selector);
        adapter.setTextSize(13);
        
        // mDistance is looked up in itemsVaule; a match selects that row without notifying the
        // adapter and copies its label into showText.
        if (mDistance != null)
        {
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
                // showText and the callback change together, so after a reported choice
                // getShowText returns the same label that was just passed to getValue.
                if(mOnSelectListener!=null){
                	showText = items[position];
                    mOnSelectListener.getValue(itemsVaule[position], items[position]);
                }
            }
        });
        // Row 0, the "all" entry, is marked selected once the click handler is in place.
        adapter.setSelectedPosition(0);
    }
    
    public interface OnSelectListener{
        public void getValue(String distance, String showText);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
    	this.mOnSelectListener = onSelectListener;
    }
    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }
}
