/*
 * Paged product response: Jackson maps the JSON list to ProductDetail entries and size to the
 * count. Setters let code build or change a page too.
 */
package com.obvaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商品分页列表，size为总记录数
 */
public class Products extends CommonReturnTemple implements Serializable {

	@JsonProperty("size")
	private int size;
	@JsonProperty("list")
	private ArrayList<ProductDetail> productDetails;

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public ArrayList<ProductDetail> getProductDetails() {
		return productDetails;
	}

	public void setProductDetails(ArrayList<ProductDetail> productDetails) {
		this.productDetails = productDetails;
	}
}
