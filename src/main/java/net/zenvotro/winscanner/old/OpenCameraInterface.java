/*
 * Abstracts how a Camera instance is obtained, so that openers can be swapped.
 */
package net.zenvotro.winscanner.old;

import android.hardware.Camera;

public interface OpenCameraInterface {

    Camera open();
}
