/*
 * Looks up the description for an error code in the locally stored error-code table through
 * DataSrcDBOperation. getErrMsg runs the same lookup with the application context.
 */
package net.zenvotro.winbase.protocol.datemodel;

import android.content.Context;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.datasrc.db.DataSrcDBOperation;
import net.zenvotro.winbase.datasrc.entity.ErrorCodeEntity;

/**
 * 错误码说明, 取自399(CRM_ERROR_CODE)下发并存入本地的错误码表
 */
public class ErrorInfoConstants {

    /**
     * @return 错误码对应的说明, 表中没有时为null
     */
    public static String getErrMsg(int errorCode) {
        return getDescByErrorId(WinBase.getApplication(), errorCode);
    }

    public static String getDescByErrorId(Context context, int errorCode) {
        ErrorCodeEntity entity = DataSrcDBOperation.getInstance(context).getErrorCode(errorCode);
        return entity == null ? null : entity.mErrorDesc;
    }
}
