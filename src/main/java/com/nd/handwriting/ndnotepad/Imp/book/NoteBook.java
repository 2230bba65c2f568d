package com.nd.handwriting.ndnotepad.Imp.book;

import com.nd.handwriting.ndnotepad.Imp.document.Document;
import com.nd.handwriting.ndnotepad.Imp.undo.StrokeUndoStack;
import com.nd.handwriting.ndnotepad.Imp.write.NotePage;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages being edited and which one is current. flush writes them back into the document that
 * is saved. Pages the user creates or deletes are reported to the undo history.
 */
public class NoteBook {
    private final Document document;
    private final List<NotePage> pages = new ArrayList<>();
    private int current = 0;
    private StrokeUndoStack history;

    public NoteBook(String title) {
        this(new Document(title));
    }

    /**
     * Opens a document; one without pages gets an empty first page.
     */
    public NoteBook(Document document) {
        this.document = document;
        pages.addAll(document.getPages());
        if (pages.isEmpty()) {
            pages.add(new NotePage(document));
        }
    }

    public void setHistory(StrokeUndoStack history) {
        this.history = history;
    }

    public Document getDocument() {
        return document;
    }

    public List<NotePage> getPages() {
        return pages;
    }

    public NotePage getPage(int index) {
        return pages.get(index);
    }

    public NotePage getCurrentPage() {
        return pages.get(current);
    }

    public int getCurrentPageIndex() {
        return current;
    }

    /**
     * A page that is not in the book leaves the current page unchanged.
     */
    public void setCurrentPage(NotePage page) {
        int index = pages.indexOf(page);
        if (index >= 0) {
            current = index;
        }
    }

    public boolean isFirstPage() {
        return current == 0;
    }

    public boolean isLastPage() {
        return current == pages.size() - 1;
    }

    public NotePage prevPage() {
        if (current > 0) {
            current--;
        }
        return getCurrentPage();
    }

    public NotePage nextPage() {
        if (current < pages.size() - 1) {
            current++;
        }
        return getCurrentPage();
    }

    /**
     * Inserts a blank page with the current page's paper after it and makes it current.
     */
    public NotePage createPage() {
        NotePage page = NotePage.copy(getCurrentPage());
        addPage(page, current + 1);
        if (history != null) {
            history.addPage(page, current);
        }
        return page;
    }

    /**
     * Inserts the page at the index (clamped to the book) and makes it current.
     */
    public void addPage(NotePage page, int index) {
        current = Math.max(0, Math.min(index, pages.size()));
        pages.add(current, page);
    }

    /**
     * Removes the page; the page at nextFocusPage (clamped) becomes current. The book always keeps
     * one page, so removing the last one leaves a blank copy of it.
     */
    public void removePage(NotePage page, int nextFocusPage) {
        pages.remove(page);
        if (pages.isEmpty()) {
            pages.add(NotePage.copy(page));
        }
        current = Math.max(0, Math.min(nextFocusPage, pages.size() - 1));
    }

    public void removeCurrentPage() {
        int index = current;
        NotePage page = getCurrentPage();
        removePage(page, index);
        if (history != null) {
            history.removePage(page, index);
        }
    }

    /**
     * Brings the current index back inside the book after its pages changed.
     */
    public void resetCurrent() {
        current = Math.max(0, Math.min(current, pages.size() - 1));
    }

    /**
     * Writes the pages back into the document, which then holds the book as it is now.
     */
    public void flush() {
        document.getPages().clear();
        document.getPages().addAll(pages);
        for (NotePage page : pages) {
            page.clearDirty();
        }
    }
}
