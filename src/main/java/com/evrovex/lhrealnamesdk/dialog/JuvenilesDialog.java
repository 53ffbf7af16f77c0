/*
 * Shows a full-screen notice that cannot be cancelled and whose only button ends the app flow. The
 * click first dismisses the dialog. It then finishes both the given activity and the one held by
 * RealNameManager, or ends the whole process when the manager holds none. show and dismiss do
 * nothing when the dialog is null.
 */
package com.evrovex.lhrealnamesdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.evrovex.lhrealnamesdk.R;
import com.evrovex.lhrealnamesdk.RealNameManager;

public class JuvenilesDialog {

    private Dialog mDialog;

    public JuvenilesDialog(Activity activity) {
        mDialog = new Dialog(activity, R.style.transparentDialog);
        mDialog.setOwnerActivity(activity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_juveniles);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);

        TextView iKnowTV = mDialog.findViewById(R.id.tv_i_know);
        iKnowTV.setOnClickListener(v -> {
            dismiss();
            // The check is on the manager's activity, not the one passed in; when it is null,
            // System.exit ends the process instead of finishing anything.
            if (RealNameManager.getInstance().getActivity() != null) {
                activity.finish();
                RealNameManager.getInstance().getActivity().finish();
            } else {
                System.exit(0);
            }
        });
    }

    public void show() {
        if (mDialog != null) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
