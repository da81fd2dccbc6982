/*
 * Fills a five-picture layout from the first five items of the list. creator must bind the five
 * image views before startViewCreator. A null or empty list leaves the views untouched, and items
 * past the fifth are ignored. Each picture is tagged with its item and passed, with the item's
 * URL, to the inherited viewParam.
 */
package net.zenvotro.wincrm.frame.common.fcactivity.mp;

import android.view.View;
import android.widget.ImageView;

import java.util.List;

import net.zenvotro.component.common.ResourceDownloaderBaseActivity;
import net.zenvotro.winbase.datasrc.entity.Data399Item;
import net.zenvotro.winbase.utils.UtilsCollections;
import net.zenvotro.wincrm.R;

public class HomeTypeV3 extends HomeTypeBase {

	private ImageView mPictureLIV;
	
	private ImageView mPictureCTopIV;
	
	private ImageView mPictureCBottomIV;
	
	private ImageView mPictureRTopIV;
	
	private ImageView mPictureRBottomIV;

	public HomeTypeV3(ResourceDownloaderBaseActivity activity) {
		super(activity);
	}

	public View creator(View v){
		mPictureLIV = (ImageView)v.findViewById(R.id.pictureLIV);
		mPictureCTopIV = (ImageView) v.findViewById(R.id.pictureCTopIV);
		mPictureCBottomIV = (ImageView) v.findViewById(R.id.pictureCBottomIV);
		mPictureRTopIV = (ImageView) v.findViewById(R.id.pictureRTopIV);
		mPictureRBottomIV =(ImageView) v.findViewById(R.id.pictureRBottomIV);
		return v;
	}


	public void startViewCreator(List<Data399Item> brandCategory) {
		if (!UtilsCollections.isEmpty(brandCategory)) {
			showBrandCategoryItem(brandCategory);
		}
	}


	private void showBrandCategoryItem(List<Data399Item> data399Items) {

		// List order maps to slots as pictureLIV, pictureCTopIV, pictureRTopIV, pictureCBottomIV,
		// pictureRBottomIV. With three items, only the first three slots are filled.
		for (int i = 0; i < data399Items.size(); i++) {

			Data399Item item = data399Items.get(i);
			String url = item.url;
			switch (i) {
			case 0:
				mPictureLIV.setTag(item);
				// The first slot passes 3 and 1, while the four other slots all pass 3 and 2.
				viewParam(mPictureLIV, 3, 1, url, 0);
				break;
			case 1:
				mPictureCTopIV.setTag(item);
				viewParam(mPictureCTopIV, 3, 2, url, 0);
				break;
			case 2:
				mPictureRTopIV.setTag(item);
				viewParam(mPictureRTopIV, 3, 2, url, 0);
				break;
			case 3:
				mPictureCBottomIV.setTag(item);
				viewParam(mPictureCBottomIV, 3, 2, url, 0);
				break;
			case 4:
				mPictureRBottomIV.setTag(item);
				viewParam(mPictureRBottomIV, 3, 2, url, 0);
				break;
			default:
				break;
			}
		}
	}
}
