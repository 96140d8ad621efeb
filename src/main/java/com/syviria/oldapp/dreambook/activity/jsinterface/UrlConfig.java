/*
 * Builds web page URLs that carry the logged-in user's identity as query parameters.
 * userLoginConfig and wordLink both read the login user id from MXRDBManager, look up that user's
 * device id through DBUserManager, and take the app-wide UUID from MainApplication. They then
 * append the same block of userId, deviceId, uid, deviceUnique, culture, vip and v parameters.
 * wordLink also splices encrypted fields onto the url before that block, while userNoLoginConfig
 * reads no user data. All values are joined by plain string concatenation.
 */
package com.syviria.oldapp.dreambook.activity.jsinterface;

import com.syviria.common.manages.UserCacheManage;
import com.syviria.oldapp.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;

import java.util.Locale;

public class UrlConfig {
    /**
     * 针对所有带参数userid和deviceId的URL
     */

    public static String userLoginConfig(String url, boolean isExtParams) {
        // The device id is looked up with the same user id turned into a string, so deviceId
        // always belongs to the userId sent alongside it.
        int userId = MXRDBManager.getInstance(MainApplication
                .getApplication()).getLoginUserID();
        String deviceId = DBUserManager.getInstance().getDeviceId(MainApplication
                .getApplication(), String.valueOf(userId));
        String deviceUnique = ((MainApplication) MainApplication
                .getApplication()).getUUID();
        StringBuffer stringBuffer = new StringBuffer(url);

        // The block opens with "?", so it starts a new query on url. uid repeats userId. culture
        // is "zh-cn" only when the default locale equals Locale.CHINA (zh_CN) exactly; zh_TW or
        // en_US both give "en-us".
        stringBuffer.append("?").append("userId=").append(userId)
                .append("&").append("deviceId=").append(deviceId)
                .append("&").append("uid=").append(userId)
                .append("&").append("deviceUnique=").append(deviceUnique)
                .append("&").append("culture=").append(Locale.CHINA.equals(Locale.getDefault()) ? "zh-cn" : "en-us")
                .append("&").append("vip=").append(UserCacheManage.get().getVipFlag())
                .append("&").append("v=").append(MXRConstant.CURRENT_VERSION);
        return stringBuffer.toString();
    }

    /**
     * 用户评论链接：
     * 传加密后的userid/deviceid/platform/username&user_id=用户id
     */
    public static String wordLink(String url) {
        int userId = MXRDBManager.getInstance(MainApplication
                .getApplication()).getLoginUserID();
        String deviceId = DBUserManager.getInstance().getDeviceId(MainApplication
                .getApplication(), String.valueOf(userId));
        String deviceUnique = ((MainApplication) MainApplication
                .getApplication()).getUUID();
        String userNickName = DBUserManager.getInstance().getUserName(MainApplication
                .getApplication(), userId + "");
        // For url "U" and userId 42 this yields "U-e1-e2-e3-e4&user_id=42", where e1 to e4 are the
        // encrypted id, device id, the literal "android" and the nickname. The id also stays in
        // plain form after user_id.
        String finalURL = String.format
                (
                        "%s-%s-%s-%s-%s&user_id=%s",
                        url,
                        Cryption.encryptionToStr(userId + "", true),
                        Cryption.encryptionToStr(deviceId, true),
                        Cryption.encryptionToStr("android", true),
                        Cryption.encryptionToStr(userNickName, true),
                        userId
                );

        StringBuffer stringBuffer = new StringBuffer(finalURL);
        // This is the same parameter block as in userLoginConfig, but it is joined with "&"
        // because the formatted string already ends inside a query.
        stringBuffer.append("&").append("userId=").append(userId)
                .append("&").append("deviceId=").append(deviceId)
                .append("&").append("uid=").append(userId)
                .append("&").append("deviceUnique=").append(deviceUnique)
                .append("&").append("culture=").append(Locale.CHINA.equals(Locale.getDefault()) ? "zh-cn" : "en-us")
                .append("&").append("vip=").append(UserCacheManage.get().getVipFlag())
                .append("&").append("v=").append(MXRConstant.CURRENT_VERSION);
        return stringBuffer.toString();
    }

    /**
     * Used when no login is involved: it only appends the fixed "?nologin=no" flag.
     */
    public static String userNoLoginConfig(String url) {
        StringBuffer stringBuffer = new StringBuffer(url);
        stringBuffer.append("?nologin=no");
        return stringBuffer.toString();
    }

}
