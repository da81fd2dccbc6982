package net.zenvotro.winbase.datasrc.entity;

import java.util.List;

import net.zenvotro.winbase.json.JsonColumn;

/**
 * A 399 data-source reply, {@code {"list":[Data399Item...]}}, filled through Json.from.
 */
public class Data399Entity {

    @JsonColumn(opt = true)
    public List<Data399Item> list;
}
