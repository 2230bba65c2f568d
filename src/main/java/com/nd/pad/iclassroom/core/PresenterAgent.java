package com.nd.pad.iclassroom.core;

import android.view.View;

import java.util.List;

// APP提供的能力
public interface PresenterAgent {

    /**
     * 在View被销毁时, 需要做一些操作, 如取消定时器, 网络请求
     */
    void onDestroy();

    /**
     *     对外提供根View结点
     */
    View getView();

    /**
     *     对外提供findViewById
     */
    View findViewById(int resId);

    /**
     *     对外提供layout
     */
    int getLayoutId();

    /**
     *     对外提供Presenter所有事件监听名称list<String>
     * @return list<String>
     */
    List<String> getEventNameList();
    /**
     *     对外提供Presenter所有message监听名称list<String>
     * @return list<String>
     */
    List<String> getMessageNameList();

    /**
     * 是否可见
     * @param visible
     */
    void setVisibility(boolean visible);

    /**
     * BasePresenter.create calls this on the view group's thread after inflation, with data that
     * may be null.
     */
    void onCreate(PresenterData data);

    /**
     * 在创建研究件之前调用
     */
    void onBefore();
}
