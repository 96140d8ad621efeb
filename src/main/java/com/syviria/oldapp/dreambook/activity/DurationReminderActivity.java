/*
 * Runs a full-screen rest break that adds one coin to an on-screen count every six seconds, up to
 * a cap, and then lets the user end the break and claim the coins. A one-shot Timer increments the
 * count and posts to a main-thread Handler. The Handler shows the new count and arms the next
 * tick, so only one tick is pending at a time. Ending the break goes through getMxb. For a
 * logged-in user it posts the displayed count to the server; for a guest it saves the count
 * locally and offers login. The claim, quit and login paths all call startRemindAgin, which
 * re-arms the reminder stopped in onCreate and cancels the counting timer.
 */
package com.syviria.oldapp.dreambook.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.util.AppWork;
import com.syviria.oldapp.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.oldapp.dreambook.view.dialog.GatherGoldDialog;
import com.syviria.oldapp.dreambook.view.dialog.QuitRestDialog;
import com.syviria.oldapp.dreambook.view.dialog.RestMindDialog;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class DurationReminderActivity extends AppCompatActivity implements
		View.OnClickListener {

	/**
	 * Holds the displayed coin count. The tick handler, the dialogs and the request body all read
	 * it back as the current count, so its text must parse with Integer.parseInt.
	 */
	private TextView mxbNum;
	private TextView alreadGet, nextNotice;
	private ImageView lockImage;
	/**
	 * Cleared once a button in the guest dialog is pressed; after that the back button does
	 * nothing while the screen waits to close.
	 */
	private boolean isClickable = true;
	/**
	 * alreadText stays null until a claim dialog is shown. It then points at that dialog's count
	 * view, so ticks that arrive while the dialog is open keep it in step.
	 */
	private TextView lockText, alreadText;
	/**
	 * addMxb and cancleTask always replace or clear the timer and its task together.
	 */
	private Timer mTimer;
	private TimerTask mTimerTask;
	private RestMindDialog restMindDialog;
	private MediaPlayer mMediaPlayer = null;

	private String startTime;
	private String endTime;

	/**
	 * Incremented on the timer thread before the handler copies it into mxbNum on the main thread.
	 */
	private int addMxbNum = 0;
	private int totalNum = 20;
	public int mUserID = 0;
	public String mDeviceID = null;
	public String mUserName = "";
	
	/**
	 * Milliseconds before each tick. With a cap of 20 coins, a full break takes 20 × 6000 ms = 120
	 * s.
	 */
	private int timeInterval = 6000;

	/**
	 * Message code 1 is a timer tick; these two carry the server result.
	 */
	private static final int REST_MXB_SUCESS = 2;
	private static final int REST_MXB_FAIL = 3;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_dur_reminder_layout);
		// Stops the reminder while the break runs; startRemindAgin turns it back on.
		AppWork.stopRemind(this);
		initview();
		initData();
		// Arms the first tick; each tick handled below arms the next.
		addMxb();
		// The start of the break; sendToserver and gotoLogin measure the rest length from here.
		startTime = MethodUtil.getInstance().getCurrentTime();
		PreferenceKit.putBoolean(this, "is_voice", true);
	}
	
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Compares the displayed count, not addMxbNum. Example: the display reads 19 and
				// the tick makes addMxbNum 20, so the display becomes 20 and one more tick is
				// armed. On that tick the display is 20, which is not below 20, so nothing more is
				// scheduled.
				int mxb = Integer.parseInt(mxbNum.getText().toString());
				if (mxb < totalNum) {
					mxbNum.setText("" + addMxbNum);
					if(alreadText!=null){
						alreadText.setText(mxbNum.getText().toString());
					}
					PreferenceKit.getBoolean(
							DurationReminderActivity.this, "is_voice",
							true);
					addMxb();
				}
				// Switches the screen to its claimed state when the counter equals the cap.
				if (addMxbNum == totalNum) {
					alreadGet.setText(R.string.already_get);
					lockImage.setImageResource(R.drawable.get_mxb);
				}
				break;
			case REST_MXB_SUCESS:
				// Waits 1600 ms, then broadcasts action novice_root and closes the screen.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						Intent broadcast = new Intent();
						broadcast.setAction("novice_root");
						sendBroadcast(broadcast);
						finish();
					}
				}, 1600);
				break;
			case REST_MXB_FAIL:
				// Any failed claim shows a toast after 1600 ms and closes the screen.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(DurationReminderActivity.this, getResources().getString(R.string.get_mxb_fail), Toast.LENGTH_SHORT).show();
						finish();
					}
				}, 1600);
				break;
			default:
				break;
			}
		}
	};

	private void initview() {
		mxbNum = (TextView) findViewById(R.id.mxb_num);
		alreadGet = (TextView) findViewById(R.id.collect_mxb_text);
		nextNotice = (TextView) findViewById(R.id.next_notice_text);
		lockImage = (ImageView) findViewById(R.id.lock_image);
		lockText = (TextView) findViewById(R.id.lock_text);
		nextNotice.setOnClickListener(this);
		lockImage.setOnClickListener(this);
		lockText.setOnClickListener(this);
	}

	private void initData() {
		mUserID = MXRDBManager.getInstance(this).getLoginUserID();
		mDeviceID = DBUserManager.getInstance().getDeviceId(this,
				String.valueOf(mUserID));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.next_notice_text) {
			restMindDialog = RestMindDialog
					.newInstance();
			restMindDialog.show(getSupportFragmentManager(), "RestMindDialog");
		} else if (id == R.id.lock_image) {
			showMultiBtnDialog();
		} else if (id == R.id.lock_text) {
			showQuitRestDialog();
		}
	}
	
	private void showQuitRestDialog() {
		final QuitRestDialog dialog = new QuitRestDialog(this);
		dialog.show();
		// The listener is attached after show(), so tv_ok must exist by then. Confirming re-arms
		// the reminder and closes the screen.
		dialog.tv_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exit();
			}
		});
	}

	/**
	 * MediaPlayer.create returns null when it fails, and then nothing plays. Otherwise the player
	 * releases itself when playback completes or when starting throws.
	 */
	private void playAudio(int audioId) {
		mMediaPlayer = MediaPlayer.create(this, audioId);
		if (mMediaPlayer != null) {
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					stopAudio();
				}
			});
			try {
				mMediaPlayer.setLooping(false);
				mMediaPlayer.setVolume(0.8f, 0.8f);
				mMediaPlayer.start();
			} catch (Exception e) {
				stopAudio();
			}
		}
	}
	
	/**
	 * Nulls the field after release, so a second call does nothing.
	 */
	private void stopAudio() {
		if (mMediaPlayer != null) {
			mMediaPlayer.pause();
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/**
	 * Cancels any pending tick first, then schedules one run after timeInterval. The handler calls
	 * this again to keep counting.
	 */
	private void addMxb() {
		cancleTask();
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				addMxbNum++;
				Message m = new Message();
				m.what = 1;
				mHandler.sendMessage(m);
			}
		};
		mTimer.schedule(mTimerTask, timeInterval);
	}

	private void cancleTask() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops further ticks once the screen is destroyed.
		cancleTask();
	}
	
	@Override
	public void onBackPressed() {
		if (isClickable) {
			showQuitRestDialog();
		}
	}

	private void showMultiBtnDialog() {
		getMxb();
	}
	
	private void exit() {
		startRemindAgin();
		finish();
	}

	/**
	 * 获得玛雅币
	 * 
	 * @param have_mxb
	 *            已经领取到的玛雅币数目
	 */
	private void animation(int have_mxb) {
		new GatherGoldDialog(this, getString(R.string.get_mxb_sucess, have_mxb));
	}

	private void sendToserver() {
		// Re-arms the reminder and stops the counter before the count is sent.
		startRemindAgin();
		endTime = MethodUtil.getInstance().getCurrentTime();
		// The break length from startTime to now, as returned by getTimeDifferenceHour with
		// argument 4. It goes to the statistics and into the request body.
		String times = MethodUtil.getInstance().getTimeDifferenceHour(
				startTime, endTime, 4);
		DataStatistics.getInstance(this).remind_time(times);
		// The request is sent only for a logged-in user; the statistics above are recorded either
		// way.
		if (MethodUtil.getInstance().isUserLogin(this)) {
			MxrRequest http = new MxrRequest(Request.Method.POST,
					URLS.GET_REST_MXB, null, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (ResponseHelper.isErrorResponse(response,
							DurationReminderActivity.this)) {
						mHandler.sendEmptyMessage(REST_MXB_FAIL);
						
						return;
					}
					// A response that passes the error check carries its status as a JSON string
					// under Header. Only ErrCode "0" posts success, which closes the screen after
					// a delay.
					String header = response.optString("Header");
					try {
						JSONObject obj = new JSONObject(header);
						String error = obj.getString("ErrCode");
						if (error.equals("0")) {
							mHandler.sendEmptyMessage(REST_MXB_SUCESS);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					mHandler.sendEmptyMessage(REST_MXB_FAIL);
					MXRDebug.print("error");

				}

			}) {

				@Override
				public byte[] getBody() {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("coin", mxbNum.getText().toString());
					params.put("type", 1);
					params.put("seconds", times);
					return encryptionBody(params);
				}
			};
			VolleyManager.getInstance().addRequest(http);
		}
	}

	private void gotoLogin() {
		// Guest path. The counter keeps running until a dialog button is pressed.
		final int num = Integer.parseInt(mxbNum.getText().toString());
		String endTime = MethodUtil.getInstance().getCurrentTime();
		String times = MethodUtil.getInstance().getTimeDifferenceHour(
				startTime, endTime, 4);
		// Adds this break's coins to the stored rest_count and saves its length as rest_time. For
		// example, a stored 5 plus 3 coins now gives 8. Nothing is stored when the count is 0.
		if (num > 0) {
			int count = PreferenceKit.getInt(this, "rest_count");
			count += num;
			PreferenceKit.putInt(this, "rest_count", count);
			PreferenceKit.putString(this, "rest_time", times);
		}
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setView(R.layout.dialog_remind_view);
		// No choice can be skipped. Both buttons disable further claims and the back button, and
		// both re-arm the reminder.
		build.setCancelable(false);
		build.setPositiveButton(
				getResources().getString(R.string.goto_login),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						lockImage.setClickable(false);
						isClickable = false;
						startRemindAgin();
						dialog.dismiss();
						Intent intent = new Intent(
								DurationReminderActivity.this,
								MobileQuickLoginActivity.class);
						startActivity(intent);
						finish();
					}
				});
		build.setNegativeButton(
				getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						lockImage.setClickable(false);
						isClickable = false;
						startRemindAgin();
						if (num > 0) {
							// 游客登录仅仅做数据的保存。
							animation(num);
						}
						
						// Closes the screen 1600 ms later, leaving the coin dialog up until then.
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								finish();
							}
						}, 1600);
					}
				});
		AlertDialog dialog = build.create();
		dialog.show();
		// Lets ticks that arrive while this dialog is open update its count.
		alreadText = (TextView) dialog.findViewById(R.id.dialog_mxb_num);
		if(mxbNum.getText().toString()!=null){
			alreadText.setText(mxbNum.getText().toString());
		}
	}

	private void getMxb() {
		// Below the cap the user must confirm. continue_rest only closes the dialog and the
		// counter keeps running, while en_rest claims the count shown. At the cap the claim goes
		// ahead without asking.
		if (addMxbNum < totalNum) {
			AlertDialog.Builder build = new AlertDialog.Builder(this);
			build.setView(R.layout.dialog_remind_view);
			build.setPositiveButton(
					getResources().getString(R.string.continue_rest),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			build.setNegativeButton(
					getResources().getString(R.string.en_rest),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (MethodUtil.getInstance().isUserLogin(
									DurationReminderActivity.this)) {
								sendToserver();
							} else {
								gotoLogin();
							}
						}
					});
			AlertDialog dialog = build.create();
			dialog.show();
			alreadText = (TextView) dialog.findViewById(R.id.dialog_mxb_num);
			if(mxbNum.getText().toString()!=null){
				alreadText.setText(mxbNum.getText().toString());
			}
		} else {
			if (MethodUtil.getInstance().isUserLogin(this)) {
				sendToserver();
			} else {
				gotoLogin();
			}
		}
	}

	/**
	 * Used by every ending path, so the reminder is back on and no tick fires after the break is
	 * over.
	 */
	private void startRemindAgin() {
		AppWork.startRemind(this);
		cancleTask();
	}
}
