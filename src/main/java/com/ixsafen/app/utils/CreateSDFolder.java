/*
 * Creates an sfc folder under the external storage root when storage is mounted and does nothing
 * otherwise.
 */
package com.ixsafen.app.utils;

import android.os.Environment;

import java.io.File;

/**
 * 创建SD卡目录
 */
public class CreateSDFolder {

    public static void Create(){
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File sdDir =  Environment.getExternalStorageDirectory();//获取根目录
            String path= sdDir.getPath()+"/sfc";
            File file=new File(path);
            // mkdirs creates any missing parent directories too.
            if  (!file .exists()  && !file .isDirectory()){
                file .mkdirs();
            }
        }
    }

}
