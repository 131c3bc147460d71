/*
 * Fetches the exit-popup configuration for the current app in the background and hands it to a
 * ResultCallback on the main thread. doInBackground delegates to fetchQuitInfo, which builds the
 * request URL from app id, nonce and access token, performs a blocking GET, decrypts the body with
 * a per-request key, and parses it into a QuitInfo holding QuitInfoItem entries. onPostExecute
 * passes that object to deliverResult. A null QuitInfo, from no response, empty decrypted text or
 * a JSON error, reaches the callback as errno -1.
 */
package com.qihoo.gamecenter.sdk.support.config;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.AppInfo;
import com.qihoo.gamecenter.sdk.common.http.HttpClient;
import com.qihoo.gamecenter.sdk.login.plugin.request.RequestUtils;
import com.qihoo.gamecenter.sdk.login.plugin.request.TokenManager;
import com.qihoo.gamecenter.sdk.support.systemmessage.task.BaseHttpTask.ResultCallback;
import com.qihoo.gamecenter.sdk.support.utils.Log2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuitInfoTask extends AsyncTask<String, Integer, QuitInfoTask.QuitInfo> {

    private ResultCallback callback;
    /**
     * Used for the app id and the HttpClient instance, and held for the task's whole lifetime.
     */
    private Context context;

    public QuitInfoTask(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
    }


    /**
     * Runs on the AsyncTask worker thread, so the blocking HTTP call in fetchQuitInfo stays off
     * the main thread.
     */
    @Override
    protected QuitInfo doInBackground(String... strings) {
        return fetchQuitInfo(strings);
    }

    /**
     * Runs on the main thread after doInBackground returns, so callback code may touch views.
     */
    @Override
    protected void onPostExecute(QuitInfo result) {
        deliverResult(result);
    }

    /**
     * Returns null when the GET yields null, when the decrypted text is empty, or when any
     * JSONException occurs. Otherwise it returns a QuitInfo whose items list is non-null, because
     * the list is created before any parsing that can fail.
     */
    protected QuitInfo fetchQuitInfo(String... strings) {
        QuitInfo quitinfo = null;

        Log2.debug("GCGetQuitInfoTask", "doget entry!");

        String prefix = "https://api.games.example/9" + "/popup/onexit?";

        String appid = AppInfo.getAppId(context);
        String nonce = RequestUtils.createNonce();

        List<RequestUtils.Param> paramsList = new ArrayList<RequestUtils.Param>();
        paramsList.add(new RequestUtils.Param("appid", appid));
        paramsList.add(new RequestUtils.Param("nonce", nonce));

        String access_token = TokenManager.getAccessToken();
        List<RequestUtils.Param> tokenList = new ArrayList<RequestUtils.Param>();
        tokenList.add(new RequestUtils.Param("access_token", access_token));

        // The key is handed to buildUrl here and reused in decrypt below, so both uses must stay
        // on the same per-request key for the response to decode.
        String desKey = RequestUtils.createDesKey();
        String url = RequestUtils.buildUrl(prefix, paramsList, tokenList, tokenList, desKey);
        Log2.debug("GCGetQuitInfoTask", "appid=", appid);
        Log2.debug("GCGetQuitInfoTask", "nonce=", nonce);
        Log2.debug("GCGetQuitInfoTask", "url=", url);

        // Blocking call. A null result skips all parsing and the method returns null.
        String result = HttpClient.getInstance(context).get(url, null);
        Log2.debug("GCGetQuitInfoTask", "result=" + result);
        if (result != null) {
            result = RequestUtils.decrypt(result, desKey);

            Log2.debug("GCGetQuitInfoTask", "result=", result);

            try {

                // Empty decrypted text also leaves quitinfo null.
                if (!TextUtils.isEmpty(result)) {
                    quitinfo = new QuitInfo();

                    quitinfo.items = new ArrayList();
                    JSONObject json = new JSONObject(result);
                    // optInt and optLong default to 0 for missing keys, so a body without errno
                    // reports code 0.
                    quitinfo.errno = json.optInt("errno");
                    quitinfo.errMsg = json.optString("errmsg");
                    quitinfo.time = json.optLong("time");

                    JSONObject data = json.optJSONObject("data");
                    // Without a data object the caller still gets errno, errmsg and time, with an
                    // empty item list and a null kefu.
                    if (data == null) return quitinfo;


                    quitinfo.kefu = data.optString("kefu");


                    JSONArray onexitList = data.optJSONArray("onexitList");
                    // A missing or non-array onexitList counts as length 0, so the loop does not
                    // run.
                    int length = onexitList != null ? onexitList.length() : 0;
                    for (int i = 0; i < length; i++) {

                        // Non-object entries are logged and skipped rather than aborting the whole
                        // list.
                        JSONObject v = onexitList.optJSONObject(i);
                        if (v == null) {
                            Log2.debug("GCGetQuitInfoTask", "" + i + " json object is null.");
                        } else {
                            QuitInfoItem quitInfoItem = new QuitInfoItem();

                            quitInfoItem.type = v.optString("type");
                            quitInfoItem.id = v.optString("");
                            // Entries whose type or id comes back empty are logged and left out of
                            // items.
                            if (TextUtils.isEmpty(quitInfoItem.type) || TextUtils.isEmpty(quitInfoItem.id)) {
                                Log2.debug("GCGetQuitInfoTask", "TYPE or   is invalied in [GCGetQuitInfoTask],  [quitInfo.type] = " + quitInfoItem.type + "  [quitInfo.id]=" + quitInfoItem.id);
                            } else {
                                quitInfoItem.url = v.optString("url");
                                quitInfoItem.name = v.optString("");
                                quitInfoItem.weight = v.optInt("weight");
                                quitInfoItem.btnText = v.optString("btn_txt");
                                quitInfoItem.btnUrl = v.optString("btn_url");
                                // hasWeight becomes true once any accepted item has a positive
                                // weight. Zero or negative weights leave it unchanged.
                                if(quitInfoItem.weight>0){
                                	quitinfo.hasWeight = true;
                                }

                                JSONArray noticeList = v.optJSONArray("notice");
                                int nLength = noticeList != null ? noticeList.length() : 0;
                                // The array is sized for every item but filled only when type is
                                // exactly "notice", compared case-sensitively. For other types it
                                // holds nulls; for example, two notices on an item of another type
                                // give [null, null].
                                quitInfoItem.notices = new String[nLength];
                                if (quitInfoItem.type.equals("notice")) {
                                    for (int j = 0; j < nLength; j++) {
                                        // A JSONException thrown by getString here drops the
                                        // entire QuitInfo through the catch below, not just this
                                        // item.
                                        Log2.debug("GCGetQuitInfoTask", "noticeList.getString(j)=" + noticeList.getString(j));
                                        quitInfoItem.notices[j] = noticeList.getString(j);
                                    }
                                }
                                // Unlike the notice check, this match ignores case, so "Wukong"
                                // also reads room_id.
                                if ("wukong".equalsIgnoreCase(quitInfoItem.type)) {
                                    quitInfoItem.roomId = v.optString("room_id");
                                }

                                quitinfo.items.add(quitInfoItem);
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                Log2.error("GCGetQuitInfoTask", e.toString());
                // Partial results are discarded: any JSON error yields null, which deliverResult
                // reports as -1.
                quitinfo = null;
            }
        }

        return quitinfo;
    }

    /**
     * A non-null result passes its own errno and errmsg along with the object, while null becomes
     * (-1, "", null). The callback must be non-null, or this throws NullPointerException.
     */
    protected void deliverResult(QuitInfo quitInfo) {
        Log2.debug("GCGetQuitInfoTask", "onPostExecute_result=" + quitInfo);
        if (quitInfo != null) {
            callback.onResult(quitInfo.errno, quitInfo.errMsg, quitInfo);
        } else {
            callback.onResult(-1, "", null);
        }
    }

    /**
     * Filled only inside fetchQuitInfo through direct field access; callers read it through the
     * getters.
     */
    public class QuitInfo {

        public int getErrno() {
            return errno;
        }

        private int errno;

        public List getItems() {
            return items;
        }

        private List items;
        private String errMsg;
        private String kefu;
        public String getKefu() {
			return kefu;
		}


		private long time;
		private boolean hasWeight ;

        public boolean hasWeight() {
            return hasWeight;
        }

    }

    public class QuitInfoItem implements Comparable {
        private String type;
        private String name;
        private String url;
        private int weight;
        private String btnText;
        private String btnUrl;
        private String[] notices;
        private String id;
        private String roomId;

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public String[] getNotices() {
            return notices;
        }

        public int getWeight() {
            return weight;
        }

        public String getId() {
            return id;
        }

        public String getBtnText() {
            return btnText;
        }

        public String getBtnUrl() {
			return btnUrl;
		}


		public String getRoomId() {
            return roomId;
        }

        @Override
        public int compareTo(Object another) {
            // Orders items by ascending weight. For example, weights 3 and 5 give 3 - 5 = -2, so
            // the weight-3 item sorts first. Comparing against anything that is not a QuitInfoItem
            // throws ClassCastException.
            return weight - ((QuitInfoItem) another).getWeight();
        }
    }
}
