/*
 * Static string helpers: a random alphanumeric generator, plus Base64 encode and decode that go
 * through UTF-8 bytes and Android's android.util.Base64 with the DEFAULT flag. The three methods
 * share no state.
 */
package com.dalvenix.xhdl.dnlowpressuree.network;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.Random;

public class Coder {

    private static final String ENCODING = "UTF-8";

    /**
     * 生成指定长度的随机字符
     *
     * @param len 长度
     * @return 结果
     */
    public static String createRandomCharData(int len) {
        StringBuilder builder = new StringBuilder();
        // One Random picks the character class and the other picks within it, so each class has a
        // one-in-three chance per position. A single digit is then likelier than a single letter
        // (1/30 against 1/78). A len of 0 or less gives an empty string.
        Random r = new Random();
        Random r1 = new Random();
        for (int i = 0; i < len; i++) {
            switch (r.nextInt(3)) {
                case 0:
                    // Appends the int 0 to 9 as its one-character decimal text.
                    builder.append(r1.nextInt(10));
                    break;
                case 1:
                    // 大写字母
                    builder.append((char) (r1.nextInt(26) + 'A'));
                    break;
                case 2:
                    // 小写字母
                    builder.append((char) (r1.nextInt(26) + 'a'));
                    break;
            }
        }
        return builder.toString();
    }

    /**
     * Base64编码
     *
     * @param src 待编码字符串
     * @return 编码后的字符串
     */
    public static String encoded(String src) {

        // Every Java platform must support UTF-8, so the catch below does not run in practice and
        // this empty default is returned only if it does.
        String encoded = "";

        try {
            byte[] srcByteArray = src.getBytes(ENCODING);
            byte[] encodedByteArray =
                    Base64.encode(srcByteArray, Base64.DEFAULT);
            encoded = new String(encodedByteArray, ENCODING);
        } catch (UnsupportedEncodingException exception) {
            exception.printStackTrace();
        }

        return encoded;
    }

    /**
     * base64解码
     *
     * @param str 待解码字符串
     * @return 解码后的字符串
     */
    public static String decode(String str) {
        String decoded = "";

        try {

            byte[] encodedByteArray = str.getBytes(ENCODING);
            byte[] decodedByteArray =
                    Base64.decode(encodedByteArray, Base64.DEFAULT);
            decoded = new String(decodedByteArray, ENCODING);
        } catch (UnsupportedEncodingException exception) {
            exception.printStackTrace();
        }

        return decoded;
    }

}
