/*
 * Read-only upload result: one url string next to the inherited success flag and description.
 */
package com.obvaro.uploadmodel;

import com.obvaro.model.CommonReturnTemple;

import java.io.Serializable;

/**
 * 上传文件的返回：文件的访问地址
 */
public class UploadFile extends CommonReturnTemple implements Serializable {

	private String url;

	public String getUrl() {
		return url;
	}
}
