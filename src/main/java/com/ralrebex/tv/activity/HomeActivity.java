/*
 * Runs a home screen that lists pages of events grouped by day for one of three subjects, which
 * the user picks from a popup menu. A header above the list holds an ad pager that advances every
 * five seconds unless the user is touching it. Loads run on worker threads, and their results,
 * including the recommend layout format, come back as messages to eventHandler, which updates the
 * views and keeps currentPage, mDataModel and mPageFormat. loadHomeData loads the first page: it
 * shows a waiting overlay guarded by a 20-second checker, fetches ads only for the recommend
 * subject and requests page 1. Later pages come from the list footer button, which the scroll
 * listener also clicks when the list end is reached. A pull-down handle asks the delegate whether
 * a pull may start, grows a spacer in the header while pulling and reloads on refresh, while a
 * sticky day header follows the first visible group.
 */
package com.ralrebex.tv.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.ralrebex.tv.R;
import com.ralrebex.tv.adapter.IndexAdvsAdapter;
import com.ralrebex.tv.adapter.PopupMenuAdapter;
import com.ralrebex.tv.adapter.SportEventsAdapter;
import com.ralrebex.tv.debug.Console;
import com.ralrebex.tv.model.HomeDataModel;
import com.ralrebex.tv.model.HomeDataModel.SportEventDataModel;
import com.ralrebex.tv.model.HomeDataModel.SubjectDataModel;
import com.ralrebex.tv.model.IndexAdvs;
import com.ralrebex.tv.model.RecommendPageFormat;
import com.ralrebex.tv.runnable.GetIndexAdvsRunnable;
import com.ralrebex.tv.runnable.HomeRecommendRunnable;
import com.ralrebex.tv.util.Constants;
import com.ralrebex.tv.util.DensityUtil;
import com.ralrebex.tv.util.LogRecord;
import com.ralrebex.tv.widget.ChannelPopupMenu;
import com.ralrebex.tv.widget.RalreBexViewPager;
import com.ralrebex.tv.widget.pulldown.PullDownHandle;
import com.ralrebex.tv.widget.pulldown.PullDownHandle.IPullDownDelegate;
import com.ralrebex.tv.widget.pulldown.PullDownRelativeLayout;

import java.util.ArrayList;
import java.util.Timer;

@SuppressLint("HandlerLeak")
public class HomeActivity extends BaseActivity {
	private final static String TAG = "HomeActivity";
	/**
	 * Message code that stops the loading checker and hides the waiting overlay; stopRootLoading
	 * sends it, and so does an interrupted checker thread.
	 */
	public static final int SHOW_INFO_IN_ROOT = 2;
	/**
	 * Subject ids, compared with SubjectDataModel.id; each one selects a different request name in
	 * loadEventsData, and only RECOMMEND_COLUMN shows the ad pager.
	 */
	private static final String RECOMMEND_COLUMN = "0";
	private static final String INTERACTIVITY_COLUMN = "1";
	private static final String MY_ATTENTION_COLUMN = "2";
	/**
	 * Page 1 replaces the list data in updateData, while any higher page is appended to it.
	 */
	private static final int DEFAULT_PAGE = 1;// the initial page
	private static final int PAGE_SIZE = 15;// the size in one page
	
	private View headerview;// header view
	public RelativeLayout.LayoutParams advImageParams = null;
	/**
	 * Pager height is screen width times this ratio; a 1080 px wide screen gives (int) 604.8 = 604
	 * px.
	 */
	private final static float HWRatio = 0.56f;// height-width ratio for index imageview
	private int advImageWidthPX;
	private int advImageHeightPX;
	private int statusHeight = 0;
	/**
	 * Read by the auto-scroll thread every five seconds; while it is true, no advance message is
	 * posted.
	 */
	private boolean isUserTouch = false; // judge if User Touch View, if yes, pause the auto refresh ads
	/**
	 * Delayed message that clears isUserTouch UPDATE_IS_USER_TOUCH_FALSE_DELAYED ms (5 s) after a
	 * touch ends.
	 */
	private static final int MSG_UPDATE_IS_USER_TOUCH_FALSE = 10001;
	/**
	 * True while a touch is in progress; a delayed reset that arrives while a new touch is in
	 * progress leaves isUserTouch set.
	 */
	private boolean lastScrollStat;
	private static final int UPDATE_IS_USER_TOUCH_FALSE_DELAYED = 5000;
	/**
	 * Pager top minus title bar and status bar, in dp; negative when the header has scrolled up.
	 * Set in isMoveable and consumed once in onChanging.
	 */
	private int yOFF = 0;
	/**
	 * 15 dp converted to pixels in init; the pager may scroll up by up to this much before a pull
	 * is refused.
	 */
	private int yOFFSCOPE;
	/**
	 * Highest page applied so far; it only advances when a result arrives, not when a request is
	 * sent.
	 */
	private int currentPage = DEFAULT_PAGE;  
	
	/**
	 * indentify or category
	 */
	private RelativeLayout relativeLayoutTop;
	private ImageButton mImageViewIndentify;
	private TextView mTextViewClassification;
	private ImageView btCategoryView;
	private ChannelPopupMenu mClassificationPopupMenu;
	/**
	 * Three fixed subjects built in init; currentSubject is one of them and decides the request
	 * and whether ads show.
	 */
	private ArrayList<SubjectDataModel> classifications;
	private SubjectDataModel currentSubject;
	// indexAdvs start
	private RalreBexViewPager pageView;// imageviews for ads
	private IndexAdvsAdapter advsAdapter;
	private LinearLayout pageIndex;// current page index
	/**
	 * Started once, on the first ad result with entries, and interrupted in onDestroy.
	 */
	private Thread autoScroll;
	private Timer timer;
	/**
	 * Empty spacer above the pager whose height follows the pull distance in onChanging.
	 */
	private TextView mAdjustHeader;
	
	/**
	 * indexAdvs end
	 * epg start
	 */
	private ExpandableListView mEventListview;
	private View footerView;
	private Button footerBtn;
	
	/**
	 * Item to reselect after new data is shown: the last group and child before a next-page load,
	 * and 0,0 for page 1.
	 */
	private int lastGroupPosition;
	private int lastChildPosition;
	/**
	 * epg end
	 */
	
	/**
	 * Pull Down
	 */
	private PullDownRelativeLayout mPullDownRelativeLayout;
    private RelativeLayout relativeLayoutPullDown;
    private PullDownHandle mPullDownHandle;
    
	private HomeDataModel mDataModel;
	/**
	 * Layout format passed to SportEventsAdapter; a failed layout load falls back to a new one
	 * with id "1" only when none exists.
	 */
	private RecommendPageFormat mPageFormat;   
	
	private TextView mTextViewHeader;
	private TextView emptyTextView;
	private ProgressBar mProgressbarLoad;
	private ViewGroup mLayoutLoadFailed;
	
	/**
	 * Overlay shown during a full reload; loadingCheckerThread turns it into the error view after
	 * a timeout.
	 */
	private View viewWaiting;
	private View viewErrorInfo;
	private Thread loadingCheckerThread;
	
	/**
	 * One loader thread per subject; a new request is dropped while that subject's thread is still
	 * alive.
	 */
	private Thread mloadRecommendThread; 
	private Thread loadIndexAdvsThread; 
	private Thread mloadInteractiveThread; 
	private Thread mloadAttentionThread; 
	
	/**
	 * Created in a field initializer on the main thread, so its messages run there; worker threads
	 * send results here instead of touching views themselves.
	 */
	public Handler eventHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.MSG_HANDLER_GET_INDEX_ADVS_SUCCESS:
				viewErrorInfo.setVisibility(View.GONE);
				IndexAdvs indexAdvs = (IndexAdvs) msg.obj;
				// The adapter is set again after its list is replaced, so the pager rebuilds its
				// pages from the new ads.
				advsAdapter.advsList = indexAdvs.advs;
				pageView.setAdapter(advsAdapter);
				advsAdapter.notifyDataSetChanged();
				//init page index
				if (advsAdapter.advsList.size() > 0) {
					initPageIndicator(advsAdapter.advsList.size());
					updatePageIndicator(pageView.getCurrentItem());
					// The subject may have changed while ads were loading, so the pager is only
					// shown if recommend is still current.
					showPageview(currentSubject != null && currentSubject.id.equals(RECOMMEND_COLUMN));
					//set auto scroll
					if (autoScroll == null) {
						autoScroll = new Thread(new AutoScrollRunnable());
						autoScroll.start();
					}
				} else {
					showPageview(false);
				}
				// With true, the empty view is detached only when recommend ads exist, so the ads
				// stand in for an empty list.
				addEmptyView(true);
				break;
			case Constants.MSG_HANDLER_SCROLL_LIST_VIEW:
				// arg1 is a pixel distance computed in onChanging from a negative yOFF.
				mEventListview.scrollBy(0, msg.arg1);				
				break;
			case Constants.MSG_HANDLER_GET_INDEX_ADVS_FAILED:
				Console.d(TAG, "error to Load indexAdvs");
				showPageview(false);
				break;
			case Constants.MSG_HANDLER_AUTO_SCROLL_INDEX_ADVS:
				int curIndex = msg.arg1;
				// arg1 is the next index from AutoScrollRunnable, already wrapped to 0 past the
				// last ad.
				pageView.setCurrentItem(curIndex, true);
				break;
			case Constants.MSG_HANDLER_FAILURE_RECOMMEND_LAYOUT:
				if (mPageFormat == null) {
					mPageFormat = new RecommendPageFormat();
					mPageFormat.id = "1";
				}
				break;
			case Constants.MSG_HANDLER_SUCCESS_RECOMMEND_LAYOUT:
				mPageFormat = (RecommendPageFormat) msg.obj;
				break;
			case Constants.MSG_HANDLER_SUCCESS_RECOMMEND_SPORT_EVENT:			
				viewErrorInfo.setVisibility(View.GONE);
				mDataModel = (HomeDataModel) msg.obj;	
				
				Console.d(TAG, "currentPage = " + currentPage + ",newPage = " + msg.arg1);
				// arg1 is the page the result belongs to. With currentPage 2, a page 3 result is
				// applied and a repeated page 2 is ignored; page 1 is applied every time, since it
				// means a reload or a new subject.
				if (msg.arg1 == DEFAULT_PAGE || msg.arg1 > currentPage) {
					currentPage = msg.arg1;
					updateData();
				}

	        	mPullDownHandle.pullAuto(false);
				
				break;
			case Constants.MSG_HANDLER_FAILURE_RECOMMEND_SPORT_EVENT:
				// Hides the list and shows the retry layout and the error view; clicking either
				// calls loadHomeData.
				mTextViewHeader.setVisibility(View.INVISIBLE);
				mEventListview.setVisibility(View.INVISIBLE);
				mProgressbarLoad.setVisibility(View.INVISIBLE);
				mLayoutLoadFailed.setVisibility(View.VISIBLE);
				
				viewErrorInfo.setVisibility(View.VISIBLE);
				mPullDownHandle.pullAuto(false);
				
				break;	
			case Constants.MSG_HANDLER_LOADING_BLOCK_START:
				if (viewErrorInfo != null) {
					viewErrorInfo.setVisibility(View.GONE);
				}
				viewWaiting.setVisibility(View.VISIBLE);
				
				// If no SHOW_INFO_IN_ROOT arrives within 20 s, the checker hides the overlay and
				// shows the error view.
				startLoadingChecker(20000L);
				
				break;
			case SHOW_INFO_IN_ROOT:
				// Interrupting the checker makes it post this message again, which only repeats
				// the hide.
				stopLoadingChecker();
				viewWaiting.setVisibility(View.GONE);
				break;
			case Constants.MSG_HANDLER_SHOW_ERROR_INFO:
				viewErrorInfo.setVisibility(View.VISIBLE);
				break;	
			case MSG_UPDATE_IS_USER_TOUCH_FALSE:
				//If last state is UserTouch, do not reset isUserTouch to false
				if (!lastScrollStat) {
					isUserTouch = false;
				}
				break;	
			default:
				break;
			}
		}
	};
	
	/**
	 * Runs on its own thread, posting the next pager index every five seconds; the view change
	 * itself happens in eventHandler.
	 */
	class AutoScrollRunnable implements Runnable {

		@Override
		public void run() {
			do {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					// The flag is set again here, so Thread.interrupted() in the loop condition
					// returns true and the loop ends after this pass; onDestroy relies on this.
					Thread.currentThread().interrupt();
					Console.d(TAG, "需要重新启动首页广告图的自动滑动");
				}
				if (!isUserTouch) {
					int curIndex = pageView.getCurrentItem();
					curIndex ++;
					// With three ads, item 2 becomes 3, which wraps back to 0.
					if (curIndex >= advsAdapter.advsList .size()) {
						curIndex = 0;
					}
					Message msg = new Message();
					msg.what = Constants.MSG_HANDLER_AUTO_SCROLL_INDEX_ADVS;
					msg.arg1 = curIndex;
					eventHandler.sendMessage(msg);
				}
						
			} while(!Thread.interrupted());
		}
		
	}
	
	/**
	 * PullDownHandle calls isMoveable before a pull, onChanging with the pull height while
	 * pulling, and onRefresh to reload.
	 */
	class IPullDownDelegrateImpl implements IPullDownDelegate
    {
        @Override
        public boolean isMoveable()
        {       	
        	boolean moveable = true;
        	
        	Console.d("RalreBexViewPager", "isMoveable, pageView is able to Drag = " + pageView.mIsableToDrag);
        	
        	// A horizontal drag in the visible pager wins over the pull; mIsableToDrag is cleared
        	// when the swipe settles.
        	if (pageView.getVisibility() == View.VISIBLE && pageView.mIsableToDrag) {
        		moveable = false;
        	} else if (!mPullDownHandle.isShowing() && mEventListview.getChildCount() != 0) {
            	int top = mEventListview.getFirstVisiblePosition();
            	
            	// With the pager hidden (other subjects), a pull is allowed only when the header
            	// row is the first visible item.
            	if (!pageView.isShown()) {
            		yOFF = 0;
                	if (top != 0) {
                		moveable = false;
                	}
                } else {
                	int []location = new int[2];
                	pageView.getLocationOnScreen(location);
                	// Pager top, title bar and status bar are all converted to dp before
                	// subtracting. Example: pager top 60 dp, title 48 dp, status 25 dp gives yOFF
                	// = -13.
                	int ydp = DensityUtil.px2dp(HomeActivity.this, location[1]);
                	int titleHeight = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
                	int titleBarHeight = DensityUtil.px2dp(HomeActivity.this, titleHeight);
                	
                	// The status bar height is read once from the visible frame top and cached in
                	// dp.
                	if (statusHeight == 0) {
    	                Rect outRect = new Rect(); 
    	                getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);  
    	                statusHeight = DensityUtil.px2dp(HomeActivity.this, outRect.top);
                	}
                	
                	int totalHeight = titleBarHeight + statusHeight;
                	yOFF = ydp - totalHeight;
                	
                	Console.d(TAG, "yOFF = " + yOFF);
                	
                	Console.d(TAG, "top = " + top + ",ydp = " + ydp + ",height= " + titleBarHeight + ",statusheight = " + statusHeight);
                	if (top == 0) {                		
                			// Refuses the pull once the pager has scrolled up by more than
                			// yOFFSCOPE (both in pixels).
                			if (pageView.getChildCount() > 0 && DensityUtil.dp2px(HomeActivity.this, yOFF) < -yOFFSCOPE) {
                				moveable = false;
                			}                		
                	} else {
                		// The header row has scrolled off, so the list must scroll back before a
                		// pull.
                		moveable = false;
                	}
                }
            	
            }
        	return moveable;
        }

        @Override
        public void onRefresh()
        {
            // A pull refresh reloads everything for the current subject, ads included for
            // recommend.
            loadHomeData();

        }

		@Override
		public void onRefreshCancle() {
			
		}

		@Override
		public void onChanging(int height) {
			
			if (mAdjustHeader != null) {
				// Before the spacer grows, the list is scrolled back by yOFF, in pixels, so the
				// pager is fully in view. yOFF is reset to 0 so this happens once per pull.
				if (yOFF < 0) {
					Message msg = new Message();
					msg.what = Constants.MSG_HANDLER_SCROLL_LIST_VIEW;
					msg.arg1 = DensityUtil.dp2px(HomeActivity.this, yOFF);
					eventHandler.sendMessage(msg);
					yOFF = 0;				
				}				

				// The sticky day header would overlap the growing spacer, so it is hidden during
				// the pull; negative heights clamp to 0.
				mTextViewHeader.setVisibility(View.GONE);
				if (height > 0) {
					mAdjustHeader.setHeight(height);
				} else {
					mAdjustHeader.setHeight(0);
				}
			}
			

		}
    }
	
	
	/**
	 * Keeps the dot indicator in step with the pager and ends the touch pause once a swipe
	 * settles.
	 */
	class AdvPageChangedListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {	
			
			// The swipe has ended, so dragging is cleared and the touch flag reset is scheduled.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// Clearing mIsableToDrag lets isMoveable allow pulls again; the touch flag is
				// reset 5 s later, not now.
				pageView.mIsableToDrag = false;
				changeIsUserTouchFalse();
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			

		}

		@Override
		public void onPageSelected(int position) {
			updatePageIndicator(position);
			
			pageView.mIsableToDrag = false;
		}

		
	}
	
	/**
	 * Applies mDataModel to the list: it replaces data for page 1 and appends it for later pages,
	 * adds or removes the footer by totalPage, expands all groups and restores the saved
	 * selection. It is called only from eventHandler on a successful event load.
	 */
	private void updateData() {
		mProgressbarLoad.setVisibility(View.INVISIBLE);
		mLayoutLoadFailed.setVisibility(View.INVISIBLE);
		mEventListview.setVisibility(View.VISIBLE);

		ArrayList<HomeDataModel.SportEventsDataModel> list = null;
		if (mDataModel != null) {
			list = mDataModel.epgs;
		}
		// The "no columns" view is attached only when neither the pager nor the error view is
		// visible, so an empty list under ads shows no empty text.
		if (pageView.getVisibility() != View.VISIBLE && viewErrorInfo.getVisibility() != View.VISIBLE) {
			addEmptyView(false);
		}
		
		ExpandableListAdapter adapter = mEventListview.getExpandableListAdapter();
		if (adapter != null && adapter instanceof SportEventsAdapter) {
			Console.d(TAG, "totalPage = " + mDataModel.totalPage + ",currentPage = " + currentPage);
			// Once the last page is loaded, the footer is removed and no more next-page requests
			// can start from it.
			if (mDataModel.totalPage <= currentPage && mEventListview.getFooterViewsCount() > 0) {
				mEventListview.removeFooterView(footerView);
			}
			SportEventsAdapter sa = ((SportEventsAdapter)adapter);
			sa.setLayout(mPageFormat);
			if (currentPage == DEFAULT_PAGE) {
				sa.setData(list);
				if (mDataModel.totalPage > currentPage && mEventListview.getFooterViewsCount() < 1) {
					mEventListview.addFooterView(footerView);
					// The adapter is set again after adding the footer, so the list rebuilds its
					// wrapper with the footer included.
					mEventListview.setAdapter(sa);
				} 
			} else if (currentPage > DEFAULT_PAGE) {
				sa.addData(list);
			}

			sa.notifyDataSetChanged();
		} else {
			// First load with more pages ahead: the footer is added before setAdapter below.
			if (mDataModel != null && mDataModel.totalPage > currentPage && mEventListview.getFooterViewsCount() == 0) {
				mEventListview.addFooterView(footerView);
			} 
			
			ExpandableListAdapter tempAdapter = null;
			if (list == null) {
				// A typed null variable is needed because setAdapter(null) would be ambiguous
				// between the ListAdapter and ExpandableListAdapter overloads.
				mEventListview.setAdapter(tempAdapter);
			} else {
				mEventListview.setAdapter(new SportEventsAdapter(getActivity(), list, mPageFormat, HomeDataModel.timeStamp));
			}
		}
		// Puts the footer text back to its default after a later page arrives; page 1 or no footer
		// leaves it unchanged.
		updateFooterViewText(currentPage, getString(R.string.drop_down_list_header_default_text));
		
		if (mClassificationPopupMenu == null) {
			initPopupMenu();
		}
		
		int size = 0;
		if (mEventListview.getExpandableListAdapter() != null) {
			size = mEventListview.getExpandableListAdapter().getGroupCount();
		}
		Console.d(TAG, "listview size = " + size);
		
		if (size > 0) {
			// All groups are expanded, and group clicks never collapse them because onGroupClick
			// returns true.
			setExpandGroup(mEventListview);
		}

		Console.d(TAG, "when update , currentPage = " + currentPage);
		mEventListview.setDivider(null);
		
		if (size > 0 && size >= lastGroupPosition){
			Console.d(TAG, "post selected child = " + lastGroupPosition + "," + lastChildPosition);
			// Posted so the selection runs after the list has laid out the new rows. Example:
			// before page 2 loads, the footer records group 3, child 4; after the append, the list
			// selects that child, while 0,0 goes to the top.
			mEventListview.post(new Runnable() {
				@Override
				public void run() {
					if (lastGroupPosition + lastChildPosition > 0) {
						mEventListview.setSelectedChild(lastGroupPosition, lastChildPosition, true);
					} else {
						mEventListview.setSelection(0);
					}
				}
			});
		}
	}
	

	/**
	 * Builds the subject menu; picking a different subject marks it selected, updates the title
	 * and reloads, and dismissing it restores the down arrow.
	 */
	private void initPopupMenu() {
		mClassificationPopupMenu = new ChannelPopupMenu(getActivity(), classifications,
				new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The list adapter is a wrapper, and the click position is shifted down by
						// one to index the wrapped PopupMenuAdapter; position 1 gives item 0.
						int i = position - 1;
						if (i == 0) {
							LogRecord.getInstance(HomeActivity.this).setLogData(HomeActivity.this, "72", "", "", "", "", "", "", "", "");
						}
						WrapperListAdapter wrap = (WrapperListAdapter) parent
								.getAdapter();
						PopupMenuAdapter adapter = (PopupMenuAdapter) wrap
								.getWrappedAdapter();
						SubjectDataModel data = (SubjectDataModel) adapter
								.getItem(i);
						
						mTextViewHeader.setVisibility(View.GONE);

						// Picking the subject that is already current only closes the menu.
						if (data != null && !data.equals(currentSubject)) {
							updateAdapterData(adapter, i);
							mTextViewClassification.setText(data.name);
							adapter.notifyDataSetChanged();
							currentSubject = data;
							loadHomeData();
						}
						mClassificationPopupMenu.dismiss();
					}

					private void updateAdapterData(PopupMenuAdapter adapter,
							int position) {
						int count = adapter.getCount();
						for (int k = 0; k < count; k++) {
							SubjectDataModel tempData = (SubjectDataModel) adapter
									.getItem(k);
							// Exactly one entry ends up selected: the one at the picked index.
							tempData.selected = k == position;
						}
						adapter.notifyDataSetChanged();
					}
				});
		
		mClassificationPopupMenu.mPopupWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				btCategoryView.setImageResource(R.drawable.bt_epg_category_down);
			}
		});

	}
	
	
	/**
	 * The empty text view is built once and kept. With isFromAdv true it is detached when
	 * recommend ads exist; with false it is attached once and made the list's empty view.
	 */
	private void addEmptyView(boolean isFromAdv) {
		ViewGroup parent = (ViewGroup) mEventListview.getParent();
		if (emptyTextView == null) {
			emptyTextView = new TextView(this);
			emptyTextView.setText(R.string.info_no_tvcolumn);
			emptyTextView.setTextColor(getResources()
					.getColor(R.color.bg_column_content_textcolor_near_white));
			emptyTextView.setTextSize(16f);
			emptyTextView.setGravity(Gravity.CENTER);
			emptyTextView.setLayoutParams(new ViewGroup.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			emptyTextView.setVisibility(View.GONE);
			// Returning true consumes touches on the empty text, so they don't reach the views
			// behind it.
			emptyTextView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		}
		
		if (isFromAdv) {		
			if (currentSubject != null && currentSubject.id.equals(RECOMMEND_COLUMN) && advsAdapter != null && advsAdapter.advsList != null
					&& advsAdapter.advsList.size() > 0) {
				parent.removeView(emptyTextView);
				mEventListview.setEmptyView(null);
			}
		} else {
			// Checking the parent keeps the view from being added twice, which would throw.
			if (emptyTextView.getParent() == null) {
				parent.addView(emptyTextView);
			}
			mEventListview.setEmptyView(emptyTextView);
		}

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		
		// Order matters: setListener needs the views from findView, and init starts the first
		// load, which uses those listeners and views.
		findView();
		setListener();
		init();
		
		Console.d("jxj onCreate:", "jxj onCreate:");
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		Console.d("jxj onStart:", "jxj onStart:");
	}


	@Override
	protected void onResume() {
		Console.d("jxj onResume:", "jxj onResume:");
		Console.d(TAG, "HomeActivity" + "onResume");
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		Console.d("jxj onPause:", "jxj onPause:");
		Console.d(TAG, "HomeActivity" + "onPause");
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		Console.d("jxj onStop:", "jxj onStop:");
	}
	
	@Override
	protected void onDestroy() {
		Console.d(TAG, "HomeActivity" + "onDestroy");
		if (timer != null) {
			timer.cancel();
		}
		// Interrupting ends AutoScrollRunnable's loop after its current pass.
		if (autoScroll != null && autoScroll.isAlive()) {
			autoScroll.interrupt();
		}

		super.onDestroy();
	}
	
	@Override
	public void findView() {
		relativeLayoutTop = (RelativeLayout) findViewById(R.id.relativeLayout_title_bar);
		
    	mImageViewIndentify = (ImageButton) findViewById(R.id.home_recognizer_icon);
		mTextViewClassification = (TextView) findViewById(R.id.tv_classification);
		btCategoryView = (ImageView) findViewById(R.id.bt_category_icon);
		mProgressbarLoad = (ProgressBar) findViewById(R.id.progressbar_load);
		mLayoutLoadFailed = (ViewGroup) findViewById(R.id.layout_load_failed);
		mTextViewHeader = (TextView) findViewById(R.id.textview_header);
		mEventListview = (ExpandableListView) findViewById(R.id.expandableListview_sport_events);
		mEventListview.setDrawingCacheEnabled(true);
		
		relativeLayoutPullDown = (RelativeLayout) findViewById(R.id.relativelayout_pulldown);
		mPullDownRelativeLayout = (PullDownRelativeLayout) findViewById(R.id.pulldown_relativelayout);
		
		// Header and footer are inflated without a parent; the header is added in init, and the
		// footer only while more pages remain.
		headerview = LayoutInflater.from(this).inflate(R.layout.activity_home_head_view, null);
		//index ads
		pageView = (RalreBexViewPager) headerview.findViewById(R.id.adv);
		pageIndex = (LinearLayout) headerview.findViewById(R.id.page_indicator);
		mAdjustHeader = (TextView) headerview.findViewById(R.id.adjust_height);	

		footerView = getLayoutInflater().inflate(R.layout.drop_down_list_footer, null);
		footerBtn = (Button) footerView.findViewById(R.id.drop_down_list_footer_button);


		viewWaiting = findViewById(R.id.view_main_waiting);
		viewErrorInfo = findViewById(R.id.view_main_error_info);
	}

	@Override
	public void setListener() {
	
        mImageViewIndentify.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	LogRecord.getInstance(HomeActivity.this).setLogData(HomeActivity.this, "68", "", "", "", "", "", "", "", "");
                Intent i = new Intent();
                i.setClass(getApplicationContext(), EPGIdentifyActivity2.class);
                startActivity(i);
            }
        });
        
		// Toggles the subject menu, switching the arrow to up when it opens.
		mTextViewClassification.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogRecord.getInstance(HomeActivity.this).setLogData(HomeActivity.this, "69", "", "", "", "", "", "", "", "");
				if (mClassificationPopupMenu != null) {
					if (mClassificationPopupMenu.isShowing()) {
						mClassificationPopupMenu.dismiss();
					} else {
						btCategoryView
								.setImageResource(R.drawable.bt_epg_category_up);
						mClassificationPopupMenu
								.showAsDropDown(
										relativeLayoutTop,
										(getWindowManager().getDefaultDisplay()
												.getWidth() - getResources()
												.getDimensionPixelSize(
														R.dimen.epg_category_width)) / 2,
										getResources()
												.getDimensionPixelSize(
														R.dimen.epg_category_margin_top),
										mTextViewClassification.getText()
												.toString());
					}
				}
			}
		});
		
		mLayoutLoadFailed.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadHomeData();
			}
		});
		
		mEventListview.setOnChildClickListener(new OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				LogRecord.getInstance(HomeActivity.this).setLogData(HomeActivity.this, "71", "", "", "", "", "", "", "", "");

					// The clicked child's tvId and columnId open MainActivity.
					SportEventsAdapter adapter = (SportEventsAdapter) parent.getExpandableListAdapter();
					SportEventDataModel data = adapter.getChild(groupPosition, childPosition);
					openMainActivity(data);
				
				return true;
			}
		});
		
		mEventListview.setOnGroupClickListener(new OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the click, so a group is only selected and never
				// collapsed.
				mEventListview.setSelectedGroup(groupPosition);
				return true;
			}
		});
		
		//change the title bar when scroll the contents
		mEventListview.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {										
			}
			
			// Keeps the sticky day header showing the date of the first visible group, pushes it
			// up as the next group arrives, and requests the next page at the list end.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
	            int[] location = new int[2];  
	            pageView.getLocationOnScreen(location);
	            
	            int ydp = DensityUtil.px2dp(HomeActivity.this, location[1]);
	            
	            int advsHeight = getResources().getDimensionPixelSize(
	                    R.dimen.index_advs_height);				            
	            
	            // While the pager is still on screen by this check, the sticky header is hidden;
	            // the group check below may show it again.
	            if (ydp > -advsHeight) {
	            	mTextViewHeader.setVisibility(View.GONE);            	
	            }	          
	 
				ExpandableListAdapter adapter = mEventListview
						.getExpandableListAdapter();
				
				// Header and footer rows give no group, which makes gid -1 and skips the update.
				int gid = ExpandableListView
						.getPackedPositionGroup(mEventListview
								.getExpandableListPosition(firstVisibleItem));

				if (adapter != null && gid >= 0) {				
					SportEventsAdapter sa = (SportEventsAdapter) adapter;
					
					String day = sa.getGroupDate(gid);

					mTextViewHeader.setText(day);
					
					if (!mTextViewHeader.isShown() && mEventListview.isShown()) {
						mTextViewHeader.setVisibility(View.VISIBLE);
					}
					
					if (day.equals(getString(R.string.today_events))) {
						mTextViewHeader.setTextColor(getResources().getColor(R.color.text_white));
					} else {
						mTextViewHeader.setTextColor(getResources().getColor(R.color.home_group_text));
					}

					// Push distance is the header height minus 5 dp.
					int height = mTextViewHeader.getHeight() - DensityUtil.dp2px(HomeActivity.this, 5f);        
					
					// Looks up the row tagged with gid + 1, the next group below the first visible
					// one.
					View groupView = mEventListview.findViewWithTag(gid + 1);	
					
					if (groupView == null) {
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTextViewHeader
								.getLayoutParams();
						if (params.topMargin != 0) {
							params.topMargin = 0;
							mTextViewHeader.setLayoutParams(params);
						}
					} else {
						int top = groupView.getTop();
										
						// Example: a push distance of 40 px and a next-group top of 25 px set
						// topMargin to -15, sliding the header up by the overlap.
						if (top > 0 && top < height) {
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTextViewHeader
									.getLayoutParams();
							params.topMargin = top - height;
							mTextViewHeader.setLayoutParams(params);
						} else {
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTextViewHeader
									.getLayoutParams();
							if (params.topMargin != 0) {
								params.topMargin = 0;
								mTextViewHeader.setLayoutParams(params);
							}
						}
					}
					
					// Reaching the last row with more pages left clicks the footer, which loads
					// the next page.
					if (mEventListview.isShown() && firstVisibleItem + visibleItemCount == totalItemCount) {
						if (mDataModel.totalPage > currentPage && mEventListview.getFooterViewsCount() > 0) {
							footerBtn.performClick();
						}
					}				
				}

			}
		});	
		
		mPullDownHandle = new PullDownHandle(new IPullDownDelegrateImpl(), relativeLayoutPullDown, this);
		mPullDownRelativeLayout.setPullDownHandle(mPullDownHandle);
		
		
		pageView.setOnPageChangeListener(new AdvPageChangedListener());
		// Returning false leaves swiping to the pager; down and move pause the auto scroll, while
		// up and cancel schedule it to resume 5 s later.
		pageView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction() & MotionEvent.ACTION_MASK;
				 Console.d(TAG, "onTouch, action = " + action);

				switch (action) {
				case MotionEvent.ACTION_DOWN:
					changeIsUserTouchTrue();
					break;
				case MotionEvent.ACTION_UP:
					changeIsUserTouchFalse();
					break;
				case MotionEvent.ACTION_MOVE:
					changeIsUserTouchTrue();
					break;
				case MotionEvent.ACTION_CANCEL:
					changeIsUserTouchFalse();
					break;
				default:
					break;
				}
				return false;
			}
			
		});
		
		// Saves the last group and child for reselection, then asks for currentPage + 1;
		// currentPage changes only when the result arrives.
		footerBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public synchronized void onClick(View v) {								

				SportEventsAdapter sea = null;
				ExpandableListAdapter ela = mEventListview.getExpandableListAdapter();
				if (ela != null && ela instanceof SportEventsAdapter) {
					sea = (SportEventsAdapter)ela;
				}			
				lastGroupPosition = sea.getGroupCount() - 1;
				lastChildPosition = sea.getChildrenCount(lastGroupPosition) - 1;

				loadEventsData(currentPage + 1);
				
			}
		});

		
		viewErrorInfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadHomeData();
				
			}

		});

	}
	
	/**
	 * Marks a touch in progress, which cancels the effect of any reset still pending.
	 */
	private void changeIsUserTouchTrue() {
		isUserTouch = true;
		lastScrollStat = isUserTouch;
	}
	
	/**
	 * The reset is delayed 5 s and only takes effect if no new touch has started by then.
	 */
	private void changeIsUserTouchFalse() {		
			
			lastScrollStat = false;
			Message msg = Message.obtain();
			msg.what = MSG_UPDATE_IS_USER_TOUCH_FALSE;
			eventHandler.sendMessageDelayed(msg, UPDATE_IS_USER_TOUCH_FALSE_DELAYED);	
	}

	/**
	 * The header is added before any adapter is set. Three subjects are built with recommend
	 * selected, then the first load starts and the menu is built.
	 */
	@Override
	public void init() {
		mEventListview.addHeaderView(headerview);
		// disable over-scroll on API levels above 8
		if (Build.VERSION.SDK_INT > 8) {
			mEventListview.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}	
		
		advsAdapter = new IndexAdvsAdapter(this);	
		yOFFSCOPE = DensityUtil.dp2px(this, 15f);
		
		//prepare classfication data
		classifications = new ArrayList<SubjectDataModel>();
		SubjectDataModel subject1 = new SubjectDataModel(RECOMMEND_COLUMN,
				getString(R.string.recommend_column), true); // default selected
		classifications.add(subject1);
		SubjectDataModel subject2 = new SubjectDataModel(INTERACTIVITY_COLUMN,
				getString(R.string.interactivity_column), false);
		classifications.add(subject2);
		SubjectDataModel subject3 = new SubjectDataModel(MY_ATTENTION_COLUMN,
				getString(R.string.my_attention_column), false);
		classifications.add(subject3);
		currentSubject = classifications.get(0);
		mTextViewClassification.setText(currentSubject.name);
		
		loadHomeData();
		initPopupMenu();
	}

    /**
     * Sizes the pager to the full screen width times HWRatio, places it below the spacer, and puts
     * the dot indicator near the pager's bottom edge.
     */
    private void initLayout() {
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		advImageWidthPX = dm.widthPixels;
		advImageHeightPX = (int) (advImageWidthPX * HWRatio);

		Console.d(TAG, "screenWidth = " + advImageWidthPX + ",h = "
				+ advImageHeightPX);
	    if (advImageWidthPX != 0 && advImageHeightPX != 0) {
			advImageParams = new RelativeLayout.LayoutParams(advImageWidthPX,
					advImageHeightPX);
		} else {
			Console.d(TAG, "******************no layout*******************");
			advImageParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}

	    advImageParams.addRule(RelativeLayout.BELOW, R.id.adjust_height);
		pageView.setLayoutParams(advImageParams);
		
		RelativeLayout.LayoutParams indexParams = (RelativeLayout.LayoutParams) pageIndex.getLayoutParams();
		if (advImageHeightPX != 0) {			
			int dpi = DensityUtil.getDPI(this);
			// Example: height 604 px, 10 dp = 30 px at density 3, and high dpi subtracts 24,
			// giving 550 px; a result of 0 or less falls back to half the height.
			int topMarginPX = advImageHeightPX - DensityUtil.dp2px(this, 10) - (dpi < DisplayMetrics.DENSITY_HIGH ? 16 : 24);
			if (topMarginPX <= 0) {
				topMarginPX = advImageHeightPX / 2;
			}
			int rightPX = DensityUtil.dp2px(this, 10f);
			Console.d(TAG, "rightPX = " + rightPX + ",topMarginPX = " + topMarginPX + ",dpi = " + dpi);
			indexParams.setMargins(0, topMarginPX, rightPX, 0);
		}	
		pageIndex.setLayoutParams(indexParams);
	}
	
	private void loadIndexAdvs() {
		Console.d(TAG, "loadIndexAdvs");
		// Only one ad request runs at a time; a call while it is alive does nothing.
		if (loadIndexAdvsThread == null || !loadIndexAdvsThread.isAlive()) {
			loadIndexAdvsThread = new Thread(new GetIndexAdvsRunnable(this));
			loadIndexAdvsThread.start();			
		}	
	}
	
	/**
	 * First-page load: the reselection target is reset so updateData scrolls to the top.
	 */
	private void loadEventsData() {
		lastGroupPosition = 0;
		lastChildPosition = 0;
		loadEventsData(DEFAULT_PAGE);
	}
	
	// load one page of events for the current subject
	private void loadEventsData(int page) {
		
		// The list is hidden only for page 1, so loading a later page keeps the current rows on
		// screen.
		mProgressbarLoad.setVisibility(View.VISIBLE);
		mLayoutLoadFailed.setVisibility(View.INVISIBLE);
		
		mTextViewHeader.setVisibility(View.GONE);
		if (page <= DEFAULT_PAGE) {
			mEventListview.setVisibility(View.INVISIBLE);
		}
		
		// With no current subject nothing is requested; an unknown id requests nothing but still
		// sets the footer text.
		if (currentSubject != null) {
			if (INTERACTIVITY_COLUMN.equals(currentSubject.id)) {
				if (mloadInteractiveThread == null || !mloadInteractiveThread.isAlive()) {
					mloadInteractiveThread = new Thread(new HomeRecommendRunnable(HomeActivity.this,
							"activityTvColumns", page, PAGE_SIZE));
					mloadInteractiveThread.start();
				}			
			} else if (MY_ATTENTION_COLUMN.equals(currentSubject.id)) {
				if (mloadAttentionThread == null || !mloadAttentionThread.isAlive()) {
					mloadAttentionThread = new Thread(new HomeRecommendRunnable(HomeActivity.this,
							"userFollowTvColumns", page, PAGE_SIZE));
					mloadAttentionThread.start();
				}			
			} else if (RECOMMEND_COLUMN.equals(currentSubject.id)) {
				if (mloadRecommendThread == null || !mloadRecommendThread.isAlive()) {
					mloadRecommendThread = new Thread(new HomeRecommendRunnable(HomeActivity.this,
							"recommendTvColumnsNew", page, PAGE_SIZE));
					mloadRecommendThread.start();
				}			
			}			
			
			updateFooterViewText(page, getString(R.string.drop_down_list_header_loading_text));
		}

	}
	
	/**
	 * Footer text is only changed for pages after the first and while the footer is attached.
	 */
	private void updateFooterViewText(int page, String footerViewText) {
		if (page > DEFAULT_PAGE && mEventListview.getFooterViewsCount() > 0) {
			footerBtn.setText(footerViewText);
		}
	}

	private void openMainActivity(SportEventDataModel data) {
		openMainActivity(data.tvId, data.columnId);
	}
	
	/**
	 * Passes tvId and columnId as extras to MainActivity.
	 */
	public void openMainActivity(String tvId, String columnId) {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		intent.putExtra("tvId", tvId);
		intent.putExtra("columnId",columnId);
		startActivity(intent);
	}
	
	private void setExpandGroup(ExpandableListView listview) {
		int count = (listview.getExpandableListAdapter()).getGroupCount();
		for (int i = 0; i < count; i++) {
			listview.expandGroup(i);
		}
	}
	
	// build one indicator dot per ad page
	public void initPageIndicator(int count) {
		// One LayoutParams object with 5 dp side margins is shared by every dot.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(DensityUtil.dp2px(this, 5f), 0, DensityUtil.dp2px(this, 5f), 0);

		// Old dots are removed first, so a reload does not add a second set.
		pageIndex.removeAllViews();
		for (int k = 0; k < count; k++) {
			ImageView view = new ImageView(this);
			view.setImageResource(R.drawable.gd_page_indicator_dot);
			view.setSelected(false);
			view.setLayoutParams(lp);
			pageIndex.addView(view);

		}
	}

	// select the indicator dot of the current page
	public void updatePageIndicator(int position) {
		int count = pageIndex.getChildCount();
		Console.d(TAG, "count = " + count);
		for (int k = 0; k < count; k++) {
			View temp = pageIndex.getChildAt(k);
			if (temp != null) {
				// A position past the last dot leaves every dot unselected.
				temp.setSelected(k == position);
			}
		}
	}
	
	/**
	 * Full reload for the current subject, used at start, on pull refresh, on retry, from the
	 * error view and on a subject change.
	 */
	public void loadHomeData() {
		startRootLoading();
		if (currentSubject != null && currentSubject.id.equals(RECOMMEND_COLUMN)) {
			loadIndexAdvs();
			initLayout();
		} else {
			showPageview(false);
		}
		loadEventsData();
	}
	
	/**
	 * The pager and its dots are always shown or hidden together.
	 */
	private void showPageview(boolean willShow) {
		pageView.setVisibility(willShow ? View.VISIBLE : View.GONE);
		pageIndex.setVisibility(willShow ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Goes through eventHandler, so the overlay is changed on the main thread.
	 */
	protected void startRootLoading() {
		Message msg = new Message();
		msg.what = Constants.MSG_HANDLER_LOADING_BLOCK_START;
		eventHandler.sendMessage(msg);
	}
	
	protected void stopRootLoading() {
		Message msg = new Message();
		msg.what = SHOW_INFO_IN_ROOT;
		eventHandler.sendMessage(msg);
	}
	
	/**
	 * Sleeps for time ms and then hides the overlay and shows the error view; if interrupted
	 * first, it only hides the overlay. A call while a checker is alive keeps the first deadline.
	 */
	private void startLoadingChecker(final long time) {
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(time);
					stopRootLoading();
					Message msg = new Message();
					msg.what = Constants.MSG_HANDLER_SHOW_ERROR_INFO;
					eventHandler.sendMessage(msg);
					
				} catch (InterruptedException e) {
					stopRootLoading();
				}
				
			}
		};
		
		if (loadingCheckerThread == null || !loadingCheckerThread.isAlive()) {
			loadingCheckerThread = new Thread(runnable);
			loadingCheckerThread.start();
		}
	}
	
	/**
	 * Interrupting makes the checker post SHOW_INFO_IN_ROOT instead of the error message.
	 */
	private void stopLoadingChecker() {
		if (loadingCheckerThread != null && loadingCheckerThread.isAlive()) {
			loadingCheckerThread.interrupt();
		}
	}
}
