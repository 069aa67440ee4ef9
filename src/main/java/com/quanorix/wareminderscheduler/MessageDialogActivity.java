/*
 * Shows a transparent dialog for one stored reminder message, lets the user edit the text, and on
 * confirmation marks the record done and hands the text to WhatsApp. onCreate opens the
 * MessageStore and checks three permissions. If all three are granted it fills the dialog at once;
 * otherwise it requests them, and onRequestPermissionsResult fills the dialog later. Both paths
 * look the record up by messageId, show data[1] as the name and data[0] as the text, and keep
 * data[3] as the number. Cancel writes status "0" and OK writes "1"; both close the store and
 * remove notification 1, and onDestroy closes the store again.
 */
package com.quanorix.wareminderscheduler;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quanorix.wareminderscheduler.database.MessageStore;
import com.quanorix.wareminderscheduler.preferences.SharedPrefs;

public class MessageDialogActivity extends Activity {
	TextView d_name;
	TextView d_ok;
	TextView d_cancel;
	TextView d_text;
	SharedPrefs prefs;
	/**
	 * Key of the shown record, used for the lookup and for both status updates; it is set before
	 * either button listener is attached.
	 */
	String messageId;
	EditText editmsg;
	/**
	 * Taken from data[3] of the record and passed unchanged to sendMessage, where "1" selects the
	 * ACTION_SEND branch.
	 */
	String number;
	/**
	 * Opened in onCreate before any lookup; a button closes it and onDestroy closes it again.
	 */
	MessageStore ms;
	/**
	 * Every caller in this class passes id 1, so it is the reminder notification that gets
	 * removed.
	 */
	public static void cancelNotification(Context ctx, int notifyId) {
	    String ns = Context.NOTIFICATION_SERVICE;
	    NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
	    nMgr.cancel(notifyId);
	}
	/**
	 * Walks the running tasks and returns true at the first task whose top activity belongs to
	 * this package, logging its package and class.
	 */
	public static boolean isAppOnTop(Context c) {
	    boolean isAppOnTop = false;
	    ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);

	    ComponentName componentInfo;
	    // The number of tasks requested equals the number of running app processes, so with 3
	    // processes at most 3 tasks are inspected.
	    for (ActivityManager.RunningTaskInfo task : am.getRunningTasks(am.getRunningAppProcesses().size())) {
	        componentInfo = task.topActivity;            
	        if (componentInfo.getPackageName().equals(c.getPackageName())) {
	            isAppOnTop = true;
	            Log.i("UTIL", "packageName:" + componentInfo.getPackageName());
	            Log.i("UTIL", "className" + componentInfo.getClassName());
	            break;
	        }
	    }
	    return isAppOnTop;
	}

	/**
	 * Finds raw contacts of the WhatsApp account type whose primary display name equals
	 * displayName, then reads DATA3 of their WhatsApp profile rows. The only effect is logging;
	 * nothing is returned or shown.
	 */
	public void loadWhatsappProfile(String displayName){
		Cursor userCursor = getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[]{ContactsContract.RawContacts._ID},
				  ContactsContract.RawContacts.ACCOUNT_TYPE + "= ? AND " + ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY + " = ?", new String[]{"com.whatsapp", displayName},null);
		// Each raw contact gets its own data query, and that inner cursor is closed before the
		// next raw contact is read.
		while (userCursor.moveToNext()) {
		    String rawId = userCursor.getString(userCursor.getColumnIndex(ContactsContract.RawContacts._ID));
		    Cursor profileCursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI,new String[]{ContactsContract.Data.DATA3},
		            ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.RAW_CONTACT_ID + " = ? ",
		            new String[]{"vnd.android.cursor.item/vnd.com.whatsapp.profile", rawId}, null);
		    while (profileCursor.moveToNext()) {
		        String value = profileCursor.getString(0);
		        if (!TextUtils.isEmpty(value)) {
		            // replace removes every occurrence, not only the leading one, so "Message
		            // Hello" is logged as " Hello".
		            if (value.startsWith("Message")) {
		                value=value.replace("Message", "");
		            }
		            Log.d("whatsapp", String.format("%s - %s", displayName, value));
		        }
		    }
		    profileCursor.close();
		}
		userCursor.close();
	}
	public void sendMessage(String number,String text){
	// "1" sends plain text through ACTION_SEND. Any other value opens an smsto: conversation in
	// WhatsApp with the text and also puts the text on the clipboard.
	switch(number){
	case "1":
		// setType on the following line clears this data URI, so the text, type and package are
		// what reach the receiver.
		Uri smsToUri = Uri.parse("smsto:"+number);
		Intent intent = new Intent(android.content.Intent.ACTION_SEND, smsToUri);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		intent.setPackage("com.whatsapp");
		startActivity(intent);
		finish();
		// finish is followed by ending the whole process, so callers must close the store before
		// calling; both button handlers do.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
		break;
	default:
		Uri smstoUri = Uri.parse("smsto:"+number);
		Intent smsIntent = new Intent(android.content.Intent.ACTION_SENDTO, smstoUri);
		smsIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		// The text goes under both EXTRA_TEXT and "sms_body" so that whichever key the receiving
		// app reads is filled.
		smsIntent.putExtra("sms_body", text);
		smsIntent.setPackage("com.whatsapp");
		startActivity(smsIntent);
		// Below Honeycomb only the android.text clipboard exists; from Honeycomb on, the
		// android.content clipboard with a ClipData is used.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			clipboard.setText(text);
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("text label",text);
			clipboard.setPrimaryClip(clip);
		}
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
     break;
	}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that the transparent style applies when the
		// window is created.
		this.setTheme(R.style.Theme_Transparent);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_dialog_activity);
		d_ok=(TextView) findViewById(R.id.d_ok);
		d_text=(TextView) findViewById(R.id.txtinfo);
		d_cancel=(TextView) findViewById(R.id.d_txt_cancel1);
		d_name=(TextView) findViewById(R.id.txt_name1);
		editmsg=(EditText) findViewById(R.id.txt_massage1);
		prefs=new SharedPrefs(MessageDialogActivity.this);
		ms=new MessageStore(MessageDialogActivity.this);
		// The store stays open until one of the buttons closes it, or the screen is destroyed.
		ms.open();
		Typeface typeface = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"); 
		d_cancel.setTypeface(typeface);
		d_ok.setTypeface(typeface);
		d_text.setTypeface(typeface);
		editmsg.setTypeface(typeface);
		int phoneStatePermission = ActivityCompat.checkSelfPermission(MessageDialogActivity.this,android.Manifest.permission.READ_PHONE_STATE);
		int writePermission = ActivityCompat.checkSelfPermission(MessageDialogActivity.this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int contactsPermission = ActivityCompat.checkSelfPermission(MessageDialogActivity.this,android.Manifest.permission.READ_CONTACTS);
		// Permissions are requested when any of the three is denied. Only when all three are granted
		// does the dialog fill in at once.
		if (
				phoneStatePermission == PackageManager.PERMISSION_DENIED || writePermission == PackageManager.PERMISSION_DENIED
				|| contactsPermission == PackageManager.PERMISSION_DENIED)
		{
         // Request code 0 matches the case handled in onRequestPermissionsResult; the views stay
         // empty and unwired until that callback runs.
         ActivityCompat.requestPermissions(MessageDialogActivity.this,
                    new String[]
                            {
                            		android.Manifest.permission.READ_PHONE_STATE,android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            		android.Manifest.permission.READ_CONTACTS
                                   	
                            },
                    0);
         
		}
		else
		{
		// A saved "mydi" id takes precedence over the "contactno" extra sent with the intent.
		if("".equals(prefs.getString("mydi")))
		{
			 messageId=getIntent().getStringExtra("contactno");
		}
		else
		{
			messageId=prefs.getString("mydi");
		}
					 
			// Of the returned array, only indexes 0 (text), 1 (name) and 3 (number) are read here.
			final String[] data=ms.findUserByImage(messageId);
			number=data[3];
			  	if(data[1]=="")
			  	{
			  		d_name.setText(data[1]);editmsg.setText(data[0]);
			  	}
			  	else
			  	{
			  	
			  		// A name of "Group Message" hides d_text; any other name shows it.
			  		switch(data[1]){
			  		case "Group Message":
			  			d_text.setVisibility(View.GONE);
			  			break;
			  		default:
			  			d_text.setVisibility(View.VISIBLE);
			  			break;
			  		}
			  		d_name.setText(data[1]); 
			  	editmsg.setText(data[0]);
			  	}
			  
			  
			  // Uses the shown name only to log matching profile values.
			  loadWhatsappProfile(data[1]);
			
			
		// Cancel removes the notification, writes "0" to both status tables, closes the store and
		// finishes without sending anything.
		d_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancelNotification(MessageDialogActivity.this, 1);
		        ms.updateStatus(messageId,"0");
		        ms.updateUserStatus(messageId,"0");
				ms.close();
				finish();
			}
		});
		
		 // Either result of isAppOnTop leads to the same steps: remove the notification, write
		 // "1", close the store, then call sendMessage, which ends the process.
		 d_ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(isAppOnTop(MessageDialogActivity.this)){
					cancelNotification(MessageDialogActivity.this, 1);
					ms.updateStatus(messageId,"1");
			        ms.updateUserStatus(messageId,"1");
					ms.close();
				   sendMessage(number,editmsg.getText().toString());
					}
					else{
						cancelNotification(MessageDialogActivity.this, 1);
						ms.updateStatus(messageId,"1");
				        ms.updateUserStatus(messageId,"1");
						ms.close();
					   sendMessage(number,editmsg.getText().toString());
					}
				}
			});
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 0:
				// The dialog is wired only when the last entry in the result is granted, and a
				// denied last entry asks again unless it was denied for good. If the request was
				// cancelled, the arrays are empty and nothing happens.
				for (int i = 0; i < permissions.length; i++) {
					// The dialog is wired when the entry at the last index is granted. For
					// example, results of denied, granted and granted still wire it at i = 2.
					if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
						if(i+1 == permissions.length)
						{
							// This path always reads the id from the intent extra, never from
							// the "mydi" preference.
							messageId=getIntent().getStringExtra("contactno");
							// Unlike onCreate, this path leaves d_text's visibility as laid out
							// and does not look up the profile.
							final String[] data=ms.findUserByImage(messageId);
						  	d_name.setText(data[1]);editmsg.setText(data[0]);
						  	number=data[3];
						  	d_cancel.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									ms.updateStatus(messageId,"0");
							        ms.updateUserStatus(messageId,"0");
									ms.close();
									finish();
									// finish does not stop this method, so the notification is
									// still removed after it.
									cancelNotification(MessageDialogActivity.this, 1);
								}
							});
						  	d_ok.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									ms.updateStatus(messageId,"1");
							        ms.updateUserStatus(messageId,"1");
									ms.close();
									
									cancelNotification(MessageDialogActivity.this, 1);
							        sendMessage(number,editmsg.getText().toString());
								}
							});
						}
						Log.d("Permissions", "Permission Granted: " + permissions[i]);
					} else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
						Log.d("Permissions", "Permission Denied: " + permissions[i]);
						if(i+1 == permissions.length
								&& ActivityCompat.shouldShowRequestPermissionRationale(MessageDialogActivity.this, permissions[i]))
						{
							// The repeated request uses code 0 as well, so its result comes back
							// through this same case.
							ActivityCompat.requestPermissions(MessageDialogActivity.this,
				                    new String[]
				                            {
				                            		android.Manifest.permission.READ_PHONE_STATE,android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
				                            		android.Manifest.permission.READ_CONTACTS
				                                   	
				                            },
				                    0);
						}
					}
				}
				break;
			default:
				// Any other request code is passed to the base class unchanged.
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onDestroy() {
		// Closes the store on every way out, including when the screen is left without pressing
		// either button.
		ms.close();
		super.onDestroy();
	}
}
