/*
 * Supplies a fixed 42-cell month grid for the job calendar. The constructor moves the given date
 * by jumpYear and jumpMonth to the 1st of the target month, records that month, and then moves
 * first back to the Sunday of that week. Each cell is first plus its position in days. Job counts
 * keyed by day of month are looked up only for cells that fall inside the shown month, and taps
 * are reported to the ShowPop set through setPop.
 */
package com.valvadex.hitcc.job.home;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvadex.hitcc.job.model.ObjCalendarDayJob;
import com.hitcc.tcchr.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The month grid of the job calendar: six weeks from the Sunday before the 1st of the month that
 * lies jumpYear/jumpMonth from the given one. Days with jobs are drawn bold; a tap on one tells
 * ShowPop with its job count, a tap on any other day dismisses the detail.
 */
public class CalendarAdapter extends BaseAdapter {

	public interface ShowPop {
		void showPopuWindow(View cell, int position, int calltimes);

		void dismissPop(View cell);
	}

	private final Context context;
	private final Resources res;
	private final Calendar first = Calendar.getInstance();
	/**
	 * month is 1-based; today is the day number only when the shown month is the current one, and
	 * otherwise 0, so no cell gets the red mark.
	 */
	private final int year, month, today;
	/** day of the shown month -> number of jobs */
	private final Map<Integer, Integer> jobs = new HashMap<>();
	private ShowPop pop;

	public CalendarAdapter(Context context, Resources res, int jumpMonth, int jumpYear, int year_c, int month_c, int day_c) {
		this(context, res, null, jumpMonth, jumpYear, year_c, month_c, day_c);
	}

	public CalendarAdapter(Context context, Resources res, List<ObjCalendarDayJob> dayjobs, int jumpMonth, int jumpYear,
						   int year_c, int month_c, int day_c) {
		this.context = context;
		this.res = res;
		first.clear();
		// Calendar normalises an overflowing month: month_c 12 with jumpMonth 1 sets month index
		// 12, which becomes January of the next year.
		first.set(year_c + jumpYear, month_c - 1 + jumpMonth, 1);
		year = first.get(Calendar.YEAR);
		month = first.get(Calendar.MONTH) + 1;
		today = year == year_c && month == month_c ? day_c : 0;
		// DAY_OF_WEEK is 1 for Sunday, so a 1st falling on a Wednesday (4) moves back 3 days.
		first.add(Calendar.DATE, 1 - first.get(Calendar.DAY_OF_WEEK));
		// If two entries share a day, the later one overwrites the earlier.
		if (dayjobs != null) for (ObjCalendarDayJob d : dayjobs) jobs.put(d.getDay(), d.getJobCount());
	}

	public void setPop(ShowPop pop) {
		this.pop = pop;
	}

	public String getShowYear() {
		return String.valueOf(year);
	}

	public String getShowMonth() {
		return String.valueOf(month);
	}

	/** "day.month.year" of the cell */
	public String getDateByClickItem(int position) {
		// Calendar months are 0-based, hence +1; there is no zero padding, so day 5 of month index
		// 2 starts "5.3.".
		Calendar c = getItem(position);
		return c.get(Calendar.DATE) + "." + (c.get(Calendar.MONTH) + 1) + "." + c.get(Calendar.YEAR);
	}

	@Override
	public int getCount() {
		// Six rows of seven days, enough for any month, since a month starting on a Saturday with
		// 31 days reaches the sixth row.
		return 42;
	}

	@Override
	public Calendar getItem(int position) {
		// A clone is taken so adding days never moves the shared start date.
		Calendar c = (Calendar) first.clone();
		c.add(Calendar.DATE, position);
		return c;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView cell = (TextView) convertView;
		if (cell == null) {
			cell = new TextView(context);
			cell.setGravity(Gravity.CENTER);
			cell.setPadding(0, 24, 0, 24);
		}
		Calendar c = getItem(position);
		final int day = c.get(Calendar.DATE);
		final boolean inMonth = c.get(Calendar.MONTH) + 1 == month;
		// Days of the previous or next month never show jobs, even when their day number has an
		// entry.
		Integer n = inMonth ? jobs.get(day) : null;
		final int count = n == null ? 0 : n;
		cell.setText(String.valueOf(day));
		cell.setTypeface(count > 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		// Colour priority: days outside the month use hinit, then days with jobs use
		// paymentselect, then today is red, and all others are dark grey.
		cell.setTextColor(res.getColor(!inMonth ? R.color.hinit : count > 0 ? R.color.paymentselect
				: day == today ? R.color.red : R.color.darkgrey));
		// Reset to white on every bind, because a recycled cell may still carry the lay_bg tap
		// highlight.
		cell.setBackgroundColor(res.getColor(R.color.white));
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a ShowPop, taps do nothing and the cell is not highlighted.
				if (pop == null) return;
				v.setBackgroundColor(res.getColor(R.color.lay_bg));
				if (count > 0) pop.showPopuWindow(v, position, count);
				else pop.dismissPop(v);
			}
		});
		return cell;
	}
}
