/*
 * Sets up a PLA_AbsListView with as many columns as the layout's android:numColumns, or 2 when it
 * is absent.
 */
package net.zenvotro.component.widget;

import android.content.Context;
import android.util.AttributeSet;

import net.zenvotro.component.widget.plalistview.PLA_AbsListView;

/**
 * A list in columns: 2 unless the layout gives android:numColumns.
 */
public class MultiColumnListView extends PLA_AbsListView {

    public MultiColumnListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "numColumns", 2));
    }
}
