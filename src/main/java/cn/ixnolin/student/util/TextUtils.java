/*
 * String helpers for emptiness, mobile-number format, lowercase MD5 hex and literal splitting.
 */
package cn.ixnolin.student.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class TextUtils {

    /**
     * Eleven digits, the first 1 and the second 3–9: "13800138000" passes, while the ten-digit
     * "1380013800" and "12800138000" fail.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * null 或空串都算空
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * 是否为 11 位手机号码
     */
    public static boolean isMobile(String mobile) {
        return !isEmpty(mobile) && MOBILE.matcher(mobile).matches();
    }

    /**
     * 小写十六进制的 MD5
     */
    public static String md5(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff turns a negative byte such as -1 into 255, so it prints as
                // "ff". The 16 digest bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 按分隔符把字符串分成数组，如 "a,b,c" 按 "," 分成三段
     */
    public static String[] divisionStringbyChar(String str, String separator) {
        // Pattern.quote makes the separator literal, so "." splits on dots rather than on any
        // character. Trailing empty pieces are dropped, so "a,b," gives two.
        return str.split(Pattern.quote(separator));
    }
}
