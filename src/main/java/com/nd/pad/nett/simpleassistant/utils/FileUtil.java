/*
 * Small file helpers. An MD5 digest is built from a file's bytes, streamed in 8 KB blocks, and
 * folder paths are checked or created; read failures are logged and turn into null.
 */
package com.nd.pad.nett.simpleassistant.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public final class FileUtil {
    private FileUtil() {
    }

    /** The file's MD5 as lowercase hex; null when it can't be read. */
    public static String getFileMd5(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // b & 0xff turns the signed byte into 0 to 255, so %02x always prints two digits:
                // byte -1 gives "ff" and byte 10 gives "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            SDKLogUtil.e("md5 of " + file + " failed: " + e);
            return null;
        }
    }

    public static boolean isFolderExist(String path) {
        // A path that names a plain file, or nothing, gives false.
        return path != null && new File(path).isDirectory();
    }

    /** Creates the folder and its parents; true when it exists afterwards. */
    public static boolean makeDirs(String path) {
        File dir = new File(path);
        // mkdirs returns false when the folder already exists, so isDirectory keeps that case
        // true.
        return dir.mkdirs() || dir.isDirectory();
    }
}
