/*
 * Holds a county's code and name as public fields. deepClone returns a new instance with the same
 * two strings, and AreaCity.deepClone uses it when copying a city.
 */
package net.zenvotro.winbase.areas;

import java.io.Serializable;

/**
 * A county or district of a city.
 */
public class AreaCounty implements Serializable {

    private static final long serialVersionUID = 1L;

    public String code;
    public String name;

    public AreaCounty(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public AreaCounty deepClone() {
        return new AreaCounty(code, name);
    }
}
