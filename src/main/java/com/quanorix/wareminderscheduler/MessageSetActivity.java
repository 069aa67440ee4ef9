/*
 * Lets the user compose a reminder message and pick its date, time, recipient mode and repeat
 * frequency, then schedules an AlarmManager broadcast to AlarmManagerBroadcastReceiver for it.
 * Every pick is written to SharedPrefs as soon as it is made. onCreate reads the draft keys back,
 * so text, date, time and contact survive trips to the contact and help screens. The set button
 * calls scheduleFromInputs, which builds the alarm time from the stored year, month, day, hours
 * and minutes, draws a free id and passes both to scheduleAlarm. scheduleAlarm checks the inputs,
 * sets the alarm under that id, stores the message rows in MessageStore, clears the draft and
 * returns to HomeActivity.
 */
package com.quanorix.wareminderscheduler;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.quanorix.wareminderscheduler.database.MessageStore;
import com.quanorix.wareminderscheduler.preferences.SharedPrefs;

import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

public class MessageSetActivity extends AppCompatActivity {
	TextView infoText;
	TextView frequencyText;
	LinearLayout contactLayout;
	ImageView helpIcon;
	Switch enableSwitch;
	TextView timeText;
	TextView dateText;
	TextView userModeText;
	TextView userSelectText;
	TextView contactText;
	EditText messageEdit;
	Button setAlarmButton;
	public static int requestId = 0;
	MessageStore database;
	int counter = 1;
	int sequence = 0;
	SharedPrefs preferences;
	/**
	 * Holds the moment onCreate ran. pickerYear, pickerMonth and pickerDay are read from it and
	 * seed the date dialog built in onCreateDialog, so the picker opens on today.
	 */
	private Calendar dateCalendar;
	private int pickerYear;
	private int pickerMonth;
	private int pickerDay;
	/**
	 * Does the same for the time dialog: pickerHour and pickerMinute start at the current hour and
	 * minute, and onTimeSet overwrites them with the last pick.
	 */
	private Calendar timeCalendar;
	private int pickerHour;
	private int pickerMinute;
	InterstitialAd interstitialAd;
	private String className = FirstActivity.class.getSimpleName();

	/**
	 * Returns a value from min to max with both ends included. nextInt(max - min + 1) yields 0 to
	 * max - min, and min is then added, so randomInRange(1, 500) gives 1 to 500. max must not be
	 * below min, because a bound of zero or less makes nextInt throw IllegalArgumentException.
	 */
	public static int randomInRange(int min, int max) {
		Random random = new Random();
		int result = random.nextInt(max - min + 1) + min;
		return result;
	}

	/*
		this is dateSetListner this is used by datePickerDialog to store picker year,mothdayof month and updateDate text
	*/
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker pickerdate, int year, int monthOfYear,
				int dayOfMonth) {
			// The month is stored zero-based, as the picker delivers it, because
			// scheduleFromInputs passes it straight to Calendar.set. Only the display text adds
			// one, so picking the third month stores 2 but shows 3.
			preferences.putInt("year", year);
			preferences.putInt("month", monthOfYear);
			preferences.putInt("day", dayOfMonth);
			updateDateText(year, monthOfYear + 1, dayOfMonth);
		}
	};

	/*
		updateDate this method is used to store date in preference with pattern of day/month/year and to set Date are selected in datePickerDialog to dateText
	*/
	private void updateDateText(int pickerYear, int pickerMonth, int pickerDay) {
		// The "date" text is for display only: onCreate puts it back into dateText when the screen
		// is rebuilt, while scheduling reads the separate int keys. It is written day first, so
		// the fifth of the third month shows as 5/3/ followed by the year.
		preferences.putString("date", "" + pickerDay + "/" + pickerMonth
				+ "/" + pickerYear);
		dateText.setText("" + pickerDay + "/" + pickerMonth + "/" + pickerYear);
	}

	/*
		this is timeSetListner this is used by timePickerDialog to store picker pickerHour,pickerMinute and updateTime text
	*/

	private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker pickertime, int hourOfDay, int minute) {

			// The fields are updated as well, but the 24-hour values reach the preferences only
			// through updateTimeText.
			pickerHour = hourOfDay;
			pickerMinute = minute;
			updateTimeText(pickerHour, pickerMinute);
		}
	};

	/*
		updateTime this method is used to store time in preference Hours and Minutes are store in preferences separately and to set time are selected in timePickerDialog to timeText
		
	*/

	private void updateTimeText(int hours, int minutes) {

		// Turns the picker's 24-hour value into 12-hour display text, then maps it back to a
		// 24-hour "hours" key for scheduleFromInputs. Traces: 0 shows 12 AM, 9 shows 9 AM, 12
		// shows 12 PM, and 15 shows 3 PM.
		String am_pm = "";

		if (hours > 12) {
			hours = hours - 12;
			am_pm = "PM";
		} else if (hours == 0) {
			hours = hours + 12;
			am_pm = "AM";
		} else if (hours == 12) {
			am_pm = "PM";
		} else {
			am_pm = "AM";
		}

		// Pads single-digit minutes so the text reads 9:05 AM rather than 9:5 AM; for 5 this gives
		// "05".
		String minute = "";
		if (minutes < 10)
			minute = "0" + minutes;
		else
			minute = String.valueOf(minutes);
		String aTime = new StringBuilder().append(hours).append(':')
				.append(minute).append(" ").append(am_pm).toString();

		// Undoes the 12-hour shift so the stored hour is what Calendar.set expects as the hour of
		// day. 3 PM becomes 3 + 12 = 15, 12 PM stays 12, and AM hours other than 12 are stored
		// unchanged.
		switch (am_pm) {
		case "AM":
			// 12 AM is hour 0 of the day
			preferences.putInt("hours", hours == 12 ? 0 : hours);
			break;
		case "PM":
			if (hours != 12) {
				int hours1 = hours + 12;
				Log.e("top time", hours1 + "");
				preferences.putInt("hours", hours1);
			} else {
				preferences.putInt("hours", hours);
			}
			break;

		default:
			preferences.putInt("hours", hours);
			break;
		}

		// Integer.valueOf parses the padded text back to a plain number, so "05" is stored as 5.
		preferences.putInt("minutes", Integer.valueOf(minute));
		timeText.setText(aTime);
		// The display text is kept so onCreate can refill timeText when the screen comes back from
		// another activity.
		preferences.putString("time", aTime);

	}

	/*
		scheduleFromInputs this method is used to get dat and time from preferences and then converted to millisecond and sett it to scheduleAlarm  method
	*/

	private void scheduleFromInputs() {

		// Counts taps on the set button under "add" before any input is checked, so failed
		// attempts count too. After a reset to 1, the next four taps find 1, 2, 3 and 4 and raise
		// the count. The fifth tap finds 5, loads an interstitial and writes 1 again, so an ad is
		// requested on every fifth tap.
		if (preferences.getInt("add") == 5) {
			loadInterstitialAd();
			preferences.putInt("add", 1);
		} else {
			int number = preferences.getInt("add");
			number++;
			preferences.putInt("add", number);
		}

		// This id is used as the PendingIntent request code, the "onetime" extra and the stored
		// row id, so one that a stored message already holds is drawn again.
		int rendomid;
		// Candidates range from 1 to 500 through randomInRange. The loop has no other exit, so it
		// keeps drawing until a free id turns up.
		do {
			rendomid = randomInRange(1, 500);
		} while (database.findUserByImage(rendomid + "")[2] != null);

		// system holds the current time; picker starts as another reading of now and has its
		// fields replaced below.
		Calendar system = Calendar.getInstance();
		Calendar picker = Calendar.getInstance();

		// The month is zero-based from onDateSet and the hours are 24-hour from updateTimeText.
		// Seconds are set to 0, but the milliseconds carry over from getInstance, so picker is
		// rarely exactly equal to system.
		picker.set(preferences.getInt("year"), preferences.getInt("month"),
				preferences.getInt("day"), preferences.getInt("hours"),
				preferences.getInt("minutes"), 0);

		picker.setTimeZone(TimeZone.getDefault());
		// Only a moment strictly after now is scheduled; an exact match or a past time shows the
		// same toast and nothing is stored. Picking the current minute usually lands before now,
		// because its seconds are zeroed, and is refused.
		if (picker.compareTo(system) == 0) {
			Toast.makeText(getApplicationContext(),
					"Please enter valid date and time", Toast.LENGTH_SHORT)
					.show();
		} else if (picker.compareTo(system) == 1) {
			scheduleAlarm(picker.getTimeInMillis(), rendomid);

		} else {
			Toast.makeText(getApplicationContext(),
					"Please enter valid date and time", Toast.LENGTH_SHORT)
					.show();
		}
		counter++;
	}

	/**
	 * Called from the ad listener once loading finishes; isLoaded keeps an ad that did not load
	 * from being shown.
	 */
	private void showInterstitial() {
		// Show Interstitial Ads
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}

	}

	/*
		When "d" holds an id, that id's rows are deleted once the new entry has passed the checks,
		so the new entry replaces the old one, and "d" is cleared. This also reopens the database
		used for the inserts that follow.
	*/
	private void replaceEditedMessage() {
		if (!"".equals(preferences.getString("d"))) {
			// Because the field is replaced, the close in scheduleAlarm and the one in onDestroy
			// both act on this new instance.
			database.close();
			database = new MessageStore(MessageSetActivity.this);
			database.open();
			database.deleteUser(preferences.getString("d"));
			database.deleteStatus(preferences.getString("d"));
			// Clearing "d" keeps a later save from deleting the same rows again. When "d" is
			// already empty, the method changes nothing.
			preferences.putString("d", "");
		}
	}

	/*
		 scheduleAlarm this method is used to schedule the alarm according to user selected 
	*/

	public void scheduleAlarm(long amdatetie, int id) {

		// The checks run in order, and the first one that fails shows a toast and leaves without
		// scheduling anything: message text, then user mode, then the contact in single mode, then
		// the date and time. amdatetie is an epoch time in milliseconds from scheduleFromInputs,
		// and id is the free id drawn there.
		String date = String.valueOf(amdatetie);

		if (date == "") {
			Toast.makeText(getApplicationContext(), "Please select date and time", Toast.LENGTH_LONG).show();
		} else if (messageEdit.getText().toString()
				.equalsIgnoreCase("")) {
			Toast.makeText(getApplicationContext(),
					"Please enter message.", Toast.LENGTH_LONG).show();
		} else if (preferences.getInt("usermode") == 1) {
			if ("".equals(preferences.getString("name"))) {
				Toast.makeText(getApplicationContext(),
						"Please select WhatsApp contact.", Toast.LENGTH_SHORT)
						.show();
			} else {
				// Comparing the shown text with its placeholder tells whether a date was ever
				// picked or restored; the stored ints are not checked for this.
				if (dateText.getText().toString()
						.equals("Select Date")) {
					Toast.makeText(getApplicationContext(),
							"Please select date", Toast.LENGTH_SHORT).show();

				} else if (timeText.getText().toString()
						.equals("Select Time")) {
					Toast.makeText(getApplicationContext(),
							"Please select time", Toast.LENGTH_SHORT).show();

				} else {
					// The id serves both as the PendingIntent request code and as the "onetime"
					// extra, sent as text. Each message therefore gets its own broadcast, and the
					// receiver is handed the same id under "onetime".
					Context context = this.getApplicationContext();
					Log.e("id", "" + this.requestId);
					AlarmManager am = (AlarmManager) context
							.getSystemService(Context.ALARM_SERVICE);
					Intent intent = new Intent(context,
							AlarmManagerBroadcastReceiver.class);
					intent.putExtra("onetime", id+"");
					PendingIntent pendingIntent = PendingIntent.getBroadcast(
							context, id, intent, 0);
					// Sets a single alarm at the chosen wall-clock time; RTC_WAKEUP wakes the
					// device if it is asleep.
					am.set(AlarmManager.RTC_WAKEUP, amdatetie, pendingIntent);
					Log.e("am datetie12", "" + amdatetie);

					// Any edited entry is removed before the insert, so an edit ends up as one row
					// under the new id rather than two.
					replaceEditedMessage();
					// The row holds the contact name, the id as text, the message, the number
					// stored under "no", the alarm time in milliseconds as text, the switch state
					// "0" or "1", and the value "3", which the status row also receives.
					database.insertUserList(preferences.getString("name"), id
							+ "", messageEdit.getText().toString(),
							preferences.getString("no"), amdatetie + "",
							preferences.getString("switch"), "3");
					database.insertStatus(id + "", "3");

					// The store is closed here once the rows are written, and onDestroy closes it
					// again when the activity goes away.
					database.close();
					Intent intent2 = new Intent(MessageSetActivity.this,
							HomeActivity.class);
					startActivity(intent2);
					// finish does not leave the method, so the draft keys below are still cleared.
					// Clearing them means the next visit opens with an empty date, time, contact
					// and message.
					finish();

					preferences.putString("name", "");
					preferences.putString("date", "");
					preferences.putString("time", "");
					preferences.putString("m", "");
					preferences.putString("switch", "0");
				}
			}

		} else if (preferences.getInt("usermode") == 0) {
			if (dateText.getText().toString()
					.equals("Select Date")) {
				Toast.makeText(getApplicationContext(),
						"Please select date", Toast.LENGTH_SHORT).show();

			} else if (timeText.getText().toString()
					.equals("Select Time")) {

				Toast.makeText(getApplicationContext(),
						"Please select time", Toast.LENGTH_SHORT).show();

			} else if (preferences.getString("frequancy") == "Daily") {

				// set for repeating
				Context context = this.getApplicationContext();
				Log.e("id", "" + this.requestId);
				AlarmManager am = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				Intent intent = new Intent(context,
						AlarmManagerBroadcastReceiver.class);
				intent.putExtra("onetime", id+"");
				PendingIntent pendingIntent = PendingIntent.getBroadcast(
						context, id, intent, 0);
				// setRepeating fires first at amdatetie and then again after every INTERVAL_DAY,
				// which is 24 hours.
				am.setRepeating(AlarmManager.RTC_WAKEUP, amdatetie,

				AlarmManager.INTERVAL_DAY, pendingIntent);
				Log.e("am datetie", "" + amdatetie);
				replaceEditedMessage();
				database.insertUserList("Group Message", id + "",
						messageEdit.getText().toString(), "1", amdatetie + "",
						preferences.getString("switch"), "3");
				database.insertStatus(id + "", "3");
				database.close();
				Intent intent2 = new Intent(MessageSetActivity.this,
						HomeActivity.class);
				startActivity(intent2);
				finish();

				preferences.putString("name", "");
				preferences.putString("date", "");
				preferences.putString("time", "");
				preferences.putString("m", "");
				preferences.putString("switch", "0");

			} else if (preferences.getString("frequancy") == "Weekly") {
				Context context = this.getApplicationContext();
				Log.e("id", "" + this.requestId);
				AlarmManager am = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				Intent intent = new Intent(context,
						AlarmManagerBroadcastReceiver.class);
				intent.putExtra("onetime", id+"");
				PendingIntent pendingIntent = PendingIntent.getBroadcast(
						context, id, intent, 0);
				// Weekly uses INTERVAL_DAY * 7, so after the first firing it repeats every 7 × 24
				// hours.
				am.setRepeating(AlarmManager.RTC_WAKEUP, amdatetie,

				AlarmManager.INTERVAL_DAY * 7, pendingIntent);
				Log.e("am datetie", "" + amdatetie);

				replaceEditedMessage();
				database.insertUserList("Group Message", id + "",
						messageEdit.getText().toString(), "1", amdatetie + "",
						preferences.getString("switch"), "3");
				database.insertStatus(id + "", "3");
				database.close();
				Intent intent2 = new Intent(MessageSetActivity.this,
						HomeActivity.class);
				startActivity(intent2);
				finish();

				preferences.putString("name", "");
				preferences.putString("date", "");
				preferences.putString("time", "");
				preferences.putString("m", "");
				preferences.putString("switch", "0");

			} else if (preferences.getString("frequancy") == "Monthly") {

				Context context = this.getApplicationContext();
				Log.e("id", "" + this.requestId);
				AlarmManager am = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				Intent intent = new Intent(context,
						AlarmManagerBroadcastReceiver.class);
				intent.putExtra("onetime", id+"");
				PendingIntent pendingIntent = PendingIntent.getBroadcast(
						context, id, intent, 0);
				// Monthly is a fixed 30 × 24 hours, not a calendar month, so a reminder first set
				// on the 31st drifts to other days in later months.
				am.setRepeating(AlarmManager.RTC_WAKEUP, amdatetie,

				AlarmManager.INTERVAL_DAY * 30, pendingIntent);
				Log.e("am datetie", "" + amdatetie);

				replaceEditedMessage();
				database.insertUserList("Group Message", id + "",
						messageEdit.getText().toString(), "1", amdatetie + "",
						preferences.getString("switch"), "3");
				database.insertStatus(id + "", "3");
				database.close();
				Intent intent2 = new Intent(MessageSetActivity.this,
						HomeActivity.class);
				startActivity(intent2);
				finish();

				preferences.putString("name", "");
				preferences.putString("date", "");
				preferences.putString("time", "");
				preferences.putString("m", "");
				preferences.putString("switch", "0");

			} else {

				Context context = this.getApplicationContext();
				Log.e("id", "" + this.requestId);
				AlarmManager am = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				Intent intent = new Intent(context,
						AlarmManagerBroadcastReceiver.class);
				intent.putExtra("onetime", id+"");
				PendingIntent pendingIntent = PendingIntent.getBroadcast(
						context, id, intent, 0);
				am.set(AlarmManager.RTC_WAKEUP, amdatetie, pendingIntent);
				Log.e("am datetie", "" + amdatetie);

				replaceEditedMessage();
				database.insertUserList("Group Message", id + "",
						messageEdit.getText().toString(), "1", amdatetie + "",
						preferences.getString("switch"), "3");
				database.insertStatus(id + "", "3");
				database.close();
				Intent intent2 = new Intent(MessageSetActivity.this,
						HomeActivity.class);
				startActivity(intent2);
				finish();

				preferences.putString("name", "");
				preferences.putString("date", "");
				preferences.putString("time", "");
				preferences.putString("m", "");
				preferences.putString("switch", "0");
			}
		} else {
			Toast.makeText(getApplicationContext(),
					"Please select user mode ", Toast.LENGTH_SHORT).show();

		}

	}

	/**
	 * "1" checks the switch and "0" unchecks it; any other value leaves it as it is.
	 */
	public void setSwitchState(String switchKey) {
		switch (switchKey) {

		case "0":
			enableSwitch.setChecked(false);
			break;

		case "1":
			enableSwitch.setChecked(true);
			break;

		default:
			break;
		}

	}

	/**
	 * Builds a new interstitial on each call, using the ad unit id from resources, and starts
	 * loading it. The listener shows the ad as soon as it has loaded, so it appears
	 * asynchronously, after scheduleFromInputs has moved on.
	 */
	public void loadInterstitialAd() {

		// Create an ad.
		interstitialAd = new InterstitialAd(MessageSetActivity.this);

		interstitialAd
				.setAdUnitId(getString(R.string.interstitial_full_screen));

		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder()
				.build();

		// Begin loading your interstitial.
		interstitialAd.loadAd(adRequest);

		// Set Ad Listener to use the callbacks below
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				showInterstitial();
			}
		});

	}

	/**
	 * Back always starts HomeActivity and closes this screen, instead of returning to whatever was
	 * below it in the task.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(MessageSetActivity.this, HomeActivity.class);
		startActivity(intent);
		finish();
	}

	/*
		onCreate in this method all the object are initialize and onclick listner is initialize
		which is multicategory wise cllick listner like date picker
		contact picker
		layout visibility true false
	*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_set_activity);
		// Preferences must exist before anything below, because the restore steps and every
		// listener read or write them.
		preferences = new SharedPrefs(MessageSetActivity.this);

		infoText = (TextView) findViewById(R.id.info);
		frequencyText = (TextView) findViewById(R.id.txt_friquncy);
		contactLayout = (LinearLayout) findViewById(R.id.layout_contact);
		helpIcon = (ImageView) findViewById(R.id.iv_help);
		enableSwitch = (Switch) findViewById(R.id.switch1);
		timeText = (TextView) findViewById(R.id.txt_time);
		dateText = (TextView) findViewById(R.id.txt_date);
		messageEdit = (EditText) findViewById(R.id.txt_message);
		userModeText = (TextView) findViewById(R.id.txt_usermode);
		userSelectText = (TextView) findViewById(R.id.selectuser);
		contactText = (TextView) findViewById(R.id.txt_select_contact);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Lets the message box scroll its own text inside a scrolling parent. While a finger is
		// down, the parent is told not to take over the gesture, and on ACTION_UP that hold is
		// released. Returning false leaves the touch to the EditText itself.
		messageEdit
				.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						// Disallow the touch request for parent scroll on touch
						// of child view
						if (v.getId() == R.id.txt_message) {
							v.getParent().requestDisallowInterceptTouchEvent(
									true);
							switch (event.getAction() & MotionEvent.ACTION_MASK) {
							case MotionEvent.ACTION_UP:
								v.getParent().requestDisallowInterceptTouchEvent(
										false);
								break;
							}
						}
						return false;
					}
				});

		// The store is opened once for the life of the screen; scheduleAlarm and onDestroy close
		// it.
		database = new MessageStore(this);
		database.open();
		// Pan mode shifts the window so the focused field stays visible above the keyboard,
		// instead of resizing the layout.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// Every visit starts as a one-time message; only the frequency dialog changes this.
		preferences.putString("frequancy", "Only");
		// "Group Message" is the name that group rows are stored with, so it shows the contact
		// placeholder instead of a contact name. Any other non-empty name is shown as the chosen
		// contact.
		if (!"".equals(preferences.getString("name"))) {
			switch (preferences.getString("name")) {
			case "Group Message":
				contactText.setText("Select WhatsApp Contact");
				break;

			default:
				contactText.setText(preferences.getString("name"));
				break;
			}
		}

		// The switch is reset to on at each creation, so its listener below records only later
		// changes, as "1" or "0".
		preferences.putString("switch", "1");
		setSwitchState(preferences.getString("switch"));
		
		enableSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							preferences.putString("switch", "1");
						} else {
							preferences.putString("switch", "0");

						}

					}
				});

		// Refills the draft saved before leaving for the help or contact screen. Empty values
		// leave the layout's placeholders, which scheduleAlarm checks for.
		if (!"".equals(preferences.getString("date"))) {
			dateText.setText(preferences.getString("date"));
		}
		if (!"".equals(preferences.getString("time"))) {
			timeText.setText(preferences.getString("time"));
		}

		if (!"".equals(preferences.getString("m"))) {
			messageEdit.setText(preferences.getString("m"));
		}

		// Single mode shows the contact row and multiple mode hides it. Any other stored value
		// hides it and leaves the label from the layout.
		if (preferences.getInt("usermode") == 1) {
			contactLayout.setVisibility(View.VISIBLE);
			userSelectText.setText("Single User");
		} else if (preferences.getInt("usermode") == 0) {
			contactLayout.setVisibility(View.GONE);
			userSelectText.setText("Multiple Users");
		} else {
			contactLayout.setVisibility(View.GONE);
		}

		dateCalendar = Calendar.getInstance();
		pickerYear = dateCalendar.get(Calendar.YEAR);
		pickerMonth = dateCalendar.get(Calendar.MONTH);
		pickerDay = dateCalendar.get(Calendar.DAY_OF_MONTH);

		timeCalendar = Calendar.getInstance();
		pickerHour = timeCalendar.get(Calendar.HOUR_OF_DAY);
		pickerMinute = timeCalendar.get(Calendar.MINUTE);
		setAlarmButton = (Button) findViewById(R.id.setalarm);
		// The message is saved under "message", and then scheduleFromInputs runs the ad count, the
		// id draw and the time check before calling scheduleAlarm.
		setAlarmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				preferences
						.putString("message", messageEdit.getText().toString());
				scheduleFromInputs();
			}

		});
		// Saves the typed text under "m" before opening UserModeActivity, so onCreate can put it
		// back when the screen is rebuilt. Returning false lets the touch go on to the view.
		helpIcon.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (messageEdit.getText().toString() != "") {
					preferences.putString("m", messageEdit.getText()
							.toString());
				}

				preferences.putString("switch",
						preferences.getString("switch"));

				Intent helpIntent = new Intent(MessageSetActivity.this,
						UserModeActivity.class);
				startActivity(helpIntent);

				return false;
			}
		});
		// The ids 999 and 1111 are the keys that onCreateDialog maps to the date and time dialogs.
		// The activity creates each dialog once and reuses it on later calls.
		dateText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(999);
			}
		});
		timeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(1111);
			}
		});
		
		// Works like the help icon: the draft text goes to "m", then MainActivity is opened, and
		// onCreate later shows the contact held in "name".
		contactText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (messageEdit.getText().toString() != "") {
					preferences.putString("m", messageEdit.getText()
							.toString());
				}

				preferences.putString("switch",
						preferences.getString("switch"));

				Intent contactsIntent = new Intent(MessageSetActivity.this,
						MainActivity.class);
				startActivity(contactsIntent);
			

			}
		});
		// Shows the four choices as a list inside an AlertDialog; a tap sets the label and the
		// "frequancy" key, then closes the dialog. The first label reads "Only one " while the
		// stored value is "Only", which scheduleAlarm treats as one-time.
		frequencyText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						MessageSetActivity.this);
				dialog.setNegativeButton("cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				final String[] options = new String[] { "Only one ", "Daily",
						"Weekly", "Monthly" };
				ListView lv = new ListView(MessageSetActivity.this);
				lv.setAdapter(new ArrayAdapter<String>(MessageSetActivity.this,
						R.layout.frequncylist, R.id.textview2, options));
				dialog.setView(lv);

				final Dialog list = dialog.create();

				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (position == 0) {
							frequencyText.setText(options[0]);
							preferences.putString("frequancy", "Only");

						} else if (position == 1) {
							frequencyText.setText(options[1]);
							preferences.putString("frequancy", "Daily");
						} else if (position == 2) {
							frequencyText.setText(options[2]);
							preferences.putString("frequancy", "Weekly");
						} else if (position == 3) {
							frequencyText.setText(options[3]);
							preferences.putString("frequancy", "Monthly");
						}

						list.dismiss();

					}

				});

				list.show();

			}
		});

		// Position 0 is multiple users, stored as usermode 0 with the contact row hidden. Position
		// 1 is a single user, stored as 1 with the contact row shown.
		userSelectText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						MessageSetActivity.this);
				dialog.setNegativeButton("cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				final String[] options = new String[] { "Multiple Users",
						"Single User" };
				ListView lv = new ListView(MessageSetActivity.this);
				lv.setAdapter(new ArrayAdapter<String>(MessageSetActivity.this,
						R.layout.listtext, R.id.textview1, options));
				dialog.setView(lv);

				final Dialog list = dialog.create();

				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						userSelectText.setText(options[position] + "");
						if (position == 0) {
							contactLayout.setVisibility(View.GONE);
							preferences.putInt("usermode", 0);
						} else if (position == 1) {
							contactLayout.setVisibility(View.VISIBLE);
							preferences.putInt("usermode", 1);
						}

						list.dismiss();

					}

				});

				list.show();

			}
		});

	}

	@Override
	protected void onDestroy() {
		// The store opened in onCreate is closed here on every way out, not only after a save.
		database.close();
		super.onDestroy();
	}

	/**
	 * Returns the date dialog for 999 and the time dialog for 1111, both seeded from the picker
	 * fields. The time dialog uses 12-hour display because its last argument is false. Any other
	 * id gets null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 999)
			return new DatePickerDialog(this, dateSetListener, pickerYear,
					pickerMonth, pickerDay);
		else if (id == 1111)
			return new TimePickerDialog(this, timeSetListener, pickerHour,
					pickerMinute, false);
		return null;
	}

	/**
	 * The menu is inflated, but false is returned, so the options menu is not shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_first, menu);
		return false;
	}
}
