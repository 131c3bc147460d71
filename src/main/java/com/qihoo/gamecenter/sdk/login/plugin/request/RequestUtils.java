/*
 * Builds request urls for the SDK's servers from four parts: plain parameters, parameters
 * encrypted with a fresh per-request DES key, an MD5 sign over chosen plain values plus that key,
 * and the key itself encrypted with Encryptor's fixed KEY. encrypt and decrypt use DES/ECB with
 * PKCS5 padding and Base64 text. Both the request values and the server's encrypted answer go
 * through them.
 */
package com.qihoo.gamecenter.sdk.login.plugin.request;

import android.util.Base64;

import com.qihoo.gamecenter.sdk.common.crypto.Encryptor;
import com.qihoo.gamecenter.sdk.common.http.HttpClient;
import com.qihoo.gamecenter.sdk.common.util.DigestHelper;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request urls whose secret values are DES-encrypted with a key made for each request.
 */
public class RequestUtils {
    /**
     * These 62 letters and digits are each one byte in UTF-8, so an 8-character key is exactly the
     * 8 bytes DES takes.
     */
    private static final String KEY_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static class Param {
        private final String name;
        private final String value;

        public Param(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    public static String createNonce() {
        // A random UUID without its four hyphens: 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A new DES key of 8 random letters and digits. */
    public static String createDesKey() {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            key.append(KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length())));
        }
        return key.toString();
    }

    /**
     * url followed by the query of params, then of encrypted with each value encrypted with desKey, a sign
     * (MD5 of the plain query of signed and desKey), and desKey itself, encrypted with the SDK's key, so that
     * the server can answer encrypted with it.
     */
    public static String buildUrl(String url, List<Param> params, List<Param> encrypted, List<Param> signed, String desKey) {
        Map<String, String> query = new LinkedHashMap<String, String>();
        for (Param param : params) {
            query.put(param.name, param.value);
        }
        for (Param param : encrypted) {
            // A name already present from params is overwritten here, keeping its first position.
            // A null value stays null and is sent empty.
            query.put(param.name, encrypt(param.value, desKey));
        }
        Map<String, String> signedQuery = new LinkedHashMap<String, String>();
        for (Param param : signed) {
            signedQuery.put(param.name, param.value);
        }
        // Example: signed [access_token=t] with desKey "k" gives MD5("access_token=tk"); the
        // values are hashed before any encryption.
        query.put("sign", DigestHelper.digest(HttpClient.toQuery(signedQuery) + desKey));
        query.put("des_key", Encryptor.getInstance().encrypt(desKey));
        // No "?" or "&" is added, so url must already end with the separator the query needs.
        return url + HttpClient.toQuery(query);
    }

    /** text DES-encrypted with key, as Base64; null for null. */
    public static String encrypt(String text, String key) {
        if (text == null) {
            return null;
        }
        try {
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8"));
            // NO_WRAP keeps the Base64 on one line so it can sit in a query parameter.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The Base64 DES text decrypted with key, or null when it fails. */
    public static String decrypt(String text, String key) {
        try {
            // Base64.DEFAULT also accepts NO_WRAP text. Any failure, including null input or bad
            // padding from a wrong key, yields null.
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "DES"));
        return cipher;
    }
}
