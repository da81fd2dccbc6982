package net.zenvotro.component.protocol.datamodle;

import java.io.Serializable;

/**
 * A product found by barcode (protocol 439) or built from a resource node; passed to the product
 * page as an intent extra.
 */
public class P439ProductInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String mTreenCode;
    public String mResname;
    public String mResdesc;
    public String mResurl;
    public String mResSuburl;
    public String mCategory;
    public String mSerial;
    public String mSerialDesc;
    public String mProdcode;
    public String mSapcode;
    public String mGuideurl;
    public String mSpec;
    public String mPrice;
    public String mGuide;
    public String mMix;
    public String mResLongdesc;
    public String mTmallurl;
}
