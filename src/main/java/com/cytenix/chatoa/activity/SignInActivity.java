/*
 * Shows one day's attendance schedule and punch records for the signed-in user, and lets the user
 * punch in or open a make-up punch request. On start, a worker thread fetches the current rule and
 * records and stores them in shared fields. A runnable posted to the UI thread then labels each
 * time slot, shows or hides the make-up buttons and works out signType, the punch type that
 * signin() later sends. Picking another day in the date dialog refetches that day and reruns the
 * same labelling, with a fixed end-of-day clock for past days. The flag progressShow is shared by
 * all three progress dialogs, so a dialog the user cancelled makes its late network result skip
 * the dismiss and any follow-up.
 */
package com.cytenix.chatoa.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dramero.COMMON_DATA;
import com.dramero.util.HTTPUtil;
import com.dramero.util.HttpRequestionState;
import com.cytenix.chatoa.R;
import com.cytenix.chatoa.dialog.CommonDialog;
import com.cytenix.chatoa.utils.StringUtils;
import com.cytenix.chatoa.widget.DatePicker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the date controls and the four make-up buttons, and as the
 * pop menu's item listener; signin(View) starts the punch request.
 */
public class SignInActivity extends BaseActivity implements PopMenu.OnItemClickListener, View.OnClickListener{

	private final static String TAG = "SignInActivity";

	/**
	 * Set to the newest instance in onCreate, giving other code a static handle to this activity.
	 */
	public static SignInActivity instance;
	private PopMenu popMenu;
	/**
	 * The make-up buttons map to slots 1 to 4 in order; each is shown only when its slot has an
	 * out-of-rule punch or counts as missed.
	 */
	Button btn_patch1,btn_patch2,btn_patch3,btn_patch4,btn_signin;
	Button dateSpinner;
	/**
	 * Row containers for the four slots; rows 2 and 3 are hidden when frequencyType is "0" or
	 * empty.
	 */
	RelativeLayout rl_time1,rl_time2,rl_time3,rl_time4;
	TextView time1TextView,time2TextView,time3TextView,time4TextView,signruleTextView;
	TextView tv_date,tv_wifi;
	/**
	 * Written by the worker threads from the server response and read afterwards by the UI
	 * runnables they post: time1..time4 are the rule's slot times, time1Sign..time4Sign the
	 * recorded punches for those slots, and signType the punch type sent by signin().
	 */
	String time1,time2,time3,time4,frequencyType,name,time1Sign,time2Sign,time3Sign,time4Sign,signType;
	TextView usernameTextView;
	ImageView headView;
	String workTimeRuleName;
	/**
	 * Becomes false once the user cancels the current progress dialog; posted UI runnables test it
	 * before dismissing, and each new load or punch resets it to true, so it tracks only the most
	 * recent dialog.
	 */
	private boolean progressShow;
	Runnable runnable;

	/**
	 * Builds the views, shows today's date and the connected Wi-Fi name, then blocks the screen
	 * with a progress dialog while a worker thread loads the rule and records; rendering happens
	 * in a runnable posted back to the UI thread, and a failed request closes the activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_signin);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_date.setOnClickListener(this);
		dateSpinner = (Button) findViewById(R.id.apinner);
		dateSpinner.setOnClickListener(this);
		// The date dialog later builds its strings with the same yyyy-MM-dd pattern, which sorts
		// in date order when compared as plain strings.
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间       
		String dateString = formatter.format(curDate);       
		tv_date.setText(dateString);
		popMenu = new PopMenu(this);
		popMenu.addItems(new String[] { "考勤记录","打卡","补卡" });
		popMenu.setOnItemClickListener(this);
		headView = (ImageView) findViewById(R.id.head);
		usernameTextView = (TextView) findViewById(R.id.tv_username);
		// COMMON_DATA.myUserInfo must already be populated before this screen opens; its nick and
		// avatar fill the header.
		usernameTextView.setText(COMMON_DATA.myUserInfo.getNick());
		signruleTextView = (TextView) findViewById(R.id.tv_signRule);
		tv_wifi = (TextView) findViewById(R.id.tv_wifi);
		if (!TextUtils.isEmpty(COMMON_DATA.myUserInfo.getAvatar())) {
			// A fixed suffix is appended to the avatar address before loading, and no image is
			// requested when the avatar is empty.
			ImageLoader.getInstance().displayImage(COMMON_DATA.myUserInfo.getAvatar() + "x200.jpg", headView);
		}
		time1TextView = (TextView) findViewById(R.id.time1);
		time2TextView = (TextView) findViewById(R.id.time2);
		time3TextView = (TextView) findViewById(R.id.time3);
		time4TextView = (TextView) findViewById(R.id.time4);
		btn_patch1 = (Button) findViewById(R.id.btn_patch1);
		btn_patch1.setOnClickListener(this);
		btn_patch2 = (Button) findViewById(R.id.btn_patch2);
		btn_patch2.setOnClickListener(this);
		btn_patch3 = (Button) findViewById(R.id.btn_patch3);
		btn_patch3.setOnClickListener(this);
		btn_patch4 = (Button) findViewById(R.id.btn_patch4);
		btn_patch4.setOnClickListener(this);
		btn_signin = (Button) findViewById(R.id.btn_signin);
		rl_time1 = (RelativeLayout) findViewById(R.id.rl_time1);
		rl_time2 = (RelativeLayout) findViewById(R.id.rl_time2);
		rl_time3 = (RelativeLayout) findViewById(R.id.rl_time3);
		rl_time4 = (RelativeLayout) findViewById(R.id.rl_time4);

		//获取wifi初始化；
		WifiManager mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);  
		mWifiManager.getWifiState();  
		// Connection info can be null, so ssid and bssid start empty; only ssid is shown here,
		// while signin() reads both again when punching.
		WifiInfo info = mWifiManager.getConnectionInfo();
		String ssid = "";
		String bssid = "";
		if (info != null) {
			ssid = info.getSSID();
		}
		if (info != null) {
			bssid = info.getBSSID();
		}
		// With no SSID the label keeps the text from the layout.
		if(!StringUtils.isEmpty(ssid)){
			tv_wifi.setText("当前已经进入考勤WIFI:"+ssid);
		}
		// Reset before the new dialog appears, so a cancel of an earlier dialog cannot suppress
		// this one's dismiss.
		progressShow = true;
		final ProgressDialog pd = new ProgressDialog(SignInActivity.this);
		pd.setCanceledOnTouchOutside(false);
		// Cancelling with the back key only clears the flag; the request keeps running, and its UI
		// runnable still updates the labels but skips the dismiss.
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				progressShow = false;
			}
		});
		pd.setMessage("正在加载中...");
		pd.show();
		// Network and JSON work run off the UI thread; every view change below goes through
		// runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				// Sent with an empty parameter list, unlike the date reload, which names the day
				// through signInTime.
				final HttpRequestionState requestionState = HTTPUtil.HTTPRequstionWrapper4OA("restapi/workflow/getCurrentWorkTimeAndRecord", params, false);
				// On a false state the user gets a long toast asking them to contact an
				// administrator, and the activity finishes.
				if(requestionState.getState()){
					try {
						// All ten keys are read before any view changes; a missing key throws
						// JSONException, the empty catch absorbs it, and in that case no UI
						// runnable is posted.
						JSONObject jsonObject = requestionState.jsonObject.getJSONObject("obj");
						time1 = jsonObject.getString("morning");
						time2 = jsonObject.getString("beforenoon");
						time3 = jsonObject.getString("afternoon");
						time4 = jsonObject.getString("night");
						frequencyType = jsonObject.getString("frequencyType");
						name = jsonObject.getString("name");
						time1Sign = jsonObject.getString("morning4Record");
						time2Sign = jsonObject.getString("beforenoon4Record");
						time3Sign = jsonObject.getString("afternoon4Record");
						time4Sign = jsonObject.getString("night4Record");
						//判断时间段传递信息；
						if(!frequencyType.equals("0")&&!StringUtils.isEmpty(frequencyType)){
							//四时间段
							runOnUiThread(new Runnable() {
								// Four-slot rendering, chosen when frequencyType is neither "0"
								// nor empty.
								@Override
								public void run() {
									signruleTextView.setText(name);
									// signType is rebuilt slot by slot in this local; later slots
									// may overwrite or advance it, and only the final value is
									// copied to the field.
									String signType = null;
									// A slot counts as punched only when its record is neither
									// empty nor the text "null"; an unpunched slot counts as
									// missed once the clock passes the next slot's time.
									SimpleDateFormat sdf1= new SimpleDateFormat("HH:mm");  
									// Current clock as HH:mm. Every slot check compares
									// zero-padded HH:mm strings, whose lexicographic order matches
									// clock order; e.g. "08:35".compareTo("08:30") > 0, so a punch
									// at 08:35 against time1 "08:30" is late.
									String now = sdf1.format(new java.util.Date());
									//								    time1TextView 
									if(!StringUtils.isEmpty(time1Sign)&&!time1Sign.equals("null")){
										//迟到
										if(time1Sign.compareTo(time1)>0){
											// A late punch shows its time and the make-up button;
											// a punched slot 1 sets signType to "2" whether late
											// or not.
											time1TextView.setText(time1+"(迟到:打卡时间"+time1Sign+")");
											signType = "2";
											btn_patch1.setVisibility(View.VISIBLE);
										}else {
											time1TextView.setText(time1+"(打卡时间"+time1Sign+")");
											signType = "2";
											btn_patch1.setVisibility(View.INVISIBLE);
										}
									}else if(now.compareTo(time2)>0){
										// No punch and the clock is past time2: slot 1 is missed,
										// the make-up button shows and signType moves on to "2";
										// e.g. now "12:10" against time2 "12:00".
										signType = "2";
										time1TextView.setText(time1+"(未打卡)");
										btn_patch1.setVisibility(View.VISIBLE);
									}else {
										// Still before time2 with no punch, slot 1 is open and
										// signType is "1"; e.g. at "07:50" against time2 "12:00",
										// "07:50" sorts first.
										signType = "1";
										time1TextView.setText(time1);
										btn_patch1.setVisibility(View.INVISIBLE);
									}
									//									time2TextView 
									if(!StringUtils.isEmpty(time2Sign)&&!time2Sign.equals("null")){
										// A slot 2 punch is out of rule when it is earlier than
										// time2 or later than time3; either case shows the make-up
										// button, and every slot 2 punch sets signType to "3".
										if(time2Sign.compareTo(time2)<0){
											time2TextView.setText(time2+"(中午早退:打卡时间"+time2Sign+")");
											signType = "3";
											btn_patch2.setVisibility(View.VISIBLE);
										}else if(time2Sign.compareTo(time3)>0){
											time2TextView.setText(time2+"(中午迟到:打卡时间"+time2Sign+")");
											signType = "3";
											btn_patch2.setVisibility(View.VISIBLE);
										}else {
											time2TextView.setText(time2+"(打卡时间"+time2Sign+")");
											signType = "3";
											btn_patch2.setVisibility(View.INVISIBLE);
										}
									}else if(now.compareTo(time3)>0){
										// Missed once the clock passes time3; signType is advanced
										// to "3" only from "2", so a "1" left by an open slot 1
										// stays "1".
										time2TextView.setText(time2+"(未打卡)");
										btn_patch2.setVisibility(View.VISIBLE);
										if(signType.equals("2")){
											signType = "3";
										}
									}else {
										// Before time3 a "2" is advanced to "3" in the same way.
										if(signType.equals("2")){
											signType = "3";
										}
										time2TextView.setText(time2);
										btn_patch2.setVisibility(View.INVISIBLE);
									}
									//									time3TextView 
									if(!StringUtils.isEmpty(time3Sign)&&!time3Sign.equals("null")){
										//迟到
										if(time3Sign.compareTo(time3)>0){
											// A slot 3 punch after time3 is late; any slot 3 punch
											// sets signType to "4".
											time3TextView.setText(time3+"(中午上班迟到:打卡时间"+time3Sign+")");
											signType = "4";
											btn_patch3.setVisibility(View.VISIBLE);
										}else {
											time3TextView.setText(time3+"(打卡时间"+time3Sign+")");
											signType = "4";
											btn_patch3.setVisibility(View.INVISIBLE);
										}
									}else if(now.compareTo(time4)>0){
										// Missed once the clock passes time4; a "3" advances to
										// "4", and other values stay as they are.
										time3TextView.setText(time3+"(未打卡)");
										btn_patch3.setVisibility(View.VISIBLE);
										if(signType.equals("3")){
											signType = "4";
										}
									}else {
										// Before time4 a "3" is likewise advanced to "4".
										time3TextView.setText(time3);
										if(signType.equals("3")){
											signType = "4";
										}
										btn_patch3.setVisibility(View.INVISIBLE);
									}
									//								    time4TextView 
									if(!StringUtils.isEmpty(time4Sign)&&!time4Sign.equals("null")){
										// A slot 4 punch before time4 is an early leave; any slot
										// 4 punch sets signType to "4", and whatever its time it
										// hides the sign-in button and the Wi-Fi label.
										if(time4Sign.compareTo(time4)<0){
											time4TextView.setText(time4+"(下班早退:打卡时间"+time4Sign+")");
											signType = "4";
											btn_patch4.setVisibility(View.VISIBLE);
										}else {
											time4TextView.setText(time4+"(打卡时间"+time4Sign+")");
											signType = "4";
											btn_patch4.setVisibility(View.INVISIBLE);
										}
										btn_signin.setVisibility(View.INVISIBLE);
										tv_wifi.setVisibility(View.INVISIBLE);
									}else {
										// For today an unpunched slot 4 never counts as missed, so
										// its make-up button stays hidden; the past-day rendering
										// differs here.
										time4TextView.setText(time4);
										btn_patch4.setVisibility(View.INVISIBLE);
									}
									// Published before the progressShow check, so a cancelled
									// dialog still leaves signType set for signin().
									SignInActivity.this.signType = signType;
									// After a cancel the dialog is already gone, so only the
									// dismiss is skipped.
									if(!progressShow){
										return;
									}
									pd.dismiss();
								}
							});

						}else {
							// Single-slot rendering for frequencyType "0" or empty: rows 2 and 3
							// are hidden and only slots 1 and 4 are evaluated.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									signruleTextView.setText(name);
									rl_time2.setVisibility(View.INVISIBLE);
									rl_time3.setVisibility(View.INVISIBLE);
									String signType = null;
									// Here signType becomes "4" as soon as slot 1 is punched or
									// missed, and stays "1" only while slot 1 is open; a slot 4
									// punch also sets "4".
									if(!StringUtils.isEmpty(time1Sign)&&!time1Sign.equals("null")){
										//迟到
										if(time1Sign.compareTo(time1)>0){
											time1TextView.setText(time1+"(迟到:打卡时间"+time1Sign+")");
											btn_patch1.setVisibility(View.VISIBLE);
											signType = "4";
										}else {
											time1TextView.setText(time1+"(打卡时间"+time1Sign+")");
											signType = "4";
											btn_patch1.setVisibility(View.INVISIBLE);
										}
									}else {
										// The clock is read only in this branch, because a punched
										// slot 1 needs no time check; missed still means the clock
										// is past time2.
										SimpleDateFormat sdf1= new SimpleDateFormat("HH:mm");  
										String now = sdf1.format(new java.util.Date());
										if(now.compareTo(time2)>0){
											time1TextView.setText(time1+"(未打卡)");
											btn_patch1.setVisibility(View.VISIBLE);
											signType = "4";
										}else {
											signType = "1";
											time1TextView.setText(time1);
											btn_patch1.setVisibility(View.INVISIBLE);
										}
									}


									//									time4TextView 
									if(!StringUtils.isEmpty(time4Sign)&&!time4Sign.equals("null")){
										// Same slot 4 rule as the four-slot rendering, including
										// hiding the sign-in button and Wi-Fi label.
										if(time4Sign.compareTo(time4)<0){
											time4TextView.setText(time4+"(早退:打卡时间"+time4Sign+")");
											signType = "4";
											btn_patch4.setVisibility(View.VISIBLE);
										}else {
											time4TextView.setText(time4+"(打卡时间"+time4Sign+")");
											signType = "4";
											btn_patch4.setVisibility(View.INVISIBLE);
										}
										btn_signin.setVisibility(View.INVISIBLE);
										tv_wifi.setVisibility(View.INVISIBLE);
									}else {
										time4TextView.setText(time4);
										btn_patch4.setVisibility(View.INVISIBLE);
									}
									SignInActivity.this.signType = signType;

									if(!progressShow){
										return;
									}
									pd.dismiss();
								}
							});
						}
					} catch (Exception e) {
					}
				}else {
					// Taken when the request itself fails, before any JSON is read.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(SignInActivity.this, "请联系管理员设置考勤规则", Toast.LENGTH_LONG).show();
							finish();
						}
					});
				}
			}
		}).start();
	}

	public void showMenu(View v) {
		// Opens the pop menu as a drop-down anchored below the given view.
		popMenu.showAsDropDown(v);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void back(View view) {
		finish();
	}

	@Override
	public void onItemClick(int position) {

	}

	/**
	 * Asks for confirmation, then sends a punch of the current signType with the connected Wi-Fi
	 * SSID and BSSID. Success shows a toast and closes the activity; failure shows the server's
	 * error text and leaves the activity open. signType is read on the worker thread when the
	 * parameters are built, so it holds whatever the most recent rendering pass stored.
	 */
	public void signin(View v){
		new AlertDialog.Builder(this)
		.setTitle("是否确认打卡")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Wi-Fi is read again at confirm time, so a network change since the screen opened
				// is picked up; a null connection sends empty strings for both values.
				WifiManager mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);  
				WifiInfo info = mWifiManager.getConnectionInfo();
				final String ssid = info != null ? info.getSSID() : "";
				final String bssid = info != null ? info.getBSSID() : "";

				progressShow = true;
				final ProgressDialog pd = new ProgressDialog(SignInActivity.this);
				pd.setCanceledOnTouchOutside(false);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						progressShow = false;
					}
				});
				pd.setMessage("正在打卡...");
				pd.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
						// type carries the value from the last rendering pass, e.g. "1" while slot
						// 1 is still open, or "4" once slot 3 or slot 4 has been punched.
						params.add(new BasicNameValuePair("type", signType));
						params.add(new BasicNameValuePair("wifi", ssid));
						params.add(new BasicNameValuePair("bssid", bssid));
						final HttpRequestionState requestionState = HTTPUtil.HTTPRequstionWrapper4OA("restapi/workflow/sign", params, false);
						if(requestionState.getState()) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// A cancelled dialog skips both the success toast and the
									// finish, even after a successful response.
									if(!progressShow){
										return;
									}
									pd.dismiss();
									Toast.makeText(SignInActivity.this, "打卡成功", Toast.LENGTH_SHORT).show();
									SignInActivity.this.finish();
								}
							});
						}else{
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(!progressShow){
										return;
									}
									pd.dismiss();
									// The error text comes from getErrInfo; the activity stays
									// open.
									Toast.makeText(SignInActivity.this, requestionState.getErrInfo(), Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}).start();
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			// Choosing cancel only closes the dialog, and tapping outside it also dismisses it.
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}).show().setCanceledOnTouchOutside(true);
	}

	/**
	 * The date text and the picker button open the same date dialog, and the four make-up buttons
	 * share one handler.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.apinner:
		case R.id.tv_date: {
			// The dialog hosts a custom DatePicker, and its get_time_btn confirms the pick.
			final CommonDialog dialog = new CommonDialog(this, R.style.AiTheme_Light);
			dialog.setContentView(R.layout.date_select);
			dialog.init(this);
			final DatePicker datePicker=(DatePicker) dialog.findViewById(R.id.datePicker);
			Button getDateTime=(Button) dialog.findViewById(R.id.get_time_btn);
			getDateTime.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
					// Starts from now and overwrites year, month and day; the value from
					// datePicker.getMonth() goes straight into Calendar.MONTH, so it must use
					// Calendar's zero-based month numbering.
					Calendar calendar = Calendar.getInstance();
					calendar.set(Calendar.YEAR, datePicker.getYear());
					calendar.set(Calendar.MONTH, datePicker.getMonth());
					calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDay());
					DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
					final String time = formatter.format(new java.util.Date(calendar.getTimeInMillis()));
					SimpleDateFormat formatter1 = new SimpleDateFormat ("yyyy-MM-dd");  
					Date curDate = new Date(System.currentTimeMillis());//获取当前时间       
					final String currentTime = formatter1.format(curDate);
					// Both strings are yyyy-MM-dd, so a positive result means the picked day is
					// after today, and the pick is rejected with a toast.
					if(time.compareTo(currentTime)>0){
						Toast.makeText(SignInActivity.this, "选择时间不能超过当前时间", Toast.LENGTH_SHORT).show();
					}else {
						// From here tv_date holds the picked day, and the make-up buttons send
						// this text as signInTime.
						tv_date.setText(time);
						//加载界面；
						progressShow = true;
						final ProgressDialog pd = new ProgressDialog(SignInActivity.this);
						pd.setCanceledOnTouchOutside(false);
						pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								progressShow = false;
							}
						});
						pd.setMessage("正在加载中...");
						pd.show();
						new Thread(new Runnable() {
							@Override
							public void run() {
								List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
								// Unlike the first load, this request names the day through
								// signInTime.
								params.add(new BasicNameValuePair("signInTime", time));
								final HttpRequestionState requestionState = HTTPUtil.HTTPRequstionWrapper4OA("restapi/workflow/getWorkTimeAndRecord", params, false);
								if(requestionState.getState()){
									// Equal strings mean today: the rendering uses the live clock
									// as in onCreate, and the sign-in button and Wi-Fi label are
									// shown again. Both runnables are posted in order from this
									// thread, so the show runs before the rendering, which may
									// hide them again when slot 4 is punched.
									if(time.compareTo(currentTime)==0){
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												tv_wifi.setVisibility(View.VISIBLE);
												btn_signin.setVisibility(View.VISIBLE);
											}
										});
										try {
											// Overwrites the same shared fields as the first load,
											// so the labels and signType reflect the last day
											// loaded.
											JSONObject jsonObject = requestionState.jsonObject.getJSONObject("obj");
											time1 = jsonObject.getString("morning");
											time2 = jsonObject.getString("beforenoon");
											time3 = jsonObject.getString("afternoon");
											time4 = jsonObject.getString("night");
											frequencyType = jsonObject.getString("frequencyType");
											name = jsonObject.getString("name");
											time1Sign = jsonObject.getString("morning4Record");
											time2Sign = jsonObject.getString("beforenoon4Record");
											time3Sign = jsonObject.getString("afternoon4Record");
											time4Sign = jsonObject.getString("night4Record");
											//判断时间段传递信息；
											if(!frequencyType.equals("0")&&!StringUtils.isEmpty(frequencyType)){
												//四时间段
												runOnUiThread(new Runnable() {
													// Same four-slot rules as the first load, evaluated
													// against the live clock.
													@Override
													public void run() {
														signruleTextView.setText(name);
														String signType = null;
														SimpleDateFormat sdf1= new SimpleDateFormat("HH:mm");  
														String now = sdf1.format(new java.util.Date());  
														//													    time1TextView 
														if(!StringUtils.isEmpty(time1Sign)&&!time1Sign.equals("null")){
															//迟到
															if(time1Sign.compareTo(time1)>0){
																time1TextView.setText(time1+"(迟到:打卡时间"+time1Sign+")");
																signType = "2";
																btn_patch1.setVisibility(View.VISIBLE);
															}else {
																time1TextView.setText(time1+"(打卡时间"+time1Sign+")");
																signType = "2";
																btn_patch1.setVisibility(View.INVISIBLE);
															}
														}else if(now.compareTo(time2)>0){
															signType = "2";
															time1TextView.setText(time1+"(未打卡)");
															btn_patch1.setVisibility(View.VISIBLE);
														}else {
															signType = "1";
															time1TextView.setText(time1);
															btn_patch1.setVisibility(View.INVISIBLE);
														}
														//														time2TextView 
														if(!StringUtils.isEmpty(time2Sign)&&!time2Sign.equals("null")){
															if(time2Sign.compareTo(time2)<0){
																time2TextView.setText(time2+"(中午早退:打卡时间"+time2Sign+")");
																signType = "3";
																btn_patch2.setVisibility(View.VISIBLE);
															}else if(time2Sign.compareTo(time3)>0){
																time2TextView.setText(time2+"(中午迟到:打卡时间"+time2Sign+")");
																signType = "3";
																btn_patch2.setVisibility(View.VISIBLE);
															}else {
																time2TextView.setText(time2+"(打卡时间"+time2Sign+")");
																signType = "3";
																btn_patch2.setVisibility(View.INVISIBLE);
															}
														}else if(now.compareTo(time3)>0){
															time2TextView.setText(time2+"(未打卡)");
															btn_patch2.setVisibility(View.VISIBLE);
															if(signType.equals("2")){
																signType = "3";
															}
														}else {
															if(signType.equals("2")){
																signType = "3";
															}
															time2TextView.setText(time2);
															btn_patch2.setVisibility(View.INVISIBLE);
														}
														//														time3TextView 
														if(!StringUtils.isEmpty(time3Sign)&&!time3Sign.equals("null")){
															//迟到
															if(time3Sign.compareTo(time3)>0){
																time3TextView.setText(time3+"(中午上班迟到:打卡时间"+time3Sign+")");
																signType = "4";
																btn_patch3.setVisibility(View.VISIBLE);
															}else {
																time3TextView.setText(time3+"(打卡时间"+time3Sign+")");
																signType = "4";
																btn_patch3.setVisibility(View.INVISIBLE);
															}
														}else if(now.compareTo(time4)>0){
															time3TextView.setText(time3+"(未打卡)");
															btn_patch3.setVisibility(View.VISIBLE);
															if(signType.equals("3")){
																signType = "4";
															}
														}else {
															time3TextView.setText(time3);
															if(signType.equals("3")){
																signType = "4";
															}
															btn_patch3.setVisibility(View.INVISIBLE);
														}
														//													    time4TextView 
														if(!StringUtils.isEmpty(time4Sign)&&!time4Sign.equals("null")){
															if(time4Sign.compareTo(time4)<0){
																time4TextView.setText(time4+"(下班早退:打卡时间"+time4Sign+")");
																signType = "4";
																btn_patch4.setVisibility(View.VISIBLE);
															}else {
																time4TextView.setText(time4+"(打卡时间"+time4Sign+")");
																signType = "4";
																btn_patch4.setVisibility(View.INVISIBLE);
															}
															btn_signin.setVisibility(View.INVISIBLE);
															tv_wifi.setVisibility(View.INVISIBLE);
														}else {
															time4TextView.setText(time4);
															btn_patch4.setVisibility(View.INVISIBLE);
														}
														SignInActivity.this.signType = signType;
														if(!progressShow){
															return;
														}
														pd.dismiss();
													}
												});

											}else {
												// Same single-slot rules as the first load.
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														signruleTextView.setText(name);
														rl_time2.setVisibility(View.INVISIBLE);
														rl_time3.setVisibility(View.INVISIBLE);
														String signType = null;
														if(!StringUtils.isEmpty(time1Sign)&&!time1Sign.equals("null")){
															//迟到
															if(time1Sign.compareTo(time1)>0){
																time1TextView.setText(time1+"(迟到:打卡时间"+time1Sign+")");
																btn_patch1.setVisibility(View.VISIBLE);
																signType = "4";
															}else {
																time1TextView.setText(time1+"(打卡时间"+time1Sign+")");
																signType = "4";
																btn_patch1.setVisibility(View.INVISIBLE);
															}
														}else {
															SimpleDateFormat sdf1= new SimpleDateFormat("HH:mm");  
															String now = sdf1.format(new java.util.Date());
															if(now.compareTo(time2)>0){
																time1TextView.setText(time1+"(未打卡)");
																btn_patch1.setVisibility(View.VISIBLE);
																signType = "4";
															}else {
																signType = "1";
																time1TextView.setText(time1);
																btn_patch1.setVisibility(View.INVISIBLE);
															}
														}

														//														time4TextView 
														if(!StringUtils.isEmpty(time4Sign)&&!time4Sign.equals("null")){
															if(time4Sign.compareTo(time4)<0){
																time4TextView.setText(time4+"(早退:打卡时间"+time4Sign+")");
																signType = "4";
																btn_patch4.setVisibility(View.VISIBLE);
															}else {
																time4TextView.setText(time4+"(打卡时间"+time4Sign+")");
																signType = "4";
																btn_patch4.setVisibility(View.INVISIBLE);
															}
															btn_signin.setVisibility(View.INVISIBLE);
															tv_wifi.setVisibility(View.INVISIBLE);
														}else {
															time4TextView.setText(time4);
															btn_patch4.setVisibility(View.INVISIBLE);
														}
														SignInActivity.this.signType = signType;

														if(!progressShow){
															return;
														}
														pd.dismiss();
													}
												});
											}

										} catch (Exception e) {
										}
									}else if(time.compareTo(currentTime)<0){
										//显示时间规则，不显示打卡时间；
										runOnUiThread(new Runnable() {
											// A past day never offers sign-in, so both controls
											// are hidden before the rendering below runs.
											@Override
											public void run() {
												tv_wifi.setVisibility(View.INVISIBLE);
												btn_signin.setVisibility(View.INVISIBLE);
											}
										});
										try {
											JSONObject jsonObject = requestionState.jsonObject.getJSONObject("obj");
											time1 = jsonObject.getString("morning");
											time2 = jsonObject.getString("beforenoon");
											time3 = jsonObject.getString("afternoon");
											time4 = jsonObject.getString("night");
											frequencyType = jsonObject.getString("frequencyType");
											name = jsonObject.getString("name");
											time1Sign = jsonObject.getString("morning4Record");
											time2Sign = jsonObject.getString("beforenoon4Record");
											time3Sign = jsonObject.getString("afternoon4Record");
											time4Sign = jsonObject.getString("night4Record");
											//判断时间段传递信息；
											if(!frequencyType.equals("0")&&!StringUtils.isEmpty(frequencyType)){
												//四时间段
												runOnUiThread(new Runnable() {
													// Four-slot rendering for a past day: the same rules
													// with a fixed clock, except that an unpunched slot
													// 4 counts as missed.
													@Override
													public void run() {
														signruleTextView.setText(name);
														String signType = null;
														// A past day is over, so every slot's time has passed.
														String now = "24:00";
														//													    time1TextView 
														if(!StringUtils.isEmpty(time1Sign)&&!time1Sign.equals("null")){
															//迟到
															if(time1Sign.compareTo(time1)>0){
																time1TextView.setText(time1+"(迟到:打卡时间"+time1Sign+")");
																signType = "2";
																btn_patch1.setVisibility(View.VISIBLE);
															}else {
																time1TextView.setText(time1+"(打卡时间"+time1Sign+")");
																signType = "2";
																btn_patch1.setVisibility(View.INVISIBLE);
															}
														}else if(now.compareTo(time2)>0){
															// With now fixed at "24:00", an unpunched slot 1 is
															// always missed here, because any HH:mm time2 from
															// "00:00" to "23:59" sorts before it; the same holds
															// for slots 2 and 3.
															signType = "2";
															time1TextView.setText(time1+"(未打卡)");
															btn_patch1.setVisibility(View.VISIBLE);
														}else {
															signType = "1";
															time1TextView.setText(time1);
															btn_patch1.setVisibility(View.INVISIBLE);
														}
														//														time2TextView 
														if(!StringUtils.isEmpty(time2Sign)&&!time2Sign.equals("null")){
															if(time2Sign.compareTo(time2)<0){
																time2TextView.setText(time2+"(中午早退:打卡时间"+time2Sign+")");
																signType = "3";
																btn_patch2.setVisibility(View.VISIBLE);
															}else if(time2Sign.compareTo(time3)>0){
																time2TextView.setText(time2+"(中午迟到:打卡时间"+time2Sign+")");
																signType = "3";
																btn_patch2.setVisibility(View.VISIBLE);
															}else {
																time2TextView.setText(time2+"(打卡时间"+time2Sign+")");
																signType = "3";
																btn_patch2.setVisibility(View.INVISIBLE);
															}
														}else if(now.compareTo(time3)>0){
															time2TextView.setText(time2+"(未打卡)");
															btn_patch2.setVisibility(View.VISIBLE);
															if(signType.equals("2")){
																signType = "3";
															}
														}else {
															if(signType.equals("2")){
																signType = "3";
															}
															time2TextView.setText(time2);
															btn_patch2.setVisibility(View.INVISIBLE);
														}
														//														time3TextView 
														if(!StringUtils.isEmpty(time3Sign)&&!time3Sign.equals("null")){
															//迟到
															if(time3Sign.compareTo(time3)>0){
																time3TextView.setText(time3+"(中午上班迟到:打卡时间"+time3Sign+")");
																signType = "4";
																btn_patch3.setVisibility(View.VISIBLE);
															}else {
																time3TextView.setText(time3+"(打卡时间"+time3Sign+")");
																signType = "4";
																btn_patch3.setVisibility(View.INVISIBLE);
															}
														}else if(now.compareTo(time4)>0){
															time3TextView.setText(time3+"(未打卡)");
															btn_patch3.setVisibility(View.VISIBLE);
															if(signType.equals("3")){
																signType = "4";
															}
														}else {
															time3TextView.setText(time3);
															if(signType.equals("3")){
																signType = "4";
															}
															btn_patch3.setVisibility(View.INVISIBLE);
														}
														//													    time4TextView 
														if(!StringUtils.isEmpty(time4Sign)&&!time4Sign.equals("null")){
															if(time4Sign.compareTo(time4)<0){
																time4TextView.setText(time4+"(下班早退:打卡时间"+time4Sign+")");
																signType = "4";
																btn_patch4.setVisibility(View.VISIBLE);
															}else {
																time4TextView.setText(time4+"(打卡时间"+time4Sign+")");
																signType = "4";
																btn_patch4.setVisibility(View.INVISIBLE);
															}
															btn_signin.setVisibility(View.INVISIBLE);
															tv_wifi.setVisibility(View.INVISIBLE);
														}else {
															// A past day without a slot 4 punch shows slot 4 as
															// missed with its make-up button, which today's
															// rendering never does.
															time4TextView.setText(time4+"(未打卡)");
															btn_patch4.setVisibility(View.VISIBLE);
														}
														SignInActivity.this.signType = signType;
														if(!progressShow){
															return;
														}
														pd.dismiss();
													}
												});

											}else {
												// Single-slot past-day rendering, with the same
												// fixed clock and the same missed-slot-4 rule.
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														signruleTextView.setText(name);
														rl_time2.setVisibility(View.INVISIBLE);
														rl_time3.setVisibility(View.INVISIBLE);
														String signType = null;
														if(!StringUtils.isEmpty(time1Sign)&&!time1Sign.equals("null")){
															//迟到
															if(time1Sign.compareTo(time1)>0){
																time1TextView.setText(time1+"(迟到:打卡时间"+time1Sign+")");
																btn_patch1.setVisibility(View.VISIBLE);
																signType = "4";
															}else {
																time1TextView.setText(time1+"(打卡时间"+time1Sign+")");
																signType = "4";
																btn_patch1.setVisibility(View.INVISIBLE);
															}
														}else {
															// A past day is over, so the morning slot has passed.
															String now = "24:00";
															if(now.compareTo(time2)>0){
																time1TextView.setText(time1+"(未打卡)");
																btn_patch1.setVisibility(View.VISIBLE);
																signType = "4";
															}else {
																signType = "1";
																time1TextView.setText(time1);
																btn_patch1.setVisibility(View.INVISIBLE);
															}
														}
														//														time4TextView 
														if(!StringUtils.isEmpty(time4Sign)&&!time4Sign.equals("null")){
															if(time4Sign.compareTo(time4)<0){
																time4TextView.setText(time4+"(早退:打卡时间"+time4Sign+")");
																signType = "4";
																btn_patch4.setVisibility(View.VISIBLE);
															}else {
																time4TextView.setText(time4+"(打卡时间"+time4Sign+")");
																signType = "4";
																btn_patch4.setVisibility(View.INVISIBLE);
															}
															btn_signin.setVisibility(View.INVISIBLE);
															tv_wifi.setVisibility(View.INVISIBLE);
														}else {
															// Same missed-slot-4 handling as the four-slot
															// past-day rendering.
															time4TextView.setText(time4+"(未打卡)");
															btn_patch4.setVisibility(View.VISIBLE);
														}
														SignInActivity.this.signType = signType;
														if(!progressShow){
															return;
														}
														pd.dismiss();
													}
												});
											}

										} catch (Exception e) {
										}
									}
								}else {
									// A failed request for a picked day closes the activity
									// without a message.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											finish();
										}
									});
								}
							}
						}).start();
					}
				}
			});
			dialog.show();		
		}break;
		// Every make-up button opens the same creation screen; no slot number is passed, only a
		// title and the day shown in tv_date.
		case R.id.btn_patch1:
		case R.id.btn_patch2:
		case R.id.btn_patch3:
		case R.id.btn_patch4:
			Intent intent = new Intent(this,PatchCardWorkFlowCreateActivity.class);
			intent.putExtra("title","补卡");
			// getText returns a CharSequence, so this uses the CharSequence form of putExtra.
			intent.putExtra("signInTime",tv_date.getText());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
