/*
 * Turns a byte count into a readable size string, dividing by 1024 step by step and stopping at
 * the first unit where the value is at least 1.
 */
package com.ixsafen.app.sharepreference;

import java.math.BigDecimal;

/**
 * 文件大小格式化
 */
public class DataCleanManager {

    /**
     * @param size 字节数
     * @return 如 "1.25MB"
     */
    public static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            // Below 1024 the raw double is concatenated as is, so 512 gives "512.0B".
            return size + "B";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return new BigDecimal(kiloByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            // Example: 1310720 bytes gives 1280 KB, then 1.25 MB, rounded half-up to "1.25MB".
            return new BigDecimal(megaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        return new BigDecimal(gigaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
    }
}
