/*
 * Receives JPush broadcasts and a custom reminder action, and dispatches each by its intent
 * action. A custom message either notifies the static listener registry or, on a background
 * thread, refreshes the file list of a book already in the local database and flags it for update.
 * A notification is stored in the inbox table and forwarded to listeners, and an opened
 * notification launches the message center. Listeners live in a static map keyed by tag, shared by
 * every receiver instance, and instance fields such as bookGuid, mGuid and newJson carry state
 * from processCustomMessage into its worker thread.
 */
package com.syviria.jpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.VolleyError;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.LaunchActivity;
import com.syviria.oldapp.dreambook.activity.NewMessageCenterActivity;
import com.syviria.oldapp.dreambook.manager.ShelfUpdateManager;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.IMessageListener;
import com.syviria.oldapp.dreambook.model.Message;
import com.syviria.oldapp.dreambook.model.WrapBook;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.BadgeUtil;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.oldapp.dreambook.util.BookDownloadListUtils;
import com.syviria.oldapp.dreambook.util.MXRBookUpdateManager;
import com.syviria.oldapp.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.MXRFileListManager;
import com.syviria.oldapp.dreambook.util.db.DBBookUpdateManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.downloader.DownloadHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	/**
	 * Filled by the worker thread with the GUIDs that need updating and handed to
	 * MXRBookUpdateManager; it is recreated on each run.
	 */
	private List<String> updateList;
	private static final String TAG = "JPush";
	private static final int NOTICEID = 1;
	private Context mContext;
	private String bookGuid = null;
	public static boolean isOpenedFromJpush2 = false;
	/**
	 * Created on first registration; every dispatch loop checks it for null because no listener
	 * may have registered yet. Keyed by tag, so registering the same tag again replaces the
	 * earlier listener.
	 */
	private static HashMap<String, IMessageListener> sMsgListner;
	SharedPreferences sharedPreferences;

	/**
	 * GUID the worker thread is currently processing; it is used by needUpdate and by the
	 * file-list and update-state calls.
	 */
	private String mGuid;

	
	public static void registerMsgListener(String tag, IMessageListener l){
		if(sMsgListner == null){
			sMsgListner = new HashMap<String, IMessageListener>();
		}
		sMsgListner.put(tag, l);
	}
	
	public static void unregisterMsgListener(String tag){
		if(null != sMsgListner){
			sMsgListner.remove(tag);
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		// the weekly reminder's alarm (LaunchActivity) comes without extras
		Bundle bundle = intent.getExtras() != null ? intent.getExtras() : new Bundle();
		// Stays null when extras are absent, empty or not valid JSON; the opened-notification
		// branch then adds no message type.
		String messageType = null ;
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		if (!TextUtils.isEmpty(extras)) {
			try {
				JSONObject json = new JSONObject(extras);
				if (json.length() > 0) {
					// optString with a default yields "" when the key is missing, and trimming
					// lets padded values match the exact type names below.
					messageType = json.optString("messageType", "").trim();
				}
			} catch (JSONException e) {
			}
		}

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
			        
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			processCustomMessage(context, bundle);
			
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			  int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
			processNotification(context, bundle);
			
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知将跳到消息页面");
			 //打开自定义的Activity
			JPushInterface.reportNotificationOpened(context,bundle.getString(JPushInterface.EXTRA_MSG_ID));
			Intent i = new Intent(context, NewMessageCenterActivity.class);
			Bundle intentExtraBundle = new Bundle();
			intentExtraBundle.putBoolean("newMsg", true);
			// Only these three types are passed on as mMessageType; any other value opens the
			// message center with just newMsg set.
			if ("private-message".equals(messageType) ||
					"comment-message".equals(messageType) ||
			    "notice-message".equals(messageType)) {
				intentExtraBundle.putString("mMessageType", messageType);
			}
		 	i.putExtras(intentExtraBundle);
			// A receiver has no activity task of its own, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
			
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
		        
	   } else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
		        boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
		        Log.e(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
		    } else {
			  // The custom action posts the local reminder notification; every other action is
			  // only logged.
			  if ("action_custom_notification".equals(intent.getAction())){
				setCustomNotification(context);
			  }else{
				 Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
			  }
		}
	}
	private void processCustomMessage(Context context, Bundle bundle) {
		String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		String title = bundle.getString(JPushInterface.EXTRA_TITLE);
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		if (!TextUtils.isEmpty(extras)) {
			try {
				JSONObject json = new JSONObject(extras);
				if (json.length() > 0) {
					// getString throws when BookGuid is missing; the exception is caught, which
					// leaves bookGuid unchanged.
					bookGuid = json.getString("BookGuid");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// research and qrcodeScanned go to onReceiveInfo with the message text, unshelve goes to
		// onReceiveMsg with the book GUID, and any other message starts the update check.
		if ("research".equals(message) || "qrcodeScanned".equals(message)) {
			if (null != sMsgListner) {
				for (IMessageListener l : sMsgListner.values()) {
					l.onReceiveInfo(message);
				}
			}
		}else if("unshelve".equals(message)){
			if (null != sMsgListner) {
				for (IMessageListener l : sMsgListner.values()) {
					l.onReceiveMsg(message, bookGuid, "");
				}
			}
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (TextUtils.isEmpty(bookGuid)) {
						return;
					}
					updateList = new ArrayList<String>();
					final List<String> list = new ArrayList<String>();
					list.add(bookGuid);
					// Loads every book from the local database; an empty result ends the run
					// without notifying MXRBookUpdateManager.
					List<Book> books = MXRDBManager.getInstance(context).getAllBooks();

					if (books == null || books.size() == 0) {
						return;
					}

					// The list only ever holds bookGuid, so this loop runs once, and the return
					// after a match means sendListener is called once per run.
					for (String guid : list) {
						mGuid = guid;
						boolean onShelf = false;
						// A matching book with load state 0 also has its download progress data
						// removed; any match sets onShelf.
						for (Book book : books) { //books是db中的书
							if (book.getGUID().equals(guid) && book.getLoadState() == 0) {
								DownloadHelper.getInstance().deleteProgressDataByID(book.getGUID());
								onShelf = true;
							}else if(book.getGUID().equals(guid)){
								onShelf = true;
							}
						}
						if (onShelf) {
							//获取书的详细信息
							final WrapBook wbook = new WrapBook();
							// wbook carries the book out of the callback; if it is still empty
							// when read below, the file-list step is skipped.
							BookDetailUtils.getBookDetail(mGuid, new BookDetailUtils.BookDetail() {
								@Override
								public void onDetailSuccess(Book book) {
									wbook.setBook(book);

									if (book == null)
										return;
									book.setLoadState(1);
									// 将获取到的Book作为一个新纪录,插入到数据库中
									MXRDBManager.getInstance(mContext).syncServerBookData(book);

								}

								@Override
								public void onDetailFailed(VolleyError error) {
								}
							}, true);
							Book b = wbook.getBook();
							if (b != null) {
								String detailGuid = b.getGUID();
								if (!TextUtils.isEmpty(detailGuid)) {
									MXRFileListManager listManager = new MXRFileListManager();
									// 获取最新的json
									BookDownloadListUtils.getBookDownloadList(detailGuid, new BookDownloadListUtils.BookDownLoadList() {
										@Override
										public void onListSuccess(String response) {
											if (response != null) {
												newJson = response;
											}
										}

										@Override
										public void onListFailed(VolleyError error) {
											error.printStackTrace();
										}

									}, true);

									// Both the stored file list and the fetched one must be
									// non-empty before they are merged and the create date is
									// checked.
									String json = listManager.getFileListContent(context, mGuid);
									if (!TextUtils.isEmpty(newJson) && !TextUtils.isEmpty(json)) {
										listManager.updateFileList(context, json, newJson, mGuid);
										// 检测是否需要更新
										if (needUpdate(context, mGuid, b.getCreateDate())) {
											// 添加到更新列表
											ShelfUpdateManager.getInstance().addUpdateBook(mGuid);
											// A book that needs an update is recorded in three
											// places: the shelf update manager, this run's list
											// sent to listeners, and its update row with state 1
											// and the new create date.
											updateList.add(mGuid);
											DBBookUpdateManager.getInstance().setBookUpdateState(context, mGuid, 1);
											DBBookUpdateManager.getInstance().setBookUpdateCreateDate(context, mGuid, b.getCreateDate());
										}
										MXRDebug.print("finish update json");
									}
								}
							}
							// 发送listener
							MXRBookUpdateManager.getInstance().sendListener(updateList);
							MXRDebug.print("send update listener");
							return;
						}
					}
					// 发送listener
					MXRBookUpdateManager.getInstance().sendListener(updateList);
					MXRDebug.print("send update listener");
				}
			}).start();
		}
	}
	private boolean needUpdate(Context context, String bookGuid, String date) {
		// guid here holds the locally stored create date, which is compared against the server
		// date passed in.
		String guid=	MXRDBManager.getInstance(context).getBook(bookGuid).getCreateDate();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		Date storeTime;
		Date updateTime;
		try {
			// Both strings use the yyyy-MM-dd HH:mm:ss pattern. An equal or later server date
			// counts as needing an update, so identical timestamps return true, and any parse
			// failure returns false.
			updateTime = sdf.parse(date);
			storeTime = sdf.parse(guid);
			if (updateTime.getTime() >= storeTime.getTime()) {
				return true;
			} else {
				return false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 收到通知notification
	 */
	private void processNotification(Context context,Bundle bundle){
		String title = null;
		String content = null;
		String url = null;
		String bookGuid = null;
		String messageType = null;
		String creater = null;
		String createDate = null;
		String messageID = null;
		String message = bundle.getString(JPushInterface.EXTRA_ALERT);
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		String auditResult = null;
		// Without extras nothing happens, not even the badge notification.
		if (TextUtils.isEmpty(extras)) {
			return ;
		}
		try {
			JSONObject json = new JSONObject(extras);
			// Every field defaults to "" when its key is missing, but stays null if the JSON fails
			// to parse.
			if (json.length() > 0) {
				title = json.optString("messageTitle", "");
				content =json.optString("messageContent", "");
				url =json.optString("messageUrl", "");
				messageType =json.optString("messageType", "");
				bookGuid =json.optString("bookGuid", "");
				messageID = json.optString("messageId", "");
				creater = json.optString("userName","");
				createDate = json.optString("pushTime","");
				auditResult = json.optString("AuditResult","");
			}
		} catch (JSONException e) { }
		
		// The badge notification is generated for every notification that has extras, before the
		// payload is classified.
		BadgeUtil.getInstance(context).genNotification(context, bundle.getString(JPushInterface.EXTRA_ALERT), messageType);
		
		// A payload with type, book GUID, title, content and URL is treated as a book audit
		// result. With only title, content and URL it is a plain message; otherwise listeners just
		// get onReceiveInfo.
		if((!TextUtils.isEmpty(messageType)) && (!TextUtils.isEmpty(bookGuid)) && (!TextUtils.isEmpty(title)) 
				&& (!TextUtils.isEmpty(content)) && (!TextUtils.isEmpty(url))){

			List<Message> inboxMessageIDs = new ArrayList<Message>();
			Message mm = new Message();
			mm.setMessageID(messageID);
			mm.setMessageTitle(title);
			mm.setMessageUrl(url);
			mm.setIsimportant(0);
			mm.setMessagePraise(null);
			mm.setMessageThumbImg("");
			mm.setCreateDate(createDate);
			mm.setCreaterName(creater);
			mm.setCreaterType(null);
			inboxMessageIDs.add(0, mm) ;
			MXRDBManager mxrdbManager = MXRDBManager.getInstance(context);
			int userId = mxrdbManager.getLoginUserID();
			// The message is saved only if its ID is not already in this user's inbox, so repeated
			// pushes don't duplicate rows.
			if (!mxrdbManager.selectMessages(MXRDBManager.Tables.TABLE_INBOX,userId).contains(messageID)) {
				mxrdbManager.saveMessage(MXRDBManager.Tables.TABLE_INBOX, inboxMessageIDs, userId);
			}
			
			// Audit results 0 and 1 set the book's download state to 3, and result 2 sets -4.
			// Other values leave the state unchanged, though the check message is still saved.
			if ("0".equals(auditResult) || "1".equals(auditResult)) {
				mxrdbManager.updateDownloadStateForBook(bookGuid, 3);
			}else if("2".equals(auditResult)){
				mxrdbManager.updateDownloadStateForBook(bookGuid, -4);
			}
			ARUtil.getInstance().saveDIYBookCheckMsg(context, String.valueOf(userId), auditResult, content, url, messageID);
			if (null != sMsgListner) {
				for (IMessageListener l : sMsgListner.values()) {
					l.onReceiveMsg(title, content, url, auditResult, bookGuid);
				}
			}
		}else{
			
			if((!TextUtils.isEmpty(title)) 
					&& (!TextUtils.isEmpty(content)) && (!TextUtils.isEmpty(url))){
				if (null != sMsgListner) {
					for (IMessageListener l : sMsgListner.values()) {
						l.onReceiveMsg(title, content, url);
					}
				}
			}else {
				//notification
				if (null != sMsgListner && sMsgListner.size() > 0) {
					for (IMessageListener l : sMsgListner.values()) {
						l.onReceiveInfo();
					}
				}
			}
		}	
	}
	
	/**
	 * Starts empty, so the merge step is skipped until a download list response has set it.
	 */
	private String newJson = "";
/*
 * 发送自定义通知
 */
private void setCustomNotification(Context context) {
	String msg = context.getResources().getString(R.string.long_not_go_alert);
	//处理跳转activity类
	Intent resultIntent = new Intent(context, LaunchActivity.class);
	// Request code 0 and no flags mean that an existing matching PendingIntent for LaunchActivity
	// is reused as it is.
	PendingIntent contentIntent = PendingIntent.getActivity(context, 0, resultIntent, 0);
	
	
	NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	Notification notification = new Notification.Builder(context)
	                .setContentTitle(context.getResources().getString(R.string.app_name))
	                .setContentText(msg)
	                .setContentIntent(contentIntent)
	                .getNotification();
	// Icon, defaults and flags are set on the built Notification directly; DEFAULT_ALL adds sound,
	// vibration and lights, and FLAG_AUTO_CANCEL dismisses it when tapped.
	notification.icon = R.drawable.ic_launcher;
	notification.defaults =Notification.DEFAULT_ALL;
	notification.flags = Notification.FLAG_AUTO_CANCEL;
	// The fixed ID 1234 means each reminder replaces the previous one instead of stacking.
	notificationManager.notify(1234, notification);
}
}
