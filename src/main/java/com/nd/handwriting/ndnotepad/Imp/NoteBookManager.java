/*
 * Ties one NoteBook model, one StrokeList view added to the host ViewGroup, and one
 * StrokeUndoStack together behind the NDHandWriting and NDBookPageManager calls. Most calls are
 * passed on to the view or the book. Every page switch goes through showPage, which sets the
 * view's page, attaches a new PageTextLayer and tells the page-change listener. Stroke events from
 * the view come back through the StrokeListener methods and go to the history. Element edits, page
 * add/remove by index, undo and redo then call notifyRedoUndoStatus. File loads call closeBook
 * before the book is replaced and loadCurrentPage after it, and the static pendingInit flag makes
 * that load clear the history.
 */
package com.nd.handwriting.ndnotepad.Imp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ViewGroup;

import com.nd.handwriting.ndnotepad.Imp.undo.StrokeUndoStack;
import com.nd.handwriting.ndnotepad.Imp.book.NoteBook;
import com.nd.handwriting.ndnotepad.Imp.book.NoteBookLoader;
import com.nd.handwriting.ndnotepad.Imp.input.HandWritingSettings;
import com.nd.handwriting.ndnotepad.Imp.write.ArcStroke;
import com.nd.handwriting.ndnotepad.Imp.write.Element;
import com.nd.handwriting.ndnotepad.Imp.write.StrokeList;
import com.nd.handwriting.ndnotepad.Imp.write.ImageElement;
import com.nd.handwriting.ndnotepad.Imp.write.MeasureLine;
import com.nd.handwriting.ndnotepad.Imp.write.NotePage;
import com.nd.handwriting.ndnotepad.Imp.write.PageBackground;
import com.nd.handwriting.ndnotepad.Imp.write.PenTouchHandler;
import com.nd.handwriting.ndnotepad.Imp.write.StrokeListener;
import com.nd.handwriting.ndnotepad.NDBookPageManager;
import com.nd.handwriting.ndnotepad.NDHandWriting;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import junit.framework.Assert;

/**
 * 笔记本控制实现类
 * 
 */
public class NoteBookManager implements StrokeListener, NDBookPageManager, NDHandWriting{
	//判断是否需要初始化
	protected static boolean pendingInit= true;	//初始时候的第一次加载
	
	/**
	 * Replaced by setBook, newFile and the loadFile overloads; setBook only assigns, so view and
	 * history wiring follow only after loadCurrentPage.
	 */
	private NoteBook book = null;
	private StrokeList pageView;
	/**
	 * One undo stack for the manager's lifetime: loadCurrentPage attaches it to each new book, and
	 * clears it only while pendingInit is set.
	 */
	private StrokeUndoStack history;
	private Context context = null;
	
	protected OnPageChangeListener pageChangeListener = null;
	/**
	 * registerOnUpdateRedoUndoStatus keeps this list free of duplicates, and listeners are called
	 * in registration order.
	 */
	protected ArrayList<OnUpdateRedoUndoStatus> redoUndoListeners = new ArrayList<NDHandWriting.OnUpdateRedoUndoStatus>();
	/**
	 * 创建笔记本
	 */
	public NoteBookManager(Context context, ViewGroup parentView) {
		this.context = context;
       history =  new StrokeUndoStack();
       history.setListener(this);
       //设置context用于加载所有资源
       NoteBookLoader.init(context.getApplicationContext());
       book = new NoteBook("记事本模板");
       book.setHistory(history);
       //是否已经初始化了Book对象
       Assert.assertTrue("Book object not initialized.", book != null);
       //笔记布局的初始化
       HandWritingSettings.init(this.context);
       pageView =  new StrokeList(this.context, this);
       pageView.setListener(this);
       // showPage needs pageView, so it must follow its creation; pageChangeListener is still null
       // here, so the first page sends no event.
       showPage(book.getCurrentPage(),OnPageChangeListener.PAGE_ACTION.GOTO_PAGE);	
       ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
       parentView.addView(pageView,params);
	}
	
	/**
	 * 获取当前页面的笔记本对象
	 */
	public NoteBook getBook()
	{
		return book;
	}
	
	/**
	 * 设置新的笔记本对象
	 * @param newBook
	 */
	public void setBook(NoteBook newBook)
	{
		book=newBook;
	}
	
	
	@Override
	public void setPenThickness(int thickness) {
		// Only a changed value reaches the view; setting the same thickness again makes no call.
		if(thickness!=pageView.getPenThickness())
		{
			pageView.setPenThickness(thickness);
		}
	}

	@Override
	public void setPenColor(int newColor) {
		if(newColor!=pageView.getPenColor())
		{
			pageView.setPenColor(newColor);
		}
	}

	/**
	 * Each undo or redo is followed by a status notification so buttons can re-read canUndo and
	 * canRedo.
	 */
	private void undoLastAction() {
		history.undo();
		notifyRedoUndoStatus();
	}

	private void redoLastAction() {
		history.redo();
		notifyRedoUndoStatus();
	}

	/**
	 * The layer's page index comes from the book, not from page, so callers make page the book's
	 * current page before calling (as gotoPage and addElement do).
	 */
	private void showPage(NotePage page,OnPageChangeListener.PAGE_ACTION action) {
		pageView.setPage(page);
		PageTextLayer layer = new PageTextLayer(context, page.settings, book.getCurrentPageIndex(), true);
		pageView.setLayer(layer);
        if(pageChangeListener!=null)
        {
        	pageChangeListener.onPageChange(action);
        }
	}

	private void gotoPrevPage() {
		// On the first page nothing happens and no event fires; otherwise the page prevPage
		// returns is the one shown.
		if (book.isFirstPage())
			return;
		showPage(book.prevPage(),OnPageChangeListener.PAGE_ACTION.GOTO_PAGE);
		if (book.isFirstPage()) {
			// 已经是第一页
		}

	}

	private void gotoNextPage() {
		// On the last page nothing happens; otherwise the page nextPage returns is shown with a
		// GOTO_PAGE event.
		if (book.isLastPage())
			return;
		showPage(book.nextPage(),OnPageChangeListener.PAGE_ACTION.GOTO_PAGE);
		if (book.isLastPage()) {
			// 已经是最后一页
		}
	}

	/**
	 * 加载当前页面的数据
	 */
	public void loadCurrentPage() {
		// pendingInit is static, so it is shared by all managers; it starts true and is set again
		// by newFile and both loadFile overloads, so only the first load after one of them drops
		// undo entries.
		if (pendingInit) {
			history.clear();
			pendingInit = false;
		}
		// Ends any stroke still in progress before the page or history is rewired.
		pageView.finishStroke();
		// closeBook sets the history's listener to null, so it is attached again here on every
		// load.
		history.setListener(this);
		if (book != null) {
			book.setHistory(history);
			NotePage currentPage = book.getCurrentPage();
			// When the view already holds this page object, only the book's current state is reset
			// and the text layer rebuilt, and no page event fires; a different page goes through
			// showPage and fires GOTO_PAGE.
			if (pageView.getPage() == currentPage) {// 是同一个页面
				book.resetCurrent();
				PageTextLayer layer = new PageTextLayer(context, currentPage.getSettings(), book.getCurrentPageIndex(),true);
				pageView.setLayer(layer);
			} else {
				showPage(currentPage,OnPageChangeListener.PAGE_ACTION.GOTO_PAGE);
			}
		}
		notifyRedoUndoStatus();
		pageView.refresh();
	}

	/**
	 * 关闭文件同时保存更新记事本页面的数据
	 */
	public void closeBook() {
		// Order matters: the open stroke is ended, the view is flushed, then the book, before the
		// view settings go to the default SharedPreferences; commit writes them at once.
		pageView.finishStroke();
		pageView.flush();
		book.flush();
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		pageView.saveSettings(editor);
		editor.commit();
		// Until the next loadCurrentPage the history has no listener.
		history.setListener((NoteBookManager) null);
	}

	public void addPageAt(NotePage newPage, int pageIndex) {
		book.addPage(newPage, pageIndex);
		// The book decides which page is current after the insert; that page is shown with
		// ADD_PAGE.
		showPage(book.getCurrentPage(),OnPageChangeListener.PAGE_ACTION.ADD_PAGE);
		notifyRedoUndoStatus();
	}

	public void removePageAt(NotePage oldPage, int nextFocusPage) {
		// nextFocusPage is handed to the book, and whatever page it then reports as current is
		// shown with DEL_PAGE.
		book.removePage(oldPage, nextFocusPage);
		showPage(book.getCurrentPage(),OnPageChangeListener.PAGE_ACTION.DEL_PAGE);
		notifyRedoUndoStatus();
	}

	public void addElement(NotePage page, Element e) {
		// pageView.addElement takes no page, so it acts on whatever page the view holds; a
		// different target page is made current and shown first, firing GOTO_PAGE. The JUnit
		// assert throws when the page does not belong to the book.
		if (page != pageView.getPage()) {
			Assert.assertTrue("page not in book", book.getPages().contains(page));
			book.setCurrentPage(page);
			showPage(page,OnPageChangeListener.PAGE_ACTION.GOTO_PAGE);
		}
		pageView.addElement(e);
		notifyRedoUndoStatus();
	}

	public void removeElement(NotePage page, Element e) {
		// Same switch-first rule as addElement, since the view removes from its own page.
		if (page != pageView.getPage()) {
			Assert.assertTrue("page not in book", book.getPages().contains(page));
			book.setCurrentPage(page);
			showPage(page,OnPageChangeListener.PAGE_ACTION.GOTO_PAGE);
		}
		pageView.removeElement(e);
		notifyRedoUndoStatus();
	}

	public void replaceElements(NotePage page, Element[] oldElements,
			Element[] newElements) {
		// Same switch-first rule; old and new arrays are handed to the view as given.
		if (page != pageView.getPage()) {
			Assert.assertTrue("page not in book", book.getPages().contains(page));
			book.setCurrentPage(page);
			showPage(page,OnPageChangeListener.PAGE_ACTION.GOTO_PAGE);
		}
		pageView.replaceElements(oldElements, newElements);
		notifyRedoUndoStatus();
	}

	public void addElements(NotePage page, LinkedList<Element> elements) {
		// Same switch-first rule, then the whole list goes to the view in one call.
		if (page != pageView.getPage()) {
			Assert.assertTrue("page not in book", book.getPages().contains(page));
			book.setCurrentPage(page);
			showPage(page,OnPageChangeListener.PAGE_ACTION.GOTO_PAGE);
		}
		pageView.addElements(elements);
		notifyRedoUndoStatus();
	}

	public void removeElements(NotePage page, LinkedList<Element> elements) {
		// Same switch-first rule as the other element edits.
		if (page != pageView.getPage()) {
			Assert.assertTrue("page not in book", book.getPages().contains(page));
			book.setCurrentPage(page);
			showPage(page,OnPageChangeListener.PAGE_ACTION.GOTO_PAGE);
		}
		pageView.removeElements(elements);
		notifyRedoUndoStatus();
	}

	private void notifyRedoUndoStatus()
	{
		if(!this.redoUndoListeners.isEmpty())
		{
			// Nothing is passed to listeners; each re-reads canUndo/canRedo itself.
			int length = redoUndoListeners.size();
			for (int i = 0; i < length; i++) {
				redoUndoListeners.get(i).onUpdateRedoUndoStatus();
			}
		}
	}

	@Override
	public boolean newFile() {
		// Setting pendingInit makes the following loadCurrentPage clear the history.
		pendingInit = true;
		//先删除之前的所有内容
		book = new NoteBook("new");
		closeBook();
		loadCurrentPage();
		return false;
	}
	@Override
	public boolean loadFile(String fileName) {
		// Any exception from closeBook, the load or loadCurrentPage is printed and gives false; if
		// the load throws, book still refers to the earlier, already closed book.
		boolean readOk = true;
		pendingInit = true;
		File file = new File(fileName);
		try {
			closeBook();// 先关闭上一个文件
			book = NoteBookLoader.getInstance().load(file);
			loadCurrentPage();
		} catch (Exception e) {
			e.printStackTrace();
			readOk = false;
		}
		return readOk;
	}
	@Override
	public boolean loadFile(byte[] buffer) {
		boolean readOk=true;
		pendingInit = true;
		closeBook();// 先关闭上一个文件
			// A null result gives false and leaves the earlier book in place; exceptions are not
			// caught in this overload and reach the caller.
			NoteBook bookModd = NoteBookLoader.getInstance().load(buffer);
			if (bookModd!=null) {
				book=bookModd;
				loadCurrentPage();
			}else{
				readOk=false;
			}
		return readOk;
	}

	@Override
	public boolean saveFile(String fileName) throws Exception {
		boolean writeOk = false;
		File file = new File(fileName);
		try {
			// flush comes first so the latest in-memory edits reach the document before it is
			// written; failures are printed and give false.
			book.flush();
			NoteBookLoader.getInstance().save(book.getDocument(), file);
			writeOk = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return writeOk;
	}
	@Override
	public byte[] saveFile() throws Exception {
		// Same flush-first rule; here exceptions reach the caller.
		book.flush();
		return NoteBookLoader.getInstance().toBytes(book.getDocument());
	}
	@Override
	public void redo() {
		redoLastAction();
	}

	@Override
	public void undo() {
		undoLastAction();
	}

	@Override
	public void prePage() {
		gotoPrevPage();
	}

	@Override
	public void nextPage() {
		gotoNextPage();
	}

	@Override
	public boolean gotoPage(int index) {
		boolean success = true;
		// Valid indexes are 0 to total-1: with 3 pages, index 3 gives false, and index 2 while on
		// page 2 gives true with no redraw or event.
		if (index >= 0 && index < getTotalPage()) {
			if (index != getCurrentPageNumber()) {
				NotePage page = book.getPage(index);
				book.setCurrentPage(page);
				showPage(page,OnPageChangeListener.PAGE_ACTION.GOTO_PAGE);
			}
		} else {
			success = false;
		}
		return success;
	}

	@Override
	public void insertPage() {
		// Shows the page createPage returns, with ADD_PAGE; no undo/redo notification is sent.
		NotePage page = book.createPage();
		showPage(page,OnPageChangeListener.PAGE_ACTION.ADD_PAGE);		
	}

	@Override
	public void deletePage() {
		// The book picks the page that becomes current after the removal.
		book.removeCurrentPage();
		showPage(book.getCurrentPage(),OnPageChangeListener.PAGE_ACTION.DEL_PAGE);
	}

	@Override
	public int getTotalPage() {
		return book.getPages().size();
	}

	@Override
	public int getCurrentPageNumber() {
		return book.getCurrentPageIndex();
	}

	@Override
	public NDBookPageManager getPageManager() {
		return this;
	}

	@Override
	public Boolean canRedo() {
		return history.canRedo();
	}

	@Override
	public Boolean canUndo() {
		return history.canUndo();
	}

	@Override
	public void selectTool(TOOLS pen) {
		// Each TOOLS constant maps to the ToolType with the same suffix; getCurrentTool depends on
		// that pairing.
		switch (pen) {
		case TOOL_PEN:
			pageView.setToolType(Element.ToolType.PEN);
			break;
		case TOOL_PENCIL:
			pageView.setToolType(Element.ToolType.PENCIL);
			break;
		case TOOL_ART_BRUSH:
			pageView.setToolType(Element.ToolType.ART_BRUSH);
			break;
		case TOOL_CALLIGRAPHY_BRUSH:
			pageView.setToolType(Element.ToolType.CALLIGRAPHY_BRUSH);
			break;
		case TOOL_HIGHLIGHTER_PEN:
			pageView.setToolType(Element.ToolType.HIGHLIGHTER_PEN);
			break;
		case TOOL_CORRECTION_PEN:
			pageView.setToolType(Element.ToolType.CORRECTION_PEN);
			break;
		case TOOL_ERASER:
			pageView.setToolType(Element.ToolType.ERASER);
			break;
		case TOOL_TEXT:
			pageView.setToolType(Element.ToolType.TEXT);
			break;
		case TOOL_IMAGE:
			pageView.setToolType(Element.ToolType.IMAGE);
			break;
		case TOOL_SHAPE:
			pageView.setToolType(Element.ToolType.SHAPE);
			break;
		}

	}

	@Override
	public TOOLS getCurrentTool() {
		Element.ToolType toolType = pageView.getToolType();
		// Rebuilds the TOOLS name from the tool type, so PENCIL becomes TOOL_PENCIL. valueOf
		// throws IllegalArgumentException if no constant has that name, and a null tool gives
		// null.
		return toolType == null ? null : TOOLS.valueOf("TOOL_"
				+ toolType.toString());
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.pageChangeListener=listener;
	}
	
	// Stroke监听器对应的操作
	@Override
	public void onAdded(NotePage page, Element added) {
		history.onAdded(page, added);
	}

	@Override
	public void onReplaced(NotePage page, Element repalcedOne,
			Element[] replacedTo) {
		history.onReplaced(page, repalcedOne, replacedTo);
	}

	@Override
	public void onRemoved(NotePage page, Element removed) {
		history.onRemoved(page, removed);
	}

	@Override
	public void onChanged(NotePage page) {
		history.onChanged(page);
	}

	@Override
	public void getStrokeData(ArrayList<StrokeData> strokeDatas) {
		// A null list is ignored; otherwise the current page's strokes are appended to the given
		// list.
		if (strokeDatas != null) {
			NotePage notePage = book.getCurrentPage();
			notePage.collectStrokes(strokeDatas);
		}
	}

	@Override
	public void setTouchInputEnable(boolean enable) {
		// The view stores the opposite flag, "pen only", so enabling touch turns it off.
		pageView.setOnlyPenInput(!enable);
	}

	@Override
	public void cleanCurrentPage() {
		pageView.clearPage();
	}

	@Override
	public int getPenColor() {
		return pageView.getPenColor();
	}

	@Override
	public int getPenThickness() {
		return pageView.getPenThickness();
	}

	@Override
	public void setPageBackgroundColor(int color) {
		// The color argument is compared with and stored as the page's paper index; an equal value
		// skips the snapshot refresh and redraw.
		int currentIndex = book.getCurrentPage().getPaperIndex();
		if (color != currentIndex) {
			book.getCurrentPage().setPaperIndex(color);
			book.getCurrentPage().setSnapshot(pageView.snapshot());
			pageView.invalidate();
		}
	}

	@Override
	public int getPageBackgroundColor() {
		return book.getCurrentPage().getPaperIndex();
	}

	@Override
	public boolean isTouchInputEnable() {
		return !pageView.getOnlyPenInput();
	}

	@Override
	public void registerOnUpdateRedoUndoStatus(OnUpdateRedoUndoStatus listener) {
		if(!redoUndoListeners.contains(listener))
		{
			redoUndoListeners.add(listener);
		}		
	}

	@Override
	public void unregisterOnUpdateRedoUndoStatus(OnUpdateRedoUndoStatus listener) {
		if(redoUndoListeners.contains(listener))
		{
			redoUndoListeners.remove(listener);
		}		
	}

	@Override
	public Bitmap getBitmap() {
		return pageView.renderBitmap();
	}

	@Override
	public Bitmap drawPageToBitmap(int pageNum) {
		
		return pageView.renderPage(pageNum);
	}

	@Override
	public void setPageSize(float width, float height) {
		pageView.setPageSize(width, height);
	}

	@Override
	public float getPageWidth() {
		return pageView.getPageWidth();
	}

	@Override
	public float getPageHeight() {
		return pageView.getPageHeight();
	}
	
	/**
	 * 整理当前页笔迹坐标（各笔画以-1分隔），目前不返回识别结果
	 */
	@Override
	public String[] recognizeStroke() {		
		// Example: strokes of 3 and 2 points give total (3+1)+(2+1)=7 and validx
		// x0,x1,x2,-1,x3,x4,-1, with cpos moving 0, 4, 7. Each stroke's y array must be as long as
		// its x array, since y is copied at the offsets x sets.
		ArrayList<StrokeData> strokeDatas = new ArrayList<StrokeData>();
		String[] strings = null;
		getStrokeData(strokeDatas);
		int total = 0;
		for(StrokeData data : strokeDatas) {
			total += data.x.length+ 1;			
		}
		float[] validx = new float[total];
		float[] validy = new float[total];
		int cpos = 0;
		for(StrokeData data : strokeDatas) {
			System.arraycopy(data.x, 0, 
					//开始拷贝的偏移量
					validx, cpos, 
					//要拷贝的数量
					data.x.length);			
			System.arraycopy(data.y, 0, 
					validy, cpos, 
					data.y.length);
			int i = cpos + data.x.length;
			validx[i] = -1;
			validy[i] = -1;
			cpos = i + 1;
		}
		return strings;
	}

	@Override
	public void setStrokeRecord(StrokeRecord record) {
		pageView.setStrokeRecord(record);
		
	}

	@Override
	public void playStroke(byte[] record) {
		pageView.playStroke(record);
		
	}

	@Override
	public boolean addClip(Rect rect) {
		
		return pageView.addClip(rect);
	}

	@Override
	public boolean removeClip(Rect rect) {
		return pageView.removeClip(rect);
	}

	@Override
	public void setPageBackgroundStyle(PAGE_BK_STYLE style) {
		// RULED is preset, so any style not listed in the switch falls back to ruled.
		PageBackground.BackgroundStyle backgroundStyle=PageBackground.BackgroundStyle.RULED;
		switch (style) {
		case BK_STYLE_BLANK:
			backgroundStyle=PageBackground.BackgroundStyle.EMPTY;
			break;
		case BK_STYLE_RULED:
			backgroundStyle=PageBackground.BackgroundStyle.RULED;
			break;
		case BK_STYLE_TRANSPARENT:
			backgroundStyle=PageBackground.BackgroundStyle.TRANSPARENT;
			break;
		}
		book.getCurrentPage().setPaperStyle(backgroundStyle);
		pageView.resizePage(pageView.getWidth(), pageView.getHeight());
	}

	@Override
	public PAGE_BK_STYLE getPageBackgroundStyle() {
		PageBackground.BackgroundStyle backgroundStyle=book.getCurrentPage().getPaperStyle();
		// EMPTY maps to blank, TRANSPARENT to transparent, and any other style to ruled.
		return backgroundStyle==PageBackground.BackgroundStyle.EMPTY?
				PAGE_BK_STYLE.BK_STYLE_BLANK:(backgroundStyle==PageBackground.BackgroundStyle.TRANSPARENT?
				PAGE_BK_STYLE.BK_STYLE_TRANSPARENT:PAGE_BK_STYLE.BK_STYLE_RULED);
	}

	@Override
	public int getToolStyle() {
		return pageView.getToolStyle();
	}

	@Override
	public void setToolStyle(int toolStyle) {
		pageView.setToolStyle(toolStyle);
	}

	@Override
	public void setPenThicknessScale(boolean isScale) {
		pageView.setPenThicknessScale(isScale);
	}

	@Override
	public boolean isPenThicknessScale() {
		return pageView.isPenThicknessScale();
	}

	@Override
	public UUID addImage(String path, int xOrigin, int yOrigin, float scaleSize) {
		// A null element from the view turns into a null UUID.
		ImageElement imageEle = pageView.addImage(path, xOrigin, yOrigin, scaleSize);
		return imageEle==null?null:imageEle.getUuid();
	}

	@Override
	public UUID addImage(Bitmap bitmap, int xOrigin, int yOrigin,
			float scaleSize) {
		// Same null-to-null rule as the path overload.
		ImageElement imageEle = pageView.addImage(bitmap, xOrigin, yOrigin, scaleSize);
		return imageEle==null?null:imageEle.getUuid();
	}

	@Override
	public boolean changeImage(UUID uuid, Bitmap bitmap) {
		return false;
	}

	@Override
	public boolean changeImage(UUID uuid, int newPointX, int newPointY,
			float rate) {
		return false;
	}

	@Override
	public boolean deleteImage(UUID uuid) {
		return pageView.deleteImage(uuid);
	}

	@Override
	public List<UUID> getAllImagesUUID() {
		return pageView.getAllImagesUUID();
	}

	@Override
	public boolean setBackground(UUID uuid) {
		return pageView.setBackground(uuid);
	}

	@Override
	public boolean moveImageToTop(UUID uuid) {
		boolean success = true;
		ImageElement img = pageView.findImage(uuid);
		if(img!=null) {
			// The top slot is the last element index: with 5 elements max is 4, and an image
			// already at 4 is left as it is and still gives true.
			int max = getBook().getCurrentPage().elements.size()-1;
			if(img.getIndex() != max) {
				// A copy is swapped in through the view, which reports it to the undo stack. An
				// unknown uuid returns false.
				ImageElement newImage = img.copy();
				newImage.setIndex(max);
				pageView.replaceElement(img, newImage);
				// The page snapshot is taken again after the swap so it shows the new order.
				getBook().getCurrentPage().setSnapshot(pageView.snapshot());
				pageView.invalidate();				
			}
		}else
		{
			success = false;
		}
		return success;
	}

	@Override
	public boolean moveImageToBottom(UUID uuid) {
		boolean success = true;
		ImageElement img = pageView.findImage(uuid);
		if(img!=null) {
			// Index 0 is already the bottom, so nothing changes and true is returned; a missing
			// uuid gives false.
			if(img.getIndex() != 0) {
				ImageElement newImage = img.copy();
				newImage.setIndex(0);
				pageView.replaceElement(img, newImage);
				getBook().getCurrentPage().setSnapshot(pageView.snapshot());
				pageView.invalidate();
			}
		}else
		{
			success = false;
		}
		return success;
	}

	@Override
	public boolean isPageEmpty() {
		return pageView.getPage().isEmpty();
	}

	@Override
	public boolean addLine(PointF startPoint, PointF endPoint, int color, int lineWidth) {
		// The line is built in the page's transform, marked drawn, collected into the page's
		// elements through the view, and then a new PenTouchHandler's onChanged is fired.
		MeasureLine line = new MeasureLine(lineWidth,color, pageView.getPage().getTransform());
		line.setDrawn(true);
		line.setStartPoint(startPoint);
		line.setEndPoint(endPoint);
		line.collectInto(pageView, pageView.getPage().elements);
		new PenTouchHandler(pageView).onChanged();
		return false;
	}

	@Override
	public ArrayList<PointF> getLinesEndPoints() {
		ArrayList<PointF> lineEnds = new ArrayList<PointF>();
		// For each MeasureLine with at least two points, each pair of neighbouring points is added
		// as copied start/end pairs: points p0,p1,p2 add p0,p1,p1,p2.
		for(Element e:pageView.getPage().elements) {
			if(e instanceof MeasureLine) {
				MeasureLine stroke = (MeasureLine)e;				
				stroke.getBounds();
				stroke.getBoundsRect();
				List<PointF> pList  = stroke.getPoints();
				int max = pList.size()-1;
				// Lines with fewer than two points are logged and skipped.
				if(max < 1) {
					Log.e("NotePad", String.format("getLinesEndPoints:Invalid vale:%d", max));
					continue;
				}
				for(int i = 0 ;i!= max; ++i) {
					PointF start = pList.get(i);
					lineEnds.add(new PointF(start.x, start.y));
					PointF end = pList.get(i + 1);
					lineEnds.add(new PointF(end.x, end.y));	
				}
			}
		}		
		return lineEnds;
	}

	@Override
	public boolean addArc(PointF center, PointF startPoint, PointF endPoint, boolean clockwise, int color, int lineWidth) {
		// The arc uses the page's transform; the direction is set together with the end point, and
		// the finished arc is committed through the view.
		ArcStroke arc = new ArcStroke(lineWidth, color, pageView.getPage().getTransform());
		arc.setCenter(center);
		arc.setStartPoint(startPoint);
		arc.setEndPoint(endPoint, clockwise);
		arc.setDrawn(true);;
		pageView.commitElement(arc);
		return false;
	}

	@Override
	public Bitmap getPageRenderBitmap(int pageIndex, int width, int height) {
		Bitmap bitmap = null;
		// An index out of range gives null; any page of the book can be drawn, not just the one
		// shown.
		if(pageIndex >= 0 && pageIndex < getTotalPage()) {
			NotePage page = book.getPage(pageIndex);
			bitmap = page.renderBitmap(width, height, true);
		}
		return bitmap;
	}

	@Override
	public Rect getPageDrawingArea() {
		NotePage page = book.getCurrentPage();
		return page.getBounds();
	}

	@Override
	public void setOnImageMoveListener(OnImageMoveListener listener) {
		pageView.setImageMoveListener(listener);
		
	}
	
}
