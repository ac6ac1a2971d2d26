/*
 * Profile of one user mapped by Jackson. It holds location code and name pairs, identity and
 * verification images, counters, the follow flag and favorite products, plus the inherited success
 * fields. Most fields have setters. userName, realName, idCard, idCardPic, the three counters and
 * favorites have getters only.
 */
package com.obvaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用户信息，也是个人中心的返回
 */
public class UserVO extends CommonReturnTemple implements Serializable {

	private int userId;
	private String userName;
	private String email;
	private String nick;
	private String realName;
	private String mobile;
	private String logo;
	private String personalDesc;
	/**
	 * Each location level is stored twice: a code field and a matching Name field for display, set
	 * independently through their own setters.
	 */
	private String city;
	private String cityName;
	private String pro;
	private String proName;
	private String country;
	private String countryName;
	private String idCard;
	private String idCardPic;
	/** 名片 **/
	private String kaPic;
	/** 营业执照 **/
	private String yyCardPic;
	/** 1为已认证的店铺 **/
	private int isRz;
	/** 发布数 **/
	private int countFb;
	/** 关注数 **/
	private int countGz;
	/** 粉丝数 **/
	private int countFs;
	/** 当前用户是否关注了该用户，1为已关注 **/
	@JsonProperty("isFocus")
	private int isFocus;
	/** 关注的商品 **/
	private ArrayList<ProductDetail> favorites;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getRealName() {
		return realName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getPersonalDesc() {
		return personalDesc;
	}

	public void setPersonalDesc(String personalDesc) {
		this.personalDesc = personalDesc;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getPro() {
		return pro;
	}

	public void setPro(String pro) {
		this.pro = pro;
	}

	public String getProName() {
		return proName;
	}

	public void setProName(String proName) {
		this.proName = proName;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getIdCard() {
		return idCard;
	}

	public String getIdCardPic() {
		return idCardPic;
	}

	public String getKaPic() {
		return kaPic;
	}

	public void setKaPic(String kaPic) {
		this.kaPic = kaPic;
	}

	public String getYyCardPic() {
		return yyCardPic;
	}

	public void setYyCardPic(String yyCardPic) {
		this.yyCardPic = yyCardPic;
	}

	public int getIsRz() {
		return isRz;
	}

	public void setIsRz(int isRz) {
		this.isRz = isRz;
	}

	public int getCountFb() {
		return countFb;
	}

	public int getCountGz() {
		return countGz;
	}

	public int getCountFs() {
		return countFs;
	}

	public boolean isFocus() {
		// Only exactly 1 counts as followed; 0 or any other value reads as false.
		return isFocus == 1;
	}

	/** 关注状态取反 **/
	public void changeFocus() {
		// Flips the flag locally with no request: 1 becomes 0, and every other value, such as 0 or
		// 2, becomes 1, so isFocus() then returns the opposite of before.
		isFocus = isFocus == 1 ? 0 : 1;
	}

	public ArrayList<ProductDetail> getFavorites() {
		// Returns the field's own list, so changes made by the caller affect this object.
		return favorites;
	}
}
