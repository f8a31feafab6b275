package com.renledex.xiangshui.utils;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * String and format helpers.
 */
public class StringUtil {

    /** Two digits with a leading zero: 5 gives "05". */
    public static final DecimalFormat DF_2 = new DecimalFormat("00");

    /** Date and time for log lines. */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /** Date only. */
    public static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    private static final Pattern IP = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");

    /**
     * The text of a string resource with the product's name put in: deviceKind is the product
     * code (100 RestOn, 200 pillow, 400 Sleepdot, 500 RestOn Z4, 1000 the app), and a "%s" in the
     * text is replaced by that product's name. Texts without a placeholder come back as they are.
     */
    public static String stringNameReplace(int stringResId, int deviceKind) {
        SleepaceApplication app = SleepaceApplication.getInstance();
        String text = app.getString(stringResId);
        if (!text.contains("%s")) {
            return text;
        }
        int nameRes;
        switch (deviceKind) {
            case 100:
                nameRes = R.string.reston;
                break;
            case 200:
                nameRes = R.string.pillow_name1;
                break;
            case 400:
                nameRes = R.string.sleepdot_pname;
                break;
            case 500:
                nameRes = R.string.restonz4_name1;
                break;
            default:
                nameRes = R.string.app_name;
                break;
        }
        return text.replace("%s", app.getString(nameRes));
    }

    public static boolean validateEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    /** True for a dotted IPv4 address such as 192.168.1.10. */
    public static boolean checkIP(String ip) {
        return ip != null && IP.matcher(ip.trim()).matches();
    }

    /** True when the text holds at least one Chinese character. */
    public static boolean checkChineseStr(String str) {
        return str != null && CHINESE.matcher(str).find();
    }

    /** A size in bytes for display: "512B", "12.5K", "3.2M", "1.1G". */
    public static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.0");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return df.format(size / 1024d) + "K";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024d * 1024)) + "M";
        }
        return df.format(size / (1024d * 1024 * 1024)) + "G";
    }

    /** A time in seconds as DATE_FORMAT text. */
    public static String getDate(int seconds) {
        synchronized (DATE_FORMAT) {
            return DATE_FORMAT.format(new Date(seconds * 1000L));
        }
    }

    /** A WifiInfo address (lowest byte first) as "a.b.c.d". */
    public static String int2IP(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    /** "a.b.c.d" as the four bytes a, b, c, d. */
    public static byte[] ip2ByteArray1(String ip) {
        byte[] result = new byte[4];
        if (ip == null) {
            return result;
        }
        String[] parts = ip.trim().split("\\.");
        for (int i = 0; i < 4 && i < parts.length; i++) {
            try {
                result[i] = (byte) Integer.parseInt(parts[i]);
            } catch (NumberFormatException e) {
                result[i] = 0;
            }
        }
        return result;
    }

    /**
     * Four bytes, lowest first (the Nox configuration frame copies the first two of them as the
     * port and reads them back with byteArray2int).
     */
    public static byte[] int2byte(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    /** Up to four bytes, lowest first, as an int; the reverse of int2byte. */
    public static int byteArray2int(byte[] bytes) {
        int value = 0;
        for (int i = 0; i < bytes.length && i < 4; i++) {
            value |= (bytes[i] & 0xFF) << (8 * i);
        }
        return value;
    }

    /** Bytes as lower-case hex without separators, e.g. a MAC address "a0b1c2d3e4f5". */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    /** An int array as comma-separated text ("1,2,3"), as Analysis stores it. */
    public static String replaceArrayWithString(int[] array) {
        if (array == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(array[i]);
        }
        return sb.toString();
    }
}
