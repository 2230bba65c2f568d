package com.nd.pad.iclassroom.subjectivity;

/**
 * 配置信息，主要是分类组织widget跟JS之间通信的事件、回调与消息
 */
public final class ActionConfig {

    /**
     * 事件，由JS主动触发
     * widget提供对外相关接口
     */
    public static class Event {

        /**
         * 关闭窗口
         */
        public static final String EVENT_CLOSE_WIN = "event_close_win";

        /**
         * 提交
         */
        public static final String EVENT_SUBMIT = "event_submit";

        /**
         * 清空笔迹
         */
        public static final String EVENT_CLEAN_STROKE = "event_clean_stroke";

        /**
         * 删除笔迹
         */
        public static final String EVENT_WRITER_DELETE = "event_writer_delete";

        /**
         * 拍照
         */
        public static final String EVENT_PHOTO_TOGGLE = "event_photo_toggle";

        /**
         * 录音
         */
        public static final String EVENT_AUDIO_START = "event_audio_start";

        /**
         * 录音中断或停止
         */
        public static final String EVENT_AUDIO_STOP = "event_audio_stop";

        /**
         * 删除录音文件
         */
        public static final String EVENT_AUDIO_DELETE = "event_audio_delete";

        /**
         * 删除照片
         */
        public static final String EVENT_PHOTO_DELETE = "event_photo_delete";


        /**
         * 提交状态的改变
         */
        public static final String EVENT_TO_SEND_STATE = "event_to_send_state";

        /**
         * 点击写字响应事件
         */
        public static final String EVENT_WRITER_TOGGLE = "event_writer_toggle";

        /**
         * 释放相机（拍照关闭,index）
         */
        public static final String EVENT_RELEASE_CAMERA = "event_release_camera";

        /**
         * 文本面板显示隐藏事件
         */
        public static final String EVENT_TEXT_PANEL_TOGGLE = "event_text_panel_toggle";
    }

    /**
     * 系统消息，由widget主动推送，初始加载完成之后需要先获取状态字段
     */
    public static class Message {

        /**
         * 状态改变
         */
        public static final String MESSAGE_STATE_CHANGE = "message_state_change";

    }

    /**
     * 返回消息，提交数据的时候业务系统返回的数据
     */
    public static class Callback {

        /**
         * 照片数据回调
         */
        public static final String CALLBACK_PHOTO_DATA = "callback_photo_data";

        /**
         * 录音数据回调
         */
        public static final String CALLBACK_AUDIO_DATA = "callback_audio_data";

        /**
         * 笔迹数据回调
         */
        public static final String CALLBACK_WRITER_DATA = "callback_writer_data";

        /**
         * 提交状态回调
         */
        public static final String CALLBACK_SUBMIT = "callback_submit";

        /**
         * 文本输入（输入时改变，输入后提交）
         */
        public static final String CALLBACK_TEXT_INPUT = "callback_text_input";

        /**
         * 收到返回至主页面的命令
         */
        public static final String CALLBACK_REUTRN_MAINVIEW = "callback_return_mainview";

        /**
         * 显示信息提示框
         */
        public static final String CALLBACK_SHOW_MESSAGEBOX = "callback_show_messagebox";
    }
}
