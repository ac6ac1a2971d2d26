/*
 * Base of each response model shown. Its getters and setters expose the success flag and the
 * result description that every subclass inherits.
 */
package com.obvaro.model;

import java.io.Serializable;

/**
 * 所有接口返回的公共部分：是否成功及结果描述
 */
public class CommonReturnTemple implements Serializable {

	private boolean success;

	private String resultDesc;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getResultDesc() {
		return resultDesc;
	}

	public void setResultDesc(String resultDesc) {
		this.resultDesc = resultDesc;
	}
}
