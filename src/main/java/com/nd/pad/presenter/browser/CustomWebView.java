/*
 * WebView that adds three optional behaviors: reporting vertical scrolls and flings to a single
 * listener, a switch that swallows all touches, and filtering of the text-selection action menu.
 * onScrollChanged reports each change of the vertical offset. Flings are reported only after
 * enableFlingDetector() has created a GestureDetector, which onTouchEvent then feeds. When
 * filtering is on, startActionMode removes every menu item whose title is not the platform's
 * select all, cut, copy or paste string.
 */
package com.nd.pad.presenter.browser;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.webkit.WebView;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * 1.添加fling监听
 * 2.处理长按事件
 */
public class CustomWebView extends WebView {

    public interface OnVerticalScrollChangedListener {
        void onVerticalScrollChanged(CustomWebView webView, int scrollY);
        void onFling(CustomWebView webView);
    }

    private GestureDetector mGestureDetector;
    private OnVerticalScrollChangedListener mOnVerticalScrollChangeListener;
    /**
     * Reports a fling only when vertical speed exceeds 1000 pixels per second in either direction,
     * ignoring horizontal speed. Returning false leaves the gesture unconsumed.
     */
    private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener(){
        private static final float FLING_THRESHOLD = 1000f;
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (Math.abs(velocityY) > FLING_THRESHOLD &&
                    mOnVerticalScrollChangeListener != null) {
                mOnVerticalScrollChangeListener.onFling(CustomWebView.this);
            }
            return false;
        }
    };
    private boolean mIsTouchEnabled = true;
    private boolean mFilterNavigationAction;//只保留全选、剪切、复制、粘贴菜单项
    /**
     * The allowed titles are loaded on the first filtered action mode and kept in
     * mSupportMenuTitles for later ones.
     */
    private boolean mHasSupportMenuTitleInit;

    private Set<String> mSupportMenuTitles = new HashSet<String>();

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void enableFlingDetector(Context context) {
        // The detector is created only once: repeat calls and a null context do nothing.
        if (context != null && mGestureDetector == null) {
            mGestureDetector = new GestureDetector(context, mGestureListener);
        }
    }

    public void setOnVerticalScrollChangeListener
            (OnVerticalScrollChangedListener onVerticalScrollChangeListener) {
        mOnVerticalScrollChangeListener = onVerticalScrollChangeListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Scrolls that are purely horizontal (t == oldt) are not reported.
        if (mOnVerticalScrollChangeListener != null && t != oldt) {
            mOnVerticalScrollChangeListener.onVerticalScrollChanged(this, t);
        }
    }

    public void setTouchEnable(boolean isEnabled) {
        mIsTouchEnabled = isEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With touch disabled, the event is reported as consumed without reaching the WebView or
        // the fling detector, so the page ignores the input.
        boolean result = true;
        if (mIsTouchEnabled) {
            if (mGestureDetector != null) {
                // The detector's return value is discarded, so the WebView still handles every
                // event itself.
                mGestureDetector.onTouchEvent(event);
            }
            result = super.onTouchEvent(event);
        }
        return result;
    }

    public void setFilterNavigationAction(boolean isNeedFilter) {
        mFilterNavigationAction = isNeedFilter;
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        ActionMode actionMode = super.startActionMode(callback);
        if (mFilterNavigationAction && actionMode != null) {
            if (!mHasSupportMenuTitleInit) {
                mSupportMenuTitles.add(getResources().getString(android.R.string.selectAll));
                mSupportMenuTitles.add(getResources().getString(android.R.string.cut));
                mSupportMenuTitles.add(getResources().getString(android.R.string.copy));
                mSupportMenuTitles.add(getResources().getString(android.R.string.paste));
                mHasSupportMenuTitleInit = true;
            }
            Menu menu = actionMode.getMenu();
            // Ids are collected first and removed after the loop, because removing items while
            // indexing the menu would shift the indices and skip entries.
            LinkedList<Integer> menuNotSupport = new LinkedList<Integer>();
            int menuSize = menu.size();
            for (int i = 0; i < menuSize; i++) {
                CharSequence itemTitle = menu.getItem(i).getTitle();
                // Matching is by title text, so an item whose title differs from the platform
                // string is removed even if it performs the same action.
                if (!mSupportMenuTitles.contains(itemTitle)) {
                    menuNotSupport.push(menu.getItem(i).getItemId());
                }
            }
            while (!menuNotSupport.isEmpty()) {
                menu.removeItem(menuNotSupport.pop());
            }
        }
        return actionMode;
    }
}
