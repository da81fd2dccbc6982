package net.zenvotro.component.widget.plalistview;

import android.view.View;
import android.widget.Adapter;

/**
 * A view whose items come from an adapter of type T; the parent its item-click listeners get.
 */
public interface PLA_AdapterView<T extends Adapter> {

    interface OnItemClickListener {
        void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
    }
}
