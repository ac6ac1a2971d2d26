/*
 * A category or tag mapped by Jackson. The same class also serves as the page wrapper, so items
 * and page fields share one type, plus the success fields from CommonReturnTemple.
 */
package com.obvaro.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 分类或标签；作为返回时list为当前页，size为总记录数
 */
public class Category extends CommonReturnTemple implements Serializable {

	private int id;
	private String name;
	/** 是否被选中，只在界面中使用 **/
	@JsonIgnore
	private boolean choosed;
	@JsonProperty("size")
	private int size;
	@JsonProperty("list")
	private ArrayList<Category> categories;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isChoosed() {
		return choosed;
	}

	/**
	 * Written by CategoryAdapater when the row's CheckBox is clicked.
	 */
	public void setChoosed(boolean choosed) {
		this.choosed = choosed;
	}

	public int getSize() {
		return size;
	}

	public ArrayList<Category> getCategories() {
		return categories;
	}
}
