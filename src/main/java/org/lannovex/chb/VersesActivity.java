/*
 * Shows the verses of the selected chapter in a list, with a sliding drawer whose grid switches
 * between book, chapter and verse pickers through three tab titles. The selected book, chapter and
 * verse live in the DbManager singleton, so every task reads them when it runs rather than taking
 * them as arguments. Each AsyncTask queries a cursor off the main thread, then in onPostExecute
 * attaches it to a new adapter, records it in cursorList and refreshes the titles. A Handler posts
 * show and hide messages so the prev, next, settings and search overlay fades in on a touch or
 * click and fades out three seconds after the last one. onPause closes tracked cursors that no
 * longer back a field, and onDestroy closes the rest.
 */
package org.lannovex.chb;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.SlidingDrawer.OnDrawerScrollListener;
import android.widget.TextView;

import java.util.ArrayList;

import org.lannovex.chb.adapters.BooksListCursorAdapter;
import org.lannovex.chb.adapters.ChaptersListSimpleAdapter;
import org.lannovex.chb.adapters.VersesCursorAdapter;
import org.lannovex.chb.adapters.VersesListSimpleAdapter;
import org.lannovex.chb.database.DbManager;
import org.lannovex.chb.util.Const;
import org.lannovex.chb.util.Util;

/**
 * The activity is its own listener for drawer, click, touch, animation and handler callbacks, so
 * each callback tells its sources apart by comparing the view, animation or message code with the
 * fields below.
 */
public class VersesActivity extends Activity implements Handler.Callback, OnDrawerCloseListener, OnDrawerOpenListener, OnDrawerScrollListener,
																			OnClickListener , OnTouchListener, AnimationListener {
	
	/**
	 * mTabState starts at the int default 0, which equals this value, so the first loadTabBooks
	 * call only repaints the tabs and does not query; the initial book grid comes from the task
	 * started in onCreate.
	 */
	private static final int TAB_BOOKS_FOCUSED_STATE = 0;
	private static final int TAB_CHAPTERS_FOCUSED_STATE = 1;
	private static final int TAB_VERSES_FOCUSED_STATE = 2;
	
	/**
	 * Both singletons are shared with the rest of the app; the selection held by mDbManager is
	 * what every task below reads.
	 */
	DbManager mDbManager = DbManager.getInstance();
	Util mUtil = Util.getInstance();
	
	/**
	 * mVerseCursor backs the main verse list; the other three back the drawer grid in its book,
	 * chapter and verse modes.
	 */
	Cursor mVerseCursor;
	Cursor mBookListCursor;
	Cursor mChapterListCursor;
	Cursor mVerseListCursor;
	
	VersesCursorAdapter mVersesCursorAdapter;
	BooksListCursorAdapter mBooksListCursorAdapter;
	VersesListSimpleAdapter mVersesAdapter;
	ChaptersListSimpleAdapter mChapterAdapter;
	
	ListView mListView;
	GridView mGridView;
	LinearLayout llLoading;
	FrameLayout verseFrameLayout;
	ImageView drawerHandle;
	SlidingDrawer mSlidingDrawer;
	
	Button buttonOld;
	Button buttonNew;
	
	TextView textViewCustomChapterTitle;
	TextView textViewCustomBookTitle;
	
	TextView textViewTabBooksTitle;
	TextView textViewTabChaptersTitle;
	TextView textViewTabVersesTitle;
	
	LinearLayout oldNewLayout;
	
	int mTabState;
	
	/**
	 * Every cursor a task produces is appended here, and entries are only added, so onDestroy can
	 * close each cursor ever handed to an adapter.
	 */
	ArrayList<Cursor> cursorList = new ArrayList<Cursor>();
	String mBookCat;
	
	Handler mHandler;
	/**
	 * Message codes for mHandler; handleMessage switches on them.
	 */
	private static final int SHOW_NAVIGATION_CONTROL = 0;
	private static final int HIDE_NAVIGATION_CONTROL = 1;
	
	ImageView prevImageView;
	ImageView nextImageView;
	ImageView settingsImageView;
	ImageView searchImageView;
	
	RelativeLayout navigationRL;
	
	/**
	 * Both fades share this activity as listener, and onAnimationEnd tells them apart by identity
	 * to set the overlay's final visibility.
	 */
	Animation fadeInAnimation;
	Animation fadeOutAnimation;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.verses);
		
		textViewCustomBookTitle = (TextView) findViewById(R.id.textViewCustomBookTitle);
		textViewCustomChapterTitle = (TextView) findViewById(R.id.textViewCustomChapterNumber);
		llLoading = (LinearLayout) findViewById(R.id.llProgressBar);
		mListView = (ListView) findViewById(R.id.verses_list);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		// llLoading is shown in place of the list while the list has no items, which covers the
		// time before VerseTask delivers its cursor.
		mListView.setEmptyView(llLoading);
		verseFrameLayout = (FrameLayout) findViewById(R.id.verseFrameLayout);
		mSlidingDrawer = (SlidingDrawer) findViewById(R.id.slidingDrawer);
		drawerHandle = (ImageView) findViewById(R.id.handle);
		mGridView = (GridView) findViewById(R.id.gridView);
		
		buttonOld = (Button) findViewById(R.id.buttonOld);
		buttonNew = (Button) findViewById(R.id.buttonNew);
		oldNewLayout = (LinearLayout) findViewById(R.id.oldnewlayout);
		
		navigationRL = (RelativeLayout) findViewById(R.id.navigationRL);
		prevImageView = (ImageView) findViewById(R.id.prev);
		nextImageView = (ImageView) findViewById(R.id.next);
		settingsImageView = (ImageView) findViewById(R.id.settings);
		searchImageView = (ImageView) findViewById(R.id.search);
		
		mSlidingDrawer.setOnDrawerCloseListener(this);
		mSlidingDrawer.setOnDrawerOpenListener(this);
		mSlidingDrawer.setOnDrawerScrollListener(this);
		
		textViewTabBooksTitle = (TextView) findViewById(R.id.textViewTabBooksTitle);
		textViewTabChaptersTitle = (TextView) findViewById(R.id.textViewTabChaptersTitle);
		textViewTabVersesTitle = (TextView) findViewById(R.id.textViewTabVersesTitle);
		
		// All tab and header titles use the typeface from DbManager so Hindi book names render.
		textViewTabBooksTitle.setTypeface(mDbManager.getHindiTypeFace(this));
		textViewTabChaptersTitle.setTypeface(mDbManager.getHindiTypeFace(this));
		textViewTabVersesTitle.setTypeface(mDbManager.getHindiTypeFace(this));
		textViewCustomBookTitle.setTypeface(mDbManager.getHindiTypeFace(this));
		textViewCustomChapterTitle.setTypeface(mDbManager.getHindiTypeFace(this));
		
		textViewTabBooksTitle.setOnClickListener(this);
		textViewTabChaptersTitle.setOnClickListener(this);
		textViewTabVersesTitle.setOnClickListener(this);
		prevImageView.setOnClickListener(this);
		nextImageView.setOnClickListener(this);
		settingsImageView.setOnClickListener(this);
		searchImageView.setOnClickListener(this);
		
		buttonOld.setOnClickListener(this);
		buttonNew.setOnClickListener(this);
		
		fadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		fadeOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		fadeInAnimation.setAnimationListener(this);
		fadeOutAnimation.setAnimationListener(this);
		
		// A touch anywhere on the verse area brings the navigation overlay back.
		verseFrameLayout.setOnTouchListener(this);

		// With no argument the task derives the testament from the selected book. mHandler is
		// created on the next line, which is still before any click or touch can post to it, since
		// those only arrive after onCreate returns.
		new BooksListTask().execute();
		mHandler = new Handler(this);
		
	}

	@Override
	protected void onResume() {
		// Runs VerseTask on every resume, closing the drawer if open, so the list shows whatever
		// selection DbManager holds when the activity returns to the front.
		loadVerseView(true);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// close every cursor that is no longer backing one of the current adapters
		for(Cursor cursor : cursorList){
			// Cursors still held by the four fields stay open because their adapters are still
			// showing them; every older cursor is closed.
			if(cursor!=null && !cursor.equals(mVerseCursor) && !cursor.equals(mBookListCursor) && !cursor.equals(mChapterListCursor) && !cursor.equals(mVerseListCursor)){
				cursor.close();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the four current cursors, then every tracked cursor, including ones already
		// closed in onPause.
		if(mVerseCursor!=null)
			mVerseCursor.close();
		if(mBookListCursor!=null)
			mBookListCursor.close();
		if(mChapterListCursor!=null)
			mChapterListCursor.close();
		if(mVerseListCursor!=null)
			mVerseListCursor.close();
		for(Cursor cursor : cursorList){
			if(cursor!=null)
				cursor.close();
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open drawer and only leaves the activity when the drawer is already
		// closed.
		if(mSlidingDrawer.isOpened()){
			mSlidingDrawer.animateClose();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDrawerOpened() {
		drawerHandle.setImageResource(R.drawable.handle_down_selector);
		try{
			// The book index is 1-based and grid positions are 0-based, so an index of 3 scrolls
			// to position 2. Any failure is printed instead of stopping the drawer from opening.
			int position = mDbManager.getBookIndexAccordingToCat(mDbManager.getSelectedBookName())-1;
			mGridView.smoothScrollToPosition(position);
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onDrawerClosed() {
		drawerHandle.setImageResource(R.drawable.handle_up_selector);
	}

	@Override
	public void onScrollStarted() {	
		// Dragging the drawer always resets it to the books tab. loadVerseView detaches this
		// listener while it closes the drawer itself, so that close does not reload the books.
		loadTabBooks();
	}

	@Override
	public void onScrollEnded() {	
	}

	@Override
	public void onClick(View v) {
		// Dispatch is by view identity, against the views bound in onCreate.
		if(v==textViewTabBooksTitle){
			loadTabBooks();
		} else if(v==textViewTabChaptersTitle){
			loadTabChapters();
		} else if(v==textViewTabVersesTitle){
			loadTabVerses();
		} else if(v==buttonOld){
			new BooksListTask().execute("OLD");
		} else if(v==buttonNew){
			new BooksListTask().execute("NEW");
		} else if (v == prevImageView) {
			// Each overlay button first posts a show message, which restarts the three-second hide
			// timer before the action runs.
			mHandler.sendEmptyMessage(SHOW_NAVIGATION_CONTROL);
			loadPrevChapter();
		} else if (v == nextImageView) {
			mHandler.sendEmptyMessage(SHOW_NAVIGATION_CONTROL);
			loadNextChapter();
		} else if (v == settingsImageView) {
			mHandler.sendEmptyMessage(SHOW_NAVIGATION_CONTROL);
			loadSettingsActivity();
		} else if (v == searchImageView) {
			mHandler.sendEmptyMessage(SHOW_NAVIGATION_CONTROL);
			loadSearchActivity();
		}
		
	}
	
	/**
	 * Exactly one tab gets its focused background, chosen from mTabState; the other two get their
	 * plain selectors.
	 */
	private void updateTabState(){
		switch (mTabState) {
		case TAB_BOOKS_FOCUSED_STATE:
			textViewTabBooksTitle.setBackgroundResource(R.drawable.tab_books_focused_selector);
			textViewTabChaptersTitle.setBackgroundResource(R.drawable.tab_chapters_selector);
			textViewTabVersesTitle.setBackgroundResource(R.drawable.tab_verses_selector);
			
			break;
		case TAB_CHAPTERS_FOCUSED_STATE:
			textViewTabBooksTitle.setBackgroundResource(R.drawable.tab_books_selector);
			textViewTabChaptersTitle.setBackgroundResource(R.drawable.tab_chapters_focused_selector);
			textViewTabVersesTitle.setBackgroundResource(R.drawable.tab_verses_selector);
			
			break;
		case TAB_VERSES_FOCUSED_STATE:
			textViewTabBooksTitle.setBackgroundResource(R.drawable.tab_books_selector);
			textViewTabChaptersTitle.setBackgroundResource(R.drawable.tab_chapters_selector);
			textViewTabVersesTitle.setBackgroundResource(R.drawable.tab_verses_focused_selector);
			
			break;

		default:
			break;
		}
	}
	
	public void updateVerseView(String bookCat){
		updateVerseTitle();
		updateBookCat(bookCat);
	}
	
	public void updateVerseTitle(){
		updateBookTitle();
		updateChapterTitle();
	}
	
	public void updateBookTitle(){
		textViewCustomBookTitle.setText(mDbManager.getSelectedBookName());
	}
	
	public void updateChapterTitle(){
		textViewCustomChapterTitle.setText(String.valueOf(mDbManager.getSelectedChapter()));
	}
	
	/**
	 * The comparison ignores case, and the button offered is the other testament: OLD shows
	 * buttonNew, NEW shows buttonOld. Any other value leaves the visibility unchanged.
	 */
	private void updateBookCat(String bookCat){
		if(bookCat.equalsIgnoreCase("OLD")){
			oldNewLayout.setVisibility(View.VISIBLE);
			buttonOld.setVisibility(View.GONE);
			buttonNew.setVisibility(View.VISIBLE);
		} else if(bookCat.equalsIgnoreCase("NEW")){
			oldNewLayout.setVisibility(View.VISIBLE);
			buttonOld.setVisibility(View.VISIBLE);
			buttonNew.setVisibility(View.GONE);
		} 
	}
	
	private void hideBookCat(){
		oldNewLayout.setVisibility(View.GONE);
		buttonOld.setVisibility(View.GONE);
		buttonNew.setVisibility(View.GONE);
	}
	
	public void loadTabBooks(){
		// The query and progress dialog only run when the tab actually changes; a repeat tap just
		// repaints the tab backgrounds.
		if(mTabState != TAB_BOOKS_FOCUSED_STATE){
			mTabState = TAB_BOOKS_FOCUSED_STATE;
			mUtil.showProgressDialog(VersesActivity.this, getString(R.string.loading));
			new BooksListTask().execute();
		}
		updateTabState();
	}
	
	public void loadTabChapters(){
		if(mTabState != TAB_CHAPTERS_FOCUSED_STATE){
			mTabState = TAB_CHAPTERS_FOCUSED_STATE;
			mUtil.showProgressDialog(VersesActivity.this, getString(R.string.loading));
			new ChaptersListTask().execute();
		}
		updateTabState();
		// The testament switch applies only to the books grid, so it is hidden for the chapter and
		// verse tabs.
		hideBookCat();
	}
	
	public void loadTabVerses(){
		if(mTabState != TAB_VERSES_FOCUSED_STATE){
			mTabState = TAB_VERSES_FOCUSED_STATE;
			mUtil.showProgressDialog(VersesActivity.this, getString(R.string.loading));
			new VersesListTask().execute();
		}
		updateTabState();
		hideBookCat();
	}
	
	/**
	 * Returns the category and the books cursor together as an Object array, which onPostExecute
	 * unpacks by position on the main thread.
	 */
	public class BooksListTask extends AsyncTask<String, Void, Object[]>{

		@Override
		protected Object[] doInBackground(String... cats) {
			String bookName = mDbManager.getSelectedBookName();
			String bookCat;
			// A category passed from the OLD and NEW buttons wins; otherwise it is looked up from
			// the selected book.
			if(cats!=null && cats.length>0)
				bookCat = cats[0];
			else
				bookCat = mDbManager.getBookCat(bookName);
			
			return new Object[] {bookCat, mDbManager.getBooksCursor(bookCat)};
		}

		@Override
		protected void onPostExecute(Object[] result) {
			String bookCat = (String) result[0];
			mBookListCursor = (Cursor) result[1];
			cursorList.add(mBookListCursor);
			mUtil.dismissProgressDialog();
			// The three column names map in order onto the chapter count, English name and Hindi
			// name views of each grid cell.
			mBooksListCursorAdapter = new BooksListCursorAdapter(VersesActivity.this, R.layout.book, mBookListCursor, new String[] {"ChepterNo", "BookNameEng", "BookNameHin"}, new int[] {R.id.textViewChapterCount, R.id.textViewEngName, R.id.textViewBookName});
			mGridView.setAdapter(mBooksListCursorAdapter);
			
			mBookCat = bookCat;
			// Refreshes the header titles and shows the button for switching to the other
			// testament.
			updateVerseView(bookCat);
			
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Queries the chapters of the selected book and shows them in the drawer grid.
	 */
	public class ChaptersListTask extends AsyncTask<Integer, Void, Cursor>{

		@Override
		protected Cursor doInBackground(Integer... integers) {
			String bookName = mDbManager.getSelectedBookName();
			return mDbManager.getChapterCursor(bookName);
		}

		@Override
		protected void onPostExecute(Cursor result) {
			mUtil.dismissProgressDialog();
			cursorList.add(result);
			mChapterListCursor = result;
			mChapterAdapter = new ChaptersListSimpleAdapter(VersesActivity.this, R.layout.chapter, mChapterListCursor, new String[] {"ChepterNo"}, new int[] {R.id.textViewChapterNumber});
			mGridView.setAdapter(mChapterAdapter);
			updateChapterTitle();
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Runs the same verse query as VerseTask, but feeds the drawer grid with verse numbers instead
	 * of the main list.
	 */
	public class VersesListTask extends AsyncTask<Integer, Void, Cursor>{

		@Override
		protected Cursor doInBackground(Integer... integers) {
			String bookName = mDbManager.getSelectedBookName();
			int chapter = mDbManager.getSelectedChapter();
			return mDbManager.getVerseCursor(bookName, chapter);
		}

		@Override
		protected void onPostExecute(Cursor result) {
			mUtil.dismissProgressDialog();
			cursorList.add(result);
			mVerseListCursor = result;
			mVersesAdapter = new VersesListSimpleAdapter(VersesActivity.this, R.layout.verse, mVerseListCursor, new String[] {"VerseNo"}, new int[] {R.id.textViewVerseNumber});
			mGridView.setAdapter(mVersesAdapter);
			
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Loads the full verse text for the selected chapter into the main list and scrolls to the
	 * selected verse.
	 */
	public class VerseTask extends AsyncTask<Integer, Void, Cursor>{

		@Override
		protected Cursor doInBackground(Integer... integers) {
			String bookName = mDbManager.getSelectedBookName();
			int chapter = mDbManager.getSelectedChapter();
			return mDbManager.getVerseCursor(bookName, chapter);
		}

		@Override
		protected void onPostExecute(Cursor result) {
			mUtil.dismissProgressDialog();
			cursorList.add(result);
			mVerseCursor = result;
			mVersesCursorAdapter = new VersesCursorAdapter(VersesActivity.this, R.layout.verse, mVerseCursor, new String[] {"VerseNo", "Verse"}, new int[] {R.id.textViewVerseNumber, R.id.textViewVerse});
			mListView.setAdapter(mVersesCursorAdapter);
			updateVerseTitle();
			int verseNumber = mDbManager.getSelectedVerseNumber();
			try{
				// Verse numbers start at 1 and list positions at 0, so verse 5 selects position 4.
				// Any exception from the selection is ignored and the list stays at the top.
				mListView.setSelection(verseNumber-1);
			} catch(Exception e){
				
			}
			super.onPostExecute(result);
		}
		
	}
		
	public void loadPrevChapter(){
		int selectedChapter = mDbManager.getSelectedChapter();
		// Chapter 1 has no previous chapter, so nothing happens there. Otherwise the verse resets
		// to the default and the list reloads.
		if(selectedChapter>1){
			mDbManager.setSelectedChapter(selectedChapter-1);
			mDbManager.setSelectedVerseNumber(Const.DEFAULT_VERSE_NUMBER);
			loadVerseView(true);
		}
	}
	
	public void loadNextChapter(){
		int selectedChapter = mDbManager.getSelectedChapter();
		// The upper bound is the book's chapter count: with 50 chapters, chapter 50 stays put and
		// chapter 49 moves to 50.
		if(selectedChapter < mDbManager.getSelectedBookChapterCount()){
			mDbManager.setSelectedChapter(selectedChapter+1);
			mDbManager.setSelectedVerseNumber(Const.DEFAULT_VERSE_NUMBER);
			loadVerseView(true);
		}
	}
	
	public void loadVerseView(boolean closeDrawer){
		if(closeDrawer && mSlidingDrawer.isOpened()){
			// The scroll listener is removed during the close so onScrollStarted does not run
			// loadTabBooks, then restored for later user drags.
			mSlidingDrawer.setOnDrawerScrollListener(null);
			mSlidingDrawer.animateClose();
			mSlidingDrawer.setOnDrawerScrollListener(this);
		}
		new VerseTask().execute();
	}
	
	public void loadSettingsActivity(){
		startActivity(new Intent(this, SettingsActivity.class));
	}
	
	public void loadSearchActivity(){
		startActivity(new Intent(this, SearchActivity.class));
	}
	
	/**
	 * INVISIBLE rather than GONE keeps the arrows' space in the layout, so the other icons do not
	 * shift at the first or last chapter.
	 */
	private void updateChaptersPrevNextIcons(){
		int selectedChapter = mDbManager.getSelectedChapter();
		int selectedBookChapterCount = mDbManager.getSelectedBookChapterCount();
		if(selectedChapter > 1){
			prevImageView.setVisibility(View.VISIBLE);
		} else {
			prevImageView.setVisibility(View.INVISIBLE);
		}
		if(selectedChapter < selectedBookChapterCount){
			nextImageView.setVisibility(View.VISIBLE);
		} else {
			nextImageView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The end callback fixes the final state: VISIBLE after a fade-in, GONE after a fade-out.
		if(animation==fadeInAnimation){
			navigationRL.setVisibility(View.VISIBLE);
		} else {
			navigationRL.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {	
	}

	@Override
	public void onAnimationStart(Animation animation) {	
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Both messages arrive on the main thread because mHandler was created there, so the view
		// changes here need no extra posting.
		switch (msg.what) {
		case SHOW_NAVIGATION_CONTROL:
			// The arrows are recomputed on each show so they match the chapter after prev or next.
			updateChaptersPrevNextIcons();
			if(navigationRL.getVisibility() != View.VISIBLE || navigationRL.getAnimation() == fadeOutAnimation){
				// The view is made visible before the fade-in starts, otherwise the animation
				// would run on a GONE view and show nothing. The animation's end callback makes it
				// GONE again after a fade-out; a fade-in replaces a fade-out that is still running.
				navigationRL.setVisibility(View.VISIBLE);
				navigationRL.startAnimation(fadeInAnimation);
			}
			// Removing the pending hide before posting a new one makes each show restart the
			// countdown: touches at 0 s and 2 s fade the overlay out at 5 s, not 3 s.
			mHandler.removeMessages(HIDE_NAVIGATION_CONTROL);
			mHandler.sendEmptyMessageDelayed(HIDE_NAVIGATION_CONTROL, 3000);
			break;
		case HIDE_NAVIGATION_CONTROL:
			// Fades out even if already hidden; onAnimationEnd then sets it GONE.
			navigationRL.startAnimation(fadeOutAnimation);
			break;

		default:
			break;
		}
		// Returning false lets Handler fall through to its own handleMessage, which does nothing
		// on a plain Handler.
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the initial press counts, so a drag posts one show message rather than one per move
		// event.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			mHandler.sendEmptyMessage(SHOW_NAVIGATION_CONTROL);
		}
		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}

}
