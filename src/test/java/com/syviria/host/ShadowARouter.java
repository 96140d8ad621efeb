package com.syviria.host;

import android.app.Application;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The host's part of ARouter under Robolectric: on a device the app's process starts once, so
 * ARouter initialises once; here each test starts a new application in the same process, and
 * ARouter would keep the first one (and start activities from it). Each init therefore starts
 * afresh with the application that asks.
 */
@Implements(className = "com.alibaba.android.arouter.launcher.ARouter")
public class ShadowARouter {

    @Implementation
    protected static void init(Application application) throws ClassNotFoundException {
        ClassLoader loader = ShadowARouter.class.getClassLoader();
        ReflectionHelpers.setStaticField(Class.forName("com.alibaba.android.arouter.launcher.ARouter", false, loader), "hasInit", false);
        ReflectionHelpers.setStaticField(Class.forName("com.alibaba.android.arouter.launcher._ARouter", false, loader), "hasInit", false);
        reflector(ARouterReflector.class).init(application);
    }

    @ForType(className = "com.alibaba.android.arouter.launcher.ARouter")
    interface ARouterReflector {
        @Static
        @Direct
        void init(Application application);
    }
}
