package api;

/**
 * 쇼핑몰 API 설정
 */
public class AppConfig {
    /**
     * API 주소, 개발/스테이지 서버에서만 바뀌고 없으면 운영 사이트 주소(UrlConfig.getHostUrl)
     */
    public static String baseUrl;
    /**
     * 웹뷰와 같은 User-Agent
     */
    public static String userAgent;
}
