/*
 * Holds the set of one-dimensional barcode formats, which the scanner activity checks its
 * requested formats against to decide whether to alternate binarizers between camera frames.
 */
package net.zenvotro.winscanner;

import com.google.zxing.BarcodeFormat;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Format groups the scanners decode with.
 */
final class DecodeFormatManager {

    /** All one-dimensional (product and industrial) formats; unmodifiable. */
    static final Set<BarcodeFormat> ONE_D_FORMATS = Collections.unmodifiableSet(EnumSet.of(
            BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
            BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED,
            BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128,
            BarcodeFormat.ITF, BarcodeFormat.CODABAR));

    /**
     * Private, so the class is never instantiated and only serves its static set.
     */
    private DecodeFormatManager() {
    }
}
