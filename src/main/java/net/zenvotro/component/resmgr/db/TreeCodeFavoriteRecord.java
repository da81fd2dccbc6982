package net.zenvotro.component.resmgr.db;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.sql.RowItem;
import net.zenvotro.winbase.sql.Table;

/**
 * The user's favourite nodes, by treecode, in the table "treecode_favorite" of resmgr.db.
 */
public class TreeCodeFavoriteRecord {

    private final Table mTable = TreeCodeRecord.getTable("treecode_favorite");

    public boolean isExist(String treecode) {
        return !TextUtils.isEmpty(treecode) && mTable.get(treecode) != null;
    }

    /**
     * @return true when the treecode is stored afterwards
     */
    public boolean addToTable(String treecode) {
        if (TextUtils.isEmpty(treecode)) {
            return false;
        }
        mTable.put(treecode, String.valueOf(System.currentTimeMillis()));
        return isExist(treecode);
    }

    /**
     * @return the treecodes in the order they were added
     */
    public List<String> getAll() {
        List<String> codes = new ArrayList<String>();
        for (RowItem item : mTable.queryAll()) {
            codes.add(item.key);
        }
        return codes;
    }
}
