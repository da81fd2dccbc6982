package net.zenvotro.component.widget.WinDialog;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.NumberPicker;

import java.util.Collections;
import java.util.List;

import net.zenvotro.component.Project;
import net.zenvotro.component.widget.R;
import net.zenvotro.winbase.areas.AreaCity;
import net.zenvotro.winbase.areas.AreaManager;
import net.zenvotro.winbase.areas.AreaProvince;
import net.zenvotro.winbase.utils.UtilsScreen;
import net.zenvotro.winbase.winif.OnCitySelectListener;

/**
 * Province and city picker on two wheels, filled from AreaManager with the area file the member
 * screens use (the Loreal file for Loreal, else AreaManager.AREA_FILE). OK hands the chosen pair
 * to the listener; nothing is reported while the areas are not loaded.
 */
public class WinAddressPickerDialog extends WinDialog implements View.OnClickListener {

    private List<AreaProvince> mProvinces;
    private NumberPicker mProvincePicker;
    private NumberPicker mCityPicker;
    private OnCitySelectListener mListener;

    /**
     * province and city (either may be null) select the wheels' start, matched by code.
     */
    public WinAddressPickerDialog(Context context, AreaProvince province, AreaCity city) {
        super(context, R.style.win_dialog_style);
        setContentView(R.layout.component_area_picker_layout);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = (int) (UtilsScreen.getScreenWidth(context) * 0.85);
        getWindow().setAttributes(lp);

        findViewById(R.id.win_dialog_left_btn).setOnClickListener(this);
        findViewById(R.id.win_dialog_right_btn).setOnClickListener(this);
        mProvincePicker = (NumberPicker) findViewById(R.id.win_dialog_province_picker);
        mCityPicker = (NumberPicker) findViewById(R.id.win_dialog_city_picker);

        String source = Project.isLoreal() ? AreaManager.LOREAL_AREA_FILE : AreaManager.AREA_FILE;
        mProvinces = AreaManager.getInstance(context).getAllProvince(source);
        String[] names = new String[mProvinces.size()];
        int start = 0;
        for (int i = 0; i < names.length; i++) {
            names[i] = mProvinces.get(i).getName();
            if (province != null && mProvinces.get(i).getCode().equals(province.getCode())) {
                start = i;
            }
        }
        fill(mProvincePicker, names, start);
        fillCities(city);
        mProvincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillCities(null);
            }
        });
    }

    public void setCitySelectListener(OnCitySelectListener listener) {
        mListener = listener;
    }

    /**
     * Lists the cities of the selected province, starting at city when it is among them.
     */
    private void fillCities(AreaCity city) {
        List<AreaCity> cities = getCities();
        String[] names = new String[cities.size()];
        int start = 0;
        for (int i = 0; i < names.length; i++) {
            names[i] = cities.get(i).getName();
            if (city != null && cities.get(i).getCode().equals(city.getCode())) {
                start = i;
            }
        }
        fill(mCityPicker, names, start);
    }

    private List<AreaCity> getCities() {
        if (mProvinces.isEmpty()) {
            return Collections.emptyList();
        }
        return mProvinces.get(mProvincePicker.getValue()).getCities();
    }

    /**
     * The displayed values are cleared first, as NumberPicker checks them against a new range.
     * An empty list leaves one blank row. WheelCitySelector fills its wheels with it too.
     */
    public static void fill(NumberPicker picker, String[] names, int value) {
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(Math.max(names.length - 1, 0));
        picker.setDisplayedValues(names.length == 0 ? new String[]{""} : names);
        picker.setValue(value);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.win_dialog_right_btn && mListener != null) {
            List<AreaCity> cities = getCities();
            if (!cities.isEmpty()) {
                mListener.onCitySelected(mProvinces.get(mProvincePicker.getValue()),
                        cities.get(mCityPicker.getValue()));
            }
        }
        dismiss();
    }
}
