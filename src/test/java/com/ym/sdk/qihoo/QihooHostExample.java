/*
 * Walks the plug-in through one session and prints what each step produced: a sign-in, a payment,
 * a declined exit and a message-list fetch. It first registers replies for the player and
 * message-list requests with HostStandIn, then builds QihooUser on a game activity. At each step
 * the plug-in opens a screen through Matrix, and the example reads that screen's Intent. It then
 * plays the player's reply with Matrix.answer. Matrix keeps only one open screen and answer closes
 * it, so each answer has to follow the call that opened its screen.
 */
package com.ym.sdk.qihoo;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.HostStandIn;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessage;
import com.qihoo.gamecenter.sdk.support.systemmessage.task.BaseHttpTask;
import com.qihoo.gamecenter.sdk.support.systemmessage.task.MessageListTask;
import com.ym.sdk.YMSDK;
import com.ym.sdk.plugins.PayParams;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The example: does the host SDK's part under Robolectric, with the servers stood in on 127.0.0.1.
 * Run it with: mvn -q test -Dtest=QihooHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class QihooHostExample {

    @Test
    public void run() throws Exception {
        HostStandIn host = new HostStandIn();
        host.on("/user/me.json", new HostStandIn.Answer() {
            @Override
            public Object answer(Map<String, String> params) {
                String token = params.get("access.token");
                // The token comes from the sign-in reply below: "token-31415" gives id "31415" and
                // name "player token-31415".
                return "{\"id\":\"" + token.replace("token-", "") + "\",\"name\":\"player " + token + "\"}";
            }
        });
        host.on("/msg/get_list.json", new HostStandIn.Answer() {
            @Override
            public Object answer(Map<String, String> params) {
                String user = params.get("user_id");
                // Replies with a nested error_code of 0 and two messages named after the user id:
                // "31415-1" is unread and "31415-2" is read.
                return "{\"error_code\":0,\"content\":{\"error_code\":0,\"msgs\":["
                        + "{\"msg_id\":\"" + user + "-1\",\"is_read\":0},{\"msg_id\":\"" + user + "-2\",\"is_read\":1}]}}";
            }
        });
        Activity game = HostStandIn.gameActivity();

        // The role event and the sign-in screen printed next already exist after this construction
        // alone.
        QihooUser user = new QihooUser(game);
        System.out.println("init: role report " + Matrix.getLastEvent().get("type")
                + ", screen opened with function_code " + Matrix.getOpenScreen().getIntExtra("function_code", 0));

        // Because errno is 0, Matrix keeps the access token and cookies, and the player id printed
        // next comes from the /user/me.json reply.
        Matrix.answer("{\"errno\":0,\"data\":{\"access_token\":\"token-31415\",\"q\":\"Q=q\",\"t\":\"T=t\"}}");
        host.finish();
        System.out.println("login: player id " + QihooSDK.userInfos.getId() + " (" + QihooSDK.userInfos + ")");

        PayParams.getInstance().addPayPoint("1", "1999", "100 gems");
        QihooSDK.getInstance().pay("1");
        Intent payScreen = Matrix.getOpenScreen();
        System.out.println("pay: screen amount " + payScreen.getStringExtra("amount") + " fen for "
                + payScreen.getStringExtra("product_name"));
        // error_code 1 is not a success; QihooSDKTest expects such a result to leave code 7 with
        // the host.
        Matrix.answer("{\"error_code\":1,\"error_msg\":\"not paid\"}");
        System.out.println("pay: host result " + YMSDK.getInstance().getLastCode() + " "
                + YMSDK.getInstance().getLastMessage());

        System.out.println("exit supported: " + user.isSupportMethod("exit"));
        user.exit();
        System.out.println("exit: screen opened with function_code " + Matrix.getOpenScreen().getIntExtra("function_code", 0));
        // which 0 keeps the player in the game, so the activity is not finishing.
        Matrix.answer("{\"which\":0}");
        System.out.println("exit: player stays, game finishing " + game.isFinishing());

        new MessageListTask(game, new BaseHttpTask.ResultCallback() {
            @Override
            public void onResult(int errno, String errmsg, Object content) {
                MessageListTask.MessageListResult list = (MessageListTask.MessageListResult) content;
                StringBuilder ids = new StringBuilder();
                for (Object message : list.getMessages()) {
                    ids.append(((SystemMessage) message).msgId).append(((SystemMessage) message).isRead ? " (read) " : " (unread) ");
                }
                System.out.println("messages: " + ids + "- " + list.getUnreadCount() + " unread");
            }
        }).execute(QihooSDK.userInfos.getId(), null, "1");
        host.finish();
        host.stop();
    }
}
