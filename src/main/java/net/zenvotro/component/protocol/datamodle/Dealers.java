package net.zenvotro.component.protocol.datamodle;

import java.io.Serializable;

/**
 * Element type of AcvtDetails' dealer list. Serializable because AcvtDetails travels in bundles.
 */
public class Dealers implements Serializable {

    private static final long serialVersionUID = 1L;
}
