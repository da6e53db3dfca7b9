package config;

import android.content.Context;

import kr.co.zaltatra.missha.R;

/**
 * 운영 사이트 주소
 */
public class UrlConfig {
    /**
     * 앱이 올라온 시각, 업데이트 팝업 주기 비교 기준
     */
    public static final long TODAY = System.currentTimeMillis();

    public static String getHostUrl(Context context) {
        return context.getString(R.string.host_url);
    }

    /**
     * 푸시 링크가 없을 때 여는 페이지
     */
    public static String getHomeUrl(Context context) {
        return getHostUrl(context);
    }
}
