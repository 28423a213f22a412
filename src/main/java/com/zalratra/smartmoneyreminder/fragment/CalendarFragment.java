/*
 * Renders one month as a 42-cell grid of day images and reports the tapped day back to
 * BillsOverviewFragment. Once the view exists, initialize wires the previous and next arrows to
 * that fragment's paging, and initCalendar shifts its mDate by the page argument to choose the
 * month. setupCalendar then runs an async task in three steps. The pre-step fixes today's
 * midnight, the first cell index and the month length, and looks up the cells. The background step
 * loads the month's reminders using saved filter settings, and the post-step fills the cells,
 * tinting days that have reminders and marking today.
 */
package com.zalratra.smartmoneyreminder.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.zalratra.smartmoneyreminder.R;
import com.zalratra.smartmoneyreminder.classes.CBillsReminder;
import com.zalratra.smartmoneyreminder.classes.CTools;
import com.zalratra.smartmoneyreminder.model.Reminder;
import com.zalratra.yellibbaselibrary.YELAsyncTasks;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CalendarFragment extends SmartBillsReminderFragment {
	
	/**
	 * Argument key for the int page index that initCalendar turns into a month offset.
	 */
	public final static String EXTRA_PAGE = "page";
	public final static String EXTRA_DEFAULT_DATE = "defaultDate";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_calendar, container, false);
		return rootView;
	}
	
	/**
	 * Runs after onCreateView, so getView() is non-null for the findViewById calls made in
	 * initialize and later in the task's pre-step.
	 */
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initialize(savedInstanceState);
	}
	
	/**
	 * Matches on day of month only, ignoring month and year, so it relies on the list holding only
	 * reminders of the displayed month, as loaded by getRemindersForThisMonth. It stops at the
	 * first match, and an empty list gives false.
	 */
	private boolean isDayHasAReminder(ArrayList<Reminder> reminders, int day) {
		boolean result = false;
		
		for (int i=0; i< reminders.size(); i++) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(reminders.get(i).dueDateTime);
			int remindDay = calendar.get(Calendar.DAY_OF_MONTH);
			if (remindDay == day) {
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * True only while the fragment is attached to its activity, not detached and not being
	 * removed.
	 */
	public boolean isFragmentUIActive() {
	    return  isAdded() && !isDetached() && !isRemoving();
	}
	
	/**
	 * Maps day 1 to 31 to its numbered drawable; any other value returns -1, which the caller
	 * checks before loading an image.
	 */
	private int getDaysResource(int day) {
		int res = -1;
		
		switch(day) {
			case 1:
				res = R.drawable.no1;
				break;
			case 2:
				res = R.drawable.no2;
				break;
			case 3:
				res = R.drawable.no3;
				break;
			case 4:
				res = R.drawable.no4;
				break;
			case 5:
				res = R.drawable.no5;
				break;
			case 6:
				res = R.drawable.no6;
				break;
			case 7:
				res = R.drawable.no7;
				break;
			case 8:
				res = R.drawable.no8;
				break;
			case 9:
				res = R.drawable.no9;
				break;
			case 10:
				res = R.drawable.no10;
				break;
			case 11:
				res = R.drawable.no11;
				break;
			case 12:
				res = R.drawable.no12;
				break;
			case 13:
				res = R.drawable.no13;
				break;
			case 14:
				res = R.drawable.no14;
				break;
			case 15:
				res = R.drawable.no15;
				break;
			case 16:
				res = R.drawable.no16;
				break;
			case 17:
				res = R.drawable.no17;
				break;
			case 18:
				res = R.drawable.no18;
				break;
			case 19:
				res = R.drawable.no19;
				break;
			case 20:
				res = R.drawable.no20;
				break;
			case 21:
				res = R.drawable.no21;
				break;
			case 22:
				res = R.drawable.no22;
				break;
			case 23:
				res = R.drawable.no23;
				break;
			case 24:
				res = R.drawable.no24;
				break;
			case 25:
				res = R.drawable.no25;
				break;
			case 26:
				res = R.drawable.no26;
				break;
			case 27:
				res = R.drawable.no27;
				break;
			case 28:
				res = R.drawable.no28;
				break;
			case 29:
				res = R.drawable.no29;
				break;
			case 30:
				res = R.drawable.no30;
				break;
			case 31:
				res = R.drawable.no31;
				break;
		}
		
		return res;
	}
		
	/**
	 * Fills the grid for the month that contains date; only its year and month matter for the
	 * cells, since each cell resets the day of month.
	 */
	private void setupCalendar(final Date date) {
		YELAsyncTasks.executeSimpleAsyncTask(getActivity(), "", "", false, new YELAsyncTasks.OnSimpleAysncTask() {
			ArrayList<Cell> cells = new ArrayList<Cell>();
			// These field initializers run when the task object is built, on the calling thread,
			// before any callback; defaultType indexes the account type array and falls back to 0.
			String[] option = getResources().getStringArray(R.array.AccountType);
			int defaultType = getConfig().GetInteger("defaultType", 0);

			ArrayList<Reminder> reminders;
			
			Calendar now;
			int startWeek;
			int lastDayOfMonth;
			Date firstDayOfWeek;
			Date lastDayOfWeek;

				
			public void onPreExecute() {
				// Today at midnight, so it can be compared with equals against each cell's
				// midnight date.
				now = Calendar.getInstance();
				now.setTime(new Date());
				now.set(Calendar.HOUR_OF_DAY, 0);
				now.set(Calendar.MINUTE, 0);
				now.set(Calendar.SECOND, 0);
				now.set(Calendar.MILLISECOND, 0);
				
				
				Calendar day1 = Calendar.getInstance();
				day1.setTime(date);
				day1.set(Calendar.DAY_OF_MONTH, 1);
				// Zero-based column of the 1st, with Sunday as 0 since DAY_OF_WEEK runs 1 to 7;
				// for a month starting on Wednesday (4), cells 0 to 2 stay blank and cell 3 shows
				// day 1.
				startWeek = day1.get(Calendar.DAY_OF_WEEK) - 1;
				// Length of the month, such as 28 or 29 for February, which caps how many cells
				// receive a day.
				lastDayOfMonth = day1.getActualMaximum(Calendar.DAY_OF_MONTH);
				
				Calendar checkWeek = Calendar.getInstance();
				checkWeek.setTime(date);
				checkWeek.set(Calendar.DAY_OF_WEEK, checkWeek.getFirstDayOfWeek());
				firstDayOfWeek = checkWeek.getTime();
				checkWeek.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
				lastDayOfWeek = checkWeek.getTime();
				
				TextView tvMonth = (TextView) getView().findViewById(R.id.tvMonth);
				tvMonth.setText(CTools.getMonthString(date) + " " + CTools.getYearString(date));			
				
				// Six rows of seven cells cover any month: a 31-day month starting in column 6
				// occupies cells 6 to 36.
				cells.add(new Cell(R.id.rlBack1));
				cells.add(new Cell(R.id.rlBack2));
				cells.add(new Cell(R.id.rlBack3));
				cells.add(new Cell(R.id.rlBack4));
				cells.add(new Cell(R.id.rlBack5));
				cells.add(new Cell(R.id.rlBack6));
				cells.add(new Cell(R.id.rlBack7));
				cells.add(new Cell(R.id.rlBack8));
				cells.add(new Cell(R.id.rlBack9));
				cells.add(new Cell(R.id.rlBack10));
				cells.add(new Cell(R.id.rlBack11));
				cells.add(new Cell(R.id.rlBack12));
				cells.add(new Cell(R.id.rlBack13));
				cells.add(new Cell(R.id.rlBack14));
				cells.add(new Cell(R.id.rlBack15));
				cells.add(new Cell(R.id.rlBack16));
				cells.add(new Cell(R.id.rlBack17));
				cells.add(new Cell(R.id.rlBack18));
				cells.add(new Cell(R.id.rlBack19));
				cells.add(new Cell(R.id.rlBack20));
				cells.add(new Cell(R.id.rlBack21));
				cells.add(new Cell(R.id.rlBack22));
				cells.add(new Cell(R.id.rlBack23));
				cells.add(new Cell(R.id.rlBack24));
				cells.add(new Cell(R.id.rlBack25));
				cells.add(new Cell(R.id.rlBack26));
				cells.add(new Cell(R.id.rlBack27));
				cells.add(new Cell(R.id.rlBack28));
				cells.add(new Cell(R.id.rlBack29));
				cells.add(new Cell(R.id.rlBack30));
				cells.add(new Cell(R.id.rlBack31));
				cells.add(new Cell(R.id.rlBack32));
				cells.add(new Cell(R.id.rlBack33));
				cells.add(new Cell(R.id.rlBack34));
				cells.add(new Cell(R.id.rlBack35));
				cells.add(new Cell(R.id.rlBack36));
				cells.add(new Cell(R.id.rlBack37));
				cells.add(new Cell(R.id.rlBack38));
				cells.add(new Cell(R.id.rlBack39));
				cells.add(new Cell(R.id.rlBack40));
				cells.add(new Cell(R.id.rlBack41));
				cells.add(new Cell(R.id.rlBack42));
			}
			
			public String onDoInBackground(String... strings) {
				// A page left before its turn to load has no activity to read from.
				if (!isFragmentUIActive()) return null;
				// Reads the saved filter, category and display settings at each run, so the latest
				// values shape the month's reminder query.
				int defaultFilter = getConfig().GetInteger("defaultFilter", 0);
				String defaultCategory = getConfig().GetString("defaultCategory", null);
				int displayType = getConfig().GetInteger("defaultDisplay", 0);

				reminders = getReminderDataAccess().getRemindersForThisMonth(option[defaultType], date, defaultFilter, displayType, defaultCategory);
				return null;
			}
			
			public void onPostExecute(String result) {
				// A page left or paged away while loading has no view to fill.
				if (!isFragmentUIActive() || getView() == null) return;
				DisplayImageOptions options = new DisplayImageOptions.Builder()					
	    		.cacheInMemory(true)
	            .bitmapConfig(Bitmap.Config.ARGB_8888)
	            .displayer(new SimpleBitmapDisplayer())
	            .build();
				
				int day=0;
				
				for (int i=0; i < cells.size(); i++) {
					Cell cell = cells.get(i);

					// Every cell, filled or blank, gets the same light background.
					cell.rlBack.setBackgroundColor(Color.parseColor("#F5F5F5"));

					// Cells before startWeek and after the last day stay blank; day counts up from
					// 1 only inside this window, e.g. a 30-day month starting in column 2 fills
					// cells 2 to 31.
					if (i>=startWeek && day < lastDayOfMonth) {
						day++;
						// A fresh final Calendar per cell, so each click listener captures its own
						// date; the midnight time keeps the equals check against now exact.
						final Calendar cellDate = Calendar.getInstance();
						cellDate.setTime(date);
						cellDate.set(Calendar.HOUR_OF_DAY, 0);
						cellDate.set(Calendar.MINUTE, 0);
						cellDate.set(Calendar.SECOND, 0);
						cellDate.set(Calendar.MILLISECOND, 0);
						cellDate.set(Calendar.DAY_OF_MONTH, day);
						
						ImageView ivDay = new ImageView(getView().getContext());
						final int resourceId = getDaysResource(day);
						// Loads the numbered drawable through the image loader with in-memory
						// caching; skipped when no loader is available.
						if (resourceId != -1 && getImageLoader() != null && ivDay != null) {
							getImageLoader().displayImage("drawable://" + resourceId, ivDay, options);
						}
						
						// Grey by default; a day with a reminder takes the colour CBillsReminder
						// picks for that date.
						int displayDayColor = Color.parseColor("#616161");
						if (isDayHasAReminder(reminders, day)) {
							displayDayColor = CBillsReminder.getColor(getView(), cellDate.getTime());
						}
						
						ivDay.setColorFilter(displayDayColor);
						
						// Today's cell stacks the day image, weighted to take the spare height,
						// above a wrap-content today marker tinted the same colour.
						if (cellDate.getTime().equals(now.getTime())) {
							LinearLayout llLayout = new LinearLayout(getView().getContext());
							LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
							llLayout.setLayoutParams(llParams);							
							llLayout.setOrientation(LinearLayout.VERTICAL);
							
							LinearLayout.LayoutParams dayParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
							dayParam.weight = 1;
							ivDay.setLayoutParams(dayParam);
							
							ImageView ivToday = new ImageView(getView().getContext());
							LinearLayout.LayoutParams todayParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							todayParam.weight = 0;
							todayParam.gravity = Gravity.CENTER;
							ivToday.setAdjustViewBounds(true);
							ivToday.setLayoutParams(todayParam);
							ivToday.setImageResource(R.drawable.today);
							ivToday.setPadding(5, 0, 5, 5);
							ivToday.setColorFilter(displayDayColor);
							
							llLayout.addView(ivDay);
							llLayout.addView(ivToday);
							
							cell.rlBack.addView(llLayout);
						} else {
							RelativeLayout.LayoutParams dayParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
							dayParam.addRule(RelativeLayout.CENTER_IN_PARENT);
				
							cell.rlBack.addView(ivDay, dayParam);
						}
						
						// Tapping a day stores its epoch millis under defaultCalendarDate and asks
						// the overview fragment to refresh for that date.
						cell.rlBack.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								getConfig().SetSettings("defaultCalendarDate", cellDate.getTime().getTime());
								BillsOverviewFragment.getInstance().refreshDisplay(cellDate.getTime());
							}
						});
					} else {
						// Blank cells get their listener cleared, so a listener set by an earlier
						// fill of the same view does not keep an old date.
						cell.rlBack.setOnClickListener(null);
					}
				}
			}
		});
	}
	
	/**
	 * Wraps one grid cell's container, looked up from the fragment's view at construction, so it
	 * must be built while that view exists, as in the task's pre-step.
	 */
	private class Cell {
		RelativeLayout rlBack;
		
		public Cell(int backId) {
			rlBack = (RelativeLayout) getView().findViewById(backId);
		}
	}
	
	private void initCalendar() {
		Bundle parms = getArguments();
		Date date = BillsOverviewFragment.getInstance().mDate;
		int page = parms.getInt(EXTRA_PAGE);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Page 26 shows mDate's own month, and each page below or above shifts one month back or
		// forward; e.g. page 25 shows the previous month.
		cal.add(Calendar.MONTH, page-BillsOverviewFragment.MAX_THRESHOLD-1);
		setupCalendar(cal.getTime());
	}
	
	/**
	 * The arrows delegate paging to the overview fragment's instance; the grid itself is drawn by
	 * initCalendar.
	 */
	private void initialize(Bundle savedInstanceState) {
		ImageView ivPrev = (ImageView) getView().findViewById(R.id.ivPrev);
		ivPrev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//Change page to previous
				BillsOverviewFragment.getInstance().previousPage();
			}
		});
		ImageView ivNext = (ImageView) getView().findViewById(R.id.ivNext);
		ivNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//Change page to next
				BillsOverviewFragment.getInstance().nextPage();				
			}
		});
		initCalendar();
    }
}
