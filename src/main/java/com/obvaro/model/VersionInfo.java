/*
 * Read-only upgrade response: a description text and a download URL, plus the inherited success
 * fields.
 */
package com.obvaro.model;

import java.io.Serializable;

/**
 * 版本升级信息
 */
public class VersionInfo extends CommonReturnTemple implements Serializable {

	private String description;
	private String downloadUrl;

	public String getDescription() {
		return description;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}
}
