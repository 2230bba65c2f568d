/*
 * Hosts the handwriting surface as a FrameLayout and ties a NoteBookManager to the view's
 * lifecycle. The book is closed on detach and the current page loaded on attach. Across state save
 * and restore, the NoteBook object is kept in a static map keyed by the saved state.
 */
package com.nd.handwriting.ndnotepad;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.nd.handwriting.ndnotepad.Imp.book.NoteBook;
import com.nd.handwriting.ndnotepad.Imp.NoteBookManager;

import java.util.HashMap;

public class NDHandWriteLayout extends FrameLayout{

	private static final String TAG = "HandWriteLayout";

	private NoteBookManager mWritingImp = null;

	public NDHandWriteLayout(Context context) {
		this(context, null);
	}
	
	public NDHandWriteLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
    public NDHandWriteLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// The manager gets this layout as well as the context.
		mWritingImp = new NoteBookManager(context, this);
	}
    
	public NDHandWriting getNdHandWriting() {
		return mWritingImp;
	}
    
    @Override
    protected void onDetachedFromWindow()
    {
    	super.onDetachedFromWindow();
    	mWritingImp.closeBook();
    }
    
    @Override
    protected void onAttachedToWindow() {
    	super.onAttachedToWindow();
    	mWritingImp.loadCurrentPage();
    }
    
	/**
	 * Static, so entries outlive the view instance that put them.
	 */
	protected static final HashMap<Parcelable, NoteBook> 
							s_InstanceStateMap = new HashMap<Parcelable, NoteBook>();

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable state = new BaseSavedState(super.onSaveInstanceState());
		s_InstanceStateMap.put(state, mWritingImp.getBook());
		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		NoteBook noteBook = s_InstanceStateMap.get(state);
		if (null != noteBook) {
			mWritingImp.setBook(noteBook);
		}
		// The cast requires the state object produced by onSaveInstanceState above.
		super.onRestoreInstanceState(((BaseSavedState) state).getSuperState());
	}
}
