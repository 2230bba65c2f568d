package com.nd.pad.icr.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES for the login data kept in the preferences (LoginDataPersister): Base64 text out and in.
 */
public final class DESUtil {
    /** The app's own key for its stored login data. */
    private static final byte[] KEY = "icrLogin".getBytes(StandardCharsets.UTF_8);
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    private DESUtil() {
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY)));
        return cipher;
    }

    /** The encrypted text; null when it fails. */
    public static String desEncrypt(String data) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtils.e("DES encrypt failed", e);
            return null;
        }
    }

    /** The plain text; null when it fails. */
    public static String desDecrypt(String data) {
        try {
            byte[] out = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(data, Base64.NO_WRAP));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtils.e("DES decrypt failed", e);
            return null;
        }
    }
}
