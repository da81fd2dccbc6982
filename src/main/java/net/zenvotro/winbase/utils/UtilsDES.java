/*
 * Encrypts and decrypts with DES in ECB mode and PKCS5 padding, building a new Cipher for each
 * call.
 */
package net.zenvotro.winbase.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES 加解密: DES/ECB/PKCS5Padding, 密钥取 key 的前 8 个字节
 */
public class UtilsDES {

    private static final String ALGORITHM = "DES/ECB/PKCS5Padding";

    public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        return doFinal(Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
        return doFinal(Cipher.DECRYPT_MODE, data, key);
    }

    private static byte[] doFinal(int mode, byte[] data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        // Only key bytes 0 to 7 are used, and a shorter key makes SecretKeySpec throw. Padding
        // turns a 10-byte input into 16 bytes, and an 8-byte one also into 16.
        cipher.init(mode, new SecretKeySpec(key, 0, 8, "DES"));
        return cipher.doFinal(data);
    }
}
