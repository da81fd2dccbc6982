package net.zenvotro.winbase.libadapter.winscannersdk;

import java.util.ArrayList;

import net.zenvotro.winbase.proguard.WinUnProguard;

/**
 * Options for opening a scanner screen (WinScannerHelper turns them into intent extras).
 */
public class ScannerParam extends WinUnProguard {

    /** Scan QR codes. */
    public boolean scanQR;
    /** Scan one-dimensional bar codes. */
    public boolean scan1Dim;
    /** Hint shown under the viewfinder. */
    public String tipMsg;
    public String titleBar;
    public boolean showLightButton;
    public boolean finishWhenSuccess;
    /** Viewfinder size in pixels; 0 leaves it to the scanner. */
    public int width;
    public int height;
    /** Layout resource of the scanner screen; 0 for its own. */
    public int scanner_layout_id;
    /** Class name of the screen the result is forwarded to. */
    public String backCls;
    /** ZXing format names, e.g. "QR_CODE", "EAN_13". */
    public ArrayList<String> formats;
}
