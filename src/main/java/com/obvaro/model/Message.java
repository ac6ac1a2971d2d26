/*
 * Message text, or, as a response, a page of messages under the JSON key list. One class serves
 * both the page and its entries.
 */
package com.obvaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 消息；作为返回时list为当前页，size为总记录数
 */
public class Message extends CommonReturnTemple implements Serializable {

	private String content;
	@JsonProperty("size")
	private int size;
	@JsonProperty("list")
	private ArrayList<Message> messages;

	public String getContent() {
		return content;
	}

	public int getSize() {
		return size;
	}

	public ArrayList<Message> getMessages() {
		return messages;
	}
}
