package com.solririo.module.base.util;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Text formats for money amounts, times of day and durations in minutes.
 */
public class MoneyFormat {

    /**
     * Two decimals, rounded half up: 37.5 gives "37.50".
     */
    public static String format(BigDecimal money) {
        // A null amount throws. toPlainString never uses exponent form, so 1E+3 gives 1000.00.
        return money.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * Epoch milliseconds as "MM-dd HH:mm".
     */
    public static String format(long time) {
        // Uses the device's default time zone and locale, with a new formatter on each call.
        return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
    }

    /**
     * Minutes as "35分钟", or "1小时15分钟" from an hour on.
     */
    public static String formatTime(int minutes) {
        if (minutes < 60) {
            return minutes + "分钟";
        }
        // Whole hours keep the minutes part: 120 gives 2小时0分钟.
        return (minutes / 60) + "小时" + (minutes % 60) + "分钟";
    }
}
