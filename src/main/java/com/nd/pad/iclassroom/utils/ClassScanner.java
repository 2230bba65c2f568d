/*
 * Lists the fully qualified class names from the app's own dex file whose package name contains a
 * given text.
 */
package com.nd.pad.iclassroom.utils;

import android.content.Context;

import dalvik.system.DexFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * 扫描当前APK中指定包名下的类
 */
public class ClassScanner {

    /**
     * 获取指定包名下的类名称
     */
    public static List<String> doScan(Context context, String packagePath) {
        com.nd.pad.iclassroom.core.LogUtils.d("doScan, packagePath = " + packagePath, true);
        List<String> list = new ArrayList<String>();
        if (StringUtil.isEmpty(packagePath)) {
            return list;
        }

        DexFile df = null;
        try {
            String codePath = context.getPackageCodePath();
            df = new DexFile(codePath);//通过DexFile查找当前的APK中可执行文件
            Enumeration<String> enumeration = df.entries();//获取df中的元素  这里包含了所有可执行的类名 该类名包含了包名+类名的方式
            while (enumeration.hasMoreElements()) {//遍历
                String className = enumeration.nextElement();
                // The package is everything before the last dot, and contains() is a substring
                // test, so "utils" also matches "com.nd.pad.iclassroom.utils" and any deeper
                // package.
                String packageName = className.substring(0, className.lastIndexOf("."));
                if (packageName.contains(packagePath)) {//判断是否是指定包名下的
                    list.add(className);
                }

            }

        } catch (IOException e) {
            // On an I/O error, the names collected so far are still returned.
            e.printStackTrace();
        } finally {
            // The dex file is closed in every case once it was opened.
            if (df != null) {
                try {
                    df.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }
}
