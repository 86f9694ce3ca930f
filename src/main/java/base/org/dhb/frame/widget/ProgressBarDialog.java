/*
 * Shows a dialog with a title and an animated download button that displays progress passed in
 * through setProgress. Both action buttons start hidden and only appear once their setter is
 * called with text and a listener. Width and colours are set up once in init, which both
 * constructors call.
 */
package base.org.dhb.frame.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import base.org.dhb.frame.widget.button.ArrowDownloadButton;

import com.jh.dhb.R;
import com.jh.dhb.utils.Utils;

public class ProgressBarDialog extends Dialog {
    private Context mContext;
    private TextView tvTitle;
    private ArrowDownloadButton adButton;
    private Button btnSure;
    private TextView btnCancel;

    public ProgressBarDialog(Context context, String title) {
        super(context);
        this.mContext = context;
        init(title);
    }

    public ProgressBarDialog(Context context, int theme, String title) {
        super(context, theme);
        this.mContext = context;
        init(title);
    }

    private void init(String title) {
        setContentView(R.layout.progress_bar_altdog_view);
        Window w = this.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        // Width is 70% of the screen width; a 720-pixel screen gives 504.
        lp.width = (int) (0.7 * Utils.getScreenWidth(mContext));

        tvTitle = (TextView) findViewById(R.id.dialog_title);
        adButton = (ArrowDownloadButton) findViewById(R.id.updateProgress);
        // Animation starts as soon as the dialog is built, before any progress is set.
        adButton.startAnimating();
        adButton.setArrowColor(mContext.getResources().getColor(R.color.main_color));
        adButton.setCircleColor(mContext.getResources().getColor(R.color.local_title_bg_color));
        btnSure = (Button) findViewById(R.id.btn_sure);
        btnCancel = (TextView) findViewById(R.id.btn_cancel);

        tvTitle.setText(title);
        // Hidden here so the dialog shows only progress until a caller adds buttons.
        btnSure.setVisibility(View.GONE);
        btnCancel.setVisibility(View.GONE);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setSureButton(String btnText, View.OnClickListener l) {
        btnSure.setVisibility(View.VISIBLE);
        btnSure.setText(btnText);
        // The listener is set as given, with no default; clicking does not dismiss the dialog
        // unless the listener does so.
        btnSure.setOnClickListener(l);
    }

    public void setCancelButton(String btnText, View.OnClickListener l) {
        btnCancel.setVisibility(View.VISIBLE);
        btnCancel.setText(btnText);
        btnCancel.setOnClickListener(l);
    }

    public void setProgress(int progress){
        adButton.setProgress(progress);
    }
}
