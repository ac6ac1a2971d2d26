/*
 * Holds the server endpoint URLs and adds the shared fields every API call carries: a source flag,
 * a timestamp, and an MD5 digest of the timestamp wrapped by a key. The base address comes from
 * the giftsend.host system property when set, otherwise from a fixed default, and each endpoint
 * constant appends a path to it. setCommonParams calls getTimestamp once and passes that same
 * value to getSign, so the digest is computed from the very timestamp sent beside it.
 */
package com.obvaro.network;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public final class NetWorkHelper {

    /**
     * 服务器地址，可由系统属性giftsend.host指定
     */
    private static final String HOST = System.getProperty("giftsend.host", "http://203.0.113.10:8804/GiftSend");

    /**
     * 用户登录
     */
    public static final String LOGIN = HOST + "/user!login";

    /**
     * 检查APP版本升级
     */
    public static final String CHECK_VERSION = HOST + "/system!queryVersionUpdate";

    /**
     * 用户注册
     */
    public static final String REGISTER = HOST + "/user!register";

    /**
     * 发送验证码
     */
    public static final String SEND_CHECK_CODE = HOST + "/user!getCheckCode";

    /**
     * 查询国家城市列表
     */
    public static final String QUERY_COUNTRY_CITY = HOST + "/user!queryAreaAddress";

    /**
     * 同步token
     */
    public static final String GETTOKEN = HOST + "/user!getToken";

    /**
     * 查询用户信息
     */
    public static final String QUERY_USERINFO = HOST + "/user!queryUserCenter";

    /**
     * 更新用户信息
     */
    public static final String UPDATE_USERINFO = HOST + "/user!appOpenShop";

    /**
     * 修改密码
     */
    public static final String MODIFY_PASSWORD = HOST + "/user!changePassword";

    /**
     * 查询首页列表
     */
    public static final String HOME_QUERY = HOST + "/user!indexQuery";

    /**
     * 查询所有分类
     */
    public static final String QUERY_CATEGORY = HOST + "/user!queryStyle";

    /**
     * 上传文件接口
     */
    public static final String UPLOAD_FILE = HOST + "/file!upload";

    /**
     * 发布商品
     */
    public static final String PUBLISH_PRODUCT = HOST + "/user!addProduct";

    /**
     * 商品更新
     */
    public static final String EDIT_PRODUCT = HOST + "/user!editProduct";

    /**
     * 默认币种
     */
    public static final String SET_USER_CURRENCY = HOST + "/user!userModify";

    /***
     * 搜索
     */
    public static final String SEARCH_QUERY = HOST + "/user!queryProduct";

    /**
     * 关注接口
     */
    public static final String FOCUS = HOST + "/user!focus";

    /***
     * 商品详情
     */
    public static final String QUERY_PRODUCT_DETAIL = HOST + "/user!queryProductDetail";

    /***
     * 关注商品
     */
    public static final String ATTENTION = HOST + "/user!focusProduct";

    /***
     * 查询我的关注
     */
    public static final String MY_ATTENTION = HOST + "/user!queryFsShop";

    /***
     * 查询我的收藏
     */
    public static final String MY_FAVORITE_PRODUCTS = HOST + "/user!queryFsProduct";

    /**
     * 意见反馈
     */
    public static final String FEEDBACK = HOST + "/user!suggest";

    /**
     * 举报
     */
    public static final String REPORT = HOST + "/user!report";

    /**
     * 极光推送设置别名
     */
    public static final String PUSH_ALIAS = HOST + "/user!pushAlias";

    /**
     * 我的粉丝
     */
    public static final String MY_VERMICELLI = HOST + "/user!fansList";

    /**
     * 查询消息列表
     */
    public static final String GET_MESSAGES = HOST + "/user!getMessage";

    /**
     * 签名key
     */
    private final static String key = "SIGN_KEY_PLACEHOLDER";

    /**
     * Mutates the caller's map, which must not be null. city and mobile are set to empty strings
     * only when absent, so caller values are kept. source, timestamp and digest are always
     * overwritten.
     */
    public static void setCommonParams(HashMap<String, String> params) {
        String timeStamp = getTimestamp();
        if(!params.containsKey("city")){
            params.put("city", "");
        }
        if(!params.containsKey("mobile")){
            params.put("mobile","");
        }

        params.put("source","1");
        params.put("timestamp", timeStamp);
        params.put("digest", getSign(timeStamp));
    }

    public static String getTimestamp() {
        // Produces fourteen digits of year, month, day, hour, minute and second in the device's
        // default time zone. A new formatter is made on each call, so no SimpleDateFormat instance
        // is shared between threads.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return dateFormat.format(new Date());
    }

    /**
     * 计算digest
     */
    public final static String getSign(String timestamp) {
        // The string hashed is the key, then the timestamp, then the key again. The result is 32
        // lowercase hex characters.
        return digest(new StringBuffer(key).append(timestamp).append(key).toString());
    }


    public final static String digest(String aValue) {
        try {
            MessageDigest digest = MessageDigest.getInstance("md5");
            // Hashes the UTF-8 bytes of the input, so the digest does not depend on the platform
            // charset.
            digest.update(aValue.getBytes("utf-8"));
            return toHexString(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 or UTF-8 is unavailable. The input is then returned unhashed, so
        // callers get the plain string instead of an exception.
        return aValue;
    }

    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    private static String toHexString(byte[] digest) {
        int len = digest.length;
        StringBuilder sb = new StringBuilder(len * 2);
        for (int i = 0; i < len; i++) {
            // Masking with 0xf0 before the unsigned shift removes sign extension. Byte 0xFF (-1)
            // gives index 15 for 'f', and 0x3C gives '3' then 'c', high nibble first.
            sb.append(HEX_DIGITS[(digest[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[digest[i] & 0xf]);
        }
        return sb.toString().toLowerCase();
    }
}
