/*
 * Gathers the callback layer's shared constants. GBCallbackType values tag each Result so a
 * receiver can switch on its type. ParamKey strings are the keys used in Bundles for role and
 * payment data. The integer response codes are compared against a Result's code, and GBString
 * holds status and message text.
 */
package com.nortalio.sdk.callback;

public class GBConstants {

    public enum GBCallbackType {
        INIT,
        LOGIN,
        PAY,
        VERIFY,
        LOGOUT,
        DEFAULT,
        SHARE,
        FBID,
        PERMISSION,
    }

    public enum GBTjDataType {
        APPSFLYER,
        GOCPA,
        ALL,
        DEFAULT,
    }


    /**
     * These values are the literal Bundle keys, so each must match the key used by the code that
     * reads the Bundle; changing one string changes what that reader has to look up.
     */
    public static class ParamKey {
        //紀錄遊戲角色資訊 KEY
        public static final String GB_SERVERID = "serverId";
        public static final String GB_USERMARK = "usermark";
        public static final String GB_ROLEID = "roleId";
        public static final String GB_ROLELEVEL = "roleLevel";
        public static final String GB_ROLENAME = "roleName";

        //支付 KEY
        public static final String GB_PRODUCT_ID = "productId";//商品ID
        public static final String GB_PRODUCT_NAME = "productName";//商品名稱
        public static final String GB_AMOUNT = "amount";//金額
        public static final String GB_ORDERNUMBER = "orderNumber";//商户自行生成的订单号
        public static final String GB_PAY_QUANTITY = "payQuantity";//商品数量
        public static final String GB_PAYMENT_TYPE = "paymentType";//支付类型
        public static final String GB_PAY_CURRENCYTYPE = "currencyType";// 货币类型
        public static final String GB_PAY_EXTINFO = "payextinfo";// 透传信息

        //GOOGLE支付
        public static final String GB_GOOGLE_SKUID = "sku";//googleSku ID
        public static final String GB_PUBLICKEY = "publicKey";//googleplay的公钥

        //debug_mode
        public static final String GB_DEBUG_MODE = "debug_mode";
    }

    public static final String FANS = "fans";
    public static final String PERSONALINFO = "personal_info";
    public static final String PERSONALINFOFAIL = "personal_info_fail";
    public static final String READNOTICE = "notice";

    public static final String UPDATEPASSWORD = "update_password";
    public static final String COMMON_LOGIN = "login";
    public static final String ACCOUNT_MANAGER = "account_manager";
    public static final String WELCOME_FRAGMENT = "welcome";
    public static final String LOGIN_KEY = "login_key";

    /**
     * Success is 0, cancel and fail are positive, error and token error are negative. MainAc only
     * tests for equality with RESPONSE_SUCCESS, so it treats every other code as failure.
     */
    public static final int RESPONSE_SUCCESS = 0;
    public static final int RESPONSE_CANCEL = 1;
    public static final int RESPONSE_ERROR = -1;
    public static final int RESPONSE_FAIL = 2;
    public static final int RESPONSE_TOKEN_ERROR = -2;


    /**
     * Message text for results; ERROR has the same text that MainAc's onError shows.
     */
    public static class GBString {
        public static final String STATUS_SUCCESS = "success";
        public static final String STATUS_FAIL = "Failure";

        public static final String LOGIN_CANCEL = "取消登录";
        public static final String INPUT_OK_EMAIL = "请输入正确的邮箱地址";
        public static final String INPUT_OK_SAME_PWD = "密码不一致";

        public static final String SUCCESS = "返回成功";
        public static final String TOKEN_ERROR = "token过期,请重新登录";
        public static final String FAIL = "返回失败";
        public static final String ERROR = "返回异常";
    }
}
