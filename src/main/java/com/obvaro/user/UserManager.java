/*
 * Keeps the logged-in user in a static field, persists it to a cache file, and ties login state to
 * the chat service and TokenManager. setUserVO and initUser both store the user, log into chat and
 * fetch a token. setUserVO skips the chat login when registering. loginOut undoes all of this by
 * clearing memory, the chat session, the cache file and the token.
 */
package com.obvaro.user;

import android.text.TextUtils;

import com.chat.DemoHelper;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.obvaro.cache.CacheManager;
import com.obvaro.model.UserVO;

public final class UserManager {

	public static final String CHAT_PASSWORD = "HELLOWC";

	private static final String USERINFO_CACHE_FILENAME = "userinfo.pro";

	private static UserVO userVO;

	public static boolean isLogin() {
		// Only the presence of userVO counts; chat login and token loading may still be pending or
		// may have failed.
		return userVO != null;
	}

	public static void loginOut() {

		userVO = null;
		EMChatManager.getInstance().logout();

		CacheManager.deleteObject(USERINFO_CACHE_FILENAME);

		// 清空token
		TokenManager.deleteToken();
	}

	public static UserVO getUserVO() {
		return userVO;
	}

	/**
	 * With isRegister true the user is still saved and a token is fetched, but no chat login
	 * happens.
	 */
	public static void setUserVO(UserVO userVO, boolean isRegister) {
		UserManager.userVO = userVO;
		saveUserToFile();
		if (!isRegister)
			loginChat();
		TokenManager.loadToken();
	}

	public static void saveUserToFile() {
		CacheManager.writeObject(userVO, USERINFO_CACHE_FILENAME);
	}

	public static void initUser() {
		Object object = CacheManager.readObject(USERINFO_CACHE_FILENAME);
		// The instanceof check rejects a missing cache file as well as a cached object of another
		// type.
		if (object != null && object instanceof UserVO) {
			userVO = (UserVO) object;
			loginChat();
			TokenManager.loadToken();
		}
	}

	public static String getChatUserName(String userName){
		userName=userName.replace('@','_');
		userName=userName.replace('.', '_');
		return userName;
	}

	private static void loginChat() {
		// The user name is preferred and the email is the fallback when it is empty; only names
		// containing '@' are rewritten, so a plain name keeps its dots.
		String chatName = userVO.getUserName();
		if (TextUtils.isEmpty(chatName)) {
			chatName = userVO.getEmail();
		}
		if (chatName.contains("@")) {
			chatName = getChatUserName(chatName);
		}
		final String currentChatName = chatName;
		// Every account logs into chat with the same CHAT_PASSWORD constant.
		EMChatManager.getInstance().login(chatName, CHAT_PASSWORD, new EMCallBack() {//回调
			@Override
			public void onSuccess() {
				DemoHelper.getInstance().setCurrentUserName(currentChatName);// 保证和下面的要一致
				DemoHelper.getInstance().registerGroupAndContactListener();
				DemoHelper.getInstance().getUserProfileManager().updateCurrentUserNickName(UserManager.userVO.getNick());
				// The chat nick is set to the converted login name, while the profile nick above
				// uses the user's own nick.
				EMChatManager.getInstance().updateCurrentUserNick(currentChatName);
				EMGroupManager.getInstance().loadAllGroups();//加载群组
				EMChatManager.getInstance().loadAllConversations();//加载会话列表
				DemoHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();
			}
			// Chat login errors are ignored, and the user stays logged in locally.
			@Override
			public void onError(int code, String message) {

			}

			@Override
			public void onProgress(int progress, String status) {

			}
		});
	}
}
