/*
 * Drives an imager through the BarCodeReader library and turns its decode callbacks into barcode
 * text with a symbology name. open() creates the reader and registers this object as its callback,
 * and startScan() starts a decode. onDecodeComplete() then stops the decode, lights the LED,
 * flattens multi-code results, converts bytes to text, splits off the type prefix in
 * getDecodeInfo() and hands the result to both callbacks. released and mBcr are shared by open,
 * close and the callback under releasedLocker, and caller parameter ids are translated to reader
 * parameter numbers through the shared paramArray.
 */
package com.brivavio.scanner;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;

import com.zebra.adc.decoder.BarCodeReader;

import java.util.HashMap;
import java.util.Map;

/**
 * Implementing DecodeCallback lets the reader call onDecodeComplete and onEvent once open() has
 * registered this object.
 */
public class SE4500Scanner extends Scanner implements BarCodeReader.DecodeCallback {

    /**
     * Null until open() succeeds and again after close(); startScan, stopScan, setParams and
     * getParams dereference it without a check, so they need an open reader.
     */
    private BarCodeReader mBcr;

    /**
     * Codetype reported when neither prefix length matches a key in mMapType; the barcode text is
     * then kept whole.
     */
    private final String TYPE_NOT_FOUND = "Unknown Type";
    /**
     * Prefix lengths getDecodeInfo tries in order, one character first and then three, matching
     * the one-letter and P-prefixed keys of mMapType.
     */
    private final int[] TYPE_LENGTH = {1, 3};
    /**
     * Receives only the barcode text with the type prefix removed.
     */
    private DecodeCallback mDecodeCallBack;

    /**
     * Receives the full DecodeInfo: text, symbology name and text length.
     */
    private DecodeInfoCallBack mInfoCallBack;

    static {
        // The native libraries load once, when the class is first initialized; the reader library
        // variant is picked by SDK level: 19 and above, exactly 18, or older.
        System.loadLibrary("IAL");
        System.loadLibrary("SDL");
        if (Build.VERSION.SDK_INT >= 19) {
            System.loadLibrary("barcodereader44");
        } else if (Build.VERSION.SDK_INT >= 18) {
            System.loadLibrary("barcodereader43");
        } else {
            System.loadLibrary("barcodereader");
        }

        // Keys are the caller-facing ids that setParams and getParams accept; values are the
        // reader parameter numbers passed to setParameter and getNumParameter. paramArray is the
        // static map declared in Scanner, so these entries share one map with the other
        // subclasses, and for a key put by several classes the value from the class initialized
        // last stands.
        paramArray.put(0x0101, 1);//BCR_ENABLE_ALL
        paramArray.put(0x0102, 2);//BCR_ENABLE_UPCA
        paramArray.put(0x0103, 12);//BCR_ENABLE_UPCA_CHECK
        paramArray.put(0x0104, 4);//BCR_ENABLE_UPCE
        paramArray.put(0x0105, 3);//BCR_ENABLE_UPCE1
        paramArray.put(0x0106, 83);//BCR_EANBLE_UPCA_EXPAND
        paramArray.put(0x0107, 40);//BCR_EANBLE_UPCE_EXPAND
        paramArray.put(0x0108, 41);//BCR_EANBLE_UPCE1_EXPAND
        paramArray.put(0x0109, 42);//BCR_ENABLE_EAN8
        paramArray.put(0x010C, 34);//BCR_ENABLE_EAN13
        paramArray.put(0x010D, 35);//BCR_ENABLE_EAN13_BOOKLAND
        paramArray.put(0x010E, 36);//BCR_ENABLE_EAN13_BOOKLAND_EAN
        paramArray.put(0x010F, 37);//BCR_ENABLE_EAN13_BOOKLAND_ISBN
        paramArray.put(0x0110, 38);//BCR_ENABLE_EAN13_BOOKLAND_ISSN
        paramArray.put(0x0111, 39);//BCR_ENABLE_EAN13_3_ISBN
        paramArray.put(0x0112, 85);//BCR_EANBEL_UPC_EAN_CHECK

        paramArray.put(0x0121, 8);//BCR_ENABLE_CODE39
        paramArray.put(0x0122, 209);//BCR_ENABLE_FULL_ASCII
        paramArray.put(0x0123, 210);//BCR_ENABLE_TRIOPTIC
        paramArray.put(0x0124, 84);//BCR_ENABLE_CODE39_CHECK
        paramArray.put(0x0125, 14);//BCR_ENABLE_TF

        paramArray.put(0x0131, 0);//BCR_ENABLE_CODABAR
        paramArray.put(0x0132, 13);//BCR_ENABLE_CLSI
        paramArray.put(0x0133, 17);//BCR_ENABLE_NOTIS
        paramArray.put(0x0134, 86);//BCR_EANBEL_CODABAR_CHECK
        paramArray.put(0x0135, 231);//BCR_EANBEL_CODABAR_WITH_START_AND_STOP
        paramArray.put(0x0136, 18);//BCR_ENABLE_CODABAR_CONCATENATE
        paramArray.put(0x0137, 19);//BCR_ENABLE_CODABAR_CONCATENATE_REQUIRED
        paramArray.put(0x0138, 43);//BCR_ENABLE_CODABAR_COLON_ENABLE
        paramArray.put(0x0139, 48);//BCR_ENABLE_CODABAR_COLON_REQUIRED

        paramArray.put(0x0141, 9);//BCR_EANBLE_INTERLEAVED_25
        paramArray.put(0x0142, 26);//BCR_ENABLE_INTERLEAVED_CHECK
        paramArray.put(0x0143, 27);//BCR_EANBLE_INTERLEAVED_25_CHECK_STRIP

        paramArray.put(0x0151, 10);//BCR_EANBLE_STL_25
        paramArray.put(0x0152, 28);//BCR_EANBLE_STL_25_CHECK
        paramArray.put(0x0153, 29);//BCR_EANBLE_STL_25_CHECK_STRIP
        paramArray.put(0x0154, 52);//BCR_ENABLE_STL_LINKED_UCC
        paramArray.put(0x0155, 47);//BCR_ENABLE_STL_LINKED_EAN

        paramArray.put(0x0161, 6);//BCR_ENABLE_CODE128
        paramArray.put(0x0162, 22);//BCR_EANBLE_CODE128_EAN
        paramArray.put(0x0163, 23);//BCR_EANBLE_128_ISBT

        paramArray.put(0x0171, 5);//BCR_ENABLE_CODE32
        paramArray.put(0x0172, 20);//BCR_ENABLE_CODE32_B64_ENCODE
        paramArray.put(0x0173, 21);//BCR_ENABLE_CODE32_ASCII

        paramArray.put(0x0191, 7);//BCR_ENABLE_CODE93
        paramArray.put(0x0192, 24);//BCR_ENABLE_CODE93_LENGTH1
        paramArray.put(0x0193, 25);//BCR_ENABLE_CODE93_LENGTH2

        paramArray.put(0x0201, 11);//BCR_EANBLE_MSI_PLESSEY
        paramArray.put(0x0202, 30);//BCR_ENABLE_PLESSEY_CHECK
        paramArray.put(0x0203, 31);//BCR_EANBLE_PLESSEY_CHECK_STRIP

        paramArray.put(0x0181, 408);//BCR_ENABLE_CODE11

        paramArray.put(0x0251, 618);//BCR_EANBLE_RSS_14
        paramArray.put(0x0252, 619);//BCR_EANBLE_RSS_LIMITED
        paramArray.put(0x0253, 620);//BCR_EANBLE_RSS_EXPANDED

        paramArray.put(0x0261, 89);//BCR_ENABLE_MICRO_PDF
        paramArray.put(0x0262, 90);//BCR_ENABLE_PDF417
        // Both macro ids map to the same reader parameter, so setting either one changes what the
        // other reads back.
        paramArray.put(0x0269, 95);//BCR_ENABLE_PDF417_MACRO
        paramArray.put(0x026A, 95);//BCR_ENABLE_PDF417_MACRO_PDF

        paramArray.put(0x0263, 91);//BCR_ENABLE_DATA_MATRIX
        paramArray.put(0x0264, 290);//BCR_ENABLE_DATA_MATRIX_INVERSE
        paramArray.put(0x0265, 291);//BCR_ENABLE_DATA_MATRIX_AUTODISCRIMINATE

        paramArray.put(0x0268, 326);//BCR_ENABLE_MAXICODE

        paramArray.put(0x0267, 592);//BCR_EANBLE_QRCODE
        paramArray.put(0x0266, 611);//BCR_EANBEL_MICRO_QRCODE

        paramArray.put(0x0271, 581);//BCR_EANBEL_AZTEC

        paramArray.put(0x0341, 341);//BCR_ENABLE_POSTBAR_CA
        paramArray.put(0x0342, 342);//BCR_ENABLE_POSTBAR_US
        paramArray.put(0x0343, 371);//BCR_ENABLE_POSTBAR_JP

        paramArray.put(0x02C1, 15);//BCR_ENABLE_TLC

        paramArray.put(0x02D1, 227);//BCR_ENABLE_HANXIN_CODE

        paramArray.put(0x02E1, 294);//BCR_ENABLE_GS1CC_LINKED_LINEAR

        paramArray.put(0x02F1, 574);//BCR_ENABLE_GS1CC_LINKED_COMPOSITE
        paramArray.put(0x02F4, 589);//BCR_ENABLE_GS1CC_LINKED_MICROPDF

        paramArray.put(0x0221, 293);//BCR_ENABLE_GS1_128
        paramArray.put(0x0224, 587);//BCR_ENABLE_GS1_128_LINKED_MICROPDF
        paramArray.put(0x0225, 573);//BCR_ENABLE_GS1_128_LINKED_COMPOSITE

        paramArray.put(0x0231, 292);//BCR_ENABLE_GS1DB_LINEAR
        paramArray.put(0x0234, 588);//BCR_ENABLE_GS1DB_LINKED_MICROPDF
        paramArray.put(0x0235, 537);//BCR_ENABLE_GS1DB_LINKED_COMPOSITE

        paramArray.put(0x0008, 716);//BCR_ENABLE_BLOCK_SCAN

        paramArray.put(0x0351, 45);//BCR_MAX_MULTI_CODE_COUNT

        paramArray.put(0x0009, 764);//BCR_ENABLE_IMAGE_BARCODE

        paramArray.put(0x000A ,136);//BCR_ENABLE_STREAMING_PRESENTATION_MODE

        paramArray.put(0x000E, 402);//BCR_ENABLE_HID_KEYBOARD_TYPE
    }

    // the barcode type map
    private static Map<String, String> mMapType;

    static {
        // Keys are the symbology prefixes getDecodeInfo looks for at the start of decoded text,
        // either one character or 'P' plus two characters; values are the names put into
        // DecodeInfo.codetype.
        mMapType = new HashMap<String, String>();
        mMapType.put("A", "UPC-A/UPC-E/UPC-E1/EAN-8/EAN-13");
        mMapType.put("B", "Code 39/Code 32");
        mMapType.put("C", "Codabar");
        mMapType.put("D", "Code 128/ISBT 128/ISBT 128 Concatenated");
        mMapType.put("E", "Code 93");
        mMapType.put("F", "Interleaved 2 of 5");
        mMapType.put("G", "Discrete 2 of 5/Discrete 2 of 5 IATA");
        mMapType.put("H", "Code 11");
        mMapType.put("J", "MSI");
        mMapType.put("K", "GS1-128");
        mMapType.put("L", "Bookland EAN");
        mMapType.put("M", "Trioptic Code 39");
        mMapType.put("N", "Coupon Code");
        mMapType.put("R", "GS1 DataBar Family");
        mMapType.put("S", "Matrix 2 of 5");
        mMapType.put("T", "UCC Composite/TLC 39");
        mMapType.put("U", "Chinese 2 of 5");
        mMapType.put("V", "Korean 3 of 5");
        mMapType.put("X", "ISSN EAN/PDF417/Macro PDF417/Micro PDF417");
        mMapType.put("z", "Aztec/Aztec Rune");
        mMapType.put("P00", "Data Matrix");
        mMapType.put("P01", "QR Code/MicroQR");
        mMapType.put("P02", "Maxicode");
        mMapType.put("P03", "US Postnet");
        mMapType.put("P04", "US Planet");
        mMapType.put("P05", "Japan Postal");
        mMapType.put("P06", "UK Postal");
        mMapType.put("P08", "Netherlands KIX Code");
        mMapType.put("P09", "Australia Post");
        mMapType.put("P0A", "USPS 4CB/One Code/Intelligent Mail");
        mMapType.put("P0B", "UPU FICS Postal");
        mMapType.put("P0X", "Signature Capture");
    }

    public SE4500Scanner(Context context) {
        super(context);
    }

    @Override
    public void setVideoCallBack(VideoCallBack back) {
    }

    @Override
    public int startVideo(int index) {
        // This reader offers no video path: the video calls do nothing and startVideo reports -1.
        return -1;
    }

    @Override
    public void stopVideo() {
    }

    /**
     * True while no reader is held; read and changed only under releasedLocker, so open(), close()
     * and the stopDecode in onDecodeComplete cannot interleave on it.
     */
    private boolean released = true;
    private  Object releasedLocker = new Object();
    @Override
    public boolean open() {
        synchronized (releasedLocker) {
            // A repeated open() returns true without creating a second reader.
            if(!released) return true;
            if (Build.VERSION.SDK_INT >= 18) {
                // From API 18 the open call is given the application context instead of the
                // caller's context.
                mBcr = BarCodeReader.open(mContext.getApplicationContext());
            } else {
                mBcr = BarCodeReader.open();
            }

            // On failure released stays true, so a later open() tries again.
            if (mBcr == null) return false;

            // Registering this object routes results to onDecodeComplete. The write that follows
            // uses reader number 45, the same number paramArray gives key 0x0351, so it sets what
            // getParams(0x0351) reads.
            mBcr.setDecodeCallback(this);
            mBcr.setParameter(45, 2);
            released = false;
        }
        return true;
    }

    @Override
    public void close() {
        synchronized (releasedLocker) {
            // A second close() returns here before touching the reader or the LED.
            if(released) return;
            if (mBcr != null) {
                mBcr.stopDecode();
                if(!released) {
                    mBcr.release();
                }
                released = true;
            }
            // mBcr is cleared either way; open() only creates a new reader when released is true.
            mBcr = null;
        }

        // The LED is closed outside the lock; ScanLed reopens it on the next setLed.
        ScanLed.Close();
    }


    @Override
    public void startScan() {
        synchronized (this) {
            // A decode starts only when the previous one has reported back (onDecodeComplete sets
            // scanFinished) and the scanner is enabled; a call during a decode is ignored.
            if (mBcr.scanFinished && isEnabled) {
                mBcr.scanFinished = false;
                mBcr.startDecode();
            }
        }
    }

    @Override
    public void stopScan() {
        // Needs an open reader; after stopDecode the caller is held for 50 ms.
        mBcr.stopDecode();
        try{
            Thread.sleep(50);
        }catch(InterruptedException e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean setParams(SparseIntArray paramArray2) {
        return true;
    }

    @Override
    public boolean setParams(int param, int value) {
        // 801 and 802 are accepted although they are not in paramArray. 801 restores defaults by
        // reopening the reader and fails when it does not reopen, and 802 selects the barcode
        // charset. Other ids succeed only when the reader returns 0.
        if (paramArray.get(param, -1) == -1 && param != ParamCode.FACTORY_DEFAULT && param != ParamCode.CODE_CHARSET) {
            return false;
        }

        if (param == ParamCode.FACTORY_DEFAULT) {
            setDefault();
            return mBcr != null;
        } else if (param == ParamCode.CODE_CHARSET) {// set barcode charset
            return StringUtils.setCharset(value);
        } else {
            // Example: key 0x0121 goes to the reader as parameter 8 with the given value, and
            // success means the reader returned 0.
            return mBcr.setParameter(paramArray.get(param), value) == 0;
        }
    }

    /**
     * 设置默认参数
     */
    private void setDefault() {
        close();
        open();
    }

    @Override
    public int getParams(int param) {
        // Unlike setParams, FACTORY_DEFAULT is not readable here and gives -1, as does any id
        // missing from paramArray.
        if (paramArray.get(param, -1) == -1 && param != ParamCode.CODE_CHARSET) {
            return -1;
        }

        if (param == ParamCode.CODE_CHARSET) {
            return StringUtils.getCharsetId();
        } else {
            // Example: getParams(0x0262) asks the reader for parameter 90.
            return mBcr.getNumParameter(paramArray.get(param));
        }
    }

    @Override
    public void onDecodeComplete(int symbology, int length, byte[] data, BarCodeReader reader) {
        synchronized (this) {
            // Every callback except one with length -3 marks the reader finished, which lets
            // startScan begin the next decode; only length > 0 produces a result below.
            if (length != -3) {
                /*
                 * reset barcodereader.scanFinished = true, so can scan another
				 * barcode
				 */
                if (mBcr != null) {
                    mBcr.scanFinished = true;
                }
            }
            String barcode = null;

            if (length > 0) {
                // Checking released under the lock keeps stopDecode from reaching a reader that
                // close() has already released.
                synchronized (releasedLocker) {
                    if(!released) {
                        mBcr.stopDecode();
                    }
                }
                // After a decode the LED is set with code 1; ScanLed opens the LED device itself
                // when needed.
                ScanLed.setLed(1);
                if (symbology == 0x99) {// 153, several barcodes in one result
                    // Layout as read here: byte 1 holds the record count, and from byte 2 each
                    // record is two bytes, a length byte, then that many payload bytes, all
                    // payloads concatenated into tmpData. Example: count 2 with records (x, y, 3,
                    // 'A', 'B', 'C') and (x, y, 2, 'D', 'E') ends with index1 = 5 and tmpData
                    // starting ABCDE, then a zero byte.
                    int bLength = data.length > 1 ? (data[1] & 0xFF) : 0;
                    byte[] tmpData = new byte[data.length];
                    int index1 = 0, index2 = 2;
                    for (int i = 0; i < bLength; i++) {
                        // Stops when fewer than the three header bytes of a record remain.
                        if (index2 + 3 > data.length) {
                            break;
                        }
                        index2++;//No.
                        index2++;
                        int bCodeNumber = data[index2++] & 0xFF;
                        // Stops on a length that runs past data or leaves no room in tmpData for
                        // the trailing zero byte, so arraycopy stays in bounds.
                        if (bCodeNumber > data.length - index2
                                || bCodeNumber > tmpData.length - 1 - index1) {
                            break;
                        }
                        System.arraycopy(data, index2, tmpData, index1, bCodeNumber);
                        index1 += bCodeNumber;
                        index2 += bCodeNumber;
                    }
                    // tmpData is as long as data, so it keeps zero bytes after the concatenated
                    // payloads; the length reported by the reader still decides how many bytes are
                    // kept below.
                    if (index1 < tmpData.length) {
                        tmpData[index1] = 0;
                    }
                    data = tmpData;
                }
                // Bytes are cut to the reported length but never past the array end; for example,
                // length 20 with 13 bytes keeps 13.
                int dataLength = Math.min(length, data.length);
                byte[] btmpdata = new byte[dataLength];
                System.arraycopy(data, 0, btmpdata, 0, dataLength);
                // In the Raw charset the ASCII type prefix is decoded apart from the payload;
                // otherwise the whole byte run goes through the selected charset.
                if (StringUtils.getCharsetId() == StringUtils.Charset.Raw.ordinal()) {
                    barcode = byteArrayToRawString(btmpdata, dataLength);
                } else {
                    barcode = StringUtils.getBarcodeString(btmpdata);
                }
                // The prefix is split off before either callback runs, so mDecodeCallBack gets
                // text without it.
                DecodeInfo info = getDecodeInfo(barcode);
                if(mDecodeCallBack != null) {
                    mDecodeCallBack.onDecodeComplete(info.barcode);
                }
                if(mInfoCallBack != null) {
                    mInfoCallBack.onDecodeComplete(info);
                }
            }
        }
    }

    /**
     * if charset is 'Raw', the data consists of barcodetype prefix + barcodeinfo.
     * data's 1-3 bytes are barcodetype prefix and this is in ascii, the remained is barcodeinfo.
     */
    private String byteArrayToRawString(byte[] btmpdata, int length) {
        if (btmpdata == null || length <= 0) return null;
        String ret = null;
        int prefixByteNum = 1;
        // A leading 'P' means a three-byte prefix such as P01, but only when at least three bytes
        // exist; otherwise one byte is taken.
        if (btmpdata[0] == 'P' && length >= 3) {
            prefixByteNum = 3;
        }

        byte[] prefixBytes = new byte[prefixByteNum];
        System.arraycopy(btmpdata, 0, prefixBytes, 0, prefixByteNum);

        try {
            // The prefix is trimmed, so spaces in it are dropped before the payload text is
            // appended.
            ret = new String(prefixBytes, "UTF8").trim();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Example: P01 plus 5 payload bytes (length 8) gives prefixByteNum 3 and a 5-byte payload.
        byte[] barcodeInfoBytes = new byte[length - prefixByteNum];
        System.arraycopy(btmpdata, prefixByteNum, barcodeInfoBytes, 0, length - prefixByteNum);
        ret = ret + StringUtils.getBarcodeString(barcodeInfoBytes);

        return ret;
    }

    /**
     * Each prefix length is tried only when the text is longer than it. Example: P01ABC misses on
     * P, matches P01 and yields codetype QR Code/MicroQR, barcode ABC and length 3; the single
     * character A is too short, so it stays whole with TYPE_NOT_FOUND.
     */
    private DecodeInfo getDecodeInfo(String barcode) {
        DecodeInfo info = new DecodeInfo();
        int offset = 0;
        //try first 1 digit
        if (barcode.length() > TYPE_LENGTH[0]) {
            String type = barcode.substring(0, TYPE_LENGTH[0]);
            if (!TextUtils.isEmpty(mMapType.get(type))) {
                info.codetype = mMapType.get(type);
                offset = TYPE_LENGTH[0];
            } else if (barcode.length() > TYPE_LENGTH[1]) {
                //try first 3 digits
                type = barcode.substring(0, TYPE_LENGTH[1]);
                if (!TextUtils.isEmpty(mMapType.get(type))) {
                    info.codetype = mMapType.get(type);
                    offset = TYPE_LENGTH[1];
                } else {
                    info.codetype = TYPE_NOT_FOUND;
                }
            } else {
                info.codetype = TYPE_NOT_FOUND;
            }
        } else {
            info.codetype = TYPE_NOT_FOUND;
        }

        // offset stays 0 when no prefix matched, so unrecognized text is passed on unchanged.
        info.barcode = barcode.substring(offset);
        info.length = info.barcode.length();
        return info;
    }

    @Override
    public void onEvent(int event, int info, byte[] data, BarCodeReader reader) {
        Log.i("SE4500", "onEvent " + event);
        // Each event is logged; event 7 also holds the calling thread for 50 ms before returning.
        if (event == 7) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setDecodeCallBack(DecodeCallback callBack) {
        mDecodeCallBack = callBack;
    }

    @Override
    public SparseIntArray getAllParams() {
        // Returns the static map itself, so changes made by the caller alter the id translation
        // for every class that uses paramArray.
        return paramArray;
    }

    @Override
    public void setDecodeInfoCallBack(DecodeInfoCallBack infoCallBack) {
        mInfoCallBack = infoCallBack;
    }

}
