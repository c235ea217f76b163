package com.ixsafen.app.constant;

import android.os.Environment;

/**
 * SD卡目录（与CreateSDFolder创建的目录相同）
 */
public class SDPath {

    /**
     * 下载安装包的目录
     */
    public static String filePath = Environment.getExternalStorageDirectory().getPath() + "/sfc";
}
