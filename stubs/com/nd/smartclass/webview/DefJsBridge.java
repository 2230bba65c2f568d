package com.nd.smartclass.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.nd.smartcan.frame.js.INativeContext;
import com.nd.smartcan.frame.js.annotation.JsMethod;
import com.nd.smartclass.webview.webinterface.AbsActivity;
import com.nd.smartclass.webview.webinterface.IBridge;
import com.nd.smartclass.webview.webinterface.IJsAccessControl;
import com.nd.smartclass.webview.webinterface.IWebViewContainer;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;

/**
 * Stand-in for the maker's default JS bridge, written from its callers. XWalkWebView adds it to
 * the page as "AndroidInterface"; the bridge objects given to injectToJs are reached through it:
 * invokeMethod(name, method, jsonArgs) calls one of their @JsMethod methods with the args as a
 * JSONObject on the main thread and answers its result as text (JSON text for a JSONObject), or
 * null for none or an error. The page-side script is assets/mafwebview/NativeInterface.js.
 */
public class DefJsBridge implements IBridge {
    private static final String TAG = "DefJsBridge";
    private final Map<String, Object> mBridges = new ConcurrentHashMap<String, Object>();
    private final INativeContext mNativeContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public DefJsBridge(IWebViewContainer container, final AbsActivity activity, IJsAccessControl accessControl) {
        mNativeContext = new INativeContext() {
            @Override
            public Context getContext() {
                return activity.getContext();
            }
        };
    }

    @Override
    public void injectToJs(String name, Object bridge) {
        mBridges.put(name, bridge);
    }

    @JavascriptInterface
    public String invokeMethod(String name, String methodName, String jsonArgs) {
        final Object bridge = mBridges.get(name);
        final Method method = findJsMethod(bridge, methodName);
        if (method == null) {
            Log.w(TAG, "no @JsMethod " + name + "." + methodName);
            return null;
        }
        try {
            final JSONObject args = TextUtils.isEmpty(jsonArgs) ? new JSONObject() : new JSONObject(jsonArgs);
            FutureTask<Object> call = new FutureTask<Object>(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    return method.invoke(bridge, mNativeContext, args);
                }
            });
            if (Looper.myLooper() == Looper.getMainLooper()) {
                call.run();
            } else {
                mMainHandler.post(call);
            }
            Object result = call.get();
            return result == null ? null : result.toString();
        } catch (Exception e) {
            Log.w(TAG, name + "." + methodName + " failed", e);
            return null;
        }
    }

    private static Method findJsMethod(Object bridge, String methodName) {
        if (bridge != null) {
            for (Method method : bridge.getClass().getMethods()) {
                if (method.getName().equals(methodName) && method.isAnnotationPresent(JsMethod.class)) {
                    return method;
                }
            }
        }
        return null;
    }
}
