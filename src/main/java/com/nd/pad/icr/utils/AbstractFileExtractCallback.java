package com.nd.pad.icr.utils;

import com.nd.pad.icr.exception.IcrException;

/**
 * 封装的各种类资源文件化过程中的回调函数
 * 
 */
public interface AbstractFileExtractCallback extends IExtractCallback {

    /**
     * 开始解压时，回调函数
     * @param size
     */
    public void onExtractStart(Object size);

    /**
     * 对文件化过程中出现错误时的回调方法.
     * @param icrException 文件化过程中的异常
     */
    public void onFail(IcrException icrException, String tag, Object file);
    
    /**
     * 完成解压功能时回调. 注意：该方法中的tag是子类实现后传进来的，格式为：子类类名(标识唯一性的标识符号)
     * @param tag 主要用于判断该方法是由哪个实例回调
     * @param file 解压成功的文件
     */
    void onExtractFinish(String tag, Object file);
}
