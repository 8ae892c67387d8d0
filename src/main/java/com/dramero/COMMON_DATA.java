/*
 * Holds app-wide static state read and written from elsewhere: a permission list naming coarse
 * location, the session cookie, the current user, adverts and two page URLs. queryUser posts a
 * mobile number to app/queryUser.action through HTTPUtil and copies fields of the reply's data
 * object into a new User.
 */
package com.dramero;

import com.dramero.bean.Advert;
import com.dramero.util.HTTPUtil;
import com.dramero.util.HttpRequestionState;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.message.BasicNameValuePair;

public class COMMON_DATA {
    public static String[] BLUE_PERMISSIONS =  new String[]{
                    "android.permission.ACCESS_COARSE_LOCATION"
            };
    public static String strCookie;

    public static User myUserInfo = new User();
    
    public static List<Advert> listAvert;
    
    public static String functionUrl;
    
    public static String aboutUrl;
	/**
	 * Returns null when the request state is false or when reading any field throws, such as on a
	 * missing key, so callers get either a fully filled User or none.
	 */
	public static User queryUser(String mobile) {
		List<BasicNameValuePair> requestData = new ArrayList<BasicNameValuePair>();
		requestData.add(new BasicNameValuePair("mobile", mobile));
		HttpRequestionState queryState = HTTPUtil.HTTPRequstionWrapper(
				"app/queryUser.action", requestData, false);
		if (queryState.getState()) {
			String data = "";
			try {
				User user=new User();
				data = queryState.jsonObject.getJSONObject("data").getString(
						"mobile");
				user.setUsername(data);

				data = queryState.jsonObject.getJSONObject("data").getString(
						"name");
				user.setNick(data);

				data = queryState.jsonObject.getJSONObject("data").getString(
						"headUrl");
				if (StringUtils.isEmpty(data)) {
					user.avatar="";
				} else {
					if (data.contains("http://")) {
						user.avatar=data;
					} else {
						user.avatar = "http://" + ChatSDK.Instance().getServerIp()	+ ":55555/" + data;
					}
				}
				
				data = queryState.jsonObject.getJSONObject("data").getString(
				"bgUrl");
				// The background URL follows the same three cases as the avatar.
				if (StringUtils.isEmpty(data)) {
					user.bgUrl="";
				} else {
					if (data.contains("http://")) {
						user.bgUrl=data;
					} else {
						user.bgUrl = "http://" + ChatSDK.Instance().getServerIp()	+ ":55555/" + data;
					}
				}
				
				data = queryState.jsonObject.getJSONObject("data").getString("sex");
				user.sex=data;
				
				data = queryState.jsonObject.getJSONObject("data").getString(
						"signature");
				user.sign=data;
				
				// Region ids are stored as returned; CardMessageBody turns them into area text.
				user.countryId = queryState.jsonObject.getJSONObject("data").getString("countryId");
	            user.provinceId = queryState.jsonObject.getJSONObject("data").getString("provinceId");
	            user.cityId = queryState.jsonObject.getJSONObject("data").getString("cityId");
				return user;
			} catch (Throwable e) {
				return null;
			}
		} else {
			return null;
		}
	}
}
