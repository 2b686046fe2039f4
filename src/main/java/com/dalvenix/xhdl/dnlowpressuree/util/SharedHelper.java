/*
 * Keeps one process-wide wrapper around a Context that reads and writes typed values in the
 * private SharedPreferences file "xhdle". getInstance builds the instance on the first call with
 * double-checked locking, so only the first Context passed is kept and later ones are ignored.
 * Writes use apply, which updates the in-memory preferences at once and saves to disk in the
 * background. When a key is missing, reads fall back to an empty string, 0 or a default the caller
 * supplies.
 */
package com.dalvenix.xhdl.dnlowpressuree.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SharedHelper {

    private static SharedHelper sharedHelper;
    /**
     * The Context from the first getInstance call; every preferences lookup goes through it.
     */
    private Context mContext;

    private SharedHelper(Context context){
        this.mContext = context;
    }

    public static SharedHelper getInstance(Context context){
        if (sharedHelper == null) {
            synchronized (SharedHelper.class) {
                if (sharedHelper == null) {
                    sharedHelper = new SharedHelper(context);
                }
            }
        }
        return sharedHelper;
    }

    public void savePS(String key, String value){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("xhdle", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key,value);
        editor.apply();
    }

    public void savePS(String key, boolean value){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("xhdle", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key,value);
        editor.apply();
    }

    public void savePS(String key, int value){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("xhdle", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key,value);
        editor.apply();
    }

    public void savePS(String key, long value){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("xhdle", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key,value);
        editor.apply();
    }

    /**
     * All entries share one editor and one apply, so they are committed together as one batch.
     */
    public void saveSPData(Map<String, String> map){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("xhdle", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (Map.Entry<String, String> stringEntry : map.entrySet()) {
            editor.putString(stringEntry.getKey(),stringEntry.getValue());
        }
        editor.apply();
    }

    public String readPS(String key){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("xhdle", Context.MODE_PRIVATE);
        // A missing key and a stored empty string both return "", so callers cannot tell them
        // apart.
        return sharedPreferences.getString(key,"");
    }

    public int readIntPS(String key){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("xhdle", Context.MODE_PRIVATE);
        // A missing key and a stored 0 both return 0.
        return sharedPreferences.getInt(key,0);
    }

    public boolean readBooleanPS(String key,boolean defaultValue){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("xhdle", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key,defaultValue);
    }

    public long readLongPS(String key){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("xhdle", Context.MODE_PRIVATE);
        // Behaves like the two-argument form with a default of 0.
        return sharedPreferences.getLong(key, 0);
    }

    public long readLongPS(String key, long defaultLong){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("xhdle", Context.MODE_PRIVATE);
        return sharedPreferences.getLong(key, defaultLong);
    }

    /**
     * Each key maps to its stored string, or "" if absent. A key listed twice yields one map
     * entry.
     */
    public Map<String ,String> readPSMap(List<String> keys){
        Map<String ,String> map = new HashMap<>();
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("xhdle", Context.MODE_PRIVATE);
        for (int i = 0; i < keys.size(); i++) {
            map.put(keys.get(i),sharedPreferences.getString(keys.get(i), ""));
        }
        return map;
    }

}
