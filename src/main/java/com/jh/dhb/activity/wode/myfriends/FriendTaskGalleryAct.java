/*
 * Shows a horizontal Gallery of two item views, each inflated from one layout, with its button
 * labelled by position and the view handed to ViewRotate along with the activity and inflater. The
 * adapter has no backing data, so an item's content comes only from its position. Tapping an item
 * makes it the gallery's selection.
 */
package com.jh.dhb.activity.wode.myfriends;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;

import com.jh.dhb.R;
import com.jh.dhb.activity.BaseActivity;
import com.jh.dhb.activity.wode.myfriends.view.ViewRotate;

public class FriendTaskGalleryAct extends BaseActivity {

    int[] imgIds = {
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_task_gallery_act);

        Gallery gallery = (Gallery) findViewById(R.id.friend_task_gallery);

        BaseAdapter adpter = new GalleryAdpter(this);
        gallery.setAdapter(adpter);
        AdapterView.OnItemClickListener clickListen = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                // This is the same gallery as the outer local, fetched again from the layout by
                // id.
                Gallery gallery = (Gallery) findViewById(R.id.friend_task_gallery);
                gallery.setSelection(position);
            }
        };

        gallery.setSelection(0);
        gallery.setOnItemClickListener(clickListen);

    }

    class GalleryAdpter extends BaseAdapter {

        private LayoutInflater mInflater;
        private ViewHolder viewHolder;

        public GalleryAdpter(Context context) {
            mInflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            // Fixed count: only positions 0 and 1 exist, giving buttons labelled "more0" and
            // "more1".
            return 2;
        }

        @Override
        public Object getItem(int position) {
            // No data objects back the items, so this returns null and every item id is 0.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new holder and a new item view are made on every call, and convertView is not
            // reused. Each item shown is therefore built afresh and wrapped in a new ViewRotate.
            viewHolder = new ViewHolder();
            View mGallerItem = mInflater.inflate(R.layout.mygaller_item, null);

            viewHolder.btnMore = (Button) mGallerItem
                    .findViewById(R.id.btn_more_test);
            viewHolder.btnMore.setText("more" + position);

            new ViewRotate(FriendTaskGalleryAct.this, mGallerItem, mInflater);

            return mGallerItem;
        }

        class ViewHolder {
            Button btnMore;
        }

    }

}
