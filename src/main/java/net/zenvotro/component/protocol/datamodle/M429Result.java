package net.zenvotro.component.protocol.datamodle;

import java.util.List;

import net.zenvotro.winbase.json.JsonColumn;

/**
 * Reply of protocol 429: {"items":[M429ResponseItem...]}. success is set by the protocol.
 */
public class M429Result {

    public boolean                success;
    @JsonColumn(opt = true)
    public List<M429ResponseItem> items;

    /**
     * Null when there are no items.
     */
    public M429ResponseItem firstItem() {
        return items == null || items.isEmpty() ? null : items.get(0);
    }
}
