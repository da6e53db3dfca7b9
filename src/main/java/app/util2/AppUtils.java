package app.util2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import com.google.gson.JsonObject;

public class AppUtils {

  /**
   * 버전 비교를 수행한다
   * @return verA > verB : 1
   *         verA = verB : 0
   *         verA < verB : -1
   *         자릿수가 다르거나 숫자가 아닌 부분이 다르면 1
   */
  public static int compareVersions(final String verA, final String verB) {
    // A null verA gives -1 even when verB is also null.
    if (verA == null) {
      return -1;
    }
    else if (verB == null) {
      return 1;
    }

    // Commas and dots both separate parts, so "1,2" and "1.2" compare equal.
    final String[] spltVerA = verA.split("[,\\.]");
    final String[] spltVerB = verB.split("[,\\.]");

    if (spltVerA.length != spltVerB.length) {
      return 1;
    }

    for (int idxA = 0; idxA < spltVerA.length; idxA++) {
      // Numeric parts compare by value, so "1.10" is greater than "1.9". Digit runs beyond int
      // range make parseInt throw NumberFormatException.
      if (spltVerA[idxA].matches("\\d+") &&
              spltVerB[idxA].matches("\\d+")) {
        int vi = Integer.parseInt(spltVerA[idxA]);
        int vj = Integer.parseInt(spltVerB[idxA]);

        if (vi != vj) {
          return vi > vj ? 1 : -1;
        }
      }

      // Parts equal as numbers but different as text, such as "01" and "1", still return 1.
      if (!spltVerA[idxA].equals(spltVerB[idxA])) {
        return 1;
      }
    }

    return 0;
  }

  /**
   * 네트워크 상태 값을 가져온다.
   *
   * @param context 액티비티
   * @return 1=와이파이, 2=모바일, 3=에러, 4=그 외 또는 연결 없음
   */
  public static int getNetworkType(Context context) {
    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info;
    // The value stays 4 when there is no active network.
    int netState = 4;

    try {
      info = connectivityManager.getActiveNetworkInfo();
      if (info != null) {
        if (info.getType() == ConnectivityManager.TYPE_WIFI) { // activie network is wifi
          netState = 1;
        }
        else if (info.getType() == ConnectivityManager.TYPE_MOBILE) { // activie network is mobile
          netState = 2;
        }
        else {
          netState = 4;
        }
      }
    } catch (Exception ex) {
      // Any exception from the lookup is reported as 3.
      netState = 3;
    }

    return netState;
  }

  /**
   * 날짜를 format에 맞도록 포맷을 변경해서 응답해준다
   *
   * @param date   inpur date
   * @param format output format
   */
  public static String formatDate(long date, String format) {
    if (format == null) {
      // A null format falls back to the Korean default pattern.
      format = "yyyy년 MM월 dd일 HH:mm";
    }

    // Locale.KOREA only sets month and day names; the time uses the device's default time zone.
    SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.KOREA);

    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(date);

    return sdf.format(cal.getTime());
  }

  /**
   * 현재 버전 정보를 가져온다
   *
   * @param context activity
   * @return version name, 예)v2.01
   */
  public static String getVersionName(Context context) {
    PackageInfo pkgInfo;

    try {
      pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException ex) {
      // A failed package lookup gives "0.0" rather than null.
      return "0.0";
    }

    return pkgInfo.versionName;
  }


  /**
   * This is the same lookup as getVersionName, but a failed lookup gives null instead of "0.0".
   */
  public static String getVersionNameOrNull(Context context) {
    String szVersion = null;
    try {
      szVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      // ignore
    }
    return szVersion;
  }

  /**
   * 서버에 응답결과가 성공인지 체크
   */
  public static boolean isSuccessResponse(JsonObject response) {
    if (response != null) {
      // Only the exact code "1000" counts as success, and a null response is a failure.
      if ("1000".equalsIgnoreCase(response.get("code").getAsString())) {
        return true;
      }
    }
    return false;
  }

  public static String buildNoticeMessage(String acceptYn) {
    // acceptYn must not be null. Only "Y" (case-sensitive) reads as consent; anything else reads
    // as refusal. The timestamp is the current time in the default format.
    return "눙크 광고성 정보(PUSH) 알림 설정 안내\n" +
            "\n1. 전송자 : 눙크(nunc)" +
            "\n" +
            "2. 수신동의 일시 : " + formatDate(Calendar.getInstance().getTimeInMillis(), null) +
            "\n" +
            "3. 처리내용 : " + (acceptYn.equals("Y") ? "수신동의" : "수신거부") + " 처리 완료";

  }
}
