/*
 * Wraps the Matrix game-center SDK for one host activity. init stores the activity, then on the UI
 * thread registers the Matrix callback and reports a role event. The Matrix callback turns login
 * and account-switch codes into ContainerActivity intents. Their dispatcher callbacks parse an
 * access token and fetch user info into userInfos. pay and ThirdPartyPay turn an item index into a
 * price in fen, kept in static fields that getQihooPay and getPayIntent read to build the payment
 * intent. mPayCallback reports the outcome to YMSDK, and exit shows the quit dialog and may end
 * the process. All state is static, so init must run before any other call.
 */
package com.ym.sdk.qihoo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;
import com.ym.sdk.YMSDK;
import com.ym.sdk.plugins.PayParams;
import com.ym.sdk.qihoo.demosp.payment.QihooPayInfo;
import com.ym.sdk.qihoo.demosp.utils.QihooUserInfo;
import com.ym.sdk.qihoo.demosp.utils.QihooUserInfoListener;
import com.ym.sdk.qihoo.demosp.utils.QihooUserInfoTask;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 360 SDK 的初始化、登录、支付与退出逻辑
 */
public class QihooSDK {
    private static final String TAG = "edlog_QihooSDK";
    //单例
    private static QihooSDK instance = null;
    /**
     * Lazily creates the singleton without synchronization; every field is static, so the instance
     * itself carries no state.
     */
    public static QihooSDK getInstance() {
        if (instance == null) {
            instance = new QihooSDK();
        }

        return instance;
    }

    //主界面
    private static Activity mainactref = null;

    /**
     * Filled by getUserInfo after a valid lookup; getQihooPay takes the payment's user id from it.
     */
    public static QihooUserInfo userInfos;
    /**
     * qihooUserID and qihooUserName are appended to the app name in the role report; nothing in
     * this class assigns them, so the report uses the empty defaults.
     */
    public static String qihooUserID = "";
    public static String qihooUserName = "";

    //初始化
    public void init(Activity act)
    {
        mainactref = act;
        ThirdPartyInit(mainactref);
    }

    //MARK:360SDK使用的参数
    protected static QihooUserInfo mQihooUserInfo;
    /**
     * Name, AppName, Price and isLandScape are set by ThirdPartyPay and read later by getQihooPay
     * and getPayIntent, so a payment uses whatever the last ThirdPartyPay call stored.
     */
    public static String Name;
    public static String AppName;
    public static String Price;
    public static boolean isLandScape;
    private static String NOTIFY_URI = "http://203.0.113.10:8890/sync/s60.php";
    public static String APP_SERVER_URL_GET_USER = "https://openapi.360.cn/user/me.json?access.token=";
    /**
     * Both flags are reset to true on each user-info request and on pay error -2, and mPayCallback
     * clears one of them for two specific error codes; nothing in this class reads them.
     */
    protected static boolean isAccessTokenValid = true;
    protected static boolean isQTValid = true;


    /**
     * 360SDK初始化
     */
    public static void ThirdPartyInit(final Activity activity)
    {
        // Posting to the UI thread lets init be called from any thread, and the role report is
        // sent only after setActivity has run in the same task.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Matrix.setActivity(activity,mSDKCallback,false);
                doSdkReportRoleInfo(activity);//上报角色信息
            }
        });
    }

    //MARK:360SDK使用过程中的一些调用
    protected static void doSdkReportRoleInfo(Context context) {
        // Describes a fixed first-level role in zone 1; if getAppName returns null, each
        // concatenation yields a string starting with "null".
        HashMap info = new HashMap();
        info.put("type", "createRole");
        info.put("power", "1");
        info.put("roleid", getAppName() + qihooUserID);
        info.put("rolename", getAppName() + qihooUserName);
        info.put("rolelevel", "1");
        info.put("zoneid", "1");
        info.put("zonename", getAppName() + "1区");
        info.put("balance", "0");
        info.put("vip", "0");
        info.put("partyname", "无");
        info.put("gender", "无");
        info.put("profession", "无");
        info.put("friendlist", "无");
        Matrix.statEventInfo(context, info);
    }


    /**
     * Reads the host application's launcher label; any failure, including init not having run, is
     * swallowed and yields null.
     */
    public static String getAppName() {
        String appName = null;
        try {
            appName = mainactref.getApplicationInfo().loadLabel(mainactref.getPackageManager()).toString();
        } catch (Exception e) {
        }
        return appName;
    }

    protected static CPCallBackMgr.MatrixCallBack mSDKCallback = new CPCallBackMgr.MatrixCallBack() {
        @Override
        public void execute(Context context, int functionCode, String data) {
            Log.e(TAG, "functionCode=" + functionCode);
            // Both login codes start the same flow and always request landscape, while account
            // switching uses the real orientation; any other code is ignored.
            switch (functionCode) {
                case 258:// 切换账号
                    doSdkSwitchAccount(getOrientation());
                    break;
                case 2091: //自动登陆
                    Log.e(TAG, "执行360登陆");
                    doSdkLogin(true);
                    break;
                case 257://游戏手动调用登录
                    Log.e(TAG, "执行360登陆");
                    doSdkLogin(true);
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * 登陆
     */
    private static void doSdkLogin(boolean isLandScape) {
        // Clears the offline flag before each attempt; mLoginCallback clears it again once a
        // result arrives.
        mIsInOffline = false;//登陆的时候
        Intent intent = getLoginIntent(isLandScape);
        // Matrix delivers the login result JSON to mLoginCallback.
        Matrix.execute(mainactref, intent, mLoginCallback);
    }

    private static boolean mIsInOffline = false;
    /**
     * 获取登陆的Intent
     */
    private static Intent getLoginIntent(boolean isLandScape) {
        Intent intent = new Intent(mainactref, ContainerActivity.class);
        //横竖屏设置
        intent.putExtra("function_code", 257);
        // true asks the login screen for landscape, false for portrait.
        intent.putExtra("screen_orientation", isLandScape);
        return intent;
    }

    protected static String mAccessToken = null;
    /**
     * A cancelled result, meaning errno missing or -1, is dropped silently. Otherwise the cached
     * user info is cleared, and the token found under data.access_token drives getUserInfo; a
     * missing token shows a toast instead.
     */
    private static IDispatcherCallback mLoginCallback = new IDispatcherCallback() {
        public void onFinished(String data) {
            if (isCancelLogin(data)) {
                return;
            }
            mIsInOffline = false;//登陆的时候
            mQihooUserInfo = null;//用户的信息
            Log.d(TAG, "mLoginCallback, data is " + data);
            mAccessToken = parseAccessTokenFromLoginResult(data);
            if (!TextUtils.isEmpty(mAccessToken)) {
                Log.d(TAG, "mLoginCallback, mAccessToken " + mAccessToken);
                Log.e(TAG, "需要去应用的服务器");
                getUserInfo();
            } else {
                Toast.makeText(mainactref, "get access_token failed!", Toast.LENGTH_LONG).show();

            }
        }
    };


    /**
     * Sends the current mAccessToken and the Matrix app key to QihooUserInfoTask. The listener
     * stores the result in userInfos only when it is non-null and isValid; otherwise it keeps the
     * previous value and shows a toast.
     */
    private static void getUserInfo() {
        isAccessTokenValid = true;
        isQTValid = true;

        QihooUserInfoTask mUserInfoTask = QihooUserInfoTask.newInstance();
        Log.e(TAG, "Matrix.getAppKey(mainactref)=" + Matrix.getAppKey(mainactref));
        mUserInfoTask.doRequest(mainactref, mAccessToken, Matrix.getAppKey(mainactref), new QihooUserInfoListener() {

            @Override
            public void onGotUserInfo(QihooUserInfo userInfo) {
                if (null != userInfo && userInfo.isValid()) {
                    Log.e(TAG, "获取数据成功");
                    Log.e(TAG, userInfo.toString());
                    userInfos = userInfo;
                } else {
                    Toast.makeText(mainactref,  "从应用服务器获取用户信息失败", Toast.LENGTH_LONG).show();
                }

            }

        });
    }

    /**
     * Returns false only when the activity reports portrait; landscape, an undefined orientation
     * or any exception, such as a missing activity, give true.
     */
    public static boolean getOrientation() {
        boolean result = true;
        try {
            //竖屏
            if (mainactref.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                result = false;
            }
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * 切换用户
     */
    protected static void doSdkSwitchAccount(boolean isLandScape) {
        Intent intent = getSwitchAccountIntent(isLandScape);
        Matrix.invokeActivity(mainactref, intent, mAccountSwitchCallback);
    }

    //用户切换
    private static IDispatcherCallback mAccountSwitchCallback = new IDispatcherCallback() {
        public void onFinished(String data) {
            if (isCancelLogin(data)) {
                return;
            }
            // Shows the raw result JSON before parsing. Unlike mLoginCallback, this path clears
            // neither mQihooUserInfo nor the offline flag before fetching user info.
            Toast.makeText(mainactref, data, Toast.LENGTH_LONG).show();

            mAccessToken = parseAccessTokenFromLoginResult(data);//用户切换获得的access token
            if (!TextUtils.isEmpty(mAccessToken)) {
                getUserInfo();
            } else {
                Toast.makeText(mainactref,  "get access_token failed!", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * 判断登陆是否被取消（errno 缺失或为 -1）
     */
    private static boolean isCancelLogin(String data) {
        // "{}" gives errno -1 and counts as a cancel. Text that is not valid JSON throws and
        // returns false, so it reaches token parsing, which then yields null and a failure toast.
        try {
            JSONObject jsonRes = new JSONObject(data);
            int errno = jsonRes.optInt("errno", -1);
            if (-1 == errno) {
                return true;
            }

        } catch (Exception e) {


        }
        return false;
    }

    /**
     * 从登录返回结果的 data 中解析出 access_token，失败时返回 null
     */
    private static String parseAccessTokenFromLoginResult(String loginRes) {
        // Expects {"data":{"access_token":...}}; a missing data object or key throws and is
        // logged, leaving null so callers show the failure toast.
        String accessToken = null;

        try {
            JSONObject obj = new JSONObject(loginRes);
            JSONObject objData = obj.getJSONObject("data");
            accessToken = objData.getString("access_token");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return accessToken;
    }

    /**
     * 获取切换账号的Intent
     */
    private static Intent getSwitchAccountIntent(boolean isLandScape) {
        Intent intent = new Intent(mainactref, ContainerActivity.class);
        intent.putExtra("function_code", 258);
        intent.putExtra("screen_orientation", isLandScape);
        intent.putExtra("login_show_close_icon", true);
        return intent;
    }


    //MARK:调用支付接口
    public void pay(String index)
    {
        String price = "";
        // The LC code is read as fen. For example, "50" becomes 50*1.0f/100 = "0.5" and "600"
        // becomes 600/100.0 = "6.0", and getPrice later turns these back into "50" and "600". A
        // non-numeric code throws NumberFormatException out of pay.
        if(Integer.parseInt(PayParams.getInstance().getLCCode(index)) < 100)//不足1元时由分换算为带小数的元
        {
            price =  "" + (Integer.parseInt(PayParams.getInstance().getLCCode(index)) * 1.0f / 100);
        }
        else
        {
            price =  "" + (Integer.parseInt(PayParams.getInstance().getLCCode(index)) / 100.0);

        }

        String productname  = PayParams.getInstance().getProductName(index);
        // Passes an empty paycode and a null callback, so payCallback is null afterwards and
        // results reach the game only through YMSDK in mPayCallback.
        ThirdPartyPay("", productname, price, null);//调用第3方支付
    }

    /**
     * Instances are only stored in payCallback by ThirdPartyPay; nothing in this class calls their
     * methods.
     */
    public interface GudaCallback{
        void onSuccess();
        void onFail();
        void onCannel();
    }
    public interface qihooCallback {
        void excute();
        void result(int result);
    }

    public static GudaCallback payCallback;

    public static void ThirdPartyPay(final String paycode, final String name,final String price,final GudaCallback call)
    {
        // The order fields go into statics before doSdkPay runs, because getQihooPay and
        // getPayIntent read those statics rather than parameters.
        payCallback = call;
        Name = name;
        Price = getPrice(price);
        AppName = QihooSDK.getAppName();
        isLandScape = getOrientation();
        QihooSDK.doSdkPay(mQihooUserInfo, isLandScape);
    }

    /**
     * Parses yuan and rounds to whole fen, so "6.0" gives "600" and "1.234" gives "123".
     * Unparseable or null input is caught and returns null.
     */
    public static String getPrice(String price) {
        String aPrice = null;
        try {
            double yprice = Double.parseDouble(price);//按元解析

            aPrice = "" + Math.round(yprice * 100);//按分取整
        } catch (Throwable e) {
        }
        return aPrice;
    }

    /**
     * isFixed true gives a money amount of "100" and false gives "0"; doSdkPay always passes true,
     * and getPayIntent sends Price rather than this amount.
     */
    protected static QihooPayInfo getQihooPayInfo(boolean isFixed) {
        QihooPayInfo info = null;
        if (isFixed) {
            info = getQihooPay("100");
        } else {
            info = getQihooPay("0");
        }

        return info;
    }

    /**
     * mQihooUserInfo is consulted only for logging, while the payment's user id comes from
     * userInfos; the product id, user name, user id, extensions and empty order id are fixed
     * values.
     */
    private static QihooPayInfo getQihooPay(String moneyAmount)
    {
        String qihooUserId = null;
        if (null != mQihooUserInfo){
            qihooUserId = mQihooUserInfo.getId();
        }
        if(mQihooUserInfo == null)
        {
            Log.e(TAG, "mQihooUserInfo=空" );
        }
        Log.e(TAG, "qihooUserId=" + qihooUserId);


        QihooPayInfo qihooPay = new QihooPayInfo();
        //用户的QiHoo账号
        qihooPay.setQihooUserId(userInfos.getId());
        //支付金额
        qihooPay.setMoneyAmount(moneyAmount);
        //兑换比例，游戏中的货币单位与人民币的兑换比例
        qihooPay.setExchangeRate("1");
        //支付产品的名字
        qihooPay.setProductName(Name);
        //产品ID，游戏自定义
        qihooPay.setProductId("100");
        //在奇虎360手机游戏SDK服务端回调商家url
        qihooPay.setNotifyUri(NOTIFY_URI);
        //游戏名
        qihooPay.setAppName(AppName);
        //用户在应用中的用户名
        qihooPay.setAppUserName("应用内用户名称");
        //用户在应用中的用户id
        qihooPay.setAppUserId("1888");
        //应用扩展信息1
        qihooPay.setAppExt1("abc");
        //应用扩展信息2
        qihooPay.setAppExt2("efd");

        //游戏订单号
        qihooPay.setAppOrderId("");
        return qihooPay;
    }

    /**
     * Copies the pay info into a Bundle of Matrix keys. The amount is the static Price in fen and
     * notify_uri is the constant, neither taken from the pay info object.
     */
    protected static Intent getPayIntent(boolean isLandScape, QihooPayInfo pay) {
        Bundle payBundle = new Bundle();

        payBundle.putBoolean("screen_orientation",
                isLandScape);
        payBundle.putString("qihoo_user_id", pay.getQihooUserId());

        payBundle.putString("amount", ""+Price);
        payBundle.putString("product_name", pay.getProductName());
        payBundle.putString("product_id", pay.getProductId());
        payBundle.putString("notify_uri", NOTIFY_URI);
        payBundle.putString("app_name", pay.getAppName());
        payBundle.putString("app_user_name", pay.getAppUserName());
        payBundle.putString("app_user_id", pay.getAppUserId());
        payBundle.putString("app_ext_1", pay.getAppExt1());
        payBundle.putString("app_ext_2", pay.getAppExt2());
        payBundle.putString("app_order_id", pay.getAppOrderId());

        payBundle.putInt("function_code", 1025);

        Intent intent = new Intent(mainactref, ContainerActivity.class);
        intent.putExtras(payBundle);
        return intent;
    }

    public static void doSdkPay(QihooUserInfo usrinfo,boolean isLandScape) {
        QihooPayInfo payInfo = getQihooPayInfo(true);//获得360支付的实体类;
        Intent intent = getPayIntent(isLandScape, payInfo);//获得Intent对象
        intent.putExtra("function_code", 1025);
        Log.e(TAG, "payInfo=" + payInfo.toString());

        // The payment result JSON is delivered to mPayCallback.
        Matrix.invokeActivity(mainactref, intent, mPayCallback);//调用activity
    }

    /**
     * Empty data returns without reporting anything to YMSDK. optInt with no default yields 0 when
     * error_code is absent, which takes the success branch. Only 0 reports code 6; every other
     * value reports 7.
     */
    protected static IDispatcherCallback mPayCallback = new IDispatcherCallback() {
        @Override
        public void onFinished(String data) {
            if (TextUtils.isEmpty(data)) {
                return;
            }
            boolean isCallbackParseOk = false;
            JSONObject jsonRes;
            try {
                jsonRes = new JSONObject(data);
                // error_code 状态码： 0 成功， 1 失败， 其余均按取消处理
                int error = jsonRes.optInt("error_code");
                isCallbackParseOk = true;
                switch (error) {
                    case 0:
                        YMSDK.getInstance().onResult(6, "下发道具成功");
                        break;
                    case -1:
                        YMSDK.getInstance().onResult(7, "取消获得道具");
                        break;
                    case -2:
                        isAccessTokenValid = true;
                        isQTValid = true;

                        YMSDK.getInstance().onResult(7, "取消获得道具");

                        break;
                    case 1:
                        YMSDK.getInstance().onResult(7, "下发道具失败");
                        break;
                    case 4009911:
                        isQTValid = false;

                        YMSDK.getInstance().onResult(7, "取消获得道具");

                        break;
                    case 4010201:
                        isAccessTokenValid = false;

                        YMSDK.getInstance().onResult(7, "取消获得道具");
                        break;
                    default:

                        YMSDK.getInstance().onResult(7, "取消获得道具");

                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Only a JSON parse failure reaches this toast, because the switch sets the flag for
            // every error value.
            if (!isCallbackParseOk) {
                Toast.makeText(mainactref, "严重错误！！接口返回数据格式错误！！", Toast.LENGTH_LONG).show();

            }
        }
    };


    //MARK:调用退出的方法
    public void exit()
    {
        // Orientation is read at exit time and also stored in the shared isLandScape.
        isLandScape = getOrientation();
        doSdkQuit(isLandScape);
    }

    protected static void doSdkQuit(boolean isLandScape) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isLandScape);
        bundle.putInt("function_code", 2050);
        bundle.putString("ui_background_pictrue", "");// 背景图
        Intent intent = new Intent(mainactref, ContainerActivity.class);
        intent.putExtras(bundle);
        // The quit dialog's choice arrives in mQuitCallback.
        Matrix.invokeActivity(mainactref, intent, mQuitCallback);
    }

    private static IDispatcherCallback mQuitCallback = new IDispatcherCallback() {
        @Override
        public void onFinished(String data) {
            try {
                JSONObject json = new JSONObject(data);
                // A missing which field reads as -1 and quits like any non-zero value, while
                // unparseable data is caught and leaves the game running. Matrix is destroyed and
                // the activity finished before System.exit ends the process.
                int which = json.optInt("which", -1);// 0: 取消退出, 其他: 退出游戏
                switch (which) {
                    case 0:
                        break;
                    default:
                        Matrix.destroy(mainactref);
                        mainactref.finish();  // QUIT
                        System.exit(0);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
