/*
 * The constructor inflates the picker layout and finds the area file that belongs to the given
 * wrapper. It fills the province wheel first, then the city wheel of the selected province;
 * changing the province refills the cities from their first row. Both buttons land in onClick(),
 * which reports the choice for OK and dismisses the pop-up either way. The wheels are filled
 * through WinAddressPickerDialog.fill(), so each wheel's value indexes the list it was filled
 * from.
 */
package net.zenvotro.component.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import java.util.Collections;
import java.util.List;

import net.zenvotro.component.widget.WinDialog.WinAddressPickerDialog;
import net.zenvotro.winbase.areadbwrapper.AreaDBWrapper;
import net.zenvotro.winbase.areas.AreaCity;
import net.zenvotro.winbase.areas.AreaManager;
import net.zenvotro.winbase.areas.AreaProvince;

/**
 * Bottom pop-up with a province wheel and a city wheel over the areas of the wrapper's file. OK
 * reports the ids and "province city" (one space between), as the member screens show it.
 */
public class WheelCitySelector implements View.OnClickListener {

    public interface citySelected {
        void onOk(String provinceId, String cityId, String strLocation);
    }

    private View mAnchor;
    private citySelected mCallback;
    private List<AreaProvince> mProvinces;
    private NumberPicker mProvincePicker;
    private NumberPicker mCityPicker;
    private PopupWindow mPopupWindow;

    /**
     * anchor is any view of the screen the pop-up covers; the ids (either may be null) select
     * the wheels' start.
     */
    public WheelCitySelector(Context context, AreaDBWrapper dbWrapper, View anchor,
                             String provinceId, String cityId, citySelected callback) {
        mAnchor = anchor;
        mCallback = callback;
        View view = LayoutInflater.from(context).inflate(R.layout.component_area_picker_layout, null);
        view.findViewById(R.id.win_dialog_left_btn).setOnClickListener(this);
        view.findViewById(R.id.win_dialog_right_btn).setOnClickListener(this);
        mProvincePicker = (NumberPicker) view.findViewById(R.id.win_dialog_province_picker);
        mCityPicker = (NumberPicker) view.findViewById(R.id.win_dialog_city_picker);

        // AreaDBWrapper keeps one instance per area file, so the file is the one whose instance
        // this is.
        String source = AreaManager.AREA_FILE;
        // The loop has no early exit, so a later matching file wins; with no match the default
        // file is read.
        for (String file : AreaManager.AREA_FILE_ARRAY) {
            if (AreaDBWrapper.getInstance(file) == dbWrapper) {
                source = file;
            }
        }
        mProvinces = AreaManager.getInstance(context).getAllProvince(source);
        String[] names = new String[mProvinces.size()];
        int start = 0;
        for (int i = 0; i < names.length; i++) {
            names[i] = mProvinces.get(i).getName();
            // A null provinceId matches no code and leaves the wheel on the first province.
            if (mProvinces.get(i).getCode().equals(provinceId)) {
                start = i;
            }
        }
        WinAddressPickerDialog.fill(mProvincePicker, names, start);
        // This must run after the province wheel is set, because getCities() reads the city list
        // of the province the wheel shows.
        fillCities(cityId);
        mProvincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Passing null starts the new province's cities at their first row.
                fillCities(null);
            }
        });

        // The pop-up spans the window's width, is as high as its content and takes focus.
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside or the back key close the pop-up.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
    }

    public void show() {
        // Gravity.BOTTOM with zero offsets places the pop-up at the bottom of the anchor's window;
        // the anchor is used only to supply that window.
        mPopupWindow.showAtLocation(mAnchor, Gravity.BOTTOM, 0, 0);
    }

    private void fillCities(String cityId) {
        List<AreaCity> cities = getCities();
        String[] names = new String[cities.size()];
        int start = 0;
        for (int i = 0; i < names.length; i++) {
            names[i] = cities.get(i).getName();
            if (cities.get(i).getCode().equals(cityId)) {
                start = i;
            }
        }
        WinAddressPickerDialog.fill(mCityPicker, names, start);
    }

    private List<AreaCity> getCities() {
        // With no provinces the province wheel holds one blank row, and no cities are listed.
        if (mProvinces.isEmpty()) {
            return Collections.emptyList();
        }
        return mProvinces.get(mProvincePicker.getValue()).getCities();
    }

    @Override
    public void onClick(View v) {
        // The left button, or OK when there is no callback, only dismisses the pop-up.
        if (v.getId() == R.id.win_dialog_right_btn && mCallback != null) {
            List<AreaCity> cities = getCities();
            // An empty city list shows as a blank row, which is never reported.
            if (!cities.isEmpty()) {
                AreaProvince province = mProvinces.get(mProvincePicker.getValue());
                AreaCity city = cities.get(mCityPicker.getValue());
                mCallback.onOk(province.getCode(), city.getCode(), province.getName() + " " + city.getName());
            }
        }
        mPopupWindow.dismiss();
    }
}
