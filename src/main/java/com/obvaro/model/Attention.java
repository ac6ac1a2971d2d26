package com.obvaro.model;

/**
 * Plain holder. headUrl is left null by the constructor.
 */
public class Attention {
	public String headUrl;
	public String mNmae;

	public Attention(String name) {
		mNmae = name;
	}
}
