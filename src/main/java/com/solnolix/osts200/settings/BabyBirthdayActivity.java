/*
 * Lets the user view and change the baby's birthday, stored as a "year/month/day" string with a
 * 1-based month. The stored value from AppApplication is parsed, or today's date is used when it
 * is empty. The result is shown as formatted text and in a DatePicker that stays hidden until Edit
 * is tapped. Choosing a future date snaps the picker back to the starting date. The birthdate is
 * saved when the picker's Done is pressed and again in finish(), which in the
 * "com.solnolix.osts200" package also uploads a date the user picked. The info button opens one of
 * two help overlays, chosen by whether the picker is open.
 */
package com.solnolix.osts200.settings;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnolix.osts200.AppApplication;
import com.solnolix.osts200.GestureListener;
import com.solnolix.osts200.R;
import com.solnolix.osts200.Util;
import com.solnolix.osts200.cloud.CloudUtil;
import com.solnolix.osts200.customUI.CustomHorizontalScroll;
import com.solnolix.osts200.database.DbHelper;
import com.solnolix.osts200.utils.FontUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class BabyBirthdayActivity extends Activity {
	
	public static final String TAG = "BabyBirthdayActivity";
	
	/**
	 * Year, month and day are joined by slashes with no zero padding. The month is 1-based, so the
	 * picker's month index 0 is written as 1.
	 */
	String birthdate;

	LinearLayout pageBackground;
	LinearLayout titleBackground;
	GestureDetector gestureDetector1;
	GestureDetector gestureDetector2;
	
	DatePicker datePickerBirthdate;
	/**
	 * Stays null until the picker reports a change, so finish() uploads nothing when the user
	 * never moved the picker.
	 */
	Calendar selectedDate;
	
	LinearLayout layoutInfoBirthday1;
	LinearLayout layoutInfoBirthday2;
	LinearLayout layoutInfo1; //first one of info
	LinearLayout layoutInfo2; //second one of info
	LinearLayout layoutInfo3; //last one of info
	LinearLayout layoutDatepicker;

	DbHelper db = DbHelper.getInstance(this);
	
	/**
	 * Set to 1 while the picker is hidden and 2 while it is shown; the info button uses it to pick
	 * an overlay.
	 */
	int infoSelection = 1;

	View.OnClickListener btnEditClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			layoutDatepicker.setVisibility(View.VISIBLE);
			infoSelection = 2;
		}
	};

	View.OnClickListener btnDoneSelectDateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Saves right away even though finish() saves again, so the stored value is current
			// before the screen closes.
			db.setBabyBirthday(birthdate);
			layoutDatepicker.setVisibility(View.GONE);
			infoSelection = 1;
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_birthday);
		Util.makeWindowAlwaysActive(getWindow());

		// Header
		TextView headerTitle = (TextView) findViewById(R.id.textView_header_title);
		Util.setHeaderTextStyle(this, headerTitle, getResources().getString(R.string.birthday));
		Util.setBackButton(this, (Button) findViewById(R.id.btn_back));
		initInfo1();
		initInfo2();
		Button btnInfo = (Button) findViewById(R.id.btn_info);
		btnInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Overlay 1 is the layout built by initInfo1, shown while the picker is hidden;
				// overlay 2 is built by initInfo2 and shown while the picker is open.
				if (infoSelection == 1) {
					showInfo1();
				} else {
					showInfo2();
				}
			}
		});

		FontUtil.setFont(this, (TextView) findViewById(R.id.label_select_birthdate), FontUtil.FontType.REGULAR, 20F);

		final TextView textBirthdate = (TextView) findViewById(R.id.text_birthdate);
		FontUtil.setFont(this, textBirthdate, FontUtil.FontType.REGULAR, 30F);

		Button btnEdit = (Button) findViewById(R.id.btn_edit);
		FontUtil.setFont(this, btnEdit, FontUtil.FontType.REGULAR, 18F);
		btnEdit.setOnClickListener(btnEditClickListener);

		Button btnDone = (Button) findViewById(R.id.btn_done);
		FontUtil.setFont(this, btnDone, FontUtil.FontType.REGULAR, 18F);
		// Done is wired with the same helper as the header back button, because this screen
		// ignores the system back press.
		Util.setBackButton(this, btnDone);

		layoutDatepicker = (LinearLayout) findViewById(R.id.layout_datepicker);
		layoutDatepicker.setVisibility(View.GONE);

		birthdate = AppApplication.getInstance().getBabyBirthday();
		final int[] date = new int[3];
		// With nothing stored, today's date is written into birthdate, so finish() stores today
		// even if the user changes nothing.
		if (birthdate == null || birthdate.isEmpty()) {
			Calendar c = Calendar.getInstance();
			date[0] = c.get(Calendar.YEAR);
			// Calendar.MONTH is 0-based; adding 1 matches the stored form, and the picker's init
			// subtracts it again.
			date[1] = c.get(Calendar.MONTH) + 1;
			date[2] = c.get(Calendar.DAY_OF_MONTH);
			birthdate = date[0] + "/" + date[1] + "/" + date[2];

		} else {
			// Parsing expects exactly three numeric parts; fewer parts or a non-number throws,
			// which fails onCreate.
			String temp[] = birthdate.split("/");
			date[0] = Integer.valueOf(temp[0]);
			date[1] = Integer.valueOf(temp[1]);
			date[2] = Integer.valueOf(temp[2]);
		}

		datePickerBirthdate = (DatePicker) findViewById(R.id.datePicker_birthdate);
		textBirthdate.setText(Util.getFormattedBirthday(date[0], date[1], date[2]));
		datePickerBirthdate.init(date[0], date[1] - 1, date[2], new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				birthdate = year + "/" + (monthOfYear + 1) + "/" + dayOfMonth;
				textBirthdate.setText(Util.getFormattedBirthday(year, monthOfYear + 1, dayOfMonth));
				selectedDate = new GregorianCalendar(year, monthOfYear, dayOfMonth);
				Calendar today = Calendar.getInstance();
				// selectedDate is local midnight and today is the current moment, so picking today
				// is earlier than now and is kept, while tomorrow at midnight is after now. In
				// that case the picker and text reset to date[], which always holds the starting
				// birthday.
				if (selectedDate.after(today)) {
					view.updateDate(date[0], date[1] - 1, date[2]);
					textBirthdate.setText(Util.getFormattedBirthday(date[0], date[1], date[2]));
				}
			}
		});

		Button btnDoneSelectDate = (Button) findViewById(R.id.btn_done_select_date);
		btnDoneSelectDate.setOnClickListener(btnDoneSelectDateClickListener);
		
		// Set backgrounds style
		pageBackground = (LinearLayout) findViewById(R.id.page_background);
		titleBackground = (LinearLayout) findViewById(R.id.title_background);
	}
	
	@Override
    public void onBackPressed() {
        //Disable Backbutton
    }
	
	/**
	 * super.finish() only requests closing, so the save and upload below still run. Because this
	 * runs on every call to finish(), the birthday is saved even if the picker's Done was never
	 * pressed. The upload uses an exact package match and sends the picked date as milliseconds at
	 * local midnight.
	 */
	@Override
	public void finish() {
		super.finish();
		db.setBabyBirthday(birthdate);
		
		//Upload to the cloud
		if (getPackageName().equals("com.solnolix.osts200")) {
			Log.e(TAG, "selected date:" + selectedDate);
			AppApplication app = AppApplication.getInstance();
			if (selectedDate != null) {
				CloudUtil.getInstance(this).uploadBabyBirthday(app.getMainAccount(), app.getMainPassword(), selectedDate.getTimeInMillis());
			}
		}
	}
	
	private void updateTheme() {
		//Background
		Util.updateThemePage(this, pageBackground);
		Util.updateThemeHeaderDetails(this, titleBackground);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-applies the theme on each resume so changes made elsewhere show here.
		updateTheme();
	}
	
	/**
	 * Builds the two-page help overlay with a scroll indicator. Next hides the second page and
	 * shows the last one, and the finish button hides the whole overlay. It starts invisible.
	 */
	private void initInfo1() {
		layoutInfoBirthday1 = (LinearLayout) findViewById(R.id.layout_info_birthday_1);
		layoutInfoBirthday1.setVisibility(View.INVISIBLE);
		layoutInfo2 = (LinearLayout) layoutInfoBirthday1.findViewById(R.id.layout_info_2); //second one of info
		layoutInfo3 = (LinearLayout) layoutInfoBirthday1.findViewById(R.id.layout_info_3); //last one of info
		
		FontUtil.setFont(this, (TextView) layoutInfoBirthday1.findViewById(R.id.label_2), FontUtil.FontType.REGULAR, 18F);
		FontUtil.setFont(this, (Button) layoutInfoBirthday1.findViewById(R.id.btn_edit_2), FontUtil.FontType.REGULAR, 18F);
		FontUtil.setFont(this, (TextView) layoutInfoBirthday1.findViewById(R.id.label_select_birthdate_2), FontUtil.FontType.REGULAR, 20F);
		FontUtil.setFont(this, (TextView) layoutInfoBirthday1.findViewById(R.id.text_birthdate_2), FontUtil.FontType.REGULAR, 30F);
		FontUtil.setFont(this, (TextView) layoutInfoBirthday1.findViewById(R.id.label_3), FontUtil.FontType.REGULAR, 18F);
		FontUtil.setFont(this, (Button) layoutInfoBirthday1.findViewById(R.id.btn_done_3), FontUtil.FontType.REGULAR, 18F);

		ImageButton btnNext = (ImageButton) layoutInfoBirthday1.findViewById(R.id.btn_info_next_2);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutInfo2.setVisibility(View.INVISIBLE);
				layoutInfo3.setVisibility(View.VISIBLE);
			}
		});

		ImageButton btnDismiss = (ImageButton) layoutInfoBirthday1.findViewById(R.id.btn_info_finish);
		btnDismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutInfoBirthday1.setVisibility(View.INVISIBLE);
			}
		});

		CustomHorizontalScroll horizontalScroll = (CustomHorizontalScroll) layoutInfoBirthday1.findViewById(R.id.horizontal_scroll_info);
		horizontalScroll.setParent(layoutInfoBirthday1);
		horizontalScroll.generateIndicator();

		// Built once here but attached as a touch listener only when the overlay is shown.
		gestureDetector1 = new GestureDetector(this, new GestureListener(layoutInfoBirthday1));
	}

	/**
	 * Builds the single-page help overlay; it starts invisible and is hidden by its finish button.
	 */
	private void initInfo2() {
		layoutInfoBirthday2 = (LinearLayout) findViewById(R.id.layout_info_birthday_2);
		layoutInfoBirthday2.setVisibility(View.INVISIBLE);
		layoutInfo1 = (LinearLayout) layoutInfoBirthday2.findViewById(R.id.layout_info_1);

		FontUtil.setFont(this, (TextView) layoutInfoBirthday2.findViewById(R.id.label_1), FontUtil.FontType.REGULAR, 18F);
		FontUtil.setFont(this, (TextView) layoutInfoBirthday2.findViewById(R.id.text_birthday), FontUtil.FontType.REGULAR, 30F);
		FontUtil.setFont(this, (TextView) layoutInfoBirthday2.findViewById(R.id.text_birthmonth), FontUtil.FontType.REGULAR, 30F);
		FontUtil.setFont(this, (TextView) layoutInfoBirthday2.findViewById(R.id.text_birthyear), FontUtil.FontType.REGULAR, 30F);

		ImageButton btnDismiss = (ImageButton) layoutInfoBirthday2.findViewById(R.id.btn_info_finish);
		btnDismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutInfoBirthday2.setVisibility(View.INVISIBLE);
			}
		});

		gestureDetector2 = new GestureDetector(this, new GestureListener(layoutInfoBirthday2));
	}

	private void showInfo1() {
		// Both pages are made visible again, undoing an earlier Next tap. The touch listener then
		// forwards touches to gestureDetector1 for this overlay.
		layoutInfo2.setVisibility(View.VISIBLE);
		layoutInfo3.setVisibility(View.VISIBLE);
		layoutInfoBirthday1.setVisibility(View.VISIBLE);
		layoutInfoBirthday1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector1.onTouchEvent(event);
			}
		});
	}

	private void showInfo2() {
		// Shows the single page and routes touches on the overlay to gestureDetector2.
		layoutInfo1.setVisibility(View.VISIBLE);
		layoutInfoBirthday2.setVisibility(View.VISIBLE);
		layoutInfoBirthday2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector2.onTouchEvent(event);
			}
		});
	}
}
