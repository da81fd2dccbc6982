/*
 * Shows downloaded content files in an expandable list, with one group per child of the screen's
 * resource object, and opens a file when its item is tapped. After the base class reports the
 * resource download, onResourceDownloadSuccess builds a FileGroup for each child and each group
 * reads its filter tags. refreshFileList then has every group query the download database for
 * matching records, prune duplicates and missing files, and fill its item list, which
 * ExpandableAdapter renders. A download-finished broadcast schedules a delayed refresh through
 * UpdateHandler, which also starts the web content screen once a course-ware or web content zip
 * has been opened. The group that is highlighted and scrolled to comes from a position in the
 * launching intent, mapped by getSelectedPosition.
 */
package net.zenvotro.wincrm.frame.contentmgr.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.zenvotro.component.Project;
import net.zenvotro.component.common.ResourceDownloaderBaseActivity;
import net.zenvotro.component.cryptofile.CryptoFileManager;
import net.zenvotro.component.libadapter.wincordova.WinCordovaHelper;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.resmgr.db.TreeCodeRecord;
import net.zenvotro.component.resmgr.object.ResourceObjTitle;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.winbase.download.DownloadConstants;
import net.zenvotro.winbase.download.DownloadDBOperator;
import net.zenvotro.winbase.download.DownloadManager;
import net.zenvotro.winbase.download.DownloadRequest;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.utils.UtilsSharedPreference;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.calendar.activities.VaccineActivity;
import net.zenvotro.wincrm.frame.contentmgr.icontext.IconTextBrand;
import net.zenvotro.wincrm.frame.contentshare.courseware.CourseWareFileManager;
import net.zenvotro.wincrm.frame.contentshare.courseware.model.CourseWareModel;
import net.zenvotro.wincrm.frame.contentshare.webcontent.WebContentFileManager;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Content Manager Main
 */
public class FC_4280_ContentMgrActivity extends ResourceDownloaderBaseActivity
{
    private static final String TAG = FC_4280_ContentMgrActivity.class.getSimpleName();
    /**
     * Message code for a delayed list refresh; it must stay distinct from the file-type codes 11
     * and 12 that the same handler also receives.
     */
    public static final int REFRESH_FILE_LIST = 10;
    ExpandableListView mExpandableListView;
    /**
     * One entry per child of the screen's resource object, in child order; the adapter indexes
     * groups by their position in this list.
     */
    ArrayList<FileGroup> mFileGroups;
    public UpdateHandler mHandler;
    /**
     * Set by refreshFileList when any group reports a change, which is what triggers
     * notifyDataSetChanged.
     */
    public boolean mFileListChanged = false;
    private LayoutInflater mInflater;
    public Context mContext;
    public ExpandableAdapter mExpandableAdapter;
    /**
     * Raw position taken from the launching intent; it is passed through getSelectedPosition
     * before it is used as a group index.
     */
    private int mInitPosition;
    protected DownloadDBOperator mDownloadDBOperator;
    protected DownloadManager mDownloadManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wincrm_acvt_cont_fc_4280_expandlist_layout);
        mExpandableListView = (ExpandableListView)findViewById(R.id.listview);
        mFileGroups = new ArrayList<FileGroup>();
        // The database operator serves the record queries in FileGroup; the download manager is
        // built from the application context and supplies live requests by URL.
        mDownloadDBOperator = DownloadDBOperator.getDownloadDBOperator(this);
        mDownloadManager = DownloadManager.getDownLoadManager(this.getApplicationContext());
        mExpandableAdapter = new ExpandableAdapter();
        this.mInflater = LayoutInflater.from(this);
        // The receiver is registered here and unregistered in onDestroy, so finish broadcasts
        // reach this screen only while it exists.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadConstants.getDownloadFinishedAction());
        registerReceiver(this.mDownloadFinishReceiver, intentFilter);
        mContext = this;
        // The handler is created on the thread running onCreate, so refreshes and navigation
        // posted to it run on that thread's looper.
        mHandler = new UpdateHandler(this);
        initPositonByIntent();
    }

    @Override
    protected void onDestroy()
    {
        unregisterReceiver(mDownloadFinishReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver mDownloadFinishReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent)
        {
            // Only the download-finished action is acted on, and the refresh is debounced rather
            // than run inline.
            if (DownloadConstants.getDownloadFinishedAction().equals(paramIntent.getAction()))
            {
                notifyUpdateFilelist();
            }
        }
    };

    @Override
    public void updateCurrentView()
    {

    }

    @Override
    protected void onResourceDownloadSuccess()
    {
        // Runs once the base class holds the resource object in mResObj. Each child becomes a
        // group; a child whose record is missing or whose JSON fails is logged and skipped, so
        // later groups move up one position.
        hideProgressDialog();
        int childCount = this.mResObj.getAllChilds().size();
        for(int i = 0; i < childCount; i++)
        {
            try
            {
                FileGroup group = new FileGroup(ResourceObject.get(this.mResObj.getChild(i)));
                mFileGroups.add(group);
            }
            catch (TreeCodeRecord.NotExistInDBException e)
            {
                WinLog.e(e);
            }
            catch (JSONException e)
            {
                WinLog.e(e);
            }
        }
        // The adapter is attached only after the groups exist, and the first refresh then fills
        // the item lists from the database.
        this.initExpandableListView();
        this.refreshFileList();
    }

    private void initPositonByIntent()
    {
        // Reads the extra_params string from the bundledata bundle, which must hold a decimal
        // integer because Integer.parseInt throws otherwise. Without the bundle the position is 0;
        // without an intent the field keeps its default of 0.
        Intent intent = getIntent();
        if (null != intent)
        {
            Bundle bundle = intent.getBundleExtra("bundledata");
            if(null != bundle)
            {
                mInitPosition = Integer.parseInt(bundle.getString("extra_params"));
            }
            else
            {
                mInitPosition = 0;
            }
        }
    }

    private void initExpandableListView()
    {
        mExpandableListView.setAdapter(mExpandableAdapter);
        mExpandableListView.setOnChildClickListener(mChildClickListener);
        // Consuming group clicks stops the list from collapsing a group, so groups stay expanded
        // as refreshFileList leaves them.
        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
        {

            @Override
            public boolean onGroupClick(ExpandableListView paramExpandableListView,
                    View paramView, int paramInt, long paramLong)
            {
                return true; // ignore group view's click event.
            }
        });
        // There is no expand arrow and no list divider, because the item layouts draw their own
        // divider and backgrounds.
        mExpandableListView.setGroupIndicator(null);
        mExpandableListView.setDividerHeight(0);
    }

    @Override
    public void initTitleBar(ResourceObjTitle headerInfo)
    {
        super.initTitleBar(headerInfo);

        // Only under this project check does the title bar get a right-hand bell button, which
        // opens the vaccine reminder screen.
        if (Project.isPfizerVaccin())
        {
            mTitleBarView.setRightBtnResource(null, getResources().getDrawable(R.drawable.wincrm_ic_cont_fc_4280_right_bell),
                    getResources().getDrawable(R.drawable.wincrm_ic_cont_fc_4280_right_bell));
            mTitleBarView.setRightBtnTitle(getString(R.string.vaccine_remind));
            mTitleBarView.setRightBtnEnabled(true);
            mTitleBarView.setRightBtnVisiable(View.VISIBLE);
            mTitleBarView.setRightBtnListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    NaviEngine.doJumpForward((Activity)mContext, new Intent(mContext, VaccineActivity.class));
                }
            });
        }
    }

    public void refreshFileList()
    {
        // Each group re-queries the database, and a change in any one group marks the whole list
        // as changed.
        int groupCount = this.mFileGroups.size();
        for(int i = 0; i < groupCount; i++)
        {
            FileGroup group = mFileGroups.get(i);
            group.listDBDataByFilter();
            if (group.mGroupisChanged)
            {
                mFileListChanged = true;
            }
        }
        // Every group is expanded on each refresh, since group clicks cannot toggle them.
        for (int i = 0; i < this.mExpandableAdapter.getGroupCount(); i++)
        {
            this.mExpandableListView.expandGroup(i);
        }
        if (mFileListChanged)
        {
            mExpandableAdapter.notifyDataSetChanged();
        }
        // Scrolls to the mapped group; for example, a raw position of 12 under the first project
        // check selects group 10.
        mExpandableListView.setSelectedGroup(getSelectedPosition(mInitPosition));
    }

    public void notifyUpdateFilelist()
    {
        // Debounces refreshes: any pending refresh is dropped and a new one is posted 3000 ms
        // later. A burst of finish broadcasts, each less than 3 s apart, therefore yields one
        // refresh 3 s after the last broadcast.
        mHandler.removeMessages(REFRESH_FILE_LIST);
        mHandler.sendEmptyMessageDelayed(REFRESH_FILE_LIST, 3000);
    }

    /**
     * One list section: a child resource object, the download tags taken from its filter JSON, and
     * the items found for those tags. mGroupisChanged is set whenever the item list gains or loses
     * an entry.
     */
    public class FileGroup
    {
        public ResourceObject mFileGroupResObj;
        public List<String> mFilter;
        public ArrayList<IconTextBrand> mFileLists;
        public boolean mGroupisChanged;

        public FileGroup(ResourceObject resobj)
        {
            mFileGroupResObj = resobj;
            mGroupisChanged = false;
            mFilter = new ArrayList<String>();
            mFileLists = new ArrayList<IconTextBrand>();
            initFilter();
        }

        public void initFilter()
        {
            // The filter is read as a JSON array of strings; for example, ["a","b","a"] gives the
            // tags a and b, because duplicates are skipped. A null filter leaves no tags, and a
            // malformed array is logged, keeping any tags added before the error.
            String filters = mFileGroupResObj.getResData().getFilter();
            if (filters != null)
            {
                try
                {
                    JSONArray jsArray = new JSONArray(filters);

                    for (int i = 0; i < jsArray.length(); i++)
                    {
                        String filter = jsArray.getString(i);
                        if (!this.mFilter.contains(filter))
                        {
                            this.mFilter.add(filter);
                        }
                    }
                }
                catch (JSONException e)
                {
                    WinLog.e(e);
                }
            }
        }

        /**
         * Makes two passes over the download records that match this group's tags, holding a lock
         * on mFileLists. The first pass prunes records sharing a res_replace value. The second
         * adds items for valid records whose files are present or still downloading, and drops
         * finished downloads whose files are gone.
         */
        protected void listDBDataByFilter()
        {
            if(mFilter != null)
            {
                synchronized (mFileLists)
                {
                    // delete the duplicate file
                    String where = null;
                    String[] args = null;
                    String[] columns = {"_id", "res_replace", "res_unzip_dir", "res_dst"};
                    // Rows come back in the order the desc argument selects. The first row seen
                    // for each res_replace value is kept and every later one is deleted; for
                    // example, three rows with replace value x keep the first row and delete the
                    // other two.
                    Cursor c = mDownloadDBOperator.getDownloadByTags(columns, mFilter, true, where, args, "desc");
                    if (c != null)
                    {
                        Set<String> tmpRepalces = new HashSet<String>();
                        while (c.moveToNext())
                        {
                            String repalce = c.getString(c.getColumnIndex("res_replace"));
                            if (tmpRepalces.contains(repalce))
                            {
                                // A duplicate is removed from the list, looked up by a row-id-only
                                // IconTextBrand. Its download record and unpacked directory are
                                // deleted, and the shared preference keyed by its destination path
                                // is set to null.
                                long rowId = c.getLong(c.getColumnIndex("_id"));
                                IconTextBrand tmp = new IconTextBrand(rowId);
                                if (mFileLists.contains(tmp))
                                {
                                    mFileLists.remove(tmp);
                                    mGroupisChanged = true;
                                }
                                mDownloadDBOperator.deleteTaskRecord(rowId);
                                FileHelper.deleteFile(c.getString(c.getColumnIndex("res_unzip_dir")));

                                String filePath = c.getString(c.getColumnIndex("res_dst"));
                                if (filePath != null)
                                {
                                    UtilsSharedPreference.setStringValue(mContext, filePath, null);
                                }
                            }
                            else
                            {
                                tmpRepalces.add(repalce);
                            }
                        }
                        c.close();
                    }

                    String order = null;
                    // The parent resource's SAP code is passed as the sort argument for this
                    // query; it is null when there is no resource object or resource data.
                    if (mResObj != null && mResObj.getResData() != null)
                    {
                        order = mResObj.getResData().getSapCode();
                    }
                    where = "res_valid_tag=?";
                    String[] args1 = {String.valueOf(0)};
                    c = mDownloadDBOperator.getDownloadByTags(mFilter, true, where, args1, order);
                    if (c != null)
                    {
                        int count = c.getCount();
                        if(count > 0)
                        {
                            for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
                            {
                                String url = c.getString(c.getColumnIndex("res_url"));
                                // A request held live by the download manager is preferred, so
                                // active downloads show current progress; otherwise a request is
                                // rebuilt from the cursor row.
                                DownloadRequest request = mDownloadManager.getDownloadRequestByUrl(url);
                                if (null == request)
                                {
                                    request = mDownloadDBOperator.mappingToRequest(c);
                                }
                                boolean downloaded = false;
                                // A download counts as complete when its completed bytes equal its
                                // total size, for example 2048 of 2048; a record at 0 of 0 also
                                // counts as complete.
                                if (request.getByteCompleted() == request.getSizeTotal())
                                {
                                    downloaded = true;
                                }
                                String path = request.getStoredFilePath();
                                File file = new File(path);
                                File dstFile = null;
                                String dstPath = c.getString(c.getColumnIndex("res_dst"));
                                if (!TextUtils.isEmpty(dstPath))
                                {
                                    dstFile = new File(dstPath);
                                }

                                boolean isExists = false;
                                // The file counts as present if either the stored download path or
                                // the res_dst path exists.
                                if ( file.exists() || (dstFile != null && dstFile.exists()))
                                {
                                    isExists = true;
                                }

                                // A finished download with neither file on disk is deleted from
                                // the database and removed from the list. An unfinished download
                                // stays listed even without a file.
                                if (!isExists && downloaded)
                                {
                                    mDownloadDBOperator.deleteTaskRecord(request.getModel().mDbId);
                                    IconTextBrand tmp = new IconTextBrand(request.getModel().mDbId);
                                    if (mFileLists.contains(tmp))
                                    {
                                        mFileLists.remove(tmp);
                                        mGroupisChanged = true;
                                    }

                                    continue;
                                }

                                IconTextBrand model = new IconTextBrand(request.getModel().mDbId, request.getModel().mInfo,
                                        getResources().getDrawable(R.drawable.ic_launcher));

                                // Items already in the list are left untouched, so their name,
                                // path and request are not updated here.
                                if (!mFileLists.contains(model))
                                {
                                    // The display name is the record's info text, or the stored
                                    // file's name when that text is empty.
                                    if (TextUtils.isEmpty(request.getModel().mInfo))
                                    {
                                        model.setName(new File(request.getStoredFilePath()).getName());
                                    }
                                    else
                                    {
                                        model.setName(request.getModel().mInfo);
                                    }
                                    String replace = request.getModel().mReplace;
                                    // When a replacement name is set and the path does not already
                                    // contain it, the name replaces the last path segment. For
                                    // example, /data/dl/a.tmp with replace lesson.zip becomes
                                    // /data/dl/lesson.zip, and a path with no slash becomes the
                                    // replacement name alone.
                                    if (!TextUtils.isEmpty(replace) && !path.contains(replace))
                                    {
                                        int idx = path.lastIndexOf("/");
                                        path = path.substring(0, idx + 1) + request.getModel().mReplace;
                                    }
                                    model.setPath(path);
                                    model.setRowId(request.getModel().mDbId);

                                    // A finished download whose rewritten path does not exist is
                                    // skipped without deleting its record, unlike the check above.
                                    if (downloaded && !new File(path).exists())
                                    {
                                        continue;
                                    }

                                    model.setDownloaded(downloaded);
                                    model.setUrl(url);
                                    model.setRequest(request);
                                    model.setExtraInfo(request.getModel().mDesc);
                                    mFileLists.add(model);
                                    mGroupisChanged = true;
                                }
                            }
                        }
                        c.close();
                    }
                }
            }
        }
    }

    /**
     * Exposes mFileGroups as groups and each group's mFileLists as children; out-of-range
     * positions give null or 0 rather than throwing.
     */
    public class ExpandableAdapter extends BaseExpandableListAdapter
    {

        @Override
        public Object getChild(int groupPosition, int childPosition)
        {
            Object o = null;
            if (groupPosition < mFileGroups.size())
            {
                FileGroup group = mFileGroups.get(groupPosition);
                if (childPosition < group.mFileLists.size())
                {
                    o = group.mFileLists.get(childPosition);
                }
            }
            return o;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition)
        {
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent)
        {
            // Recycled views are reused, so each visual property below is set on every call to
            // keep a recycled row from showing stale state.
            View result = convertView;

            if (result == null)
            {
                result = mInflater.inflate(R.layout.wincrm_item_cont_4280_layout, null);
            }

            IconTextBrand childItem = (IconTextBrand)getChild(groupPosition, childPosition);
            TextView name = (TextView)result.findViewById(R.id.name);
            name.setText(childItem.getName());

            TextView desc = (TextView)result.findViewById(R.id.desc);
            String descInfo = childItem.getExtraInfo();
            // An empty description falls back to the no-description string.
            if(TextUtils.isEmpty(descInfo))
            {
                descInfo =  getString(R.string.no_article_desc);
            }
            desc.setText(descInfo);
            ImageView imgview  = (ImageView)result.findViewById(R.id.childdivder);
            // The last child hides its divider and takes the bottom background, while the others
            // take the middle background; for example, in a group of three, child 2 is the last.
            if(childPosition == getChildrenCount(groupPosition) -1 )
            {
                imgview.setVisibility(View.INVISIBLE);
            }
            else
            {
                imgview.setVisibility(View.VISIBLE);
            }
            if (childPosition == getChildrenCount(groupPosition) -1)
            {
                result.setBackgroundResource(R.drawable.wincrm_btn_cont_fc_4280_child_bottom_nor);
            }
            else
            {
                result.setBackgroundResource(R.drawable.wincrm_btn_cont_fc_4280_child_middle_nor);
            }

            FileGroup group = (FileGroup)getGroup(groupPosition);
            if (null != group)
            {
                ImageView dotView = (ImageView)result.findViewById(R.id.icon_tag);
                // Children of the highlighted group get the coloured tip icon, and all others get
                // the grey one.
                if (getSelectedPosition(mInitPosition) == groupPosition)
                {
                    dotView.setImageResource(R.drawable.wincrm_ic_cont_fc_4280_child_tips);
                }
                else
                {
                    dotView.setImageResource(R.drawable.wincrm_ic_cont_fc_4280_child_tips_grey);
                }
            }
            return result;
        }

        @Override
        public int getChildrenCount(int groupPosition)
        {
            if (groupPosition >= mFileGroups.size())
            {
                return 0;
            }

            FileGroup group = mFileGroups.get(groupPosition);
            return group.mFileLists.size();
        }

        @Override
        public Object getGroup(int groupPosition)
        {
            if (groupPosition >= mFileGroups.size())
            {
                return null;
            }

            return mFileGroups.get(groupPosition);
        }

        @Override
        public int getGroupCount()
        {
            return mFileGroups.size();
        }

        @Override
        public long getGroupId(int groupPosition)
        {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent)
        {
            View result = convertView;

            if (result == null)
            {
                result = mInflater.inflate(R.layout.wincrm_item_cont_4280_group_layout, null);
            }
            FileGroup group = (FileGroup)this.getGroup(groupPosition);

            // An out-of-range position returns null instead of a view.
            if (group == null)
            {
                result = null;
                return result;
            }

            TextView tv = (TextView)result.findViewById(R.id.group_tag);
            String name = group.mFileGroupResObj.getResData().getName();
            tv.setText(name);

            // The group that matches the mapped intent position gets the coloured label
            // background.
            if (getSelectedPosition(mInitPosition) == groupPosition)
            {
                tv.setBackgroundResource(R.drawable.wincrm_bg_cont_fc_4280_group_label);
            }
            else
            {
                tv.setBackgroundResource(R.drawable.wincrm_bg_cont_fc_4280_group_label_grey);
            }
            return result;
        }

        @Override
        public boolean hasStableIds()
        {
            return false;
        }

        @Override
        public boolean isChildSelectable(int paramInt1, int paramInt2)
        {
            return true;
        }
    }

    private ExpandableListView.OnChildClickListener mChildClickListener = new ExpandableListView.OnChildClickListener()
    {
        @Override
        public boolean onChildClick(ExpandableListView parent, View view, int groupPosition,
                                    int chidPosition, long id)
        {
            // Opens the tapped item's file, passing the request's item id and the item name on to
            // the opened content; returning false leaves the click unconsumed.
            IconTextBrand child = (IconTextBrand)mExpandableAdapter.getChild(groupPosition,
                    chidPosition);
            String currentFile = child.getPath();
            String currentContentId = child.getRequest().getModel().mItemId;
            String currentContentName = child.getName();
            openFile(currentFile, currentContentId, currentContentName);

            return false;
        }
    };

    /**
     * Maps the raw intent position to a group index according to the project check. Anything
     * outside the listed ranges maps to 0, and so does every position when neither check holds.
     */
    public int getSelectedPosition(int clickPos)
    {
        int selectedPos = 0;

        if (Project.isPfizerVaccin())
        {
            // First check: 1 to 7 map to themselves, 8 to 10 shift down by one (8 to 7, 10 to 9),
            // 11 maps to 9, 12 and 13 map to 10, and 14 maps to 11.
            if (clickPos > 0 && clickPos <= 7)
            {
                selectedPos = clickPos;
            }
            else if (clickPos >= 8 && clickPos <= 10)
            {
                selectedPos = clickPos - 1;
            }
            else if (clickPos == 10)
            {
                selectedPos = 9;
            }
            else if (clickPos == 11)
            {
                selectedPos = 9;
            }
            else if (clickPos == 12)
            {
                selectedPos = 10;
            }
            else if (clickPos == 13)
            {
                selectedPos = 10;
            }
            else if (clickPos == 14)
            {
                selectedPos = 11;
            }
        }
        else if (Project.isPfizerVaccinChangSha())
        {
            // Second check: 1 to 9 map to themselves, 10 and 11 map to 10, 12 and 13 map to 11,
            // and 14 to 18 shift down by two (14 to 12, 18 to 16).
            if (clickPos > 0 && clickPos <= 9)
            {
                selectedPos = clickPos;
            }
            else if (clickPos >= 10 && clickPos <= 11)
            {
                selectedPos = 10;
            }
            else if (clickPos >= 12 && clickPos <= 13)
            {
                selectedPos = 11;
            }
            else if (clickPos == 14)
            {
                selectedPos = 12;
            }
            else if (clickPos == 15)
            {
                selectedPos = 13;
            }
            else if (clickPos == 16)
            {
                selectedPos = 14;
            }
            else if (clickPos == 17)
            {
                selectedPos = 15;
            }
            else if (clickPos == 18)
            {
                selectedPos = 16;
            }
        }

        return selectedPos;
    }

    /**
     * Open the file located in that path.
     *
     * @param file            The path of target file.
     * @param contentId       The content id of target file.
     * @param contentName     The content name of target file.
     */
    private void openFile(String file, final String contentId, final String contentName)
    {
        // The file is decrypted first and only the decrypted copy, dst, is opened; a failed
        // decryption does nothing.
        CryptoFileManager.getInstance(mContext).decryptFile(file, new CryptoFileManager.IOpsListener()
        {
            @Override
            public void onSuccess(String path, String dst)
            {
                // The stream is opened only to confirm that dst is readable and is closed at once;
                // a file that cannot be read is silently not opened.
                InputStream is = FileHelper.getFileInputStream(mContext, dst);
                if (is != null)
                {
                    try
                    {
                        is.close();
                    }
                    catch (IOException e)
                    {
                        WinLog.e(e);
                    }
                    int ftype = FileHelper.getFileType(mContext, dst);
                    // A click statistic is recorded with the name taken from the original path
                    // passed in, not from the decrypted copy.
                    WinStatUtils.AddClickEvent(mContext, "FC-4210-ClickOpen", FileHelper.getNameFromUri(file));
                    // Types 11 and 12 go to the zip handlers, and every other type is handed to
                    // FileHelper.openFile.
                    switch (ftype)
                    {
                    case 11: // course ware
                    case 12: // web content
                        openZipFile(ftype, dst, contentId, contentName);
                        break;
                    default:
                        FileHelper.openFile(mContext, dst);
                        break;
                    }
                }
            }

            @Override
            public void onFail(String cypherText)
            {

            }
        });
    }

    /**
     * Open course ware or web content zip file
     *
     * @param ftype           The file type of target file.
     * @param path            The path of target file.
     * @param contentId       The content id of target file.
     * @param contentName     The content name of target file.
     */
    private void openZipFile(final int ftype, String path, final String contentId, final String contentName)
    {
        // Both branches unpack through a manager listener and post the result to mHandler with
        // what set to ftype, so UpdateHandler starts the web content screen on its looper thread.
        // A failure does nothing.
        if (11 == ftype)
        {
            CourseWareFileManager.getInstance(mContext).openFile(path, new CourseWareFileManager.IOpsListener()
            {
                @Override
                public void onSuccess(String courseWareCacheKey, String dst, CourseWareModel wareModel)
                {
                    // The course-ware bundle also carries the cache key; the web content bundle
                    // below lacks it but has the same other keys.
                    Message msg = mHandler.obtainMessage(ftype);
                    Bundle data = new Bundle();
                    data.putString("cachekey", courseWareCacheKey);
                    data.putString("contentdir", dst);
                    data.putString("contentid", contentId);
                    data.putString("contenttitle", contentName);

                    msg.setData(data);
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onFail(String dst)
                {

                }

            });
        }
        if (12 == ftype)
        {
            WebContentFileManager.getInstance(mContext).openFile(path, new WebContentFileManager.IOpsListener()
            {
                @Override
                public void onSuccess(String path, String dst)
                {
                    Message msg = mHandler.obtainMessage(ftype);
                    Bundle data = new Bundle();
                    data.putString("contentdir", dst);
                    data.putString("contentid", contentId);
                    data.putString("contenttitle", contentName);

                    msg.setData(data);
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onFail(String cypherText)
                {

                }
            });
        }
    }

    /**
     * Holds the activity weakly, so a queued message such as the 3 s delayed refresh does not keep
     * a destroyed screen alive; if the activity has been collected, the message is dropped.
     */
    public static class UpdateHandler extends Handler
    {
        private WeakReference<FC_4280_ContentMgrActivity> mActivity;

        public UpdateHandler(FC_4280_ContentMgrActivity activity)
        {
            this.mActivity = new WeakReference<FC_4280_ContentMgrActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            FC_4280_ContentMgrActivity activity = this.mActivity.get();
            if (activity != null)
            {
                Bundle data = msg.getData();
                switch (msg.what)
                {
                case REFRESH_FILE_LIST:
                    activity.refreshFileList();
                    break;

                case 11: // course ware
                case 12: // web content
                    // Navigation happens only with a non-empty bundle and an available web content
                    // activity class, and the bundle's keys become the intent's extras.
                    Class<?> cls = WinCordovaHelper.getWebContentActivity();
                    if ((data.size() != 0) && (cls != null))
                    {
                        Intent webContentIntent = new Intent(activity, cls);
                        webContentIntent.putExtras(data);
                        NaviEngine.doJumpForward(activity, webContentIntent);
                    }
                    break;
                }
            }
        }
    }
}
