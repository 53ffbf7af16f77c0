/*
 * Shows a full-screen notice that cannot be cancelled and whose button opens the system Wi-Fi
 * settings screen. The button never dismisses the dialog, so the notice stays up until some caller
 * calls dismiss. Neither Back nor a touch outside closes it.
 */
package com.evrovex.lhrealnamesdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.evrovex.lhrealnamesdk.R;

public class NoNetworkDialog {

    private Dialog mDialog;

    public NoNetworkDialog(Activity activity) {
        mDialog = new Dialog(activity, R.style.transparentDialog);
        mDialog.setOwnerActivity(activity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_no_network);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);

        TextView goSettingTV = mDialog.findViewById(R.id.tv_go_setting);
        goSettingTV.setOnClickListener(v -> {
            // startActivity can throw when no activity handles the settings intent; in that case
            // the error is only logged and the click has no effect.
            try {
                activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            } catch (Exception e) {
                e.printStackTrace();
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
