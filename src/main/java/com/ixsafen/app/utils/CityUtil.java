/*
 * Loads the region list bundled as an asset and turns its JSON into City objects in one call, with
 * no caching, so each call reads and parses the file again.
 */
package com.ixsafen.app.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixsafen.app.domin.City;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地地区表（assets/city.json：region_id, region_name, region_type, parent_id）
 */
public class CityUtil {

    private static final String CITY_FILE = "city.json";

    /**
     * 读取本地地区表，读取失败时返回空列表
     */
    public static List<City> getCity(Context context) {
        List<City> cityList = null;
        try {
            InputStream in = context.getAssets().open(CITY_FILE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // Copies the asset into memory 1 KB at a time until read returns -1.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            // The anonymous TypeToken subclass keeps the List<City> element type that erasure
            // would otherwise drop.
            cityList = new Gson().fromJson(out.toString("UTF-8"), new TypeToken<List<City>>() {
            }.getType());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached with null after an IOException, so callers get an empty list rather than null.
        if (cityList == null) {
            cityList = new ArrayList<City>();
        }
        return cityList;
    }
}
