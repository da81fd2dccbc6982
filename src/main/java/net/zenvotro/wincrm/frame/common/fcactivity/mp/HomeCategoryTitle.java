/*
 * Fills a title row. creator finds the name text view and keeps the row view, and it must run
 * before startViewCreator. A non-empty list then puts the first item's remark in the text view.
 * The row view is tagged with each item in turn, so it ends up tagged with the last one.
 */
package net.zenvotro.wincrm.frame.common.fcactivity.mp;

import android.view.View;
import android.widget.TextView;

import java.util.List;

import net.zenvotro.component.common.ResourceDownloaderBaseActivity;
import net.zenvotro.winbase.datasrc.entity.Data399Item;
import net.zenvotro.winbase.utils.UtilsCollections;
import net.zenvotro.wincrm.R;

public class HomeCategoryTitle extends HomeTypeBase {

    private View mLayoutView;
    private TextView mBrandName;

    public HomeCategoryTitle(ResourceDownloaderBaseActivity activity) {
        super(activity);
    }

    public View creator(View v) {
        mBrandName = (TextView) v.findViewById(R.id.tv_brand_name);
        mLayoutView = v;
        return v;
    }

    public void startViewCreator(List<Data399Item> brandCategory) {
        if (!UtilsCollections.isEmpty(brandCategory)) {
            showBrandCategoryItem(brandCategory, mLayoutView);
        }
    }

    private void showBrandCategoryItem(List<Data399Item> data399Items, View vv) {
        for (int i = 0; i < data399Items.size(); i++) {
            Data399Item nameFromUri = data399Items.get(i);
            vv.setTag(nameFromUri);
            switch (i) {
                // Only index 0 is shown, and the name view is tagged with that item.
                case 0:
                    mBrandName.setTag(nameFromUri);
                    mBrandName.setText(nameFromUri.remark);
                    break;
                default:
                    break;
            }
        }
    }
}
