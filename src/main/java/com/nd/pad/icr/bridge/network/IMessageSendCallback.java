package com.nd.pad.icr.bridge.network;

/** <p>Title: IMessageSendCallback </p>
 * <p>在使用异步发送数据时可以通过定义该类实现Callback功能</p>
 * */
public interface IMessageSendCallback {
    /**
     * <div>描述: 发送操作完成时会回调此方法，
     * isSuccess为true表示发送操作成功，
     * 否则为发送操作失败</div>
     * @param isSuccess  发送操作是否成功
     * @param errorCode 错误码
     */
    void onSendComplete(boolean isSuccess, int errorCode);
    /**
     * <div>描述: 发送数据超时时会回调此方法</div>
     */
    void onTimeOut();
}
