package com.obvaro.activity;

import android.app.Application;

import com.chat.DemoHelper;
import com.easemob.easeui.utils.MessageSetting;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obvaro.user.UserManager;
import com.obvaro.util.Configure;
import com.obvaro.util.SettingUtil;

/**
 * Sets up the app's shared services once per process, before any activity runs.
 */
public class GiftedApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // 缓存目录等配置最先初始化，后面的语言和用户都从缓存中读取
        Configure.initConfigure(this);
        SettingUtil.initLanguage(this);
        MessageSetting.init(this);
        Fresco.initialize(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // Runs here so that DemoHelper is initialised before any screen or chat callback calls its
        // accessors, whose checkInit would otherwise throw.
        DemoHelper.getInstance().init(this);
        UserManager.initUser();
    }
}
