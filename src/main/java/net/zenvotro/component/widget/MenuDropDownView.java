/*
 * Shows a list of ItemData rows in a popup that is as wide as a dimension resource and as high as
 * its rows. setAdapterData stores the list and attaches the adapter, which reads that list on
 * every call, so it has to be set before the popup is shown. A tap closes the popup and passes the
 * row's position and itemID on to the listener from setListItemClickListener.
 */
package net.zenvotro.component.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * A drop-down menu, one row per ItemData: its image when it has itemUrl, else its name. A tap on
 * a row closes the menu and calls the item click listener with the row's position.
 */
public class MenuDropDownView extends PopupWindow {

    public static class ItemData {
        /**
         * Returned as the row id by getItemId, so it reaches the click listener as its id
         * argument.
         */
        public int itemID;
        public String itemName;
        /** Image shown instead of the name; null for none. */
        public String itemUrl;
    }

    private ListView mListView;
    private List<ItemData> mItems;
    private AdapterView.OnItemClickListener mListener;

    public MenuDropDownView(Context context) {
        super(context);
        mListView = new ListView(context);
        mListView.setBackgroundResource(R.color.widget_menu_bg);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissed first, so the menu is already closed when the listener runs.
                dismiss();
                mListener.onItemClick(parent, view, position, id);
            }
        });
        setContentView(mListView);
        setWidth(context.getResources().getDimensionPixelSize(R.dimen.widget_menu_width));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable and touchable outside lets a tap outside the menu or the back key close
        // it.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setAdapterData(List<ItemData> items) {
        mItems = items;
        // Setting the adapter again makes the list read mItems afresh, so a new list replaces the
        // rows shown.
        mListView.setAdapter(mAdapter);
    }

    public void setListItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public ItemData getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mItems.get(position).itemID;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every row is a FrameLayout built below, so a recycled view can be cast and reused.
            // Child 0 is the text and child 1 the image, and the lookups below depend on that
            // order.
            FrameLayout row = (FrameLayout) convertView;
            if (row == null) {
                Context context = parent.getContext();
                row = new FrameLayout(context);
                row.setMinimumHeight(context.getResources().getDimensionPixelSize(R.dimen.widget_titlebar_height));
                TextView text = new TextView(context);
                text.setTextColor(context.getResources().getColor(R.color.widget_menu_text));
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.widget_titlebar_btn_text));
                row.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                row.addView(new ImageView(context), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            }
            ItemData item = mItems.get(position);
            TextView text = (TextView) row.getChildAt(0);
            ImageView image = (ImageView) row.getChildAt(1);
            // A null or empty itemUrl shows the name. Otherwise only the image is shown and the
            // name is hidden.
            boolean hasImage = !TextUtils.isEmpty(item.itemUrl);
            text.setText(item.itemName);
            text.setVisibility(hasImage ? View.GONE : View.VISIBLE);
            image.setVisibility(hasImage ? View.VISIBLE : View.GONE);
            if (hasImage) {
                // Runs each time a row is bound, reused rows included, so the image view is given
                // this row's URL.
                ImageLoader.getInstance().displayImage(item.itemUrl, image);
            }
            return row;
        }
    };
}
