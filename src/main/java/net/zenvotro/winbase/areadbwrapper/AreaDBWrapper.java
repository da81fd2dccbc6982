package net.zenvotro.winbase.areadbwrapper;

import java.util.HashMap;
import java.util.List;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.areas.AreaCity;
import net.zenvotro.winbase.areas.AreaManager;
import net.zenvotro.winbase.areas.AreaProvince;

/**
 * Looks up provinces and cities of one area file in AreaManager, by id or by name. The file must
 * have been loaded through AreaManager.setAreaFiles; until then every lookup finds nothing.
 */
public class AreaDBWrapper {

    private static final HashMap<String, AreaDBWrapper> sWrappers = new HashMap<>();
    private final String mSource;

    private AreaDBWrapper(String source) {
        mSource = source;
    }

    /**
     * @param areaFile one of AreaManager.AREA_FILE_ARRAY; null means AreaManager.AREA_FILE
     */
    public static synchronized AreaDBWrapper getInstance(String areaFile) {
        String source = areaFile == null ? AreaManager.AREA_FILE : areaFile;
        AreaDBWrapper wrapper = sWrappers.get(source);
        if (wrapper == null) {
            wrapper = new AreaDBWrapper(source);
            sWrappers.put(source, wrapper);
        }
        return wrapper;
    }

    private AreaManager getManager() {
        return AreaManager.getInstance(WinBase.getApplication());
    }

    /**
     * Copies of every city of the file; empty when it is not loaded.
     */
    public List<AreaCity> getCities() {
        return getManager().getAllCities(mSource);
    }

    public AreaProvince getProvinceByName(String name) {
        return getManager().getProviceByName(mSource, name);
    }

    public AreaCity getCityByName(String name) {
        return getManager().getCityByName(mSource, name);
    }

    /**
     * Null when no province has this id.
     */
    public String getProvinceNameById(String id) {
        AreaProvince province = getManager().getProviceByCode(mSource, id);
        return province == null ? null : province.getName();
    }

    public String getCityNameById(String id) {
        AreaCity city = getManager().getCityByCode(mSource, id);
        return city == null ? null : city.getName();
    }

    /**
     * Null when no province matches the name (same matching as AreaManager.getProviceByName).
     */
    public String getProvinceIdByName(String name) {
        AreaProvince province = getProvinceByName(name);
        return province == null ? null : province.getCode();
    }

    public String getCityIdByName(String name) {
        AreaCity city = getCityByName(name);
        return city == null ? null : city.getCode();
    }
}
