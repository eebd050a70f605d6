/*
 * Fixed values shared across the app: a log tag, an app id, base hosts, addresses of outside web
 * pages and of the agreement and privacy pages, two action names for refresh notifications and one
 * integer message code.
 */
package com.dorvaren.violation.common.constant;

public class ServerConstant {
    public final static String TAG = "infozr";

    public static final String WEI_XIN_APP_ID = "YOUR_WEIXIN_APP_ID";

    /**
     * The image and common hosts hold the same base address, each ending in a slash, so a relative
     * path can be appended directly.
     */
    public static final String HOST_IMAGE = "http://violation-app.example/";

    public static final String HOST_COMMON = "http://violation-app.example/";

    public static final String HOST_ETC = "https://etc.yigaosu.com/etcfree/index.html#/?mn=YOUR_MERCHANT_NO";

    public static final String HOST_CZXYK = "https://m.hhrcard.com/credit/miniprogram/copartner/banklist?oas=YOUR_OAS_CODE&platform_id=1002&invitecode=YOUR_INVITE_CODE";

    public static final String HOST_CZDK = "https://loan.hhrcard.com/hhr/loanproduct/LoanProductList?page_uid=YOUR_PAGE_UID&tab=1&from=groupmessage";

    public static final String AGREEMENT = "http://violation-app.example/agreement.html";

    public static final String PRIVACY = "http://violation-app.example/privacy1_main.html";


    public final static String ACTION_MESSAGE_REFRESH_LOGIN = "action_message_refresh_login";

    public final static String ACTION_MESSAGE_REFRESH_CAR_LIST = "action_message_refresh_car_list";

    public final static int UPDATE_APP_MESSAGE = 0x20;
}
