package net.zenvotro.winbase.areas;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A province (or municipality, autonomous region) with its cities in the order they were added.
 */
public class AreaProvince implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The four municipalities under the central government. */
    private static final String[] MUNICIPALITIES = {"北京", "天津", "上海", "重庆"};

    public String code;
    public String name;
    /** Upper-case pinyin of the name (HanziToPinyin), null when not given. */
    public String pinyin;
    private List<AreaCity> mCities = new ArrayList<>();

    public AreaProvince(String code, String name) {
        this(code, name, null);
    }

    public AreaProvince(String code, String name, String pinyin) {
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

    /**
     * The live list, not a copy.
     */
    public List<AreaCity> getCities() {
        return mCities;
    }

    public void addCity(AreaCity city) {
        mCities.add(city);
    }

    /**
     * True for 北京, 天津, 上海 and 重庆, with or without the "市" suffix.
     */
    public boolean isMunicipalities() {
        for (String m : MUNICIPALITIES) {
            if (name.startsWith(m)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A copy whose cities and counties are copied too.
     */
    public AreaProvince deepClone() {
        AreaProvince province = new AreaProvince(code, name, pinyin);
        for (AreaCity city : mCities) {
            province.addCity(city.deepClone());
        }
        return province;
    }
}
