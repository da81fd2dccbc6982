/*
 * Shows up to four items from a list as pictures in four fixed image slots of a layout. creator
 * must run first, because it looks up the four ImageViews that showBrandCategoryItem later fills.
 * Each slot gets its item as its view tag and is passed to the base class's viewParam with the
 * item's url.
 */
package net.zenvotro.wincrm.frame.common.fcactivity.mp;

import android.view.View;
import android.widget.ImageView;

import java.util.List;

import net.zenvotro.component.common.ResourceDownloaderBaseActivity;
import net.zenvotro.winbase.datasrc.entity.Data399Item;
import net.zenvotro.winbase.utils.UtilsCollections;
import net.zenvotro.wincrm.R;

public class HomeTypeV5 extends HomeTypeBase {


    private ImageView mPictureLIV;

    private ImageView mPictureRLTopIV;

    private ImageView mPictureRRTopIV;

    private ImageView mPictureRBottomIV;

    public HomeTypeV5(ResourceDownloaderBaseActivity activity) {
        super(activity);
    }

    public View creator(View v) {
        mPictureLIV = (ImageView)v.findViewById(R.id.pictureLIV);
        mPictureRLTopIV = (ImageView)v.findViewById(R.id.pictureRLTopIV);
        mPictureRRTopIV = (ImageView)v.findViewById(R.id.pictureRRTopIV);
        mPictureRBottomIV = (ImageView)v.findViewById(R.id.pictureRBottomIV);
        return v;
    }

    public void startViewCreator(List<Data399Item> brandCategory) {

        // An empty list leaves all four slots untouched.
        if (!UtilsCollections.isEmpty(brandCategory)) {
            showBrandCategoryItem(brandCategory);
        }
    }

    /**
     * 将前四个分类项依次显示到四个图片位置
     * @param data399Items
     */
    private void showBrandCategoryItem(List<Data399Item> data399Items) {
        for (int i = 0; i < data399Items.size(); i++) {

            Data399Item item = data399Items.get(i);

            String url = item.url;

            // Only indices 0 to 3 have a case, so extra items are skipped. With six items, four
            // slots are filled and the last two are ignored. With two items, the two right-hand
            // slots keep whatever they held before.
            switch (i) {
                case 0:
                    mPictureLIV.setTag(item);
                    viewParam(mPictureLIV, 2, 1, url, 0);
                    break;
                case 1:
                    mPictureRLTopIV.setTag(item);
                    viewParam(mPictureRLTopIV, 2, 2, url, 0);
                    break;
                case 2:
                    mPictureRRTopIV.setTag(item);
                    viewParam(mPictureRRTopIV, 2, 2, url, 0);
                    break;
                case 3:
                    mPictureRBottomIV.setTag(item);
                    viewParam(mPictureRBottomIV, 1, 2, url, 0);
                    break;
            }

        }
    }

}
