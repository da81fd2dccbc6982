/*
 * Callback pair that reports either a loaded ResourceObject or a failure that carries no details.
 */
package net.zenvotro.component.naviengine;

import net.zenvotro.component.resmgr.object.ResourceObject;

public interface LoadCallback {

    public void onLoadDone(ResourceObject reob);

    public void onLoadFailed();

}
