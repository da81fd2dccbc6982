/*
 * Fills a four-picture layout from the first four items of the list. creator binds the image views
 * and must run first. A null or empty list changes nothing, and items after the fourth are
 * skipped. Each picture is tagged with its item and passed, with the item's URL, to the inherited
 * viewParam.
 */
package net.zenvotro.wincrm.frame.common.fcactivity.mp;

import android.view.View;
import android.widget.ImageView;

import java.util.List;

import net.zenvotro.component.common.ResourceDownloaderBaseActivity;
import net.zenvotro.winbase.datasrc.entity.Data399Item;
import net.zenvotro.winbase.utils.UtilsCollections;
import net.zenvotro.wincrm.R;

public class HomeTypeV4 extends HomeTypeBase {

	private ImageView mPictureLIV;
	
	private ImageView mPictureCTopIV;
	
	private ImageView mPictureRLBottomIV;
	
	private ImageView mPictureRRBottomIV;

	public HomeTypeV4(ResourceDownloaderBaseActivity activity) {
		super(activity);
	}

	public View creator(View v){
		mPictureLIV = (ImageView)v.findViewById(R.id.pictureLIV);
		// The field mPictureCTopIV is bound to the pictureRTopIV id and receives the second item.
		mPictureCTopIV = (ImageView) v.findViewById(R.id.pictureRTopIV);
		mPictureRLBottomIV =(ImageView) v.findViewById(R.id.pictureRLBottomIV);
		mPictureRRBottomIV =(ImageView) v.findViewById(R.id.pictureRRBottomIV);

		return v;
	}


	public void startViewCreator(List<Data399Item> brandCategory) {
		if (!UtilsCollections.isEmpty(brandCategory)) {
			showBrandCategoryItem(brandCategory);
		}
	}


	private void showBrandCategoryItem(List<Data399Item> data399Items) {

		// Items fill the slots in order pictureLIV, pictureRTopIV, pictureRLBottomIV,
		// pictureRRBottomIV; with two items, only the first two slots are set.
		for (int i = 0; i < data399Items.size(); i++) {

			Data399Item item = data399Items.get(i);
			String url = item.url;
			switch (i) {
			case 0:
				mPictureLIV.setTag(item);
				// The first item passes 2 and 1 and the second passes 1 and 2, while the two
				// bottom slots both pass 2 and 2.
				viewParam(mPictureLIV, 2, 1, url, 0);
				break;
			case 1:
				mPictureCTopIV.setTag(item);
				viewParam(mPictureCTopIV, 1, 2, url, 0);
				break;
			case 2:
				mPictureRLBottomIV.setTag(item);
				viewParam(mPictureRLBottomIV, 2, 2, url, 0);
				break;
			case 3:
				mPictureRRBottomIV.setTag(item);
				viewParam(mPictureRRBottomIV, 2, 2, url, 0);
				break;
			default:
				break;
			}
		}
	}	
}
