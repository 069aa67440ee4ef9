/*
 * Shows the user's scheduled reminders from MessageStore as one list: completed users first, then
 * pending users, each with a formatted time. On creation, initViews opens the store. If the "noti"
 * preference holds a message id, initViews looks up the reminder for the launching intent's
 * "contactno" extra and opens a dialog. In that dialog, Send or Cancel writes a status and clears
 * "noti", and Send also hands the message to the com.whatsapp package. Preference keys shared with
 * other screens are reset or read here. The options menu shows a search frame whose text filters
 * the adapter, and the ad view follows the pause, resume and destroy callbacks.
 */
package com.quanorix.wareminderscheduler;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.support.v7.app.AppCompatActivity;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quanorix.wareminderscheduler.adapter.MessageListAdapter;
import com.quanorix.wareminderscheduler.database.MessageStore;
import com.quanorix.wareminderscheduler.model.UserStatus;
import com.quanorix.wareminderscheduler.preferences.SharedPrefs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener, Animation.AnimationListener {

	ListView contactsList;
	TextView createText,helpText;
	Button  createButton;
	 ImageView helpButton;
	MessageListAdapter  adapter;
	 private AdView adView;
	 FrameLayout frame;
	 Animation  blinkAnimation;
	 SearchView searchView;
	MessageStore db;
	SharedPrefs prefs;


	List<UserStatus> completedUsers, pendingUsers;

	/**
	 * Merged list handed to the adapter; initViews appends to it, completed items first and
	 * pending items after.
	 */
	ArrayList<UserStatus> items = new ArrayList<UserStatus>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.home_activity);
		// Panning instead of resizing keeps the layout fixed when the keyboard opens for the
		// search view or the dialog's text field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		initViews();
	}

	/**
	 * Picks a format by comparing against the device's current date: the same calendar day gives
	 * the time alone, the previous day adds a "YESTERDAY " prefix, and anything else gives
	 * day/month plus time.
	 */
	public String formatTimestamp(Context context, long timestamp){

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timestamp);
		Calendar today = Calendar.getInstance();

		// YEAR must match as well, since DAY_OF_YEAR alone would also match the same date in other
		// years. Example: a timestamp at 14:05 today gives "2:05 PM".
		if (today.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
				&& today.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)) {
			return "" + DateFormat.format("h:mm aa", cal);
		}
		Calendar yesterday = Calendar.getInstance();
		// Calendar.add carries across the year boundary, so on 1 January this becomes 31 December
		// of the previous year and still compares correctly.
		yesterday.add(Calendar.DAY_OF_YEAR, -1);

		if (yesterday.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
				&& yesterday.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)) {
			return "YESTERDAY " + DateFormat.format("h:mm aa", cal);
		}

		// The same-year case and the fallback both produce "dd/MM  h:mm aa" (for example "05/03
		// 2:05 PM"), so no year ever appears.
		if (today.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
			return DateFormat.format("dd/MM  h:mm aa", cal).toString();
		}

		return DateFormat.format("dd/MM  h:mm aa", cal).toString();
	}


	/**
	 * Finds raw contacts under account type com.whatsapp whose primary display name equals name
	 * exactly. For each, it reads DATA3 from its data rows with the profile MIME type and logs
	 * every non-empty value; nothing is returned.
	 */
	public void logWhatsappStatus(String name)
	{
		Cursor cursor_contacts = getContentResolver().query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID }, RawContacts.ACCOUNT_TYPE + "= ? AND " + RawContacts.DISPLAY_NAME_PRIMARY + " = ?", new String[] { "com.whatsapp", name }, null);

		while ( cursor_contacts.moveToNext())
		{
			String whatsappId = cursor_contacts.getString(cursor_contacts.getColumnIndex(RawContacts._ID));

			// - Now we have the ID we know that the row exists on WhatsApp.
			Cursor cursor_contacts_data = getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] { ContactsContract.Data.DATA3 }, ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.RAW_CONTACT_ID + " = ? ", new String[] { "vnd.android.cursor.item/vnd.com.whatsapp.profile", whatsappId }, null);

			while ( cursor_contacts_data.moveToNext())
			{
				String contactStatus = cursor_contacts_data.getString(0);

				if ( !TextUtils.isEmpty(contactStatus))
				{
					// replace removes every occurrence of "Message", not only the leading one.
					if(contactStatus.startsWith("Message"))
						contactStatus = contactStatus.replace("Message", "");

					Log.d("whatsapp",String.format("%s - %s", name, contactStatus));
				}
			}
			// Each inner cursor is closed before the next raw contact is read, so at most two
			// cursors are open at a time.
			cursor_contacts_data.close();
		}
		cursor_contacts.close();
	}

	/**
	 * Both branches first start a new HomeActivity and end by finishing this one, so returning
	 * from the chat lands on a freshly built home screen.
	 */
	public void sendMessage(String phnno,String msg) {
		// Only the exact string "1" takes the ACTION_SEND branch; every other number uses
		// ACTION_SENDTO. A null phnno throws NullPointerException from the string switch.
		switch (phnno) {
			case "1":
				startActivity(new Intent(HomeActivity.this,HomeActivity.class));
				String smsNumber = phnno + "@s.whatsapp.net";
				Uri uri = Uri.parse("smsto:" + smsNumber);
				Intent i = new Intent(Intent.ACTION_SEND, uri);
				// setType clears the data URI set by the constructor, so only the text extra and
				// the package choose the target.
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_TEXT, msg);
				i.setPackage("com.whatsapp");
				startActivity(i);
				finish();
				break;

			default:
				startActivity(new Intent(HomeActivity.this, HomeActivity.class));
				Uri im = Uri.parse("smsto:" + phnno);

				// ACTION_SENDTO with an smsto: URI, limited to the com.whatsapp package, opens a
				// chat for that number. The text goes in both EXTRA_TEXT and sms_body. If no
				// activity matches, startActivity throws ActivityNotFoundException, which is not
				// caught here.
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO, im);

				sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
				sendIntent.putExtra("sms_body", msg);
				sendIntent.setPackage("com.whatsapp");
				startActivity(sendIntent);

				// The message text is put on the clipboard so it can be pasted into the chat
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(msg);
				} else {
					// From Honeycomb on, the content ClipboardManager takes a ClipData; the older
					// text ClipboardManager branch covers earlier releases.
					android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					android.content.ClipData clip = android.content.ClipData.newPlainText("text label", msg);
					clipboard.setPrimaryClip(clip);
				}
				finish();
		}
	}

	/**
	 * set_messageid is the key for updateStatus and updateUserStatus, and number is the number
	 * handed to sendMessage. Send writes status "1" and cancel writes "0".
	 */
	public void showMessageDialog(final String set_messageid, final String message,final String name,final String number) {

		final Dialog dialog = new Dialog(this);

		// A window feature must be requested before setContentView, otherwise the dialog's window
		// rejects the request.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.custom_message_dialog);

		final TextView txt_cancel = (TextView) dialog.findViewById(R.id.dtxt_cancel1);
		final TextView txt_send = (TextView) dialog.findViewById(R.id.dok);
		final EditText txt_msg = (EditText) dialog.findViewById(R.id.dtxt_massage1);
		final TextView txt_name = (TextView) dialog.findViewById(R.id.dtxt_name1);
		final TextView txt_info = (TextView) dialog.findViewById(R.id.dtxtinfo);
		txt_msg.setText(message);
		txt_name.setText(name);

		// Group reminders hide the info line; any other name shows it.
		switch(name) {
			case "Group Message":
				txt_info.setVisibility(View.GONE);
				break;

			default:
				txt_info.setVisibility(View.VISIBLE);
				break;
		}

		txt_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = (new Intent(HomeActivity.this, HomeActivity.class));
				startActivity(intent);
				// initViews closes the store before returning, so each handler reopens it and
				// closes it again after its two updates.
				db.open();
				db.updateStatus(set_messageid, "1");
				db.updateUserStatus(set_messageid,"1");
				db.close();
				sendMessage(number,message);
				// Clearing "noti" stops the next initViews from reopening this dialog for the same
				// reminder.
				prefs.putString("noti", "");
				dialog.dismiss();
			}
		});

		txt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = (new Intent(HomeActivity.this, HomeActivity.class));
				startActivity(intent);
				db.open();
				db.updateStatus(set_messageid, "0");
				db.updateUserStatus(set_messageid, "0");
				db.close();
				prefs.putString("noti", "");
				dialog.dismiss();
				// Cancel only records "0" and leaves; the freshly started HomeActivity replaces
				// this one.
				finish();
			}
		});

		dialog.show();
	}


	/**
	 * Builds the screen in a fixed order: open the store and reset keys, show the pending-reminder
	 * dialog if any, bind the views, load both user lists and build the adapter, then wire up
	 * search. The store is closed on both list branches.
	 */
	public void initViews(){

		blinkAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
		blinkAnimation.setAnimationListener(this);

		db = new MessageStore(this);

		db.open();
		prefs = new SharedPrefs(this);
		// "d" and "myid" are cleared every time the screen is built.
		prefs.putString("d","");
		prefs.putString("myid", "");
		// A pending reminder is stored under "noti"; show it for confirmation
		if(!"".equals(prefs.getString("noti"))) {
			prefs = new SharedPrefs(this);
			prefs.putString("myid", "");
			if (!"".equals(prefs.getString("noti"))) {

				String user = getIntent().getStringExtra("contactno");
				db.close();
				db.open();
				// The returned array is read as [0] message, [1] name and [3] number for the
				// dialog, while "noti" supplies the message id used for the status updates.
				String[] reminder = db.findUserByImage(user);

				logWhatsappStatus(reminder[1]);
				showMessageDialog(prefs.getString("noti"), reminder[0], reminder[1], reminder[3]);
			}
			}
		contactsList = (ListView)findViewById(R.id.home_contacts_list);
		createText = (TextView)findViewById(R.id.txt_ceate);
		createButton = (Button)findViewById(R.id.btn_create_message);
		helpButton = (ImageView)findViewById(R.id.btn_help);
		frame = (FrameLayout) findViewById(R.id.frag);
		helpText = (TextView)findViewById(R.id.txt_hel);


		createButton.setOnClickListener(this);
		helpButton.setOnClickListener(this);

		// The help button stays visible until the "h" preference is set, which happens when help
		// is opened from onClick.
		if("".equals(prefs.getString("h")))
		{
			helpButton.setVisibility(View.VISIBLE);
		}
		else
		{
			helpButton.setVisibility(View.GONE);
		}

		pendingUsers = new ArrayList<>();
		completedUsers = new ArrayList<>();
		db.close();
		// The list queries run on a new MessageStore instance that is opened here and closed at
		// the end of whichever branch follows.
		db=new MessageStore(this);
		db.open();

		completedUsers=db.getCompletedUsers();
		pendingUsers=db.getPendingUsers();
		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		adView.loadAd(adRequest);

// With no reminders at all, the empty-state text and help are shown and the list and search frame
// are hidden. adapter then stays null, which the search listener's catch absorbs.
if(completedUsers.size() ==0 && pendingUsers.size()==0){
	createText.setVisibility(View.VISIBLE);
	helpText.setVisibility(View.VISIBLE);
	helpButton.setVisibility(View.VISIBLE);
		frame.setVisibility(View.GONE);
	contactsList.setVisibility(View.GONE);
	db.close();
	prefs.putString("name","");

}
else{

	createText.setVisibility(View.GONE);
	helpText.setVisibility(View.GONE);
	helpButton.setVisibility(View.GONE);
	contactsList.setVisibility(View.VISIBLE);


	// Each completed entry is copied into a new UserStatus. The number field receives the raw
	// datetime millis string, while datetime receives the formatted text.
	for (int i = 0; i < completedUsers.size(); i++) {

		UserStatus status= new UserStatus();
		status.setName(completedUsers.get(i).getName());
		status.setAlert(completedUsers.get(i).getAlert());
		status.setUserId(completedUsers.get(i).getUserId());


		status.setMessage(completedUsers.get(i).getMessage());
		long now = System.currentTimeMillis();
		// Long.valueOf throws NumberFormatException if the stored datetime is not a decimal long,
		// which aborts initViews.
		long reminderTime = Long.valueOf(completedUsers.get(i).getDatetime());
		// Reminders whose time has passed are marked with state "2"
		if (now > reminderTime) {
			db.updateStatus(completedUsers.get(i).getImage(), "2");
			db.updateUserStatus(completedUsers.get(i).getImage(), "2");
		}
		status.setNumber(completedUsers.get(i).getDatetime());
		long timestamp = Long.valueOf(completedUsers.get(i).getDatetime());

		status.setDatetime(formatTimestamp(this, timestamp));

		status.setImage(completedUsers.get(i).getImage());
		Log.e("image", completedUsers.get(i).getImage());

		items.add(status);

	}
	// Pending entries are copied the same way, but they are not compared with the current time.
	for (int i = 0; i < pendingUsers.size(); i++) {

		UserStatus status= new UserStatus();
		status.setName(pendingUsers.get(i).getName());
		status.setAlert(pendingUsers.get(i).getAlert());
		status.setUserId(pendingUsers.get(i).getUserId());

		status.setMessage(pendingUsers.get(i).getMessage());

		status.setNumber(pendingUsers.get(i).getDatetime());
		long timestamp = Long.valueOf(pendingUsers.get(i).getDatetime());

		status.setDatetime(formatTimestamp(this, timestamp));
		status.setImage(pendingUsers.get(i).getImage());
		Log.e("image", pendingUsers.get(i).getImage());

		items.add(status);

	}

	adapter = new MessageListAdapter(items,HomeActivity.this);
	contactsList.setAdapter(adapter);


	db.close();
	prefs.putString("name","");

}

		searchView =(SearchView)findViewById(R.id.searchView);
		// The blink animation starts whether or not the help button is visible.
		helpButton.startAnimation(blinkAnimation);

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {


			@Override
			public boolean onQueryTextChange(String newText) {
				try {
					// When no reminders exist, adapter is null, and the resulting
					// NullPointerException is caught and logged here.
					adapter.filter(newText);
				}

				catch(Exception e){
					Log.e("error","search error");
				}
				// Returning false leaves SearchView's default suggestion handling in place;
				// filtering already happens on every change.
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {

				// Returning true means submit does nothing further, since the list is already
				// filtered as the text changes.
				return true;
			}
		});
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {

			@Override
			public boolean onClose() {
				frame.setVisibility(View.GONE);
				// Returning false keeps the default close behaviour of clearing and collapsing the
				// search view, after the frame has been hidden.
				return false;
			}
		});

	}
	public void sendFeedback() {
		Intent email = new Intent(Intent.ACTION_SEND);
		// NO_HISTORY keeps the mail activity out of the back stack once the user leaves it.
		email.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
				Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
				Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		// The message/rfc822 type steers the chooser toward mail apps; when none can handle it, a
		// toast is shown instead.
		email.setType("message/rfc822");

		email.putExtra(Intent.EXTRA_EMAIL,
				new String[] { "support@mail.example" });
		email.putExtra(Intent.EXTRA_SUBJECT,
				"WhatsApp Reminder Scheduler APP Comments");
		email.putExtra(Intent.EXTRA_TEXT, "");

		try {
			startActivity(Intent.createChooser(email, "Send mail..."));

		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(HomeActivity.this,
					"There are no email clients installed.", Toast.LENGTH_SHORT)
					.show();

		}

	}



	public void rateApp() {
		// The market: scheme opens the store app for this package. If nothing handles it, the web
		// store URL is opened, without a second catch.
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
				Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
				Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id="
							+ getPackageName())));
		}
	}
	@Override
	public void onClick(View v) {

		switch (v.getId()){

			case R.id.btn_help:
				// Setting "h" hides the help button the next time initViews runs.
				prefs.putString("h", "1");

				startActivity(new Intent(HomeActivity.this, UserModeActivity.class));
				break;


			case R.id.btn_create_message:
				// Draft keys are cleared and "switch" is set to "0" so MessageSetActivity starts
				// with an empty message.
				prefs.putString("noti", "");
				prefs.putString("name", "");
				prefs.putString("date", "");
				prefs.putString("time","");
				prefs.putString("m","");
				prefs.putString("switch","0");
				// Creating new messages
				startActivity(new Intent(HomeActivity.this,MessageSetActivity.class));

				break;

		}

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_first, menu);

		return true;
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		boolean consumed;
		switch (id) {

			case R.id.action_Help:
				startActivity(new Intent(HomeActivity.this, UserModeActivity.class));
				consumed=true;
				break;
			case R.id.action_rateus:
				rateApp();
				consumed = true;
				break;
			case R.id.action_feedback:
				sendFeedback();
				consumed = true;
				break;
			case R.id.action_date:

				// Both search items show the frame and record the mode in "s_b_name": "1" for
				// date, "0" for name.
				frame.setVisibility(View.VISIBLE);
				searchView.setQueryHint("Search by date");
				prefs.putString("s_b_name", "1");

				consumed = true;
				break;

			case R.id.action_more_app:
				startActivity(new Intent(HomeActivity.this, Webview1.class));
				consumed = true;
				break;
			case R.id.action_search:
				frame.setVisibility(View.VISIBLE);
				prefs.putString("s_b_name", "0");
				searchView.setQueryHint("Search by name");

				consumed = true;
				break;
			default:
				consumed = super.onOptionsItemSelected(item);
		}

        return consumed;
	}


	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {

		if(animation == blinkAnimation){

		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}


	@Override
	public void onBackPressed() {

		// Back sends the HOME intent instead of finishing, so this activity stays alive in its
		// task.
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(home);

	}


	@Override
	public void onDestroy() {
		// adView is null if initViews never assigned it, so each lifecycle hook checks before use.
		if (adView != null) {
			adView.destroy();
		}

		super.onDestroy();
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

}
