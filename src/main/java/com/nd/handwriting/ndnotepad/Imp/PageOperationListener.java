/*
 * Callback contract for adding or removing a NotePage at an index.
 */
package com.nd.handwriting.ndnotepad.Imp;

import com.nd.handwriting.ndnotepad.Imp.write.NotePage;

public interface PageOperationListener {
    void addPage(NotePage page,int pageIndex);
    void removePage(NotePage page, int pageIndex);
}
