/*
 * Stores scan results in a per-user key-value table where each code has two rows: code to status,
 * and code plus "_recordeTime" to the time it was recorded. scanRecoderToDB writes both rows, and
 * getScanRecoderByPage folds them back into one Values per code.
 */
package net.zenvotro.component.common;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.winbase.sql.KvDb;
import net.zenvotro.winbase.sql.RowItem;
import net.zenvotro.winbase.sql.Table;
import net.zenvotro.winbase.utils.UtilsCollections;
import net.zenvotro.winbase.utils.UtilsDate;

public class ScanResultRecod {

	private Table mTab;
	
	private static final String DBNAME = "scaner.db";
	
	private static final String RECORDETIME="_recordeTime";
	
	
	public static class Values{
		
		public String mConId ;
		public String mStatus ;
		public String mTime;
	}
	
	public ScanResultRecod(Context context){
		KvDb mDb = new KvDb(context, DBNAME);
		String mUserId = WinUserManager.getUserManager(context)
				.getUserInfo().getMobileNum();
	    // The table name is "db_" followed by the user's mobile number, giving each user a
	    // separate table.
	    mTab = mDb.tab("db_" + mUserId);
	}
	 /**
	  * 这里默认查出所有的等到之后再去遍历抽取需要显示的
	  * @return
	  */
	 public List<RowItem> scanRecoder(){
		 return mTab.queryAll();
	 }
	 
	 /**
	  * 做分页，但是分页有问题
	  * @param pageIndex
	  * @param pageSize
	  * @return
	  */
	 public HashMap<String, Values> getScanRecoderByPage(int pageIndex,int pageSize){
		 // Twice pageSize rows are read because each code occupies two rows. For example, pageSize
		 // 10 reads 20 rows for about 10 codes, or fewer if a pair is split across pages.
		 List<RowItem> list = mTab.queryAllByPage(pageIndex, pageSize*2);
		 // An empty page yields null rather than an empty map.
		 HashMap<String, Values> mPageResult = null;
		 if(!UtilsCollections.isEmpty(list)){
			 mPageResult = new HashMap<String, Values>();
			 for(RowItem item : list){
				 String key = "";
				 // The code is the key without a trailing RECORDETIME suffix; underscores inside
				 // the code are kept.
				 int index = item.key.endsWith(RECORDETIME)
						 ? item.key.length() - RECORDETIME.length() : -1;
				 if(-1 != index){
					 key = item.key.substring(0, index);
				 }else{
					 key = item.key;
				 }
				 if(mPageResult.get(key) == null){
					 Values value = new Values();
					 mPageResult.put(key, value);
				 }
				 mPageResult.get(key).mConId = key;
				 // For key "A_B_recordeTime" the value becomes the mTime of "A_B", while key "A_B"
				 // fills its mStatus.
				 if(!item.key.endsWith(RECORDETIME)){
					 mPageResult.get(key).mStatus = item.value;
				 }else{
					 mPageResult.get(key).mTime = item.value;
				 }
			 }
        }
        return mPageResult;
	 }
	 
	
	 /**
	  * 扫描结果和扫描时间
	  * @param code
	  * @param result
	  */
	public void scanRecoderToDB(String code,String result){
		// The status row is written first and the time row second, both keyed from the same code.
		mTab.put(code, result);
		mTab.put(code + RECORDETIME, UtilsDate.getNow());
	}
}
