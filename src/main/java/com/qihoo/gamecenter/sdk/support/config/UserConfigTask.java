/*
 * Fetches a user's per-account configuration from the pay server, turns it into switches, persists
 * them to preferences and reports to an IDispatcherCallback. requestConfig sends the request with
 * parameters from buildParams, which adds account cookies, the app key and two encrypted device
 * blobs from buildQuickInfo and buildRiskControl. The asynchronous response first goes through
 * reportError. Its body is then parsed by parseConfig into a UserConfig, and dispatchResult either
 * stores its fields and passes on the raw JSON, or passes null. Defaults in parseConfig and
 * UserConfig stand in for any setting the server leaves out.
 */
package com.qihoo.gamecenter.sdk.support.config;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.qihoo.network.HttpHelper;
import com.qihoo.network.http.response.HttpCallback;
import com.qihoo.network.http.response.HttpResponse;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.UserAccount;
import com.qihoo.gamecenter.sdk.common.crypto.Encryptor;
import com.qihoo.gamecenter.sdk.common.util.DigestHelper;
import com.qihoo.gamecenter.sdk.common.util.ParamUtils;
import com.qihoo.gamecenter.sdk.common.util.PrefUtils;
import com.qihoo.gamecenter.sdk.support.utils.Log2;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserConfigTask {

    private Context context;
    /**
     * May be null; dispatchResult checks it before each call.
     */
    private IDispatcherCallback callback;

    public UserConfigTask(Context context, IDispatcherCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Returns at once, and the outcome arrives later through the HttpCallback. When userId is
     * empty or there are no cookies, buildParams gives null and null is passed as the parameter
     * map.
     */
    public void requestConfig(String userId) {

        String prefix = "https://pay.games.example/mobile/user_config_v3?";
        HttpHelper.sendRequest(prefix, null, buildParams(context,userId), new HttpCallback() {

            @Override
            public void onResponse(HttpResponse response) {
                String content = null;
                if (response != null) {
                    content = response.body;
                    
                    Log2.debug("",""+response.errorCode+",errmsg:"+response.errorMessage+",exception:"+response.exception);
                    Log2.debug("",""+response.body);
                    Log2.debug("",""+response.detail);
                }

                // A null response is reported as -1 with an empty message, which reportError
                // ignores.
                reportError(context,response!=null?response.errorCode:-1,response!=null?response.errorMessage:"");

                // With a null response nothing is dispatched, so the callback is not called at
                // all.
                if(response!=null){

                
	                if (!TextUtils.isEmpty(content)) {
	                    try {
	                    	JSONObject data = new JSONObject(content);
	                    	Log2.debug("",""+data);
	                        // The transport errorCode decides success in dispatchResult, not the
	                        // body's error_code. A body whose error_code is non-zero still yields
	                        // a UserConfig of defaults, and those defaults are persisted when the
	                        // transport code is 0.
	                        dispatchResult(response.errorCode,response.errorMessage,parseConfig(data));	
	                    } catch (Exception e) {
	                        // Any exception while building or reading the JSON, not only
	                        // JSONException, collapses into -1 with a null result.
	                        dispatchResult(-1,"JSON PARSE ERROR!!!",null);
	                    }
	                } else {
	                    // An empty body passes the transport code and message with a null config,
	                    // which dispatchResult treats as failure.
	                    dispatchResult(response.errorCode,response.errorMessage,null);
	                }
                }
            }
        });
    }

    /**
     * Success needs both errcode 0 and a non-null result. In that case the callback receives the
     * raw JSON before the ten preferences are written, so a callback that reads them synchronously
     * still sees the values from the previous run.
     */
    protected void dispatchResult(int errcode,String errmsg,UserConfig result) {
        if (errcode == 0 && result != null) {
            if (callback != null) {
                callback.onFinished(result.rawJson);
            }
            PrefUtils.put(context,"has_show_message",result.isShowMessage());
            PrefUtils.put(context,"message_min_interval",result.getMinInterval());
            PrefUtils.put(context,"message_max_interval",result.getMaxInterval());
            PrefUtils.put(context,"has_show_memory_clear",result.isMemoryClear());
            PrefUtils.put(context,"has_show_service",result.isService());
            PrefUtils.put(context,"has_show_bbs",result.isBbs());
            PrefUtils.put(context,"pay_pwd_limit_switch",result.isPayPwdLimitSwitch());
            // These two keys store the raw ints from the server, not booleans.
            PrefUtils.put(context,"pay_pwd_switch",result.getHasMobilePwd());
            PrefUtils.put(context,"qcoin_pwd_switch",result.getHasQcoinPwd());
            // The cast widens to long, so this key holds a long while the interval keys hold ints.
            PrefUtils.put(context,"pay_pwd_limit", (long) result.getCreditVerifyAmount());
        } else {
            if (callback != null) {
                // On failure no preferences are written, so values stored by an earlier successful
                // run remain in place.
                callback.onFinished(null);
            }
        }
    }
    
    /**
     * Returns null when userId is empty or the cookie array is null. Otherwise the map always
     * holds user_id and app_key, plus whichever cookies and encrypted blobs are non-empty.
     */
    private HashMap buildParams(Context context,String userId) {
    	HashMap params = null;
    	if(!TextUtils.isEmpty(userId)){
        	params = new HashMap();
            
            String[] cookieArray = UserAccount.getCookies();
            
        	if(cookieArray!=null){
                // the first two characters of each cookie are dropped
                if (!TextUtils.isEmpty(cookieArray[0])) {
                	
                	params.put("qcookie",cookieArray[0].substring(2));
                }
                // The array needs at least two elements. A non-empty cookie shorter than two
                // characters makes substring throw, and that exception escapes requestConfig.
                if (!TextUtils.isEmpty(cookieArray[1])) {
                	
                	params.put("tcookie",cookieArray[1].substring(2));
                }
                
                
                params.put("user_id",userId);
                params.put("app_key",ParamUtils.getAppKey(context));
                params.put("",String.valueOf(System.currentTimeMillis()));
                
                // Each encrypted blob is added only when non-empty.
                String quickInfo = buildQuickInfo(context);

                Log2.debug("OkHttpMGUserConfigTask", "quickInfo=", quickInfo);
                if (!TextUtils.isEmpty(quickInfo)) {
                	
                	params.put("quick_info", quickInfo);
                }
                String riskControl = buildRiskControl(context);
                Log2.debug("OkHttpMGUserConfigTask", "riskControl=", riskControl);
                if (!TextUtils.isEmpty(riskControl)) {
                	
                	params.put("risk_control", riskControl);
                }
            } else {
                params = null;
            }
        }
    
    	return params;
    }
    
    /**
     * Null input yields null; any other input always yields a UserConfig. An error_code other than
     * 0, including a missing one read as -1, keeps every default below.
     */
    protected UserConfig parseConfig(JSONObject result) {
    	UserConfig userConfig = null;
        if (result != null) {
            boolean showMessage = true;
            // Defaults in milliseconds: 600000 (10 minutes) and 900000 (15 minutes).
            int messageMinInterval = 10 * 60 * 1000;
            int messageMaxInterval = 15 * 60 * 1000;
            boolean showMemoryClear = true;
            boolean showPayService = true;
            boolean showBBS = true;
            String bbsURL = "";
            boolean hasLimitPayPwd = false;
            int payPwdLimitAmount = 20000;
            int has_mobile_pwd = 0;
            int has_qcoin_pwd = 0;
            
            int errcode = result.optInt("error_code",-1);
            if (errcode==0) {
                // The value 20000 applies only when credit_verify_amount is absent.
                payPwdLimitAmount = result.optInt("credit_verify_amount", 20000);
                Log2.debug("OkHttpMGUserConfigTask", "credit_verify_amount:" + payPwdLimitAmount);
                JSONObject moduleConfig = result.optJSONObject("module_config");
                if (moduleConfig != null) {
                    JSONObject switchConfig = moduleConfig.optJSONObject("switch");
                    if (switchConfig != null) {
                        JSONObject messageConfig = switchConfig.optJSONObject("message");
                        if (messageConfig != null) {
                            showMessage = messageConfig.optInt("") == 1;
                            // The server sends seconds, so a min_interval of 600 becomes 600000
                            // ms. If the message object exists but lacks the key, optInt gives 0
                            // and the interval becomes 0, not the default.
                            messageMinInterval = messageConfig.optInt("min_interval") * 1000;
                            messageMaxInterval = messageConfig.optInt("max_interval") * 1000;
                        }
                        JSONObject memoryClearConfig = switchConfig.optJSONObject("memory_clear");
                        if (memoryClearConfig != null) {
                            showMemoryClear = memoryClearConfig.optInt("") == 1;
                        }
                        JSONObject serviceConfig = switchConfig.optJSONObject("customer_service");
                        if (serviceConfig != null) {
                            showPayService = serviceConfig.optInt("") == 1;
                        }
                        JSONObject bbsConfig = switchConfig.optJSONObject("forum");
                        if (bbsConfig != null) {
                            showBBS = bbsConfig.optInt("") == 1;
                            bbsURL = bbsConfig.optString("url");
                            // A forum switched on without a URL is forced off, so an empty url
                            // turns true into false.
                            if (showBBS && TextUtils
                                    .isEmpty(bbsURL)) {
                                showBBS = false;
                            }
                        }
                        JSONObject payPwdConfig = switchConfig.optJSONObject("mobilepwd");
                        if (payPwdConfig != null) {
                            // Only a value of exactly 1 enables the limit; any other value gives
                            // false.
                            hasLimitPayPwd = payPwdConfig.optInt("limit_switch") == 1;
                            has_mobile_pwd = payPwdConfig.optInt("hasmobilepwd");
                            has_qcoin_pwd = payPwdConfig.optInt("hasqcoinpwd");
                        }
                    }
                }
            }

            Log2.debug("OkHttpMGUserConfigTask", "showMessage=", showMessage);
            Log2.debug("OkHttpMGUserConfigTask", "showMemoryClear=", showMemoryClear);
            Log2.debug("OkHttpMGUserConfigTask", "showPayService=", showPayService);
            Log2.debug("OkHttpMGUserConfigTask", "", showBBS);
            Log2.debug("OkHttpMGUserConfigTask", "", bbsURL);
            Log2.debug("OkHttpMGUserConfigTask", "messageMinInterval=", messageMinInterval);
            Log2.debug("OkHttpMGUserConfigTask", "messageMaxInterval=", messageMaxInterval);

            userConfig = new UserConfig();
            // Records the body's error_code, which is separate from the transport code checked in
            // dispatchResult.
            userConfig.setErrorCode(errcode);
            userConfig.setRawJson(result.toString());
            userConfig.setShowMessage(showMessage);
            userConfig.setMinInterval(messageMinInterval);
            userConfig.setMaxInterval(messageMaxInterval);
            userConfig.setMemoryClear(showMemoryClear);
            userConfig.setService(showPayService);
            userConfig.setBbs(showBBS);
            userConfig.setForumUrl(bbsURL);
            userConfig.setHasMobilePwd(has_mobile_pwd);
            userConfig.setPayPwdLimitSwitch(hasLimitPayPwd);
            userConfig.setCreditVerifyAmount(payPwdLimitAmount);
            userConfig.setHasQcoinPwd(has_qcoin_pwd);
        }
        return userConfig;
    }

    /**
     * Digests the device info, puts it and the app extension info into a JSON object, leaving out
     * empty values, and returns the encrypted text. When both values are empty, "{}" is encrypted.
     */
    private static String buildQuickInfo(Context context) {
        JSONObject quick_info = new JSONObject();
        String device = DigestHelper.digest(ParamUtils.getDeviceInfo(context));

        Log2.debug("OkHttpMGUserConfigTask", "did=", device);
        String appExInfo = ParamUtils.getAppExtInfo(context);

        Log2.debug("OkHttpMGUserConfigTask", "", appExInfo);
        try {

            if (!TextUtils.isEmpty(device)) {
                quick_info.put("did", device);
            }

            if (!TextUtils.isEmpty(appExInfo)) {
                quick_info.put("", appExInfo);
            }
        } catch (JSONException e) {
            // A failed put is logged, and the object built so far is still encrypted.
            Log2.warn("OkHttpMGUserConfigTask", e.toString());
        }

        String quickInfo = quick_info.toString();

        Log2.debug("OkHttpMGUserConfigTask", "quickInfo=", quickInfo);
        return Encryptor.getInstance().encrypt(quickInfo);
    }

    /**
     * Collects IMSI, MAC address, phone number and position into a JSON object, leaving out empty
     * values, and returns the encrypted text even when the object is empty.
     */
    public static String buildRiskControl(Context context) {
    	JSONObject risk_control = new JSONObject();
    	String imsi = ParamUtils.getImsi(context);

        String mac = ParamUtils.getMacAddress(context);
        String phoneNum = ParamUtils.getPhoneNumber(context);

        String latitude = null;
        String longitude = null;
        String timestamp = null;

        Location tmpLocation = new Location("");

        if (tmpLocation != null && !TextUtils.isEmpty(tmpLocation.getProvider())) {
            Log2.debug("OkHttpMGUserConfigTask", "", tmpLocation.toString());
            latitude = String.valueOf(tmpLocation.getLatitude());
            longitude = String.valueOf(tmpLocation.getLongitude());
            timestamp = String.valueOf(tmpLocation.getTime());
        }
        try {
            if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                // Joins latitude, longitude and time with "|" and cuts the result to 64
                // characters. For example, "1.5|2.5|1000" is 12 characters and passes unchanged.
                String position = latitude + "|" + longitude + "|" + timestamp;
                if (position.length() > 64) {
                    position = position.substring(0, 64);
                }
                risk_control.put("position", position);
            }
            if (!TextUtils.isEmpty(imsi)) {
                risk_control.put("imsi", imsi);
            }

            if (!TextUtils.isEmpty(mac)) {
                risk_control.put("mac", mac);
            }
            if (!TextUtils.isEmpty(phoneNum)) {
                risk_control.put("mobile_num", phoneNum);
            }
        } catch (JSONException e) {
            Log2.error("OkHttpMGUserConfigTask", e.toString());
        }

        return Encryptor.getInstance().encrypt(risk_control.toString());
    }

    /**
     * Does nothing when the context is null, the code is 0 or the message is empty; only the
     * remaining errors go to ParamUtils.handleError.
     */
    private void reportError(Context context,int errcode,String errmsg) {

        if (context != null && errcode != 0 && !TextUtils.isEmpty(errmsg)) {
            ParamUtils.handleError(context,errcode, errmsg, false);
        }
    }

    /**
     * Plain holder whose field defaults match those in parseConfig. An instance that was never set
     * reads as messages, memory clear, service and forum on, the pay limit off, and a limit amount
     * of 20000.
     */
    public static class UserConfig {
        private int errorCode = -1;
        /**
         * This is the text the callback receives on success.
         */
        private String rawJson = "";

        private boolean showMessage = true;
        private int minInterval = 10 * 60 * 1000;
        private int maxInterval = 15 * 60 * 1000;

        private boolean memoryClear = true;
        private boolean service = true;
        private boolean bbs = true;
        private String forumUrl = "";

        private boolean payPwdLimitSwitch = false;
        private int creditVerifyAmount = 20000;
        private int hasMobilePwd = 0;
        
        private int hasQcoinPwd = 0;

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public void setRawJson(String rawJson) {
            this.rawJson = rawJson;
        }

        public boolean isShowMessage() {
            return showMessage;
        }

        public void setShowMessage(boolean showMessage) {
            this.showMessage = showMessage;
        }

        public int getMinInterval() {
            return minInterval;
        }

        public void setMinInterval(int minInterval) {
            this.minInterval = minInterval;
        }

        public int getMaxInterval() {
            return maxInterval;
        }

        public void setMaxInterval(int maxInterval) {
            this.maxInterval = maxInterval;
        }

        public boolean isMemoryClear() {
            return memoryClear;
        }

        public void setMemoryClear(boolean memoryClear) {
            this.memoryClear = memoryClear;
        }

        public boolean isService() {
            return service;
        }

        public void setService(boolean service) {
            this.service = service;
        }

        public boolean isBbs() {
            return bbs;
        }

        public void setBbs(boolean bbs) {
            this.bbs = bbs;
        }

        public void setForumUrl(String forumUrl) {
            this.forumUrl = forumUrl;
        }

        public boolean isPayPwdLimitSwitch() {
            return payPwdLimitSwitch;
        }

        public void setPayPwdLimitSwitch(boolean payPwdLimitSwitch) {
            this.payPwdLimitSwitch = payPwdLimitSwitch;
        }

        public int getHasMobilePwd() {
            return hasMobilePwd;
        }

        public void setHasMobilePwd(int hasMobilePwd) {
            this.hasMobilePwd = hasMobilePwd;
        }

        public int getCreditVerifyAmount() {
            return creditVerifyAmount;
        }

        public void setCreditVerifyAmount(int creditVerifyAmount) {
            this.creditVerifyAmount = creditVerifyAmount;
        }

        public int getHasQcoinPwd() {
            return hasQcoinPwd;
        }

        public void setHasQcoinPwd(int hasQcoinPwd) {
            this.hasQcoinPwd = hasQcoinPwd;
        }
    }
}
