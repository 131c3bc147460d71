/*
 * Runs the SDK's support jobs against HostStandIn's local server and checks what they send and
 * deliver. Each test registers answers that verify how the request was built (sign, layered
 * encryption, cookies, app key) and return 404 on a mismatch. It then starts the job, calls
 * host.finish to run background work and main-thread delivery, and asserts on what the callback or
 * the preferences received. Failure cases mostly register no path, so the job meets a 404.
 */
package com.qihoo.gamecenter.sdk.support;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.HostStandIn;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.UserAccount;
import com.qihoo.gamecenter.sdk.common.crypto.Encryptor;
import com.qihoo.gamecenter.sdk.common.http.HttpClient;
import com.qihoo.gamecenter.sdk.common.util.DigestHelper;
import com.qihoo.gamecenter.sdk.common.util.PrefUtils;
import com.qihoo.gamecenter.sdk.login.plugin.request.RequestUtils;
import com.qihoo.gamecenter.sdk.login.plugin.request.TokenManager;
import com.qihoo.gamecenter.sdk.support.config.QuitInfoTask;
import com.qihoo.gamecenter.sdk.support.config.UserConfigTask;
import com.qihoo.gamecenter.sdk.support.resources.DrawableLoader;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessage;
import com.qihoo.gamecenter.sdk.support.systemmessage.callback.MessageCallback;
import com.qihoo.gamecenter.sdk.support.systemmessage.task.BaseHttpTask;
import com.qihoo.gamecenter.sdk.support.systemmessage.task.MarkReadedTask;
import com.qihoo.gamecenter.sdk.support.systemmessage.task.MessageListTask;
import com.qihoo.gamecenter.sdk.support.systemmessage.task.RecentMessagePoller;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SupportJobsTest {
    private HostStandIn host;
    private Activity context;
    /**
     * Holds the last callback's code, message and content at indexes 0, 1 and 2. Each job
     * overwrites them, so the checks read the most recent call.
     */
    private final Object[] result = new Object[3];
    /**
     * Counts requests that reached a signed path, letting a test prove that a job sent nothing.
     */
    private int requests;

    private final BaseHttpTask.ResultCallback resultCallback = new BaseHttpTask.ResultCallback() {
        @Override
        public void onResult(int errno, String errmsg, Object content) {
            result[0] = errno;
            result[1] = errmsg;
            result[2] = content;
        }
    };

    @Before
    public void setUp() throws Exception {
        host = new HostStandIn();
        context = HostStandIn.gameActivity();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Answers the signed request with content, or with a 404 when the sign does not match. */
    private void onSigned(String path, final String content) {
        host.on(path, new HostStandIn.Answer() {
            @Override
            public Object answer(Map<String, String> params) {
                requests++;
                // sign is removed before the query is rebuilt, because it is not part of what was
                // signed.
                String sign = params.remove("sign");
                // TreeMap sorts the names, so the job passes only if it signed its parameters in
                // name order with the same encoding as toQuery.
                String query = HttpClient.toQuery(new TreeMap<String, String>(params));
                if (!DigestHelper.digest(query + HostStandIn.SIGN_KEY).equals(sign)) {
                    return null;
                }
                // USER becomes the request's user_id, so "USER-1" returns as "u1-1" for user u1. A
                // missing user_id makes replace throw, which becomes a 404.
                return "{\"error_code\":0,\"content\":" + content.replace("USER", params.get("user_id")) + "}";
            }
        });
    }

    private void onQuitInfo(final String exitList) {
        host.on("/9/popup/onexit", new HostStandIn.Answer() {
            @Override
            public Object answer(Map<String, String> params) throws Exception {
                // Undoes the job's layering: the DES key is decrypted with Encryptor.KEY, then the
                // token with that key. The sign must then equal MD5 of "access_token=" + token +
                // key.
                String desKey = RequestUtils.decrypt(params.get("des_key"), Encryptor.KEY);
                String token = RequestUtils.decrypt(params.get("access_token"), desKey);
                if (!DigestHelper.digest("access_token=" + token + desKey).equals(params.get("sign"))) {
                    return null;
                }
                JSONObject data = new JSONObject().put("kefu", "kefu of " + params.get("appid") + " for " + token);
                if (exitList != null) {
                    data.put("onexitList", new org.json.JSONArray(exitList));
                }
                JSONObject answer = new JSONObject().put("errno", 0).put("data", data);
                // The answer is encrypted with the request's own DES key, so the job must decrypt
                // it with the key it created.
                return RequestUtils.encrypt(answer.toString(), desKey);
            }
        });
    }

    @Test
    public void quitInfoIsFetchedEncryptedForTheSignedInAccount() {
        // The first entry's id sits under an empty key. Of these three entries, the job is
        // expected to return only two items.
        onQuitInfo("[{\"type\":\"notice\",\"\":\"n1\",\"url\":\"u\",\"weight\":3,\"btn_txt\":\"Go\","
                + "\"notice\":[\"a\",\"b\"]},{\"type\":\"game\",\"notice\":[]},{\"type\":\"game\",\"\":\"g2\"}]");
        TokenManager.setAccessToken("token-9");
        new QuitInfoTask(context, resultCallback).execute();
        host.finish();

        assertEquals(0, result[0]);
        QuitInfoTask.QuitInfo info = (QuitInfoTask.QuitInfo) result[2];
        // kefu echoes appid and the decrypted token, so this proves the job sent the meta-data app
        // id and the token set above.
        assertEquals("kefu of " + HostStandIn.APP_ID + " for token-9", info.getKefu());
        assertEquals(2, info.getItems().size());
        QuitInfoTask.QuitInfoItem item = (QuitInfoTask.QuitInfoItem) info.getItems().get(0);
        assertEquals("n1", item.getId());
        assertEquals("Go", item.getBtnText());
        assertArrayEquals(new String[]{"a", "b"}, item.getNotices());
        // Only the first entry carries a weight, 3, and the info is expected to report having one.
        assertTrue(info.hasWeight());
    }

    @Test
    public void quitInfoWithoutExitListKeepsTheAnswer() {
        onQuitInfo(null);
        new QuitInfoTask(context, resultCallback).execute();
        host.finish();
        assertEquals(0, result[0]);
        // Without onexitList the answer still succeeds, with an empty item list rather than a
        // failure.
        assertEquals(0, ((QuitInfoTask.QuitInfo) result[2]).getItems().size());
    }

    @Test
    public void quitInfoFailureGivesMinusOne() {
        // No path is registered here, so the request meets a 404 and the job reports -1 with no
        // content.
        new QuitInfoTask(context, resultCallback).execute();
        host.finish();
        assertEquals(-1, result[0]);
        assertNull(result[2]);
    }

    private String requestConfig() {
        // "none" tells a callback that never ran apart from one that received null.
        final String[] config = {"none"};
        new UserConfigTask(context, new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                config[0] = data;
            }
        }).requestConfig("u1");
        host.finish();
        return config[0];
    }

    @Test
    public void userConfigIsStoredForTheSignedInAccount() {
        UserAccount.setCookies("Q=qq", "T=tt");
        host.on("/mobile/user_config_v3", new HostStandIn.Answer() {
            @Override
            public Object answer(Map<String, String> params) throws Exception {
                // Accepted only when all of these hold: the cookies arrive without their "Q=" and
                // "T=" prefixes, the app key matches the meta-data, quick_info decrypts with
                // Encryptor.KEY to JSON holding an empty key, and risk_control decrypts to text
                // starting with "{".
                boolean known = "qq".equals(params.get("qcookie")) && "tt".equals(params.get("tcookie"))
                        && HostStandIn.APP_KEY.equals(params.get("app_key"))
                        && new JSONObject(RequestUtils.decrypt(params.get("quick_info"), Encryptor.KEY)).has("")
                        && RequestUtils.decrypt(params.get("risk_control"), Encryptor.KEY).startsWith("{");
                return known ? "{\"error_code\":0,\"module_config\":{\"switch\":{"
                        + "\"message\":{\"\":0,\"min_interval\":60,\"max_interval\":90},"
                        + "\"forum\":{\"\":1},\"mobilepwd\":{\"limit_switch\":1,\"hasmobilepwd\":1}}}}" : null;
            }
        });
        String config = requestConfig();

        assertTrue(config.contains("min_interval"));
        SharedPreferences prefs = context.getSharedPreferences(PrefUtils.PREFS_NAME, 0);
        // Each default is the opposite of the expected value, so a passing check proves the key
        // was written.
        assertFalse(prefs.getBoolean("has_show_message", true));
        // The intervals arrive as 60 and 90 and are expected to be stored multiplied by 1000:
        // 60000 and 90000.
        assertEquals(60000, prefs.getInt("message_min_interval", 0));
        assertEquals(90000, prefs.getInt("message_max_interval", 0));
        assertFalse(prefs.getBoolean("has_show_bbs", true));
        assertTrue(prefs.getBoolean("has_show_service", false));
        assertTrue(prefs.getBoolean("pay_pwd_limit_switch", false));
        assertEquals(1, prefs.getInt("pay_pwd_switch", 0));
        // 20000 does not appear in the answer, so this value is expected to come from the job
        // itself.
        assertEquals(20000L, prefs.getLong("pay_pwd_limit", 0));
    }

    @Test
    public void userConfigFailureGivesNull() {
        UserAccount.setCookies("Q=qq", "T=tt");
        // With no path registered, the callback is expected to run with null rather than stay at
        // "none".
        assertNull(requestConfig());
    }

    @Test
    public void messageListIsSignedAndCountsTheUnread() {
        onSigned("/msg/get_list.json", "{\"error_code\":0,\"more\":1,\"msgs\":[{\"msg_id\":\"USER-1\",\"is_read\":0},"
                + "{\"msg_id\":\"USER-2\",\"is_read\":1},{\"msg_id\":\"USER-3\",\"is_read\":0}]}");
        new MessageListTask(context, resultCallback).execute("u1", null, "1");
        host.finish();

        MessageListTask.MessageListResult list = (MessageListTask.MessageListResult) result[2];
        assertEquals(3, list.getMessages().size());
        // Messages 1 and 3 have is_read 0, giving 2 unread, and u1-3 is both unread and the last
        // message id.
        assertEquals(2, list.getUnreadCount());
        assertTrue(list.getUnreadIds().contains("u1-3"));
        assertEquals("u1-3", list.getLastMsgId());
        // hasMore follows the content's "more":1.
        assertTrue(list.hasMore());
        assertFalse(list.isAuthError());
    }

    @Test
    public void messageTaskRules() {
        onSigned("/msg/get_list.json", "{\"error_code\":4009912}");
        new MessageListTask(context, resultCallback).execute("u1", "5", "1");
        host.finish();
        // Error code 4009912 is expected to mark the result as an auth error.
        assertTrue(((MessageListTask.MessageListResult) result[2]).isAuthError());

        // Only two arguments are passed. The job is expected to reject them without a request,
        // leaving requests at 1 from the call above, and to report the message checked below.
        new MessageListTask(context, resultCallback).execute("u1", "5");
        host.finish();
        assertEquals(1, requests);
        assertEquals("Context or URL or Post Params ERROR", result[1]);
        assertNull(result[2]);

        // /msg/mark.json has no answer in this test, so the 404 gives -1.
        new MarkReadedTask(context, resultCallback).execute("u1", "m1");
        host.finish();
        assertEquals(-1, result[0]);
    }

    @Test
    public void markReadedSendsTheIds() {
        onSigned("/msg/mark.json", "{\"error_code\":0}");
        new MarkReadedTask(context, resultCallback).execute("u1", "m1,m2");
        host.finish();
        // The ids "m1,m2" go as one argument. A sign mismatch would have produced a 404 instead of
        // error code 0.
        assertEquals(0, ((MarkReadedTask.MarkReadedResult) result[2]).getErrorCode());
    }

    private void requestLatest() {
        new RecentMessagePoller(context, new MessageCallback() {
            @Override
            public void onResult(int resultCode, String resultMsg, Object data) {
                result[0] = resultCode;
                result[2] = data;
            }
        }).requestLatest("u1");
        host.finish();
    }

    @Test
    public void latestMessagesArePostedForTheUser() {
        host.on("/msg/get_latest.json", new HostStandIn.Answer() {
            @Override
            public Object answer(Map<String, String> params) {
                // Echoes user_id and app_key back, so the checks prove both were sent. gift
                // carries the text "null".
                return "{\"error_code\":0,\"msgs\":[{\"msg_id\":\"" + params.get("user_id") + "-9\"}],"
                        + "\"new_cnts\":{\"customer_service\":1},\"app_conf\":{\"welfare\":\"w\",\"gift\":\"null\"},"
                        + "\"user_conf\":{\"wallet\":\"" + params.get("app_key") + "\"}}";
            }
        });
        requestLatest();

        RecentMessagePoller.LatestMessageResult latest = (RecentMessagePoller.LatestMessageResult) result[2];
        assertEquals("u1-9", ((SystemMessage) latest.getMessages().get(0)).msgId);
        assertTrue(latest.hasCustomerService());
        assertEquals("w", latest.getWelfare());
        // The text "null" for gift is expected to come out as an empty string.
        assertEquals("", latest.getGift());
        assertEquals(HostStandIn.APP_KEY, latest.getWallet());
    }

    @Test
    public void latestMessagesFailureGivesItsErrorCode() {
        requestLatest();
        assertEquals(-1, result[0]);
        assertNull(result[2]);

        host.on("/msg/get_latest.json", new HostStandIn.Answer() {
            @Override
            public Object answer(Map<String, String> params) {
                return "not json";
            }
        });
        // A 200 whose body is not JSON must also give -1.
        requestLatest();
        assertEquals(-1, result[0]);
    }

    private static int color(Drawable drawable) {
        // Colour resources load as ColorDrawable, so the cast lets drawables be compared by
        // colour.
        return ((ColorDrawable) drawable).getColor();
    }

    @Test
    public void drawablesAreLoadedFromResourcesAndStates() {
        DrawableLoader loader = DrawableLoader.getInstance(context);
        int white = context.getResources().getColor(android.R.color.white);
        int black = context.getResources().getColor(android.R.color.black);
        ImageView image = new ImageView(context);
        loader.loadImageView(image, android.R.color.white);
        assertEquals(white, color(image.getDrawable()));

        View button = new View(context);
        // The three ids are expected to map as follows: enabled alone shows white, pressed with
        // enabled shows black, and an empty state shows darker_gray.
        loader.loadStateBackground(button, android.R.color.white, android.R.color.black, android.R.color.darker_gray);
        StateListDrawable states = (StateListDrawable) button.getBackground();
        states.setState(new int[]{android.R.attr.state_enabled});
        assertEquals(white, color(states.getCurrent()));
        states.setState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled});
        assertEquals(black, color(states.getCurrent()));
        states.setState(new int[]{});
        assertEquals(context.getResources().getColor(android.R.color.darker_gray), color(states.getCurrent()));
    }

    @Test
    public void urlImagesShowLoadingThenTheImageOrTheFailure() {
        host.on("/image.png", new HostStandIn.Answer() {
            @Override
            public Object answer(Map<String, String> params) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                // A 4×4 bitmap compressed to PNG gives real image bytes for the decode.
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
                return png.toByteArray();
            }
        });
        DrawableLoader loader = DrawableLoader.getInstance(context);
        ImageView image = new ImageView(context);
        // The https url never leaves the machine: sdk.server replaces scheme, host and port, so
        // the request reaches /image.png on the local server.
        loader.loadUrlImage(image, "https://images.example/image.png",
                android.R.color.white, android.R.color.black, android.R.color.darker_gray);
        // Before finish the background fetch has not run, so the first drawable, white, is
        // showing.
        assertEquals(context.getResources().getColor(android.R.color.white), color(image.getDrawable()));
        host.finish();
        assertEquals(4, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        // No context matches /missing.png, so the 404 leads to the second drawable, black.
        loader.loadUrlImage(image, "https://images.example/missing.png",
                android.R.color.white, android.R.color.black, android.R.color.darker_gray);
        host.finish();
        assertEquals(context.getResources().getColor(android.R.color.black), color(image.getDrawable()));

        // An empty url needs no finish: the third drawable, darker_gray, is set at once.
        loader.loadUrlImage(image, "", android.R.color.white, android.R.color.black, android.R.color.darker_gray);
        assertEquals(context.getResources().getColor(android.R.color.darker_gray), color(image.getDrawable()));
    }
}
