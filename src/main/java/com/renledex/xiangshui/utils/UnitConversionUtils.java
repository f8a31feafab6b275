package com.renledex.xiangshui.utils;

/**
 * Height and weight unit conversions for the user profile wheels. Heights in inches are shown as
 * feet and inches, e.g. 70 as 5'10"; cmToFtIn and setInch write the same text, so a centimetre
 * height can be matched to its inch entry.
 */
public class UnitConversionUtils {

    private static final double CM_PER_INCH = 2.54;
    private static final double LB_PER_KG = 2.2046226;

    public static int kgToLb(int kg) {
        return (int) Math.round(kg * LB_PER_KG);
    }

    public static int lbToKg(int lb) {
        return (int) Math.round(lb / LB_PER_KG);
    }

    /** A height in inches as feet and inches: 70 gives 5'10". */
    public static String setInch(int inches) {
        return (inches / 12) + "'" + (inches % 12) + "\"";
    }

    /** A height in centimetres as feet and inches, rounded to the nearest inch. */
    public static String cmToFtIn(int cm) {
        int inches = (int) Math.round(cm / CM_PER_INCH);
        return setInch(inches);
    }

    /** Centimetres of a feet-and-inches text such as 5'10" (rounded); 0 if it cannot be read. */
    public static int getCM(String feetInch) {
        if (feetInch == null) {
            return 0;
        }
        String text = feetInch.trim();
        int feetEnd = text.indexOf('\'');
        try {
            int feet = 0;
            String rest = text;
            if (feetEnd >= 0) {
                feet = Integer.parseInt(text.substring(0, feetEnd).trim());
                rest = text.substring(feetEnd + 1);
            }
            rest = rest.replace("\"", "").trim();
            int inches = rest.length() == 0 ? 0 : Integer.parseInt(rest);
            return (int) Math.round((feet * 12 + inches) * CM_PER_INCH);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
