/*
 * Shows a draggable floating tool button inside a host view group: create parses JSON menu data
 * into a ToolBarListAdapter, then inflates the layout on the container's UI thread and wires touch
 * and click handling. Tapping the button slides in a primary row of group buttons beside it; a
 * group with content opens a child row above or below, and a leaf click sends a JSON event through
 * the IProcessor and closes the menus. Placement state (isShowRight, isShowBottom, mGroupIndex) is
 * shared between drag, tap and layout passes, while isShowAnim and isShowChildAnim block input
 * during animations. Enabling an item queues a toast played in one of three slots; create must run
 * before setVisibility or onReceive, and destroy clears the views.
 */
package com.nd.pad.presenter.toolbox;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.pad.module.presenter.IPresenter;
import com.nd.pad.module.presenter.IProcessor;
import com.nd.pad.module.service.ServiceManager;
import com.nd.pad.module.service.log.LogService;
import com.nd.pad.presenter.toolbox.adapter.ToolBarListAdapter;
import com.nd.pad.presenter.toolbox.utils.IcrJsonUtils;
import com.nd.pad.presenter.toolbox.utils.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * <p>
 * Description: 工具箱显示
 * </p>
 *
 */
public class ToolBox implements IPresenter, ToolBarListAdapter.IDisableStateChangeListener {

    /**
     * A slide whose computed duration (pixel distance truncated to a long, then halved) is 20 ms
     * or less is applied at once instead of animated; e.g. a 40 px shift gives 20 and snaps, while
     * 42 px gives 21 and animates.
     */
    private static final int MIN_ANIMATION_TIME = 20;

    /**
     * Tolerance in pixels around the button bounds in pointInView; a move that stays within the
     * button grown by this much on every side is still treated as a tap.
     */
    private static final int MOVE_SLOP = 10;
    /**
     * Duration in ms of the show and hide animations built in setVisibility; the background
     * rotation on show uses the shorter CHILD_VISIBLE_ROTATION_DURATION.
     */
    private static final int VISIBLE_DURATION = 800;
    private static final int CHILD_VISIBLE_ROTATION_DURATION = 350;
    /**
     * Property names resolved by ObjectAnimator against the View setters (setAlpha, setScaleY,
     * setX and so on), so they must match those names exactly.
     */
    private static final String PROPERTY_NAME_ALPHA = "alpha";
    private static final String PROPERTY_NAME_SCALE_Y = "scaleY";
    private static final String PROPERTY_NAME_SCALE_X = "scaleX";
    private static final String PROPERTY_NAME_X = "x";
    private static final String PROPERTY_NAME_Y = "y";
    private static final String PROPERTY_NAME_ROTATION = "rotation";
    private static final String TAG = "ToolBox";
    /**
     * Outgoing event name sent through the processor for a leaf click; EVENT_ITEM_STATE is the
     * only incoming event onReceive reacts to.
     */
    private static final String EVENT_CLICK = "StudentToolBox";
    private static final String EVENT_ITEM_STATE = "changeState";

    /**
     * Root of the inflated layout, added to mContainer with MATCH_PARENT size; every create
     * replaces it.
     */
    private ViewGroup mBox;
    private ViewGroup mRlToolBtn;
    /**
     * Horizontal slide of the menu rows started on down or up; a drag cancels it so the running
     * slide does not fight the direct setX calls.
     */
    private AnimatorSet mAnimatorSet;
    /**
     * Show or hide animation of the button; each setVisibility call strips the old set's listeners
     * and cancels it before building a new one.
     */
    private AnimatorSet mVisibleAnimator;
    private LinearLayout mLlButtonGroup;
    private LinearLayout mLlChildButtons;

    /**
     * True when the rows sit to the right of the button because left placement would start below x
     * 0; hidePrimaryMenu resets it to false.
     */
    private boolean isShowRight = false;
    /**
     * True when the child row sits below the group row because placing it above would give a
     * negative y.
     */
    private boolean isShowBottom = false;

    private ToolBarListAdapter mAdapter;
    /**
     * Index of the group whose child row is open, or -1 when none is; read by positioning to align
     * the child row under that group button.
     */
    private int mGroupIndex = -1;

    /**
     * Pixel padding put on the group row's side facing the button, also used in every horizontal
     * placement formula; the margin and mOffsetX are further pixel shifts in the same sums.
     */
    private final int mToolBarPadding = 51;
    private final int mToolBarMargin = 10;
    private final int mToolChildBarPadding = 1;

    private IProcessor mProcessor;

    /**
     * Vertical shift that centres the group row on the button, (button height - row height) / 2;
     * e.g. a 100 px button and 60 px row give 20.
     */
    private float mCenterOffset = 0f;
    private ImageView mIvToolBtn;
    private View mVToolBtnBg;

    private int mOffsetY = 0;
    /**
     * Added in left placement and subtracted in right placement, pulling the group row 28 px
     * toward the button.
     */
    private int mOffsetX = 28;
    /**
     * Vertical slide of the child row; cancelled while dragging.
     */
    private ObjectAnimator mButtonChildShowAnimator;
    /**
     * isShowAnim spans mVisibleAnimator and blocks taps and touches; isShowChildAnim spans the
     * child row fade-in, blocking touches and skipping move-time repositioning.
     */
    private boolean isShowAnim = false;
    private boolean isShowChildAnim = false;
    private static final int VISIBLE_ALPHA_DURATION = 250;
    
    /**
     * Host view; null before create and after destroy, which every posted runnable checks before
     * touching views.
     */
    private ViewGroup mContainer;

    /**
     * Three toast slots, so up to three messages can play at once.
     */
    private ViewGroup mVgToastOne;
    private ViewGroup mVgToastTwo;
    private ViewGroup mVgToastThree;
    
    private TextView mTvToastOne;
    private TextView mTvToastTwo;
    private TextView mTvToastThree;
    
    /**
     * Pending item names for toasts, taken in arrival order by showToastAnim.
     */
    private Queue<String> mToastQueue = new LinkedList<String>();
    
    private AnimatorSet mToastOneAnimSet;
    private AnimatorSet mToastTwoAnimSet;
    private AnimatorSet mToastThreeAnimSet;
    
    /**
     * Created in initViewListener on the UI thread; it reschedules showToastAnim while messages
     * still wait.
     */
    private Handler mToastHandler;
    /**
     * Suffix appended after the item name in every toast text.
     */
    private String mToastOpenedStr;
    
    private ImageView mIvToastOne;
    private ImageView mIvToastTwo;
    private ImageView mIvToastThree;
    
    /**
     * Toast timeline in ms: background fades in over 900, holds for 1600, fades out over 500, for
     * 3000 in all; the text fades in over 350 once the fade-in ends.
     */
    private static final int mToastBgAlphaDuration = 900;
    private static final int mToastBgKeepDuration = 1600;
    private static final int mToastBgHideDuration = 500;
    private static final int mToastTextDuration = 350;
    
    
    /**
     * <p>
     * Description: 显示控件，初始化控件为不可显示
     * </p>
     * @see com.nd.pad.module.presenter.IPresenter#create(android.view.ViewGroup, String)
     */
    @Override
    public void create(ViewGroup container, final String initData) {
        // initData runs at once, before the posted view work, so the adapter, when the data
        // parses, exists when updateToolBar runs inside initView.
        initLogService();
        // Configures the global ImageLoader singleton from the application context; destroy tears
        // it down, so every create sets it up again.
        initImageLoader(container.getContext().getApplicationContext());
        // Assigned before initData because initData returns early while mContainer is null.
        this.mContainer = container;
        initData(initData);

        LogUtils.d(TAG, "工具初始化数据：" + initData);
        if (mContainer != null) {
            // Inflation and listener wiring are posted so they run on the container's UI thread
            // after the current message.
            mContainer.post(new Runnable() {
                @SuppressLint("InflateParams")
                @Override
                public void run() {
                    if (mContainer != null) {
                        if (mBox != null) {
                            mContainer.removeView(mBox);// 防止重复放入
                            LogUtils.d(TAG, "removeView mBox");
                        }
                        // Inflated without a parent, so the root's own layout params are dropped
                        // and explicit MATCH_PARENT params are passed to addView.
                        mBox = (ViewGroup) LayoutInflater.from(mContainer.getContext()).inflate(
                                R.layout.tool_box_container, null);
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        mContainer.addView(mBox, params);
                        // initView must run before initViewListener, which uses the views and
                        // builds the toast handler it relies on.
                        initView();
                        initViewListener();
                        LogUtils.d(TAG, "created");
                    }
                }
            });
        }
    }

    /**
     * Looks the log service up only when none is set yet; if the service manager has none,
     * LogUtils stays without one.
     */
    private void initLogService() {
        if (LogUtils.getLogService() == null) {
            Object object = ServiceManager.getInstance().getService("log");
            if (object != null) {
                LogUtils.setLogService((LogService) object);
            }
        }
    }

    private void initImageLoader(Context context) {
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(context);
        ImageLoader.getInstance().init(configuration);
    }

    /**
     * When the JSON does not parse to a ToolData, mAdapter is left as it was (null on a first
     * create), so initView builds no menu rows.
     */
    private void initData(String initData) {
        if (mContainer == null) {
            return;
        }

        ToolData toolData = IcrJsonUtils.createFromJson(initData, ToolData.class);
        if (toolData == null) {
            LogUtils.w(TAG, "initData toolData null");
            return;
        }
        // A fresh adapter per create, with this as its disable-state listener so enable changes
        // reach onEnableChange.
        mAdapter = new ToolBarListAdapter(mContainer.getContext());
        mAdapter.setDisableStateChangeListener(this);
        mAdapter.setToolBarList(toolData.getMenu());
        mToastQueue.clear();
        mToastOpenedStr = mContainer.getResources().getString(R.string.toast_opened);
    }

    private void initView() {
        mIvToolBtn = (ImageView) mBox.findViewById(R.id.ib_toolbar_btn);
        mVToolBtnBg = mBox.findViewById(R.id.iv_tool_btn_bg);
        mRlToolBtn = (ViewGroup) mBox.findViewById(R.id.rl_toolbar_btn);
        // The button starts at zero scale and invisible, so nothing shows until
        // setVisibility(true) plays its grow animation.
        mRlToolBtn.setScaleX(0f);
        mRlToolBtn.setScaleY(0f);
        mRlToolBtn.setVisibility(View.INVISIBLE);

        mLlButtonGroup = (LinearLayout) mBox.findViewById(R.id.group_btn);
        mLlChildButtons = (LinearLayout) mBox.findViewById(R.id.child_btn);
        mLlChildButtons.setPadding(0, 0, mToolChildBarPadding, 0);

        mBox.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every layout of mBox, not only the first, so the menu follows size
                // changes; a destroyed toolbox (its views nulled) no longer follows them.
                if (mRlToolBtn != null) {
                    // 0 equals MotionEvent.ACTION_DOWN, so each layout pass runs the down/up
                    // placement path, which picks the side and may slide the rows.
                    updateToolBoxPosition(0);
                }
            }
        });

        // Rows are built only when initData produced an adapter.
        if (mAdapter != null) {
            updateToolBar();
        }
        
        mVgToastOne = (ViewGroup) mBox.findViewById(R.id.toast_one);
        mVgToastTwo = (ViewGroup) mBox.findViewById(R.id.toast_two);
        mVgToastThree = (ViewGroup) mBox.findViewById(R.id.toast_three);
        
        mTvToastOne = (TextView) mVgToastOne.findViewById(R.id.tv_toast_content);
        mTvToastTwo = (TextView) mVgToastTwo.findViewById(R.id.tv_toast_content);
        mTvToastThree = (TextView) mVgToastThree.findViewById(R.id.tv_toast_content);
        
        mIvToastOne = (ImageView)mVgToastOne.findViewById(R.id.iv_icon);
        mIvToastTwo = (ImageView)mVgToastTwo.findViewById(R.id.iv_icon);
        mIvToastThree = (ImageView)mVgToastThree.findViewById(R.id.iv_icon);

        // Each slot's animation is built once per inflated layout, with a listener that shows and
        // hides that slot.
        mToastOneAnimSet = buildToastAnim(mVgToastOne,mToastOneListener);
        mToastTwoAnimSet = buildToastAnim(mVgToastTwo,mToastTwoListener);
        mToastThreeAnimSet = buildToastAnim(mVgToastThree,mToastThreeListener);
    }

    private void initViewListener() {
        mToastHandler = new Handler();
        // A tap toggles the primary row by its current visibility and is ignored while the show or
        // hide animation runs.
        mRlToolBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShowAnim) {
                    return;
                }
                if (mLlButtonGroup.getVisibility() == View.VISIBLE) {
                    hidePrimaryMenu();
                } else {
                    showPrimaryMenu();
                }
            }
        });
        // 触摸事件判断是移动还是点击
        mRlToolBtn.setOnTouchListener(new View.OnTouchListener() {
            // Latch: once a move leaves the slop box, later moves keep dragging even if the finger
            // comes back over the button.
            private boolean isMoving = false;
            // Tracks the pointer that went down first; moves are read from that pointer only.
            private int mActivePointerId;

            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                if (isShowAnim || isShowChildAnim) {
                    return false;
                }
                // mX and mY turn raw screen coordinates into mBox coordinates and become the drag
                // target, while the event's own x and y are relative to the button and feed the
                // slop test.
                int[] location = new int[2];
                mBox.getLocationOnScreen(location);
                float mX = ev.getRawX() - location[0];
                float mY = ev.getRawY() - location[1];
                final int action = MotionEventCompat.getActionMasked(ev);
                switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Press feedback: a 400 ms bounce of scale 1 to 1.2 and back.
                    if (mRlToolBtn.getVisibility() == View.VISIBLE) {
                        buildObjectAnimatorOfFloat(mRlToolBtn, PROPERTY_NAME_SCALE_X, 400, new OvershootInterpolator(),
                                1.0f, 1.2f, 1.0f).start();
                        buildObjectAnimatorOfFloat(mRlToolBtn, PROPERTY_NAME_SCALE_Y, 400, new OvershootInterpolator(),
                                1.0f, 1.2f, 1.0f).start();
                    }
                    mActivePointerId = MotionEventCompat.getPointerId(ev, 0);
                    break;
                case MotionEvent.ACTION_UP:
                    // On release, placement is recomputed, which may switch the rows to the other
                    // side and animate them there.
                    updateToolBoxPosition(action);
                    isMoving = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancel clears isMoving as UP does, so the next gesture starts as a tap.
                    isMoving = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    final int pointerIndexMove = MotionEventCompat.findPointerIndex(ev, mActivePointerId);
                    // A lost pointer yields a negative or out-of-range index; such moves are
                    // ignored.
                    if (pointerIndexMove > ev.getPointerCount() - 1 || pointerIndexMove < 0) {
                        break;
                    }
                    float x = MotionEventCompat.getX(ev, pointerIndexMove);
                    float y = MotionEventCompat.getY(ev, pointerIndexMove);
                    if (!pointInView(x, y) || isMoving) {
                        // Clearing the pressed state keeps the closing ACTION_UP from counting as
                        // a click, so a drag never toggles the menu.
                        mRlToolBtn.setPressed(false);
                        isMoving = true;
                        onMoveToolBar(mX, mY);
                        return true;
                    }
                    isMoving = false;
                    break;
                default:
                    break;
                }
                return false;
            }
        });
    }

    /**
     * <p>
     * Description: 移除工具箱视图并释放资源
     * </p>
     * @see com.nd.pad.module.presenter.IPresenter#destroy()
     */
    @Override
    public void destroy() {
        // View teardown is posted to the UI thread, but ImageLoader and the log service are
        // released at once on the calling thread; once mContainer is null, later setVisibility and
        // state-change calls do nothing.
        LogUtils.d(TAG, "destroy");
        if (mContainer != null) {
            mContainer.post(new Runnable() {
                @Override
                public void run() {
                    if (mContainer != null) {
                        mContainer.removeView(mBox);
                        // Listeners are removed before cancel so animatorListener's callbacks do
                        // not run for the cancelled set.
                        if (mVisibleAnimator != null) {
                            mVisibleAnimator.removeAllListeners();
                            mVisibleAnimator.cancel();
                        }
                        mContainer = null;
                        mRlToolBtn.setOnClickListener(null);
                        mBox = null;
                        mRlToolBtn = null;
                        mLlButtonGroup = null;
                        mLlChildButtons = null;
                        mAdapter = null;
                        isShowAnim = false;
                        LogUtils.d(TAG, "destroy end");
                    }
                }
            });
        }

        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        LogUtils.setLogService(null);
    }

    @Override
    public synchronized void setVisibility(final boolean visibility) {
        LogUtils.d(TAG, "setVisibility：" + visibility);
        if (mContainer != null) {
            mContainer.post(new Runnable() {
                @Override
                public void run() {
                    if (mContainer == null) {
                        LogUtils.d(TAG, "setVisibility mContainer is null");
                        return;
                    }
                    // The old set's listeners go first so its end callback cannot hide the box the
                    // new animation is about to show.
                    if (mVisibleAnimator != null) {
                        mVisibleAnimator.removeAllListeners();
                        mVisibleAnimator.cancel();
                    }

                    mVisibleAnimator = new AnimatorSet();
                    android.view.animation.Interpolator overshoot = new OvershootInterpolator();
                    android.view.animation.Interpolator linear = new LinearInterpolator();
                    android.view.animation.Interpolator accelerateDecelerate = new AccelerateDecelerateInterpolator();
                    if (visibility) {
                        // Resets the button to full outer scale with its icon and background at
                        // zero; the grow animations then pop them up through the 0.4, 1.2, 1.0
                        // keyframes while the background turns from 90 to 360 degrees.
                        initValue();
                        ObjectAnimator bgScaleX = buildObjectAnimatorOfFloat(mIvToolBtn, PROPERTY_NAME_SCALE_X,
                                VISIBLE_DURATION, linear, 0.4f, 1.2f, 1.0f, 1.05f, 1.0f);
                        ObjectAnimator bgScaleY = buildObjectAnimatorOfFloat(mIvToolBtn, PROPERTY_NAME_SCALE_Y,
                                VISIBLE_DURATION, linear, 0.4f, 1.2f, 1.0f, 1.05f, 1.0f);
                        ObjectAnimator bgRotation = buildObjectAnimatorOfFloat(mVToolBtnBg, PROPERTY_NAME_ROTATION,
                                CHILD_VISIBLE_ROTATION_DURATION, accelerateDecelerate, 90f, 360f);
                        ObjectAnimator toolBarBgScaleX = buildObjectAnimatorOfFloat(mVToolBtnBg, PROPERTY_NAME_SCALE_X,
                                VISIBLE_DURATION, linear, 0.4f, 1.2f, 1.0f, 1.1f, 1.0f, 1.03f, 1.0f);
                        ObjectAnimator toolBarBgScaleY = buildObjectAnimatorOfFloat(mVToolBtnBg, PROPERTY_NAME_SCALE_Y,
                                VISIBLE_DURATION, linear, 0.4f, 1.2f, 1.0f, 1.1f, 1.0f, 1.03f, 1.0f);

                        mVisibleAnimator.play(bgScaleX).with(bgScaleY).with(toolBarBgScaleX).with(toolBarBgScaleY)
                                .with(bgRotation);
                        LogUtils.d(TAG, "initValue setVisibility：" + visibility);
                    } else {
                        // Hiding closes the menus and drops queued toasts before shrinking the
                        // button to zero scale while rotating it from -360 to 0.
                        hidePrimaryMenu();// 先隐藏子菜单
                        cancelToastAnim();
                        ObjectAnimator setxAnimator = buildObjectAnimatorOfFloat(mRlToolBtn, PROPERTY_NAME_SCALE_X,
                                VISIBLE_DURATION, overshoot, 0f);
                        ObjectAnimator setyAnimator = buildObjectAnimatorOfFloat(mRlToolBtn, PROPERTY_NAME_SCALE_Y,
                                VISIBLE_DURATION, overshoot, 0f);
                        ObjectAnimator rotationAnimator = buildObjectAnimatorOfFloat(mRlToolBtn, PROPERTY_NAME_ROTATION,
                                VISIBLE_DURATION, overshoot, -360f, 0f);
                        mVisibleAnimator.play(setxAnimator).with(setyAnimator).with(rotationAnimator);
                        LogUtils.d(TAG, "hidePrimaryMenu setVisibility：" + visibility);
                    }
                    // animatorListener tells a finished hide from a finished show by mRlToolBtn's
                    // scaleX: show leaves it at 1, hide ends at 0.
                    mVisibleAnimator.addListener(animatorListener);
                    mVisibleAnimator.start();
                }
            });
        }
    }

    /**
     * Dragging moves views with setX and setY, which change translation, so zeroing translations
     * puts the button and both rows back at their layout positions before showing.
     */
    private void initValue() {
        mRlToolBtn.setTranslationY(0f);
        mRlToolBtn.setTranslationX(0f);
        mLlButtonGroup.setTranslationY(0f);
        mLlButtonGroup.setTranslationX(0f);
        mLlChildButtons.setTranslationY(0f);
        mLlChildButtons.setTranslationX(0f);
        hidePrimaryMenu();
        mBox.setVisibility(View.VISIBLE);
        mRlToolBtn.setVisibility(View.VISIBLE);
        mVToolBtnBg.setScaleY(0f);
        mVToolBtnBg.setScaleX(0f);
        mIvToolBtn.setScaleY(0f);
        mIvToolBtn.setScaleX(0f);
        mRlToolBtn.setRotation(0f);
        mRlToolBtn.setScaleX(1.0f);
        mRlToolBtn.setScaleY(1.0f);
    }

    @Override
    public void onReceive(String eventName, String data) {
        if (EVENT_ITEM_STATE.equals(eventName) && (mContainer != null)) {
            LogUtils.d(TAG, "按钮状态改变:" + data);
            onChangeItemState(data);
        }
    }

    @Override
    public void setProcessor(IProcessor processor) {
        this.mProcessor = processor;
    }

    /**
     * Coordinates are relative to the button; e.g. for an 80 px wide button, x from -10 up to but
     * not including 90 counts as inside.
     */
    private boolean pointInView(float localX, float localY) {
        return localX >= -MOVE_SLOP && localY >= -MOVE_SLOP
                && localX < ((mRlToolBtn.getRight() - mRlToolBtn.getLeft()) + MOVE_SLOP)
                && localY < ((mRlToolBtn.getBottom() - mRlToolBtn.getTop()) + MOVE_SLOP);
    }

    /**
     * <p>
     * Description:拖动
     * </p>
     */
    private void onMoveToolBar(float x, float y) {
        if (mRlToolBtn != null) {
            ViewGroup parentGroup = (ViewGroup) mRlToolBtn.getParent();
            float mX = x - (mRlToolBtn.getWidth() / 2);
            float mY = y - (mRlToolBtn.getHeight() / 2);
            if (mX < 0) {
                mX = 0;
            }
            if (mY < 0) {
                mY = 0;
            }
            float endY = mY + mRlToolBtn.getHeight();
            if (endY > parentGroup.getHeight()) {
                mY = (parentGroup.getHeight() - mRlToolBtn.getHeight());
            }
            float endX = mX + mRlToolBtn.getWidth();
            if (endX > parentGroup.getWidth()) {
                mX = (parentGroup.getWidth() - mRlToolBtn.getWidth());
            }
            mRlToolBtn.setY(mY);
            mRlToolBtn.setX(mX);
            updateToolBoxPosition(MotionEvent.ACTION_MOVE);

        }
    }

    /**
     * <p>
     * Description:移动toolbox位置
     * </p>
     */
    private synchronized void updateToolBoxPosition(int event) {
        if (event != MotionEvent.ACTION_MOVE && event != MotionEvent.ACTION_UP && event != MotionEvent.ACTION_DOWN) {
            return;
        }
        if (isShowChildAnim && event == MotionEvent.ACTION_MOVE) {
            return;
        }
        // selectBtnX and selectChildBtnWidth stay 0 unless a group is selected; then they hold
        // that group button's x inside the row and the first child button's width.
        mCenterOffset = (mRlToolBtn.getHeight() - mLlButtonGroup.getHeight()) * 0.5f;
        float selectBtnX = 0f;
        float selectChildBtnWidth = 0f;
        if ((mGroupIndex != -1) && (mLlButtonGroup.getChildCount() > mGroupIndex)) {
            View view = mLlButtonGroup.getChildAt(mGroupIndex);
            selectBtnX = view.getX();
            if (mLlChildButtons.getChildCount() > 0) {
                selectChildBtnWidth = mLlChildButtons.getChildAt(0).getWidth();
            }
        }
        switch (event) {
        case MotionEvent.ACTION_MOVE:
            onMoveToolChangePosition(selectBtnX, selectChildBtnWidth);
            break;
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_UP:
            onDownOrUpToolChangePosition(selectBtnX, selectChildBtnWidth);
            break;
        default:
        }
        mBox.postInvalidate();
    }

    /**
     * <p>
     * Description:当是move事件的toolchangeposition
     * </p>
     */
    private void onMoveToolChangePosition(float selectBtnX, float selectChildBtnWidth) {
        float x = mRlToolBtn.getX();
        float y = mRlToolBtn.getY();
        float groupX = mLlButtonGroup.getWidth();
        float groupY = addFloatValue(y, mCenterOffset);
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
        }
        if (mButtonChildShowAnimator != null) {
            mButtonChildShowAnimator.cancel();
        }
        float menuX = addFloatValue(x, -groupX, mToolBarPadding, mToolBarMargin, mOffsetX);
        // On the left the child row's right edge ends at menuX + selectBtnX + selectChildBtnWidth
        // + 1, level with the selected group button.
        float childX = addFloatValue(menuX, -mLlChildButtons.getWidth(), selectBtnX, selectChildBtnWidth, -1f, 2f);
        if (isShowRight) {
            menuX = addFloatValue(x, mRlToolBtn.getWidth(), -mToolBarPadding, -mToolBarMargin, -mOffsetX);
            childX = addFloatValue(menuX, selectBtnX, 1.0f, -1.0f);
        }
        // Above the group row by the child row's height, or below it when isShowBottom holds.
        float toolBarHeight = addFloatValue(groupY, -mLlChildButtons.getHeight(), mOffsetY);
        if (isShowBottom) {
            toolBarHeight = addFloatValue(mLlButtonGroup.getHeight(), groupY, -mOffsetY);
        }
        mLlChildButtons.setY(toolBarHeight);// this is y
        mLlButtonGroup.setY(groupY);
        mLlButtonGroup.setX(menuX);
        mLlChildButtons.setX(childX);
    }

    /**
     * <p>
     * Description:当是down上up事件的toolchangeposition
     * </p>
     */
    private void onDownOrUpToolChangePosition(float selectBtnX, float selectChildBtnWidth) {
        float groupY = addFloatValue(mRlToolBtn.getY(), mCenterOffset);
        float currentWith = mLlButtonGroup.getWidth();
        float currentX = mRlToolBtn.getX();
        float groupX = mLlButtonGroup.getX();
        float x = addFloatValue(currentX, -currentWith, mToolBarPadding, mToolBarMargin, mOffsetX);
        if (isShowRight) {
            // With isShowRight already set, the group row has 51 px left padding inside
            // selectBtnX, so subtracting it gives the unpadded x; the right-side formulas add
            // mToolBarPadding back, so childX lands on the button's padded position either way.
            selectBtnX -= mToolBarPadding;
        }
        float childX = addFloatValue(x, -mLlChildButtons.getWidth(), selectBtnX, selectChildBtnWidth, -1f, 2f);
        if (mLlChildButtons.getVisibility() == View.VISIBLE) {
            if (childX >= 0 && x >= 0) {
                isShowRight = false;
            }
        } else {
            if (x >= 0) {
                isShowRight = false;
            }
        }
        if (((childX < 0) && (mLlChildButtons.getVisibility() == View.VISIBLE))) {
            x = addFloatValue(currentX, mRlToolBtn.getWidth(), -mToolBarPadding, -mToolBarMargin, -mOffsetX);
            childX = addFloatValue(x, selectBtnX, 1.0f, mToolBarPadding, -1.0f);
            isShowRight = true;
        }
        if (x < 0) {
            x = addFloatValue(currentX, mRlToolBtn.getWidth(), -mToolBarPadding, -mToolBarMargin, -mOffsetX);
            childX = addFloatValue(x, selectBtnX, 1.0f, mToolBarPadding, -1.0f);
            isShowRight = true;
        }
        updateToolBarPadding();
        // Duration at 2 px per ms of the group row's shift; e.g. moving from 289 to 511 is 222 px,
        // giving 111 ms.
        long time = (long) (Math.abs(addFloatValue(groupX, -x))) / 2;// 2Pixels/ms
        // A hidden row is moved at once without animating; showPrimaryMenu relies on this when it
        // places the row before making it visible.
        if (time > MIN_ANIMATION_TIME && mLlButtonGroup.getVisibility() == View.VISIBLE) {
            if (mAnimatorSet != null) {
                mAnimatorSet.removeAllListeners();
            }
            mAnimatorSet = new AnimatorSet();
            mAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            ObjectAnimator xAnimator = buildObjectAnimatorOfFloat(mLlButtonGroup, PROPERTY_NAME_X, time, null, x);
            xAnimator.addUpdateListener(mUpdateListener);
            AnimatorSet.Builder xBuilder = mAnimatorSet.play(xAnimator);
            if (mLlChildButtons.getVisibility() == View.VISIBLE) {
                ObjectAnimator xChildAnimator = buildObjectAnimatorOfFloat(mLlChildButtons, PROPERTY_NAME_X, time,
                        null, childX);
                xBuilder.with(xChildAnimator);
            } else {
                mLlChildButtons.setX(childX);
            }
            mAnimatorSet.start();
        } else {
            mLlButtonGroup.setX(x);
            mLlChildButtons.setX(childX);
        }
        mLlButtonGroup.setY(groupY);
        // A hidden child row is parked at the group row's y so it starts from there when next
        // shown.
        if (mLlChildButtons.getVisibility() == View.VISIBLE) {
            updateChildViewGroupY(false);
        } else {
            mLlChildButtons.setY(groupY);
        }
    }

    /**
     * Target y is the group row top minus the group row height plus mOffsetY; e.g. button y 30 and
     * offset 20 give a top of 50, and a 60 px row gives -10, so the row goes below at 60 + the
     * group row's y.
     */
    private void updateChildViewGroupY(boolean show) {
        if (isShowChildAnim) {
            return;
        }
        float currentY = addFloatValue(mRlToolBtn.getY(), mCenterOffset);
        float toolBarY = mLlChildButtons.getY();
        float currentHeight = mLlButtonGroup.getHeight();
        float x = addFloatValue(currentY, -currentHeight, mOffsetY);
        if ((x) < 0) {
            isShowBottom = true;
            x = addFloatValue(currentHeight, mLlButtonGroup.getY(), -mOffsetY);
        } else {
            isShowBottom = false;
        }
        // Showing starts the row half a group-row height from the group row top on the chosen
        // side, then slides it to the target over 250 ms while fading alpha from 0.35 to 1.
        if (show) {
            isShowChildAnim = true;
            float startY;
            long time = VISIBLE_ALPHA_DURATION;
            if (isShowBottom) {
                startY = currentY + (mLlButtonGroup.getHeight() / 2);
            } else {
                startY = currentY - (mLlButtonGroup.getHeight() / 2);
            }
            mLlChildButtons.setY(startY);
            mButtonChildShowAnimator = buildObjectAnimatorOfFloat(mLlChildButtons, PROPERTY_NAME_Y, time, null, x);
            mButtonChildShowAnimator.start();
            ObjectAnimator alphaAnimator = buildObjectAnimatorOfFloat(mLlChildButtons, PROPERTY_NAME_ALPHA, time, null,
                    0.35f, 1);
            alphaAnimator.addUpdateListener(mUpdateListener);
            alphaAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    isShowChildAnim = true;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isShowChildAnim = false;
                    mLlChildButtons.setAlpha(1.0f);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            alphaAnimator.start();
        } else {
            // When only repositioning, the row slides at 2 px per ms and snaps nowhere if the
            // slide would be 20 ms or shorter.
            long time = (long) (Math.abs(addFloatValue(toolBarY, -x))) / 2;
            if (time > MIN_ANIMATION_TIME) {
                mButtonChildShowAnimator = buildObjectAnimatorOfFloat(mLlChildButtons, PROPERTY_NAME_Y, time, null, x);
                mButtonChildShowAnimator.start();
            }

        }
    }

    /**
     * Sums through BigDecimal, each float widened to double first, and returns the total as a
     * float; null or no arguments give 0. E.g. (500, -300, 51, 10, 28) gives 289.
     */
    private float addFloatValue(float... f) {
        BigDecimal bigDecimal = BigDecimal.ZERO;
        if (f == null) {
            return bigDecimal.floatValue();
        }
        for (float value : f) {
            bigDecimal = bigDecimal.add(BigDecimal.valueOf(value));
        }
        return bigDecimal.floatValue();
    }

    /**
     * Auto-cancel makes starting one animator cancel any other ObjectAnimator on the same target
     * and property; a null interpolator becomes AccelerateDecelerate, and a single value animates
     * from the current value to it.
     */
    private ObjectAnimator buildObjectAnimatorOfFloat(View view, String propertyName, long duration,
            android.view.animation.Interpolator interpolator, float... values) {
        ObjectAnimator xAnimator = ObjectAnimator.ofFloat(view, propertyName, values);
        xAnimator.setAutoCancel(true);
        xAnimator.setDuration(duration);
        xAnimator.setInterpolator((interpolator == null) ? new AccelerateDecelerateInterpolator() : interpolator);
        return xAnimator;
    }

    /**
     * <p>
     * Description: 更新ToolBar的Padding，为了左右工具栏切换
     * </p>
     */
    private void updateToolBarPadding() {
        mLlButtonGroup.post(new Runnable() {
            @Override
            public void run() {
                if (isShowRight) {
                    mLlButtonGroup.setPadding(mToolBarPadding, 0, 0, 0);
                } else {
                    mLlButtonGroup.setPadding(0, 0, mToolBarPadding, 0);
                }
            }
        });
    }

    private void showPrimaryMenu() {
        // Positions the row while it is still hidden, so it jumps into place instead of sliding,
        // then fades it in from 0 to 1 over MENU_ANIM_DURATION.
        updateToolBoxPosition(MotionEvent.ACTION_DOWN);
        mLlButtonGroup.scheduleLayoutAnimation();
        mLlButtonGroup.setVisibility(View.VISIBLE);
        ObjectAnimator alphaAnimator = buildObjectAnimatorOfFloat(mLlButtonGroup, PROPERTY_NAME_ALPHA,
                MENU_ANIM_DURATION, null, 0.0f, 1.0f);
        alphaAnimator.start();
    }

    /**
     * Clearing isShowRight makes the next placement try the left side first; the child row is
     * closed and its group deselected too.
     */
    private void hidePrimaryMenu() {
        isShowRight = false;
        mLlButtonGroup.setVisibility(View.INVISIBLE);
        mLlButtonGroup.setAlpha(BigDecimal.ZERO.floatValue());
        hideChildMenu();
    }

    /**
     * Reuses existing child views: loops to the larger of current and needed counts and removes
     * surplus views only after the loop so indices stay stable while iterating; e.g. 5 shown and 3
     * needed removes positions 3 and 4.
     */
    private void updateShowChildMenu(int groupPosition) {
        // Alpha 0 keeps the refreshed row unseen until the posted fade-in starts it at 0.35.
        mLlChildButtons.setAlpha(0);
        mLlChildButtons.setVisibility(View.VISIBLE);
        int groupCount = mLlChildButtons.getChildCount();
        int currentCount = mAdapter.getChildrenCount(groupPosition);
        int count = (groupCount > currentCount) ? groupCount : currentCount;
        List<View> removeViews = new ArrayList<View>();
        for (int i = 0; i < count; i++) {
            final int childPosition = i;
            View childView = mLlChildButtons.getChildAt(childPosition);
            ToolItemEntity item = mAdapter.getChild(groupPosition, childPosition);
            if (item == null && childView != null) {
                removeViews.add(childView);
            } else {
                View view = mAdapter.getChildView(groupPosition, i, false, childView, mLlChildButtons);
                if (childView == null) {
                    childView = view;
                }
                // The click handler sends the child's type and key as a JSON event and then closes
                // every menu.
                childView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                     
                        ToolItemEntity item = mAdapter.getChild(groupPosition, childPosition);
                        ToolBoxEventData data = new ToolBoxEventData();
                        String type = item.getType();
                        String typeValue = item.getKey();
                        data.setType(type);
                        data.setItem(typeValue);
                        sendEvent(EVENT_CLICK, IcrJsonUtils.toJson(data));
                        hidePrimaryMenu();
                    }
                });
            }
            // A view with no parent is newly made by the adapter; reused views are already in the
            // row.
            if (childView.getParent() == null) {
                LinearLayout.LayoutParams linearParams = buildLayoutParams(childView);
                mLlChildButtons.addView(childView, linearParams);
            }
        }
        for (View removeView : removeViews) {
            mLlChildButtons.removeView(removeView);
        }
        // Posted so the row has been laid out with its new children before its height and position
        // are read.
        mLlChildButtons.post(new Runnable() {
            @Override
            public void run() {
                updateChildViewGroupY(true);
            }
        });
    }

    /**
     * Deselects the open group's button, if it still exists, then marks none open and hides the
     * child row.
     */
    private void hideChildMenu() {
        if ((mGroupIndex != -1) && (mLlButtonGroup.getChildCount() > mGroupIndex)) {
            View view = mLlButtonGroup.getChildAt(mGroupIndex);
            view.setSelected(false);
        }
        mGroupIndex = -1;
        mLlChildButtons.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds or refreshes the group row with the same reuse pattern as the child row; it runs at
     * view creation and after every state change, re-attaching click listeners each time.
     */
    private void updateToolBar() {
        int groupCount = mLlButtonGroup.getChildCount();
        int currentCount = mAdapter.getGroupCount();
        int count = (groupCount > currentCount) ? groupCount : currentCount;
        List<View> removeViews = new ArrayList<View>();
        for (int i = 0; i < count; i++) {
            final int groupPosition = i;
            View childView = mLlButtonGroup.getChildAt(groupPosition);
            ToolItemEntity item = mAdapter.getGroup(groupPosition);
            if (item == null && childView != null) {
                removeViews.add(childView);
            } else {
                View view = mAdapter.getGroupView(groupPosition, false, childView, mLlButtonGroup);
                if (childView == null) {
                    childView = view;
                }
                childView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isShowAnim) {
                            return;
                        }
                        int visible = mLlChildButtons.getVisibility();
                        // Tapping the group whose child row is open closes it; any other tap
                        // either opens that group's children or, for a leaf, sends the click
                        // event.
                        if (visible == View.VISIBLE && mGroupIndex == groupPosition) {
                            hideChildMenu();
                        } else {
                            boolean isClickChild = false;
                            ToolItemEntity item = mAdapter.getGroup(groupPosition);
                            // A group with null or empty content counts as a leaf.
                            if (item == null || (item.getContent() == null || item.getContent().size() <= 0)) {
                                isClickChild = false;
                            } else {
                                isClickChild = true;
                            }
                            if (isClickChild) {
                                if ((mGroupIndex != -1) && (mLlButtonGroup.getChildCount() > mGroupIndex)) {
                                    View lastView = mLlButtonGroup.getChildAt(mGroupIndex);
                                    lastView.setSelected(false);
                                }
                                mGroupIndex = groupPosition;
                                view.setSelected(true);
                                updateShowChildMenu(groupPosition);
                            } else {
                                ToolItemEntity groupItem = mAdapter.getGroup(groupPosition);
                                ToolBoxEventData data = new ToolBoxEventData();
                                String type = groupItem.getType();
                                String typeValue = groupItem.getKey();
                                data.setType(type);
                                data.setItem(typeValue);
                                sendEvent(EVENT_CLICK, IcrJsonUtils.toJson(data));
                                hidePrimaryMenu();
                            }
                        }
                    }
                });
                if (childView.getParent() == null) {// 是否已经添加到父控件
                    LinearLayout.LayoutParams linearParams = buildLayoutParams(childView);
                    mLlButtonGroup.addView(childView, linearParams);
                }
            }

        }
        for (View removeView : removeViews) {
            mLlButtonGroup.removeView(removeView);
        }
    }

    /**
     * <p>
     * Description: 发送事件到Processor
     * </p>
     */
    private void sendEvent(String eventName, String data) {
        if (mProcessor != null) {
            LogUtils.d(TAG, "发送事件" + eventName + "，数据：" + data);
            mProcessor.sendMessage(eventName, data);
        }
    }

    /**
     * <p>
     * Description: 按钮状态改变
     * </p>
     */
    private void onChangeItemState(String data) {
        final ToolItemState toolItemState = IcrJsonUtils.createFromJson(data, ToolItemState.class);
        if (toolItemState == null) {
            LogUtils.w(TAG, "按钮状态解析异常" + data);
            return;
        }
        final Map<String, Boolean> toolSateMap = toolItemState.getToolState();
        if (toolSateMap == null || toolSateMap.size() == 0) {
            LogUtils.w(TAG, "按钮状态解析异常" + data);
            return;
        }
        if (mContainer != null) {
            mContainer.post(new Runnable() {

                @Override
                public void run() {
                    if (mAdapter != null) {
                        mAdapter.updateToolStateMap(toolSateMap);// 主线程调用
                        updateToolBar();
                    } else {
                        LogUtils.w(TAG, "mAdapter is null");
                    }
                }
            });
        }
    }

    /**
     * Keeps the view's existing params, cast to LinearLayout params; otherwise sizes the view from
     * the tool button dimensions with equal margins on all four sides.
     */
    private android.widget.LinearLayout.LayoutParams buildLayoutParams(View view) {
        if (view == null) {
            return null;
        }
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        if (linearParams == null) {
            int btnWidth = (int) view.getResources().getDimension(R.dimen.tool_btn_width);
            int btnHeight = (int) view.getResources().getDimension(R.dimen.tool_btn_height);
            linearParams = new LinearLayout.LayoutParams(btnWidth, btnHeight);
            int margin = (int) view.getResources().getDimension(R.dimen.btn_margin);
            linearParams.setMargins(margin, margin, margin, margin);
        }
        return linearParams;
    }
    
    @Override
    public void onEnableChange(int index, boolean enableState) {
        LogUtils.w(TAG, "groupPosition:" + index + ",isEnable" + enableState);
        if (!enableState) {
            if (index == mGroupIndex) {
                hideChildMenu();
            }
        } else {
            if (mAdapter != null) {
                ToolItemEntity item = mAdapter.getGroup(index);
                String itemName = item.getName();
                showToast(itemName);
            }
        }
    }

    /**
     * Shared by every mVisibleAnimator: isShowAnim is true from start to end, and the box goes
     * GONE only when a hide has shrunk the button to zero.
     */
    Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            isShowAnim = true;
            LogUtils.d(TAG, "mRlToolBtn onAnimationStart");
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (mRlToolBtn.getScaleX() == 0) {
                if (mBox != null) {
                    mBox.setVisibility(View.GONE);
                    mRlToolBtn.setVisibility(View.INVISIBLE);
                }
                LogUtils.d(TAG, "mRlToolBtn setVisibility GONE");
            }
            isShowAnim = false;
            LogUtils.d(TAG, "mRlToolBtn onAnimationEnd");
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }
    };

    /**
     * Invalidates both rows on every frame of the slides and fades it is attached to.
     */
    private android.animation.ValueAnimator.AnimatorUpdateListener mUpdateListener = new android.animation.ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            mLlButtonGroup.postInvalidate();
            mLlChildButtons.postInvalidate();
        }
    };

    private final int MENU_ANIM_DURATION = 300;
    /**
     * Queues the name, then tries to start it right away.
     */
    private void showToast(String itemName) {
       
        mToastQueue.offer(itemName);
        showToastAnim();
    }
    
    /**
     * Retries starting toasts while names are still waiting for a free slot.
     */
    private Runnable mToastCheckRunnable = new Runnable() {

        @Override
        public void run() {
            showToastAnim();
        }
    };
    
    /**
     * Takes at most one name per call, into the first idle slot; with all three busy none is
     * taken. While names remain, one retry is kept pending 500 ms ahead, so e.g. a fourth name
     * waits until a slot ends about 3000 ms after it started.
     */
    private void showToastAnim() {
        if(mToastQueue.size() == 0) {
            mToastHandler.removeCallbacks(mToastCheckRunnable);
            return;
        }
        
      if(!mToastOneAnimSet.isRunning()) {
          String info  = mToastQueue.poll();
          setToastContent(1,info);
          mVgToastOne.setVisibility(View.VISIBLE);
          mToastOneAnimSet.start();
          LogUtils.d(TAG, "Toast1 start");
      } else if(!mToastTwoAnimSet.isRunning()) {
          String info  = mToastQueue.poll();
          setToastContent(2,info);
          mVgToastTwo.setVisibility(View.VISIBLE);
          mToastTwoAnimSet.start();
          LogUtils.d(TAG, "Toast2 start");
      } else if(!mToastThreeAnimSet.isRunning()) {
          String info  = mToastQueue.poll();
          setToastContent(3,info);
          mVgToastThree.setVisibility(View.VISIBLE);
          mToastThreeAnimSet.start();
          LogUtils.d(TAG, "Toast3 start");
      }
      if(mToastQueue.size() == 0) {
          mToastHandler.removeCallbacks(mToastCheckRunnable);
          return;
      }
      mToastHandler.removeCallbacks(mToastCheckRunnable);
      mToastHandler.postDelayed(mToastCheckRunnable, mToastBgHideDuration);
    }
    
    /**
     * Slot 1 to 3 picks the text view; any other index changes nothing. The text is the name, a
     * space, then the opened suffix.
     */
    private void setToastContent(int index,String itemName) {
        TextView toastTextView = null;
        switch (index) {
            case 1 : toastTextView = (TextView) mVgToastOne.findViewById(R.id.tv_toast_content);
                     break;
            case 2 : toastTextView = (TextView) mVgToastTwo.findViewById(R.id.tv_toast_content);
                     break;
            case 3 : toastTextView = (TextView) mVgToastThree.findViewById(R.id.tv_toast_content);
                     break;
            default : return;
        }
        toastTextView.setText(itemName+" "+mToastOpenedStr);
    }
    
    /**
     * Start shows the slot, hides its text until the text fade runs, and plays the icon's frame
     * animation; end and cancel stop the frames, hide the slot and reset the text alpha.
     */
    private Animator.AnimatorListener mToastOneListener = new Animator.AnimatorListener() {
        
        @Override
        public void onAnimationStart(Animator animation) {
            mVgToastOne.setVisibility(View.VISIBLE);
            mTvToastOne.setAlpha(0);
            
            AnimationDrawable animaDrawable = (AnimationDrawable) mIvToastOne.getDrawable();  
            animaDrawable.start();  
        }
        
        @Override
        public void onAnimationRepeat(Animator animation) {
            
        }
        
        @Override
        public void onAnimationEnd(Animator animation) {
            AnimationDrawable animaDrawable = (AnimationDrawable) mIvToastOne.getDrawable();  
            animaDrawable.stop(); 
            mVgToastOne.setVisibility(View.INVISIBLE);
            mTvToastOne.setAlpha(0);
        }
        
        @Override
        public void onAnimationCancel(Animator animation) {
            AnimationDrawable animaDrawable = (AnimationDrawable) mIvToastOne.getDrawable();  
            animaDrawable.stop(); 
            mVgToastOne.setVisibility(View.INVISIBLE);
            mTvToastOne.setAlpha(0);
        }
    };
    
    /**
     * Same show and hide handling as mToastOneListener, for the second slot.
     */
    private Animator.AnimatorListener mToastTwoListener = new Animator.AnimatorListener() {
        
        @Override
        public void onAnimationStart(Animator animation) {
            mVgToastTwo.setVisibility(View.VISIBLE);
            mTvToastTwo.setAlpha(0);
            AnimationDrawable animaDrawable = (AnimationDrawable) mIvToastTwo.getDrawable();  
            animaDrawable.start();  
        }
        
        @Override
        public void onAnimationRepeat(Animator animation) {
            
        }
        
        @Override
        public void onAnimationEnd(Animator animation) {
            
            AnimationDrawable animaDrawable = (AnimationDrawable) mIvToastTwo.getDrawable();  
            animaDrawable.stop(); 
            mVgToastTwo.setVisibility(View.INVISIBLE);
            mTvToastTwo.setAlpha(0);
        }
        
        @Override
        public void onAnimationCancel(Animator animation) {
            
            AnimationDrawable animaDrawable = (AnimationDrawable) mIvToastTwo.getDrawable();  
            animaDrawable.stop(); 
            mVgToastTwo.setVisibility(View.INVISIBLE);
            mTvToastTwo.setAlpha(0);
        }
    };
    
    /**
     * Same show and hide handling as mToastOneListener, for the third slot.
     */
    private Animator.AnimatorListener mToastThreeListener = new Animator.AnimatorListener() {
        
        @Override
        public void onAnimationStart(Animator animation) {
            mVgToastThree.setVisibility(View.VISIBLE);
            mTvToastThree.setAlpha(0);
            AnimationDrawable animaDrawable = (AnimationDrawable) mIvToastThree.getDrawable();  
            animaDrawable.start();
        }
        
        @Override
        public void onAnimationRepeat(Animator animation) {
            
        }
        
        @Override
        public void onAnimationEnd(Animator animation) {
            
            AnimationDrawable animaDrawable = (AnimationDrawable) mIvToastThree.getDrawable();  
            animaDrawable.stop(); 
            mVgToastThree.setVisibility(View.INVISIBLE);
            mTvToastThree.setAlpha(0);
        }
        
        @Override
        public void onAnimationCancel(Animator animation) {
            
            AnimationDrawable animaDrawable = (AnimationDrawable) mIvToastThree.getDrawable();  
            animaDrawable.stop(); 
            mVgToastThree.setVisibility(View.INVISIBLE);
            mTvToastThree.setAlpha(0);
        }
    };
    
    /**
     * Background alpha runs 0.3 to 1, holds at 1, then fades to 0; the second playSequentially
     * chains the text fade-in to follow the background fade-in, so the whole set lasts 3000 ms.
     */
    private AnimatorSet buildToastAnim(ViewGroup toast,Animator.AnimatorListener listener) {
        AnimatorSet toastBgAnimSet = new AnimatorSet();
        ObjectAnimator toastBgAlphaIn = buildObjectAnimatorOfFloat(toast, PROPERTY_NAME_ALPHA, mToastBgAlphaDuration,
                new AccelerateInterpolator(), 0.3f, 1.0f);
        ObjectAnimator toastBgAlphaStop= buildObjectAnimatorOfFloat(toast, PROPERTY_NAME_ALPHA, mToastBgKeepDuration,
                new LinearInterpolator(), 1.0f, 1.0f);
        ObjectAnimator toastBgAlphaHide = buildObjectAnimatorOfFloat(toast, PROPERTY_NAME_ALPHA, mToastBgHideDuration,
                new DecelerateInterpolator(), 0.0f);
        toastBgAnimSet.playSequentially(toastBgAlphaIn, toastBgAlphaStop, toastBgAlphaHide);
        if(listener != null) {
            toastBgAnimSet.addListener(listener);
        }
        View textView = toast.findViewById(R.id.tv_toast_content);
        ObjectAnimator toastTextAlphaIn = buildObjectAnimatorOfFloat(textView, PROPERTY_NAME_ALPHA, mToastTextDuration,
                new AccelerateInterpolator(), 0.0f, 1.0f);
        toastBgAnimSet.playSequentially(toastBgAlphaIn, toastTextAlphaIn);
        return toastBgAnimSet;
    }
    
    /**
     * Drops queued names and the pending retry, then cancels running slots, whose listeners hide
     * them; the null checks let it run before the toast views exist.
     */
    private void cancelToastAnim() {
        mToastQueue.clear();
        if(mToastHandler != null) {
            mToastHandler.removeCallbacks(mToastCheckRunnable);
        }
        if(mToastOneAnimSet != null && mToastOneAnimSet.isRunning()) {
            mToastOneAnimSet.cancel();
            LogUtils.d(TAG, "Toast1 cancel");
        }
        if(mToastTwoAnimSet != null && mToastTwoAnimSet.isRunning()) {
            mToastTwoAnimSet.cancel();
            LogUtils.d(TAG, "Toast2 cancel");
        }
        if(mToastThreeAnimSet != null && mToastThreeAnimSet.isRunning()) {
            mToastThreeAnimSet.cancel();
            LogUtils.d(TAG, "Toast3 cancel");
        }
    }
    
}
