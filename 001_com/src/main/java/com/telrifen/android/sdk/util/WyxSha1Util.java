/*
 * Hashes bytes with SHA-1 and renders the 20-byte digest as 40 uppercase hex digits.
 */
package com.telrifen.android.sdk.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1摘要, 结果为大写十六进制字符串
 */
public class WyxSha1Util {

    public String getDigestOfString(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking gives a value from 0 to 255, so byte 0x0A prints "0A" and 0xFF prints
                // "FF".
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
