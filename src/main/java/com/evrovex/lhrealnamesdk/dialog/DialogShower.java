/*
 * Shows a modal loading dialog with a spinner above a line of white text, and returns it so the
 * caller can dismiss it when its work ends. Each showPending overload builds a PendingDialog,
 * shows it, and then sets the message. A null or empty message falls back to the default text.
 * Whether Back can cancel it is passed through the static mIsCancel, which the dialog reads in
 * onCreate, so it must be set before show(). The String-only overload does not set mIsCancel, so
 * it inherits whatever value the previous call left.
 */
package com.evrovex.lhrealnamesdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrovex.lhrealnamesdk.R;

public class DialogShower {

    /**
     * Shared by every dialog created afterwards, so the overload that set it most recently decides
     * for all of them.
     */
    private static boolean mIsCancel;
    private static String mDefMsg = "正在加载..";

    public static AlertDialog showPending(Activity activity) {
        mIsCancel = false;
        return showPending(activity, null);
    }

    public static AlertDialog showPending(Activity activity, boolean isCancel) {
        mIsCancel = isCancel;
        return showPending(activity, null);
    }

    public static AlertDialog showPending(Activity activity, String msg) {
        if (TextUtils.isEmpty(msg)) {
            msg = mDefMsg;
        }
        PendingDialog dialog = new PendingDialog(activity);
        // show() must come before setPendingMsg because onCreate, which creates tv, runs during
        // the first show; in the other order tv would still be null.
        dialog.show();
        dialog.setPendingMsg(msg);
        return dialog;
    }

    public static AlertDialog showPending(Activity activity, String msg, boolean isCancel) {
        mIsCancel = isCancel;
        if (TextUtils.isEmpty(msg)) {
            msg = mDefMsg;
        }
        PendingDialog dialog = new PendingDialog(activity);
        dialog.show();
        dialog.setPendingMsg(msg);
        return dialog;
    }

    /**
     * Builds its view tree in code, so it needs no layout resource, only the transparent style and
     * the background drawable.
     */
    public static class PendingDialog extends AlertDialog {
        Context context;
        private TextView tv;

        protected PendingDialog(Context context) {
            super(context, R.style.transparentDialog);
            this.context = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER_HORIZONTAL);

            // Converts 10dp to pixels for the current screen density; for example, at density 3.0
            // this gives 30px of padding on each side.
            final int padding = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
            layout.setPadding(padding, padding, padding, padding);
            layout.setBackgroundResource(R.drawable.shape_dialog_loading_bg);

            ProgressBar pb = new ProgressBar(context);
            layout.addView(pb);

            tv = new TextView(context);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setTextColor(Color.WHITE);
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            layout.addView(tv, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            setContentView(layout);
            setCanceledOnTouchOutside(false);
            // Back-button cancel follows mIsCancel as it stood when show() was called, while
            // touches outside the dialog never cancel it.
            setCancelable(mIsCancel);
        }

        public void setPendingMsg(String msg) {
            tv.setText(msg);
        }

    }
}
