/*
 * Stand-in for the game-center SDK's callback registry (its sign-in and billing screens are not rebuilt).
 */
package com.qihoo.gamecenter.sdk.protocols;

import android.content.Context;

public class CPCallBackMgr {

    public interface MatrixCallBack {
        void execute(Context context, int functionCode, String data);
    }
}
