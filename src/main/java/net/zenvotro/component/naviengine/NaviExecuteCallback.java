package net.zenvotro.component.naviengine;

import net.zenvotro.component.resmgr.object.ResourceObject;

/**
 * Runs an execute action that no local FC executor handled.
 */
public interface NaviExecuteCallback {

    void execute(ResourceObject resObj);
}
