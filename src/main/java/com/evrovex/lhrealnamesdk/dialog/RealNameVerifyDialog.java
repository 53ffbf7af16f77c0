/*
 * Collects a name and an ID number in a full-screen dialog that cannot be cancelled, then sends
 * them for verification. Each edit to either field re-runs checkInputData, which enables the
 * commit button only while both trimmed values are non-empty. A commit shows a loading dialog and
 * posts both values through HttpRequestUtil.verifyIdcard. The callback stores the result flags
 * with SPUtils and then either shows JuvenilesDialog or finishes the activity and notifies
 * RealNameManager. When the business code is non-zero, it shows the server's message as a toast
 * instead.
 */
package com.evrovex.lhrealnamesdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovex.lhrealnamesdk.R;
import com.evrovex.lhrealnamesdk.RealNameManager;
import com.evrovex.lhrealnamesdk.inface.LekuTextWatcher;
import com.evrovex.lhrealnamesdk.utils.CommonUtils;
import com.evrovex.lhrealnamesdk.utils.HttpRequestUtil;
import com.evrovex.lhrealnamesdk.utils.SPUtils;
import com.evrovex.lhrealnamesdk.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameVerifyDialog {

    /**
     * Kept so the loading dialog, JuvenilesDialog and the finish step can use the same activity
     * after the network callback returns.
     */
    private Activity mActivity;
    private Dialog mDialog;
    private EditText mNameET;
    private EditText mCodeET;
    private TextView mCommitTV;

    public RealNameVerifyDialog(Activity activity) {
        mActivity = activity;

        mDialog = new Dialog(activity, R.style.transparentDialog);
        mDialog.setOwnerActivity(activity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_real_name_verify);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);

        mNameET = mDialog.findViewById(R.id.et_name);
        mCodeET = mDialog.findViewById(R.id.et_code);
        mCommitTV = mDialog.findViewById(R.id.tv_commit);
        mNameET.addTextChangedListener(new LekuTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkInputData();
            }
        });

        mCodeET.addTextChangedListener(new LekuTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkInputData();
            }
        });

        // The click handler does not re-check the fields; it relies on checkInputData having
        // disabled the button while either field is empty.
        mCommitTV.setOnClickListener(v -> requestRealNameVerify());
    }

    private void requestRealNameVerify() {
        // Both callbacks and the local JSON error branch dismiss this loading dialog before doing
        // anything else.
        AlertDialog dialog = DialogShower.showPending(mActivity);
        try {
            JSONObject data = new JSONObject();
            data.put("realName", mNameET.getText().toString().trim());
            data.put("cardNo", mCodeET.getText().toString().trim());
            HttpRequestUtil.verifyIdcard(data, new HttpRequestUtil.NetCallback() {
                @Override
                public void onSuccess(String response) {
                    dialog.dismiss();
                    try {
                        JSONObject json = new JSONObject(response);
                        int busCode = json.getInt("busCode");
                        // Example traces: busCode 0, isOk 1, isJuveniles 1 stores both flags and
                        // shows JuvenilesDialog without finishing; busCode 0 with isOk 0 stores
                        // only the verify flag and still finishes; any non-zero busCode only
                        // toasts busMsg.
                        if (busCode == 0) {
                            JSONObject result = json.getJSONObject("data");
                            int isJuveniles = result.getInt("isJuveniles");
                            int isOk = result.getInt("isOk");

                            // The verify flag is stored for every isOk value, but the minor flag
                            // is stored only when isOk is 1.
                            SPUtils.put(RealNameManager.KEY_REAL_NAME_VERIFY, isOk);

                            if (isOk == 1) {
                                SPUtils.put(RealNameManager.KEY_IS_JUVENILES, isJuveniles);
                                if (isJuveniles == 1) {
                                    dismiss();
                                    JuvenilesDialog juvenilesDialog = new JuvenilesDialog(mActivity);
                                    juvenilesDialog.show();
                                    // Returning here skips the finish below; the activity is left
                                    // for JuvenilesDialog's button to close.
                                    return;
                                }
                            }

                            mActivity.finish();
                            RealNameManager.getInstance().onRealNameFinish();
                        } else {
                            String busMsg = json.getString("busMsg");
                            if (!TextUtils.isEmpty(busMsg)) {
                                ToastUtils.showToast(busMsg);
                            }
                        }
                    } catch (Exception e) {
                        // A missing key or a body that is not JSON ends up here; the loading
                        // dialog is already gone, and nothing is shown to the user.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String error) {
                    dialog.dismiss();
                    // The toast appears only when no network reports itself connected; other
                    // failures, such as a non-200 status, leave the dialog open with no message.
                    if (!CommonUtils.isNetworkAvailable()) {
                        ToastUtils.showNoNetworkToast();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            dialog.dismiss();
        }
    }

    /**
     * Because both values are trimmed, a field that holds only spaces counts as empty and keeps
     * the button disabled.
     */
    private void checkInputData() {
        String name = mNameET.getText().toString().trim();
        String code = mCodeET.getText().toString().trim();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(code)) {
            mCommitTV.setTextColor(Color.parseColor("#539FBB"));
            mCommitTV.setBackgroundResource(R.drawable.shape_commit_unenable_bg);
            mCommitTV.setEnabled(false);
        } else {
            mCommitTV.setTextColor(Color.parseColor("#1B4352"));
            mCommitTV.setBackgroundResource(R.drawable.shape_commit_enable_bg);
            mCommitTV.setEnabled(true);
        }
    }

    public void show() {
        if (mDialog != null) {
            mDialog.show();
        }
    }

    public void dismiss() {
        // Dismisses only while the dialog is showing, so calling this after the dialog has already
        // closed does nothing.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
