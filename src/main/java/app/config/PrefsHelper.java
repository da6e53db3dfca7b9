/*
 * Wraps the shared "pref_tms" preferences file, with getters that fall back to defaults when a
 * read fails and setters that commit at once.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
	public SharedPreferences prefs;
	public SharedPreferences.Editor editor;
	
	public PrefsHelper(Context context) {
		prefs = context.getSharedPreferences("pref_tms", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		// One editor is kept for the helper's lifetime, so every put on this instance goes through
		// it.
		editor = prefs.edit();
	}
	
	public int getInt(String strKey, int iDefault) {
		// -1 is returned only when reading throws, for example when the key holds a non-int value;
		// a missing key gives iDefault.
		int iReturn = -1;
		
		try {
			iReturn = prefs.getInt(strKey, iDefault);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return iReturn;
	}
	
	public String getString(String strKey) {
		String strBuff = "";
		
		try {
			strBuff = prefs.getString(strKey, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return strBuff;
	}
	
	public void putInt(String strKey, int iValue) {
		try {
			editor.putInt(strKey, iValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// commit writes synchronously, so the value is stored when this method returns.
		editor.commit();
	}

	public void putLong(String strKey, long iValue){
		try {
			editor.putLong(strKey, iValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		editor.commit();
	}
	
	public void putString(String strKey, String strValue) {
		// A null value is logged and dropped, and any old value under the key stays.
		if (strValue == null) {
			TmsLog.error("[Prefs] value cannot be null");
			return;
		}
		
		try {
			editor.putString(strKey, strValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		editor.commit();
	}
}
