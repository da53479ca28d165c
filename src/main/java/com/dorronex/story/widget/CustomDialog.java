/*
 * Shows the app's about menu as a dialog with image buttons for share, feedback, version check,
 * about and close. Clicks either open another dialog directly or post a message code to a Handler,
 * which runs the dialog work on its own thread. The version check shares the updateManager field
 * among the click handler, a worker thread and the Handler: a non-null value marks a check in
 * progress, and the Handler clears it once it has shown the result. Any touch that no child view
 * consumes dismisses the whole dialog.
 */
package com.dorronex.story.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorronex.story.R;
import com.dorronex.story.utils.UpdateManager;

public class CustomDialog extends AlertDialog implements View.OnClickListener {
    private ImageView shareApp;
    private ImageView feedback;
    private ImageView checkVer;
    private ImageView aboutApp;
    private ImageView closeBtn;
    private ProgressDialog checkVerDialog;
    private Context context;
    private UpdateManager updateManager;

    /**
     * Message codes read by the Handler's switch; they only need to be distinct.
     */
    private static final int SHOW_UPDATE_DIALOG = 1;
    private static final int SHOW_CHECK_VER_DIALOG = 2;
    private static final int SHOW_FEEDBACK_DIALOG = 3;
    private static final int SHOW_SHARE_APP_DIALOG = 4;
    private static final int DISSMISS_UPDATE_DIALOG = 5;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this dialog, so
     * results posted from the worker thread are shown on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_UPDATE_DIALOG:
                    // 关闭正在检测的进度条
                    if (checkVerDialog != null && checkVerDialog.isShowing()) {
                        checkVerDialog.dismiss();
                    }
                    // updateManager is still set here because createDialog is called on it;
                    // clearing it right after lets a later tap start a fresh check.
                    updateManager.createDialog();
                    updateManager = null;
                    break;
                case SHOW_CHECK_VER_DIALOG:
                    showCheckVerDialog();
                    break;
                case SHOW_FEEDBACK_DIALOG:
                    showFeedbackDialog();
                    break;
                case SHOW_SHARE_APP_DIALOG:
                    showShareAppDialog();
                    break;
                // Reached when checkVer returned false, so the toast reports that the installed
                // version is current.
                case DISSMISS_UPDATE_DIALOG:
                    if (checkVerDialog != null && checkVerDialog.isShowing()) {
                        checkVerDialog.dismiss();
                    }
                    Toast.makeText(context, R.string.current_latest_ver, Toast.LENGTH_LONG).show();
                    updateManager = null;
                    break;
            }
        }
    };

    /**
     * context is kept for the child dialogs, the progress dialog and toasts; theme is a style
     * resource passed to AlertDialog.
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, or the lookups below return null and the
        // listener calls fail.
        setContentView(R.layout.about_app);

        shareApp = (ImageView) findViewById(R.id.share_app);
        feedback = (ImageView) findViewById(R.id.feedback);
        checkVer = (ImageView) findViewById(R.id.check_ver);
        aboutApp = (ImageView) findViewById(R.id.about_app);
        closeBtn = (ImageView) findViewById(R.id.dialog_close);

        shareApp.setOnClickListener(this);
        feedback.setOnClickListener(this);
        checkVer.setOnClickListener(this);
        aboutApp.setOnClickListener(this);

        closeBtn.setOnClickListener(this);
    }

    private void showFeedbackDialog() {
        Dialog dialog = new FeedbackDialog(context, R.style.about_app);
        dialog.show();
    }

    private void showShareAppDialog() {
        Dialog dialog = new ShareAppDialog(context, R.style.about_app);
        dialog.show();
    }

    /**
     * Each check makes a new ProgressDialog and overwrites the field, which the Handler reads to
     * dismiss it.
     */
    private void showCheckVerDialog() {
        checkVerDialog = new ProgressDialog(context);
        checkVerDialog.setMessage("正在检测版本...");
        checkVerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        checkVerDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_close:
                this.dismiss();
                break;
            case R.id.share_app:
                handler.sendEmptyMessage(SHOW_SHARE_APP_DIALOG);
                break;
            case R.id.feedback:
                handler.sendEmptyMessage(SHOW_FEEDBACK_DIALOG);
                break;
            case R.id.check_ver:
                // A tap while a check is still running is ignored; the handler clears
                // updateManager once that check's result is shown.
                if (updateManager != null) {
                    break;
                }
                // The spinner message is queued before the worker starts, so the Handler always
                // handles it before the result message and never dismisses a spinner that has not
                // yet been shown.
                handler.sendEmptyMessage(SHOW_CHECK_VER_DIALOG);
                // A new UpdateManager is made for each check, and only one check runs at a time.
                updateManager = new UpdateManager(context);
                // 在后台线程检测版本，结果交给 handler 处理
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the worker thread; checkVer's boolean picks which message code
                        // is posted back.
                        if (updateManager.checkVer()) {
                            handler.sendEmptyMessage(SHOW_UPDATE_DIALOG);
                        } else {
                            handler.sendEmptyMessage(DISSMISS_UPDATE_DIALOG);
                        }
                    }
                });
                thread.start();
                break;
            case R.id.about_app:
                // The about dialog is opened directly in the click, not through the Handler.
                Dialog useDeclareDialog = new UseDeclareDialog(context);
                useDeclareDialog.show();
                break;
        }
    }

    /**
     * Called only for touches no view inside the dialog consumed, such as taps on empty space, and
     * each one closes the dialog.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dismiss();
        return super.onTouchEvent(event);
    }
}
