/*
 * Singleton entry point of the real-name SDK. init stores the Context, creates a Handler on the
 * calling thread and initializes RealNameConfig, AppInfoUtils and SPUtils. It must therefore run
 * before startRealName or post, because both use that Handler. The host supplies the Activity to
 * launch from and an optional finish listener. startRealName opens RealNameActivity one second
 * later, and that activity reports back through onRealNameFinish. Verification state comes from
 * two saved integer flags read through SPUtils.
 */
package com.evrovex.lhrealnamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.evrovex.lhrealnamesdk.activity.RealNameActivity;
import com.evrovex.lhrealnamesdk.utils.AppInfoUtils;
import com.evrovex.lhrealnamesdk.utils.LogUtil;
import com.evrovex.lhrealnamesdk.utils.SPUtils;

/**
 * 实名认证SDK
 */

public class RealNameManager {
    private static RealNameManager mInstance;
    private static Object mLockObject = new Object();

    private Handler mHandler;
    private Context mContext;
    private Activity mActivity;
    private OnRealNameFinishListener mOnRealNameFinishListener;
    // 是否使用游戏SDK
    public boolean mIsUseGameSDK;
    /**
     * Only setAutoPop changes this, and nothing in the shown code resets it, so once true it stays
     * true for the instance. RealNameActivity reads it to show the verify dialog without fetching
     * SDK parameters first.
     */
    private boolean mIsAutoPop;
    public static final String KEY_REAL_NAME_VERIFY = "key_real_name_verify";
    public static final String KEY_IS_JUVENILES = "key_is_juveniles";

    /**
     * Checks without the lock first, then checks again inside it, so only the first caller
     * constructs the instance.
     */
    public static RealNameManager getInstance() {
        if (mInstance == null) {
            synchronized (mLockObject) {
                if (mInstance == null) {
                    mInstance = new RealNameManager();
                }
            }
        }
        return mInstance;
    }

    private RealNameManager() {}

    public Context getContext() {
        return mContext;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public boolean getAutoPop() {
        return mIsAutoPop;
    }

    public void setAutoPop() {
        mIsAutoPop = true;
    }

    /**
     * 是否需要实名认证：未认证或未成年时返回 true
     */
    public boolean isNeedRealName() {
        // Examples: verify flag 0 gives true whatever the juvenile flag is. Verify 1 with juvenile
        // 0 gives false. Verify 1 with juvenile 1 gives true.
        return SPUtils.getInt(KEY_REAL_NAME_VERIFY) != 1 || SPUtils.getInt(KEY_IS_JUVENILES) == 1;
    }

    /**
     * 使用游戏内实名认证SDK
     *
     * @param context     上下文
     * @param channel     渠道参数
     * @param appKey      appKey
     * @param userId      用户ID
     * @param pkg         包名
     * @param userCategory 用户类型
     */
    public void init(Context context, String channel, String appKey, String userId, String pkg, int userCategory) {
        // Defaults useGameSDK to true.
        init(context, channel, appKey, userId, pkg, userCategory, true);
    }

    /**
     * 使用游戏内实名认证SDK
     *
     * @param context     上下文
     * @param channel     渠道参数
     * @param appKey      appKey
     * @param userId      用户ID
     * @param pkg         包名
     * @param userCategory 用户类型
     * @param useGameSDK  是否做为游戏SDK使用
     */
    public void init(Context context, String channel, String appKey, String userId, String pkg, int userCategory, boolean useGameSDK) {
        mContext = context;
        mIsUseGameSDK = useGameSDK;
        // new Handler() binds to the calling thread's Looper, so init must run on a thread that
        // has one, e.g. the main thread. Everything posted later runs on that thread.
        mHandler = new Handler();

        RealNameConfig.getInstance().init(context, channel, appKey, userId, pkg, userCategory);
        AppInfoUtils.init(context);
        SPUtils.init(context);
    }

    /**
     * 提供默认的实名认证流程
     * 游戏可通过 isNeedRealName() 获取当前是否需要实名
     */
    public void startRealName() {
        // mActivity is read when the runnable runs 1000 ms later, not at call time, so a
        // setActivity made within that delay still takes effect.
        mHandler.postDelayed(() -> {
            if (mActivity != null) {
                mActivity.startActivity(new Intent(mActivity, RealNameActivity.class));
                // Zero animation IDs make the activity appear without a transition.
                mActivity.overridePendingTransition(0, 0);
            } else {
                LogUtil.e("startRealName activity = null !!!");
            }
        }, 1000);
    }

    /**
     * Runs r on the thread that called init. mHandler is null before init, so calling this earlier
     * throws.
     */
    public void post (Runnable r) {
        mHandler.post(r);
    }

    /**
     * 通知实名认证结束
     */
    public void onRealNameFinish() {
        // Does nothing when no listener has been set.
        if (mOnRealNameFinishListener != null) {
            mOnRealNameFinishListener.onFinish();
        }
    }

    /**
     * 返回实名认证回调
     */
    public OnRealNameFinishListener getOnRealNameFinishListener() {
        return mOnRealNameFinishListener;
    }

    /**
     * 设置实名认证回调
     */
    public void setOnRealNameFinishListener(OnRealNameFinishListener l) {
        mOnRealNameFinishListener = l;
    }

    /**
     * 实名认证回调
     */
    public interface OnRealNameFinishListener {
        void onFinish();
    }
}
