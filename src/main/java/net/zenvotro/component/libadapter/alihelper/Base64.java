package net.zenvotro.component.libadapter.alihelper;

/**
 * Base64 for the order signature: the private key in, the signature out (one line, no breaks).
 */
public final class Base64 {

    private Base64() {
    }

    /**
     * Line breaks and spaces in the key text are skipped.
     */
    public static byte[] decode(String str) {
        return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
    }

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
