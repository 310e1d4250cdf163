/*
 * Builds three wheels inside a popup: year and month get fixed number ranges, and the day wheel's
 * range is rebuilt from the picked year and month each time either of them changes. Positions are
 * kept as wheel indexes and turned back into calendar numbers on submit: the year by adding
 * firstYear, the month and day by adding one.
 */
package com.obbero.players.myview;

import java.util.Calendar;
import java.util.Locale;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obbero.players.view.R;
import com.obbero.players.wheel.OnWheelChangedListener;
import com.obbero.players.wheel.WheelAdapter;
import com.obbero.players.wheel.WheelView;

/**
 * A popup from the bottom of the screen with year, month and day wheels, starting at today. Its
 * submit button hands the picked date to {@link WheelDate#chooseDate} as "yyyy-MM-dd" and closes
 * it; a touch outside or back closes it without a date. It can be shown again after it closed.
 */
public class DateWheelView implements OnClickListener, OnWheelChangedListener {

	/** Years offered before and after this year: birthdays lie behind, delivery and return dates ahead. */
	private static final int YEARS_BEFORE = 10;
	private static final int YEARS_AFTER = 2;

	private WheelDate wheelDate;
	private PopupWindow popupWindow;
	private WheelView year;
	private WheelView month;
	private WheelView day;
	/**
	 * The year at index 0 of the year wheel; an index plus firstYear gives the year.
	 */
	private int firstYear;
	private String dayLabel;

	public DateWheelView(Activity activity, WheelDate wheelDate) {
		this.wheelDate = wheelDate;
		View view = activity.getLayoutInflater().inflate(R.layout.date_wheel_birthday, null);
		// The labels after the numbers: year, month, day.
		String[] labels = activity.getResources().getStringArray(R.array.date_wheel);
		dayLabel = labels[2];
		Calendar today = Calendar.getInstance();
		firstYear = today.get(Calendar.YEAR) - YEARS_BEFORE;
		year = (WheelView) view.findViewById(R.id.year);
		year.setAdapter(new NumberAdapter(firstYear, today.get(Calendar.YEAR) + YEARS_AFTER, labels[0]));
		// Index YEARS_BEFORE is this year, since firstYear lies YEARS_BEFORE years back.
		year.setCurrentItem(YEARS_BEFORE);
		month = (WheelView) view.findViewById(R.id.month);
		month.setAdapter(new NumberAdapter(1, 12, labels[1]));
		// Calendar.MONTH is zero-based, which matches the wheel index of months 1 to 12.
		month.setCurrentItem(today.get(Calendar.MONTH));
		day = (WheelView) view.findViewById(R.id.day);
		// updateDays must run after the year and month wheels are set, because it reads their
		// positions to size the day wheel.
		updateDays();
		day.setCurrentItem(today.get(Calendar.DAY_OF_MONTH) - 1);
		year.addChangingListener(this);
		month.addChangingListener(this);
		view.findViewById(R.id.submit).setOnClickListener(this);

		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside, or back, close the popup.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		popupWindow.showAtLocation(parent, gravity, x, y);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// The day wheel follows the length of the picked month.
		updateDays();
	}

	@Override
	public void onClick(View v) {
		popupWindow.dismiss();
		// Indexes become numbers here, so month index 1 and day index 8 give 02 and 09 with zero
		// padding. Locale.US keeps the digits ASCII in every locale.
		wheelDate.chooseDate(String.format(Locale.US, "%04d-%02d-%02d", firstYear + year.getCurrentItem(),
				month.getCurrentItem() + 1, day.getCurrentItem() + 1));
	}

	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		// clear empties every field, so the month length comes from the set year and month alone.
		calendar.clear();
		calendar.set(firstYear + year.getCurrentItem(), month.getCurrentItem(), 1);
		// getActualMaximum gives the month's real length, leap years included, so February gives
		// 29 or 28.
		day.setAdapter(new NumberAdapter(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), dayLabel));
	}

	/** Hands back the picked date. */
	public interface WheelDate {
		void chooseDate(String date);
	}

	/** The numbers from min to max, each followed by a label. */
	private static class NumberAdapter implements WheelAdapter {
		private int min;
		private int max;
		private String label;

		NumberAdapter(int min, int max, String label) {
			this.min = min;
			this.max = max;
			this.label = label;
		}

		@Override
		public int getItemsCount() {
			return max - min + 1;
		}

		@Override
		public String getItem(int index) {
			return (min + index) + label;
		}

		@Override
		public int getMaximumLength() {
			// In these ascending ranges the last item has the most digits, so its length is the
			// widest.
			return getItem(getItemsCount() - 1).length();
		}
	}
}
