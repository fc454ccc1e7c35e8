/*
 * Builds and returns the app's dialogs and popups: message, image, text, list, share, web and
 * text-input dialogs, plus NumberPicker pickers for dates, times, birthdays and teaching info.
 * Most dialogs start from createStyledDialog, and many are laid into the dialog_common frame by
 * showCustomViewDialog, which hides the title or button bar when their texts are empty and reports
 * a confirm tap as 0 and a cancel tap as 1 to a ButtonCallback. The date pickers are filled by the
 * fill*Picker helpers, whose picker values are Calendar fields (month index, day, hour, year)
 * except for minutes, which use an index into five-minute steps. No method here calls show(), so
 * callers must show the returned Dialog themselves or place the returned PopupWindow.
 */
package com.cyvorio.teacher.modules.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ListDataAdapter;
import com.solsabex.framework.app.fragment.ListDialogFragment.MenuItem;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.ToastHelper;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.database.bean.UserItem;
import com.cyvorio.teacher.base.util.FormatUtils;
import com.cyvorio.teacher.base.utils.ImageUtils;
import com.cyvorio.teacher.widgets.numberpicker.NumberPicker;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Covers the OnTouchListeners below that dismiss dialogs from a raw touch without calling
 * performClick.
 */
@SuppressLint("ClickableViewAccessibility")
public class DialogHelper {

	/**
	 * 调试信息对话框
	 */
	public static Dialog showDebugDialog(Context context, String title, String content) {
		Dialog retDialog = null;
		View dlgView = View.inflate(context, R.layout.dialog_debug, null);
		TextView contentTxt = (TextView) dlgView.findViewById(R.id.debug_txt);
		contentTxt.setText(content);

		// No title buttons or callback are passed, so the dialog closes only by a cancel, a touch
		// outside, or a touch that reaches its decor view listener.
		retDialog = showCustomViewDialog(context, dlgView, title, null, null, null);
		return retDialog;
	}


	/**
	 * 打开修改用户教学信息的选择对话框
	 */
	public static Dialog showTeachingInfoDialog(Context context, final TeachingInfoCallback callback) {
		Dialog retDialog = null;
		View dlgView = View.inflate(context, R.layout.regist_select_teachinginfo, null);
		final NumberPicker sectionPicker = (NumberPicker) dlgView.findViewById(R.id.select_section);
		final NumberPicker subjectPicker = (NumberPicker) dlgView.findViewById(R.id.select_subject);
		// Both pickers are filled before the dialog is built, so their ranges and labels are in
		// place when the confirm handler reads them.
		setupSectionAndSubjectPickers(sectionPicker, subjectPicker);
		// Only button 0 (确认) reports a choice; button 1 (取消) skips the callback. Both then dismiss
		// here, because showCustomViewDialog never dismisses on a button tap.
		retDialog = showCustomViewDialog(context, dlgView, "选择教学信息", "确认", "取消", new ButtonCallback() {
			@Override
			public void onButtonClick(Dialog dialog, int button) {
				switch (button) {
					case 0:
						String section = "";
						// The label shown decides: "初中" maps to "Middle" and "高中" to "High", both
						// in the two-entry fallback list and as the one entry of a stored section.
						if (sectionPicker.getDisplayedValues() != null) {
							int pos = sectionPicker.getValue();
							if ("初中".equals(sectionPicker.getDisplayedValues()[pos])) {
								section = "Middle";
							} else if ("高中".equals(sectionPicker.getDisplayedValues()[pos])) {
								section = "High";
							}
						}
						// The subject id is just the picker index as text. For example, picking 物理
						// at index 3 gives "3", and the name becomes the section label, a space
						// and the subject label: "初中 物理".
						String subjectId = subjectPicker.getValue() + "";
						StringBuilder builder = new StringBuilder();
						builder.append(sectionPicker.getDisplayedValues()[sectionPicker.getValue()]);
						builder.append(" ");
						builder.append(subjectPicker.getDisplayedValues()[subjectPicker.getValue()]);
						if (callback != null) {
							callback.onTeachingInfoSelected(section, subjectId, builder.toString());
						}

						break;
				}

				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		return retDialog;
	}

	/**
	 * 初始化学段和科目
	 */
	private static void setupSectionAndSubjectPickers(NumberPicker sectionPicker, NumberPicker subjectPicker) {
		List<String> sections = new ArrayList<String>();
		// UserCache supplies the current user. With no user, or a user whose section is empty, the
		// picker falls back to the two fixed labels.
		UserItem userItem = UserCache.getUser();
		if (userItem != null && !TextUtils.isEmpty(userItem.section)) {
			sections.add(QuestionTypeUtil.getSectionName(userItem.section));
		} else {
			sections.add("初中");
			sections.add("高中");
		}
		sectionPicker.setMinValue(0);
		// The maximum is size - 1 so that picker values index straight into the label array: one
		// stored section gives the range 0–0, and the fallback gives 0–1.
		sectionPicker.setMaxValue(sections.size() - 1);
		sectionPicker.setDisplayedValues(sections.toArray(new String[sections.size()]));

		setupSubjectPicker(subjectPicker);
	}

	private static void setupSubjectPicker(NumberPicker picker){
		List<String> subjects = subjects();
		// Ten labels give values 0–9, and each value doubles as the subject id sent to
		// TeachingInfoCallback. The picker opens on index 0 (数学).
		picker.setValue(0);
		picker.setMinValue(0);
		picker.setMaxValue(subjects.size() - 1, false);
		picker.setDisplayedValues(subjects.toArray(new String[subjects
				.size()]));
	}

	/** the subject picker's labels: a subject id is its index (0 数学 … 9 信息技术) */
	static List<String> subjects(){
		// A new list is built on each call, so a caller may change the returned list without
		// touching other pickers.
		List<String> subjects = new ArrayList<String>();
		subjects.add("数学");
		subjects.add("语文");
		subjects.add("英语");
		subjects.add("物理");
		subjects.add("化学");
		subjects.add("生物");
		subjects.add("历史");
		subjects.add("地理");
		subjects.add("政治");
		subjects.add("信息技术");
		return subjects;
	}
	
	/**
	 * 分配作业日期
	 *
	 * @param context
	 * @param timeMills
	 *            默认时间的时间戳（毫秒级）
	 * @param dateType
	 *            为 1、2、5 时选择月、日，否则选择时、分
	 * @param beginHour 开始小时
	 * @param endHour 结束小时
	 * @param callback
	 */
	public static Dialog showAssignDatePicker(Context context, long timeMills, int dateType, int beginHour, int endHour,
			final DateCallback callback) {
		// Two modes share one layout. When dateType is 1, 2 or 5, the pickers hold month and day.
		// For any other value, the month picker holds hours beginHour..endHour and the day picker
		// holds five-minute steps. Times go in and come out in milliseconds.
		Dialog retDialog = null;
		View dlgView = View.inflate(context, R.layout.dialog_assign_datapicker, null);
		final NumberPicker monthPicker = (NumberPicker) dlgView.findViewById(R.id.dialog_makehomework_month);
		final NumberPicker dayPicker = (NumberPicker) dlgView.findViewById(R.id.dialog_makehomework_day);
		// now stays fixed while the dialog is open; the title flips below count years from it.
		final Calendar now = Calendar.getInstance(Locale.getDefault());
		// The title opens on the year of the preset time (none: now).
		Calendar preset = Calendar.getInstance(Locale.getDefault());
		preset.setTimeInMillis(timeMills > 0 ? timeMills : now.getTimeInMillis());
		String presetYear = String.valueOf(preset.get(Calendar.YEAR));
		retDialog = createStyledDialog(context);
		View contentView = View.inflate(context, R.layout.dialog_common, null);
		Resources resources = BaseApp.getAppContext().getResources();
		int width = resources.getDisplayMetrics().widthPixels;
		// Horizontal padding scales with screen width. With widthPixels 1080 and dip2px(35f)
		// returning 105, hspacing is 1080 * 105 / 720 = 157. Multiplying before dividing keeps the
		// integer division from losing precision early.
		int hspacing = width * DensityUtils.dip2px(35f) / 720;
		contentView.setPadding(hspacing, 0, hspacing, 0);
		ViewGroup container = (ViewGroup) contentView.findViewById(R.id.dialog_common_container);
		container.addView(dlgView);
		retDialog.setContentView(contentView);
		contentView.findViewById(R.id.dialog_common_title_container);
		final TextView title = (TextView) contentView.findViewById(R.id.dialog_common_title);
		title.setText(presetYear + " 年");
		// A preset of zero or less falls back to the current time, the same fallback the title
		// year was taken from above.
		if (timeMills<=0){
			timeMills = System.currentTimeMillis();
		}
		if(dateType == 2||dateType == 1||dateType == 5){
			fillMonthPicker(monthPicker, timeMills, new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

					// Wrapping the month picker from December forward to January shows the year
					// after now, and wrapping from January back to December shows now's year. Only
					// those two years can appear, and the confirm handler reads the year back from
					// this title.
					if (oldVal ==monthPicker.getMinValue()  && newVal == monthPicker.getMaxValue()) {
						int currentYear = now.get(Calendar.YEAR) ;
						title.setText(String.valueOf(currentYear) + " 年");
					} else if (oldVal == monthPicker.getMaxValue() && newVal ==monthPicker.getMinValue()) {
						int nextYear = now.get(Calendar.YEAR) + 1;
						title.setText(String.valueOf(nextYear) + " 年");
					}
				}
			});
			fillDayPicker(dayPicker, timeMills);
		}else {
			// In this mode the month picker is reused for hours and the day picker for minutes, so
			// the confirm handler reads them as hour and minute.
			fillHourRangePicker(monthPicker, timeMills, beginHour, endHour);
			fillMinutePicker(dayPicker, timeMills);
		}
		// A touch outside the window cancels the dialog, and the cancel listener below then
		// dismisses it.
		retDialog.setCanceledOnTouchOutside(true);
		final Dialog dialog = retDialog;
		final View divider = contentView.findViewById(R.id.dialog_common_devider);
		// Dismisses on cancel. Any Throwable raised while dismissing is printed and swallowed
		// instead of propagating.
		dialog .setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface ditem) {
				try {
					ditem.dismiss();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
		if (dialog.getWindow() != null && dialog.getWindow().getDecorView() != null) {
			// Touches that reach the decor view's listener dismiss the dialog. Returning false
			// leaves the event unconsumed.
			dialog.getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent motionEvent) {
					try {
						dialog.dismiss();
					} catch (Throwable e) {
						e.printStackTrace();
					}
					return false;
				}
			});
		}
		// timeMills was reassigned above, so the anonymous listener needs this final copy to
		// capture it.
		final long finalTimeMills = timeMills;
		View.OnClickListener buttonListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With a null callback neither button reacts, not even cancel.
				if (callback != null && dialog != null) {
					switch (view.getId()){
						// Confirm reports the time but leaves the dialog open; the callback has to
						// dismiss it if needed.
						case R.id.dialog_common_confirm:
							// The result starts from the current moment, so any field not set
							// below keeps now's value. In date mode that includes the time of day;
							// in hour mode it includes today's date and the milliseconds.
							Calendar curCalendar = Calendar.getInstance();
							Calendar selectCalendar = Calendar.getInstance();
							selectCalendar.setTime(new Date(finalTimeMills));
							if (dateType == 2 || dateType == 1 || dateType ==5){
								// The year is the first space-separated token of the title, which
								// always has the form "<year> 年".
								int year = Integer.parseInt(title.getText().toString().trim().split(" ")[0]);
								// The day is pinned to 1 before the month changes. Otherwise, on
								// the 31st, moving to a 30-day month would make the lenient
								// calendar roll over into the following month.
								curCalendar.set(Calendar.DAY_OF_MONTH, 1);
								curCalendar.set(Calendar.YEAR,year);
								curCalendar.set(Calendar.MONTH, monthPicker.getValue());
								// The day picker always offers 1–31; a day past the month's end,
								// e.g. 31 in a 30-day month, is taken as the month's last day.
								curCalendar.set(Calendar.DAY_OF_MONTH, Math.min(dayPicker.getValue(), curCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
							}else{
								// fillHourRangePicker uses the hours themselves as picker values,
								// so the value is the hour. The minute is parsed from the label
								// text: index 3 shows "15" and sets minute 15.
								curCalendar.set(Calendar.HOUR_OF_DAY, monthPicker.getValue());
								curCalendar.set(Calendar.MINUTE,Integer.parseInt(dayPicker.getDisplayedValues()[dayPicker.getValue()]));
								curCalendar.set(Calendar.SECOND, 0);
							}
							// The reported value is epoch milliseconds.
							long time =curCalendar.getTime().getTime();
							if (callback != null) {
								callback.onDateSet(time);
							}
							break;
						case R.id.dialog_common_cancel:
							// Cancel dismisses only while the dialog is showing, so a second tap
							// does nothing.
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
							break;
						default:
							break;
					}
				}
			}
		};

		List<TextView> buttons = new ArrayList<TextView>();
		TextView confirm = (TextView) contentView.findViewById(R.id.dialog_common_confirm);
		if (!TextUtils.isEmpty("确定")) {
			confirm.setText("确定");
			confirm.setVisibility(View.VISIBLE);
			confirm.setOnClickListener(buttonListener);
			buttons.add(confirm);
		} else {
			confirm.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		}
		TextView button = (TextView) contentView.findViewById(R.id.dialog_common_cancel);
		if (!TextUtils.isEmpty("取消")) {
			button.setText("取消");
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(buttonListener);
			buttons.add(button);
		} else {
			button.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		}
		View buttonView = contentView
				.findViewById(R.id.dialog_common_opt_container);
		if (TextUtils.isEmpty("确定")
				&& TextUtils.isEmpty("取消")) {
			buttonView.setVisibility(View.GONE);
		}
		return retDialog;
	}

	/**
	 * 分配作业日期
	 *
	 * @param context
	 * @param oldDate
	 *            默认时间的时间戳（秒级）
	 * @param callback
	 */
	public static Dialog showDateTimePicker(final Context context, long oldDate, final DateCallback callback) {
		// A four-picker variant (month, day, hour, minute) that works in seconds: oldDate is epoch
		// seconds, and the confirmed time is reported in epoch seconds.
		Dialog retDialog = null;
		View dlgView = View.inflate(context, R.layout.dialog_datapicker, null);
		final NumberPicker minutePicker = (NumberPicker) dlgView.findViewById(R.id.dialog_makehomework_minute);
		final NumberPicker monthPicker = (NumberPicker) dlgView.findViewById(R.id.dialog_makehomework_month);
		final NumberPicker dayPicker = (NumberPicker) dlgView.findViewById(R.id.dialog_makehomework_day);
		final NumberPicker hourPicker = (NumberPicker) dlgView.findViewById(R.id.dialog_makehomework_hour);
		final Calendar now = Calendar.getInstance(Locale.getDefault());
		// The title opens on the year of the preset time (none: now).
		Calendar preset = Calendar.getInstance(Locale.getDefault());
		// The seconds value is multiplied by 1000 because Calendar works in milliseconds. A
		// non-positive oldDate falls back to now.
		preset.setTimeInMillis(oldDate > 0 ? oldDate * 1000 : now.getTimeInMillis());
		String presetYear = String.valueOf(preset.get(Calendar.YEAR));
		retDialog = createStyledDialog(context);
		View contentView = View.inflate(context, R.layout.dialog_common, null);
		Resources resources = BaseApp.getAppContext().getResources();
		int width = resources.getDisplayMetrics().widthPixels;
		int hspacing = width * DensityUtils.dip2px(35f) / 720;
		contentView.setPadding(hspacing, 0, hspacing, 0);
		ViewGroup container = (ViewGroup) contentView.findViewById(R.id.dialog_common_container);
		container.addView(dlgView);
		retDialog.setContentView(contentView);
		contentView.findViewById(R.id.dialog_common_title_container);
		final TextView title = (TextView) contentView.findViewById(R.id.dialog_common_title);
		title.setText(presetYear + " 年");
		// oldTime stays in seconds. The fill helpers below each get oldTime * 1000.
		long oldTime;
		if (oldDate<=0){
			oldTime = System.currentTimeMillis()/1000;
		}else {
			oldTime = oldDate;
		}
		// These month wraps flip the title year relative to now, the same way as in
		// showAssignDatePicker.
		fillMonthPicker(monthPicker, oldTime * 1000, new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

				if (oldVal ==monthPicker.getMinValue()  && newVal == monthPicker.getMaxValue()) {
					int currentYear = now.get(Calendar.YEAR) ;
					title.setText(String.valueOf(currentYear) + " 年");
				} else if (oldVal == monthPicker.getMaxValue() && newVal ==monthPicker.getMinValue()) {
					int nextYear = now.get(Calendar.YEAR) + 1;
					title.setText(String.valueOf(nextYear) + " 年");
				}
			}
		});
		fillDayPicker(dayPicker, oldTime * 1000);
		// Hour values run 0–23, and the preset hour is selected.
		fillHourPicker(hourPicker, oldTime * 1000);
		fillMinutePicker(minutePicker, oldTime * 1000);

		final Dialog dialog = retDialog;
		// A touch outside cancels the dialog, and the cancel listener then dismisses it.
		retDialog.setCanceledOnTouchOutside(true);
		final View divider = contentView.findViewById(R.id.dialog_common_devider);
		dialog .setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface ditem) {
				try {
					ditem.dismiss();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
		if (dialog.getWindow() != null && dialog.getWindow().getDecorView() != null) {
			dialog.getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent motionEvent) {
					try {
						dialog.dismiss();
					} catch (Throwable e) {
						e.printStackTrace();
					}
					return false;
				}
			});
		}
		View.OnClickListener buttonListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (callback != null && dialog != null) {
					switch (view.getId()){
						case R.id.dialog_common_confirm:


							Calendar calendar = Calendar.getInstance();
							// The year comes back out of the title text, the first token before "
							// 年".
							int year = Integer.parseInt(title.getText().toString().trim().split(" ")[0]);
							// Setting day 1 first stops a long current month from rolling the
							// calendar over when a shorter month is set.
							calendar.set(Calendar.DAY_OF_MONTH, 1);
							calendar.set(Calendar.YEAR,year );
							calendar.set(Calendar.MONTH, monthPicker.getValue());
							// Days 1–31 are offered for every month; a day past the month's end
							// is taken as the month's last day.
							calendar.set(Calendar.DAY_OF_MONTH, Math.min(dayPicker.getValue(), calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
							// fillHourPicker uses the hour of day itself as the value. The minute
							// comes from the label at the picker's index, for example index 11
							// gives "55".
							calendar.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
							calendar.set(Calendar.MINUTE,Integer.parseInt(minutePicker.getDisplayedValues()[minutePicker.getValue()]));
							calendar.set(Calendar.SECOND, 0);
							// A time before the current instant shows a toast and reports nothing.
							// The dialog stays open whether or not the time is accepted.
							if (calendar.getTime().getTime()<System.currentTimeMillis()){
								ToastHelper.showToast(context,"无法选择过去的时间");
							}else {
								// Dividing by 1000 gives epoch seconds and drops the leftover
								// milliseconds taken from now.
								long time =calendar.getTime().getTime()/1000;
								if (callback != null) {
									callback.onDateSet(time);
								}
							}


							break;
						case R.id.dialog_common_cancel:
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
							break;
						default:
							break;
					}
				}
			}
		};
		List<TextView> buttons = new ArrayList<TextView>();
		TextView confirm = (TextView) contentView.findViewById(R.id.dialog_common_confirm);
		if (!TextUtils.isEmpty("确定")) {
			confirm.setText("确定");
			confirm.setVisibility(View.VISIBLE);
			confirm.setOnClickListener(buttonListener);
			buttons.add(confirm);
		} else {
			confirm.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		}
		TextView button = (TextView) contentView.findViewById(R.id.dialog_common_cancel);
		if (!TextUtils.isEmpty("取消")) {
			button.setText("取消");
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(buttonListener);
			buttons.add(button);
		} else {
			button.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		}
		View buttonView = contentView
				.findViewById(R.id.dialog_common_opt_container);
		if (TextUtils.isEmpty("确定")
				&& TextUtils.isEmpty("取消")) {
			buttonView.setVisibility(View.GONE);
		}
		return retDialog;
	}




	/**
	 * 选择生日
	 * @param context 上下文
	 * @param oldDate 默认日期 时间戳（秒级）
	 * @param callback 确认完成后的回调
	 * @return 弹出的对话框
	 */
	public static Dialog showBirthdayPicker(Context context,long oldDate, final DateCallback callback){
		Dialog retDialog = null;
		View dlgView = View.inflate(context, R.layout.dialog_datapicker_birthday, null);
		final NumberPicker yearPicker = (NumberPicker) dlgView.findViewById(R.id.dialog_makehomework_year);
		final NumberPicker monthPicker = (NumberPicker) dlgView.findViewById(R.id.dialog_makehomework_month);
		final NumberPicker dayPicker = (NumberPicker) dlgView.findViewById(R.id.dialog_makehomework_day);
		// Only exactly 0 counts as "no date" and becomes the current time in seconds.
		if (oldDate==0){
			oldDate = System.currentTimeMillis()/1000;
		}
		// The year picker runs from 1925 to the current year, and its values are the years
		// themselves.
		fillYearPicker(yearPicker, oldDate*1000);
		// A null listener is passed because this dialog has no year title to flip; the separate
		// year picker holds the year.
		fillMonthPicker(monthPicker, oldDate*1000,null);
		fillDayPicker(dayPicker, oldDate*1000);

		retDialog = showCustomViewDialog(context, dlgView, "选择日期", "确定", "取消", new ButtonCallback() {
			@Override
			public void onButtonClick(Dialog dialog, int button) {
				if (button == 0) {
					Calendar calendar = Calendar.getInstance();
					// The year, month index and day picker values go straight into their Calendar
					// fields. Hour, minute and second keep the current time of day.
					calendar.set(Calendar.YEAR,yearPicker.getValue() );
					calendar.set(Calendar.MONTH, monthPicker.getValue());
					calendar.set(Calendar.DAY_OF_MONTH, dayPicker.getValue());
					// The birthday is reported in epoch seconds.
					long time =calendar.getTime().getTime()/1000;
					if (callback != null) {
						callback.onDateSet(time);
					}
				}

				// Both buttons end by dismissing the dialog, after a confirm has been reported.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}

		});

		return retDialog;
	}

	private static void fillYearPicker(NumberPicker picker, long oldTime) {
		Calendar calendar = Calendar.getInstance();
		int endyear = calendar.get(calendar.YEAR);
		// The lower bound is fixed at 1925 and the upper bound is the current year. Value v shows
		// label years[v - 1925], so the label count matches the range.
		int beginyear = 1925;
		picker.setMinValue(beginyear);
		picker.setMaxValue(endyear);
		List<String> years = new ArrayList<String>();
		for (int i = beginyear; i <= endyear; i++) {
			years.add("" + i);
		}
		picker.setDisplayedValues(years.toArray(new String[years.size()]));
		calendar.setTimeInMillis(oldTime);
		// The preset's year becomes the initial selection.
		picker.setValue(calendar.get(Calendar.YEAR));
	}

	private static void fillMonthPicker(NumberPicker picker, long oldTime,NumberPicker.OnValueChangeListener listener) {
		Calendar calendar = Calendar.getInstance();
		// The minimum and maximum MONTH of the default calendar give the range, 0–11 for a
		// Gregorian calendar. Picker values therefore equal Calendar month indexes and can be set
		// back unchanged on confirm.
		int beginmonth = calendar.getMinimum(Calendar.MONTH);
		int endmonth = calendar.getMaximum(Calendar.MONTH);
		picker.setMinValue(beginmonth);
		picker.setMaxValue(endmonth);
		List<String> months = new ArrayList<String>();
		for (int i = beginmonth; i <= endmonth; i++) {
			NumberFormat nf = new DecimalFormat("00");
			// Labels are 1-based and padded to two digits: index 0 shows "01月" and index 11 shows
			// "12月".
			months.add(nf.format(i + 1) + "月");
		}
		picker.setDisplayedValues(months.toArray(new String[months.size()]));
		Date date = new Date(oldTime);
		calendar.setTime(date);
		// The preset month index becomes the selection. The optional listener is attached
		// afterwards, and null is allowed.
		picker.setValue(calendar.get(Calendar.MONTH));
		picker.setOnValueChangedListener(listener);
	}

	private static void fillDayPicker(NumberPicker picker, long oldTime) {
		Calendar calendar = Calendar.getInstance();
		int beginday = calendar.getMinimum(Calendar.DAY_OF_MONTH);
		// getMaximum gives the largest day of any month, 31, so every month is offered 1–31 no
		// matter which month is picked.
		int endday = calendar.getMaximum(Calendar.DAY_OF_MONTH);
		picker.setMinValue(beginday);
		picker.setMaxValue(endday);
		List<String> days = new ArrayList<String>();
		for (int i = beginday; i <= endday; i++) {
			NumberFormat nf = new DecimalFormat("00");
			days.add(nf.format(i) + "日");
		}
		picker.setDisplayedValues(days.toArray(new String[days.size()]));
		Date date = new Date(oldTime);
		calendar.setTime(date);
		// The day of the preset time becomes the selection.
		picker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
	}

	private static void fillHourRangePicker(NumberPicker picker, long oldTime, int beginhour, int endhour) {
		Calendar calendar = Calendar.getInstance();
		// The picker values are the hours themselves. For example, beginhour 8 and endhour 22 give
		// 15 labels, "08" to "22", and value 8 shows "08".
		picker.setMinValue(beginhour);
		picker.setMaxValue(endhour);
		List<String> times = new ArrayList<String>();
		for (int i = beginhour; i <= endhour; i++) {
			NumberFormat nf = new DecimalFormat("00");
			times.add(nf.format(i));
		}
		picker.setDisplayedValues(times.toArray(new String[times.size()]));
		Date date = new Date(oldTime);
		calendar.setTime(date);
		// The preset's hour of day becomes the selection.
		picker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
	}

	private static void fillHourPicker(NumberPicker picker, long oldTime) {
		Calendar calendar = Calendar.getInstance();
		// The full day, 0–23, with labels "00" to "23".
		int beginhour = calendar.getMinimum(Calendar.HOUR_OF_DAY);
		int endhour = calendar.getMaximum(Calendar.HOUR_OF_DAY);
		picker.setMinValue(beginhour);
		picker.setMaxValue(endhour);
		List<String> times = new ArrayList<String>();
		for (int i = beginhour; i <= endhour; i++) {
			NumberFormat nf = new DecimalFormat("00");
			times.add(nf.format(i));
		}
		picker.setDisplayedValues(times.toArray(new String[times.size()]));
		Date date = new Date(oldTime);
		calendar.setTime(date);
		picker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
	}

	private static void fillMinutePicker(NumberPicker picker, long oldTime) {
		Calendar calendar = Calendar.getInstance();
		int beginMinute = calendar.getMinimum(Calendar.MINUTE);
		int endMinute = calendar.getMaximum(Calendar.MINUTE);
		int minValue = 0;
		// Twelve five-minute slots are indexed 0–11. The picker value is a slot index, not a
		// minute, so callers parse the label text to get the minute.
		int maxValue = 11;
		picker.setMinValue(minValue);
		picker.setMaxValue(maxValue);
		Date date = new Date(oldTime);
		calendar.setTime(date);
		List<String> times = new ArrayList<String>();
		times.add("00");
		times.add("05");
		times.add("10");
		times.add("15");
		times.add("20");
		times.add("25");
		times.add("30");
		times.add("35");
		times.add("40");
		times.add("45");
		times.add("50");
		times.add("55");
		picker.setDisplayedValues(times.toArray(new String[times.size()]));
		// The preset minute rounds up to the next slot. Minute 12 selects index 3 ("15"), an exact
		// 10 stays at index 2 ("10"), and 0 or 56–59 select index 0 ("00").
		int oldMinute = calendar.get(Calendar.MINUTE);
		if (oldMinute > 0 && oldMinute <= 5) {
			picker.setValue(1);
		} else if (oldMinute > 5 && oldMinute <= 10) {
			picker.setValue(2);
		} else if (oldMinute > 10 && oldMinute <= 15) {
			picker.setValue(3);
		} else if (oldMinute > 15 && oldMinute <= 20) {
			picker.setValue(4);
		} else if (oldMinute > 20 && oldMinute <= 25) {
			picker.setValue(5);
		} else if (oldMinute > 25 && oldMinute <= 30) {
			picker.setValue(6);
		} else if (oldMinute > 30 && oldMinute <= 35) {
			picker.setValue(7);
		} else if (oldMinute > 35 && oldMinute <= 40) {
			picker.setValue(8);
		} else if (oldMinute > 40 && oldMinute <= 45) {
			picker.setValue(9);
		} else if (oldMinute > 45 && oldMinute <= 50) {
			picker.setValue(10);
		} else if (oldMinute > 50 && oldMinute <= 55) {
			picker.setValue(11);
		} else if (oldMinute > 55 && oldMinute <= 60) {
			picker.setValue(0);
		} else {
			picker.setValue(0);
		}
	}

	/**
	 * 
	 * 显示消息对话框
	 * @param title
	 *            标题内容
	 * @param titleGravity
	 *            标题的对齐方式，具体参考：Gravity: CENTER，LEFT等
	 * @param buttonConfirm
	 *            确定按钮的内容
	 * @param buttonCancel
	 *            取消按钮的内容
	 * @param msg
	 *            消息内容
	 * @param msgGravity 消息内容对齐方式，具体参考：Gravity: CENTER，LEFT等
	 * 
	 * @param l
	 *            两个按钮自定义的监听器
	 */
	public static Dialog showMessageDialogWithGravity(Context context,
													  String title, int titleGravity, String buttonConfirm, String buttonCancel,
													  String msg, int msgGravity, ButtonCallback l) {
		// Passes icon 0, which leaves the layout's icon image untouched.
		return showMessageDialogFull(context, 0, title, titleGravity,
				buttonConfirm, buttonCancel, msg, msgGravity, l);
	}

	public static Dialog showMessageDialogWithIcon(Context context, int icon,
												   String title, String msg, String buttonCancel, String buttonConfirm,
												   ButtonCallback l) {
		// The argument order differs from showMessageDialogFull: cancel text comes before confirm
		// text. Both title and message are centred.
		return showMessageDialogFull(context, icon, title, Gravity.CENTER,
				buttonConfirm, buttonCancel, msg, Gravity.CENTER, l);
	}
	
	/**
	 * Lays out dialog_new_message with padding on all four sides. The title, the message and each
	 * button are hidden when their text is empty, and the whole button bar is hidden when both
	 * button texts are empty. Taps go to callback as 0 for confirm and 1 for cancel, and the
	 * dialog is not dismissed on a tap, so the callback must do it.
	 */
	public static Dialog showMessageDialogFull(Context context, int icon,
			String title, int titleGravity, String buttonConfirm,
			String buttonCancel, String msg, int msgGravity, ButtonCallback callback) {
		// 初始化对象
		Dialog retDialog = createStyledDialog(context);
		
		View dlgView = View.inflate(context, R.layout.dialog_new_message, null);
		// Same width-scaled padding as the pickers: 1080 px wide with dip2px(35f) = 105 gives 157
		// px on every side.
		int hspacing = BaseApp.getAppContext().getResources().getDisplayMetrics().widthPixels * DensityUtils.dip2px(35f) / 720;
		dlgView.setPadding(hspacing, hspacing, hspacing, hspacing);
		retDialog.setContentView(dlgView);

		final Dialog dialog = retDialog;

		TextView titleText = (TextView) dlgView.findViewById(R.id.dialog_message_title);

		// 设置标题，如果为空，则GONE
		if (TextUtils.isEmpty(title)) {
			titleText.setVisibility(View.GONE);
		} else {
			titleText.setText(title);
			// also set the title text Gravity
			if (titleGravity != 0) {
				titleText.setGravity(titleGravity);
			}
		}
		
		TextView msgTxt = (TextView) dlgView.findViewById(R.id.dialog_message_msg);
		if (TextUtils.isEmpty(msg)) {
			msgTxt.setVisibility(View.GONE);
		} else {
			msgTxt.setText(msg);
			if (msgGravity != 0) {
				msgTxt.setGravity(msgGravity);
			}
		}

		// Icon 0 skips setting the image, leaving whatever the layout shows.
		if (icon != 0) {
			ImageView iconView = (ImageView) dlgView.findViewById(R.id.dialog_message_icon);
			iconView.setImageResource(icon);
		}
		// A touch outside cancels the dialog, and the cancel listener then dismisses it.
		retDialog.setCanceledOnTouchOutside(true);
		retDialog .setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface ditem) {
				try {
					ditem.dismiss();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
		if (retDialog.getWindow() != null && retDialog.getWindow().getDecorView() != null) {
			retDialog.getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent motionEvent) {
					try {
						dialog.dismiss();
					} catch (Throwable e) {
						e.printStackTrace();
					}
					return false;
				}
			});
		}
		View.OnClickListener buttonListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null callback leaves both buttons inert.
				if (callback != null && dialog != null) {
					switch (v.getId()) {
					case R.id.dialog_message_button_cancel:
						callback.onButtonClick(dialog, 1);
						break;
					case R.id.dialog_message_button_confirm:
						callback.onButtonClick(dialog, 0);
						break;
					}
				}
			}
		};

		List<TextView> buttons = new ArrayList<TextView>();

		TextView button = (TextView) dlgView.findViewById(R.id.dialog_message_button_confirm);
		if (!TextUtils.isEmpty(buttonConfirm)) {
			button.setText(buttonConfirm);
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(buttonListener);
			buttons.add(button);
		} else {
			button.setVisibility(View.GONE);
		}
		
		button = (TextView) dlgView.findViewById(R.id.dialog_message_button_cancel);
		if (!TextUtils.isEmpty(buttonCancel)) {
			button.setText(buttonCancel);
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(buttonListener);
			buttons.add(button);
		} else {
			button.setVisibility(View.GONE);
		}

		View buttonView = dlgView.findViewById(R.id.dialog_message_button_layout);
		// With no button text at all, the empty button row is hidden as well.
		if (TextUtils.isEmpty(buttonConfirm) && TextUtils.isEmpty(buttonCancel)) {
			buttonView.setVisibility(View.GONE);
		}
		
		return retDialog;
	}
	
	/**
	 * Like showMessageDialogFull but with an image on top: bgIcon 0 hides the image. Note the
	 * argument order, cancel text before confirm text. Taps report 0 for confirm and 1 for cancel,
	 * and the callback must dismiss.
	 */
	public static Dialog showImageDialog(Context context, int bgIcon, String title,
									String desc, String buttonCancel, String buttonConfirm, ButtonCallback callback) {
		// 初始化对象
		Dialog retDialog = createStyledDialog(context);
		
		View dlgView = View.inflate(context, R.layout.dialog_common_has_img, null);
		// Padding is width-scaled on all four sides: 1080 * 105 / 720 = 157 px when dip2px(35f) is
		// 105.
		int hspacing = BaseApp.getAppContext().getResources().getDisplayMetrics().widthPixels * DensityUtils.dip2px(35f) / 720;
		dlgView.setPadding(hspacing, hspacing, hspacing, hspacing);
		retDialog.setContentView(dlgView);
		ImageView imageView = (ImageView) dlgView.findViewById(R.id.dialog_common_image);
		if(bgIcon != 0){
			imageView.setImageResource(bgIcon);
		} else  {
			imageView.setVisibility(View.GONE);
		}
		TextView titleText = (TextView) dlgView.findViewById(R.id.dialog_common_title);
		if (TextUtils.isEmpty(title)) {
			titleText.setVisibility(View.GONE);
		} else {
			titleText.setText(title);
		}
		
		TextView descView = (TextView) dlgView.findViewById(R.id.dialog_common_desc);
		if (TextUtils.isEmpty(desc)) {
			descView.setVisibility(View.GONE);
		} else {
			descView.setText(desc);
		}
		
		final Dialog dialog = retDialog;
		retDialog.setCanceledOnTouchOutside(true);
		retDialog .setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface ditem) {
				try {
					ditem.dismiss();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
		if (retDialog .getWindow() != null && retDialog.getWindow().getDecorView() != null) {
			retDialog.getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent motionEvent) {
					try {
						dialog.dismiss();
					} catch (Throwable e) {
						e.printStackTrace();
					}
					return false;
				}
			});
		}
		View.OnClickListener buttonListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both buttons only forward to the callback, and nothing happens when the callback
				// is null.
				if (callback != null && dialog != null) {
					switch (v.getId()) {
					case R.id.dialog_button_cancel:
						callback.onButtonClick(dialog, 1);
						break;
					case R.id.dialog_button_confirm:
						callback.onButtonClick(dialog, 0);
						break;
					}
				}
			}
		};

		TextView button = (TextView) dlgView.findViewById(R.id.dialog_button_confirm);
		if (!TextUtils.isEmpty(buttonConfirm)) {
			button.setText(buttonConfirm);
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(buttonListener);
		} else {
			button.setVisibility(View.GONE);
		}
		
		button = (TextView) dlgView.findViewById(R.id.dialog_button_cancel);
		if (!TextUtils.isEmpty(buttonCancel)) {
			button.setText(buttonCancel);
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(buttonListener);
		} else {
			button.setVisibility(View.GONE);
		}
		View buttonView = dlgView.findViewById(R.id.dialog_button_layout);
		// When both button texts are empty, the button row is hidden.
		if (TextUtils.isEmpty(buttonConfirm) && TextUtils.isEmpty(buttonCancel)) {
			buttonView.setVisibility(View.GONE);
		}
		
		return retDialog;
	}

	public static Dialog showTextDialog(Context context, String title,
			String buttonConfirm, String buttonCancel, String txt,
			ButtonCallback l) {
		Dialog retDialog = null;
		// A null context builds nothing and returns null, so callers must check the result before
		// showing it.
		if (context != null) {
			View dlgView = View.inflate(context, R.layout.dialog_message, null);
			TextView txtView = (TextView) dlgView.findViewById(R.id.dialog_message_txt);
			// The text goes into dialog_message's text view, and that view is wrapped in the
			// common frame with the given title and buttons.
			txtView.setText(txt);

			retDialog = showCustomViewDialog(context, dlgView, title, buttonConfirm, buttonCancel, l);
		}
		return retDialog;
	}

	/**
	 * Builds a full-screen popup listing options, in which the row at index filterType shows a
	 * check mark and the main app colour. Row taps go to clickListener, and taps on the popup's
	 * root view go to onClickListener.
	 */
	public static PopupWindow showFilterPopup(Context context, final int filterType, final List<String> options, AdapterView.OnItemClickListener clickListener, final View.OnClickListener onClickListener) {

		View dlgView = View.inflate(context, R.layout.dialog_classpart_filter_pop, null);
		ListView filterList = (ListView) dlgView.findViewById(R.id.dialog_paper_filter_list);
		ListDataAdapter<String> adapter = new ListDataAdapter<String>(context) {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				FilterItemHolder holder;
				// Rows are recycled. A new row gets a holder in its tag, and a reused row takes
				// its holder back from that tag.
				if (view == null) {
					view = View.inflate(context, R.layout.dialog_paper_filter_item, null);
					holder = new FilterItemHolder();
					holder.name = (TextView) view.findViewById(R.id.paper_filter_item_name);
					holder.select = (ImageView) view.findViewById(R.id.paper_filter_item_select);
					view.setTag(holder);
				} else {
					holder = (FilterItemHolder) view.getTag();
				}

				String name = getItem(position);
				holder.name.setText(name);

				// Every row sets both colour and check visibility, so a recycled row never keeps
				// the selected look of an earlier position.
				if(position == filterType){
					holder.select.setVisibility(View.VISIBLE);
					holder.name.setTextColor(context.getResources().getColor(R.color.color_main_app));
				}else{
					holder.name.setTextColor(context.getResources().getColor(R.color.color_text_main));
					holder.select.setVisibility(View.GONE);
				}
				return view;
			}

			class FilterItemHolder {
				TextView name;
				ImageView select;
			}
		};
		adapter.setItems(options);
		filterList.setAdapter(adapter);
		filterList.setOnItemClickListener(clickListener);

		dlgView.setOnClickListener(onClickListener);
		// The popup fills its parent and takes focus, so back presses and outside touches reach it
		// rather than the window below.
		PopupWindow popupWindow = new PopupWindow(dlgView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so that setOutsideTouchable can dismiss the popup when the
		// touch lands outside it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// The dimming animation style is applied when the popup shows.
		popupWindow.setAnimationStyle(R.style.PopupWindowDialogWithDim);
		return popupWindow;
	}

	public static Dialog showListDialog(Context context, String title,
			List<MenuItem> items, AdapterView.OnItemClickListener l) {
		// A plain list inside the common frame, with no buttons. Item taps go to l, which has to
		// dismiss the dialog itself.
		View dlgView = View.inflate(context, R.layout.dialog_common_list, null);
		ListView listView = (ListView) dlgView.findViewById(R.id.dialog_common_list);
		ListItemAdapter adapter = new ListItemAdapter(context);
		adapter.setItems(items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(l);
		return showCustomViewDialog(context, dlgView, title, null, null, null);
	}


	public static Dialog showVirtualKeyDialog(Activity activity, final int resId,final int upHeight,final int imageHeight, final View.OnClickListener listener){
		final Dialog dialog;
		View dlgView ;
		// An upHeight of 0 uses the newer layout: only the main image height is set, and resId is
		// shown in the upper image.
		if (upHeight==0) {
			dlgView= View.inflate(activity, R.layout.dialog_virtual_layout_new, null);
			ImageView imageView = (ImageView) dlgView.findViewById(R.id.virtual_image);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
			params.height = imageHeight;
			imageView.setLayoutParams(params);
			ImageView topView = (ImageView) dlgView.findViewById(R.id.virtual_image_text_up);
			topView.setImageResource(resId);
		}else {
			// With upHeight set, both image heights are forced, and resId goes into the lower
			// image only when it is non-zero.
			dlgView= View.inflate(activity, R.layout.dialog_virtual_layout, null);
			ImageView imageView = (ImageView) dlgView.findViewById(R.id.virtual_image);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.height = imageHeight;
			imageView.setLayoutParams(params);
			ImageView upView = (ImageView) dlgView.findViewById(R.id.virtual_image_text_up);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params2.height = upHeight;
			upView.setLayoutParams(params2);
			ImageView downView = (ImageView) dlgView.findViewById(R.id.virtual_image_text_down);
			if (resId!=0){
				downView.setImageResource(resId);
			}
		}

		// Built directly with the VirtualDialog style, not through createStyledDialog, so neither
		// the translucent status flag nor DialogAnim applies here.
		dialog = new Dialog(activity,R.style.VirtualDialog);
		dialog.setContentView(dlgView);

		// Any tap on the root view dismisses first and then forwards the click to listener, when
		// there is one.
		dlgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener!=null){
					listener.onClick(v);
				}
			}
		});

		return dialog;
	}

	/**
	 * 显示带列表的popup
	 * @param context
	 * @param width
	 * @param items
	 * @param l
	 */
	public static PopupWindow showPopupList(Context context, int width, List<MenuItem> items, AdapterView.OnItemClickListener l){
		PopupWindow popupWindow;

		View dlgView = View.inflate(context,R.layout.dialog_popup_list, null);
		ListView listView = (ListView) dlgView.findViewById(R.id.dialog_popup_list);
		// Reuses ListItemAdapter's binding but with the popup's own row layout, through the
		// getLayoutRes override.
		ListItemAdapter adapter = new ListItemAdapter(context){
			@Override
			public int getLayoutRes() {
				return R.layout.dialog_popup_list_item;
			}
		};
		adapter.setItems(items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(l);

		// The popup has a fixed width and wraps its content in height. It is focusable so that
		// outside touches and back can close it.
		popupWindow = new PopupWindow(dlgView,width , ViewGroup.LayoutParams.WRAP_CONTENT,true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.PopuplistAnimation);
		return popupWindow;
	}

	public static Dialog showActivityImageDialog(Activity activity, String imageUrl, final View.OnClickListener listener, final ImageLoadCallback callback){
		View dlgView = View.inflate(activity, R.layout.dialog_activity, null);
		final Dialog retDialog = createStyledDialog(activity);
		retDialog.setContentView(dlgView);
		// Cannot be closed by touching outside; only the delete view closes it.
		retDialog .setCanceledOnTouchOutside(false);
		final ImageView imageView = (ImageView) dlgView.findViewById(R.id.dialog_activity_img);
		// The image arrives through ImageLoader's listener and is not set when the bitmap is null.
		ImageLoader.getInstance().loadImage(imageUrl, "", new ImageLoader.ImageLoadListener() {
			@Override
			public void onLoadComplete(String url, Bitmap bitmap, Object attach) {
				if (bitmap!=null) {
					// The target width is 85% of the screen width, capped at 1200 px, and the
					// height keeps the aspect ratio. On a 1080 px screen the width is 918, so a
					// 600×800 bitmap is scaled to 918×1224.
					int width = (int) (DensityUtils.getScreenWidth(activity)*0.85f);
					width = (width>1200)?1200:width;
					Bitmap scaledBitmap = ImageUtils.scaleBitmap(bitmap,width,bitmap.getHeight()*width/bitmap.getWidth());
					if (scaledBitmap!=null && !scaledBitmap.isRecycled()) {
						imageView.setImageBitmap(scaledBitmap);
						// The callback runs only after a scaled bitmap has actually been placed in
						// the view.
						if (callback!=null){
							callback.onImageLoaded();
						}
					}
				}
			}
		});
		// Taps on the image itself go to listener, which decides whether to dismiss.
		imageView.setOnClickListener(listener);
		dlgView.findViewById(R.id.dialog_activity_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logs the close event through StatisticsHelper before dismissing.
				StatisticsHelper.onEvent("b_activity_dialog_close",null);
				retDialog.dismiss();
			}
		});
		return retDialog;

	}


	public static Dialog showShareDialog(Activity activity, List<MenuItem> items, int buttonVisible, final ButtonCallback callback, AdapterView.OnItemClickListener l){

		View dlgView = View.inflate(activity, R.layout.dialog_share_gridview, null);
		final Dialog retDialog = createStyledDialog(activity);
		retDialog.setContentView(dlgView);
		// An outside touch cancels the dialog. Unlike the other dialogs, no cancel listener is
		// installed here.
		retDialog .setCanceledOnTouchOutside(true);
		if(retDialog.getWindow() != null && retDialog.getWindow().getDecorView() != null){
			// Touches reaching the decor view's listener dismiss the dialog, and returning false
			// leaves the event unconsumed.
			retDialog.getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					try{
						retDialog.dismiss();
					}catch (Throwable th){
						th.printStackTrace();
					}
					return false;
				}
			});
		}

		final Dialog dialog = retDialog;


		View.OnClickListener buttonListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Confirm reports 0 and cancel reports 1. Neither dismisses, and both do nothing
				// when the callback is null.
				if(callback != null && dialog != null){
					switch (v.getId()){
						case R.id.dialog_share_confirm :
							callback.onButtonClick(dialog,0);
							break;
						case R.id.dialog_share_cancel :
							callback.onButtonClick(dialog,1);
							break;
					}
				}
			}
		};

		GridView gridView = (GridView) dlgView.findViewById(R.id.dialog_share_gridview);
		TextView positiveButton = (TextView) dlgView.findViewById(R.id.dialog_share_confirm);
		TextView cancelButton = (TextView) dlgView.findViewById(R.id.dialog_share_cancel);
		positiveButton.setOnClickListener(buttonListener);
		cancelButton.setOnClickListener(buttonListener);

		// buttonVisible goes straight to setVisibility, so it must be View.VISIBLE, INVISIBLE or
		// GONE.
		dlgView.findViewById(R.id.dialog_share_button).setVisibility(buttonVisible);

		ListDataAdapter<MenuItem> adapter = new ListDataAdapter<MenuItem>(activity){
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				MenuItem item = getItem(position);

				// Each grid cell is a new TextView built on every call, with the icon above the
				// title. Views are not recycled.
				TextView textView = new TextView(activity);

				textView.setText(item.title);
				textView.setTextSize(10f);
				textView.setTextColor(Color.parseColor("#525252"));

				Drawable drawable = activity.getResources().getDrawable(item.icon);
				// setCompoundDrawables uses the drawable's own bounds, so the bounds are set to
				// its intrinsic minimum size first; without them the icon would not be drawn.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				textView.setCompoundDrawables(null, drawable, null, null);
				textView.setGravity(Gravity.CENTER);
				textView.setCompoundDrawablePadding(DensityUtils.dip2px(7f));
				return textView;
			}
		};


		adapter.setItems(items);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(l);
		return retDialog;
	}


	public static Dialog showClassTransferDialog(final Context context, String numberClass, String buttonCancel, String buttonConfirm, String title, int resid, ButtonCallback callback){

		// 初始化对象

		View dlgView = View.inflate(context, R.layout.dialog_class_transfer_tips, null);

		// Padding is width-scaled on the left and right only, with no top or bottom padding.
		int hspacing = BaseApp.getAppContext().getResources().getDisplayMetrics().widthPixels * DensityUtils.dip2px(35f) / 720;
		dlgView.setPadding(hspacing, 0, hspacing, 0);
		Dialog retDialog = createStyledDialog(context);
		retDialog.setContentView(dlgView);
		// The dialog cannot be dismissed by an outside touch; only the buttons reach the callback.
		retDialog .setCanceledOnTouchOutside(false);
		final View divider = dlgView.findViewById(R.id.dialog_common_devider);
		TextView titleText = (TextView) dlgView.findViewById(R.id.dialog_correct_title);
		if (TextUtils.isEmpty(numberClass)) {
			titleText.setText(title);
		} else {
			// The first match of numberClass in title is coloured with the app's main colour.
			// title must contain numberClass, because indexOf returns -1 when it doesn't, and
			// setSpan then throws IndexOutOfBoundsException.
			SpannableString spannable = new SpannableString(title);
			int start = title.indexOf(numberClass);
			ForegroundColorSpan highlightSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.color_main_app));
			spannable.setSpan(highlightSpan, start , start + numberClass.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			titleText.setText(spannable);
		}

		ImageView imageView = (ImageView) dlgView.findViewById(R.id.dialog_title_icon);
		// resid is always set, so the caller must pass a valid drawable.
		imageView.setImageResource(resid);

		final Dialog dialog = retDialog;

		View.OnClickListener buttonListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps report 0 for the view with id dialog_common_confirm and 1 for
				// dialog_common_cancel. Nothing dismisses the dialog unless the callback does.
				if (callback != null && dialog != null) {
					switch (v.getId()) {
						case R.id.dialog_common_cancel:
							callback.onButtonClick(dialog, 1);
							break;
						case R.id.dialog_common_confirm:
							callback.onButtonClick(dialog, 0);
							break;
					}
				}
			}
		};


		List<TextView> buttons = new ArrayList<TextView>();
		TextView button = (TextView) dlgView.findViewById(R.id.dialog_common_confirm);
		if (!TextUtils.isEmpty(buttonCancel)) {
			button.setText(buttonCancel);
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(buttonListener);
			buttons.add(button);
		} else {
			button.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		}
		button = (TextView) dlgView.findViewById(R.id.dialog_common_cancel);
		if (!TextUtils.isEmpty(buttonConfirm)) {
			button.setText(buttonConfirm);
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(buttonListener);
			buttons.add(button);
		} else {
			button.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		}

		View buttonView = dlgView.findViewById(R.id.dialog_common_opt_container);
		// When both texts are empty, the button row is hidden too.
		if (TextUtils.isEmpty(buttonCancel) && TextUtils.isEmpty(buttonConfirm)) {
			buttonView.setVisibility(View.GONE);
		}

		return retDialog;


	}



	public static Dialog showFillBlankDialog(Activity activity, String title,
                                             String buttonConfirm, String buttonCancel, String hintStr, int inputType, InputCallback callback) {
		View dlgView = View.inflate(activity, R.layout.dialog_fill_black, null);
		final EditText input = (EditText) dlgView.findViewById(R.id.result_text);
		// An inputType of -1 keeps the type set in the layout.
		if (inputType != -1)
			input.setInputType(inputType);
		// TYPE_TEXT_VARIATION_PASSWORD alone is only a variation with no input class, so
		// TYPE_CLASS_TEXT is added to make the field a masked text field.
		if (inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD)
			input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// Clears focus and hides the keyboard, so the dialog opens without the soft input raised.
		input.clearFocus();
		DensityUtils.hideSoftInput(activity);
		if (!TextUtils.isEmpty(hintStr)) {
			input.setHint(hintStr);
		}
		input.setHintTextColor(Color.parseColor("#c6c6c6"));

		Dialog dialog = showCustomViewDialog(activity, dlgView, title, buttonConfirm, buttonCancel, new ButtonCallback() {
			@Override
			public void onButtonClick(Dialog dialog, int button) {
				// Button 0 counts as confirmed. Any other button reports confirmed as false, but
				// still reports the text.
				boolean confirmed = false;
				if (button == 0) {
					confirmed = true;
				}

				if (callback != null) {
					// The trimmed text is reported, and the dialog is not dismissed; the callback
					// decides whether to close it, for example after checking the input.
					callback.onInputConfirmed(dialog, confirmed, input.getText()
							.toString().trim());
				}
			}
		});

		// The soft keyboard is hidden again on every dismissal, however the dialog closes.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				DensityUtils.hideSoftInput(activity);
			}
		});
		return dialog;
	}

	/**
	 * Receives the dialog, whether confirm was tapped, and the entered text.
	 */
	public interface InputCallback {

		/**
		 * 输入框内容确认的回调，当前event为用户输入的内容。
		 * 
		 * @param dialog
		 *            弹出的对话框
		 * @param confirmed
		 *            是否点击了确认
		 * @param content
		 *            用户输入的内容
		 */
		void onInputConfirmed(Dialog dialog, boolean confirmed, String content);
	}

	/**
	 * Each row is inflated anew with no view recycling, which is why the ViewHolder lint warning
	 * is suppressed.
	 */
	@SuppressLint("ViewHolder")
	public static PopupWindow showClassSelectPopup(final Context context, final int selectPosition, List<MenuItem> items, AdapterView.OnItemClickListener l, View.OnClickListener onClickListener) {
		PopupWindow popupWindow;

		View dlgView = View.inflate(context, R.layout.dialog_class_select, null);
		ListView listView = (ListView) dlgView.findViewById(R.id.dialog_popup_list);
		ListDataAdapter<MenuItem> adapter = new ListDataAdapter<MenuItem>(context) {
			@Override
			public View getView(int position, View view, ViewGroup parent) {

				View itemView;
				itemView = View.inflate(context, R.layout.dialog_class_select_item, null);
				TextView textView = (TextView) itemView.findViewById(R.id.item_text);
				ImageView imageView = (ImageView) itemView.findViewById(R.id.item_icon);
				MenuItem item = getItem(position);

				textView.setText(item.title);
				((TextView) itemView.findViewById(R.id.item_desc)).setText(item.desc);

				// The selected row's title uses the main app colour. Other rows keep the layout's
				// colour, which is safe only because rows are never reused.
				if(position == selectPosition){
					textView.setTextColor(context.getResources().getColor(R.color.color_main_app));
				}
				// The last row always shows its icon. Any other row shows its icon only when it is
				// the selected one.
				if(position == getCount() -1){
					imageView.setImageResource(item.icon);
					imageView.setVisibility(View.VISIBLE);
				}else{
					if(position == selectPosition){
						imageView.setImageResource(item.icon);
						imageView.setVisibility(View.VISIBLE);
					}else{
						imageView.setVisibility(View.GONE);
					}
				}
				return itemView;
			}
		};
		adapter.setItems(items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(l);
		// Taps on the root view, outside the list rows, go to onClickListener.
		dlgView.setOnClickListener(onClickListener);

		// A full-screen focusable popup. The background drawable lets an outside touch dismiss it.
		popupWindow = new PopupWindow(dlgView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);

		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		return popupWindow;

	}

	public static Dialog showWebDialog(Context context, String title, String url, String buttonConfirm, String buttonCancel, ButtonCallback l) {
		// A new WebView is made on each call, and FormatUtils fills it from url before it goes
		// into the common frame.
		WebView webView = new WebView(context);
		FormatUtils.loadContent(webView, url);
		return showCustomViewDialog(context, webView, title, buttonConfirm, buttonCancel, l);
	}

	/**
	 * 显示一个自定义的对话框，如果参数中的title、button1、button2均为空，则对话框不会显示标题及按钮。
	 *
	 * @param context
	 *            上下文
	 * @param view
	 *            要显示的自定义View
	 * @param title
	 *            标题内容
	 * @param button1
	 *            确定按钮的内容
	 * @param button2
	 *            取消按钮的内容
	 * @param callback
	 *            两个按钮自定义的监听器
	 */
	@SuppressLint("ClickableViewAccessibility")
	public static Dialog showCustomViewDialog(Context context,
											  View view, String title, String button1, String button2,
											  ButtonCallback callback) {

		// The shared builder behind most dialogs here: view is placed in the common frame, and
		// taps are turned into ButtonCallback indexes, 0 for button1 (confirm) and 1 for button2
		// (cancel). The dialog is never dismissed on a tap.
		Dialog retDialog = createStyledDialog(context);
		View dlgView = View.inflate(context, R.layout.dialog_common, null);
		Resources resources = BaseApp.getAppContext().getResources();
		int width = resources.getDisplayMetrics().widthPixels;
		// The frame uses a smaller 25dp basis: 1080 px wide with dip2px(25f) = 75 gives 1080 * 75
		// / 720 = 112 px on every side.
		int hspacing = width * DensityUtils.dip2px(25f) / 720;
		dlgView.setPadding(hspacing, hspacing, hspacing, hspacing);
		ViewGroup container = (ViewGroup) dlgView.findViewById(R.id.dialog_common_container);
		// view becomes a child of the frame, so it must not already have a parent; Android throws
		// IllegalStateException for a view that does.
		container.addView(view);
		retDialog.setContentView(dlgView);

		View titleContainer = dlgView.findViewById(R.id.dialog_common_title_container);
		// An empty title hides the whole title container, not just its text.
		if (TextUtils.isEmpty(title)) {
			titleContainer.setVisibility(View.GONE);
		} else {
			TextView titleTxt = (TextView) dlgView.findViewById(R.id.dialog_common_title);
			titleTxt.setText(title);
		}
		retDialog.setCanceledOnTouchOutside(true);

		final View divider = dlgView.findViewById(R.id.dialog_common_devider);
		final Dialog dialog = retDialog;
		// The cancel listener dismisses after an outside touch or back press, printing and
		// swallowing any Throwable.
		retDialog .setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface ditem) {
				try {
					ditem.dismiss();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
		if (retDialog.getWindow() != null && retDialog.getWindow().getDecorView() != null) {
			// Touches that reach the decor view's listener dismiss the dialog. Returning false
			// leaves the event unconsumed.
			retDialog.getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent motionEvent) {
					try {
						dialog.dismiss();
					} catch (Throwable e) {
						e.printStackTrace();
					}
					return false;
				}
			});
		}
		View.OnClickListener buttonListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a null callback, both buttons are shown but do nothing when tapped.
				if (callback != null && dialog != null) {
					switch (v.getId()) {
						case R.id.dialog_common_cancel:
							callback.onButtonClick(dialog, 1);
							break;
						case R.id.dialog_common_confirm:
							callback.onButtonClick(dialog, 0);
							break;
					}
				}
			}
		};

		List<TextView> buttons = new ArrayList<TextView>();
		TextView button = (TextView) dlgView.findViewById(R.id.dialog_common_confirm);
		// button1's text goes on the confirm view, which reports 0.
		if (!TextUtils.isEmpty(button1)) {
			button.setText(button1);
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(buttonListener);
			buttons.add(button);
		} else {
			button.setVisibility(View.GONE);
			// The divider separates two buttons, so it is hidden as soon as either one is missing.
			divider.setVisibility(View.GONE);
		}
		button = (TextView) dlgView.findViewById(R.id.dialog_common_cancel);
		if (!TextUtils.isEmpty(button2)) {
			button.setText(button2);
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(buttonListener);
			buttons.add(button);
		} else {
			button.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		}

		View buttonView = dlgView
				.findViewById(R.id.dialog_common_opt_container);
		// When neither button has text, the whole option bar disappears, leaving only the title
		// and content.
		if (TextUtils.isEmpty(button1) && TextUtils.isEmpty(button2)) {
			buttonView.setVisibility(View.GONE);
		}
		return retDialog;
	}
	
	private static Dialog createStyledDialog(Context context) {
		Dialog dialog = new Dialog(context, R.style.IphoneDialog);
		// From KitKat on, the window gets a translucent status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			dialog.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		// Every styled dialog gets the DialogAnim window animation.
		dialog.getWindow().setWindowAnimations(R.style.DialogAnim);
		return dialog;
	}
	
	public static interface ButtonCallback {
		/**
		 * 两个按钮事件回调：按钮1的value为0，按钮2的value为1
		 * 
		 * @param dialog
		 *            消息对话框
		 * @param button
		 *            指示是哪个按钮被点击（button1:0, button2:1）
		 */
		public void onButtonClick(Dialog dialog, int button);
	}

	public static interface ImageLoadCallback {
		/**
		 * Called only by showActivityImageDialog, after the scaled image is set.
		 */
		public void onImageLoaded();
	}

	/**
	 * Units depend on the caller: showAssignDatePicker reports epoch milliseconds, while
	 * showDateTimePicker and showBirthdayPicker report epoch seconds.
	 */
	public static interface DateCallback {
		/**
		 * 返回选择的时间戳
		 * @param time
		 */
		public void onDateSet(long time);
	}

	public static interface TeachingInfoCallback {
		/**
		 * section is "Middle", "High" or "" when the label matches neither. subjectId is the
		 * subject picker index as text, and subjectName joins the two labels with a space.
		 */
		public void onTeachingInfoSelected(String section, String subjectId, String subjectName);
	}

	/**
	 * Binds MenuItem rows (icon, title, description and a divider) for showListDialog and
	 * showPopupList.
	 */
	private static class ListItemAdapter extends
			ListDataAdapter<MenuItem> {
		public ListItemAdapter(Context context) {
			super(context);
		}

		/**
		 * The row layout hook: subclasses such as the one in showPopupList return their own
		 * layout. That layout must contain the same four view ids.
		 */
		public int getLayoutRes() {
			return R.layout.dialog_common_list_item;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ListItemHolder holder;

			// A new row stores its views in a holder in its tag, and a recycled row reads them
			// back, so each field below must be set or hidden on every bind.
			if (view == null) {
				view = View.inflate(context, getLayoutRes(), null);
				holder = new ListItemHolder();
				holder.icon = (ImageView) view
						.findViewById(R.id.dialog_common_list_item_icon);
				holder.title = (TextView) view
						.findViewById(R.id.dialog_common_list_item_title);
				holder.desc = (TextView) view
						.findViewById(R.id.dialog_common_list_item_desc);
				holder.divider = view
						.findViewById(R.id.dialog_common_list_item_devider);
				view.setTag(holder);
			} else {
				holder = (ListItemHolder) view.getTag();
			}

			MenuItem item = getItem(position);
			// Only a positive resource id shows an icon, and 0 hides it.
			if (item.icon > 0) {
				holder.icon.setVisibility(View.VISIBLE);
				holder.icon.setImageResource(item.icon);
			} else {
				holder.icon.setVisibility(View.GONE);
			}

			holder.title.setText(item.title);

			// A null or empty description hides the description line.
			if (!TextUtils.isEmpty(item.desc)) {
				holder.desc.setVisibility(View.VISIBLE);
				holder.desc.setText(item.desc);
			} else {
				holder.desc.setVisibility(View.GONE);
			}

			// The last row has no divider. Every other row shows one, which also resets recycled
			// rows.
			if (position == getCount() - 1) {
				holder.divider.setVisibility(View.GONE);
			} else {
				holder.divider.setVisibility(View.VISIBLE);
			}

			return view;
		}

		/**
		 * Caches a row's four views so that binding skips repeated lookups.
		 */
		private class ListItemHolder {
			public ImageView icon;
			public TextView title;
			public TextView desc;
			public View divider;
		}
	}
}
