/*
 * One-method callback through which a finished screen or request hands back its result as text.
 */
package com.qihoo.gamecenter.sdk.common;

/**
 * The answer of a game-center screen or request.
 */
public interface IDispatcherCallback {
    void onFinished(String data);
}
