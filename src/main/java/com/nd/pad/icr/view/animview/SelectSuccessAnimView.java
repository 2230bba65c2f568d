/*
 * Plays a one-shot celebration overlay built from image layers inflated into this RelativeLayout.
 * Each constructor first finds the child views, then resets them to a hidden, shrunken start
 * state, then builds one AnimatorSet that scales, rotates, bounces and fades those layers.
 * showAnim starts that set right away, or, while the view has zero height, parks it in a cache
 * that onLayout starts after the next layout pass. hideAnim cancels the set, restores the start
 * state and hides the view. Because that reset also drops the callback, setAnimListener has to be
 * called again after each hideAnim. Nested listener classes make layers visible as their animators
 * start and move pivot points between phases.
 */
package com.nd.pad.icr.view.animview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.pad.smartclass.R;

public class SelectSuccessAnimView extends RelativeLayout {

	private LinearLayout mLlSelectSuccess;
	private LinearLayout mLlSeclctSuccessBg;
	private RelativeLayout mRlSelectSuccess;

	private ImageView mIvProjection;
	private ImageView mIvDazzleLightTop;
	private ImageView mIvDazzleLightBottom;
	private ImageView mIvAFuBody;
	private ImageView mIvAFuHead;
	private ImageView mIvSuccessHint;
	private ImageView mIvColouredRibbonTop;
	private ImageView mIvColouredRibbonBottom;

	/**
	 * Callback for the whole set: start runs when the set starts, end runs when the set ends or
	 * reports a repeat, and nothing is called on cancel.
	 */
	public interface ISelectSuccessAnimationListener {
		abstract void start();

		abstract void end();
	}

	/**
	 * Cleared by initValue, so it only stays set until the next hideAnim.
	 */
	private ISelectSuccessAnimationListener listener;

	private static final LogTag[] TAG = { LogTag.UI, LogTag.RESPONDER };

	/**
	 * Property names handed to ObjectAnimator.ofFloat, which drives the matching View setters such
	 * as setScaleX, setTranslationY, setRotation and setAlpha.
	 */
	private static final String PROPERTY_NAME_SCALE_X = "scaleX";
	private static final String PROPERTY_NAME_SCALE_Y = "scaleY";
	private static final String PROPERTY_NAME_TRANS_Y = "translationY";
	private static final String PROPERTY_NAME_ROTATION = "rotation";
	private static final String PROPERTY_NAME_ALPHA = "alpha";

	/**
	 * Built once per instance in initAnimation and reused by every showAnim; its child animators
	 * keep their listeners across plays.
	 */
	private AnimatorSet mSelectSuccessAnim;
	// 视图尚未布局时缓存待启动的动画，在onLayout中启动
	private AnimatorSet mSelectSuccessAnimCache;

	/**
	 * Re-attached to mSelectSuccessAnim on each showAnim after its listeners are cleared, so it is
	 * registered once per play.
	 */
	private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {

		@Override
		public void onAnimationStart(Animator animation) {
			LogUtils.d(TAG, "SelectSuccessAnimView onAnimationStart");
			// The background layer appears only when the set really starts, which for a parked set
			// means after onLayout.
			mLlSeclctSuccessBg.setVisibility(View.VISIBLE);
			if (listener != null) {
				listener.start();
			}
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
			LogUtils.d(TAG, "SelectSuccessAnimView onAnimationRepeat");
			if (listener != null) {
				listener.end();
			}
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			LogUtils.d(TAG, "SelectSuccessAnimView onAnimationEnd");
			if (listener != null) {
				listener.end();
			}
		}

		@Override
		public void onAnimationCancel(Animator animation) {

		}
	};

	/**
	 * Call order matters: initValue and initAnimation use the views initView looks up, and the
	 * single-value animators built later start from the rotations initValue sets.
	 */
	public SelectSuccessAnimView(Context context) {
		super(context);
		initView(context);
		initValue();
		initAnimation();
	}

	public SelectSuccessAnimView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		initValue();
		initAnimation();
	}

	public SelectSuccessAnimView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
		initValue();
		initAnimation();
	}

	private void initView(Context context) {

		LogUtils.d(TAG, "initView...");
		// Inflated with this view as root, so the layout's views become its children and the
		// findViewById calls below can reach them.
		LayoutInflater.from(context).inflate(R.layout.view_select_success_anim,
				this);

		mRlSelectSuccess = (RelativeLayout) findViewById(R.id.rl_select_success);
		mLlSelectSuccess = (LinearLayout) findViewById(R.id.ll_select_success);
		mLlSeclctSuccessBg = (LinearLayout) findViewById(R.id.ll_select_success_bg);
		mIvProjection = (ImageView) findViewById(R.id.iv_projection_bg);
		mIvDazzleLightTop = (ImageView) findViewById(R.id.iv_dazzle_light_top);
		mIvDazzleLightBottom = (ImageView) findViewById(R.id.iv_dazzle_light_bottom);
		mIvAFuBody = (ImageView) findViewById(R.id.iv_a_fu_body);
		mIvAFuHead = (ImageView) findViewById(R.id.iv_a_fu_head);
		mIvSuccessHint = (ImageView) findViewById(R.id.iv_success_hint);
		mIvColouredRibbonTop = (ImageView) findViewById(R.id.iv_coloured_ribbon_top);
		mIvColouredRibbonBottom = (ImageView) findViewById(R.id.iv_coloured_ribbon_bottom);
	}

	/**
	 * 取消正在播放的动画，并将各视图重置到动画前的初始状态
	 */
	private void initValue() {
		LogUtils.d(TAG, "initValue...");
		// Listeners are removed before cancel so animatorListener's onAnimationEnd, which would
		// call end(), is not run by this cancel; from a constructor the set is still null and this
		// is skipped.
		if (mSelectSuccessAnim != null && mSelectSuccessAnim.isRunning()) {
			mSelectSuccessAnim.removeAllListeners();
			mSelectSuccessAnim.cancel();
			LogUtils.d(TAG, "mSelectSuccessAnim cancel...");
		}
		// Drops the caller's callback; setAnimListener must be called again before the next
		// showAnim if callbacks are wanted.
		listener = null;

		setAlpha(1f);
		// Scale 0.2 equals the start value of the projection's scale animators, so the first frame
		// does not jump.
		mIvProjection.setScaleX(0.2f);
		mIvProjection.setScaleY(0.2f);

		// These rotations are the start values for the dazzle-light animators, which pass only an
		// end value: the top light turns from 5 to 50 degrees, the bottom from 0 to -300.
		mIvDazzleLightTop.setRotation(5f);
		mIvDazzleLightBottom.setRotation(0f);
		// Hardware layers for views whose rotation or translation is animated, so frames can be
		// drawn from a cached layer.
		mIvDazzleLightTop.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		mIvDazzleLightBottom.setLayerType(View.LAYER_TYPE_HARDWARE, null);

		mIvAFuBody.setTranslationY(0f);
		mIvAFuHead.setTranslationY(0f);
		// Rotation 0 is where the head's shake starts before it swings to -5 degrees.
		mIvAFuHead.setRotation(0f);
		mIvAFuHead.setLayerType(View.LAYER_TYPE_HARDWARE, null);

		mIvSuccessHint.setScaleX(0.2f);
		mIvSuccessHint.setScaleY(0.2f);

		// Same 0.2 start scale as the ribbon animators use.
		mIvColouredRibbonTop.setScaleX(0.2f);
		mIvColouredRibbonTop.setScaleY(0.2f);
		mIvColouredRibbonBottom.setScaleX(0.2f);
		mIvColouredRibbonBottom.setScaleY(0.2f);
		mLlSeclctSuccessBg.setVisibility(GONE);

		// INVISIBLE keeps a view's space in layout while GONE removes it; each ImageView here is
		// made VISIBLE by its start listener when its animator starts.
		mLlSelectSuccess.setVisibility(View.INVISIBLE);
		mIvProjection.setVisibility(View.INVISIBLE);
		mIvDazzleLightTop.setVisibility(GONE);
		mIvDazzleLightBottom.setVisibility(GONE);
		mIvAFuBody.setVisibility(View.INVISIBLE);
		mIvAFuHead.setVisibility(View.INVISIBLE);
		mIvSuccessHint.setVisibility(GONE);
		mIvColouredRibbonTop.setVisibility(GONE);
		mIvColouredRibbonBottom.setVisibility(GONE);
	}

	/**
	 * Durations are in milliseconds, and start delays count from the moment the set starts.
	 */
	private void initAnimation() {
		LogUtils.d(TAG, "initAnimation...");

		AccelerateDecelerateInterpolator interpoDecelerate = new AccelerateDecelerateInterpolator();
		// 处理投影光点动画
		final long SCALE_DURATION_PROJECTION = 450;
		// Passing null selects the AccelerateInterpolator fallback in buildObjectAnimatorOfFloat.
		final ObjectAnimator SCALE_XOA_PROJECTION = buildObjectAnimatorOfFloat(
				mIvProjection, PROPERTY_NAME_SCALE_X, SCALE_DURATION_PROJECTION, null,
				0.2f, 1f);
		final ObjectAnimator SCALE_YOA_PROJECTION = buildObjectAnimatorOfFloat(
				mIvProjection, PROPERTY_NAME_SCALE_Y, SCALE_DURATION_PROJECTION, null,
				0.2f, 1f);
		// The pivot set by this listener belongs to the view, so the X scale, which has no
		// listener, turns around the same point.
		ViewAnimListener selectProjectionListener = new ViewAnimListener(mIvProjection, true);
		SCALE_YOA_PROJECTION.addListener(selectProjectionListener);

		// 处理阿福动画
		final long SCALE_DURATION_AFU = 300;// 缩放的动画
		final ObjectAnimator SCALE_XOA_A_FU = buildObjectAnimatorOfFloat(mIvAFuBody,
				PROPERTY_NAME_SCALE_X, SCALE_DURATION_AFU, interpoDecelerate,
				0.3f, 1f);
		final ObjectAnimator SCALE_YOA_A_FU = buildObjectAnimatorOfFloat(mIvAFuBody,
				PROPERTY_NAME_SCALE_Y, SCALE_DURATION_AFU, interpoDecelerate,
				0.3f, 1f);
		ViewAnimListener scaleAFuBodyListener = new ViewAnimListener(mIvAFuBody, true);
		SCALE_YOA_A_FU.addListener(scaleAFuBodyListener);

		// 阿福手动画
		final ObjectAnimator SCALE_XOA_A_FU_HAND = buildObjectAnimatorOfFloat(mIvAFuHead,
				PROPERTY_NAME_SCALE_X, SCALE_DURATION_AFU, interpoDecelerate,
				0.3f, 1f);
		final ObjectAnimator SCALE_YOA_A_FU_HAND = buildObjectAnimatorOfFloat(mIvAFuHead,
				PROPERTY_NAME_SCALE_Y, SCALE_DURATION_AFU, interpoDecelerate,
				0.3f, 1f);
		// The head's pivot is set for the scale-in when this animator starts, then moved for the
		// later shake when it ends.
		ScaleAFuHeadAnimListener selectAFuHandListener = new ScaleAFuHeadAnimListener(mIvAFuHead);
		SCALE_YOA_A_FU_HAND.addListener(selectAFuHandListener);
		
		
		// 处理手部抖动动画
		final long ROTATION_DURATION_AFU_HEAD = 1000;
		// Only an end value is given, so the rotation runs from the head's current angle, 0 after
		// initValue, to -5 degrees.
		final ObjectAnimator ROTATION_OA_A_FU_HEAD = buildObjectAnimatorOfFloat(mIvAFuHead, 
				PROPERTY_NAME_ROTATION, ROTATION_DURATION_AFU_HEAD, new LinearInterpolator(), -5f);
		ViewAnimListener handAfFAnimListener = new ViewAnimListener(mIvAFuHead, false);
		ROTATION_OA_A_FU_HEAD.addListener(handAfFAnimListener);
		// REVERSE with two repeats gives three 1000 ms passes (0 to -5, -5 to 0, 0 to -5), so the
		// shake lasts 3000 ms and ends tilted.
		ROTATION_OA_A_FU_HEAD.setRepeatMode(ObjectAnimator.REVERSE);
		ROTATION_OA_A_FU_HEAD.setRepeatCount(2);
		
		
		// 阿福/手上下抖动动画
		final long TRANS_Y_DURATION_AFU = 1000;
		final float TRANS_Y_UP = getResources().getDimension(R.dimen.a_fu_trans_up);
		// The delay equals the 300 ms scale duration, so the bounce begins as the scale-in
		// finishes.
		final long TRANS_Y_DELAY = SCALE_DURATION_AFU;
		ViewAnimListener translationYAFuBodyListener = new ViewAnimListener(mIvAFuBody, false);
		ViewAnimListener translationYAFuHandListener = new ViewAnimListener(mIvAFuHead, false);
		ObjectAnimator tranlationYAFuBody = buildObjectAnimatorOfFloat(mIvAFuBody, PROPERTY_NAME_TRANS_Y, 
				TRANS_Y_DURATION_AFU, new BounceInterpolator(), 0f, TRANS_Y_UP);
		ObjectAnimator tranlationYAFuHand = buildObjectAnimatorOfFloat(mIvAFuHead, PROPERTY_NAME_TRANS_Y, 
				TRANS_Y_DURATION_AFU, new BounceInterpolator(), 0f, TRANS_Y_UP);
		tranlationYAFuBody.addListener(translationYAFuBodyListener);
		tranlationYAFuHand.addListener(translationYAFuHandListener);
		tranlationYAFuBody.setStartDelay(TRANS_Y_DELAY);
		tranlationYAFuHand.setStartDelay(TRANS_Y_DELAY);

		
		// 隐藏全部view
		final long ALPHA_ALL_VIEW_DURATION = 3500;
		// The fade targets the head's alpha and, with one value, runs from its current alpha to 0
		// over 3500 ms with the AccelerateInterpolator fallback; the update listener copies each
		// frame's value to the other layers.
		final ObjectAnimator ALPHA_OA_ALL_VIEW = buildObjectAnimatorOfFloat(mIvAFuHead, 
				PROPERTY_NAME_ALPHA, ALPHA_ALL_VIEW_DURATION, null, 0f);
		AlphaAllViewUpdateListener mAlphaAllViewUpdateListener = new AlphaAllViewUpdateListener();
		ALPHA_OA_ALL_VIEW.addUpdateListener(mAlphaAllViewUpdateListener);
		

		// 四角星光动画
		final long STAR_LIGHT_ROTATION_DURATION_TOP = 700;
		// The bottom light turns for as long as the fade but starts 500 ms late, ending at 4000
		// ms, the last child of the set to finish.
		final long STAR_LIGHT_ROTATION_DURATION_BOTTOM = ALPHA_ALL_VIEW_DURATION;
		final long STAR_LIGHT_ROTATION_DELAY = 500;
		final ObjectAnimator ROTATION_OA_DAZZLE_LIGHT_TOP = buildObjectAnimatorOfFloat(
				mIvDazzleLightTop, PROPERTY_NAME_ROTATION,
				STAR_LIGHT_ROTATION_DURATION_TOP, interpoDecelerate, 50f);
		final ObjectAnimator ROTATION_OA_DAZZLE_LIGHT_BOTTOM = buildObjectAnimatorOfFloat(
				mIvDazzleLightBottom, PROPERTY_NAME_ROTATION,
				STAR_LIGHT_ROTATION_DURATION_BOTTOM, interpoDecelerate, -300f);
		ViewAnimListener dazzleLightTopListener = new ViewAnimListener(mIvDazzleLightTop, false);
		ViewAnimListener dazzleLightBottomListener = new ViewAnimListener(mIvDazzleLightBottom, false);
		ROTATION_OA_DAZZLE_LIGHT_TOP.addListener(dazzleLightTopListener);
		ROTATION_OA_DAZZLE_LIGHT_BOTTOM.addListener(dazzleLightBottomListener);
		ROTATION_OA_DAZZLE_LIGHT_TOP.setStartDelay(STAR_LIGHT_ROTATION_DELAY);
		ROTATION_OA_DAZZLE_LIGHT_BOTTOM.setStartDelay(STAR_LIGHT_ROTATION_DELAY);


		// 五彩带动画
		final long SCALE_DURATION_COLOURED_RIBBON_TOP = 500;
		// 低层的五彩带大小变化时间略长一点
		final long SCALE_DURATION_COLOURED_RIBBON_BOTTOM = SCALE_DURATION_COLOURED_RIBBON_TOP + 100;
		// The bottom ribbon starts 150 ms late and runs 600 ms, so it ends at 750 ms against 500
		// ms for the top one.
		final long COLOURED_RIBBON_BOTTOM_ANIM_DElAY = 150;// 延迟动画时间
		final ObjectAnimator SCALE_XOA_COLOURED_RIBBON_TOP = buildObjectAnimatorOfFloat(
				mIvColouredRibbonTop, PROPERTY_NAME_SCALE_X,
				SCALE_DURATION_COLOURED_RIBBON_TOP, interpoDecelerate, 0.2f, 1f);
		final ObjectAnimator SCALE_YOA_COLOURED_RIBBON_TOP = buildObjectAnimatorOfFloat(
				mIvColouredRibbonTop, PROPERTY_NAME_SCALE_Y,
				SCALE_DURATION_COLOURED_RIBBON_TOP, interpoDecelerate, 0.2f, 1f);
		final ObjectAnimator SCALE_XOA_COLOURED_RIBBON_BOTTOM = buildObjectAnimatorOfFloat(
				mIvColouredRibbonBottom, PROPERTY_NAME_SCALE_X,
				SCALE_DURATION_COLOURED_RIBBON_BOTTOM, interpoDecelerate, 0.2f, 1f);
		final ObjectAnimator SCALE_YOA_COLOURED_RIBBON_BOTTOM = buildObjectAnimatorOfFloat(
				mIvColouredRibbonBottom, PROPERTY_NAME_SCALE_Y, 
				SCALE_DURATION_COLOURED_RIBBON_BOTTOM, interpoDecelerate, 0.2f, 1f);
		// Listeners go on the X animators only; a ribbon's X and Y animators start together, so
		// one visibility callback per view is enough.
		ViewAnimListener colouredRibbonTopListener = new ViewAnimListener(mIvColouredRibbonTop, false);
		ViewAnimListener colouredRibbonBottomListener = new ViewAnimListener(mIvColouredRibbonBottom, false);
		SCALE_XOA_COLOURED_RIBBON_TOP.addListener(colouredRibbonTopListener);
		SCALE_XOA_COLOURED_RIBBON_BOTTOM.addListener(colouredRibbonBottomListener);
		SCALE_XOA_COLOURED_RIBBON_BOTTOM.setStartDelay(COLOURED_RIBBON_BOTTOM_ANIM_DElAY);
		SCALE_YOA_COLOURED_RIBBON_BOTTOM.setStartDelay(COLOURED_RIBBON_BOTTOM_ANIM_DElAY);

		
		// 上下抖动成功提示动画，随位移同时放大
		final long TRANS_Y_DURATION_SUCCESS_HINT = 1500;
		final float TRANS_Y_DOWN = getResources().getDimension(R.dimen.select_success_hint_down);
		// The hint moves from TRANS_Y_DOWN back to 0 over 1500 ms, bouncing on arrival.
		final ObjectAnimator tranlationYSuccessHint = buildObjectAnimatorOfFloat(
				mIvSuccessHint, PROPERTY_NAME_TRANS_Y, TRANS_Y_DURATION_SUCCESS_HINT, 
				new BounceInterpolator(), TRANS_Y_DOWN, 0f);
		ViewAnimListener successHintListener = new ViewAnimListener(mIvSuccessHint, false);
		tranlationYSuccessHint.addListener(successHintListener);
		tranlationYSuccessHint.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float curValue = (Float) animation.getAnimatedValue();
				// Maps offset to scale: at start y equals TRANS_Y_DOWN, giving 0; at half that
				// offset it gives 0.5; at rest y is 0, giving 1. BounceInterpolator stays within 0
				// to 1, so the scale does too. This assumes a nonzero dimension.
				float scale = (TRANS_Y_DOWN - curValue) / TRANS_Y_DOWN;
				mIvSuccessHint.setScaleX(scale);
				mIvSuccessHint.setScaleY(scale);
			}
		});
		
		
		mSelectSuccessAnim = new AnimatorSet();

		// Each animator in the with chain starts with the set, after its own delay. before()
		// starts the head shake when SCALE_XOA_PROJECTION, the play() animator, ends at 450 ms, so
		// the shake runs from 450 to 3450 ms, after the head's pivot has moved at 300 ms.
		mSelectSuccessAnim.play(SCALE_XOA_PROJECTION).with(SCALE_YOA_PROJECTION)
				.with(SCALE_XOA_COLOURED_RIBBON_TOP)
				.with(SCALE_YOA_COLOURED_RIBBON_TOP)
				.with(SCALE_XOA_COLOURED_RIBBON_BOTTOM)
				.with(SCALE_YOA_COLOURED_RIBBON_BOTTOM)
				.with(ROTATION_OA_DAZZLE_LIGHT_TOP)
				.with(ROTATION_OA_DAZZLE_LIGHT_BOTTOM)
				.with(SCALE_XOA_A_FU).with(SCALE_YOA_A_FU)
				.with(SCALE_XOA_A_FU_HAND).with(SCALE_YOA_A_FU_HAND)
				.with(tranlationYSuccessHint).with(tranlationYAFuBody)
				.with(tranlationYAFuHand).with(ALPHA_OA_ALL_VIEW)
				.before(ROTATION_OA_A_FU_HEAD);
		
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Starts a set that showAnim parked at zero height, then clears the cache so later layout
		// passes do not restart it.
		if (mSelectSuccessAnimCache != null) {
			mSelectSuccessAnimCache.start();
			mSelectSuccessAnimCache = null;
		}
	}

	/**
	 * With setAutoCancel, starting an animator built here cancels any running ObjectAnimator on
	 * the same target and property. With one value the animation runs from the property's current
	 * value to that value; with two it runs from the first to the second.
	 */
	private ObjectAnimator buildObjectAnimatorOfFloat(View view, String propertyName,
			long animDuration, Interpolator interpolator, float... values) {
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, propertyName,
				values);
		objectAnimator.setAutoCancel(true);
		objectAnimator.setDuration(animDuration);
		objectAnimator.setInterpolator(interpolator == null ? new AccelerateInterpolator() : interpolator);
		return objectAnimator;
	}

	/**
	 * The null branch only logs; the hint view is assigned in initView.
	 */
	private void setSuccessHintBackground(int resource_id) {
		if (mIvSuccessHint != null) {
			LogUtils.d(TAG, "set success hint background");
			mIvSuccessHint.setBackgroundResource(resource_id);
		} else {
			LogUtils.e(TAG, "set success hint background fail, mIvSuccessHint is null");
		}
	}

	public void showAnim(int resource_id) {
		LogUtils.d(TAG, "show select success anim...");
		// A running set is not restarted and the call only logs an error; a parked set is not
		// running, so a second call before layout parks it again.
		if (mSelectSuccessAnim != null && !mSelectSuccessAnim.isRunning()) {
			bringToFront();
			setVisibility(View.VISIBLE);
			setSuccessHintBackground(resource_id);
			// Clearing first keeps animatorListener from piling up over repeated plays.
			mSelectSuccessAnim.removeAllListeners();
			mSelectSuccessAnim.addListener(animatorListener);
			
			int w = getWidth();
			int h = getHeight();
			LogUtils.d(TAG, "当前的w:" + w + ";h:" + h);
			// A zero height is taken to mean the view is not laid out yet; the set waits for
			// onLayout, which follows the layout pass that setVisibility(VISIBLE) requests.
			if (h == 0) {
				mSelectSuccessAnimCache = mSelectSuccessAnim;
			} else {
				mSelectSuccessAnimCache = null;
				mSelectSuccessAnim.start();
			}
		} else {

			LogUtils.e("start select success anim fail, mSelectSuccessAnim is null or mSelectSuccessAnim is Running");
		}
	}
	
	public void hideAnim() {
		LogUtils.d(TAG, "hide select success anim...");
		// initValue cancels a running set without calling end() and clears the callback before the
		// view is hidden.
		initValue();
		setVisibility(GONE);
	}

	/**
	 * Replaces any earlier callback; passing null turns callbacks off, since each call site checks
	 * for null.
	 */
	public void setAnimListener(ISelectSuccessAnimationListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Acts only on start: it makes its view visible and, when isAimingPoint is true, places the
	 * pivot; the other callbacks do nothing.
	 */
	final protected class ViewAnimListener implements Animator.AnimatorListener {
		
		private boolean isAimingPoint = false;
		
		final private View mView;
		public ViewAnimListener(View v, boolean isAimingPoint) {
			mView = v;
			this.isAimingPoint = isAimingPoint;
		}
		@Override
		public void onAnimationCancel(Animator animation) {
			
		}

		@Override
		public void onAnimationEnd(Animator animation) {
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}

		@Override
		public void onAnimationStart(Animator animation) {
			if (mView != null) {
				mView.setVisibility(VISIBLE);
				// Pivot at 69% of width and 92% of height: a 200 by 100 px view gets pivot (138,
				// 92).
				if (isAimingPoint) {
					int w = mView.getWidth();
					int h = mView.getHeight();
					mView.setPivotX(w * 0.69f);
					mView.setPivotY(h * 0.92f);
				}
			}
		}
		
	}
	
	
	/**
	 * For the head, the start callback sets the scale-in pivot, and the end callback moves it to
	 * 78% of width and 66% of height. The shake that begins at 450 ms swings around that second
	 * point; for a 100 by 200 px view that is (78, 132).
	 */
	final protected class ScaleAFuHeadAnimListener implements Animator.AnimatorListener {
		final private View mView;
		
		public ScaleAFuHeadAnimListener(View v) {
			mView = v;
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			if (mView != null) {
				// 为抖动动画更换动画中心
				int w = mView.getWidth();
				int h = mView.getHeight();
				mView.setPivotX(w * 0.78f);
				mView.setPivotY(h * 0.66f);
			}
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}

		@Override
		public void onAnimationStart(Animator animation) {
			// Same visibility and pivot as ViewAnimListener with isAimingPoint true.
			if (mView != null) {
				mView.setVisibility(VISIBLE);
				int w = mView.getWidth();
				int h = mView.getHeight();
				mView.setPivotX(w * 0.69f);
				mView.setPivotY(h * 0.92f);
			}
		}
		
	}
	
	/**
	 * Copies the head's alpha to eight other views; the head itself is faded by the animator,
	 * while mLlSeclctSuccessBg and mRlSelectSuccess keep their alpha.
	 */
	protected class AlphaAllViewUpdateListener implements ValueAnimator.AnimatorUpdateListener {

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			// ofFloat animators report boxed Float values, hence the cast.
			float alpha = (Float) animation.getAnimatedValue();
			mIvAFuBody.setAlpha(alpha);
			mIvDazzleLightBottom.setAlpha(alpha);
			mLlSelectSuccess.setAlpha(alpha);
			mIvProjection.setAlpha(alpha);
			mIvDazzleLightTop.setAlpha(alpha);
			mIvSuccessHint.setAlpha(alpha);
			mIvColouredRibbonTop.setAlpha(alpha);
			mIvColouredRibbonBottom.setAlpha(alpha);
		}
		
	}
}
