/*
 * Backs a swipe list of home-page sections held as a map from a key to a list of Data399Item. The
 * keys are copied into mKeys, so a row position picks a key, and the key's prefix picks one of ten
 * row types. generateView inflates that type's layout, and fillValues hands the view and the key's
 * list to a helper class that fills it. Most helpers are built only on the first bind of their
 * key, which mMapContent tracks, while two-column and three-column grid rows keep one helper per
 * row view in mGridHelpers. Building a carousel or headline row reports to an optional
 * ILoadComplete listener.
 */
package net.zenvotro.wincrm.frame.common.fcactivity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.zenvotro.component.common.ResourceDownloaderBaseActivity;
import net.zenvotro.winbase.datasrc.entity.Data399Item;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.common.fcactivity.mp.HomeCategoryTitle;
import net.zenvotro.wincrm.frame.common.fcactivity.mp.HomeTypeBanner;
import net.zenvotro.wincrm.frame.common.fcactivity.mp.HomeTypeBrand;
import net.zenvotro.wincrm.frame.common.fcactivity.mp.HomeTypeGrid;
import net.zenvotro.wincrm.frame.common.fcactivity.mp.HomeTypeHeadLine;
import net.zenvotro.wincrm.frame.common.fcactivity.mp.HomeTypeV3;
import net.zenvotro.wincrm.frame.common.fcactivity.mp.HomeTypeV4;
import net.zenvotro.wincrm.frame.common.fcactivity.mp.HomeTypeV5;
import net.zenvotro.wincrm.frame.common.fcactivity.mp.HomeTypeViewPage;
import net.zenvotro.wincrm.frame.common.fcactivity.mp.ILoadComplete;

public class ProHomeAdapter extends SwipeAdapter {

    protected final int ITEM_CAROUSE_TYPE = 0;          //轮播
    protected final int ITEM_BRAND_TYPE = 1;          //品牌
    protected final int ITEM_HEADLINE_TYPE = 2;         //推荐
    protected final int ITEM_BANNER_TYPE = 3;         //广告
    protected final int ITEM_GRIDVIEW_TYPE = 4;         //分类
    protected final int ITEM_GRIDVIEW_THREE_TYPE = 5;   //v2
    protected final int ITEM_ONE_TWO_TWO_TYPE = 6;      //v3
    protected final int ITEM_ONE_ONE_TWO_TYPE = 7;      //v4
    protected final int ITEM_ONE_TWO_ONE_TYPE = 8;    //v5
    protected final int ITEM_BANNER_TITLE_TYPE = 9;    //v6
    /**
     * Reported as the view type count; the ten ids declared above, 0 to 9, all lie below it.
     */
    private final int mTypeSize = 18;
    private LayoutInflater mInflater;

    private HomeTypeViewPage mHomeTypePage = null;
    private HomeTypeHeadLine mHomeTypeHeadLine;
    private HomeTypeBrand mHomeTypeBrand;

    // 网格3列布局
    private HomeTypeGrid mHomeTypeGridThree;
    // 网格2列布局
    private HomeTypeGrid mHomeTypeGrid;
    // 品牌分类介绍布局
    private HomeCategoryTitle mHomeCategoryTitle;
    // v5布局
    private HomeTypeV5 mHomeTypeV5;
    // v4布局
    private HomeTypeV4 mHomeTypeV4;
    // v3布局
    private HomeTypeV3 mHomeTypeV3;

    /**
     * Current section data; getCount uses its size, and each key in mKeys indexes into it.
     */
    private Map<String, List<Data399Item>> mProdDatas;

    private ResourceDownloaderBaseActivity mContext;
    private ILoadComplete iLoadComplete;
    /**
     * Keys whose row has already been built, set by hasContent; entries stay when setArrayList
     * replaces the data.
     */
    private Map<String, Boolean> mMapContent = new HashMap<>();
    /**
     * Grid helper for each row view it was created on, so a bind fills the view it was given.
     */
    private Map<View, HomeTypeGrid> mGridHelpers = new HashMap<>();
    /**
     * Keys in the order the map's key set yields them; row position n shows the section stored
     * under mKeys.get(n).
     */
    private List<String> mKeys = new ArrayList<>();

    /**
     * The activity is used both to get the inflater and as the context every row helper is built
     * with.
     */
    public ProHomeAdapter(ResourceDownloaderBaseActivity context, Map<String, List<Data399Item>> prodDatas
    ) {
        mInflater = LayoutInflater.from(context);
        this.mContext = context;
        updateProdType(prodDatas);
    }

    /**
     * Replaces the data and rebuilds mKeys from its key set; clearing first keeps keys from an
     * earlier map out. prodDatas must not be null, since its key set is read at once.
     */
    private void updateProdType(Map<String, List<Data399Item>> prodDatas) {
        mProdDatas = prodDatas;
        Set<String> keys = mProdDatas.keySet();
        mKeys.clear();
        for (String key : keys) {
            mKeys.add(key);
        }
    }

    public void setLoadComplete(ILoadComplete iLoadComplete) {
        this.iLoadComplete = iLoadComplete;
    }

    @Override
    public int getCount() {
        return mProdDatas != null ? mProdDatas.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Starts from the base class's type, which is kept when no keys are held or no prefix
        // below matches.
        int itemType = super.getItemViewType(position);
        if (mProdDatas != null && mKeys.size() > 0) {
            String type = mKeys.get(position);

            // Keys starting with 1 or 2 both give the carousel row, and 3, 4 and 5 give brand,
            // headline and banner rows. v1 to v6 give the two-column grid, three-column grid, v3,
            // v4, v5 and title rows. The first matching prefix wins, so a key "v10" matches "v1"
            // and yields 4.
            if (type.startsWith("2") && !type.startsWith("v")) {
                itemType = ITEM_CAROUSE_TYPE;
            } else if (type.startsWith("1") && !type.startsWith("v")) {
                itemType = ITEM_CAROUSE_TYPE;
            } else if (type.startsWith("3") && !type.startsWith("v")) {
                itemType = ITEM_BRAND_TYPE;
            } else if (type.startsWith("4") && !type.startsWith("v")) {
                itemType = ITEM_HEADLINE_TYPE;
            } else if (type.startsWith("5") && !type.startsWith("v")) {
                itemType = ITEM_BANNER_TYPE;
            } else if (type.startsWith("v1")) {
                itemType = ITEM_GRIDVIEW_TYPE;
            } else if (type.startsWith("v2")) {
                itemType = ITEM_GRIDVIEW_THREE_TYPE;
            } else if (type.startsWith("v3")) {
                itemType = ITEM_ONE_TWO_TWO_TYPE;
            } else if (type.startsWith("v4")) {
                itemType = ITEM_ONE_ONE_TWO_TYPE;
            } else if (type.startsWith("v5")) {
                itemType = ITEM_ONE_TWO_ONE_TYPE;
            } else if (type.startsWith("v6")) {
                itemType = ITEM_BANNER_TITLE_TYPE;
            }
        }
        return itemType;
    }

    @Override
    public int getViewTypeCount() {
        return mTypeSize;
    }

    @Override
    public Object getItem(int position) {
        // Returns the whole list stored under the row's key, not a single item.
        return mProdDatas.get(mKeys.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        return 0;
    }

    /**
     * Swaps in new section data and asks the list to redraw. mMapContent keeps its entries, so
     * carousel, brand, headline and banner keys seen before get no new helper.
     */
    public void setArrayList(Map<String, List<Data399Item>> prods) {
        updateProdType(prods);
        notifyDataSetChanged();
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        View convertView = null;
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case ITEM_CAROUSE_TYPE:
                convertView = mInflater.inflate(R.layout.wincrm_acvt_home_brand_layout, null);
                break;
            case ITEM_BRAND_TYPE:
            case ITEM_HEADLINE_TYPE:
            case ITEM_BANNER_TYPE:
            case ITEM_GRIDVIEW_TYPE:
            case ITEM_GRIDVIEW_THREE_TYPE:
                convertView = mInflater.inflate(R.layout.wincrm_acvt_home_brand_layout, null);
                break;
            case ITEM_ONE_TWO_TWO_TYPE:
                convertView = mInflater.inflate(R.layout.wincrm_acvt_home_v3_layout, null);
                break;
            case ITEM_ONE_ONE_TWO_TYPE:
                convertView = mInflater.inflate(R.layout.wincrm_acvt_home_v4_layout, null);
                break;
            case ITEM_ONE_TWO_ONE_TYPE:
                convertView = mInflater.inflate(R.layout.wincrm_acvt_home_v5_layout, null);
                break;
            case ITEM_BANNER_TITLE_TYPE:
                convertView = mInflater.inflate(R.layout.wincrm_acvt_home_title_layout, null);
                break;
            default:
                break;
        }
        return convertView;
    }

    /**
     * Returns false the first time a key is checked and marks it, then returns true on every later
     * call. For key "v3" the first bind builds the helper and later binds reuse it.
     */
    private boolean hasContent(String actualType) {
        Boolean result = mMapContent.get(actualType);
        if (result != null && result) {
            return true;
        }
        mMapContent.put(actualType, true);
        return false;
    }

    /**
     * The helper fields are one per type, not per key. With two keys of the same type, the field
     * holds the helper created last. Later binds pass only data, so the view handed to creator on
     * the first bind is the one being filled. Grid rows instead keep one helper per row view.
     */
    @Override
    public void fillValues(int position, View convertView) {
        // The type and the key both come from the same position, so they always describe one
        // section.
        int tagType = getItemViewType(position);
        String actualType = mKeys.get(position);
        List<Data399Item> dataForItem = mProdDatas.get(actualType);
        switch (tagType) {
            // Built and filled once per key, after which the load listener is told.
            case ITEM_CAROUSE_TYPE:
                if (!hasContent(actualType)) {
                    mHomeTypePage = new HomeTypeViewPage(mContext);
                    mHomeTypePage.creator(convertView);
                    mHomeTypePage.startViewCreator(dataForItem);
                    notifyUI();
                }
                break;
            case ITEM_BRAND_TYPE:
                if (!hasContent(actualType)) {
                    mHomeTypeBrand = new HomeTypeBrand(mContext);
                    mHomeTypeBrand.creator(convertView);
                    mHomeTypeBrand.startViewCreator(dataForItem);
                }
                break;
            case ITEM_HEADLINE_TYPE:
                if (!hasContent(actualType)) {
                    mHomeTypeHeadLine = new HomeTypeHeadLine(mContext);
                    // The headline helper takes the data and the view in a single creator call.
                    mHomeTypeHeadLine.creator(dataForItem, convertView);
                    notifyUI();
                }
                break;
            case ITEM_BANNER_TYPE:
                if (!hasContent(actualType)) {
                    // The helper is a local variable, so the adapter keeps no reference to it
                    // after creator fills the view.
                    HomeTypeBanner mHomeTypeBrand = new HomeTypeBanner(mContext);
                    mHomeTypeBrand.creator(convertView, dataForItem);
                }
                break;
            case ITEM_GRIDVIEW_TYPE:
                // Looks up the helper tied to this exact view; a view seen for the first time gets
                // a new helper set up on it and stored.
                mHomeTypeGrid = mGridHelpers.get(convertView);
                if (mHomeTypeGrid == null) {
                    mHomeTypeGrid = new HomeTypeGrid(mContext);
                    // 2 is the column count; the three-column case below passes 3.
                    mHomeTypeGrid.creator(convertView, 2);
                    mGridHelpers.put(convertView, mHomeTypeGrid);
                }
                // Grid and v3 to v6 rows are refreshed with the current list on every bind, after
                // the creator call.
                mHomeTypeGrid.startViewCreator(dataForItem);
                break;
            case ITEM_GRIDVIEW_THREE_TYPE:
                mHomeTypeGridThree = mGridHelpers.get(convertView);
                if (mHomeTypeGridThree == null) {
                    mHomeTypeGridThree = new HomeTypeGrid(mContext);
                    mHomeTypeGridThree.creator(convertView, 3);
                    mGridHelpers.put(convertView, mHomeTypeGridThree);
                }
                mHomeTypeGridThree.startViewCreator(dataForItem);
                break;
            // For v3 to v6 rows, the helper is built on the key's first bind, and the data is
            // pushed on every bind to the helper this type's field holds.
            case ITEM_ONE_TWO_TWO_TYPE:
                if (!hasContent(actualType)) {
                    mHomeTypeV3 = new HomeTypeV3(mContext);
                    mHomeTypeV3.creator(convertView);
                }
                mHomeTypeV3.startViewCreator(dataForItem);
                break;
            case ITEM_ONE_ONE_TWO_TYPE:
                if (!hasContent(actualType)) {
                    mHomeTypeV4 = new HomeTypeV4(mContext);
                    mHomeTypeV4.creator(convertView);
                }
                mHomeTypeV4.startViewCreator(dataForItem);
                break;
            case ITEM_ONE_TWO_ONE_TYPE:
                if (!hasContent(actualType)) {
                    mHomeTypeV5 = new HomeTypeV5(mContext);
                    mHomeTypeV5.creator(convertView);
                }
                mHomeTypeV5.startViewCreator(dataForItem);
                break;
            case ITEM_BANNER_TITLE_TYPE:
                if (!hasContent(actualType)) {
                    mHomeCategoryTitle = new HomeCategoryTitle(mContext);
                    mHomeCategoryTitle.creator(convertView);
                }
                mHomeCategoryTitle.startViewCreator(dataForItem);
                break;
            default:
                break;
        }

    }

    /**
     * Tells the listener, if one is set, that a carousel or headline row was built.
     */
    private void notifyUI() {
        if (iLoadComplete != null) {
            iLoadComplete.loadImageComplete();
        }
    }

    /**
     * Null until a carousel row has been bound; after that, returns the carousel helper created
     * most recently.
     */
    public HomeTypeViewPage getViewPage() {
        return mHomeTypePage;
    }

    /**
     * Null until a headline row has been bound; after that, returns the headline helper created
     * most recently.
     */
    public HomeTypeHeadLine getHeadLine() {
        return mHomeTypeHeadLine;
    }
}
