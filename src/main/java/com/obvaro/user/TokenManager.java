/*
 * Keeps the current token in a static field after fetching it from the server. A successful
 * response is stored in memory and written to a cache file, and deleteToken clears both. loadToken
 * is asynchronous, so getTokenModel keeps returning null, or the previous token, until the
 * callback has run.
 */
package com.obvaro.user;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.obvaro.cache.CacheManager;
import com.obvaro.model.TokenModel;
import com.obvaro.network.NetWorkCallBack;
import com.obvaro.network.NetWorkHelper;
import com.obvaro.network.NetWorkRequest;
import com.obvaro.util.Configure;

public final class TokenManager {
    private static final String TOKEN_CACHE_FILENAME = "tokenInfo.pro";

    /**
     * Null until a successful load and after deleteToken.
     */
    private static TokenModel tokenModel;

    public static void loadToken() {
        // Needs Configure.application, so Configure.initConfigure must have run first; the
        // response is parsed into a TokenModel through the TypeReference.
        new NetWorkRequest(Configure.application).jacksonMethodRequest(NetWorkHelper.GETTOKEN, null,
                new TypeReference<TokenModel>() {
                }, new NetWorkCallBack() {
                    @Override
                    public void onSuccess(Object response) {
                        TokenModel tokenModel = (TokenModel) response;
                        // A null response or one whose isSuccess is false leaves the previous
                        // token in place.
                        if (tokenModel != null && tokenModel.isSuccess()) {
                            TokenManager.tokenModel = tokenModel;
                            CacheManager.writeObject(tokenModel, TOKEN_CACHE_FILENAME);
                        }
                    }

                    // Network failures are ignored, and the token stays as it was.
                    @Override
                    public void onFaile(VolleyError error) {
                    }
                });
    }

    public static void deleteToken() {
        tokenModel = null;
        CacheManager.deleteObject(TOKEN_CACHE_FILENAME);
    }

    public static TokenModel getTokenModel() {
        return tokenModel;
    }
}
