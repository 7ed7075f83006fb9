/*
 * Stand-in for AndBase's AbWheelUtil (com.ab, not served by any registry): fills three wheels with
 * years, months and days and writes the date as yyyy-MM-dd into a text view, at once when
 * initStart is set (today's date) and when OK is pressed; OK and Cancel close the dialog.
 */
package com.ab.view.wheel;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ab.activity.AbActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AbWheelUtil {

	public static void initWheelDatePicker(final AbActivity activity, final TextView mText,
			final AbWheelView mWheelViewY, final AbWheelView mWheelViewM,
			final AbWheelView mWheelViewD, Button okBtn, Button cancelBtn, int defaultYear,
			int defaultMonth, int defaultDay, final int startYear, int endYearOffset,
			boolean initStart) {
		int year = defaultYear, month = defaultMonth, day = defaultDay;
		if (initStart) {
			Calendar today = Calendar.getInstance();
			year = today.get(Calendar.YEAR);
			month = today.get(Calendar.MONTH) + 1;
			day = today.get(Calendar.DAY_OF_MONTH);
		}
		mWheelViewY.setItems(numbers(startYear, startYear + endYearOffset));
		mWheelViewM.setItems(numbers(1, 12));
		mWheelViewY.setCurrentItem(year - startYear);
		mWheelViewM.setCurrentItem(month - 1);
		AbWheelView.OnChangedListener daysOfMonth = new AbWheelView.OnChangedListener() {
			@Override
			public void onChanged(AbWheelView wheel) {
				Calendar c = Calendar.getInstance();
				c.clear();
				c.set(startYear + mWheelViewY.getCurrentItem(), mWheelViewM.getCurrentItem(), 1);
				mWheelViewD.setItems(numbers(1, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
			}
		};
		daysOfMonth.onChanged(null);
		mWheelViewY.setOnChangedListener(daysOfMonth);
		mWheelViewM.setOnChangedListener(daysOfMonth);
		mWheelViewD.setCurrentItem(day - 1);
		if (initStart) {
			mText.setText(date(mWheelViewY, mWheelViewM, mWheelViewD));
		}
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.closeDialog(1);
				mText.setText(date(mWheelViewY, mWheelViewM, mWheelViewD));
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.closeDialog(1);
			}
		});
	}

	private static List<String> numbers(int from, int to) {
		List<String> list = new ArrayList<String>();
		for (int i = from; i <= to; i++) {
			list.add(String.valueOf(i));
		}
		return list;
	}

	private static String date(AbWheelView y, AbWheelView m, AbWheelView d) {
		return String.format(Locale.US, "%s-%02d-%02d", y.getCurrentValue(),
				m.getCurrentItem() + 1, d.getCurrentItem() + 1);
	}
}
