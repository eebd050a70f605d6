/*
 * Arithmetic on amounts held as text or double, routed through BigDecimal so results keep exact
 * decimal digits.
 */
package com.dorvaren.violation.common.utils;

import java.math.BigDecimal;

/**
 * 金额计算与格式化，用BigDecimal避免double误差
 */
public class FormatUtils {
    /**
     * 相加：d + s
     */
    public static double add(double d, String s) {
        // BigDecimal.valueOf uses the double's shortest decimal text, so add(0.1, "0.2") gives 0.3
        // rather than 0.30000000000000004; text that is not a number throws NumberFormatException.
        return BigDecimal.valueOf(d).add(new BigDecimal(s)).doubleValue();
    }

    /**
     * 相加：s + i
     */
    public static String add2(String s, int i) {
        return new BigDecimal(s).add(BigDecimal.valueOf(i)).toPlainString();
    }

    /**
     * 相减：a - b
     */
    public static String jian(String a, String b) {
        return new BigDecimal(a).subtract(new BigDecimal(b)).toPlainString();
    }

    /**
     * 科学计数法转普通数字文本
     */
    public static String sicenToComm(double d) {
        // 1.0E7 becomes "10000000" instead of the "1.0E7" that plain double-to-string would give.
        return BigDecimal.valueOf(d).toPlainString();
    }
}
