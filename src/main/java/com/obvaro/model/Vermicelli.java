/*
 * Carries a count and a list of UserVO entries from a response. Jackson maps the JSON keys size
 * and list onto size and userVOs.
 */
package com.obvaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

public class Vermicelli extends CommonReturnTemple implements Serializable {

	@JsonProperty("size")
	private int size;
	@JsonProperty("list")
	private ArrayList<UserVO> userVOs;
	

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public ArrayList<UserVO> getUserVOs() {
		return userVOs;
	}

	public void setUserVOs(ArrayList<UserVO> userVOs) {
		this.userVOs = userVOs;
	}

}
