/*
 * Holds the callback type reporting a third-party login's union id and request type.
 */
package com.obvaro.user;

public class UnionLoginInnerClass {
	/** 三方登录后的回调接口 */
	public interface LoginCallback {
		void onLogin(String unionId, int requestType);
	}
}
