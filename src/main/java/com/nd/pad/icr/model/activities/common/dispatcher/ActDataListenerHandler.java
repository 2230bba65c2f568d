/*
 * Pairs a class activity with the data listener it returned, so the data dispatcher can check
 * whether that activity is still active before forwarding later transfer callbacks. It defines no
 * equals or hashCode, so each instance is a distinct entry in a hash set.
 */
package com.nd.pad.icr.model.activities.common.dispatcher;

import com.nd.pad.icr.bridge.network.IDataReceivedListener;
import com.nd.pad.icr.model.activities.common.BaseClassAct;

/**
 * 活动与其数据接收监听器的绑定
 */
public final class ActDataListenerHandler {
    private BaseClassAct mActivity;
    private IDataReceivedListener mListener;

    public ActDataListenerHandler(BaseClassAct activity, IDataReceivedListener listener) {
        this.mActivity = activity;
        this.mListener = listener;
    }

    public BaseClassAct getActivity() {
        return mActivity;
    }

    public void setActivity(BaseClassAct activity) {
        this.mActivity = activity;
    }

    public IDataReceivedListener getListener() {
        return mListener;
    }

    public void setListener(IDataReceivedListener listener) {
        this.mListener = listener;
    }

}
