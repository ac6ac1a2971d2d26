/*
 * Serializable pair of a URL and a description, with plain accessors.
 */
package com.obvaro.model;

import java.io.Serializable;

public class UrlVO implements Serializable {

	private String proUrl;

	private String proDesc;

	public UrlVO() {
	}

	public UrlVO(String proUrl, String proDesc) {
		this.proUrl = proUrl;
		this.proDesc = proDesc;
	}

	/**
	 * The URL-only constructor sets the description to an empty string, while the no-argument
	 * constructor leaves both fields null.
	 */
	public UrlVO(String proUrl) {
		this.proUrl = proUrl;
		this.proDesc = "";

	}

	public String getProUrl() {
		return proUrl;
	}

	public void setProUrl(String proUrl) {
		this.proUrl = proUrl;
	}

	public String getProDesc() {
		return proDesc;
	}

	public void setProDesc(String proDesc) {
		this.proDesc = proDesc;
	}

}
