/*
 * Registers the default opener with PlatformSupportManager, plus OpenCameraInterfaceGingerbread
 * under key 9.
 */
package net.zenvotro.winscanner.old;

public final class OpenCameraManager extends PlatformSupportManager<OpenCameraInterface> {

    public OpenCameraManager() {
        super(OpenCameraInterface.class, new OpenCameraInterfaceDefault());

        addImplementationClass(9, OpenCameraInterfaceGingerbread.class.getName());
    }

}
