package com.nd.handwriting.ndnotepad.Imp.undo;

import com.nd.handwriting.ndnotepad.Imp.NoteBookManager;
import com.nd.handwriting.ndnotepad.Imp.PageOperationListener;
import com.nd.handwriting.ndnotepad.Imp.write.Element;
import com.nd.handwriting.ndnotepad.Imp.write.NotePage;
import com.nd.handwriting.ndnotepad.Imp.write.StrokeListener;

import java.util.LinkedList;

/**
 * Records the edits the view and the book report, and replays them backwards or forwards through
 * the manager's apply methods. Reports that arrive while a step is replayed are not recorded.
 */
public class StrokeUndoStack implements StrokeListener, PageOperationListener {
    private final LinkedList<Runnable[]> undoSteps = new LinkedList<>();
    private final LinkedList<Runnable[]> redoSteps = new LinkedList<>();
    private NoteBookManager manager;
    private boolean replaying = false;

    public void setListener(NoteBookManager manager) {
        this.manager = manager;
    }

    public void undo() {
        replay(undoSteps, redoSteps, 0);
    }

    public void redo() {
        replay(redoSteps, undoSteps, 1);
    }

    public boolean canUndo() {
        return !undoSteps.isEmpty();
    }

    public boolean canRedo() {
        return !redoSteps.isEmpty();
    }

    public void clear() {
        undoSteps.clear();
        redoSteps.clear();
    }

    private void replay(LinkedList<Runnable[]> from, LinkedList<Runnable[]> to, int direction) {
        if (from.isEmpty() || manager == null) {
            return;
        }
        Runnable[] step = from.pop();
        replaying = true;
        try {
            step[direction].run();
        } finally {
            replaying = false;
        }
        to.push(step);
    }

    /**
     * A new edit drops what could be redone.
     */
    private void record(Runnable undo, Runnable redo) {
        if (!replaying) {
            undoSteps.push(new Runnable[]{undo, redo});
            redoSteps.clear();
        }
    }

    @Override
    public void onAdded(NotePage page, Element added) {
        record(() -> manager.removeElement(page, added), () -> manager.addElement(page, added));
    }

    @Override
    public void onRemoved(NotePage page, Element removed) {
        record(() -> manager.addElement(page, removed), () -> manager.removeElement(page, removed));
    }

    @Override
    public void onReplaced(NotePage page, Element old, Element[] replacements) {
        Element[] olds = {old};
        record(() -> manager.replaceElements(page, replacements, olds),
                () -> manager.replaceElements(page, olds, replacements));
    }

    /**
     * A change the page does not report element by element, such as clearing it, cannot be
     * replayed, so the steps recorded before it are dropped.
     */
    @Override
    public void onChanged(NotePage page) {
        if (!replaying) {
            clear();
        }
    }

    @Override
    public void addPage(NotePage page, int pageIndex) {
        record(() -> manager.removePageAt(page, pageIndex - 1), () -> manager.addPageAt(page, pageIndex));
    }

    @Override
    public void removePage(NotePage page, int pageIndex) {
        record(() -> manager.addPageAt(page, pageIndex), () -> manager.removePageAt(page, pageIndex));
    }
}
