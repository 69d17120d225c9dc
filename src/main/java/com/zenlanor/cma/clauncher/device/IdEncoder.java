/*
 * Turns an id into a 32-character lowercase hex MD5 digest; DownloadUtils also reuses md5 and hex
 * to verify downloaded files.
 */
package com.zenlanor.cma.clauncher.device;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 设备id以MD5十六进制摘要发送
 */
public final class IdEncoder {
    public static String encode(String id) {
        // String.valueOf makes a null id hash as the text "null" instead of throwing.
        return hex(md5().digest(String.valueOf(id).getBytes(StandardCharsets.UTF_8)));
    }

    public static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String hex(byte[] digest) {
        // %032x restores the leading zeros that BigInteger drops, and signum 1 keeps high-bit
        // bytes positive.
        return String.format("%032x", new BigInteger(1, digest));
    }
}
