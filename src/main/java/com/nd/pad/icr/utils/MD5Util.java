package com.nd.pad.icr.utils;

import java.io.File;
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
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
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

    /** The MD5 of the file's content; null when it can't be read. */
    public static String getFileMD5String(String path) {
        return path == null ? null : FileUtils.getFileMD5(new File(path));
    }

    /** Whether the file's MD5 is the given one (any letter case). */
    public static boolean checkIsSameMD5(String path, String md5) {
        String fileMd5 = getFileMD5String(path);
        return fileMd5 != null && fileMd5.equalsIgnoreCase(md5);
    }
}
