/*
 * Decodes one server reply. A navi reply is decrypted whole with the navi key into mContent. Any
 * other reply is a binary frame of a 2-byte type, 4-byte error, 4-byte content length, content,
 * 4-byte file length and file, which doParsering splits into the raw byte fields and decoded
 * values, decrypting content and file with the salt-derived key. mError ends as 1 for a reply that
 * is too short, has the wrong type or fails to parse; otherwise it holds the server's error code.
 */
package net.zenvotro.winbase.parser;

import net.zenvotro.winbase.utils.UtilsCrypto;
import net.zenvotro.winbase.utils.UtilsString;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * 服务器端返回数据结构
 * <br>
 * type + error + content_len + content + file_len + file<br>
 *  2   +  4    +     4       +  ...  +     4      +...\n
 * </br>
 */

public class Response {
    private static final String TAG = Response.class.getSimpleName();
    private static final int TYPE_LEN = 2; // 2个字节
    private static final int ERROR_LEN = 4; // 4个字节
    private static final int CONTENT_LEN = 4; // 4个字节
    private static final int FILE_LEN = 4; // 4个字节
    /**
     * 2 + 4 + 4 + 4: the smallest frame, with empty content and no file.
     */
    private static final int MIN_LENGTH = 14; // 计算出来的最小长度值
    
    public byte[] mBType = new byte[TYPE_LEN];
    public byte[] mBError = new byte[ERROR_LEN];
    public byte[] mBContent;
    public byte[] mBContentLength = new byte[CONTENT_LEN];
    public byte[] mBFile;
    public byte[] mBFileLength = new byte[FILE_LEN];
    
    /**
     * Decoded values filled by doParsering; ParserManager sets mError to -1 itself when a request
     * fails before any reply.
     */
    public int mType;
    public int mError;
    public int mContentLength = 0;
    public String mContent = null;
    public int mFileLength = 0;
    public String mFile = null;
    private NaviHelper mNaviHelper;

    public Response(NaviHelper naviHelper) {
        mNaviHelper = naviHelper;
    }
    
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("type: " + mType + "\n");
        buffer.append("error: " + mError + "\n");
        buffer.append("ContentLength: " + mContentLength + "\n");
        buffer.append("Content: " + mContent + "\n");
        buffer.append("FileLength: " + mFileLength + "\n");
        buffer.append("File: " + mFile + "\n");
        return buffer.toString();
    }

    /**
     * @Title: doParseringNavi
     * @Description: 解密navi信息
     * @param navi
     */
    public void doParseringNavi(byte[] navi){
        // The navi key does not depend on the salt, so this works before any salt is known.
        byte[] key = ParserUtils.getNaviKey();
        mContent = ParserUtils.decryptWithoutBase64(navi, key);
    }

    public void doParsering(byte[] input, int type) {
        // A null input throws here, outside the try, so callers must catch it.
        long length = input.length;
        if (length < MIN_LENGTH) {
            WinLog.t("the minium length of response is " + 8 + ", but here only get " + length);
            mError = 1;
        } else {
            byte[] key = ParserUtils.getInfoKey(mNaviHelper.getSalt());
            try {
                System.arraycopy(input, 0, mBType, 0, TYPE_LEN);
                mType = UtilsCrypto.byteToShort(mBType);
                // A reply whose type differs from the request's type is rejected and the rest of
                // the frame is not read.
                if(mType != type){
                    mError = 1;
                }else{
                    System.arraycopy(input, TYPE_LEN, mBError, 0, ERROR_LEN);
                    mError = UtilsCrypto.byteToInt(mBError);
                    // Content length is at offset 6 and the content starts at offset 10.
                    System.arraycopy(input, TYPE_LEN + ERROR_LEN, mBContentLength, 0, CONTENT_LEN);
                    mContentLength = UtilsCrypto.byteToInt(mBContentLength);
                    if (mContentLength != 0) {
                            mBContent = new byte[mContentLength];
                            System.arraycopy(input, TYPE_LEN + ERROR_LEN + CONTENT_LEN, mBContent, 0, mContentLength);
                            mContent = ParserUtils.decryptWithoutBase64(mBContent, key);
                            // The decrypted text is unescaped before it is stored.
                            mContent =  UtilsString.unescape(mContent);
                    }
                    // The file length follows the content; for example, with 32 content bytes it
                    // is read from offsets 42 to 45 and the file starts at offset 46.
                    System.arraycopy(input, TYPE_LEN + ERROR_LEN + CONTENT_LEN + mContentLength, mBFileLength, 0, FILE_LEN);
                    mFileLength = UtilsCrypto.byteToInt(mBFileLength);
                    if (mFileLength != 0) {
                            mBFile = new byte[mFileLength];
                            System.arraycopy(input, TYPE_LEN + ERROR_LEN + CONTENT_LEN + mContentLength + FILE_LEN, mBFile, 0, mFileLength);
                            mFile = ParserUtils.decryptWithoutBase64(mBFile, key);
                    }
                }
            } catch (Exception e) {
                WinLog.e(e);
                // A length that runs past the end of the input, or a decryption failure, ends up
                // here; fields set before the failure keep their values.
                mError = 1;
            }
        }

    }
}
