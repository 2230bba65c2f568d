/*
 * The page side of the native bridge. XWalkWebView serves this file for the bridge script URL
 * (WebViewUtil.filterBridgeUrl). Each object that IBridge.injectToJs(name, object) registers is
 * called through the "AndroidInterface" object: AndroidInterface.invokeMethod(name, method, json)
 * runs the @JsMethod method(INativeContext, JSONObject) and returns its result as a string.
 * JsEventCenter.triggerEvent(name, json) calls NativeInterface.triggerEvent(name, json) here.
 *
 *   var icr = NativeInterface.require('IcrJsBridge');
 *   icr.getAppVersion({});                          // {version: "..."}
 *   NativeInterface.addEventListener('ScreenShotCallback', function (data) { ... });
 */
(function (win) {
    if (win.NativeInterface) {
        return;
    }
    var listeners = {};

    function parse(text) {
        if (typeof text !== 'string' || text === '') {
            return text;
        }
        try {
            return JSON.parse(text);
        } catch (e) {
            return text;
        }
    }

    function callNative(name, method, params) {
        return parse(win.AndroidInterface.invokeMethod(name, method, JSON.stringify(params || {})));
    }

    win.NativeInterface = {
        callNative: callNative,
        require: function (name) {
            return new Proxy({}, {
                get: function (target, method) {
                    return function (params) {
                        return callNative(name, method, params);
                    };
                }
            });
        },
        addEventListener: function (name, callback) {
            (listeners[name] = listeners[name] || []).push(callback);
        },
        removeEventListener: function (name, callback) {
            var list = listeners[name] || [];
            if (list.indexOf(callback) >= 0) {
                list.splice(list.indexOf(callback), 1);
            }
        },
        triggerEvent: function (name, data) {
            var list = (listeners[name] || []).slice();
            var value = parse(data);
            for (var i = 0; i < list.length; i++) {
                list[i](value);
            }
        }
    };
})(window);
