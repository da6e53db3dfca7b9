/*
 * Reads and writes the SDK's settings, mostly as static lookups that try ConfigStore first, then
 * fall back to a PropertiesLoader property or an application meta-data entry, and finally to a
 * hardcoded default. Flag getters return true only for the exact string "Y" and use their own
 * default when no source gives a non-empty value. A few helpers bypass ConfigStore and write
 * directly to the "pref_tms" SharedPreferences file, keeping JSON arrays as strings under a key
 * the caller chooses. Calls are independent and need no particular order.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.codec.CodeTable;
import app.store.ConfigStore;

/**
 * 앱 설정 / 프로퍼티 / 런타임 상태 관리 유틸리티
 */
public class SdkSettings {

	/**
	 * 디바이스 인증서 상태 저장
	 */
	public static void saveDeviceCertStatus(Context ctx, String status) {
		// Uses the same "pref_tms" file and MODE_MULTI_PROCESS as loadJsonArray and
		// appendToJsonArray, so the status lands in the file those helpers read.
		SharedPreferences pref = ctx.getSharedPreferences("pref_tms", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		try {
			editor.putString("pref_devicecert_status", status);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// commit writes synchronously, so the status is on disk when this method returns.
		editor.commit();
	}

	/**
	 * JSON 배열을 Prefs에서 읽어오기
	 */
	public static JSONArray loadJsonArray(Context pContext, String pKey) {
		SharedPreferences prefs = pContext.getSharedPreferences("pref_tms", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = prefs.edit();

		String jsonStr = "";
		try {
			// The default "" is returned when the key has never been written.
			jsonStr = prefs.getString(pKey, "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		JSONArray arr = new JSONArray();
		try {
			// A missing key yields "", which is not valid JSON, so the catch leaves the empty
			// array. For example, a stored "[1,2]" gives a two-element array and a stored "abc"
			// gives [].
			arr = new JSONArray(jsonStr);
		} catch (Exception e) {
			// 잘못된 JSON 포맷일 경우 빈 JSON 배열 반환
		}

		return arr;
	}

	/**
	 * JSON 배열에 값 추가
	 */
	public static void appendToJsonArray(Context pContext, String pKey, Object pValue) {
		SharedPreferences prefs = pContext.getSharedPreferences("pref_tms", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = prefs.edit();

		String jsonStr = "";
		try {
			jsonStr = prefs.getString(pKey, "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// new JSONArray("") would throw, so the empty string is special-cased. For example, a
			// stored ["a"] with pValue "b" becomes ["a","b"]. If stored text is not valid JSON,
			// the outer catch skips the write and the stored value stays unchanged.
			JSONArray jsonArr = "".equals(jsonStr) ? new JSONArray() : new JSONArray(jsonStr);
			jsonArr.put(pValue);
			String lsValue = jsonArr.toString();

			// Android's JSONArray.toString returns null instead of throwing when it cannot encode,
			// so that case is logged rather than stored.
			if (lsValue != null) {
				try {
					editor.putString(pKey, lsValue);
				} catch (Exception e) {
					e.printStackTrace();
				}
				editor.commit();
			} else {
				TmsLog.error("[Prefs] value cannot be null");
			}
		} catch (Exception e) {
			// 무시
		}
	}

	/**
	 * 간단한 문자 코드 디코딩 로직 (`CodeTable` 이용)
	 */
	public static String decodeText() {
		String result = null;
		try {
			// Each character of the literal is mapped in two table passes. First it is matched
			// against CodeTable.symbols and replaced by CodeTable.codes at that position. Then
			// that code is found in CodeTable.codes, and CodeTable.decoded at the same position is
			// appended.
			char[] chars = "Hv-m_u_s_o_n_r_d".toCharArray();
			ArrayList<Integer> codes = new ArrayList<Integer>();
			for (int i = 0; i < "Hv-m_u_s_o_n_r_d".toCharArray().length; i++) {
				String ch = String.valueOf(chars[i]);
				int index = -1;
				for (int j = 0; j < CodeTable.symbols.length; j++) {
					if (CodeTable.symbols[j].equals(ch)) {
						index = CodeTable.codes[j];
						break;
					}
				}
				// A character with no match in CodeTable.symbols is recorded as -1.
				codes.add(index);
			}

			StringBuilder builder = new StringBuilder();
			for (int code : codes) {
				String decoded = null;
				try {
					String[] decodedArr = CodeTable.decoded;
					int decodeIndex = -1;
					for (int j = 0; j < CodeTable.codes.length; j++) {
						// The first matching position wins, so duplicate codes always resolve to
						// the earliest entry.
						if (CodeTable.codes[j] == code) {
							decodeIndex = j;
							break;
						}
					}
					// When no position matched, index -1 throws and decoded stays null.
					// StringBuilder.append then adds the text "null" for that character.
					decoded = decodedArr[decodeIndex];
				} catch (Exception e) {
					// 디코딩 실패 시 null 처리
				}
				builder.append(decoded);
			}
			result = builder.toString();
		} catch (Exception e) {
			// 전체 예외 처리
		}
		return result;
	}

	public static String getMqttServerUrl(final Context pContext) {
		try {
			// Only the exact value "S" selects the SSL URL. Any other value, including a missing
			// one, selects TCP. A stored URL overrides the property, and any exception yields "".
			if ("S".equals(ConfigStore.getValue(pContext, "private_protocol"))) {
				String url = ConfigStore.getValue(pContext, "mqtt_server_ssl_url");
				if (!TextUtils.isEmpty(url)) {
					return url;
				}
				return PropertiesLoader.loadProperty(pContext, "mqtt_server_url_ssl");
			} else {
				String url = ConfigStore.getValue(pContext, "mqtt_server_tcp_url");
				if (!TextUtils.isEmpty(url)) {
					return url;
				}
				return PropertiesLoader.loadProperty(pContext, "mqtt_server_url_tcp");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getUuid(final Context pContext){
        return ConfigStore.getValue(pContext, "uuid");
	}
	
	/**
	 * Empty or absent means false. Any value other than "Y" is also false.
	 */
	public static boolean isLauncherBadgeAutoUpdateEnabled(Context paramContext) {

        String lsValue = ConfigStore.getValue(paramContext, "launcher_badge_auto_update_enabled");
        if(!TextUtils.isEmpty(lsValue)){
        	return "Y".equals(lsValue);
        }

        return false;
    }

    public static boolean isLauncherBadgeEnabled(Context paramContext) {

    	String lsValue = ConfigStore.getValue(paramContext, "launcher_badge_enabled");
    	if(!TextUtils.isEmpty(lsValue)){
    		return "Y".equals(lsValue);
    	}

        return false;
    }

    public static boolean isNotiBadgeEnabled(Context paramContext) {

    	// A stored non-empty value wins even when it is "N". The property is read only when
    	// nothing is stored.
    	String lsValue = ConfigStore.getValue(paramContext, "noti_o_badge");
    	if(!TextUtils.isEmpty(lsValue)){
    		return "Y".equals(lsValue);
    	}
		lsValue = PropertiesLoader.loadProperty(paramContext, "noti_o_badge");
		if(!TextUtils.isEmpty(lsValue)){
    		return "Y".equals(lsValue);
    	}

        return false;
    }
    
    /**
     * The property key differs from the stored key ("noti_group_flag"). When neither is set,
     * stacking defaults to true.
     */
    public static boolean isNotificationStackable(Context paramContext) {

    	String lsValue = ConfigStore.getValue(paramContext, "notification_stackable");
    	if(!TextUtils.isEmpty(lsValue)) {
    		return "Y".equals(lsValue);
    	}
    	lsValue = PropertiesLoader.loadProperty(paramContext, "noti_group_flag");
    	if(!TextUtils.isEmpty(lsValue)) {
    		return "Y".equals(lsValue);
    	}

        return true;
    }
    
    /**
     * Defaults to true when neither the stored value nor the property is set.
     */
    public static boolean isScreenWakeupEnabled(final Context paramContext) {
    	String lsValue = ConfigStore.getValue(paramContext, "screen_wakeup_flag");
    	if(!TextUtils.isEmpty(lsValue)){
    		return "Y".equals(lsValue);
    	}
		lsValue = PropertiesLoader.loadProperty(paramContext, "screen_wakeup_flag");
		if(!TextUtils.isEmpty(lsValue)){
    		return "Y".equals(lsValue);
    	}
        return true;
    }

	/**
	 * 내장 TMS SDK 스크립트 로드 (assets에서)
	 */
	public static String readTmsSdkScript(Context context) {
		try {
			// The buffer is sized from available() and filled by a single read. new String decodes
			// it with the platform default charset.
			InputStream inputStream = context.getAssets().open("tms-sdk.js");
			byte[] buffer = new byte[inputStream.available()];
			inputStream.read(buffer);
			inputStream.close();
			return new String(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}


	public static String getAppUserId(Context paramContext){
		return ConfigStore.getValue(paramContext, "app_user_id");
	}

    public static String getAppKey(Context paramContext) {

    	String lsValue = "";
    	try {
    		lsValue = ConfigStore.getValue(paramContext, "app_key");
    		// The property is read only when the stored key is empty. Any exception in either
    		// lookup gives "".
    		if(TextUtils.isEmpty(lsValue)) {
    			lsValue = PropertiesLoader.loadProperty(paramContext, "app_key");
    		}
    	}catch (Exception e) {
    		e.printStackTrace();
    		lsValue = "";
    	}
    	return lsValue;
    }

	public static String getAppName(Context paramContext){
		String lsAppName = "";

		PackageManager packageManager = paramContext.getPackageManager();
		ApplicationInfo applicationInfo = null;
		try {
			// A lookup failure of any kind, even a Throwable, falls back to the package name
			// instead of a label.
			applicationInfo = packageManager.getApplicationInfo(paramContext.getApplicationInfo().packageName, 0);
		} catch (final PackageManager.NameNotFoundException e) {
			return paramContext.getPackageName();
		} catch (Throwable e) {
			return paramContext.getPackageName();
		}
		// getApplicationLabel returns a CharSequence, which is cast to String here.
		lsAppName = (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : paramContext.getPackageName());

		return lsAppName;
	}

	public static JSONObject createMessageJson(final String paramMessageId) {
		JSONObject lcMessageJson = new JSONObject();
		try {
			lcMessageJson.put("msgId", paramMessageId);
			// The timestamp comes from DateUtils.currentDateTime. If either put fails, the method
			// returns null instead of a partial object.
			lcMessageJson.put("workday", DateUtils.currentDateTime());

			return lcMessageJson;
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getNotiContent(final Context paramContext) {
		String lsValue = "";
		try {
			lsValue = ConfigStore.getValue(paramContext, "TMS_NOTI_CONTENT");
			// Any non-null stored value is returned as is, including "". Only null falls through
			// to the manifest.
			if(lsValue != null) 
				return lsValue;

			ApplicationInfo applicationInfo = paramContext.getPackageManager().getApplicationInfo(
					paramContext.getPackageName(), PackageManager.GET_META_DATA);
			// A manifest without meta-data gives null metaData, read as no value.
			Object objValue = applicationInfo.metaData == null ? null : applicationInfo.metaData.get("TMS_NOTI_CONTENT");
			lsValue = objValue == null ? null : (String) objValue;
			// An empty or absent meta-data entry is normalized to null. Only NameNotFoundException
			// maps to "".
			if(TextUtils.isEmpty(lsValue)) {
				lsValue = null;
			}
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
		return lsValue;
	}

	public static String getCustId(final Context paramContext){
		return ConfigStore.getValue(paramContext, "cust_id");
	}

	public static String getGcmProjectId(final Context paramContext) {
		
		String lsValue = ConfigStore.getValue(paramContext, "gcm_project_id");
		if(!TextUtils.isEmpty(lsValue)){
			return lsValue;
		}
		return PropertiesLoader.loadProperty(paramContext, "gcm_project_id");
	}

	public static String getRegistrationId(Context paramContext){
		String lsValue = ConfigStore.getValue(paramContext, "registration_id");
		if(TextUtils.isEmpty(lsValue)){
			// Callers get the literal "noToken", never empty, when no registration_id is stored.
			lsValue = "noToken";
		}
		return lsValue;
	}

	public static void savePushToken(Context paramContext, String token) {
		// Writes the key that getRegistrationId reads.
		ConfigStore.putValue(paramContext, "registration_id", token);
	}

	/**
	 * H/L 메시지 본문 뒤에 붙일 문구
	 */
	public static String getMsgTextSuffix(final Context paramContext) {
		String lsValue = ConfigStore.getValue(paramContext, "msg_text_suffix");
		if(!TextUtils.isEmpty(lsValue)){
			return lsValue;
		}
		return PropertiesLoader.loadProperty(paramContext, "msg_text_suffix");
	}

	public static int getIconResId(final Context paramContext) {
		try {
			String lsValue = ConfigStore.getValue(paramContext, "TMS_SET_ICON");
			if(!TextUtils.isEmpty(lsValue)){
				// The stored value is parsed as an integer resource id. A non-numeric value throws
				// and the method returns 0.
				return Integer.parseInt(lsValue);
			}
			
			ApplicationInfo applicationInfo = paramContext.getPackageManager().getApplicationInfo(
					paramContext.getPackageName(), PackageManager.GET_META_DATA);
			// A missing metaData bundle or entry makes the unboxing throw, and the catch returns
			// 0.
			return (Integer) applicationInfo.metaData.get("TMS_SET_ICON");
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}	

	public static int getLargeIconResId(final Context paramContext) {
		try {
			String lsValue = ConfigStore.getValue(paramContext, "TMS_SET_LARGE_ICON");
			if(!TextUtils.isEmpty(lsValue)){
				return Integer.parseInt(lsValue);
			}

			ApplicationInfo applicationInfo = paramContext.getPackageManager().getApplicationInfo(
					paramContext.getPackageName(), PackageManager.GET_META_DATA);
			// Same fallback as getIconResId, but failures return 0 without printing a stack trace.
			return (Integer) applicationInfo.metaData.get("TMS_SET_LARGE_ICON");
		} catch (Exception e) {
			return 0;
		}
	}	
	
	public static String getLicenseFlag(final Context paramContext) {
		return ConfigStore.getValue(paramContext, "license_flag");
	}

	public static String getMqttFlag(final Context paramContext) {
		// Returns "N" when neither source has a non-empty value or when a lookup throws.
		String lsValue = "N";
		try {
			lsValue = ConfigStore.getValue(paramContext, "mqtt_flag");
			if(!TextUtils.isEmpty(lsValue)){
				return lsValue;
			}
			lsValue = PropertiesLoader.loadProperty(paramContext, "mqtt_flag");
			if(!TextUtils.isEmpty(lsValue)){
				return lsValue;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        return "N";
	}

	public static String getNotiBackColor(final Context paramContext) {
		String lsValue = "#3e3e3e";
		try {
			lsValue = ConfigStore.getValue(paramContext, "TMS_NOTI_BACK");
			if(!TextUtils.isEmpty(lsValue)){
				// The stored value is a decimal int masked to its low 24 bits, so alpha is
				// dropped. For example, "16711680" gives "#FF0000" and "-1" gives "#FFFFFF".
				return String.format("#%06X",  (0xFFFFFF & Integer.parseInt(lsValue)));
			}

			ApplicationInfo applicationInfo = paramContext.getPackageManager().getApplicationInfo(paramContext.getPackageName(), PackageManager.GET_META_DATA);
			Object objValue = applicationInfo.metaData == null ? null : applicationInfo.metaData.get("TMS_NOTI_BACK");
			// A color given as a hex value is stored by the platform as an int, formatted like the
			// stored value; any other value is read as a String.
			lsValue = objValue instanceof Integer ? String.format("#%06X", (0xFFFFFF & (Integer) objValue)) : (String) objValue;
			// An absent or empty meta-data entry falls back to the default color.
			if(TextUtils.isEmpty(lsValue)) {
				lsValue = "#3e3e3e";
			}
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			lsValue = "#3e3e3e";
		}
		return lsValue;
	}

	public static int getNotiSoundResId(final Context paramContext) {
		try {
			String lsValue = ConfigStore.getValue(paramContext, "TMS_SET_NOTI_SOUND");
			if(!TextUtils.isEmpty(lsValue)){
				return Integer.parseInt(lsValue);
			}

			ApplicationInfo applicationInfo = paramContext.getPackageManager().getApplicationInfo(paramContext.getPackageName(), PackageManager.GET_META_DATA);
			// Same pattern as getIconResId: a missing entry throws on unboxing and the method
			// returns 0.
			return (Integer) applicationInfo.metaData.get("TMS_SET_NOTI_SOUND");
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * notiReceiverAction 설정값 얻어오기
	 * [우선순위]
	 * 1. 저장된 설정
	 * 2. 프로퍼티 (noti_receiver_action, noti_receiver)
	 * 3. 기본값
	 * @param paramContext
	 * @return String
	 */
	public static String getNotiReceiverAction(Context paramContext){
		String lsValue = "";

		//0. 저장된 설정에서 로드
		lsValue = ConfigStore.getValue(paramContext, "noti_receiver_action");
		if(!TextUtils.isEmpty(lsValue)){
			return lsValue;
		}

		//1. 프로퍼티 [옵션]
		lsValue = PropertiesLoader.loadProperty(paramContext, "noti_receiver_action");
		if(!TextUtils.isEmpty(lsValue)){
			return lsValue;
		}

		//2. notiReceiver 값을 이용하여 action 값 설정 
		lsValue = PropertiesLoader.loadProperty(paramContext, "noti_receiver");
		if(!TextUtils.isEmpty(lsValue)){
			return lsValue;
		}

		//3. 기본값 
		lsValue = "com.tms.sdk.click." + paramContext.getPackageName();
		
		// For package a.b, the default is "com.tms.sdk.click.a.b".
		return lsValue;
	}	
	
	public static String getNotiReceiverClass(final Context paramContext) {
		String lsValue = "";
        lsValue = ConfigStore.getValue(paramContext, "noti_receiver_class");
        if(!TextUtils.isEmpty(lsValue)){
        	return lsValue;
        }
        // Returns the property value unchanged when nothing is stored, with no further default.
        return PropertiesLoader.loadProperty(paramContext, "noti_receiver_class");
	}
	
	//커스텀 알림채널 이름
	public static String getNotificationChannelName(final Context paramContext) {
		String lsValue = "";
		lsValue = ConfigStore.getValue(paramContext, "notification_channel_name");
		if(!TextUtils.isEmpty(lsValue)){
        	return lsValue;
        }
		// Falls back to the app label from getAppName, which itself may fall back to the package
		// name.
		return getAppName(paramContext);
	}
	//커스텀 알림채널 설명
	public static String getNotificationChannelDescription(final Context paramContext) {
		// Unlike the name getter, this has no fallback and returns whatever ConfigStore gives.
		return  ConfigStore.getValue(paramContext, "notification_channel_description");
	}
	//커스텀 무음알림채널 이름
	public static String getNotificationChannelMutedName(final Context paramContext) {
		String lsValue = "";
		lsValue = ConfigStore.getValue(paramContext, "notification_channel_muted_name");
		if(!TextUtils.isEmpty(lsValue)){
        	return lsValue;
        }
		// Fixed default label used when no muted channel name is stored.
		return "무음 알림";
	}
	//커스텀 무음알림채널 설명
	public static String getNotificationChannelMutedDescription(final Context paramContext) {
		return  ConfigStore.getValue(paramContext, "notification_channel_muted_description");
	}

	public static int getNotificationPriority(final Context paramContext) {
		String lsValue = ConfigStore.getValue(paramContext, "notification_priority");
		try {
			if(!TextUtils.isEmpty(lsValue)) {
				// A stored integer is returned without range checking. An unparsable value falls
				// to PRIORITY_MAX.
				return Integer.parseInt(lsValue);
			}
		} catch (Exception e) {
			// 잘못된 숫자 형식은 기본값 사용
		}
		return android.app.Notification.PRIORITY_MAX;
		
	}

}
