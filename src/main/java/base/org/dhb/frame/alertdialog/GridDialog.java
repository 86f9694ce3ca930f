/*
 * Shows a dialog whose content is a grid of three fixed menu entries. The entries are built in
 * onCreate, when the dialog is first created, and handed with the constructor's context to a
 * MenuAdapter that fills the grid.
 */
package base.org.dhb.frame.alertdialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.GridView;

import com.jh.dhb.R;

import java.util.ArrayList;
import java.util.List;

public class GridDialog extends AlertDialog {
    /**
     * Context given to the constructor, kept so the adapter can be built with it.
     */
    private Context mContext;

    public GridDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    public GridDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.altdog_gridview);
        // The lookup only works after setContentView, since the grid lives in that layout.
        GridView altDogMenuGrid = (GridView) findViewById(R.id.altdog_menugrid);
        // Ids run from 1 to 3 in the order the entries are added to the list, each paired with its
        // own image and label.
        List<AltDogMenuEntity> menuList = new ArrayList<AltDogMenuEntity>();
        AltDogMenuEntity entity1 = new AltDogMenuEntity();
        entity1.setMenuId(1);
        entity1.setMenuImg(R.drawable.kd_dialog);
        entity1.setMenuName("快递");
        AltDogMenuEntity entity2 = new AltDogMenuEntity();
        entity2.setMenuId(2);
        entity2.setMenuImg(R.drawable.gy_dialog);
        entity2.setMenuName("公益");
        AltDogMenuEntity entity3 = new AltDogMenuEntity();
        entity3.setMenuId(3);
        entity3.setMenuImg(R.drawable.yl_dialog);
        entity3.setMenuName("娱乐");
        menuList.add(entity1);
        menuList.add(entity2);
        menuList.add(entity3);

        MenuAdapter menuAdapter = new MenuAdapter(mContext, menuList);
        altDogMenuGrid.setAdapter(menuAdapter);
    }
}
