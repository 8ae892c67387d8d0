/*
 * Carries a contact's name card, with mobile, name, avatar URL, sex, area and signature, as a chat
 * message body of type NAMECARD. getContent fills a caller's message JSON for sending, passing
 * name and signature through CastUtil.bytesToHexString, while getBody4Record returns the same
 * fields unencoded as a string for storage. With EncryptType.SIMPLE both hand the card JSON to
 * ChatSDK.encryptMessage; other types keep it as plain JSON.
 */
package com.dramero;

import android.annotation.TargetApi;
import android.os.Build;

import com.dramero.Message.EncryptType;
import com.dramero.Message.Type;
import com.dramero.db.AreaInfoWapper;
import com.dramero.util.CastUtil;

import org.json.JSONObject;

public class CardMessageBody extends MessageBody{
	private String name = "";// 名字
	private String mobile = "";// 手机号码
	private String headUrl = "";// 头像路径
	private String sex = ""; // 性别
	private String signature = ""; // 个性签名
	private String area = "";

	public CardMessageBody(User user) {
		this.name = user.getNick();
		this.mobile = user.getUsername();
		this.headUrl = user.getAvatar();
		this.sex = user.sex;
		this.signature = user.sign;
		// The area text is looked up from the user's country, province and city ids rather than
		// copied.
		this.area=AreaInfoWapper.getInstance().getAddress(user.countryId, user.provinceId, user.cityId);
	}

	public CardMessageBody(String mobile,String name,String headUrl,String sex,String area,String signature) {
		this.name = name;
		this.mobile = mobile;
		this.headUrl = headUrl;
		this.sex = sex;
		this.area=area;
		this.signature = signature;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void getContent(EncryptType encryptType, JSONObject object) {
		try {
			object.put("type", "MsgBody");
			
			JSONObject contentObj = new JSONObject();
			contentObj.put("type", "CARD");
			contentObj.put("content", mobile);
			// getBytes uses the platform default charset, so the encoded text depends on it;
			// getBody4Record keeps the name as plain text.
			contentObj.put("name", CastUtil.bytesToHexString(this.name.getBytes()));
			contentObj.put("headUrl", headUrl);
			contentObj.put("sex",sex);
			contentObj.put("area",area);
			contentObj.put("signature", CastUtil.bytesToHexString(this.signature.getBytes()));
			if (encryptType == EncryptType.NOENCRYPT) {
				object.put("body", contentObj);
			}
			if (encryptType == EncryptType.SIMPLE) {
				// If encryption throws, the error is swallowed and, for SIMPLE, no body is put
				// into the object.
				try{
					object.put("body", ChatSDK.Instance().encryptMessage(contentObj.toString()));
				}catch(Throwable e){
					;
				}
			} else {
				object.put("body", contentObj);
			}
			
		} catch (Throwable e) {
		}

	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public String getBody4Record(EncryptType encryptType) {
		
		// Any exception, including one from encryption, makes the method return an empty string.
		try {
			JSONObject contentObj = new JSONObject();
			contentObj.put("type", "CARD");
			contentObj.put("content", mobile);
			contentObj.put("name", this.name);
			contentObj.put("headUrl", headUrl);
			contentObj.put("sex",sex);
			contentObj.put("area",area);
			contentObj.put("signature", this.signature);
			if (encryptType == EncryptType.NOENCRYPT) {
				return contentObj.toString();
			}
			if (encryptType == EncryptType.SIMPLE) {
				return ChatSDK.Instance().encryptMessage(contentObj.toString());
			} else {
				return contentObj.toString();
			}
		} catch (Throwable e) {
		}
		return "";
	}


	@Override
	public Type getMessageBodyType() {
		return Type.NAMECARD;
	}
	
	public String getName() {
		return name;
	}

	public String getMobile()
	{
		return mobile;
	}
	
	public String getArea() {
		return area;
	}

	public String getSex()
	{
		return sex;
	}
	
	public String getSignature()
	{
		return signature;
	}
	
	public String getHeadUrl()
	{
		return headUrl;
	}
}
