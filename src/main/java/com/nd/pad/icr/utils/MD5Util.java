package com.nd.pad.icr.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 sums as lowercase hex, as the teacher's side writes them.
 */
public final class MD5Util {
    private MD5Util() {
    }

    /** The MD5 of the bytes; null for null. */
    public static String bytes2MD5(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /** The MD5 of the text's UTF-8 bytes; null for null. */
    public static String string2MD5(String str) {
        return bytes2MD5(StringUtils.getBytes(str));
    }

    /** The MD5 of stored text, to compare with the MD5 of the file it came from. */
    public static String convertMD5(String str) {
        return string2MD5(str);
    }

    /** The MD5 of the file's content. */
    public static String getFileMD5String(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return toHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    /** Whether the file's MD5 is the given one (any letter case); false when it can't be read. */
    public static boolean checkIsSameMD5(String path, String md5) {
        try {
            return getFileMD5String(path).equalsIgnoreCase(md5);
        } catch (IOException e) {
            LogUtils.e("md5 of " + path + " failed", e);
            return false;
        }
    }

    private static String toHex(byte[] digest) {
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
