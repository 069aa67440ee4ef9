/*
 * Wraps one private preferences file with string and int getters and setters; each setter saves at
 * once through a single shared editor.
 */
package com.quanorix.wareminderscheduler.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private String prefsName = "whatsappmessage_pref";

    public SharedPrefs(Context context) {
        this.prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        this.editor = prefs.edit();
    }

    public String getString(String key) {
        return prefs.getString(key,"");
    }

    public int getInt(String key){
        // Returns -1 for a missing key, so a stored -1 cannot be told apart from no value.
        return prefs.getInt(key,-1);
    }

    public void putInt(String key,int value){
        editor.putInt(key,value);
        // commit writes synchronously and returns a success flag, which is ignored here.
        editor.commit();
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }
}
