/*
 * Base lifecycle for presenters hosted in a parent ViewGroup. create() records the parent and
 * application context, runs onBefore, gives the instance a random id registered with
 * PresenterManager, scans annotations in getScanPackage, parses the JSON data, posts layout
 * inflation and onCreate to the parent's queue, and subscribes to the event names from
 * getEventNameList. destroy() runs onDestroy, unsubscribes those names, posts removal of the root
 * view and unregisters the id. Incoming events and messages from every instance go to one shared
 * static MessageDispatcher.
 */
package com.nd.pad.iclassroom.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nd.pad.iclassroom.annotation.AnnotationLoader;
import com.nd.pad.iclassroom.message.MessageDispatcher;
import com.nd.pad.iclassroom.message.MessageManager;
import com.nd.pad.iclassroom.utils.JsonUtil;
import com.nd.pad.module.event.EventReceiver;
import com.nd.pad.module.presenter.IPresenter;
import com.nd.pad.module.presenter.IProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter需要继承此类
 */
public abstract class BasePresenter implements PresenterAgent, IPresenter{

    /**
     * Static, so every presenter instance dispatches through the same dispatcher rather than one
     * of its own.
     */
    private static final MessageDispatcher dispatcher = new MessageDispatcher();

    /**由create()传入的data解析得到，可能为null*/
    PresenterData presenterData;

    /**
     * 研究件是否可以见
     *
     * @param isVisible
     */
    @Override
    public abstract void setVisibility(boolean isVisible);

    /**
     *
     * @return presenterData
     */
    public PresenterData getPresenterData() {
        return presenterData;
    }

    public String getStudentId() {
        // Returns an empty string, not null, when presenterData is null.
        return presenterData != null? presenterData.getStudentId() : "";
    }

    /**
     * 使用uuid，保证生成的presenterId 唯一
     */
    private String UUID;
    /**
     * 研究件的view
     */
    private View mRoot;
    /**
     *  研究件父对象
     */
    protected ViewGroup mViewGroup;
    /**
     *  研究件的application context
     */
    protected Context mContext;
    /**
     *  研究件ID
     * @return String
     */
    public final String getPresenterId() {
        return UUID;
    }


    @Override
    public View getView() {
        return mRoot;
    }

    @Override
    public View findViewById(int resid) {
        // Requires the inflation posted by create() to have run with a positive layout id; until
        // then, or with no layout, mRoot is null.
        return mRoot.findViewById(resid);
    }

    /**
     *  研究件扫描注解的包名
     *
     * ex : com.nd.pad.iclassroom.module.test.code
     * @return 包名
     */
    protected abstract String getScanPackage();

    /**
     *
     * @param runnable 执行主线程
     */
    protected void runOnUiThread(Runnable runnable) {
        // Posts through mRoot once inflated, otherwise through the parent view group.
        View host = mRoot != null ? mRoot : mViewGroup;
        // mViewGroup is set in create(), so this needs create() to have been called before it.
        host.post(runnable);
    }

    @Override
    public void onBefore() {}

    /**
     * 从父布局中移除自身的view
     */
    protected final void removeMyself() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The checks make removal a no-op when no layout was inflated.
                if (mViewGroup != null && mRoot != null) {
                    LogUtils.d("removeMyself, uuid = " + UUID, true);
                    mViewGroup.removeView(mRoot);
                }
            }
        });
    }

    /**
     * create Presenter
     *
     * @param viewGroup
     * @param data JSON格式的PresenterData
     */
    @Override
    public final void create(final ViewGroup viewGroup, String data) {
        mViewGroup = viewGroup;
        // The application context is kept, while inflation and annotation scanning below use the
        // parent's own context.
        mContext = viewGroup.getContext().getApplicationContext();
        onBefore();

        // A new id is made on each create; putPresenter also makes this presenter the manager's
        // current one.
        UUID = java.util.UUID.randomUUID().toString();
        LogUtils.d("Presenter create, presenterId = " + UUID + ", data = " + data, true);
        PresenterManager.getInstance().putPresenter(UUID, this);

        // 扫描 code 目录下的注解
        String packname = getScanPackage();
        AnnotationLoader.loader(viewGroup.getContext(), packname);

        /*  将data解析为PresenterData  */
        presenterData = JsonUtil.toObject(PresenterData.class, data);
        /*
         //    有layoutID时加载布局并添加到父对象中
        */
        final int resid = getLayoutId();
        // Posted, so inflation and onCreate run after create() returns, and the event listeners
        // registered below are already active before onCreate runs.
        viewGroup.post(new Runnable() {

            @Override
            public void run() {
                // A layout id of zero or less skips inflation, but onCreate is still called.
                if (resid > 0) {
                    LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                    mRoot = inflater.inflate(resid, null);
                    viewGroup.addView(mRoot);
                }
                onCreate(presenterData);
            }
        });

        /*
        //    收集需要订阅的事件名称
        */
        List<String> list = getEventNameList();
        if(list != null && list.size() > 0) {
            // The names are kept so destroy() can unregister exactly the list that was registered.
            eventNames.addAll(list);
            registerListener(list);
        }
    }

    @Override
    public final void destroy() {
        LogUtils.d("destroy ", true);
        // onDestroy runs before unsubscribing and view removal, so a subclass can still receive
        // events and reach its views while cleaning up.
        onDestroy();
        if (!eventNames.isEmpty()) {
            unRegisterListener(eventNames);
        }
        // Removal is posted, so the view leaves its parent only after destroy() has returned.
        removeMyself();
        PresenterManager.getInstance().removePresenter(UUID);
    }

    // Event -  begin
    @Override
    public void onDestroy() {}

    private List<String> eventNames = new ArrayList<String>(6);
    private List<String> messageNames = new ArrayList<String>(6);

    @Override
    public final void onReceive(String eventName, String eventData) {
        // String events go to dispatcherEvent, while byte messages arrive through eventReceier and
        // go to dispatcherMessage.
        dispatcher.dispatcherEvent(eventName, eventData);
    }

    private EventReceiver eventReceier = new EventReceiver() {
        @Override
        public void onReceive(String eventType, byte[] eventData) {
            // The bytes are decoded with the platform default charset before dispatch.
            dispatcher.dispatcherMessage(eventType, new String(eventData));
        }
    };

    @Override
    public final void setProcessor(IProcessor iProcessor) {
        LogUtils.d("setProcessor ", true);
        MessageManager.getInstance().initIProcessor(iProcessor);
    }

    /**
     * 订阅本地的消息
     *
     * @param eventNames 事件列表
     */
    private void registerListener(List<String> eventNames) {

        LogUtils.d("registerListener list json = " + JsonUtil.toString(eventNames), true);

        // The same eventReceier instance is passed to register and unregister, so the two calls
        // refer to one listener.
        MessageManager.getInstance().registerListener(eventNames, eventReceier);
    }

    private void unRegisterListener(List<String> eventNames) {
        LogUtils.d("unRegisterListener. ", true);
        MessageManager.getInstance().unRegisterListener(eventNames, eventReceier);
    }
    // Event -- end
}
