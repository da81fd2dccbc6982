/*
 * Exercises the app's dialog helpers, its address picker dialog and its title bar under
 * Robolectric by clicking their views and checking which callbacks ran and in what order. setUp
 * gives each test a resumed Activity to host dialogs and content views, and callbacks append
 * labels to mEvents so one toString comparison checks both which callbacks ran and their order.
 * Dialogs are looked up only after the main looper has idled, so work posted to it, such as a
 * dialog requested from a worker thread, has run first. After each test FreshProcess.reset clears
 * the app's singletons, so AreaManager is built anew.
 */
package net.zenvotro.component.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.component.widget.WinDialog.WinAddressPickerDialog;
import net.zenvotro.component.widget.WinDialog.WinDialogHelper;
import net.zenvotro.winbase.FreshProcess;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.areas.AreaCity;
import net.zenvotro.winbase.areas.AreaManager;
import net.zenvotro.winbase.areas.AreaProvince;
import net.zenvotro.winbase.winif.OnCitySelectListener;
import net.zenvotro.wincrm.AppSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cyridex.net.zenvotro.wincrm.R;

@RunWith(RobolectricTestRunner.class)
public class WidgetAndDialogTest {

    /** The next test starts as a new process: its app builds the singletons anew. */
    @After
    public void newProcess() {
        FreshProcess.reset();
    }

    private Activity mActivity;
    /**
     * JUnit creates a new test instance per test method, so this list starts empty in each test;
     * assertions compare its toString, e.g. "[ok, cancel, message ok]".
     */
    private final List<String> mEvents = new ArrayList<String>();

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it can show dialogs and
        // take a content view.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Returns a callback that only appends its label, used as a dialog's onOK or onCancel so the
     * order of button actions can be asserted at the end.
     */
    private Runnable record(final String event) {
        return new Runnable() {
            @Override
            public void run() {
                mEvents.add(event);
            }
        };
    }

    /**
     * ShadowDialog.getLatestDialog returns the most recently created dialog; idling first lets any
     * show posted to the main looper happen, otherwise an earlier dialog or null could be
     * returned.
     */
    private Dialog latestAfterIdle() {
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void dialogsShownFromAnyThreadRunTheirButtons() throws Exception {
        // a screen's worker thread asks for a confirm dialog
        final WinDialogHelper.WinConfirmDialogParam confirm = new WinDialogHelper.WinConfirmDialogParam();
        confirm.titleTxt = "提示";
        confirm.msgTxt = "确定退出登录吗？";
        confirm.onOK = record("ok");
        confirm.onCancel = record("cancel");
        // The confirm dialog is requested off the main thread; join makes sure the request has
        // been made before the looper is idled and the dialog fetched.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                WinDialogHelper.showConfirmDialog(mActivity, confirm);
            }
        });
        worker.start();
        worker.join();
        Dialog dialog = latestAfterIdle();
        assertTrue(dialog.isShowing());
        assertEquals("确定退出登录吗？", ((TextView) dialog.findViewById(R.id.dlg_cmmn_alert_msg)).getText().toString());
        // With the default type, the right button runs onOK, giving the first "ok" in mEvents, and
        // dismisses the dialog as the next assertion checks.
        dialog.findViewById(R.id.win_dialog_right_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());

        // The same param object is reused; under this type the test expects the left button to run
        // onCancel, adding "cancel".
        confirm.type = WinDialogHelper.WinConfirmDialogType.CANCEL_BTN_PLACED_ON_RIGHTTOP;
        WinDialogHelper.showConfirmDialog(mActivity, confirm);
        latestAfterIdle().findViewById(R.id.win_dialog_left_btn).performClick();

        WinDialogHelper.WinMessageDialogParam message = new WinDialogHelper.WinMessageDialogParam();
        message.msgTxt = "已保存";
        message.onOK = record("message ok");
        WinDialogHelper.showMessageDialog(mActivity, message);
        latestAfterIdle().findViewById(R.id.win_dialog_one_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[ok, cancel, message ok]", mEvents.toString());

        final int[] picked = {-1};
        WinDialogHelper.showSelectDialog(mActivity, new CharSequence[] {"拍照", "相册"},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        picked[0] = which;
                    }
                });
        AlertDialog select = (AlertDialog) latestAfterIdle();
        // Clicking list position 1 reaches the listener with which = 1, the second item.
        select.getListView().performItemClick(select.getListView().getChildAt(1), 1, 1);
        assertEquals(1, picked[0]);

        final String[] date = new String[1];
        // DatePickerDialog months are zero-based: month 2 is March, and onDateSet adds 1 back, so
        // the positive button with the preset date yields "2020-3-8".
        WinDialogHelper.showDataDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                date[0] = year + "-" + (month + 1) + "-" + day;
            }
        }, 2020, 2, 8, "生日");
        DatePickerDialog picker = (DatePickerDialog) latestAfterIdle();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2020-3-8", date[0]);
    }

    @Test
    public void addressPickerListsTheCitiesOfTheChosenProvince() throws Exception {
        // Area data loads asynchronously after setAreaFiles; idleUntil keeps running looper work
        // until initedArea reports true, before any province is read.
        AreaManager areas = AreaManager.getInstance(mActivity);
        areas.setAreaFiles(new String[] {AreaManager.AREA_FILE});
        AppSteps.idleUntil(areas::initedArea);
        List<AreaProvince> provinces = areas.getAllProvince(AreaManager.AREA_FILE);
        // The loop keeps the last province whose name starts with 广东; the area file must hold one,
        // since guangdong is dereferenced below without a null check.
        AreaProvince guangdong = null;
        for (AreaProvince p : provinces) {
            if (p.getName().startsWith("广东")) {
                guangdong = p;
            }
        }
        // The last city is used so the picker has to open at a non-zero index, showing that the
        // initial city is applied and not left at 0.
        AreaCity last = guangdong.getCities().get(guangdong.getCities().size() - 1);

        final String[] chosen = new String[1];
        WinAddressPickerDialog dialog = new WinAddressPickerDialog(mActivity, guangdong, last);
        dialog.setCitySelectListener(new OnCitySelectListener() {
            @Override
            public void onCitySelected(AreaProvince province, AreaCity city) {
                chosen[0] = province.getName() + " " + city.getName();
            }
        });
        dialog.show();
        NumberPicker provincePicker = (NumberPicker) dialog.findViewById(R.id.win_dialog_province_picker);
        NumberPicker cityPicker = (NumberPicker) dialog.findViewById(R.id.win_dialog_city_picker);
        // NumberPicker values run from 0, so a province with n cities gives a city wheel maximum
        // of n - 1.
        assertEquals(guangdong.getCities().size() - 1, cityPicker.getMaxValue());
        assertEquals(last.getName(), cityPicker.getDisplayedValues()[cityPicker.getValue()]);

        // another province: the city wheel now lists its cities, from the first
        int before = provincePicker.getValue();
        // setValue on a NumberPicker does not call its OnValueChangeListener, so the test fetches
        // the listener through the shadow and calls it as a user scroll would.
        provincePicker.setValue(0);
        Shadows.shadowOf(provincePicker).getOnValueChangeListener().onValueChange(provincePicker, before, 0);
        assertEquals(provinces.get(0).getCities().size() - 1, cityPicker.getMaxValue());
        assertEquals(0, cityPicker.getValue());
        // The right button confirms; the listener receives the province at index 0 and, since the
        // city wheel was reset to 0, its first city.
        dialog.findViewById(R.id.win_dialog_right_btn).performClick();
        assertEquals(provinces.get(0).getName() + " " + provinces.get(0).getCities().get(0).getName(), chosen[0]);
    }

    @Test
    public void titleBarButtonsRunTheirActions() {
        // The bar is built in code and set as the content view so it is attached to the activity's
        // window before its buttons are clicked.
        TitleBarView bar = new TitleBarView(mActivity);
        mActivity.setContentView(bar);
        bar.setTitle("会员中心");
        bar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEvents.add("back");
            }
        });
        bar.setRightBtnTitle("保存");
        bar.setRightBtnVisiable(View.VISIBLE);
        bar.setRightBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEvents.add("save");
            }
        });
        TitleBarBtnView share = bar.addRightBtn("分享", null, null);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEvents.add("share");
            }
        });

        bar.getBackButton().performClick();
        // The right button's click listener is reached through its default view, not the button
        // object itself.
        bar.getRightButton().getDefaultView().performClick();
        share.performClick();
        assertEquals("会员中心", bar.getCenterTitle());
        assertEquals("[back, save, share]", mEvents.toString());
    }
}
