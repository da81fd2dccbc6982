/*
 * Maps the network-type text from a Wi-Fi barcode to one of three kinds. Null or "nopass" mean no
 * password, matching is case-sensitive, and any other string throws IllegalArgumentException.
 */
package net.zenvotro.winscanner.wifi;

/**
 * <p>Encapsulates the type of network represented by a barcode.</p>
 *
 */
enum NetworkType {

    WEP,
    WPA,
    NO_PASSWORD;

    static NetworkType forIntentValue(String networkTypeString) {
        if (networkTypeString == null) {
            return NO_PASSWORD;
        }

        if ("WPA".equals(networkTypeString)) {
            return WPA;
        }

        if ("WEP".equals(networkTypeString)) {
            return WEP;
        }

        if ("nopass".equals(networkTypeString)) {
            return NO_PASSWORD;
        }

        throw new IllegalArgumentException(networkTypeString);

    }
}
