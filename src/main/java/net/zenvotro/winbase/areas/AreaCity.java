package net.zenvotro.winbase.areas;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A city with its counties. Passed between screens as a Serializable extra.
 */
public class AreaCity implements Serializable {

    private static final long serialVersionUID = 1L;

    public String code;
    public String name;
    /** Upper-case pinyin of the name (HanziToPinyin), null when not given. */
    public String pinyin;
    private List<AreaCounty> mCounties = new ArrayList<>();

    public AreaCity(String code, String name) {
        this(code, name, null);
    }

    public AreaCity(String code, String name, String pinyin) {
        this.code = code;
        this.name = name;
        this.pinyin = pinyin;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public void addCounty(AreaCounty county) {
        mCounties.add(county);
    }

    /**
     * A copy whose county list is copied too, so changes to it leave this city unchanged.
     */
    public AreaCity deepClone() {
        AreaCity city = new AreaCity(code, name, pinyin);
        for (AreaCounty county : mCounties) {
            city.addCounty(county.deepClone());
        }
        return city;
    }
}
