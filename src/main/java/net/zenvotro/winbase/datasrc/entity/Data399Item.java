/*
 * Holds one record of optional string fields: title, type, URL, sort key, three generic
 * parameters, brand and position codes, a remark and tree codes. Each field is tagged
 * JsonColumn(opt = true) for the mapping code in net.zenvotro.winbase.json.
 */
package net.zenvotro.winbase.datasrc.entity;

import net.zenvotro.winbase.json.JsonColumn;

public class Data399Item {

    @JsonColumn(opt = true)
    public String title;

    @JsonColumn(opt = true)
    public String type;

    @JsonColumn(opt = true)
    public String url;

    @JsonColumn(opt = true)
    public String sort;

    @JsonColumn(opt = true)
    public String param1;

    @JsonColumn(opt = true)
    public String param2;

    @JsonColumn(opt = true)
    public String param3;

    @JsonColumn(opt = true)
    public String brandCode;

    @JsonColumn(opt = true)
    public String positionCode;

    @JsonColumn(opt = true)
    public String remark;

    @JsonColumn(opt = true)
    public String treecode;

    @JsonColumn(opt = true)
    public String commonTreeCode;
}
