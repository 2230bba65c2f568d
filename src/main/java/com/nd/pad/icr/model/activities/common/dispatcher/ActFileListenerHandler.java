/*
 * Holds a class activity together with the file-receive listener it supplied; both can be replaced
 * through setters. It defines no equals or hashCode, so two holders with the same pair still count
 * as different objects in hash collections.
 */
package com.nd.pad.icr.model.activities.common.dispatcher;

import com.nd.pad.icr.bridge.network.IFileReceiveListener;
import com.nd.pad.icr.model.activities.common.BaseClassAct;

/**
 * 活动与其文件接收监听器的绑定
 */
public final class ActFileListenerHandler {
    private BaseClassAct mActivity;
    private IFileReceiveListener mListener;

    public ActFileListenerHandler(BaseClassAct activity, IFileReceiveListener listener) {
        this.mActivity = activity;
        this.mListener = listener;
    }

    public BaseClassAct getActivity() {
        return mActivity;
    }

    public void setActivity(BaseClassAct activity) {
        this.mActivity = activity;
    }

    public IFileReceiveListener getListener() {
        return mListener;
    }

    public void setListener(IFileReceiveListener listener) {
        this.mListener = listener;
    }

}
