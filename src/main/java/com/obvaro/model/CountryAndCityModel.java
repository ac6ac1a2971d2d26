/*
 * One place, as a code plus a display name. When used as a response, it is instead a page of
 * places under the JSON key list, with the count under size, mapped by Jackson.
 */
package com.obvaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 国家、省或城市；作为返回时list为当前页，size为总记录数
 */
public class CountryAndCityModel extends CommonReturnTemple implements Serializable {

	private String code;
	private String name;
	@JsonProperty("size")
	private int size;
	/**
	 * The entries are instances of this same class, so each entry also has its own size and list
	 * fields.
	 */
	@JsonProperty("list")
	private ArrayList<CountryAndCityModel> cityModels;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSize() {
		return size;
	}

	public ArrayList<CountryAndCityModel> getCityModels() {
		return cityModels;
	}
}
