/*
 * Holds a display name set at construction and a public head image URL.
 */
package com.obvaro.model;

public class Attention {
	public String headUrl;
	public String mName;

	public Attention(String name) {
		mName = name;
	}
}
