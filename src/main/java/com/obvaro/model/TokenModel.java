/*
 * Carries an access token and optional client credentials, which Jackson maps from the snake_case
 * keys access_token, client_id and client_secret.
 */
package com.obvaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class TokenModel extends CommonReturnTemple implements Serializable {
	@JsonProperty("access_token")
	public String accessToken;
	/** 不用必填的字段 **/
	@JsonProperty("client_id")
	public String clientId;
	@JsonProperty("client_secret")
	public String clientSecret;
}
