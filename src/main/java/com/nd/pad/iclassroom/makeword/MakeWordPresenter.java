/*
 * Builds a handwriting answer panel inside a host view group and routes host messages and
 * event-center events either to that panel or to a MessageDispatcher. create parses the JSON
 * entity, posts the layout inflation to the UI thread and registers one receiver for five event
 * names; destroy unregisters the same names and removes the view. When an entity exists and its
 * client is neither TeacherMobile nor ProjectionMobile, the full writing UI is wired: popups
 * change the shared pen tool, thickness and color fields, and setPenStatus pushes all three to the
 * canvas. Otherwise the layout is inflated but kept invisible. setProcessor must run before
 * callbacks that send through processor.
 */
package com.nd.pad.iclassroom.makeword;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nd.pad.iclassroom.makeword.batches.ReceiveState;
import com.nd.pad.iclassroom.makeword.entity.CanvasImage;
import com.nd.pad.iclassroom.makeword.entity.ParseStrokeData;
import com.nd.pad.iclassroom.makeword.entity.PresenterEntity;
import com.nd.pad.iclassroom.makeword.entity.SendDataToProjectorNative;
import com.nd.pad.iclassroom.makeword.entity.WriterAnswerEntity;
import com.nd.pad.iclassroom.makeword.popup.ClearPopupWindow;
import com.nd.pad.iclassroom.makeword.popup.PenChoicePopupWindow;
import com.nd.pad.iclassroom.makeword.utils.LogUtils;
import com.nd.pad.icr.plugins.SmartHandWriting;
import com.nd.pad.icr.plugins.WritingStateListener;
import com.nd.pad.module.event.EventCenterT;
import com.nd.pad.module.event.EventReceiver;
import com.nd.pad.module.presenter.IPresenter;
import com.nd.pad.module.presenter.IProcessor;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MakeWordPresenter implements IPresenter {
    /**
     * Set from the "draw" message and read later on the UI thread to enable or disable the three
     * toolbar buttons.
     */
    private boolean isEdit = true;

    private WriterPanel writerPanel;
    private IProcessor processor;
    private TextView txtTip;
    private View view;

    private ViewGroup rootView;

    /**
     * Set by the first onWriting callback and never reset here, so startWriteCallback and the
     * WRITING status go out only once per presenter.
     */
    private boolean isWriting = false;

    private SmartHandWriting handCanvas;

    /**
     * Default pen: pen tool, thickness 8, opaque black in ARGB; all three are reapplied together
     * by setPenStatus.
     */
    private SmartHandWriting.Tools currentPen = SmartHandWriting.Tools.TOOL_PEN;
    private int currentThickness = 8;
    private int currentColor = 0xFF000000;

    private MessageDispatcher mDispatcher;

    private PresenterEntity presenterEntity;

    private ImageView mWriteModeChoice;
    ImageView mWritePenMode;
    ImageView mWriteClear;

    PenChoicePopupWindow mPenChoiceWindow;
    ClearPopupWindow mClearWindow;
    String examId = "";

    /**
     * Pixel margins for the writing panel, parsed from the entity strings; both stay 0 when the
     * entity string is empty.
     */
    private int marginTop =0;
    private int marginBottom =0;

    /**
     * Reference to this presenter for use inside the anonymous classes, where this would mean the
     * inner object.
     */
    MakeWordPresenter presenter;

    private int randomNum;

    @Override
    public void create(final ViewGroup viewGroup, String entityStr) {
        presenter = this;
        rootView = viewGroup;
        mDispatcher = new MessageDispatcher();
        Random rand = new Random();
        // nextInt(99) yields 0 to 98; the value is only written to a log line.
        randomNum = rand.nextInt(99);

        // Stored files are cleared on every create, before the entity is read.
        DataStorge.getStorge().clearAllFile();

        // entityStr must be non-null; an empty string leaves presenterEntity null, examId empty
        // and both margins 0.
        if (!entityStr.isEmpty()) {
            LogUtils.d("PresenterEntity str = " + entityStr, true);
            presenterEntity = JSON.parseObject(entityStr, PresenterEntity.class);
            examId = presenterEntity.getLessonId();
            String mTop = presenterEntity.getMarginTop();
            String mBottom = presenterEntity.getMarginBottom();

            // An empty string maps to 0, otherwise parseInt is used, so "40" gives a 40-pixel top
            // margin and non-numeric text throws NumberFormatException.
            marginTop = mTop.isEmpty() ? 0 : Integer.parseInt(mTop);
            marginBottom = mBottom.isEmpty() ? 0:Integer.parseInt(mBottom);
        }
        // getClient must be non-null here, since equals is called on it; a null entity falls to
        // the hidden-view branch.
        if((presenterEntity != null) && !(presenterEntity.getClient().equals("TeacherMobile")) && !(presenterEntity.getClient().equals("ProjectionMobile"))) {
            // Posted so that view work runs on the UI thread; removing any earlier view first
            // keeps repeated create calls from stacking layouts.
            viewGroup.post(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        rootView.removeView(view);
                        view = null;
                    }

                    LayoutInflater mLayoutInflate = LayoutInflater.from(viewGroup.getContext());
                    view = mLayoutInflate.inflate(R.layout.makeword_main, null);
                    viewGroup.addView(view);

                    writerPanel = (WriterPanel) view.findViewById(R.id.writer_canvas_panel);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
                    params.topMargin= marginTop;
                    params.bottomMargin = marginBottom;
                    writerPanel.setLayoutParams(params);

                    txtTip = (TextView) view.findViewById(R.id.makeword_switch_tip);
                    mWriteModeChoice = (ImageView) view.findViewById(R.id.makeword_model_choice);
                    // The tag holds the mode flag and starts false. First click: isPenModel false,
                    // button selected, panel set to false, the "on" icon shown, tag flipped to
                    // true; the second click reverses each step.
                    mWriteModeChoice.setTag(false);
                    mWriteModeChoice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean isPenModel = (boolean) v.getTag();

                            mWriteModeChoice.setSelected(!isPenModel);
                            writerPanel.setIsPenModel(isPenModel);

                            txtTip.setText(isPenModel ? "推开即可手写":"手写已开启");
                            mWriteModeChoice.setImageResource(isPenModel ? R.drawable.icon_hand_write_off_1 : R.drawable.icon_hand_write_on_1);
                            v.setTag(!isPenModel);
                        }
                    });

                    mWritePenMode = (ImageView) view.findViewById(R.id.write_pen_mode);
                    mWritePenMode.setImageResource(R.drawable.icon_pen_s_on);
                    mWritePenMode.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opening or closing the pen popup also force-closes the clear popup,
                            // so at most one popup is shown.
                            penChoiceToggle(false);
                            clearToggle(true);
                        }
                    });
                    // Each popup choice stores the new value in its field and then reapplies tool,
                    // thickness and color together, returning the icons to the pen-active state.
                    mPenChoiceWindow = new PenChoicePopupWindow(rootView.getContext());
                    mPenChoiceWindow.setOnPenModeChangeListener(new PenChoicePopupWindow.OnPenModeChangeListener() {
                        @Override
                        public void onColorChange(int color) {
                            currentColor = color;
                            setPenStatus();
                            mWritePenMode.setImageResource(R.drawable.icon_pen_s_on);
                            mWriteClear.setImageResource(R.drawable.selector_btn_clear);
                        }

                        @Override
                        public void onThicknessChange(int thickness) {
                            currentThickness = thickness;
                            setPenStatus();
                            mWritePenMode.setImageResource(R.drawable.icon_pen_s_on);
                            mWriteClear.setImageResource(R.drawable.selector_btn_clear);
                        }

                        @Override
                        public void onToolChange(SmartHandWriting.Tools tool) {
                            currentPen = tool;
                            setPenStatus();
                            mWritePenMode.setImageResource(R.drawable.icon_pen_s_on);
                            mWriteClear.setImageResource(R.drawable.selector_btn_clear);
                        }
                    });
                    mWriteClear = (ImageView) view.findViewById(R.id.write_clear);
                    mWriteClear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Mirror of the pen button: toggles the clear popup and force-closes
                            // the pen popup.
                            clearToggle(false);
                            penChoiceToggle(true);
                        }
                    });
                    mClearWindow = new ClearPopupWindow(rootView.getContext());
                    mClearWindow.setClearModeSelectListener(new ClearPopupWindow.ClearModeSelectListener() {
                        @Override
                        public void clearAll() {
                            // Clear-all does not touch the canvas here; it asks the host through
                            // processor to show a message box, so processor must already be set.
                            processor.sendMessage("showMessageBox","{}");
                        }

                        @Override
                        public void clear(SmartHandWriting.Tools tool) {
                            currentPen = tool;
                            setPenStatus();
                            mWritePenMode.setImageResource(R.drawable.selector_write_pen_choice);
                            mWriteClear.setImageResource(R.drawable.icon_clear_s_on);
                        }

                        @Override
                        public void unClear() {
                            setPenStatus();
                        }
                    });
                    handCanvas = (SmartHandWriting) view.findViewById(R.id.writer_canvas);
                    // The page is drawn transparent so content behind the panel stays visible.
                    handCanvas.setPageTransparency(true);
                    handCanvas.setWritingStateListener(new WritingStateListener() {
                        @Override
                        public void onPageEmpty(boolean isEmpty) {
                        }
                        @Override
                        public void onWriting(boolean state) {
                            LogUtils.d("onWriting state = " + state, true);
                            String studentId=presenterEntity.getUserID();
                            mClearWindow.dismiss();
                            mWriteClear.setSelected(false);
                            mPenChoiceWindow.dismiss();
                            mWritePenMode.setSelected(false);

                            saveState();

                            if (!isWriting) {
                                isWriting = true;
                                processor.sendMessage("startWriteCallback", "{}");
                                MessageSender.getSender().sendAnswerStatusChanged(studentId, examId, ReceiveState.WRITING.getState());
                            }
                        }
                    });
                    // An image is added only when it is present with a non-empty URL, at its
                    // stored left and top.
                    if(presenterEntity.getImage() != null && !presenterEntity.getImage().getUrl().isEmpty()){
                        CanvasImage image = presenterEntity.getImage();
                        handCanvas.addImage(image.getUrl(),image.getLeft(),image.getTop(),0);
                    }
                    // Applies the initial pen fields once the canvas exists.
                    setPenStatus();
                }
            });
        } else {
            // Used when there is no entity or the client is TeacherMobile or ProjectionMobile:
            // only the canvas and button references are kept, and writerPanel, txtTip and both
            // popups stay null.
            viewGroup.post(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        rootView.removeView(view);
                        view = null;
                    }

                    LayoutInflater mLayoutInflate = LayoutInflater.from(viewGroup.getContext());
                    view = mLayoutInflate.inflate(R.layout.makeword_main, null);
                    viewGroup.addView(view);
                    view.setVisibility(View.INVISIBLE);
                    mWriteModeChoice = (ImageView) view.findViewById(R.id.makeword_model_choice);
                    mWritePenMode = (ImageView) view.findViewById(R.id.write_pen_mode);
                    mWriteClear = (ImageView) view.findViewById(R.id.write_clear);
                    handCanvas = (SmartHandWriting) view.findViewById(R.id.writer_canvas);
                }
            });
        }
        // These names must match the list in destroy, or unregistering would leave the receiver
        // attached.
        List<String> eventNames = new ArrayList<>();
        eventNames.add("AnswerStatusChangedNew");
        eventNames.add("SendWriteContentNew");
        eventNames.add("GetAnswerContentNew");
        eventNames.add("sendBitmapToPresenterNative");
        eventNames.add("examStartToStudent");
        EventCenterT.getInstance().registerListener(eventNames, eventReceier);

    }

    @Override
    public void destroy() {
        // Same five names as registered in create.
        List<String> eventNames = new ArrayList<>();
        eventNames.add("AnswerStatusChangedNew");
        eventNames.add("SendWriteContentNew");
        eventNames.add("GetAnswerContentNew");
        eventNames.add("sendBitmapToPresenterNative");
        eventNames.add("examStartToStudent");
        EventCenterT.getInstance().unRegisterListener(eventNames, eventReceier);
        // Removal is posted to the UI thread, so it runs after any layout inflation create has
        // already posted.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    rootView.removeView(view);
                    view = null;
                }
            }
        });
    }

    /**
     * Visibility is instead driven by the "show" message in onReceive.
     */
    @Override
    public void setVisibility(boolean visibility) {
    }

    /**
     * For teacher-type clients each message is dispatched on its own new thread, so processing
     * order across messages is not guaranteed. Other clients, and a null presenterEntity, handle
     * the listed types here.
     */
    @Override
    public void onReceive(final String messageType, final String message) {
        LogUtils.d("Message dispatcher eventName = " + messageType + ", message = " + message, true);
        String client = presenterEntity != null ? presenterEntity.getClient() : null;
        // Four client names route to the dispatcher here, two more than the check in create, so
        // Web and TeacherPc get the full UI yet have their messages dispatched.
        if ("TeacherMobile".equals(client) || "ProjectionMobile".equals(client) || "Web".equals(client)  || "TeacherPc".equals(client)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mDispatcher.dispatcher(presenter, messageType, message);
                }
            }).start();
        }else if(messageType.equals("show")){
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    // Only "false", in any letter case, hides the view and closes the popups; any
                    // other text shows it.
                    if(message.toLowerCase().equals("false")){
                        view.setVisibility(View.GONE);
                        mClearWindow.dismiss();
                        mWriteClear.setSelected(false);
                        mPenChoiceWindow.dismiss();
                        mWritePenMode.setSelected(false);
                    }else {
                        view.setVisibility(View.VISIBLE);
                    }
                }
            });
        }else if(messageType.equals("clean")) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    handCanvas.cleanHandWriting();
                }
            });
        }else if(messageType.equals("draw")) {
            // The two tests differ: "TRUE" enables buttons and canvas, "false" disables both,
            // while a value such as "no" disables the buttons yet leaves the canvas CAN_EDIT.
            // setEditState runs on the calling thread, and only the button updates are posted.
            isEdit =Boolean.parseBoolean(message.toLowerCase());
            handCanvas.setEditState(message.toLowerCase().equals("false") ? SmartHandWriting.EditState.CANNOT_EDIT:SmartHandWriting.EditState.CAN_EDIT);
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    mWriteModeChoice.setEnabled(isEdit);
                    mWritePenMode.setEnabled(isEdit);
                    mWriteClear.setEnabled(isEdit);
                }
            });
        }else if(messageType.equals("getStrokeData")) {
            // A failure reading the stroke bytes sends null rather than aborting; this path tags
            // the data "submit" with true, unlike saveState.
            byte[]  strokeDataBytes;
            try {
                strokeDataBytes = handCanvas.getStrokeDataBytes();
            } catch (Exception e) {
                strokeDataBytes = null;
            }
            boolean isPenModel = writerPanel.getPenModel();
            MessageSender.getSender().getStrokeDataCallback(strokeDataBytes,isPenModel,"submit", true);

        }else if(messageType.equals("changeAnswerStatus")) {
            // Reports COMMITTED for this user and exam without touching the canvas.
            String studentId=presenterEntity.getUserID();
            MessageSender.getSender().sendAnswerStatusChanged(studentId, examId, ReceiveState.COMMITTED.getState());
        }else if(messageType.equals("parseStrokeData")) {
            parseStrokeData(message);
        }else if(messageType.equals("hideMenu")) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    mClearWindow.dismiss();
                    mWriteClear.setSelected(false);
                    mPenChoiceWindow.dismiss();
                    mWritePenMode.setSelected(false);
                }
            });
        }
    }

    @Override
    public void setProcessor(IProcessor processor) {
        // The same processor is handed to the MessageSender singleton, which sends through it for
        // both the presenter and the controller.
        this.processor = processor;
        MessageSender.getSender().setProcessor(processor);
    }

    private void parseStrokeData(String eventData) {
        // JSON is parsed on the calling thread; only the canvas update is posted to the UI thread.
        final ParseStrokeData parseStrokeData = JSON.parseObject(eventData, ParseStrokeData.class);
        LogUtils.d("parseStrokeData, eventData = " + eventData, true);
        rootView.post(new Runnable() {
            @Override
            public void run() {
                handCanvas.parseStrokeData(parseStrokeData.getData());
            }
        });
    }
    /**
     * Called from every onWriting event; sends the current stroke bytes and pen mode tagged
     * "savestate" with false.
     */
    public void saveState(){
        LogUtils.d("saveState...",true);

        byte[]  strokeDataBytes;
        try {
            strokeDataBytes = handCanvas.getStrokeDataBytes();
        } catch (Exception e) {
            strokeDataBytes = null;
        }
        boolean isPenModel = writerPanel.getPenModel();

        MessageSender.getSender().getStrokeDataCallback(strokeDataBytes,isPenModel,"savestate",false);
    }


    /**
     * Tool, thickness and color are always set together so the canvas matches the three fields
     * after any single change.
     */
    private void setPenStatus() {
        handCanvas.selectTools(currentPen);
        handCanvas.setPenThickness(currentThickness);
        handCanvas.setPenColor(currentColor);
    }

    /**
     * forceState true always closes; false toggles. When opened, the popup is anchored to the
     * button offset by -300 and -180 pixels.
     */
    private void penChoiceToggle(boolean forceState) {
        if (mPenChoiceWindow.isShowing() || forceState) {
            mPenChoiceWindow.dismiss();
            mWritePenMode.setSelected(false);
        } else {
            mPenChoiceWindow.showAsDropDown(mWritePenMode, -300, -180);
            mWritePenMode.setSelected(true);
        }
    }

    private void clearToggle(boolean forceState) {
        if (mClearWindow.isShowing() || forceState) {
            mClearWindow.dismiss();
            mWriteClear.setSelected(false);
        } else {
            mClearWindow.showAsDropDown(mWriteClear, -300, -180);
            mWriteClear.setSelected(true);
        }
        // reset runs on every toggle, whether the popup was opened or closed.
        mClearWindow.reset();
    }

    public SmartHandWriting getHandCanvas() {
        return handCanvas;
    }

    public Context getContext() {
        return rootView.getContext();
    }

    public String getExamId() {
        return examId;
    }

    /**
     * One receiver registered for all five event names; payload bytes are decoded with the
     * platform default charset.
     */
    private EventReceiver eventReceier = new EventReceiver() {
        @Override
        public void onReceive(String eventName, byte[] bytes) {
            final String message = new String(bytes);
            final String client = presenterEntity != null ? presenterEntity.getClient() : null;

            // SendWriteContentNew is logged without its message body; every other event logs the
            // body and client.
            if ("SendWriteContentNew".equals(eventName)) {
                LogUtils.d("Message dispatcher eventName = " + eventName, true);
            } else {
                LogUtils.d("Message dispatcher eventName = " + eventName + ", message = " + message + ", client = " + client, true);
            }

            // Handled for every client before the client check: the received strokes are drawn
            // into this panel's own canvas, snapshotted as a bitmap, saved as page 1 for that
            // student, and the projector is then asked to show the answer.
            if ("sendBitmapToPresenterNative".equals(eventName)) {
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        SendDataToProjectorNative data = JSON.parseObject(message, SendDataToProjectorNative.class);
                        LogUtils.d("Message dispatcher SEND_BITMAP_TO_PRESENTER_NATIVE studentId = " + data.getStudentId(), true);
                        handCanvas.parseStrokeData(data.getData());
                        Bitmap bitmap = handCanvas.getHandWritingBitmap();
                        DataStorge.WriterDataConfig config = new DataStorge.WriterDataConfig();
                        config.pageNumber = 1;
                        config.studentId = data.getStudentId();
                        DataStorge.getStorge().saveBitmap(config, bitmap);
                        MessageSender.getSender().callProjector2ShowAnswer(data.getStudentId());
                    }
                });
            } else if ("TeacherMobile".equals(client) || "ProjectionMobile".equals(client) || "Web".equals(client)  || "TeacherPc".equals(client)) {
                // Unlike onReceive, this dispatches on the event center's calling thread instead
                // of a new thread.
                mDispatcher.dispatcher(presenter, eventName, message);
            } else if ("GetAnswerContentNew".equals(eventName)) {
                WriterAnswerEntity userEntity = JSON.parseObject(message, WriterAnswerEntity.class);
                LogUtils.d("Message dispatcher GET_ANSWER_CONTENT needShow = " + userEntity.isNeedShow() + ", randomNum = " + randomNum, true);
                MessageSender.getSender().callSubmitAnswer(userEntity.isNeedShow());
            }
        }
    };
}
