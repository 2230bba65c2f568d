/*
 * Callbacks receiving a page plus elements added, removed, replaced, or otherwise changed.
 */
package com.nd.handwriting.ndnotepad.Imp.write;

public interface StrokeListener {
    void onAdded(NotePage page, Element added);

    void onRemoved(NotePage page, Element removed);


    void onReplaced(NotePage page, Element old, Element[] replacements);


    void onChanged(NotePage page);
}
