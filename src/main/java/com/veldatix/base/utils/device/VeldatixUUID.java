/*
 * Builds an identifier string by hashing a JSON description of the user and device with MD5. The
 * 16-byte digest is then encoded with a custom 64-character alphabet. genUUID gathers values from
 * DeviceInfo, Build and NetUtils, adds a time value, and passes the JSON text to getUUID, which
 * digests it and calls encode. decode reverses encode, and getMD5 returns the same digest as
 * lowercase hex instead.
 */
package com.veldatix.base.utils.device;

import android.content.Context;

import com.veldatix.base.utils.log.Log;
import com.veldatix.base.utils.net.NetUtils;

import java.security.MessageDigest;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Veldatix UUID
 */
public class VeldatixUUID {
    private static final String TAG = "VeldatixUUID";

    /** BASE64编码时将6个二进制作为一组，即可表示0-63，按顺序对应该表中的字符可以得到对应的base64编码值 */
    private final static String BASE64CODE = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ-_";

    /** Base64编码 */
    public static String encode(byte[] srcBytes){

        /*
         第一步：将每个字节转化成二级制，然后组到一起，形成一个二进制组
         */
        StringBuilder sBuffer = new StringBuilder();
        for(byte b : srcBytes){
            String str = Integer.toBinaryString(b & 0xff);
            StringBuilder bStr = new StringBuilder(str);
            // Pads each byte to 8 bits, so 5 becomes "00000101".
            while(bStr.length()<8){
                bStr.insert(0, 0);
            }
            sBuffer.append(bStr.toString());
        }
        /*
         第二步：将上面二级制组每6次一组转化成0-63的十进制
         */
        while(sBuffer.length() % 6 != 0){
            // Zeros go at the front until the length is a multiple of 6. A 16-byte digest has 128
            // bits; four zeros make 132, giving 22 characters. A single byte 0xFF becomes
            // "000011111111", indices 3 and 63, so "3_".
            sBuffer.insert(0, 0);
        }
        String sBinary = sBuffer.toString();
        char[] rBuffer = new char[sBinary.length()/6];
        for(int i=0;i<rBuffer.length;i++){
            int n = Integer.parseInt(sBinary.substring(0, 6),2);
            rBuffer[i] = BASE64CODE.charAt(n);
            sBinary = sBinary.substring(6);
        }
        return String.valueOf(rBuffer);
    }
    /** Base64解码 */
    public static byte[] decode(String srcStr){
        // Null or empty input returns null rather than an empty array.
        if(srcStr == null || srcStr.length() == 0){
            return null;
        }
        char[] chs = srcStr.toCharArray();
        /*
         第一步：每个字符在BASE64CODE对应的下标的二级制转化成一个二进制串
         */
        StringBuilder bBuilder = new StringBuilder();
        for(char c : chs){
            int n = BASE64CODE.indexOf(c);
            StringBuilder bStr  = new StringBuilder(Integer.toBinaryString(n));
            while(bStr.length() < 6){
                bStr.insert(0, 0);
            }
            bBuilder.append(bStr.toString());
        }
        /*
         第二步：将二级制串每8次一组取出转化成字节
         */
        String bStr = bBuilder.toString();
        // Drops the leading bits that encode added as padding. For 22 characters the 132 bits lose
        // 132 % 8 = 4, leaving 16 bytes. For "3_" the 12 bits lose 4, leaving the single byte
        // 0xFF.
        bStr = bStr.substring(bStr.length() % 8);
        byte[] bytes = new byte[bStr.length()/8];
        for(int i=0;i<bytes.length;i++){
            bytes[i] = (byte)Integer.parseInt(bStr.substring(0, 8),2);
            bStr = bStr.substring(8);
        }
        return bytes;
    }

    public static String genUUID(String userId, Context context) throws Exception {
        long t1 = System.nanoTime();
        JSONObject device = new JSONObject();
        device.put("os", "Android");
        device.put("os_version", android.os.Build.VERSION.RELEASE);
        device.put("product_id", DeviceInfo.getProductID(context));
        device.put("product_name", DeviceInfo.getProductName(context));
        device.put("product_model", DeviceInfo.getProductModel(context));
        device.put("cpu", android.os.Build.CPU_ABI);
        device.put("mac", NetUtils.getLocalMacAddress(context));
        // These keys hold fixed literal strings, so they add nothing device-specific to the hash.
        device.put("mem", "mem");
        device.put("gpu", "gpu");
        device.put("disk", "disk");
        device.put("bios", "bios");
        device.put("browser", "browser");

        JSONObject info = new JSONObject();
        info.put("user_id", userId);
        info.put("device", device);
        long t2 = System.nanoTime();
        // The value is milliseconds times 1000 plus the build time in whole microseconds modulo
        // 1000. For example, 1000 ms and 123456 ns elapsed give 1000123. This makes the result
        // differ between calls for the same user and device.
        long t = System.currentTimeMillis() * 1000 + (t2 - t1) / 1000 % 1000;
        info.put("time", "" + t);

        String sInfo = info.toString();
        Log.d(TAG, "info=" + sInfo);

        return getUUID(sInfo);
    }

    /** 计算uuid */
    public static String getUUID(String str){
        // Returns an empty string if MD5 or UTF-8 is unavailable; otherwise the result is 22
        // characters, since the digest is 16 bytes.
        String uuid = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(str.getBytes("UTF-8"));
            uuid = encode(bytes);
        } catch (Exception e){
            Log.e(e);
        }
        return uuid;
    }

    /**
     * 获取字符串的md5指纹
     * @param str 输入字符串
     * @return 小写16进制md5，失败时为null
     */
    public static String getMD5(String str) {
        // Null on failure; otherwise 32 hex characters, two per digest byte.
        String md5Hex = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(str.getBytes("UTF-8"));
            md5Hex = byte2HexString(bytes);
        } catch (Exception e) {
            Log.e(e);
        }
        return md5Hex;
    }

    /** 16进制形式显示字节数组 */
    private static String byte2HexString(byte[] buf) {
        StringBuilder hs = new StringBuilder();
        String hex;
        for (byte aBuf : buf) {
            hex = Integer.toHexString(aBuf & 0xFF);
            // Single hex digits get a leading zero so each byte takes exactly two characters, for
            // example 0x0A becomes "0a".
            if (hex.length() == 1) {
                hs.append("0").append(hex);
            } else {
                hs.append(hex);
            }
        }
        return hs.toString().toLowerCase(Locale.ENGLISH);
    }
}
