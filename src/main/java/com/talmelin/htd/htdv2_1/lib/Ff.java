package com.talmelin.htd.htdv2_1.lib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the app's asset files and applies their cipher.
 */
public class Ff {

    /** All bytes of the stream, which is closed afterwards. */
    public static byte[] getBytes(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        try {
            while ((n = is.read(buf)) != -1) out.write(buf, 0, n);
        } finally {
            is.close();
        }
        return out.toByteArray();
    }

    /** Each byte XOR the key repeated, so the same call enciphers and deciphers. */
    public static byte[] enCrypt(byte[] data, byte[] key) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }
}
