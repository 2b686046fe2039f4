package com.dalvenix.xhdl.dnlowpressuree.util;

/**
 * function :byte类型数据 和字符串 转换类
 *
 */
public class StringByteUtils {
    /**
     * 将字节数组转换为字符串
     *
     * @param src 指定的字节数组
     * @return 每字节两位十六进制，以一个空格开头；数组为空时返回空串
     */
    public static String bytesToHexString(byte[] src) {
        // The builder starts with a space and digits are lowercase, e.g. {0x0A, 0xFF} gives "
        // 0aff".
        StringBuilder stringBuilder = new StringBuilder(" ");
        if (src == null || src.length <= 0) {
            return "";
        }
        int v = 0;
        String hv = "";
        for (byte aSrc : src) {
            // 将字节数组中每个字节拆解成2位16进制整数
            v = aSrc & 0xff;
            hv = Integer.toHexString(v);
            // A single digit is padded, so 0x0A becomes "0a".
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * Two characters per byte; an odd trailing character is ignored. e.g. "1F" gives 0x1F.
     */
    public static byte[] hexStringToByte(String hex){
        int len = (hex.length() / 2);
        byte[] result = new byte[len];
        char[] achar = hex.toCharArray();
        for(int i = 0; i < len; i++)
        {
            int pos = i * 2;
            result[i] = (byte) (toByte(achar[pos]) << 4 | toByte(achar[pos + 1]));
        }
        return result;
    }

    private static byte toByte(char c){
        // The digit value is the character's position in the uppercase table, lowercase digits
        // included; a character not in it yields -1.
        return (byte) "0123456789ABCDEF".indexOf(Character.toUpperCase(c));
    }


    /**
     * 将中文字符串转换成十六进制
     * @param s
     * @return
     */
    public static String toChineseHex(String s) {
        // getBytes() uses the platform default charset.
        byte[] bb = s.getBytes();
        StringBuilder buffer = new StringBuilder();
        for (byte b : bb) {
            // A negative byte widens to eight hex digits and keeps the last two, e.g. -28 gives
            // "ffffffe4" and then "e4". Values 0-15 get a leading zero, e.g. 9 gives "09".
            String hexString = Integer.toHexString(b);
            if (hexString.length() > 2) {
                hexString = hexString.substring(hexString.length() - 2);
            }
            if (hexString.length() < 2) {
                hexString = "0" + hexString;
            }

            buffer.append(hexString);
        }
        return buffer.toString().toUpperCase();
    }

    /** byte数组注意扩容、赋值操作 */
    public static byte[] subBytes(byte[] s, int b, int length) {
        byte[] data = new byte[length];
        // Copies length bytes starting at offset b; the count works out to length.
        System.arraycopy(s, b, data, 0, (b + length) - b);
        return data;
    }

    /** 获得指定字节的bit字符串, 高位在前 */
    public static String getBit(byte b) {
        // e.g. 0x05 gives "00000101".
        return String.valueOf(b >> 7 & 1) + (b >> 6 & 1) + (b >> 5 & 1) + (b >> 4 & 1) + (b >> 3 & 1) + (b >> 2 & 1) + (b >> 1 & 1) + (b >> 0 & 1);
    }

    /** 将bytes顺序反转 */
    public static byte[] reverseBytes(byte[] bytes) {
        // Builds a new array and leaves the input unchanged.
        byte[] newBytes = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            newBytes[i] = bytes[bytes.length - i - 1];
        }
        return newBytes;
    }

}
