/*
 * Stand-in for the host SDK's user plug-in interface (the host program that loads the plug-in is not rebuilt).
 */
package com.ym.sdk.utils;

public interface IUser {

    boolean isSupportMethod(String methodName);

    void login();

    void exit();

    void SendEvent(String eventKey, String eventValue, String eventIndex);

    void CountlyLevel(String name, String level);

    void moreGame();

    void aboutInfo();
}
