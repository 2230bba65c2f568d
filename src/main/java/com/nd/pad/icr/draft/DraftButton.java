/*
 * Toggles a DraftView open or closed on click, and holds the enabled, clickable and visible state
 * that native draft messages set. setDraftView registers the button as the view's animation
 * listener, so the isInAnimation flag blocks clicks while a show or hide animation runs. The view
 * later calls setButtonState to swap the icon.
 */
package com.nd.pad.icr.draft;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Draft工具栏点击按钮
 * 
 * 
 */
public class DraftButton extends ImageView implements View.OnClickListener,
		DraftAnimationListener {
	/**
	 * Set true by animationStart and false by animationEnd; while it is true, clicks are ignored.
	 */
	private boolean isInAnimation = false;
	private DraftView mDraftView;

	public DraftButton(Context context) {
		super(context);
		init(context, null);
	}

	public DraftButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public DraftButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/**
	 * The button starts disabled, unclickable and GONE until nativeDraft turns it on.
	 */
	private void init(Context context, AttributeSet attrs) {
		setOnClickListener(this);
		setEnabled(false);
		setClickable(false);
		setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (mDraftView != null && !isInAnimation) {
			if (mDraftView.getVisibility() == View.VISIBLE) {
				mDraftView.hideWithAnim();
			} else {
				// Before showing, raises the draft view's parent to the top of this button's
				// grandparent so the panel draws above its siblings.
				if (getParent() != null && getParent().getParent() != null) {
					ViewGroup parent = (ViewGroup) mDraftView.getParent();
					getParent().getParent().bringChildToFront(parent);
				}
				mDraftView.showWithAnim(false);
			}
		}
	}

	/**
	 * 响应从Native下发的主动笔记
	 * 
	 * @param setVisibility
	 * @param contentId
	 * @param isButtonShow
	 */
	public void nativeDraft(boolean setVisibility, String contentId,
			boolean isButtonShow) {
		// Enabling clears all strokes and hides the panel; disabling only hides it.
		if (setVisibility) {
			setEnabled(true);
			setClickable(true);
			if (mDraftView != null) {
				mDraftView.cleanAll();
				mDraftView.hideWithAnim();
			}
		} else {
			setEnabled(false);
			setClickable(false);
			if (mDraftView != null) {
				mDraftView.hideWithAnim();
			}
		}
		if (isButtonShow) {
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}
	}

	/**
	 * 设置DraftView
	 * 
	 * @param draftView
	 */
	public void setDraftView(DraftView draftView) {
		mDraftView = draftView;
		if (mDraftView != null) {
			mDraftView.setDraftAnimationListener(this);
		}
	}

	/**
	 * 根据draft弹出状态来设置状态
	 * 
	 * @param isOpen
	 */
	public void setButtonState(boolean isOpen) {
		// True shows the close icon for an open panel, and false shows the text icon for a closed
		// one.
		if (isOpen) {
			setImageResource(R.drawable.mod_draft_exit_close_selector);
		} else {
			setImageResource(R.drawable.mod_draft_exit_text_selector);
		}
	}

	@Override
	public void animationEnd() {
		isInAnimation = false;
	}

	@Override
	public void animationStart() {
		isInAnimation = true;
	}
}
