/*
 * Plain holder of profile strings; unlike the other entities here, it does not implement
 * Serializable.
 */
package com.cytenix.chatoa.domain;

/**
 * 个人信息实体
 */
public class FriendInfo {
    public String headUrl;
    public String bgUrl;
    public String name;
    public String sex;
    public String mobile; //手机号码
    public String countryId; //国家id
    public String cityId; //城市id
    public String provinceId; //省id
    public String sign; //个性签名
}
