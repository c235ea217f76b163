/*
 * Stores and loads three integer message counters in a SharedPreferences file named by mapKey, so
 * each mapKey keeps its own independent set of counts. Reading returns them boxed in a new HashMap
 * under the same key names used for storage.
 */
package com.ixsafen.app.sharepreference;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class MapDataSaveUtils {
	   
	public static Map<String,Object> readDataFromSharedPreferences (String mapKey, Context mContext)   
	{  
		Map<String, Object> mapdatas = new HashMap<String, Object>();
		
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(mapKey, Context.MODE_PRIVATE);  
		// A counter never saved in this file reads as 0, so a fresh mapKey yields three zeros.
		int ordermessage_num = sharedPreferences.getInt("ordermessage_num", 0);
		int systeminforms_num = sharedPreferences.getInt("systeminforms_num", 0);
		int salespromotion_num = sharedPreferences.getInt("salespromotion_num", 0);
		
		mapdatas.put("ordermessage_num", ordermessage_num);
		mapdatas.put("systeminforms_num", systeminforms_num);
		mapdatas.put("salespromotion_num", salespromotion_num);
		
        return mapdatas;
    } 
	
	/**
	 * The parameters come in the order order, promotion, system, which differs from the write
	 * order below; call sites must pass arguments in this parameter order.
	 */
	public static boolean saveDataToSharedPreferences (String mapKey, int ordermessage_num,int salespromotion_num,int systeminforms_num, Context mContext)   
	{  
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(mapKey, Context.MODE_PRIVATE);  
		SharedPreferences.Editor editor = sharedPreferences.edit();  
		editor.putInt("ordermessage_num", ordermessage_num);
		editor.putInt("systeminforms_num", systeminforms_num);
		editor.putInt("salespromotion_num", salespromotion_num);
	        // commit writes synchronously and returns false if the write failed, which is what the
	        // caller receives.
	        return editor.commit();   
  
   }   
}
