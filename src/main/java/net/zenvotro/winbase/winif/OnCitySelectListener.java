/*
 * Delivers the chosen province together with its city from a city selection.
 */
package net.zenvotro.winbase.winif;

import net.zenvotro.winbase.areas.AreaCity;
import net.zenvotro.winbase.areas.AreaProvince;

/**
 * 城市选择结果
 */
public interface OnCitySelectListener {
    void onCitySelected(AreaProvince areaProvince, AreaCity areaCity);
}
