/*
 * Declares four intent sources, one of them named NONE.
 */
package net.zenvotro.winscanner;

enum IntentSource {
    NATIVE_APP_INTENT,
    PRODUCT_SEARCH_LINK,
    ZXING_LINK,
    NONE
}
