/*
 * Holds one request from the page, filled by Gson from its JSON; a key missing from the JSON
 * leaves its field null, and with only getters the object is not changed after parsing.
 */
package org.prineno.apps.dh.js;

/**
 * The page's JSON request, read with Gson: each field is named as its JSON key.
 */
public class JSCallRequestBean {

    /**
     * These three fields pick what kind of request, login or payment the page asks for.
     */
    private String type;
    private String thirdAuthorizationType;
    private String payType;
    /**
     * Alipay order parameters, each read from the JSON key with the same ali_ prefixed name.
     */
    private String ali_appId;
    private String ali_charset;
    private String ali_method;
    private String ali_signType;
    private String ali_version;
    private String ali_timestamp;
    private String ali_bizContent;
    private String ali_notifyUrl;
    private String ali_sign;
    /**
     * WeChat pay parameters, read from the JSON keys with the same wx_ prefixed names.
     */
    private String wx_appId;
    private String wx_noncestr;
    private String wx_package;
    private String wx_partnerid;
    private String wx_sign;
    private String wx_timestamp;
    private String wx_prepayid;
    private String scope;
    private String key;
    private String value;
    /**
     * shareUrl, shareTitle and shareText fill both the WeChat share card and the QQ share Bundle
     * in BusinessActivity.
     */
    private String shareChannel;
    private String shareUrl;
    private String shareTitle;
    private String shareText;
    /**
     * callDownLoadFile parses this with Uri.parse and names the saved file after its last path
     * segment.
     */
    private String fileUrl;

    public String getType() {
        return type;
    }

    public String getThirdAuthorizationType() {
        return thirdAuthorizationType;
    }

    public String getPayType() {
        return payType;
    }

    public String getAli_appId() {
        return ali_appId;
    }

    public String getAli_charset() {
        return ali_charset;
    }

    public String getAli_method() {
        return ali_method;
    }

    public String getAli_signType() {
        return ali_signType;
    }

    public String getAli_version() {
        return ali_version;
    }

    public String getAli_timestamp() {
        return ali_timestamp;
    }

    public String getAli_bizContent() {
        return ali_bizContent;
    }

    public String getAli_notifyUrl() {
        return ali_notifyUrl;
    }

    public String getAli_sign() {
        return ali_sign;
    }

    public String getWx_appId() {
        return wx_appId;
    }

    public String getWx_noncestr() {
        return wx_noncestr;
    }

    public String getWx_package() {
        return wx_package;
    }

    public String getWx_partnerid() {
        return wx_partnerid;
    }

    public String getWx_sign() {
        return wx_sign;
    }

    public String getWx_timestamp() {
        return wx_timestamp;
    }

    public String getWx_prepayid() {
        return wx_prepayid;
    }

    public String getScope() {
        return scope;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getShareChannel() {
        return shareChannel;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareText() {
        return shareText;
    }

    public String getFileUrl() {
        return fileUrl;
    }
}
