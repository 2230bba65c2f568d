package com.nd.pad.icr.draft.handwriting;

/**
 * Implemented by whoever must react when the drawing page becomes empty or non-empty.
 */
public interface WritingStateListener{
		/*
		 * callback on page empty or not
		 */
	public void onPageEmpty(boolean isEmpty);

}
