/*
 * Adapts QihooSDK to the IUser plugin interface. Constructing it runs QihooSDK init on the given
 * activity. Of the interface calls, only exit does any work, matching the single "exit" entry that
 * isSupportMethod checks.
 */
package com.ym.sdk.qihoo;

import android.app.Activity;

import com.ym.sdk.utils.Arrays;
import com.ym.sdk.utils.IUser;

public class QihooUser implements IUser {

    private String[] supportedmethod = new String[]{"exit"};

    public QihooUser(Activity act)
    {
        QihooSDK.getInstance().init(act);
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return Arrays.contain(supportedmethod, methodName);
    }

    @Override
    public void login() {
    }

    @Override
    public void exit() {
        QihooSDK.getInstance().exit();//调用qihoo SDK 的exit
    }

    @Override
    public void SendEvent(String eventKey, String eventValue, String eventIndex) {

    }

    @Override
    public void CountlyLevel(String name, String level) {

    }

    @Override
    public void moreGame() {

    }

    @Override
    public void aboutInfo() {

    }
}
