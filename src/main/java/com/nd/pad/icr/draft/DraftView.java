/*
 * Stacks a mask, a SmartHandWriting canvas and a tool panel into one overlay, and handles the pen,
 * eraser, input-mode and clear-all choices from that panel. Clear-all is not done here: it sends a
 * "ClearCheck" request to the processor, and the confirm action lives in mDialogListeners[1],
 * which DraftToolPresenter invokes. showWithAnim and hideWithAnim notify the status listener and
 * run in/out animations whose start and end reach the animation listener; they set the DraftButton
 * icon when the animation ends. mIsPageEmpty is kept in step with the canvas through onPageEmpty
 * and decides whether clear-all is offered.
 */
package com.nd.pad.icr.draft;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.pad.icr.plugins.SmartHandWriting;
import com.nd.pad.icr.plugins.SmartHandWriting.InputMode;
import com.nd.pad.icr.plugins.SmartHandWriting.Tools;
import com.nd.pad.icr.plugins.WritingStateListener;
import com.nd.pad.module.presenter.IProcessor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Draft View
 * 
 * 
 */
public class DraftView extends RelativeLayout implements View.OnClickListener, WritingStateListener {
	/**
	 * Minimum gap in milliseconds between accepted clear-all clicks.
	 */
	private final long DOUBLE_CLICK_TIME = 800;
	private long mLastClickCleanAll;
	private boolean mIsPageEmpty = true;// 页面是否为空的标识
	/**
	 * Set by clickEraser and cleared by clickPen; while it is set, doDrawLine draws nothing.
	 */
	private boolean mIsEarserMode = false;// 橡皮模式，此时不响应外部划线

	private Context mContext;

	private SmartHandWriting mSmartHandWriting;

	private LinearLayout llPen;
	private LinearLayout llEraser;
	private LinearLayout llClear;
	private ImageView ivHandWrite;
	private ImageView ivCleanAll;
	private TextView tvPen;
	private TextView tvEraser;

	private DraftAnimationListener mAnimListener;
	private DraftStatusListener mDraftStatusListener;
	private DraftButton mDraftButton;
	private IProcessor processor;
	/**
	 * Index 0 is the cancel action, which does nothing; index 1 is the confirm action that clears
	 * the canvas. initDialogInfo builds it during init.
	 */
	private View.OnClickListener[] mDialogListeners;   //关于清空按钮的弹框的两个 Button 监听事件

	public DraftView(Context context) {
		super(context);
		init(context);
	}

	public DraftView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DraftView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public View.OnClickListener[] getDialogListeners(){
		return mDialogListeners;
	}
	
	private void init(Context context) {
		mContext = context;
		// Children are added in drawing order: the mask at the bottom, then the canvas, then the
		// panel on top.
		View vMaskView = new View(context);
		vMaskView.setBackgroundResource(R.drawable.mod_draft_mask);
		LayoutParams maskParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addView(vMaskView, maskParams);

		mSmartHandWriting = new SmartHandWriting(context);
		LayoutParams drawParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addView(mSmartHandWriting, drawParams);
		mSmartHandWriting.setWritingStateListener(this);
		mSmartHandWriting.setInputMode(SmartHandWriting.InputMode.PEN_INPUT);
		mSmartHandWriting.setPenColor(Color.WHITE);

		View panel = LayoutInflater.from(context).inflate(
				R.layout.mod_draft_buttons, null);
		llPen = (LinearLayout) panel.findViewById(R.id.ll_draft_pen);
		llEraser = (LinearLayout) panel.findViewById(R.id.ll_draft_eraser);
		llClear = (LinearLayout) panel.findViewById(R.id.ll_draft_clear);
		ivHandWrite = (ImageView) panel.findViewById(R.id.iv_draft_hand);
		ivCleanAll = (ImageView) panel.findViewById(R.id.iv_draft_clean_all);

		tvPen = (TextView) panel.findViewById(R.id.tv_draft_pen);
		tvEraser = (TextView) panel.findViewById(R.id.tv_draft_eraser);
		LayoutParams panelParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Layout margin values are pixels, so this offset does not scale with screen density.
		panelParams.topMargin = 22;
		addView(panel, panelParams);

		setOnClickListener();
		// A selected hand-write icon means PEN_INPUT, matching clickHandWrite; clickPen then
		// selects the pen tool, so the view starts in pen mode.
		ivHandWrite.setSelected(true);
		clickPen(); // 默认是画笔状态
		initDialogInfo();
	}

	/**
	 * 给dialog设置相应的监听事件
	 */
	private void initDialogInfo() {

		View.OnClickListener backListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// do nothing
			}
		};

		View.OnClickListener okListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// do this ok clean all the device screen
				mSmartHandWriting.cleanHandWriting();
				// After clearing, the clear button shows its disabled icon, and clicks on it are
				// ignored until drawing makes the page non-empty.
				mIsPageEmpty = true;
				ivCleanAll.setImageResource(R.drawable.mod_draft_clean_all_disable);
			}
		};

		mDialogListeners = new View.OnClickListener[] { backListener, okListener };
	}

	private void setOnClickListener() {
		llPen.setOnClickListener(this);
		llEraser.setOnClickListener(this);
		llClear.setOnClickListener(this);
		ivHandWrite.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == llPen) {
			clickPen();
		} else if (v == llEraser) {
			clickEraser();
		} else if (v == ivHandWrite) {
			clickHandWrite();
		} else if (v == llClear) { // 限制连续点击 clear all
			long currenTime = System.currentTimeMillis();
			// A click is accepted only when the page has content and more than 800 ms have passed
			// since the last accepted click. With the last at 1000 ms, a click at 1700 (gap 700)
			// is ignored, and one at 1900 (gap 900) goes through and becomes the new mark.
			if (!mIsPageEmpty	&& (currenTime - mLastClickCleanAll) > DOUBLE_CLICK_TIME) {
				mLastClickCleanAll = currenTime;
				clickClean();
			}
		}
	}

	/**
	 * 橡皮擦点击
	 */
	private void clickEraser() {
		mIsEarserMode = true;
		mSmartHandWriting.selectTools(Tools.TOOL_ERASER);
		llPen.setSelected(false);
		llEraser.setSelected(true);
		tvEraser.setTextColor(mContext.getResources().getColor(R.color.mod_draft_text_color_selected));
		tvPen.setTextColor(mContext.getResources().getColor(R.color.mod_draft_text_color));
	}

	/**
	 * 画笔点击
	 */
	private void clickPen() {
		mIsEarserMode = false;
		mSmartHandWriting.selectTools(Tools.TOOL_PEN);
		llPen.setSelected(true);
		llEraser.setSelected(false);
		tvPen.setTextColor(mContext.getResources().getColor(R.color.mod_draft_text_color_selected));
		tvEraser.setTextColor(mContext.getResources().getColor(R.color.mod_draft_text_color));
	}

	/**
	 * 清空点击
	 */
	private void clickClean() {
		// Without a processor nothing happens; the payload carries localized confirm, cancel and
		// prompt texts, and it is sent even if a put fails, holding only the keys put before that.
		if(processor != null){
			String eventName = "ClearCheck";
			JSONObject jEventData = new JSONObject();
			try {
				String confirmButtonStr = getContext().getString(R.string.mod_draft_epv_clean_ok);
				String cancelButtonStr = getContext().getString(R.string.mod_draft_epv_clean_back);
				String displayInfoStr = getContext().getString(R.string.mod_draft_epv_clean_ask);
				jEventData.put("confirmButton", confirmButtonStr);
				jEventData.put("cancelButton", cancelButtonStr);
				jEventData.put("displayInfo", displayInfoStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			processor.sendMessage(eventName, jEventData.toString());
		}
	}

	private void clickHandWrite() {
		InputMode im = mSmartHandWriting.getInputMode();
		// Toggles between HAND_INPUT and PEN_INPUT; any mode other than HAND_INPUT switches to
		// HAND_INPUT.
		if (im == InputMode.HAND_INPUT) {
			mSmartHandWriting.setInputMode(InputMode.PEN_INPUT);
			ivHandWrite.setSelected(true);
		} else {
			mSmartHandWriting.setInputMode(InputMode.HAND_INPUT);
			ivHandWrite.setSelected(false);
		}
	}

	/**
	 * 显示Draft
	 * 
	 * @param clear
	 *            是否清除已有笔记
	 */
	public void showWithAnim(boolean clear) {
		// Does nothing when already visible; the status listener hears onDraftShow before the view
		// becomes visible and before the animation starts.
		if (getVisibility() != View.VISIBLE) {
			if (mDraftStatusListener != null) {
				mDraftStatusListener.onDraftShow();
			}
			// Clearing goes through onPageEmpty so the clear button icon follows.
			if (clear) {
				mSmartHandWriting.cleanHandWriting();
				onPageEmpty(true);
			}
			setVisibility(VISIBLE);
			inAnim();
		}
	}

	/**
	 * 隐藏Draft
	 */
	public void hideWithAnim() {
		// The view stays VISIBLE until the out-animation ends, where onAnimationEnd sets it GONE.
		if (getVisibility() == View.VISIBLE) {
			if (mDraftStatusListener != null) {
				mDraftStatusListener.onDraftClose();
			}
			outAnim();
		}
	}

	/**
	 * 进来动画
	 */
	private void inAnim() {
		Animation inAnim = AnimationUtils
				.loadAnimation(mContext, R.anim.mod_draft_anim_in);
		inAnim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				if (mAnimListener != null) {
					mAnimListener.animationStart();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (mAnimListener != null) {
					mAnimListener.animationEnd();
				}
				// When showing ends, the button shows its close icon; when hiding ends, it shows
				// its text icon.
				if (mDraftButton != null) {
					mDraftButton.setButtonState(true);
				}
			}
		});
		startAnimation(inAnim);
	}

	/**
	 * 出去动画
	 */
	private void outAnim() {
		Animation outAnim = AnimationUtils
				.loadAnimation(mContext, R.anim.mod_draft_anim_out);
		outAnim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				if (mAnimListener != null) {
					mAnimListener.animationStart();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				setVisibility(GONE);
				if (mAnimListener != null) {
					mAnimListener.animationEnd();
				}
				if (mDraftButton != null) {
					mDraftButton.setButtonState(false);
				}
			}
		});
		startAnimation(outAnim);
	}

	public void setProcessor(IProcessor processor) {
		this.processor = processor;
	}

	/**
	 * 设置动画监听
	 * 
	 * @param listener
	 */
	public void setDraftAnimationListener(DraftAnimationListener listener) {
		mAnimListener = listener;
	}

	/**
	 * 清除所有调用方法
	 * 
	 */
	public void cleanAll() {
		// Resets the strokes, the empty flag and icon, and returns to the pen tool; DraftButton
		// calls this when a native draft enables it.
		mSmartHandWriting.cleanHandWriting();
		onPageEmpty(true);
		clickPen();
	}

	/**
	 * 设置DraftButton
	 * 
	 * @param draftButton
	 */
	public void setDraftButton(DraftButton draftButton) {
		this.mDraftButton = draftButton;
	}

	@Override
	public void onWriting(boolean isStart) {
	}

	@Override
	public void onPageEmpty(boolean isEmpty) {
		// Only an actual change updates the flag and swaps the clear icon between its disabled and
		// normal drawables.
		if (mIsPageEmpty != isEmpty) {
			mIsPageEmpty = isEmpty;
			if (mIsPageEmpty) {
				ivCleanAll.setImageResource(R.drawable.mod_draft_clean_all_disable);
			} else {
				ivCleanAll.setImageResource(R.drawable.mod_draft_clean_all_selector);
			}
		}
	}
	
	public void doDrawLine(int toolType, PointF beginPoint, PointF endPoint,
			int thickness, int color) {
		// In eraser mode external lines are dropped. In PEN_INPUT a toolType of 1 is dropped and
		// any other type is drawn. In any other input mode every line is drawn, so toolType 1 in
		// HAND_INPUT is drawn.
		if (!mIsEarserMode) {//橡皮擦模式下不需要对划线进行监听
			if(mSmartHandWriting.getInputMode() != InputMode.PEN_INPUT || toolType != 1) {//画笔输入模式下不响应toolType为1的划线
				mSmartHandWriting.drawLine(beginPoint, endPoint, thickness, color);
				// Rechecks the canvas after each line so the clear button becomes available.
				onPageEmpty(mSmartHandWriting.isPageEmpty());
			}
		}
	}
	
	public SmartHandWriting getSmartHandWriting() {
		return mSmartHandWriting;
	}
	
	public void setDraftStatusListener(DraftStatusListener draftStatusListener) {
		mDraftStatusListener = draftStatusListener;
	}
}
