/*
 * Static JNI entry points into the native mp3lame library, which is loaded once when the class is
 * first initialized.
 */
package com.nd.pad.iclassroom.record.util;

public class LameUtil {

    static {
        try {
            System.loadLibrary("mp3lame");//加载lame库文件
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static native void init(int inSamplerate, int inChannel,
                                   int outSamplerate, int outBitrate, int quality);

    /**
     * Left and right PCM samples come in separate arrays; the returned count and the bytes in
     * mp3buf come from native code.
     */
    public static native int encode(short[] buffer_l, short[] buffer_r,
                                    int samples, byte[] mp3buf);

    public static native int flush(byte[] mp3buf);

    public static native void close();
}
