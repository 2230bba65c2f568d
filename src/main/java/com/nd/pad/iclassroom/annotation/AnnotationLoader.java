/*
 * Builds a lookup from action names to annotated methods by reflection. loader asks ClassScanner
 * for the class names under a folder, keeps the classes carrying @Controller, and records each of
 * their @Action methods as an ActionInvoke in one static map. getActionInvoke then reads that map,
 * so lookups find nothing until loader has run. Running loader again adds to the map and never
 * clears it.
 */
package com.nd.pad.iclassroom.annotation;

import android.content.Context;

import com.nd.pad.iclassroom.core.LogUtils;
import com.nd.pad.iclassroom.utils.ClassScanner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 注解加载器, 注解在类上就是 controller 注解在方法上就是action
 * <p/>
 * 通过注解扫描机制把 ACTION 装入invokes中
 */
public class AnnotationLoader {

    private static Map<String, ActionInvoke> invokes = new HashMap<String, ActionInvoke>();

    /**
     * 扫描指定包下的类，加载其中的@Controller类及@Action方法
     * @param context
     * @param folder
     */
    public static void loader(Context context, String folder) {
        LogUtils.d("loader start. ", true);
        long start = System.currentTimeMillis();

        // The scanner returns fully qualified class names; getControllerClass accepts null or an
        // empty list and returns an empty list for them.
        List<String> list = ClassScanner.doScan(context, folder);

        List<Class> clazzs = getControllerClass(list);
        // The elapsed time covers scanning and filtering only, because the registration loop below
        // runs after it is taken.
        long end = System.currentTimeMillis();
        LogUtils.d("loader success, Controller size " + clazzs.size() + ", use time " + (end - start), true);
        if (clazzs.size() > 0) {
            for (Class clazz : clazzs) {
                loadController(clazz);
            }
        }
    }

    /**
     * 根据事件名称，获取到对应的真实调用方法
     *
     * @param eventName
     * @return
     */
    public static ActionInvoke getActionInvoke(String eventName) {
        // Returns null for a name that was never registered, or if loader has not run yet.
        return invokes.get(eventName);
    }

    /**
     * 从list中获取到所有带@Controller注解的类
     *
     * @param list
     * @return
     */
    private static List<Class> getControllerClass(List<String> list) {
        List<Class> clazzs = new ArrayList<Class>();
        if (list != null && list.size() > 0) {
            for (String path : list) {
                try {
                    // Class.forName also initializes the class, so static initializers run for
                    // every scanned class, including those without @Controller. A class that
                    // cannot be found is printed and skipped, and the scan continues.
                    Class clazz = Class.forName(path);
                    // Only works because Controller has RUNTIME retention; with any other
                    // retention getAnnotation would return null here.
                    Controller controller = (Controller)clazz.getAnnotation(Controller.class);
                    if (controller != null) {
                        clazzs.add(clazz);
                    }
                }
                catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return clazzs;
    }

    /**
     * 把这个 经过扫描的类中，所有的@Action方法都缓存到invokes中
     *
     * @param clazz
     */
    private static void loadController(Class clazz) {
        String pathClass = clazz.getName();
        LogUtils.d("loadController, class path:" + pathClass, true);
        // getDeclaredMethods covers private methods too, but only those declared in this class and
        // not inherited ones.
        Method[] methods = clazz.getDeclaredMethods();
        for (Method m : methods) {
            ActionInvoke invoke = loadAction(m);
            if (invoke != null) {
                LogUtils.d("loadController, method name:" + m.getName() + "()", true);
                invoke.pathClass = pathClass;
                invoke.method = m;
                invoke.clazz = clazz;
                invokes.put(invoke.actionName, invoke);
            }
        }
    }

    /**
     * 获取到满足@action的调用，并且把事件名称放到invoke中去
     *
     * @param m
     * @return
     */
    private static ActionInvoke loadAction(Method m) {
        ActionInvoke invoke = null;
        // A method without @Action yields null, which loadController skips.
        Action action = (Action)m.getAnnotation(Action.class);
        if (action != null) {
            invoke = new ActionInvoke();
            invoke.actionName = action.actionName();
        }
        return invoke;
    }
}
