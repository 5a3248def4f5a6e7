/*
 * Process-wide registry with two independent lookups. bind(Class...) records each class's declared
 * methods under its simple name and then the method name. bind(JbINativeMethodProvider...) records
 * provider objects under their provider name. getMethod and getProvider read those maps and return
 * null on a miss. For each key the first registration wins, and later binds with the same key are
 * ignored.
 */
package cn.sytalor.jbridge.manager;

import android.support.v4.util.ArrayMap;

import cn.sytalor.jbridge.interfaces.JbINativeMethodProvider;

import java.lang.reflect.Method;

public class JbProviderMethod2JsManager {
    /**
     * volatile makes the double-checked locking in getInstance hand other threads a fully
     * constructed instance.
     */
    private static volatile JbProviderMethod2JsManager sInstance;

    /**
     * Outer key is the class's simple name and inner key is the method name. Classes from
     * different packages that share a simple name therefore collide.
     */
    private ArrayMap<String, ArrayMap<String, Method>> mMethodMap;
    private ArrayMap<String, JbINativeMethodProvider> mProviderMap;

    private JbProviderMethod2JsManager() {
        mMethodMap = new ArrayMap<>();
        mProviderMap = new ArrayMap<>();
    }

    public static JbProviderMethod2JsManager getInstance() {
        if (sInstance == null) {
            synchronized (JbProviderMethod2JsManager.class) {
                if (sInstance == null) {
                    sInstance = new JbProviderMethod2JsManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Null entries are skipped, and a class whose simple name is already bound is skipped
     * entirely. getDeclaredMethods includes private methods but not inherited ones. Overloads
     * share one name key, so only the last one iterated is kept.
     */
    public void bind(Class<?>... cls) {
        for (Class<?> cl : cls) {
            if (cl == null) {
                continue;
            }
            // key: 类名
            if (!mMethodMap.containsKey(cl.getSimpleName())) {
                ArrayMap<String, Method> methodMap = new ArrayMap<>();
                for (Method method : cl.getDeclaredMethods()) {
                    // key : 方法名
                    methodMap.put(method.getName(), method);
                }
                mMethodMap.put(cl.getSimpleName(), methodMap);
            }
        }
    }

    /**
     * Returns null when the class name was never bound or the class has no method with that name.
     */
    public Method getMethod(String className, String methodName) {
        if (mMethodMap.containsKey(className)) {
            // key : 方法名
            ArrayMap<String, Method> methodMap = mMethodMap.get(className);
            if (methodMap.containsKey(methodName)) {
                return methodMap.get(methodName);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Keeps the first provider per getProviderName(); later ones with the same name are dropped. A
     * null element throws a NullPointerException when getProviderName is called.
     */
    public void bind(JbINativeMethodProvider... args) {
        for (JbINativeMethodProvider arg : args) {
            if (mProviderMap != null && !mProviderMap.containsKey(arg.getProviderName())) {
                mProviderMap.put(arg.getProviderName(), arg);
            }
        }
    }

    /**
     * Returns null for a name no provider was bound under.
     */
    public JbINativeMethodProvider getProvider(String className) {
        if (mProviderMap != null && mProviderMap.containsKey(className)) {
            return mProviderMap.get(className);
        } else {
            return null;
        }
    }

}
