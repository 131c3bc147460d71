/*
 * Checks the plug-in's sign-in, account switch, payment and exit flows against Matrix and a
 * HostStandIn that answers /user/me.json. Every test starts with a fresh HostStandIn, a cleared
 * QihooSDK.userInfos and a new QihooUser, and building that QihooUser already reports the role and
 * opens the sign-in screen. A test reads the Intent of the screen that Matrix holds open and
 * replies through answer, which passes the reply to Matrix and then calls host.finish. A reply
 * closes the screen, so each further reply needs a tap, pay or exit that opens a new one.
 */
package com.ym.sdk.qihoo;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.HostStandIn;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.ym.sdk.YMSDK;
import com.ym.sdk.plugins.PayParams;

import java.security.Permission;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QihooSDKTest {
    private HostStandIn host;
    private Activity activity;
    private QihooUser user;

    @Before
    public void setUp() throws Exception {
        host = new HostStandIn();
        host.on("/user/me.json", new HostStandIn.Answer() {
            @Override
            public Object answer(Map<String, String> params) {
                String token = params.get("access.token");
                // Tokens of the form "token-N" give player id N, so "token-1001" gives "1001"; any
                // other token gets null.
                return token.startsWith("token-") ? "{\"id\":\"" + token.substring(6) + "\",\"name\":\"player\"}" : null;
            }
        });
        // userInfos is static and would otherwise carry the previous test's player into this one.
        QihooSDK.userInfos = null;
        activity = HostStandIn.gameActivity();
        user = new QihooUser(activity);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static String login(String token) {
        return "{\"errno\":0,\"data\":{\"access_token\":\"" + token + "\",\"q\":\"Q=q1\",\"t\":\"T=t1\"}}";
    }

    private void answer(String data) {
        Matrix.answer(data);
        host.finish();
    }

    @Test
    public void initReportsTheRoleAndAsksForTheAutomaticLogin() {
        HashMap event = Matrix.getLastEvent();
        assertEquals("createRole", event.get("type"));
        assertEquals(QihooSDK.getAppName() + "1区", event.get("zonename"));
        // 257 is the sign-in screen, and it is already open here without any tap.
        assertEquals(257, Matrix.getOpenScreen().getIntExtra("function_code", 0));
    }

    @Test
    public void loginFetchesThePlayerAutomaticallyAndOnTap() {
        answer(login("token-1001"));
        assertEquals("1001", QihooSDK.userInfos.getId());

        // The reply closed the first screen, so tapping sign-in opens a second one for a new
        // token.
        Matrix.tap(257);
        assertEquals(257, Matrix.getOpenScreen().getIntExtra("function_code", 0));
        answer(login("token-1002"));
        assertEquals("1002", QihooSDK.userInfos.getId());
    }

    @Test
    public void loginRules() {
        answer("{\"errno\":-1}");
        // Each failed reply closes the screen, so every case taps sign-in again before it answers;
        // answering with no open screen would fail on the null Intent.
        Matrix.tap(257);
        // A missing errno reads as -1, so like errno -1 it leaves no player and no toast.
        answer("{\"data\":{\"access_token\":\"token-1\"}}");
        assertNull(QihooSDK.userInfos);
        assertNull(ShadowToast.getTextOfLatestToast());

        Matrix.tap(257);
        // errno 0 without an access_token shows a toast instead of asking for the player.
        answer("{\"errno\":0,\"data\":{}}");
        assertEquals("get access_token failed!", ShadowToast.getTextOfLatestToast());

        Matrix.tap(257);
        // The token is kept, but /user/me.json answers null for it, so no player is set and the
        // failure toast appears.
        answer(login("unknown"));
        assertNull(QihooSDK.userInfos);
        assertEquals("从应用服务器获取用户信息失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchAccountSignsTheNewPlayerIn() {
        answer(login("token-1001"));
        Matrix.tap(258);
        Intent screen = Matrix.getOpenScreen();
        assertEquals(258, screen.getIntExtra("function_code", 0));
        assertTrue(screen.getBooleanExtra("login_show_close_icon", false));
        answer(login("token-2002"));
        assertEquals("2002", QihooSDK.userInfos.getId());
    }

    /**
     * Stores the price and name under pay point "1", replacing any earlier ones, then pays that
     * point and returns the pay screen.
     */
    private Intent pay(String fen) {
        PayParams.getInstance().addPayPoint("1", fen, "Gems");
        QihooSDK.getInstance().pay("1");
        return Matrix.getOpenScreen();
    }

    @Test
    public void payOpensThePayScreenAndHandsTheResultToTheHost() {
        answer(login("token-1001"));
        Intent screen = pay("650");
        assertEquals(1025, screen.getIntExtra("function_code", 0));
        assertEquals("Gems", screen.getStringExtra("product_name"));
        assertEquals("650", screen.getStringExtra("amount"));
        // The pay screen carries the signed-in player's id: 1001, from "token-1001".
        assertEquals("1001", screen.getStringExtra("qihoo_user_id"));
        answer("{\"error_code\":0,\"error_msg\":\"ok\"}");
        // error_code 0 is handed on to the host as code 6.
        assertEquals(6, YMSDK.getInstance().getLastCode());
    }

    @Test
    public void payAmountIsThePriceInWholeFen() {
        answer(login("token-1001"));
        String[] prices = {"99", "650", "1999"};
        for (String fen : prices) {
            assertEquals(fen, pay(fen).getStringExtra("amount"));
            // Each pay screen gets a failed reply so that the next pay opens a fresh screen.
            answer("{\"error_code\":-1}");
        }
    }

    @Test
    public void payResultsOtherThanSuccessAreNotDelivered() {
        answer(login("token-1001"));
        int[] codes = {1, -1, -2, 4009911, 4010201, 99};
        for (int code : codes) {
            pay("100");
            // Resets the last code, so a 7 left by the previous round cannot pass this round's
            // check.
            YMSDK.getInstance().onResult(0, null);
            answer("{\"error_code\":" + code + ",\"error_msg\":\"no\"}");
            assertEquals(7, YMSDK.getInstance().getLastCode());
        }
        pay("100");
        answer("not json");
        assertEquals("严重错误！！接口返回数据格式错误！！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitStaysOnZeroAndQuitsOtherwise() {
        assertTrue(user.isSupportMethod("exit"));
        assertFalse(user.isSupportMethod("login"));

        user.exit();
        assertEquals(2050, Matrix.getOpenScreen().getIntExtra("function_code", 0));
        answer("{\"which\":0}");
        assertFalse(activity.isFinishing());

        final int[] exitStatus = {-1};
        // Exit with which 1 calls System.exit. This manager records the status and throws instead,
        // so the test JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit refused by the test");
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            user.exit();
            answer("{\"which\":1}");
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(activity.isFinishing());
        assertEquals(0, exitStatus[0]);
    }
}
