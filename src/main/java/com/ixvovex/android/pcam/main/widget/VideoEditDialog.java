/*
 * Bottom-sheet style dialog with two modes fixed by its constructor: report mode shows only the
 * tvReport text, while edit mode shows the llMain block with edit, delete and cancel rows. Clicks
 * are sent to the listener of that mode, and the dialog passes itself so the listener can dismiss
 * it or read it. Delete goes through a NoticeAlertDialog confirmation before the listener runs.
 * Each constructor stores the new dialog in the static intance field.
 */
package com.ixvovex.android.pcam.main.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.dialog.NoticeAlertDialog;

public class VideoEditDialog extends Dialog implements android.view.View.OnClickListener {

    Context context;
    int mvId;
    /**
     * Overwritten by every constructor, so it refers to the dialog built most recently; nothing
     * shown here clears it on dismiss.
     */
    public static VideoEditDialog intance;
    boolean isReport = false;
    public String TAG = "VideoEditDialog";

    RelativeLayout cancel_layout;
    RelativeLayout delete_layout;
    RelativeLayout videoEdit_layout;
    LinearLayout llmain_layout;
    TextView tipOff;

    VideoReportListener videoReportListener;

    VideoEditListener videoEditListener;


    /**
     * Report mode: mvId stays 0 and videoEditListener stays null, and onCreate hides llMain so
     * only the report text can be tapped.
     */
    public VideoEditDialog(Context context, int theme, boolean isReport, VideoReportListener videoReportListener) {
        super(context, theme);
        this.context = context;
        this.isReport = isReport;
        this.videoReportListener = videoReportListener;
        intance = this;
    }

    /**
     * Edit mode: videoReportListener stays null, and onCreate hides the report text.
     */
    public VideoEditDialog(Context context, int mvId, int theme, VideoEditListener videoEditListener) {
        super(context, theme);
        this.context = context;
        this.videoEditListener = videoEditListener;
        this.isReport = false;
        this.mvId = mvId;
        intance = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_edit_dialog);
        cancel_layout = (RelativeLayout) findViewById(R.id.cancel_layout);
        delete_layout = (RelativeLayout) findViewById(R.id.delete_layout);
        videoEdit_layout = (RelativeLayout) findViewById(R.id.videoEdit_layout);
        llmain_layout = (LinearLayout) findViewById(R.id.llMain);
        tipOff = (TextView) findViewById(R.id.tvReport);

        // A view set to GONE takes no clicks, so only the controls of the chosen mode can reach
        // onClick.
        llmain_layout.setVisibility(isReport ? View.GONE : View.VISIBLE);
        tipOff.setVisibility(isReport ? View.VISIBLE : View.GONE);

        cancel_layout.setOnClickListener(this);
        delete_layout.setOnClickListener(this);
        videoEdit_layout.setOnClickListener(this);
        tipOff.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_layout:
                dismiss();
                break;
            case R.id.delete_layout:
                NoticeAlertDialog dialog = new NoticeAlertDialog(context, R.string.confirm_del_video, new NoticeAlertDialog.OnConfirmListener() {
                    @Override
                    public void confirm() {
                        // The listener runs before dismiss, so it still gets the dialog while it
                        // is showing.
                        videoEditListener.delete(VideoEditDialog.this);
                        VideoEditDialog.this.dismiss();
                    }
                });
                dialog.show();
                break;
            case R.id.videoEdit_layout:
                // Unlike delete, edit does not dismiss; the listener decides whether to close the
                // dialog.
                videoEditListener.videoEdit(VideoEditDialog.this);
                break;

            case R.id.tvReport:
                // Report also leaves the dialog open for the listener to close.
                videoReportListener.report(VideoEditDialog.this);
                break;
            default:
                break;
        }
    }

    public interface VideoEditListener {
        void videoEdit(VideoEditDialog dialog);
        void delete(VideoEditDialog dialog);
    }

    public interface VideoReportListener {
        void report(VideoEditDialog dialog);
    }
}
