/*
 * Finds concrete subclasses of a base activity type by scanning the installed APK. findClasses
 * opens the APK's dex file, walks every entry name, and loads each class whose name falls under
 * the package prefix through the thread's context class loader. getClassesInPackage then keeps
 * only classes assignable to the base type that are not abstract. It also turns I/O and
 * class-loading failures into error logs. On any failure it returns an empty list, since the
 * exception leaves findClasses before the filter loop runs.
 */
package com.nd.pad.icr.utils;

import com.nd.pad.icr.model.activities.common.BaseClassAct;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.smartcan.frame.util.AppContextUtils;

import dalvik.system.DexFile;
import dalvik.system.PathClassLoader;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * 反射相关的工具类
 */
public final class ReflectionUtils {

    /**
     * Shared tag array so every log line from this class carries the reflection tag prefix.
     */
    private static final LogTag[] TAG = {LogTag.UTILS_REFLECTION};

    private ReflectionUtils() {
    }

    /**
     * 获取指定包下的所有类（包括子包）中，继承于指定基类的非抽象类
     * @param packagePath 指定的包名称（如：com.nd.pad.icr）
     * @param baseClass 指定的基类（如：BaseClassName.class）
     * @return 返回对应包、基类的具体类列表
     */
    public static List<Class> getClassesInPackage(String packagePath, Class<BaseClassAct> baseClass) {
        List<Class> resultClasses = new ArrayList<>();

        if (baseClass == null) {
            LogUtils.e(TAG, "传入的基类为空");
            return resultClasses;
        }

        try {
            List<Class> classes = findClasses(packagePath);
            for (Class clazz : classes) {
                // isAssignableFrom also matches the base class itself, so the abstract check is
                // what keeps an abstract base out. Interfaces report the abstract modifier too, so
                // they are excluded.
                if (baseClass.isAssignableFrom(clazz) && !Modifier.isAbstract(clazz.getModifiers()) ) {
                    resultClasses.add(clazz);
                }
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "扫描类失败，错误原因：" + e.getMessage(), e);
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, "找不到目标类，错误原因：" + e.getMessage(), e);
        }
        return resultClasses;
    }

    /**
     * 获取指定包下的所有类
     * @param packageName 包名
     * @return 该软件中的目标类列表
     */
    public static List<Class> findClasses(String packageName)
            throws IOException, ClassNotFoundException {
        List<Class> classes = new ArrayList<>();

        // A blank package name yields an empty list without opening the APK.
        if (ObjectUtils.isBlank(packageName)) {
            LogUtils.dNoSave(TAG, "请求扫描的包名为空");
            return classes;
        }

        PathClassLoader classLoader = (PathClassLoader) Thread.currentThread()
                .getContextClassLoader();
        // sourceDir is the path of the installed APK, which is the file whose dex entries are
        // listed.
        String path = AppContextUtils.getContext().getApplicationInfo().sourceDir;
        LogUtils.dNoSave(TAG, "扫描" + path + "获取所有类");
        DexFile dex = new DexFile(path);
        try {
            Enumeration<String> entries = dex.entries();
            while (entries.hasMoreElements()) {
                String entry = entries.nextElement();
                // The trailing dot makes "a.b" match "a.b.X" and "a.b.c.Y" but not "a.bc.Z".
                // Nested classes such as "a.b.Outer$Inner" also match.
                if (entry.startsWith(packageName + ".")) {
                    // loadClass does not run static initializers, so scanning does not execute the
                    // loaded classes' code.
                    Class<?> entryClass = classLoader.loadClass(entry);
                    classes.add(entryClass);
                }
            }
        } finally {
            // The dex file is closed even when loadClass throws partway through the entries.
            dex.close();
        }
        return classes;
    }

}
