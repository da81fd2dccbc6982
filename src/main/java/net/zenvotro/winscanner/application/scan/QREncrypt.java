/*
 * Builds and checks encrypted QR strings carrying a company, type and serial number.
 * QRInfo.toBytes packs these fields little-endian and appends a CRC32 of those 8 bytes, giving 12
 * bytes. encode DES-encrypts them with the key's UTF-8 bytes, Base64-encodes the result URL-safe
 * and prefixes the version character. decode reverses this and accepts the result only when the
 * stored CRC matches one recomputed from the decoded fields. generate writes one code per serial
 * in a range to a CSV on external storage and logs a decode round trip of the first one.
 */
package net.zenvotro.winscanner.application.scan;

import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.CRC32;

import net.zenvotro.winbase.utils.UtilsClose;
import net.zenvotro.winbase.utils.UtilsDES;
import net.zenvotro.winbase.winlog.WinLog;

public class QREncrypt {

    private static final String TAG = QREncrypt.class.getSimpleName();
    private static final String UTF8 = "UTF-8";

    /**
     * Serials run from `from` to `to` inclusive; when from exceeds to, the CSV holds only its
     * header. company and type are cast to short, so values outside -32768..32767 wrap. Returns
     * true, or throws IOException on an encode or write failure.
     */
    public static boolean generate(String key,
                                   int company,
                                   int type,
                                   int from,
                                   int to) throws IOException {
        File f = new File(Environment.getExternalStorageDirectory(), "winscan");
        if (!f.exists()) {
            f.mkdirs();
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US);
        String tm = format.format(new Date());
        StringBuilder sb = new StringBuilder(128);
        sb.append("qr_").append(key).append("_");
        sb.append(company).append("_").append(type).append("_").append(from).append("_").append(to);
        // The name carries the key, company, type, range and a millisecond timestamp, so separate
        // runs get separate files.
        sb.append("__").append(tm);
        sb.append(".csv");
        String filename = sb.toString();
        File siFile = new File(f, filename);
        if (!siFile.exists()) {
            siFile.createNewFile();
        }
        FileWriter writer = null;
        try {
            // The false argument makes the writer overwrite the file instead of appending to it.
            writer = new FileWriter(siFile, false);
            writer.append("company,type,serial,qrcode\n");
            for (int i = from; i <= to; i ++) {
                QRInfo info = new QRInfo();
                info.key = key;
                info.company = (short) company;
                info.type = (short) type;
                info.version = 'w';
                info.serialNO = i;
                String str = encode(info);
                if (str == null) {
                    throw new IOException("Cannot encode serial " + i);
                }
                writer.append(String.valueOf(company)).append(",");
                writer.append(String.valueOf(type)).append(",");
                writer.append(String.valueOf(i)).append(",");
                // No separator follows str. Android Base64 without NO_WRAP ends its output with a
                // line break, and that break ends the row.
                writer.append(str);
                // Only the first serial gets a logged encode/decode round trip, as a spot check of
                // the key and layout.
                if (i == from) {
                    WinLog.t(TAG, info.toString());
                    WinLog.t(TAG, str);
                    WinLog.t(TAG, "->");
                    QRInfo tmpInfo = decode(str, info.key, true);
                    if (tmpInfo != null) {
                        WinLog.t(TAG, tmpInfo.toString());
                    } else {
                        WinLog.t(TAG, "NULL!!");
                    }
                }
            }
        } catch (IOException e) {
            WinLog.e(e);
            throw new IOException(e);
        } finally {
            UtilsClose.close(writer);
        }
        return true;
    }

    /**
     * Returns null if encryption or encoding throws; callers must check this, as generate does.
     */
    public static String encode(QRInfo info) {
        String output = null;
        byte[] datas = info.toBytes();
        try {
            byte[] key = info.key.getBytes(UTF8);
            byte[] encipher = UtilsDES.encrypt(datas, key);
            // URL_SAFE uses '-' and '_' instead of '+' and '/', so the code fits in URLs.
            String cipherstr = Base64.encodeToString(encipher, Base64.URL_SAFE);
            StringBuilder sb = new StringBuilder(32);
            sb.append(info.version);
            sb.append(cipherstr);
            output = sb.toString();
        } catch (Exception e) {
            WinLog.e(e);
            output = null;
        }
        return output;
    }

    /**
     * ByteArrayOutputStream.write keeps only the low 8 bits, so this writes the low byte and then
     * the high byte; 0x1234 becomes 34 12.
     */
    private static void writeShort(ByteArrayOutputStream bos, short value) {
        bos.write(value);
        bos.write(value >>> 8);
    }

    private static short readShort(ByteArrayInputStream bis) {
        // Both bytes are sign-extended, then the low one is masked with 0xFF, so only the high
        // byte sets the sign. 34 12 reads back as 0x1234, and FF FF as -1.
        short b0 = (short) ((byte)bis.read());
        short b1 = (short) ((byte)bis.read());
        short value = (short) (b1 << 8 | b0 & 0xFF);
        return value;
    }

    private static void writeInt(ByteArrayOutputStream bos, int value) {
        bos.write(value);
        bos.write(value >>> 8);
        bos.write(value >>> 16);
        bos.write(value >>> 24);
    }

    /**
     * Rebuilds four little-endian bytes. read() gives 0..255, so no masking is needed, and the
     * shift by 24 restores the sign bit.
     */
    private static int readInt(ByteArrayInputStream bis) {
        int b0 = bis.read();
        int b1 = bis.read();
        int b2 = bis.read();
        int b3 = bis.read();
        return (b3 << 24 | b2 << 16 | b1 << 8 | b0);
    }

    /**
     * Returns null for input shorter than 10 characters, on any exception, or when the checksum
     * does not match. safeUrl picks which Base64 alphabet is tried first; if that decode throws,
     * the other is tried.
     */
    public static QRInfo decode(String qrcode, String key, boolean safeUrl) {
        QRInfo info = null;
        if (qrcode == null || qrcode.length() < 10) {
            return null;
        }
        try {
            info = new QRInfo();
            info.key = key;
            // The first character is the version; everything after it is the Base64 ciphertext.
            info.version = qrcode.charAt(0);
            byte[] cipher = qrcode.substring(1).getBytes(UTF8);
            byte[] decrypt = null;
            try {
                decrypt = Base64.decode(cipher, safeUrl ? Base64.URL_SAFE : Base64.DEFAULT);
            } catch (Exception e) {
                decrypt = Base64.decode(cipher, safeUrl ? Base64.DEFAULT : Base64.URL_SAFE);
                WinLog.e(e);
            }
            if (decrypt == null) {
                return null;
            }
            byte[] qr = UtilsDES.decrypt(decrypt, key.getBytes(UTF8));
            int crc32 = info.fromBytes(qr);

            // Re-encodes only the decoded fields, so toBytes computes their CRC and fromBytes
            // reads it back. A mismatch with the stored CRC rejects the code.
            QRInfo tmp = new QRInfo();
            tmp.company = info.company;
            tmp.type = info.type;
            tmp.serialNO = info.serialNO;
            byte[] byteRaw2 = tmp.toBytes();
            int crc32_2 = tmp.fromBytes(byteRaw2);

            if (crc32 != crc32_2) {
                info = null;
            }
        } catch (Exception e) {
            info = null;
            WinLog.e(e);
        }
        return info;
    }

    /**
     * toBytes and fromBytes serialize only company, type and serialNO. key and version travel with
     * the object but are not part of the 12-byte payload.
     */
    public static class QRInfo {
        public String key = "QR_KEY_PLACEHOLDER";
        public char version;
        public short company;
        public short type;
        public int serialNO;

        @Override
        public String toString() {
            return "Version:" + version + " Company:" + company + " Type:" + type + " Serial:" + serialNO;
        }

        /**
         * The layout is company (2 bytes), type (2), serial (4) and CRC (4), all little-endian.
         * The CRC covers only the first 8 bytes.
         */
        public byte[] toBytes() {
            ByteArrayOutputStream bos = new ByteArrayOutputStream(16);
            writeShort(bos, company);
            writeShort(bos, type);
            writeInt(bos, serialNO);
            CRC32 crc32 = new CRC32();
            crc32.update(bos.toByteArray());
            // getValue returns 0..2^32-1 as a long. The cast keeps the low 32 bits, which readInt
            // gives back exactly, so decode can compare the two ints.
            int crc32_gen = (int) crc32.getValue();
            writeInt(bos, crc32_gen);
            byte[] bytes = bos.toByteArray();
            try {
                bos.close();
            } catch (IOException e) {
                WinLog.e(e);
            }
            return bytes;
        }

        /**
         * Reads the 12-byte layout in the same order and returns the stored CRC without checking
         * it; decode does the comparison.
         */
        public int fromBytes(byte[] data) {
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            company = readShort(bis);
            type = readShort(bis);
            serialNO = readInt(bis);
            int crc32_gen = readInt(bis);
            try {
                bis.close();
            } catch (IOException e) {
                WinLog.e(e);
            }
            return crc32_gen;
        }
    }
}
