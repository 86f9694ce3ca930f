/*
 * Builds a simple prompt dialog with a title, a message and two text buttons, filled in from the
 * constructor arguments. Both buttons dismiss the dialog by default; the setters can replace the
 * text and the click handler of each after construction. The first constructor uses the dialog
 * style from the app resources.
 */
package base.org.dhb.frame.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jh.dhb.R;
import com.jh.dhb.utils.Utils;

/**
 * 提示对话框
 */
public class MyDialog extends Dialog{
    private Context mContext;
    private TextView tvTitle;
    private TextView tvContent;
    private TextView btnSure;
    private TextView btnCancel;
    /**
     * Shared default listener that only dismisses this dialog.
     */
    private View.OnClickListener onClickListener;

    public MyDialog(Context context, String title, String content)
    {
        super(context, R.style.dialog);
        this.mContext = context;
        init(title, content);
    }

    public MyDialog(Context context, int theme, String title, String content){
        super(context, theme);
        this.mContext = context;
        init(title, content);
    }

    private void init(String title, String content) {
        setContentView(R.layout.altdog_view);
        Window w = this.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        // Dialog width is 70% of the screen width, cast down to an int; a 1080-pixel screen gives
        // 756.
        lp.width = (int) (0.7 * Utils.getScreenWidth(mContext));

        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyDialog.this.dismiss();
            }
        };

        tvTitle = (TextView)findViewById(R.id.dialog_title);
        tvContent = (TextView)findViewById(R.id.dialog_content);
        btnSure = (TextView)findViewById(R.id.btn_sure);
        btnCancel = (TextView)findViewById(R.id.btn_cancel);

        tvTitle.setText(title);
        tvContent.setText(content);
        btnSure.setOnClickListener(onClickListener);
        btnCancel.setOnClickListener(onClickListener);
    }

    public void setTitle(String title){
        tvTitle.setText(title);
    }

    public void setContent(String content){
        tvContent.setText(content);
    }

    public void setSureButton(String btnText, View.OnClickListener l){
        // The given listener replaces the dismiss default only when Utils.isNotEmpty accepts it;
        // otherwise the button keeps dismissing, and its text is changed either way.
        if(Utils.isNotEmpty(l)){
            btnSure.setOnClickListener(l);
        }
        btnSure.setText(btnText);
    }

    public void setCancelButton(String btnText, View.OnClickListener l){
        if(Utils.isNotEmpty(l)){
            btnCancel.setOnClickListener(l);
        }
        btnCancel.setText(btnText);
    }
}
