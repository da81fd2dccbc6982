/*
 * Builds a POST request that sends one id under the key baid and the name of an uploaded file in
 * JSON, while getPostFile returns the file bytes separately.
 */
package net.zenvotro.component.protocol.p4xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

public class WinProtocol420 extends WinProtocolBase {

	public static final String BAID = "baid";    // 数据
	private static final String UPLOADFILE = "uploadFile";// 文件名，该文件是键值
	
	private String mBaid;// 数据
	private byte[]mFileByte = null;
	private String mUploadFileName = null;
	
	public WinProtocol420(Context context, String baid, byte[] fileByte,String uploadFileName) {
		super(context);
		PROTOCOL_ID = 420;
		mBaid = baid;
		mFileByte = fileByte;
		mUploadFileName = uploadFileName;
	}

	@Override
	public void onResult(int type, Response response, String message) {

	}

	@Override
	public String getRequestInfo() {
		JSONObject obj = new JSONObject();
        try
        {
        	// A null id or a null file name leaves that key out of the JSON.
        	obj.put(BAID, mBaid);
        	obj.put(UPLOADFILE, mUploadFileName);
        }
        catch(Exception e)
        {
            WinLog.e(e);
        }
        return obj.toString();
	}
	
	@Override
	public byte[] getPostFile() {

		return mFileByte;
	}
	
	public int getProtocalType()
	{

		return POST;
	}
	
	/**
	 * Swaps the bytes to post, but the JSON still carries the name given to the constructor.
	 */
	public void setFileByte(byte[] mFileByte) {
		this.mFileByte = mFileByte;
	}

}
