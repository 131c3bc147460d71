/*
 * Lazily created singleton that wraps RequestUtils' DES encryption with the fixed KEY. It holds no
 * state of its own, so every caller gets the same output for the same text.
 */
package com.qihoo.gamecenter.sdk.common.crypto;

import com.qihoo.gamecenter.sdk.login.plugin.request.RequestUtils;

/**
 * Encrypts what the SDK sends its servers with the SDK's own DES key (the cipher of RequestUtils).
 */
public class Encryptor {
    /** The key that the SDK's servers share. */
    public static final String KEY = "gcSdk#k1";

    private static Encryptor instance;

    public static synchronized Encryptor getInstance() {
        if (instance == null) {
            instance = new Encryptor();
        }
        return instance;
    }

    /** text encrypted as Base64. */
    public String encrypt(String text) {
        return RequestUtils.encrypt(text, KEY);
    }
}
