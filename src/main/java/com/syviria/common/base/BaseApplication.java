/*
 * Stores the running application in a static field on creation, then enables ARouter logging and
 * debug mode before initializing ARouter with it.
 */
package com.syviria.common.base;

import android.app.Application;
import android.support.multidex.MultiDexApplication;

import com.alibaba.android.arouter.launcher.ARouter;

public class BaseApplication extends MultiDexApplication {

    public static Application INSTANCE;

    @Override
    public void onCreate() {
        super.onCreate();
        INSTANCE = this;
        ARouter.openLog();  // 开启ARouter的日志
        ARouter.openDebug();
        ARouter.init(this);

    }
}
