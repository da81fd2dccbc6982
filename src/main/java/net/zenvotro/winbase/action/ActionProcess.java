package net.zenvotro.winbase.action;

import net.zenvotro.winbase.parser.model.ActionItemModel;

/**
 * Handles one type of server action (e.g. 501, 507).
 */
public abstract class ActionProcess {

    /** The action type this process handles. */
    public abstract int getType();

    /**
     * @return false when actionType is not this process's type
     */
    public abstract boolean processAction(int actionType, ActionItemModel actionItem, Object data);

    public abstract int getPriority();
}
