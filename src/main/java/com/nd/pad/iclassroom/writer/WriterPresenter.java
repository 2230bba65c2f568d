/*
 * Runs a handwriting answer panel. create picks a layout from the question type and client, then
 * wires the toolbar buttons, the pop-up windows and the SmartHandWriting canvases, and keeps each
 * page's strokes in writerDatas. Commands arrive through onReceive and through the EventCenterT
 * receiver. Teacher-side clients are forwarded to MessageDispatcher; student clients handle
 * commands here, mostly by posting view work to the UI thread with rootView.post. Results go out
 * through the MessageSender singleton, chiefly saveState, which packages every page's strokes,
 * MD5s and pen settings. A page must be stored with setWriteData before the canvas is cleared, and
 * student-comment mode adds marked points, raw text pages and result playback.
 */
package com.nd.pad.iclassroom.writer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.pad.iclassroom.R;
import com.nd.pad.iclassroom.utils.AlgorithmUtil;
import com.nd.pad.iclassroom.utils.CanvasUtils;
import com.nd.pad.iclassroom.utils.FileUtil;
import com.nd.pad.iclassroom.utils.JsonUtils;
import com.nd.pad.iclassroom.utils.LogUtils;
import com.nd.pad.iclassroom.utils.StringUtils;
import com.nd.pad.iclassroom.writer.batches.ReceiveState;
import com.nd.pad.iclassroom.writer.comment.CommentText;
import com.nd.pad.iclassroom.writer.comment.ICommentTextListener;
import com.nd.pad.iclassroom.writer.entity.CanvasImage;
import com.nd.pad.iclassroom.writer.entity.CommentData;
import com.nd.pad.iclassroom.writer.entity.CommentDataItem;
import com.nd.pad.iclassroom.writer.entity.CommentDataResult;
import com.nd.pad.iclassroom.writer.entity.CommentGotoPage;
import com.nd.pad.iclassroom.writer.entity.CommentSquare;
import com.nd.pad.iclassroom.writer.entity.DrawLineData;
import com.nd.pad.iclassroom.writer.entity.GetStrokeData;
import com.nd.pad.iclassroom.writer.entity.GetStrokeDataCallback;
import com.nd.pad.iclassroom.writer.entity.ParseStrokeData;
import com.nd.pad.iclassroom.writer.entity.PresenterEntity;
import com.nd.pad.iclassroom.writer.entity.SendDataToProjectorNative;
import com.nd.pad.iclassroom.writer.entity.WriterAnswerEntity;
import com.nd.pad.iclassroom.writer.entity.WriterBackGround;
import com.nd.pad.iclassroom.writer.entity.WriterData;
import com.nd.pad.iclassroom.writer.entity.WriterState;
import com.nd.pad.iclassroom.writer.inf.IWriterPanelListener;
import com.nd.pad.iclassroom.writer.popup.ClearPopupWindow;
import com.nd.pad.iclassroom.writer.popup.PenChoicePopupWindow;
import com.nd.pad.icr.plugins.Line;
import com.nd.pad.icr.plugins.SmartHandWriting;
import com.nd.pad.icr.plugins.WritingStateListener;
import com.nd.pad.module.event.EventCenterT;
import com.nd.pad.module.event.EventReceiver;
import com.nd.pad.module.presenter.IPresenter;
import com.nd.pad.module.presenter.IProcessor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Implements the IPresenter lifecycle. create builds the view inside a posted runnable,
 * setProcessor supplies the outbound channel that is also handed to MessageSender, onReceive
 * handles commands by name, and destroy unregisters listeners and removes the view.
 */
public class WriterPresenter implements IPresenter {

    private ViewGroup rootView;
    private View view;
    private ImageView btnModel;
    private ToolButton btnPen;
    private ToolButton btnEraser;
    private ToolButton btnHighlight;
    private LinearLayout lytHighLightDel;
    private LinearLayout txtCompositionTitle;
    private WriterPanel writerPanel;
    private SmartHandWriting handCanvas;
    private SmartHandWriting bgCanvas, tmpBgCanvas;
    private TextView txtTip;
    private ImageView divider;
    private RelativeLayout bottomPane;
    private WriterScrollBar scrollDrag;
    private IProcessor processor;
    private PenChoicePopupWindow mPenChoiceWindow;
    private ClearPopupWindow mClearWindow;
    private ListView lstQuickCorrect;


    /**
     * Replaced in create by the display height in pixels. rebuildView uses it as the lower edge of
     * the range in which the divider may be dragged.
     */
    private float totalHeight = 1200.0f;
    /**
     * Paper height used as the denominator when the panel's scroll offset and height are mapped
     * onto the scroll thumb's size and position. Nothing in this class reassigns it.
     */
    private double totalPaperHeight = 1200;
    /**
     * Gates the toolbar clicks and the drawLine, addPage and delPage commands. The "draw" command
     * sets it.
     */
    private boolean isEdit = true;
    /**
     * Latch that makes the WRITING status and startWriteCallback go out once per writing session,
     * whichever input starts it (canvas stroke, title blank or remote line). The
     * "canSendStartWriting" command clears it.
     */
    private boolean isWriting = false;
    /**
     * currentPen is the tool applied to the canvas, eraser included. recordPen remembers the last
     * tool chosen in the pen pop-up, so the pen button can go back to it after the eraser was
     * used.
     */
    private SmartHandWriting.Tools currentPen = SmartHandWriting.Tools.TOOL_PEN;
    private SmartHandWriting.Tools recordPen = SmartHandWriting.Tools.TOOL_PEN;
    /**
     * Pen width passed to the canvas. recoverStrokeData maps the values 3, 12 and 15 to pop-up
     * size indexes 0, 1 and 2.
     */
    private int currentThickness = 3;
    private int currentColor = Color.BLACK;
    /**
     * One Timer shared by every delayed tip-hiding task. destroy cancels it and sets it to null.
     */
    private Timer timer = new Timer();
    /**
     * MD5 attached to each WriterData by setWriteData. Saves made with the recovery flag keep the
     * previous value unless it is empty.
     */
    private String lastStrokeDataMD5;
    String examId = "";
    /**
     * The next three fields are parsed from strings in the presenter JSON, and an empty string
     * keeps the default. minTop raises the divider's drag limit, and marginTop and marginBottom
     * become view padding when a render width is set.
     */
    private int minTop = 50;
    private int marginTop = 0;
    private int marginBottom = 0;

    /**
     * When true, create hides the divider, lets the bottom pane fill its parent and removes the
     * pane's first child, so the writing area covers the whole view.
     */
    private boolean isWhole = false;
    /**
     * Receives the writing area's bounds from resetWriterPanelArea. It then intersects remote
     * lines with that area, filters points and transforms coordinates by the panel's scroll
     * offset.
     */
    private AlgorithmUtil algorith = new AlgorithmUtil();
    private MessageDispatcher mDispatcher;
    /**
     * Self reference, so that anonymous listeners can hand this presenter to the dispatcher.
     */
    WriterPresenter presenter;

    /*********题目配置***********/
    private int isSinglePage = 1;
    private String title = "";
    private String questionType = "Write";

    /**
     * Per-page store indexed by page number. Each WriterData holds a page's stroke string, its
     * marked points and the stroke MD5. saveState turns the entries into maps keyed "0", "1" and
     * so on.
     */
    private List<WriterData> writerDatas = new ArrayList<>();
    private int currentPage = 0;
    private PresenterEntity presenterEntity;
    /**
     * Stays null while the student is answering. Once "event_studentcomment_load_result" sets it,
     * gotoCommentPage and setCommentBackgroundAndStroke switch to showing the result.
     */
    private CommentDataResult commentResultData;
    /**
     * A value from 0 to 98 taken from nextInt(99); it is only written to the log.
     */
    private int randomNum;
    private String commentRawScreen;
    /**
     * Stroke string of the canvas as read during measuring. saveState uses it to fill comment
     * pages that have no stored data.
     */
    private String commentEmptyStroke;
    private boolean isOpenKeyboard = false;

    /**
     * Receiver for the five events registered in create. The bitmap event is handled for every
     * client. Among student clients, GetAnswerContentNew is the only event acted on; teacher-side
     * clients pass every other event to the dispatcher.
     */
    private EventReceiver eventReceier = new EventReceiver() {
        @Override
        public void onReceive(String eventName, byte[] bytes) {
            // Decodes the payload with the platform's default charset.
            final String message = new String(bytes);
            String client = presenterEntity != null ? presenterEntity.getClient() : null;
            // The SendWriteContentNew payload is left out of the log; every other event is logged
            // together with its message and client.
            if ("SendWriteContentNew".equals(eventName)) {
                LogUtils.d("Message dispatcher eventName = " + eventName, true);
            } else {
                LogUtils.d("Message dispatcher eventName = " + eventName + ", message = " + message + ", client = " + client, true);
            }
            // Posted because it draws through handCanvas. The received strokes are parsed onto the
            // canvas, rendered to a bitmap, saved as page 1 for that student, and only then is the
            // projector asked to show the answer.
            if ("sendBitmapToPresenterNative".equals(eventName)) {
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        SendDataToProjectorNative entity = JsonUtils.createFromJson(message, SendDataToProjectorNative.class);
                        LogUtils.d("Message dispatcher SEND_BITMAP_TO_PRESENTER_NATIVE studentId = " + entity.getStudentId(), true);
                        handCanvas.parseStrokeData(entity.getData());
                        Bitmap bitmap = handCanvas.getHandWritingBitmap();
                        DataStorge.WriterDataConfig data = new DataStorge.WriterDataConfig();
                        data.pageNumber = 1;
                        data.studentId = entity.getStudentId();
                        DataStorge.getStorge().saveBitmap(data, bitmap);
                        MessageSender.getSender().callProjector2ShowAnswer(entity.getStudentId());
                    }
                });
            } else if (!"TeacherMobile".equals(client) && !"ProjectionMobile".equals(client) && !"Web".equals(client) && !"TeacherPc".equals(client)) {
                if ("GetAnswerContentNew".equals(eventName)) {
                    // Rebuilds the answer request and submits at once, passing along whether the
                    // answer should be shown.
                    WriterAnswerEntity entity = JsonUtils.createFromJson(message, WriterAnswerEntity.class);
                    LogUtils.d("Message dispatcher GET_ANSWER_CONTENT needShow = " + entity.isNeedShow() + ", randomNum = " + randomNum, true);
                    MessageSender.getSender().callSubmitAnswer(entity.isNeedShow());
                }
            } else {
                mDispatcher.dispatcher(presenter, eventName, message);
            }
        }
    };

    /**
     * Hides the soft keyboard on every focus change of a title blank, whether focus is gained or
     * lost.
     */
    private View.OnFocusChangeListener focusChangeHandler = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            closeSoftInputWindow();
        }
    };

    /**
     * Estimates the keyboard height as the screen height minus the height of the visible window
     * frame. Example: screen 1600 with a visible frame 1000 tall gives 600, so the keyboard counts
     * as open; a frame 1300 tall gives 300, which is cut to 0.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardChagneHandler = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            WindowManager wm = (WindowManager) rootView.getContext().getSystemService(Context.WINDOW_SERVICE);
            int screenHeight = wm.getDefaultDisplay().getHeight();
            int softKeyboardHeight = screenHeight - (r.bottom - r.top);
            // 小于400视为键盘未弹出
            if (softKeyboardHeight <= 400) {
                softKeyboardHeight = 0;
            }
            // Only a change of state is reported, so repeated layout passes with the keyboard
            // still open send no second callback.
            if (softKeyboardHeight == 0 && isOpenKeyboard) {
                isOpenKeyboard = false;
                MessageSender.getSender().getKeyboardCallback(false);
            } else if (softKeyboardHeight > 0 && !isOpenKeyboard) {
                isOpenKeyboard = true;
                // Both tool pop-ups are closed when the keyboard opens.
                penChoiceToggle(true);
                clearToggle(true);
                MessageSender.getSender().getKeyboardCallback(true);
            }
        }
    };


    public SmartHandWriting getHandCanvas() {
        return handCanvas;
    }

    public Context getContext() {
        // rootView is set in create, so this needs create to have run first.
        return rootView.getContext();
    }

    public String getExamId() {
        return examId;
    }

    /**
     * Sets up state synchronously: it parses the configuration, draws the random number and
     * registers for events. The view itself is built later in a runnable posted to viewGroup, so
     * the view fields stay null until that runnable has run.
     */
    @Override
    public void create(final ViewGroup viewGroup, final String presenterJson) {

        this.rootView = viewGroup;
        this.mDispatcher = new MessageDispatcher();
        // Screen height in pixels; it replaces the 1200 default.
        this.totalHeight = viewGroup.getContext().getResources().getDisplayMetrics().heightPixels;
        presenter = this;

        DataStorge.getStorge().clearAllFile();

        randomNum = (new Random()).nextInt(99);
        // presenterJson must not be null. An empty string leaves presenterEntity null and every
        // setting at its default. A non-empty, non-numeric margin string makes Integer.parseInt
        // throw NumberFormatException.
        if (!presenterJson.isEmpty()) {
            presenterEntity = JsonUtils.createFromJson(presenterJson, PresenterEntity.class);
            examId = presenterEntity.getLessonId();
            if (presenterEntity.getMinTop() != null) {
                minTop = presenterEntity.getMinTop().isEmpty() ? 50 : Integer.parseInt(presenterEntity.getMinTop());
            }
            if (presenterEntity.getMarginTop() != null) {
                marginTop = presenterEntity.getMarginTop().isEmpty() ? 0 : Integer.parseInt(presenterEntity.getMarginTop());
            }
            if (presenterEntity.getMarginBottom() != null) {
                marginBottom = presenterEntity.getMarginBottom().isEmpty() ? 0 : Integer.parseInt(presenterEntity.getMarginBottom());
            }
            isWhole = presenterEntity.getIsWhole();
            isSinglePage = presenterEntity.getIsSinglePage();
            title = presenterEntity.getTitle();
            questionType = presenterEntity.getQuestionType();

        }
        EventCenterT.getInstance().registerListener(Arrays.asList("AnswerStatusChangedNew", "SendWriteContentNew",
                "GetAnswerContentNew", "sendBitmapToPresenterNative", "examStartToStudent"), eventReceier);

        // With no configuration, or for the teacher-mobile and projection clients, a hidden
        // writer_main is inflated and only btnModel and handCanvas are looked up. The toolbar,
        // pop-ups and panel stay null, and create returns early.
        if (presenterEntity == null || presenterEntity.getClient().equals("TeacherMobile") || presenterEntity.getClient().equals("ProjectionMobile")) {
            viewGroup.post(new Runnable() {
                @Override
                public void run() {
                    // Removes a view left from an earlier create, so layouts do not stack in
                    // rootView.
                    if (view != null) {
                        rootView.removeView(view);
                        view = null;
                    }
                    LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

                    view = inflater.inflate(R.layout.writer_main, null);

                    viewGroup.addView(view);
                    view.setVisibility(View.INVISIBLE);

                    btnModel = (ImageView) view.findViewById(R.id.writer_model_btn);
                    handCanvas = (SmartHandWriting) view.findViewById(R.id.writer_canvas);
                }
            });

            return;
        }





        viewGroup.post(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    rootView.removeView(view);
                    view = null;
                }
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                // presenterEntity is not null here, because the null case returned above. Comment
                // questions choose a layout by their comment question type. Other types use
                // compound_main when a render position with a non-zero left is given, and
                // writer_main otherwise.
                if (presenterEntity != null) {
                    switch (presenterEntity.getQuestionType()) {
                        case "composition":
                            view = inflater.inflate(R.layout.composition_main, null);
                            break;
                        case "studentcomment":
                            if(presenterEntity.getCommentData().getQuestionType().equals("subjectivity")) {
                                view = inflater.inflate(R.layout.comment_main_s, null);
                            } else {
                                view = inflater.inflate(R.layout.comment_main, null);
                            }
                            break;
                        default:
                            if (presenterEntity.getRenderPosition() != null &&
                                    presenterEntity.getRenderPosition().getLeft() != 0)
                                view = inflater.inflate(R.layout.compound_main, null);
                            else
                                view = inflater.inflate(R.layout.writer_main, null);
                            break;
                    }
                }
                viewGroup.addView(view);

                divider = (ImageView) view.findViewById(R.id.writer_divider);
                bottomPane = (RelativeLayout) view.findViewById(R.id.writer_bottom_pane);
                writerPanel = (WriterPanel) view.findViewById(R.id.writer_canvas_panel);
                writerPanel.setWriterPanelListener(new WriterPanelHandler());
                // Keeps the scroll thumb in step with the panel's scroll. Example: panel 600 tall
                // and paper 1200 give a thumb 300 tall, and scrollY 400 gives top 200. If top plus
                // height would pass the bar, top is pulled back to leave 10 pixels, and a negative
                // top is clamped to 0.
                writerPanel.setWriterPanelScrollListener(new WriterPanel.WriterPanelScrollListener() {
                    @Override
                    public void onScrollChange(final WriterPanel scrollView, int l, int t, int oldl, int oldt) {
                        // Both values are truncated to int before use, and the thumb is never
                        // shorter than 50.
                        double h = (int)((writerPanel.getMeasuredHeight() / totalPaperHeight) * writerPanel.getMeasuredHeight());
                        double top = (int)((writerPanel.getScrollY() / totalPaperHeight)  * writerPanel.getMeasuredHeight());
                        if (h < 50) h = 50;
                        if (top + h > scrollDrag.getHeight()) top = scrollDrag.getHeight() - h - 10;
                        if (top < 0) top = 0;
                        scrollDrag.setPadding(0, (int)top, 0, 0);
                    }
                });

                // The scroll listener above reads this field when it fires, so assigning it after
                // registration is enough.
                scrollDrag = (WriterScrollBar) view.findViewById(R.id.writer_drag);
                scrollDrag.getTxtDrag().setOnTouchListener(new TxtDragTouchListener());
                txtTip = (TextView) view.findViewById(R.id.writer_tip);
                txtCompositionTitle = (LinearLayout) view.findViewById(R.id.writer_title_container);

                if (isWhole) {
                    divider.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    params1.topMargin = 0;
                    bottomPane.setLayoutParams(params1);

                    // For newhandwrite comments the panel's own layout top margin is zeroed. Other
                    // layouts go through WriterPanel.setMarginTop.
                    if(questionType.equals("studentcomment") && presenterEntity.getCommentData().getQuestionType().equals("newhandwrite")) {
                        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)writerPanel.getLayoutParams();
                        params2.topMargin = 0;
                        writerPanel.setLayoutParams(params2);
                    } else {
                        writerPanel.setMarginTop(0);
                    }


                    scrollDrag.setMarginTop(0);
                    // Removes whatever child sits first in the bottom pane.
                    bottomPane.removeViewAt(0);
                } else {
                    // Only the split layout lets the user drag the divider to move the writing
                    // area.
                    divider.setOnTouchListener(new DividerTouchListener());
                }


                // A render position with non-zero width turns the configured margins into view
                // padding, with 15 extra pixels at the bottom.
                if (presenterEntity.getRenderPosition() != null &&
                        presenterEntity.getRenderPosition().getWidth() != 0)
                    view.setPadding(view.getPaddingLeft(), marginTop, view.getPaddingRight(), marginBottom + 15);

                // Composition questions drop the scroll bar, show the title row and inset the
                // bottom pane by fixed margins on all four sides.
                if (questionType.equals("composition")) {
                    scrollDrag.setVisibility(View.GONE);
                    txtCompositionTitle.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    params1.topMargin = 110;
                    params1.leftMargin = 52;
                    params1.rightMargin = 54;
                    params1.bottomMargin = 123;
                    bottomPane.setLayoutParams(params1);

                    // An empty title becomes one free-text blank, 1310 wide and limited to 32
                    // characters.
                    if (title.equals("")) { // 标题为空
                        EditText text = new EditText(rootView.getContext());
                        text.setSingleLine(true);
                        text.setTextSize(26);
                        text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
                        text.setOnFocusChangeListener(focusChangeHandler);
                        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
                                1310, LinearLayout.LayoutParams.WRAP_CONTENT);

                        text.setLayoutParams(params4);
                        // Typing in the title counts as starting to write and goes through the
                        // same isWriting latch as canvas strokes.
                        text.addTextChangedListener(new TextWatcher() {

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                String userId = presenterEntity.getUserID();
                                if (!isWriting) {
                                    isWriting = true;
                                    MessageSender.getSender().sendAnswerStatusChanged(userId, examId, ReceiveState.WRITING.getState());
                                    processor.sendMessage("startWriteCallback", "{}");
                                }
                            }
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }
                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        });
                        txtCompositionTitle.addView(text);
                    } else {
                        // 处理样式 <p>, </p>，换行
                        title = title.replace("<p>", "").replace("</p>", "").replace("\n", "");
                        // 将连续2个或2个以上的填空题标签合并为一个
                        title = title.replaceAll("(<textEntry\\/>)\\1+", "<textEntry\\/>");
                        // String.split drops trailing empty parts, so "Name <textEntry/>" gives
                        // only ["Name "]. That is why the endsWith check below adds a blank after
                        // the last label. A leading tag gives an empty first label followed by a
                        // blank.
                        String[] titleSpans = title.split("<textEntry\\/>");
                        for(int i = 0; i < titleSpans.length; i++) {
                            TextView textView = new TextView(rootView.getContext());
                            textView.setTextSize(26);
                            textView.setText(titleSpans[i].replace("&nbsp;", " "));
                            txtCompositionTitle.addView(textView);
                            if (i < titleSpans.length - 1 || (i == (titleSpans.length - 1) && title.endsWith("<textEntry/>"))) {
                                EditText text = new EditText(rootView.getContext());
                                text.setSingleLine(true);
                                text.setTextSize(26);
                                // Each inline blank takes at most 10 characters and is 430 wide.
                                text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                                text.setOnFocusChangeListener(focusChangeHandler);
                                LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
                                        430, LinearLayout.LayoutParams.WRAP_CONTENT);

                                text.setLayoutParams(params4);
                                text.addTextChangedListener(new TextWatcher() {

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                        String userId = presenterEntity.getUserID();
                                        if (!isWriting) {
                                            isWriting = true;
                                            MessageSender.getSender().sendAnswerStatusChanged(userId, examId, ReceiveState.WRITING.getState());
                                            processor.sendMessage("startWriteCallback", "{}");
                                        }
                                    }
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                    }
                                    @Override
                                    public void afterTextChanged(Editable s) {

                                    }
                                });
                                txtCompositionTitle.addView(text);

                            }

                        }
                    }
                }


                // The tag holds the pen-model flag to apply on the next click and starts as false.
                // Example: the first click applies false (switch-on image, second tip text) and
                // flips the tag to true, so the next click applies true.
                btnModel = (ImageView) view.findViewById(R.id.writer_model_btn);
                btnModel.setBackgroundResource(R.drawable.writer_switch_off);
                btnModel.setTag(false);
                btnModel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isEdit) {
                            boolean isPenModel = (boolean)v.getTag();
                            writerPanel.setIsPenModel(isPenModel);
                            if (isPenModel) {
                                txtTip.setText(viewGroup.getContext().getString(R.string.writer_toolbar_tip));
                                v.setBackgroundResource(R.drawable.writer_switch_off);
                            } else {
                                txtTip.setText(viewGroup.getContext().getString(R.string.writer_toolbar_tip1));
                                v.setBackgroundResource(R.drawable.writer_switch_on);
                            }
                            txtTip.setVisibility(View.VISIBLE);
                            // TimerTask runs on the Timer's own thread, so hiding the tip is
                            // posted back to the UI thread.
                            TimerTask timerTask = new TimerTask() {
                                @Override
                                public void run() {
                                    rootView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            txtTip.setVisibility(View.INVISIBLE);
                                        }
                                    });

                                }
                            };
                            timer.schedule(timerTask, 3000);

                            v.setTag(!isPenModel);
                        }
                    }
                });

                // A click selects the pen if it was not selected, restoring recordPen as the
                // current tool. It then toggles the pen pop-up and closes the clear pop-up.
                btnPen = (ToolButton) view.findViewById(R.id.writer_pen_btn);
                btnPen.setIcon(R.drawable.writer_toolbar_pen_s_p_on);
                btnPen.setText(viewGroup.getContext().getString(R.string.writer_toolbar_pen));
                btnPen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isEdit) {
                            if (!btnPen.isSelect()) {
                                btnPen.setSelect(true);
                                btnEraser.setSelect(false);
                                currentPen = recordPen;
                                btnPen.setIcon(R.drawable.writer_toolbar_pen_s_p_on);
                                btnEraser.setIcon(R.drawable.writer_toolbar_eraser_choice);
                            }
                            // With false the pop-up opens if it is hidden and closes if it is
                            // showing.
                            penChoiceToggle(false);
                            clearToggle(true);
                        }
                    }
                });
                mPenChoiceWindow = new PenChoicePopupWindow(rootView.getContext());
                // Each pop-up change leaves highlight mode, pushes the pen settings to the canvas,
                // resets the highlight icon and hides the point-delete bubble.
                mPenChoiceWindow.setOnPenModeChangeListener(new PenChoicePopupWindow.OnPenModeChangeListener() {
                    @Override
                    public void onColorChange(int color) {
                        currentColor = color;
                        writerPanel.setHighlight(false);
                        setPenStatus();
                        if (btnHighlight != null) {
                            btnHighlight.setIcon(R.drawable.writer_toolbar_highlight_s);
                        }
                        if (lytHighLightDel != null) {
                            lytHighLightDel.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onThicknessChange(int thickness) {
                        currentThickness = thickness;
                        writerPanel.setHighlight(false);
                        setPenStatus();
                        if (btnHighlight != null) {
                            btnHighlight.setIcon(R.drawable.writer_toolbar_highlight_s);
                        }
                        if (lytHighLightDel != null) {
                            lytHighLightDel.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onToolChange(SmartHandWriting.Tools tool) {
                        currentPen = tool;
                        // A tool picked here is also remembered in recordPen for the pen button.
                        recordPen = tool;
                        writerPanel.setHighlight(false);
                        setPenStatus();
                        if (btnHighlight != null) {
                            btnHighlight.setIcon(R.drawable.writer_toolbar_highlight_s);
                        }
                        if (lytHighLightDel != null) {
                            lytHighLightDel.setVisibility(View.GONE);
                        }
                    }
                });

                btnEraser = (ToolButton) view.findViewById(R.id.writer_eraser_btn);
                btnEraser.setIcon(R.drawable.writer_toolbar_eraser_choice);
                btnEraser.setText(viewGroup.getContext().getString(R.string.writer_toolbar_eraser));
                // While the clear pop-up is open, a click only closes it. Otherwise the click
                // switches the canvas to the eraser, opens the clear pop-up and closes the pen
                // pop-up.
                btnEraser.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isEdit) {
                            if (mClearWindow.isShowing()) {
                                mClearWindow.dismiss();
                            } else {
                                if (!btnEraser.isSelect()) {
                                    btnPen.setSelect(false);
                                    btnEraser.setSelect(true);
                                    currentPen = SmartHandWriting.Tools.TOOL_ERASER;
                                    setPenStatus();
                                    btnPen.setIcon(R.drawable.writer_toolbar_pen_choice);
                                    btnEraser.setIcon(R.drawable.writer_toolbar_clear_s_p_on);
                                }
                                clearToggle(false);
                                penChoiceToggle(true);
                            }
                        }
                    }
                });
                mClearWindow = new ClearPopupWindow(rootView.getContext());
                mClearWindow.setClearModeSelectListener(new ClearPopupWindow.ClearModeSelectListener() {
                    @Override
                    public void clearAll() {
                        // Does not touch the canvas. It asks the processor to show a message box
                        // and hides the delete bubble.
                        processor.sendMessage("showMessageBox", "{}");
                        if (lytHighLightDel != null) {
                            lytHighLightDel.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void clear(SmartHandWriting.Tools tool) {
                        currentPen = tool;
                        writerPanel.setHighlight(false);
                        setPenStatus();
                        if (btnHighlight != null) {
                            btnHighlight.setIcon(R.drawable.writer_toolbar_highlight_s);
                        }
                        if (lytHighLightDel != null) {
                            lytHighLightDel.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void unClear() {
                        setPenStatus();
                    }
                });

                btnHighlight = (ToolButton)view.findViewById(R.id.writer_highlight_btn);
                // The highlight button exists only in some layouts, hence the null checks here and
                // in the other listeners.
                if (btnHighlight != null) {
                    btnHighlight.setIcon(R.drawable.writer_toolbar_highlight_choice);
                    btnHighlight.setText(viewGroup.getContext().getString(R.string.writer_toolbar_highlight));
                    btnHighlight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isEdit) {
                                if (!writerPanel.isHighlight()) {
                                    writerPanel.setHighlight(true);
                                    btnPen.setIcon(R.drawable.writer_toolbar_pen_choice);
                                    btnEraser.setIcon(R.drawable.writer_toolbar_eraser_choice);
                                    btnHighlight.setIcon(R.drawable.writer_toolbar_highlight_s_p_on);
                                } else {
                                    writerPanel.setHighlight(false);
                                    btnHighlight.setIcon(R.drawable.writer_toolbar_highlight_s);
                                    // When highlight mode ends, the icon of whichever tool is
                                    // active is lit again.
                                    if (currentPen == SmartHandWriting.Tools.TOOL_ERASER) {
                                        btnEraser.setIcon(R.drawable.writer_toolbar_clear_s_p_on);
                                    } else {
                                        btnPen.setIcon(R.drawable.writer_toolbar_pen_s_p_on);
                                    }

                                }
                            }

                        }
                    });
                }


                handCanvas = (SmartHandWriting) view.findViewById(R.id.writer_canvas);
                handCanvas.setPageTransparency(true);
                // Called by the canvas while the user writes. It stores the current page's
                // strokes, broadcasts the full state, sends the first WRITING status, and clears
                // focus from the title blanks. It also closes the pop-ups and the keyboard.
                handCanvas.setWritingStateListener(new WritingStateListener() {
                    @Override
                    public void onWriting(boolean writing) {
                        String userId = presenterEntity.getUserID();

                        // If reading the strokes throws, a null stroke is stored for the page
                        // instead.
                        try {
                            setWriteData(currentPage, handCanvas.getStrokeDataStr(), false);
                        } catch (Exception e) {
                            setWriteData(currentPage, null, false);
                        }

                        saveState("saveState", false, "");

                        if (!isWriting) {
                            isWriting = true;
                            MessageSender.getSender().sendAnswerStatusChanged(userId, examId, ReceiveState.WRITING.getState());
                            processor.sendMessage("startWriteCallback", "{}");
                        }

                        if (lytHighLightDel != null) {
                            lytHighLightDel.setVisibility(View.GONE);
                        }
                        if(presenterEntity.getQuestionType().equals("composition")) {
                            int len = txtCompositionTitle.getChildCount();
                            for(int i = 0; i < len; i++) {
                                View v = txtCompositionTitle.getChildAt(i);
                                if(v instanceof EditText)
                                    v.clearFocus();
                            }
                        }
                        mPenChoiceWindow.dismiss();
                        mClearWindow.dismiss();

                        closeSoftInputWindow();
                    }

                    @Override
                    public void onPageEmpty(boolean isEmpty) {

                    }
                });

                // The two background canvases are read-only and optional. bgCanvas shows page
                // backgrounds; tmpBgCanvas is used to render stroke data into bitmaps.
                bgCanvas = (SmartHandWriting)view.findViewById(R.id.writer_canvas_bg);
                if (bgCanvas != null) {
                    bgCanvas.setPageTransparency(true);
                    bgCanvas.setEditState(SmartHandWriting.EditState.CANNOT_EDIT);
                }

                tmpBgCanvas = (SmartHandWriting)view.findViewById(R.id.writer_canvas_bg1);
                if (tmpBgCanvas != null) {
                    tmpBgCanvas.setPageTransparency(true);
                    tmpBgCanvas.setEditState(SmartHandWriting.EditState.CANNOT_EDIT);
                }

                // Looked up from rootView rather than view; it may be absent.
                lytHighLightDel = (LinearLayout)rootView.findViewById(R.id.writer_highlight_del);

                lstQuickCorrect = (ListView)view.findViewById(R.id.writer_quickcorrect);
                if (lstQuickCorrect != null) {
                    String[] correctData = rootView.getContext().getResources().getStringArray(R.array.writer_correct);
                    lstQuickCorrect.setAdapter(new ArrayAdapter<String>(rootView.getContext(), R.layout.comment_quickcorrect_item, correctData));
                    // Tapping a quick-correct phrase hides the list and sends the phrase's text.
                    lstQuickCorrect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            lstQuickCorrect.setVisibility(View.GONE);
                            String content = ((TextView)view).getText().toString();
                            MessageSender.getSender().choiceQuickCorrect(content);
                        }
                    });
                }

                RelativeLayout lytSquareClose = (RelativeLayout)view.findViewById(R.id.comment_square_close);
                if (lytSquareClose != null) {
                    lytSquareClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RelativeLayout lytSquare = (RelativeLayout) view.findViewById(R.id.comment_square);
                            lytSquare.setVisibility(View.GONE);
                        }
                    });
                }

                // Stores page 0 at once, so writerDatas has an entry and lastStrokeDataMD5 is set
                // before any later save, and broadcasts that starting state.
                try {
                    setWriteData(currentPage, handCanvas.getStrokeDataStr(), false);
                } catch (Exception e) {
                    setWriteData(currentPage, null, false);
                }
                saveState("saveState", false, "");

                // Comment questions start with red, and pop-up colour index 2 is also the index
                // recoverStrokeData uses for Color.RED.
                if (presenterEntity.getQuestionType().equals("studentcomment")) {
                    currentColor = Color.RED;
                    mPenChoiceWindow.setPenColor(2);
                }

                setPenStatus();


                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        rootView.post(new Runnable() {
                            @Override
                            public void run() {
                                txtTip.setVisibility(View.INVISIBLE);
                            }
                        });

                    }
                };
                timer.schedule(timerTask, 3000);


                // The keyboard listener is added only for comment questions; destroy removes it
                // under the same condition.
                if (presenterEntity.getQuestionType().equals("studentcomment")) {
                    viewGroup.getViewTreeObserver().addOnGlobalLayoutListener(keyboardChagneHandler);
                    // A newhandwrite comment whose first item has background type 3 removes the
                    // panel's side margins and the scroll bar's right margin. This reads item 0,
                    // so the comment data needs at least one item.
                    if(presenterEntity.getCommentData().getQuestionType().equals("newhandwrite") && presenterEntity.getCommentData().getData().get(0).getExtra().getBackground().getType() == 3) {
                        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)writerPanel.getLayoutParams();
                        params1.leftMargin = 0;
                        params1.rightMargin = 0;
                        writerPanel.setLayoutParams(params1);

                        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)scrollDrag.getLayoutParams();
                        params2.rightMargin = 0;
                        scrollDrag.setLayoutParams(params2);
                    }
                }
            }
        });

    }

    /**
     * Unregisters the event receiver, stops the tip timer, and posts removal of the view after
     * closing both pop-ups.
     */
    @Override
    public void destroy() {
        EventCenterT.getInstance().unRegisterListener(null, eventReceier);
        timer.cancel();
        timer.purge();
        timer = null;
        if (presenterEntity != null && "studentcomment".equals(presenterEntity.getQuestionType())) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardChagneHandler);
        }
        rootView.post(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    penChoiceToggle(true);
                    clearToggle(true);
                    rootView.removeView(view);
                    view = null;
                }
            }
        });
    }

    /**
     * Does nothing; visibility is driven by the "show" command in onReceive.
     */
    @Override
    public void setVisibility(boolean b) {

    }

    /**
     * Teacher-side clients get every command dispatched on a new background thread. Student
     * clients go through the chain below, where view work is mostly posted, but some branches
     * (draw, getTop, getStrokeData) touch views on the calling thread.
     */
    @Override
    public void onReceive(String eventName, final String eventData) {
        LogUtils.d("Message dispatcher eventName = " + eventName + ", message = " + eventData, true);

        final String client = presenterEntity != null ? presenterEntity.getClient() : null;
        if ("TeacherMobile".equals(client) || "ProjectionMobile".equals(client) || "Web".equals(client) || "TeacherPc".equals(client)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mDispatcher.dispatcher(presenter, eventName, eventData);
                }
            }).start();
            return;
        }

        // The text "false" in any case hides the view with GONE, and any other text shows it.
        // Composition questions hide only the panel and the title row.
        if (eventName.equals("show")) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    int isShow = View.VISIBLE;
                    if (eventData.toLowerCase().equals("false")) {
                        isShow = View.GONE;
                    }

                    if (presenterEntity.getQuestionType().equals("composition")) {
                        writerPanel.setVisibility(isShow);
                        txtCompositionTitle.setVisibility(isShow);
                    } else {
                        view.setVisibility(isShow);
                    }
                }
            });
        } else if (eventName.equals("showToolbar")) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    int i = eventData.toLowerCase().equals("false") ? View.GONE : View.VISIBLE;
                    LinearLayout lyt = (LinearLayout) view.findViewById(R.id.writer_right);
                    lyt.setVisibility(i);
                    penChoiceToggle(true);
                    clearToggle(true);
                }
            });
        } else if (eventName.equals("clean")) {
            // Wipes the canvas and closes the pop-ups. For comment questions it also removes the
            // marked points and reports how many were deleted. It then stores the empty page and
            // broadcasts the state.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    handCanvas.cleanHandWriting();
                    mPenChoiceWindow.dismiss();
                    mClearWindow.dismiss();
                    if(questionType.equals("studentcomment")) {
                        int num = writerPanel.cleanPoints();
                        MessageSender.getSender().operatePoint("del", num);
                    }
                    try {
                        setWriteData(currentPage, handCanvas.getStrokeDataStr(), false);
                        saveState("saveState", false, "");
                    }catch (Exception e) {
                        setWriteData(currentPage, null, false);
                    }
                }
            });
        } else if (eventName.equals("closePopWin")) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    penChoiceToggle(true);
                    clearToggle(true);
                }
            });
        } else if (eventName.equals("draw")) {
            // parseBoolean gives true only for "true" in any case. isEdit and the panel are
            // updated on the calling thread, and enabling the title children is posted.
            isEdit = Boolean.parseBoolean(eventData.toLowerCase());
            writerPanel.setEdit(isEdit);
            handCanvas.setEditState(eventData.toLowerCase().equals("false") ? SmartHandWriting.EditState.CANNOT_EDIT : SmartHandWriting.EditState.CAN_EDIT);
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    btnModel.setEnabled(isEdit);
                    int len = txtCompositionTitle.getChildCount();
                    for(int i = 0; i < len; i++) {
                        View v = txtCompositionTitle.getChildAt(i);
                        // EditText extends TextView, so this enables or disables both labels and
                        // blanks.
                        if(v instanceof TextView)
                            v.setEnabled(isEdit);
                    }
                }
            });
        } else if (eventName.equals("destroy")) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        penChoiceToggle(true);
                        clearToggle(true);
                        rootView.removeView(view);
                        view = null;
                    }
                }
            });
        } else if (eventName.equals("getStrokeData")) {
            // Action defaults to "submit". The page is stored with the recovery flag, which keeps
            // the previous MD5 unless it was empty. The state is then sent with the requested
            // action, and a submit also locks the panel.
            GetStrokeData entity = JsonUtils.createFromJson(eventData, GetStrokeData.class);
            String action = entity.getAction() != null ? entity.getAction() : "submit";

            try {
                setWriteData(currentPage, handCanvas.getStrokeDataStr(), true);
            } catch (Exception e) {
                setWriteData(currentPage, null, true);
            }
            saveState(action, entity.isNeedShow(), entity.getExtra());

            if (action.equals("submit")) {
                writerPanel.setEdit(false);
                try {
                    LogUtils.d("getStrokeDataOnSubmit, " + handCanvas.getStrokeDataStr(), true);
                } catch (Exception e) {
                    LogUtils.d("getStrokeDataOnSubmit, null", true);
                    e.printStackTrace();
                }

            }

        } else if (eventName.equals("changeAnswerStatus")) {
            MessageSender.getSender().sendAnswerStatusChanged(presenterEntity.getUserID(), examId, ReceiveState.COMMITTED.getState());

        } else if (eventName.equals("parseStrokeData")) {
            parseStrokeData(eventData);
        } else if (eventName.equals("recoverStrokeData")) {
            // Rebuilds writerDatas from the keys "0" to size-1. Each page gets an empty point map
            // and an MD5 computed from its stroke; a missing key yields a null stroke. The current
            // page and the pop-up selections are then restored on the UI thread.
            final WriterState state = JsonUtils.createFromJson(eventData, WriterState.class);
            LogUtils.d("recover_StrokeData " + eventData);

            handCanvas.setEditState(
                    (!state.isEdit()) ? SmartHandWriting.EditState.CANNOT_EDIT :
                            SmartHandWriting.EditState.CAN_EDIT);

            currentPen = state.getCurrentPen();
            currentColor = state.getCurrentColor();
            currentThickness = state.getCurrentThickness();
            currentPage = state.getCurrentPage();
            writerDatas.clear();
            for (int i = 0; i < state.getData().size(); i++) {
                String stroke = state.getData().get("" + i);
                writerDatas.add(new WriterData(stroke, new HashMap<String, Point>(), StringUtils.stringToMD5(stroke)));
            }
            setPenStatus();

            rootView.post(new Runnable() {
                @Override
                public void run() {
                    handCanvas.parseStrokeData(state.getData().get(""+currentPage));
                    btnModel.setEnabled(isEdit);

                    // 恢复书写模式
                    boolean isPenModel = state.isBtnModel();
                    writerPanel.setIsPenModel(isPenModel);
                    if (isPenModel) {
                        btnModel.setBackgroundResource(R.drawable.writer_switch_off);
                    } else {
                        btnModel.setBackgroundResource(R.drawable.writer_switch_on);
                    }
                    btnModel.setTag(isPenModel);


                    // 恢复画笔大小
                    switch (currentThickness) {
                        case 3:
                            mPenChoiceWindow.setPenSize(0);
                            break;
                        case 12:
                            mPenChoiceWindow.setPenSize(1);
                            break;
                        case 15:
                            mPenChoiceWindow.setPenSize(2);
                            break;
                    }
                    // 恢复画笔颜色
                    switch (currentColor) {
                        case Color.BLACK:
                            mPenChoiceWindow.setPenColor(0);
                            break;
                        case Color.LTGRAY:
                            mPenChoiceWindow.setPenColor(1);
                            break;
                        case Color.RED:
                            mPenChoiceWindow.setPenColor(2);
                            break;
                    }
                    // Any tool other than pen or pencil, eraser included, selects pop-up type 2.
                    if (currentPen == SmartHandWriting.Tools.TOOL_PEN) {
                        mPenChoiceWindow.setPenType(0);
                    } else if (currentPen == SmartHandWriting.Tools.TOOL_PENCIL) {
                        mPenChoiceWindow.setPenType(1);
                    } else {
                        mPenChoiceWindow.setPenType(2);
                    }
                }
            });
        } else if (eventName.equals("canSendStartWriting")) {
            isWriting = false;
        } else if (eventName.equals("drawLine")) {
            // Model 2 means the panel is in pen model and 1 that it is not, while a sender model
            // of 0 matches either. Lines are skipped while the eraser icon is lit, and only the
            // first two points of the list are used.
            if (isEdit) {
                DrawLineData data = JsonUtils.createFromJson(eventData, DrawLineData.class);
                int writeModel = (writerPanel.getPenModel()) ? 2 : 1;
                if ((data.getWriteModel() == writeModel || data.getWriteModel() == 0) && btnEraser.getIcon() != R.drawable.writer_toolbar_clear_s_p_on &&
                        data.getPoints() != null && data.getPoints().size() > 1) {
                    drawLineOnHandWriter(data.getPoints().get(0), data.getPoints().get(1));
                }
            }

        } else if (eventName.equals("getPointsInArea")) {
            List<PointF> list = getPointsInArea();
            MessageSender.getSender().getPointsCallback(list);
        } else if (eventName.equals("getLinesInArea")) {
            PointF point = JsonUtils.createFromJson(eventData, PointF.class);
            List<Line> list = getLinesInArea(point);
            MessageSender.getSender().getLinesCallback(list);
        } else if (eventName.equals("setBackground")) {
            // A non-empty URL is loaded asynchronously and sized to the canvas's current
            // dimensions; anything else clears the background image.
            WriterBackGround background = JsonUtils.createFromJson(eventData, WriterBackGround.class);

            if (background != null && background.getUrl() != null && ! background.getUrl().isEmpty()) {
                setBackground(background, handCanvas.getWidth(), handCanvas.getHeight());
            } else {
                handCanvas.clearBackgroundImage();
            }
        } else if (eventName.equals("setTop")) {
            // Parsed on the calling thread, so a non-numeric value throws before anything is
            // posted.
            final int top = Integer.parseInt(eventData);
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    // 声明RelativeLayout.LayoutParams布局对象
                    RelativeLayout.LayoutParams params =  (RelativeLayout.LayoutParams)bottomPane.getLayoutParams();
                    params.topMargin = top;
                    bottomPane.setLayoutParams(params);
                }
            });
        } else if (eventName.equals("getTop")) {
            // Reads the layout parameters on the calling thread and reports the bottom pane's
            // current top margin.
            RelativeLayout.LayoutParams params =  (RelativeLayout.LayoutParams)bottomPane.getLayoutParams();
            MessageSender.getSender().getTopCallback(params.topMargin);
        } else if (eventName.equals("addPage")) {
            if (isEdit) {
                int page = Integer.parseInt(eventData);
                addPageHandler(page);
            }
        } else if (eventName.equals("delPage")) {
            if (isEdit) {
                int page = Integer.parseInt(eventData);
                delPageHandler(page);
            }
        } else if (eventName.equals("gotoPage")) {
            // A page above the current one goes to nextPageHandler, which clamps at the last page.
            // Any other page, the current one included, goes to prePageHandler, which clamps at 0
            // and reloads it.
            int page = Integer.parseInt(eventData);
            if (page > currentPage) {
                nextPageHandler(page);
            } else {
                prePageHandler(page);
            }
        } else if (eventName.equals("commentGotoPage")) {
            CommentGotoPage data = JsonUtils.createFromJson(eventData, CommentGotoPage.class);
            // Asking for the page already shown does nothing.
            if (data.getPage() != currentPage) {
                gotoCommentPage(data);
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        lytHighLightDel.setVisibility(View.GONE);
                    }
                });
            }
        } else if (eventName.equals("event_studentcomment_show_correct")) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    int i = eventData.toLowerCase().equals("false") ? View.GONE : View.VISIBLE;
                    if (lstQuickCorrect != null) {
                        lstQuickCorrect.setVisibility(i);
                        lytHighLightDel.setVisibility(View.GONE);
                    }
                }
            });
        } else if (eventName.equals("event_studentcomment_load_result")) {
            LogUtils.d("studentcomment", "eventData = " + eventData, true);
            // Switches to result mode and opens page 0. gotoCommentPage does not read the edit
            // flag set here.
            commentResultData = JsonUtils.createFromJson(eventData, CommentDataResult.class);
            CommentGotoPage data = new CommentGotoPage();
            data.setPage(0);
            data.setEdit(false);
            gotoCommentPage(data);
        } else if (eventName.equals("showCommentResult")) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    // A raw page has its text view at index 0 of the panel's frame, which is
                    // removed before the panel is reset to page 0 and locked.
                    CommentDataItem item = presenterEntity.getCommentData().getData().get(currentPage);
                    if (item.getData_type().equals("raw")) {
                        FrameLayout frame = (FrameLayout)writerPanel.getChildAt(0);
                        frame.removeViewAt(0);
                    }
                    currentPage = 0;
                    writerPanel.cleanPoints();
                    handCanvas.cleanHandWriting();
                    handCanvas.clearBackgroundImage();
                    handCanvas.setEditState(SmartHandWriting.EditState.CANNOT_EDIT);
                    LinearLayout lyt = (LinearLayout) view.findViewById(R.id.writer_right);
                    lyt.setVisibility(View.GONE);
                    penChoiceToggle(true);
                    clearToggle(true);
                    // Subjectivity results and other comment results use different fixed margins
                    // for the left pane; both set the same 133 top padding.
                    if (presenterEntity.getCommentData().getQuestionType().equals("subjectivity")) {
                        RelativeLayout lyt1 = (RelativeLayout) view.findViewById(R.id.writer_left);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)lyt1.getLayoutParams();
                        params.leftMargin = 173;
                        params.rightMargin = 173;
                        params.topMargin = 0;
                        params.bottomMargin = 87;

                        lyt1.setLayoutParams(params);
                        view.setPadding(view.getPaddingLeft(), 133, view.getPaddingRight(), view.getPaddingBottom());
                    }
                    else {
                        RelativeLayout lyt1 = (RelativeLayout) view.findViewById(R.id.writer_left);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)lyt1.getLayoutParams();
                        params.leftMargin = 78;
                        params.rightMargin = 78;
                        lyt1.setLayoutParams(params);
                        view.setPadding(view.getPaddingLeft(), 133, view.getPaddingRight(), view.getPaddingBottom());

                        FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams)bgCanvas.getLayoutParams();
                        params1.leftMargin = 0;
                        params1.rightMargin = 0;
                        bgCanvas.setLayoutParams(params1);



                    }
                }
            });
        } else if (eventName.equals("showCommentSquare")) {
            final CommentSquare square = JsonUtils.createFromJson(eventData, CommentSquare.class);
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout lytSquare = (RelativeLayout) view.findViewById(R.id.comment_square);
                    lytSquare.setVisibility(View.VISIBLE);
                    Locale locale = rootView.getContext().getResources().getConfiguration().locale;
                    String language = locale.getLanguage();
                    String name = square.getName();
                    // A space separates name and title text unless the language code ends in "zh".
                    if( ! language.toLowerCase().endsWith("zh") ) {
                        name += " ";
                    }
                    ((TextView)view.findViewById(R.id.comment_square_title)).setText(name + rootView.getContext().getResources().getString(R.string.writer_comment_squ_title));
                    ((TextView)view.findViewById(R.id.comment_square_content)).setText(square.getContent());
                }
            });


        }
    }

    @Override
    public void setProcessor(IProcessor iProcessor) {
        processor = iProcessor;
        // MessageSender receives the same processor, so outgoing callbacks need this to have been
        // called.
        MessageSender.getSender().setProcessor(processor);
    }

    private void parseStrokeData(String eventData) {
        // The JSON is parsed on the calling thread, and only the drawing is posted.
        final ParseStrokeData data = JsonUtils.createFromJson(eventData, ParseStrokeData.class);

        LogUtils.d("parseStrokeData, eventData = " + eventData, true);
        rootView.post(new Runnable() {
            @Override
            public void run() {
                handCanvas.parseStrokeData(data.getData());
            }
        });
    }

    /**
     * Builds one map of strokes and one of MD5s, keyed by page index as strings. Example: two
     * stored pages give keys "0" and "1". Pen settings, the current page, the instance id and
     * extra are added, and the callback is sent through MessageSender.
     */
    public void saveState(String action, boolean isNeedShow, String extra) {
        GetStrokeDataCallback callback = new GetStrokeDataCallback();

        Map<String, String> data = new HashMap<>();
        Map<String, String> dataMd5 = new HashMap<>();
        ArrayList<ArrayList<String>> points = new ArrayList<>();
        int i = 0;
        int len = writerDatas.size();
        for(; i < len; i++) {
            data.put(""+i, writerDatas.get(i).getStroke());
            dataMd5.put(""+i, writerDatas.get(i).getStrokeMD5());
            // For comment questions each page's marked points become "x;y" strings. These lists
            // replace whatever extra the caller passed.
            if(presenterEntity.getQuestionType().equals("studentcomment")) {
                ArrayList<String> item = new ArrayList<>();
                for(Point point : writerDatas.get(i).getPoints().values()) {
                    item.add(point.x + ";" + point.y);
                }
                points.add(item);
            }
        }

        if (presenterEntity.getQuestionType().equals("studentcomment")) {
            extra = JsonUtils.toJson(points);

            List<CommentDataItem> comment = presenterEntity.getCommentData().getData();
            // Submitting while on a raw comment page first captures that page's screen.
            if(action.equals("submit") && comment.get(currentPage).getData_type().equals("raw")) {
                saveCommentRawScreen();
            }
            if (comment.size() > 1) { // 分页
                // Pads pages never visited. Example: three comment items and one stored page put
                // commentEmptyStroke and its MD5 under keys "1" and "2".
                if (writerDatas.size() != comment.size()) { // 有页没有保存数据
                    for(i = writerDatas.size(), len = comment.size(); i < len; i++) {
                        data.put(""+i, commentEmptyStroke);
                        dataMd5.put(""+i, StringUtils.stringToMD5(commentEmptyStroke));
                    }
                }
            }
        }

        callback.setData(data);
        callback.setDataMD5(dataMd5);
        callback.setAction(action);
        callback.setNeedShow(isNeedShow);
        callback.setWriteModel(writerPanel.getPenModel());
        callback.setPenModel(currentPen);
        callback.setPenColor(currentColor);
        callback.setPenThickness(currentThickness);
        callback.setCurrentPage(currentPage);
        callback.setInstanceId(presenterEntity.getInstanceId());
        callback.setExtra(extra);

        if (presenterEntity.getQuestionType().equals("composition")) {
            String titleStr = "";
            // Labels and blanks are both TextViews, so their texts are joined in child order into
            // the composition title.
            for(i = 0; i < txtCompositionTitle.getChildCount(); i++) {
                View v = txtCompositionTitle.getChildAt(i);
                if (v instanceof TextView) {
                    titleStr += ((TextView) v).getText();
                } else if(v instanceof EditText) {
                    titleStr += ((EditText) v).getText();
                }
            }
            callback.setTitle(titleStr);
        }

        MessageSender.getSender().getStrokeDataCallback(callback);
    }

    private void rebuildView(float draggedToY) {
        // Only drags strictly inside the band move the pane. Example: minTop 50 and a 1600-pixel
        // screen accept 350 < y < 1300. The top margin is y minus 250 in the plain layout, and y
        // minus marginTop when a render position with a left offset is used.
        if (draggedToY > (minTop + 300) && draggedToY < (totalHeight - 300)) {

            // 声明RelativeLayout.LayoutParams布局对象
            RelativeLayout.LayoutParams params =  (RelativeLayout.LayoutParams)bottomPane.getLayoutParams();

            // 设置组件布局参数
            if (presenterEntity.getRenderPosition() == null || presenterEntity.getRenderPosition().getLeft() == 0)
                params.topMargin = ((int) draggedToY - 250);
            else
                params.topMargin = ((int) draggedToY - marginTop);

            // 更新书写区域
            bottomPane.setLayoutParams(params);
        }
    }

    /**
     * Pushes width, colour and tool to the canvas. Pop-up listeners and recovery call this after
     * changing the fields.
     */
    private void setPenStatus() {
        handCanvas.setPenThickness(currentThickness);
        handCanvas.setPenColor(currentColor);
        handCanvas.selectTools(currentPen);
    }

    /**
     * hide=true always closes. hide=false opens the pop-up at offset (-300, -180) from the button
     * if it is closed, and closes it if it is open.
     */
    private void penChoiceToggle(boolean hide) {
        if (!mPenChoiceWindow.isShowing() && !hide) {
            mPenChoiceWindow.showAsDropDown(btnPen, -300, -180);
            btnPen.setSelected(true);
        } else {
            mPenChoiceWindow.dismiss();
            btnPen.setSelected(false);
        }
    }

    private void clearToggle(boolean hide) {
        if (!mClearWindow.isShowing() && !hide) {
            mClearWindow.showAsDropDown(btnEraser, -300, -180);
            btnEraser.setSelected(true);
        } else {
            mClearWindow.dismiss();
            btnEraser.setSelected(false);
        }
        // The clear pop-up is reset on every call, whether it is opened or closed.
        mClearWindow.reset();
    }

    /**
     * Drags the scroll thumb. ACTION_DOWN records the raw y and the bar's top padding. ACTION_MOVE
     * adds the finger's travel, caps it at bar height minus thumb height, ignores negative
     * results, and scrolls the panel by the same ratio of the canvas height.
     */
    private class TxtDragTouchListener implements View.OnTouchListener {
        private RelativeLayout.LayoutParams param;
        private double thumbRatio = 0.0d;
        private float y = 0.0f;
        private int top = 0;;
        private TextView txtDrag;

        public TxtDragTouchListener() {
            txtDrag = scrollDrag.getTxtDrag();
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN: {
                    // 保存触摸时当前按钮的位置
                    param = (RelativeLayout.LayoutParams) txtDrag.getLayoutParams();
                    y = event.getRawY();
                    top = scrollDrag.getPaddingTop();

                    if (lytHighLightDel != null) {
                        lytHighLightDel.setVisibility(View.GONE);
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                    break;
                case MotionEvent.ACTION_MOVE: {
                    int tmp = top + (int) (event.getRawY() - y);
                    param = (RelativeLayout.LayoutParams) txtDrag.getLayoutParams();
                    // The thumb's fixed layout height, set during measuring or by the divider, is
                    // the thumb length.
                    if (scrollDrag.getMeasuredHeight() - param.height < tmp)
                        tmp = scrollDrag.getMeasuredHeight() - param.height;
                    if (tmp >= 0) {
                        scrollDrag.setPadding(0, tmp, 0, 0);
                        // The ratio uses the uncapped offset. Example: start 100, finger moved 50,
                        // panel 600 tall and canvas 1800 tall give ratio 0.25 and scrollY 450.
                        thumbRatio = (top + (event.getRawY() - y)) / writerPanel.getHeight();
                        writerPanel.setScrollY((int) (handCanvas.getHeight() * thumbRatio));
                    }
                }
                break;
            }
            return true;
        }
    }

    /**
     * Every touch event moves the bottom pane and refreshes the writing area. On ACTION_UP the
     * thumb's length and position are recomputed from the new panel size, as in the scroll
     * listener but using the panel's height for the offset.
     */
    private class DividerTouchListener implements View.OnTouchListener {
        private RelativeLayout.LayoutParams param;
        private double h = 0.0d;
        private double top = 0.0d;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            rebuildView(event.getRawY());
            resetWriterPanelArea();
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    scrollDrag.invalidate();
                    h = (int) ((writerPanel.getMeasuredHeight() / totalPaperHeight) * writerPanel.getMeasuredHeight());
                    h = (h < 50) ? 50 : h;
                    top = (int) ((writerPanel.getScrollY() / totalPaperHeight) * writerPanel.getHeight());
                    if (top + h > scrollDrag.getMeasuredHeight()) {
                        top = scrollDrag.getMeasuredHeight() - h - 10;
                    }
                    top = (top < 0) ? 0 : top;

                    scrollDrag.setPadding(0, (int) top, 0, 0);
                    param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) h);
                    scrollDrag.getTxtDrag().setLayoutParams(param);
                    // requestLayout is posted so the bar lays out after the new thumb parameters
                    // are applied.
                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollDrag.requestLayout();
                        }
                    });
                    break;
            }
            return true;
        }
    };

    /**
     * Stores the current page with the recovery flag, then on the UI thread clears the canvas,
     * moves to the requested index and stores the empty canvas there. The new page's state is then
     * broadcast.
     */
    private void addPageHandler(final int page) {
        try {
            String bytes = handCanvas.getStrokeDataStr();
            setWriteData(currentPage, bytes, true);
        } catch (Exception e) {
            setWriteData(currentPage, null, true);
        }

        rootView.post(new Runnable() {
            @Override
            public void run() {
                handCanvas.cleanHandWriting();
                // The new page is stored from the cleaned canvas, not as a copy of the last page.
                currentPage = page;
                try {
                    setWriteData(currentPage, handCanvas.getStrokeDataStr(), false);
                    saveState("saveState", false, "");
                } catch (Exception e) {
                    setWriteData(currentPage, null, false);
                }
            }
        });
    }

    /**
     * With fewer than two pages nothing happens. Otherwise the entry at currentPage is removed and
     * the page steps back only if it was the last. Example: three pages while on page 2 leaves two
     * pages and page 1. The page now current is then redrawn and broadcast.
     */
    private void delPageHandler(int page) {
        if (writerDatas.size() <= 1) {
            return;
        }
        final int currentPage = (writerDatas.size() - 1 == this.currentPage)
                ? this.currentPage - 1 : this.currentPage;
        writerDatas.remove(this.currentPage);
        this.currentPage = currentPage;
        rootView.post(new Runnable() {
            @Override
            public void run() {
                handCanvas.cleanHandWriting();
                if (writerDatas.get(WriterPresenter.this.currentPage) != null) {
                    String bytes = writerDatas.get(WriterPresenter.this.currentPage).getStroke();
                    handCanvas.parseStrokeData(bytes);
                }
                saveState("saveState", false, "");
            }
        });
    }

    /**
     * Moves to the given page, clamped at 0, after storing the current page's strokes.
     */
    private void prePageHandler(final int page) {
        // The snapshot runs on the calling thread before the switch, so the strokes shown now are
        // stored under the old page number.
        try {
            String bytes = handCanvas.getStrokeDataStr();
            setWriteData(currentPage, bytes, false);
        } catch (Exception e) {
            setWriteData(currentPage, null, false);
        }

        rootView.post(new Runnable() {
            @Override
            public void run() {
                currentPage = page;
                currentPage = (currentPage < 0) ? 0 : currentPage;
                handCanvas.cleanHandWriting();
                if (writerDatas.get(currentPage) != null) {
                    String bytes = writerDatas.get(currentPage).getStroke();
                    handCanvas.parseStrokeData(bytes);
                }
            }
        });
    }

    /**
     * Moves to the given page, clamped to the last stored page, and shows that page's
     * strokes. The current strokes are stored first so they are not lost by cleanHandWriting.
     */
    private void nextPageHandler(final int page) {
        try {
            String bytes = handCanvas.getStrokeDataStr();
            setWriteData(currentPage, bytes, false);
        } catch (Exception e) {
            setWriteData(currentPage, null, false);
        }
        rootView.post(new Runnable() {
            @Override
            public void run() {
                currentPage = page;
                // Example: with three stored pages, a request for page 7 shows page 2.
                currentPage = (currentPage >= writerDatas.size()) ? (writerDatas.size() - 1) : currentPage;
                handCanvas.cleanHandWriting();
                if (writerDatas.get(currentPage) != null) {
                    String bytes = writerDatas.get(currentPage).getStroke();
                    handCanvas.parseStrokeData(bytes);
                }
            }
        });
    }

    /**
     * Has two modes. While answering, it stores the current page and saves its bitmap, then
     * redraws the target page's background, strokes and points. Once result data exists, it shows
     * the result item for the page, or falls back to the student's answer item of the matching
     * type.
     */
    private void gotoCommentPage (final CommentGotoPage data) {
        final int page = data.getPage();
        if (commentResultData == null) {
            try {
                String bytes = handCanvas.getStrokeDataStr();
                setWriteData(currentPage, bytes, false);
                saveTmpBmp();
            } catch (Exception e) {
                setWriteData(currentPage, null, false);
            }

            if (presenterEntity.getCommentData() != null &&
                    presenterEntity.getCommentData().getData() != null &&
                    presenterEntity.getCommentData().getData().get(page) != null) {
                final CommentDataItem item = presenterEntity.getCommentData().getData().get(page);
                // The old page is copied because currentPage is set to the new page at the end of
                // this method, before the posted runnable runs.
                final int tmpPage = currentPage;
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (presenterEntity.getCommentData().getData().get(tmpPage).getData_type().equals("raw")) {
                            saveCommentRawScreen();
                        }
                        // A write page needs the raw text view at frame index 0 removed, unless a
                        // canvas is already first.
                        if (item.getData_type().equals("write")) {
                            FrameLayout frame = (FrameLayout)writerPanel.getChildAt(0);
                            if (! (frame.getChildAt(0) instanceof SmartHandWriting))
                                frame.removeViewAt(0);
                        }
                        writerPanel.cleanPoints();
                        handCanvas.clearBackgroundImage();
                        handCanvas.cleanHandWriting();
                        bgCanvas.clearBackgroundImage();
                        bgCanvas.cleanHandWriting();

                        String strokeData = "";
                        Map<String, Point> list = null;
                        // A page not yet stored opens with no strokes and null points.
                        if (writerDatas.size() > page && writerDatas.get(page) != null) {
                            strokeData = writerDatas.get(page).getStroke();
                            list = writerDatas.get(page).getPoints();
                        }

                        setCommentBackgroundAndStroke(presenterEntity.getCommentData(), page, handCanvas.getWidth(), handCanvas.getHeight(), strokeData);
                        writerPanel.cleanPoints();
                        writerPanel.setPoints(list);
                    }
                });
            }
        } else if (commentResultData != null) {
            if (commentResultData.getResult().getData() != null &&
                    commentResultData.getResult().getData().size() > page &&
                    commentResultData.getResult().getData().get(page) != null) {
                final CommentDataItem item = commentResultData.getResult().getData().get(page);
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        writerPanel.cleanPoints();
                        bgCanvas.clearBackgroundImage();
                        handCanvas.cleanHandWriting();
                        handCanvas.clearBackgroundImage();

                        scrollDrag.setPadding(0, 0, 0, 0);
                        writerPanel.setScrollY(0);

                        // A file result shows that image, centred, as a type-4 background at full
                        // canvas size, provided the file exists.
                        if (item.getData_type().equals("file")) {
                            FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams)handCanvas.getLayoutParams();
                            params1.rightMargin = 0;
                            params1.gravity = Gravity.CENTER_HORIZONTAL;
                            handCanvas.setLayoutParams(params1);
                            File file = new File(item.getValue());
                            if (file.exists()) {
                                WriterBackGround background = new WriterBackGround();
                                background.setUrl(item.getValue());
                                background.setType(4);
                                background.setLeft(0);
                                background.setTop(0);
                                background.setRight(0);
                                background.setBottom(0);
                                background.setWidth(handCanvas.getWidth());
                                background.setHeight(handCanvas.getHeight());
                                setBackground(background, handCanvas.getWidth(), handCanvas.getHeight());
                            }
                        } else {
                            if (!presenterEntity.getCommentData().getQuestionType().equals("subjectivity")) {
                                FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams)bgCanvas.getLayoutParams();
                                params1.rightMargin = 0;
                                bgCanvas.setLayoutParams(params1);
                            }
                            CommentData myAnswer = commentResultData.getAnswer();
                            String strokeData = item.getValue();
                            // Uses the first answer item whose data type matches the result item,
                            // keeping the requested page when none matches.
                            int writePage = page;
                            if (myAnswer.getData() != null && myAnswer.getData().size() > 0) {
                                for (int i = 0, len = myAnswer.getData().size(); i < len; i++) {
                                    if (myAnswer.getData().get(i).getData_type().equals(item.getData_type())) {
                                        writePage = i;
                                        break;
                                    }
                                }
                            }
                            setCommentBackgroundAndStroke(myAnswer, writePage, handCanvas.getWidth(), handCanvas.getHeight(), strokeData);
                            List<Point> points = new ArrayList<>();
                            List<Point> list = item.getExtra().getPoints();
                            // Subjectivity layouts shift every result point 115 pixels right; y is
                            // left unchanged.
                            int diff = presenterEntity.getCommentData().getQuestionType().equals("subjectivity") ? 115 : 0;
                            for (int i = 0; i < list.size(); i++) {
                                points.add(new Point(list.get(i).x + diff, list.get(i).y));
                            }
                            writerPanel.setPoints(points);

                        }
                    }
                });
            } else {
                // With no result item for this page, the first answer item of type "write" (page
                // above 0) or "raw" (page 0) is shown instead.
                int tmpPage = page;
                CommentData myAnswer = commentResultData.getAnswer();
                if (myAnswer.getData() != null && myAnswer.getData().size() > 0) {
                    for(int i = 0, len = myAnswer.getData().size(); i < len; i++) {
                        if (myAnswer.getData().get(i).getData_type().equals(page > 0 ? "write" : "raw")) {
                            tmpPage = i;
                            break;
                        }
                    }
                }
                final int writePage = tmpPage;
                final CommentDataItem item = commentResultData.getAnswer().getData().get(tmpPage);
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        bgCanvas.clearBackgroundImage();
                        bgCanvas.cleanHandWriting();
                        handCanvas.cleanHandWriting();
                        handCanvas.clearBackgroundImage();

                        scrollDrag.setPadding(0, 0, 0, 0);
                        writerPanel.setScrollY(0);
                        if (item.getData_type().equals("raw")) {
                            CommentText txt = new CommentText(rootView.getContext());
                            String content = item.getValue();
                            txt.setText(content);
                            txt.setTextSize(23);
                            txt.setPadding(50,50, 50, 50);
                            txt.setCommentTextListener(new CommentTextHandler());
                            ((FrameLayout) writerPanel.getChildAt(0)).addView(txt, 0);
                        } else {
                            if(item.getData_type().equals("write")) {
                                FrameLayout frame = (FrameLayout) writerPanel.getChildAt(0);
                                if (! (frame.getChildAt(0) instanceof SmartHandWriting))
                                    frame.removeViewAt(0);
                            }
                            setCommentBackgroundAndStroke(commentResultData.getAnswer(), writePage, handCanvas.getWidth(), handCanvas.getHeight(), "");
                        }
                    }
                });

            }
        }
        // Set synchronously, ahead of the posted drawing, so commands handled in between already
        // see the new page.
        currentPage = page;
    }

    /**
     * Recomputes the MD5 unless the recovery flag is set and an MD5 already exists. The page is
     * stored with the panel's current points, overwriting an existing index or otherwise
     * appending. Example: with two pages, index 1 is overwritten, while index 2 or 5 both become
     * the third entry.
     */
    private void setWriteData(int index, String data, boolean isRecoverStroke) {
        if (!isRecoverStroke || lastStrokeDataMD5.isEmpty()) {
            lastStrokeDataMD5 = StringUtils.stringToMD5(data);
        }

        if (writerDatas.size() > index) {
            writerDatas.set(index, new WriterData(data, writerPanel.getPoints(), lastStrokeDataMD5));
        } else {
            writerDatas.add(new WriterData(data, writerPanel.getPoints(), lastStrokeDataMD5));
        }
    }

    /**
     * Rounds to the nearest pixel. Example: density 2.0 turns 27 dp into 54.5, which truncates to
     * 54.
     */
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Works out the writing area in the root view's coordinates. Left is the view's left padding
     * plus the panel's left margin, and right adds the pane width less both margins. Top sums pane
     * margin, panel margin and top padding; bottom is view height minus bottom padding and panel
     * bottom margin.
     */
    private void resetWriterPanelArea() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomPane.getLayoutParams();
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) writerPanel.getLayoutParams();
        int left = view.getPaddingLeft() + params1.leftMargin;
        int right = bottomPane.getMeasuredWidth() + left - params1.rightMargin - params1.leftMargin;
        int top = params.topMargin + params1.topMargin + view.getPaddingTop();
        int bottom = view.getHeight() - view.getPaddingBottom() - params1.bottomMargin;
        algorith.setArea(left, right, top, bottom);
    }

    /**
     * Clips the remote line to the current writing area and draws nothing unless two intersection
     * points result. Coordinates are transformed with the panel's scroll on the UI thread, just
     * before the segment is drawn in the current pen width and colour.
     */
    private void drawLineOnHandWriter(PointF startPoint, PointF endPoint) {
        resetWriterPanelArea();
        final List<PointF> list = algorith.getIntersections(startPoint, endPoint);
        if (list != null && list.size() > 1) {
            if (!isWriting) {
                String userId = presenterEntity.getUserID();
                isWriting = true;
                MessageSender.getSender().sendAnswerStatusChanged(userId, examId, ReceiveState.WRITING.getState());
                processor.sendMessage("startWriteCallback", "{}");
            }

            rootView.post(new Runnable() {
                @Override
                public void run() {
                    algorith.transformCoordinate(list, writerPanel.getScrollY(), true);
                    handCanvas.drawLine(list.get(0), list.get(1), currentThickness, currentColor);
                }
            });
        }
    }

    /**
     * Copies the canvas's point set, transforms the copies with the panel's scroll, and keeps only
     * those inside the area set by the last resetWriterPanelArea.
     */
    private List<PointF> getPointsInArea() {
        Set<PointF> sets = handCanvas.getPoints();
        List<PointF> list = new ArrayList<>(sets);
        algorith.transformCoordinate(list, writerPanel.getScrollY(), false);
        List<PointF> result = algorith.filterNotInAreaPoints(list);
        return result;
    }

    /**
     * Returns null when the point lies outside the area. Otherwise the point is transformed into
     * canvas coordinates with the panel's scroll, and the canvas lines through it are returned.
     */
    private List<Line> getLinesInArea(PointF point) {
        List<Line> list = null;
        if (algorith.isInArea(point)) {
            List<PointF> points = new ArrayList<>();
            points.add(point);
            algorith.transformCoordinate(points, writerPanel.getScrollY(), true);
            list = handCanvas.getLinesByPoint(points.get(0));
            List<PointF> points1 = new ArrayList<>();
            for(int i = 0, len = list.size(); i < len; i++) {
                points1.add(list.get(i).getBeginPoint());
                points1.add(list.get(i).getEndPoint());
            }
            algorith.transformCoordinate(points1, writerPanel.getScrollY(), false);
        }

        return list;
    }

    /**
     * Decodes the file off the UI thread; an OutOfMemoryError leaves the bitmap null and nothing
     * is drawn. Types 0 and 2 fit the image between the background's insets, type 3 fits the
     * canvas width less 27 dp, and type 4 scales to the canvas height. Any other type tiles the
     * image.
     */
    private void setBackground(final WriterBackGround background, final int canvasWidth, final int canvasHeight) {
        AsyncTask<String, Integer, Bitmap> task = new AsyncTask<String, Integer, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... params) {
                Bitmap bitmap = null;
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    bitmap = BitmapFactory.decodeFile(params[0]);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    if (background.getType() == 2 || background.getType() == 0) {
                        int left = 0, top = 0, width, height;

                        left = background.getLeft();
                        top = background.getTop();

                        // Example for types 0 and 2: canvas 1000 wide with left and right insets
                        // of 50 gives width 900, and a 1200x800 background then gets height 600.
                        width = canvasWidth - background.getRight() - left;
                        height = canvasHeight - background.getBottom() - top;

                        if (background.getWidth() != 0) {
                            height = (int) ((background.getHeight() / (double) background.getWidth()) * width);
                        }

                        handCanvas.setBackgroundImage1(new BitmapDrawable(rootView.getContext().getResources(), bitmap), left, top, width, height, SmartHandWriting.BgImgStyle.STRETCH);
                    } else if (background.getType() == 3 && background.getWidth() != 0){
                        // Example: canvas 1000 at density 2 gives width 946. A 600x400 background
                        // is narrower, so it is centred at left 173 with its natural 600x400 size.
                        int width = canvasWidth - dip2px(rootView.getContext(), 27), height = 0;
                        int left = 0, top = 0;
                        height = (int)(( background.getHeight() / (double)background.getWidth()) * width);
                        if (background.getWidth() < width) {
                            left = (width - background.getWidth()) / 2;
                            width = background.getWidth();
                            height = background.getHeight();
                        }

                        handCanvas.setBackgroundImage1(new BitmapDrawable(rootView.getContext().getResources(), bitmap), left, top, width, height, SmartHandWriting.BgImgStyle.STRETCH);
                    } else if (background.getType() == 4) {
                        int width = canvasWidth, height = canvasHeight;
                        if (background.getWidth() != 0) {
                            // Width follows the bitmap's own aspect ratio at the full canvas
                            // height whenever a background width is given.
                            width = (int)((bitmap.getWidth() / (double)bitmap.getHeight()) * canvasHeight);
                        }
                        handCanvas.setBackgroundImage1(new BitmapDrawable(rootView.getContext().getResources(), bitmap), 0, 0, width, height, SmartHandWriting.BgImgStyle.STRETCH);
                    } else {
                        handCanvas.setBackgroundImage1(new BitmapDrawable(rootView.getContext().getResources(), bitmap), 0, 0, canvasWidth, handCanvas.getHeight(), SmartHandWriting.BgImgStyle.TILING);
                    }
                }
                super.onPostExecute(bitmap);
            }
        };
        task.execute(background.getUrl());

    }

    private void closeSoftInputWindow() {
        // Uses view's window token, so view must exist when this runs.
        InputMethodManager inputMethodManager = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Receives the panel's callbacks: measuring, adding and deleting marked points, and touches.
     */
    private class WriterPanelHandler implements IWriterPanelListener {
        @Override
        public void onWriterPanelMeasure(int id, int widthMeasureSpec, int heightMeasureSpec) {
            int canvasWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            int canvasHeight = View.MeasureSpec.getSize(heightMeasureSpec);

            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (canvasHeight * 0.55));
            scrollDrag.getTxtDrag().setLayoutParams(param);

            boolean hasBackground = true;
            // Composition backgrounds come from the layout, so only the canvas height is set here.
            if (presenterEntity.getQuestionType().equals("composition")) { // 综合主观题背景在layout中
                hasBackground = false;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, canvasHeight);

                handCanvas.setLayoutParams(params);
            }
            if (presenterEntity.getImage() != null &&
                    ! presenterEntity.getImage().getUrl().isEmpty()) {
                CanvasImage img = presenterEntity.getImage();
                handCanvas.addImage(img.getUrl(), img.getLeft(), img.getTop(), 0);
            }

            if (hasBackground &&
                    presenterEntity.getBackground() != null &&
                    presenterEntity.getBackground().getUrl() != null &&
                    ! presenterEntity.getBackground().getUrl().isEmpty()) {
                WriterBackGround background = presenterEntity.getBackground();

                File file = new File(background.getUrl());
                if ( file.exists() ) {
                    setBackground(background, canvasWidth, canvasHeight);
                }
            }

            if(presenterEntity.getCommentData() != null && presenterEntity.getCommentData().getQuestionType() != null) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)bgCanvas.getLayoutParams();
                params.width = bgCanvas.getMeasuredWidth();
                params.height = bgCanvas.getMeasuredHeight();
                bgCanvas.setLayoutParams(params);

                FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams)handCanvas.getLayoutParams();
                params1.width = handCanvas.getMeasuredWidth();
                params1.height = handCanvas.getMeasuredHeight();
                handCanvas.setLayoutParams(params1);
            }
            try {
                // Read before any comment strokes are parsed in this call; saveState pads unstored
                // pages with this value.
                commentEmptyStroke = handCanvas.getStrokeDataStr();
            } catch(Exception e) {
                commentEmptyStroke = null;
            }

            writerPanel.setCanvasWidth(handCanvas.getMeasuredWidth());
            setCommentBackgroundAndStroke(presenterEntity.getCommentData(), currentPage, canvasWidth, canvasHeight, "");

        }

        @Override
        public void onOperatePoint(final String action, final View view, final int flag) {
            if (action.equals("add")) {
                MessageSender.getSender().operatePoint(action, 1);
                lytHighLightDel.setVisibility(View.GONE);
                writerPanel.setHighlight(false);
                btnHighlight.setIcon(R.drawable.writer_toolbar_highlight_s);
                if (currentPen == SmartHandWriting.Tools.TOOL_ERASER) {
                    btnEraser.setIcon(R.drawable.writer_toolbar_clear_s_p_on);
                } else {
                    btnPen.setIcon(R.drawable.writer_toolbar_pen_s_p_on);
                }
            } else {
                if (lytHighLightDel != null) {
                    final FrameLayout frame = (FrameLayout)writerPanel.getChildAt(0);
                    Point point = writerPanel.getPoints().get(String.valueOf(flag));

                    lytHighLightDel.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)lytHighLightDel.getLayoutParams();
                    // Example: point (300, 500) with scrollY 100 puts the bubble at top 341 and
                    // left 325. Subjectivity layouts add 50 and 150 more.
                    params.topMargin = point.y - 59 - writerPanel.getScrollY();
                    params.leftMargin = point.x + 25;

                    if(presenterEntity.getCommentData().getQuestionType().equals("subjectivity")) {
                        params.topMargin += 50;
                        params.leftMargin += 150;
                    }

                    lytHighLightDel.setLayoutParams(params);
                    lytHighLightDel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            lytHighLightDel.setVisibility(View.GONE);
                            writerPanel.getPoints().remove(String.valueOf(flag));
                            if (view != null)
                                frame.removeView(view);
                            MessageSender.getSender().operatePoint(action, 1);
                        }
                    });
                }
            }
        }

        @Override
        public void onPanelTouch() {
            MessageSender.getSender().touchPanel();
        }
    }

    /**
     * When the raw text at frame index 0 measures taller than bgCanvas, both canvases are
     * stretched to that height so strokes can cover the text. The thumb is then resized.
     */
    private class CommentTextHandler implements ICommentTextListener {
        @Override
        public void onCommentTextMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int bgCanvasHeight = bgCanvas.getMeasuredHeight();
            int height = ((FrameLayout)writerPanel.getChildAt(0)).getChildAt(0).getMeasuredHeight();
            if (height > bgCanvasHeight) {
                FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams)bgCanvas.getLayoutParams();
                params1.width = bgCanvas.getMeasuredWidth();
                params1.height = height;
                bgCanvas.setLayoutParams(params1);

                FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams)handCanvas.getLayoutParams();
                params2.width = handCanvas.getMeasuredWidth();
                params2.height = height;
                handCanvas.setLayoutParams(params2);

                // Thumb length is panel height squared over text height, plus 150. Example: panel
                // 800 and text 1600 give 400 + 150 = 550.
                int h = (int)(((double)writerPanel.getMeasuredHeight() / (double)height) * writerPanel.getMeasuredHeight());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, h + 150);
                scrollDrag.getTxtDrag().setLayoutParams(params);
            }
        }
    }

    /**
     * The page number is captured before posting, so a later page change does not rename the file.
     * The name is built from that page and the bitmap's size.
     */
    private void saveTmpBmp() {
        final int page = currentPage;
        rootView.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = handCanvas.getHandWritingBitmap();
                if (bmp != null) {
                    FileUtil.saveBitmap(bmp, page + "_canvas_" + bmp.getWidth() + "_" + bmp.getHeight(), "qq", 80, FileUtil.FileType.PHOTO);
                }
            }
        });
    }

    /**
     * Draws the panel's frame into an ARGB_4444 bitmap, offset by the frame's scroll. It saves the
     * bitmap under the user's id with a random UUID name, then frees it. When the file exists, its
     * parent folder is recorded and its path sent. The frame needs a non-zero size, or
     * createBitmap throws.
     */
    private void saveCommentRawScreen() {
        FrameLayout lyt = (FrameLayout)writerPanel.getChildAt(0);
        Bitmap bmp = Bitmap.createBitmap(lyt.getWidth(), lyt.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bmp);

        canvas.translate(-lyt.getScrollX(), -lyt.getScrollY());
        lyt.draw(canvas);
        File f = null;
        if (bmp != null) {
            String uuid = UUID.randomUUID().toString();
            f = FileUtil.saveBitmap(bmp, uuid, presenterEntity.getUserID(), 80, FileUtil.FileType.PHOTO);
            bmp.recycle();
        }
        if (f != null && f.exists()) {
            commentRawScreen = f.getParent();
            LogUtils.d("studentcomment", "saveScreen = " + f.getPath(), true);
            MessageSender.getSender().saveSubText(f.getPath());
        }
    }

    /**
     * Draws one comment page. A write item gets a background, either compounded from its
     * background file onto bgCanvas or rendered from its stroke value through tmpBgCanvas. Its
     * strokes are then parsed, or flattened into the background in result mode. A raw item adds a
     * CommentText at frame index 0.
     */
    private void setCommentBackgroundAndStroke(final CommentData data, final int page, final int canvasWidth, final int canvasHeight, final String strokeData) {
        if (data != null && data.getData() != null &&
                data.getData().size() > 0 && data.getData().get(page) != null) {
            CommentDataItem item = data.getData().get(page);
            if (item.getData_type().equals("write")) {
                if(item.getExtra() != null && item.getExtra().getBackground() != null && !item.getExtra().getBackground().getUrl().equals("")) {
                    final WriterBackGround background = item.getExtra().getBackground();
                    // A background without a recorded writer size takes the canvas size.
                    if (background.getWriter_width() == 0) {
                        background.setWriter_width(canvasWidth);
                        background.setWriter_height(canvasHeight);
                    }
                    final File file = new File(background.getUrl());
                    if (file.exists()) {
                        // Looks the background canvas up again by the same id as the bgCanvas
                        // field.
                        SmartHandWriting bgCanvas = (SmartHandWriting)view.findViewById(R.id.writer_canvas_bg);
                        bgCanvas.setEditState(SmartHandWriting.EditState.CANNOT_EDIT);

                        CanvasUtils.compoundBackground(rootView.getContext(), background, item.getValue(), bgCanvas, background.getWriter_width(), background.getWriter_height());

                    }
                } else {
                    tmpBgCanvas.parseStrokeData(item.getValue());
                    // Renders the item's strokes on a white page. The bitmap is saved, then
                    // tmpBgCanvas is cleared for the next render.
                    Bitmap bmp = tmpBgCanvas.drawPageToBitmap(Color.WHITE);

                    if (bmp != null) {
                        if (presenterEntity.getCommentData().getQuestionType().equals("newhandwrite")) {
                            FileUtil.saveBitmap(bmp, "0_bg_" + bgCanvas.getWidth() + "_" + bgCanvas.getHeight(), "qq", 80, FileUtil.FileType.PHOTO);
                            // While answering, or when the result has result data, the rendered
                            // page goes onto bgCanvas; otherwise it becomes handCanvas's
                            // background.
                            if (commentResultData == null || commentResultData.getResult().getData() != null) {
                                bgCanvas.setBackgroundImage1(new BitmapDrawable(rootView.getContext().getResources(), bmp), 0, 0, bgCanvas.getMeasuredWidth(), bgCanvas.getMeasuredHeight(), SmartHandWriting.BgImgStyle.STRETCH);
                            } else {
                                handCanvas.setBackgroundImage1(new BitmapDrawable(rootView.getContext().getResources(), bmp), 0, 0, bgCanvas.getMeasuredWidth(), bgCanvas.getMeasuredHeight(), SmartHandWriting.BgImgStyle.STRETCH);
                            }
                        } else {
                            // Non-newhandwrite pages keep the bitmap's aspect ratio at bgCanvas's
                            // width. Example: a 1000x1500 bitmap on an 800-wide canvas becomes
                            // 800x1200.
                            int width = bgCanvas.getMeasuredWidth();
                            int height = (int) ((bmp.getHeight() / (double) bmp.getWidth()) * width);
                            if (commentResultData == null || commentResultData.getResult().getData() != null) {
                                bgCanvas.setBackgroundImage1(new BitmapDrawable(rootView.getContext().getResources(), bmp), 0, 0, width, height, SmartHandWriting.BgImgStyle.STRETCH);
                            } else {
                                handCanvas.setBackgroundImage1(new BitmapDrawable(rootView.getContext().getResources(), bmp), 0, 0, width, height, SmartHandWriting.BgImgStyle.STRETCH);
                            }
                        }
                        tmpBgCanvas.cleanHandWriting();
                    }
                }

                if(strokeData != null && ! strokeData.equals("")) {
                    if (commentResultData == null) {
                        handCanvas.parseStrokeData(strokeData);
                    } else {
                        // In result mode the strokes are drawn, flattened into handCanvas's
                        // background image and then removed as strokes.
                        handCanvas.parseStrokeData(strokeData);
                        Bitmap bmp1 = handCanvas.drawPageToBitmap(Color.WHITE);
                        if (bmp1 != null) {
                            FileUtil.saveBitmap(bmp1, "0_canvas_" + handCanvas.getWidth() + "_" + handCanvas.getHeight(), "qq", 80, FileUtil.FileType.PHOTO);
                            handCanvas.setBackgroundImage1(new BitmapDrawable(rootView.getContext().getResources(), bmp1), 0, 0, handCanvas.getWidth(), handCanvas.getHeight(), SmartHandWriting.BgImgStyle.STRETCH);
                            handCanvas.cleanHandWriting();
                        }
                    }
                }
            } else if (item.getData_type().equals("raw")) {
                CommentText txt = new CommentText(rootView.getContext());
                String content = item.getValue();
                txt.setText(content);
                txt.setTextSize(23);
                txt.setPadding(50,50, 50, 50);
                txt.setCommentTextListener(new CommentTextHandler());
                ((FrameLayout) writerPanel.getChildAt(0)).addView(txt, 0);

                // Posted so the strokes are parsed after the text view has been added to the
                // frame.
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (strokeData != null && ! strokeData.equals("")) {
                            handCanvas.parseStrokeData(strokeData);
                        }
                    }
                });
            }
        }
    }

}
