package unnamed;

/*
 BaseList.java:
 a scrolling list of a screen: its size, margins and scroll position
 */
public class BaseList {
	public int width, minimumWidth, height, viewHeight, viewSize, topMargin, bottomMargin, scrollY, offsetX, offsetY,
			verticalScrollBarWidth, contentEnd;
	/** The space above a list's header text. */
	public int TOPMARGIN;
	protected BaseScreen screen;
	/** The part that scrolls and lays out the list: the list itself. */
	protected BaseList scroller;
	protected TextUtil controller;

	public BaseList(int offsetX, int topMarginConst, int offsetY, int topMargin, int bottomMargin, int scrollY,
			BaseScreen screen) {
		this.offsetX = offsetX;
		this.TOPMARGIN = topMarginConst;
		this.offsetY = offsetY;
		this.topMargin = topMargin;
		this.bottomMargin = bottomMargin;
		this.scrollY = scrollY;
		this.screen = screen;
		this.scroller = this;
		this.controller = TextUtil.getApplication();
		width = screen.getScreenWidth();
		measure();
	}

	/**
	 * The width left of the scroll bar.
	 */
	public void measure() {
		verticalScrollBarWidth = width - BaseScreen.getScrollBarWidth();
	}

	public void reset() {
		scrollY = 0;
	}

	public void layout() {
		measure();
		TextUtil.refreshDisplay();
	}

	public void rebuildLayout() {
		scroller.layout();
	}

	public void refreshView() {
		scroller.layout();
	}
}
