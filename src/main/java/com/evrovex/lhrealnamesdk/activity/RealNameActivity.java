/*
 * Full-screen activity that ignores the back key and decides which real-name dialog to show from
 * the two saved flags. For unverified users it shows the verify dialog at once when auto-pop is
 * on. Otherwise it fetches the SDK parameters and shows the dialog only if the server's keyValue
 * requests ID verification. Verified minors see the juveniles dialog. Verified adults and the
 * other request outcomes finish the activity and call onRealNameFinish. A failed request with no
 * network shows a no-network dialog and registers a connectivity receiver that retries once the
 * network is back; onDestroy unregisters that receiver if it is still registered.
 */
package com.evrovex.lhrealnamesdk.activity;

import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.evrovex.lhrealnamesdk.R;
import com.evrovex.lhrealnamesdk.RealNameManager;
import com.evrovex.lhrealnamesdk.dialog.JuvenilesDialog;
import com.evrovex.lhrealnamesdk.dialog.NoNetworkDialog;
import com.evrovex.lhrealnamesdk.dialog.RealNameVerifyDialog;
import com.evrovex.lhrealnamesdk.inface.NetBroadcastReceiver;
import com.evrovex.lhrealnamesdk.utils.CommonUtils;
import com.evrovex.lhrealnamesdk.utils.HttpRequestUtil;
import com.evrovex.lhrealnamesdk.utils.LogUtil;
import com.evrovex.lhrealnamesdk.utils.SPUtils;

import org.json.JSONObject;

public class RealNameActivity extends FragmentActivity {
    private View mRootView;

    private NetBroadcastReceiver mNetBroadcastReceiver;
    private NoNetworkDialog mNoNetworkDialog;

    /**
     * requestWindowFeature must be called before content is added, so the window setup comes
     * before super.onCreate and setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_name);

        mRootView = findViewById(R.id.rootView);
        checkRealName();
    }

    // 判断是否需要实名认证
    private void checkRealName() {
        // Verified means the flag equals exactly 1. Any other stored value is treated as
        // unverified.
        if (SPUtils.getInt(RealNameManager.KEY_REAL_NAME_VERIFY) != 1) {
            LogUtil.e("未认证, 请求SDK参数");
            // Auto-pop skips the server round trip and always asks for verification.
            if (RealNameManager.getInstance().getAutoPop()) {
                LogUtil.e("自动弹出实名认证");
                showRealNameDialog();
            } else {
                requestSdkParam();
            }
        } else {
            if (SPUtils.getInt(RealNameManager.KEY_IS_JUVENILES) == 1) {
                LogUtil.e("已认证,未成年");
                showJuvenilesDialog();
            } else {
                // Closes this screen before telling the host, so the listener runs after the
                // activity has been asked to finish.
                finish();
                RealNameManager.getInstance().onRealNameFinish();
                LogUtil.e("已认证,成年人");
            }
        }
    }

    private void setTranslucentBackground() {
        // Tints the root view with a partly transparent black, so the dialog appears over a dimmed
        // background.
        mRootView.setBackgroundColor(Color.parseColor("#80000000"));
    }

    private void showJuvenilesDialog() {
        setTranslucentBackground();
        JuvenilesDialog dialog = new JuvenilesDialog(this);
        dialog.show();
    }

    /**
     * 请求接口获取SDKParam
     */
    private void requestSdkParam() {
        // The response carries busCode, plus keyValue as a JSON text that is parsed a second time
        // to read verifyIdcard.
        HttpRequestUtil.getSDKParam(new HttpRequestUtil.NetCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("busCode") == 0) {
                        String keyValue = json.getString("keyValue");

                        boolean hasVerify = false;
                        if (!TextUtils.isEmpty(keyValue)) {
                            // An empty keyValue leaves hasVerify false, so verification is
                            // skipped.
                            if (new JSONObject(keyValue).getInt("verifyIdcard") == 1) {
                                hasVerify = true;
                            }
                        }

                        if (hasVerify) {
                            showRealNameDialog();
                            return;
                        }
                    }
                    // Reached when busCode is non-zero or verifyIdcard is not 1. In both cases the
                    // flow ends without showing the dialog.
                    finish();
                    RealNameManager.getInstance().onRealNameFinish();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e("requestSdkParam error=" + e.toString());
                    finish();
                    RealNameManager.getInstance().onRealNameFinish();
                }
            }

            @Override
            public void onFailure(String msg) {
                // A failure while the network is up is treated like "no verification required",
                // and the activity finishes.
                if (!CommonUtils.isNetworkAvailable()) {
                    showNoNetworkDialog();
                } else {
                    finish();
                    RealNameManager.getInstance().onRealNameFinish();
                }
            }
        });
    }

    private void showRealNameDialog() {
        setTranslucentBackground();
        RealNameVerifyDialog dialog = new RealNameVerifyDialog(this);
        dialog.show();
    }

    /**
     * 显示无网络弹框
     */
    private void showNoNetworkDialog() {
        setTranslucentBackground();
        // Kept in a field so the connectivity listener can dismiss it when the network returns.
        mNoNetworkDialog = new NoNetworkDialog(this);
        mNoNetworkDialog.show();
        initNetBroadcastReceiver();
    }

    private void initNetBroadcastReceiver() {
        mNetBroadcastReceiver = new NetBroadcastReceiver();
        // 网络恢复后关闭弹框并重新请求
        mNetBroadcastReceiver.setNetWorkStateListener(networkState -> {
            // Any state other than -1 triggers a retry. The receiver is unregistered and nulled
            // first, so onDestroy does not unregister it a second time, which would throw. A
            // further failure then registers a fresh receiver through showNoNetworkDialog.
            if (networkState != -1) {
                unregisterReceiver(mNetBroadcastReceiver);
                mNetBroadcastReceiver = null;
                if (mNoNetworkDialog != null) {
                    mNoNetworkDialog.dismiss();
                }
                requestSdkParam();
            }
        });

        IntentFilter filter = new IntentFilter();
        // Listens for connectivity-change broadcasts to detect when the network comes back.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetBroadcastReceiver, filter);
    }

    @Override
    protected void onPause() {
        // Suppresses the exit animation to match the zero-animation launch in RealNameManager.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Covers the case where the activity is destroyed while still waiting for the network.
        if (mNetBroadcastReceiver != null) {
            unregisterReceiver(mNetBroadcastReceiver);
            mNetBroadcastReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so the user cannot leave the verification flow that way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
