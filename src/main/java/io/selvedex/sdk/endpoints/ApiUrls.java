/*
 * Holds the endpoint URLs and the lists of reserved user-property keys as public static fields.
 * Entries containing %s are templates that still need their placeholders filled. Fields built from
 * a base URL are joined once, when the class initializes, so reassigning a base URL later does not
 * change them.
 */
package io.selvedex.sdk.endpoints;

import java.util.Arrays;
import java.util.List;

public class ApiUrls
{
    /**
     * Arrays.asList gives a fixed-size list, so add or remove throws UnsupportedOperationException
     * even though the reference is final.
     */
    public static final List<String> reservedUserKeys = Arrays.asList("abx:age", "abx:gender", "abx:user_id", "c:age", "c:gender", "c:user_id");
    public static final List<String> kakaoKeys = Arrays.asList("kakao_id");

    public static String configUrlFormat = "https://static.sdk-service.example/prod/sdk.config/%s/config.json";
    public static String campaignsUrl = "https://iam-api.gf.sdk-service.example/api/v6/inappmessage/campaigns/get";
    public static String eventBaseUrl = "https://ap2.event.analytics-service.example";
    /**
     * The joined string is fixed at class initialization, so assigning a new eventBaseUrl
     * afterwards leaves this value unchanged.
     */
    public static String deferredDeeplinkUrl = eventBaseUrl + "/api/v6/deferred-deeplink2/%s";
    public static String bulkEventUrl = eventBaseUrl + "/api/v6/event/bulk/%s";
    public static String drworksUrl = eventBaseUrl + "/api/v6/drworks/%s";
    public static String gdprBaseUrl = "https://gdpr.sdk-service.example";
    public static String gdprRequestUrl = gdprBaseUrl + "/api/opengdpr_requests";
    public static String webApiBaseUrl = "https://web-api.ap2.gf.analytics-service.example";
    public static String actionHistoryListUrl = webApiBaseUrl + "/api/v6/ActionHistory/List";
    /**
     * Takes two placeholders, filled in order.
     */
    public static String actionHistoryDeviceUrl = webApiBaseUrl + "/api/v6/actionhistory/%s/device/%s";
    public static String actionHistoryUserUrl = webApiBaseUrl + "/api/v6/actionhistory/%s/user/%s";
    public static String attributionUrl = eventBaseUrl + "/api/v1/attribution/%s";
    public static String profileUrl = "https://ap2.sdk-qa.analytics-service.example/api/v1/users/profile";
    public static String profileUpdateUrl = "https://ap2.sdk-qa.analytics-service.example/api/v1/users/profile/update";
    public static String ciUpdateUrl = "https://ap2.sdk-qa.analytics-service.example/api/v1/users/ci/update";
    public static String dfnIdsPath = "/api/v1/dfn/ids";
    /**
     * The path is also kept on its own in dfnIdsPath, so it can be used without the base.
     */
    public static String dfnIdsUrl = eventBaseUrl + dfnIdsPath;
}
