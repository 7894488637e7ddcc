/*
 * Handles incoming Firebase push messages. Messages that the Fugu config recognises are shown by
 * that library. Every other message is parsed from its "message" data field into an
 * AppNotification and routed by its flag, then by the app status that AppManager reports: it may
 * be shown in the app with a short sound, posted as a system notification, or used to update fleet
 * availability. After a message is handled without error, its payload is sent over UDP when
 * AppManager enables it. The static notificationManager is set by sendNotification and reused by
 * clearNotification.
 */
package com.obvalin.fcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.fugu.FuguNotificationConfig;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.obvalin.HomeActivity;
import com.obvalin.LauncherActivity;
import com.obvalin.R;
import com.obvalin.activities.VerificationActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.appdata.Keys;
import com.obvalin.model.AppNotification;
import com.obvalin.receiver.NotificationReceiver;
import com.obvalin.utility.Log;
import com.obvalin.utility.Utils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

	private static final String TAG = MyFirebaseMessagingService.class.getName();

	/**
	 * Public and static, so it is shared across instances; it is overwritten from AppManager for
	 * each non-Fugu message that reaches the status check, and is null when AppManager reports no
	 * status.
	 */
	public static Constants.AppStatus appStatus;
	/**
	 * Reconfigured with icons, sound and high priority just before each Fugu notification is
	 * shown.
	 */
	private FuguNotificationConfig fuguNotificationConfig = new FuguNotificationConfig();

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		// The UDP send runs only if resolvePushNotification returns normally; an exception from
		// either call is caught here, so the logging below always runs.
		try {
			resolvePushNotification(remoteMessage);
			informServerViaUDP(remoteMessage.getData().get("message"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (remoteMessage.getData().size() > 0) {
			Log.d(TAG, "Message data payload: " + remoteMessage.getData());
		}
		Log.e(TAG, "Received a GCM: " + remoteMessage.getData().get("message"));
	}


	/**
	 * To inform the server about the notification via UDP
	 */
	private void informServerViaUDP(String msg) {
		// When enabled, the push's message JSON is wrapped with the device type, the fleet id and
		// flag 1, and sent as a single datagram; no reply is read.
		if (AppManager.getInstance().isUdpEnable(this)) {
			DatagramSocket socket = null;
			try {
				JSONObject jObjPacket = new JSONObject();
				jObjPacket.put("device_type", Dependencies.ANDROID);
				jObjPacket.put("fleet_id", Dependencies.getFleetId(getApplicationContext()));
				jObjPacket.put("flag", 1);
				// Throws JSONException when msg is null or is not a JSON object; the catch below
				// then swallows it and nothing is sent.
				jObjPacket.put("data", new JSONObject(msg));
				String requestString = jObjPacket.toString();

				socket = new DatagramSocket();
				InetAddress address = InetAddress.getByName("udp.tracking.example");
				// getBytes() uses the platform default charset.
				byte[] message = requestString.getBytes();
				int msg_length = message.length;
				DatagramPacket packet = new DatagramPacket(message, msg_length, address, 8015);
				socket.send(packet);
				Log.i("Message", "==" + requestString);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The socket is null when the failure came before it was created, which is why the
				// close is guarded.
				if (socket != null) {
					socket.close();
				}
			}
		}
	}


	/**
	 * Exceptions from Gson parsing, or from using a null notification, propagate to
	 * onMessageReceived, which catches them.
	 */
	private void resolvePushNotification(RemoteMessage remoteMessage) throws Exception {
		String jsonMessage = remoteMessage.getData().get("message");
		Log.e(TAG, "Message: " + jsonMessage);

		// A Fugu push skips all flag handling, persistence and app-status routing below.
		if(fuguNotificationConfig.isFuguNotification(remoteMessage.getData())){
			fuguNotificationConfig.setSmallIcon(R.mipmap.ic_notif);
			fuguNotificationConfig.setLargeIcon(R.mipmap.ic_launcher);
			fuguNotificationConfig.setNotificationSoundEnabled(true);
			fuguNotificationConfig.setPriority(Notification.PRIORITY_HIGH);
			fuguNotificationConfig.showNotification(getApplicationContext(),remoteMessage.getData());
		}else {

			AppNotification notification = (new Gson()).fromJson(jsonMessage, AppNotification.class);
			// The arrival time is stored as epoch milliseconds in string form, for example
			// "1700000000000".
			notification.setArrived_at("" + System.currentTimeMillis());

			int flag = notification.getFlag();
			Log.e(TAG, "flag: " + flag);

			// Flags 9, 10 and 14 end handling inside this switch without any notification; flag 15
			// updates the verification screen and then continues; any other flag goes straight on.
			switch (flag) {
				case 9:
					return;

				case 10:
					AppManager.getInstance().restartLocationUpdateService(getApplicationContext());
					return;

				case 14: {
					AppManager appManager = AppManager.getInstance();
					// The battery_usage value sets the location mode; the update service is then
					// restarted unless that value maps to FOREGROUND_MODE.
					appManager.setLocationMode(getApplicationContext(), notification.getBattery_usage());
					// The service only needs a restart when not in foreground mode
					if (Constants.LocationMode.getLocationMode(notification.getBattery_usage())
							!= Constants.LocationMode.FOREGROUND_MODE) {
						appManager.restartLocationUpdateService(getApplicationContext());
					}
					return;
				}

				case 15:
					// Applied only when AppManager's current activity is a VerificationActivity;
					// otherwise the update is dropped, although later steps still run.
					if (AppManager.getInstance().getActivity() instanceof VerificationActivity) {
						VerificationActivity verificationActivity = (VerificationActivity) AppManager.getInstance().getActivity();
						verificationActivity.updateRegistrationStatus(notification);
					}
					break;
			}
			Log.e(TAG, "not return: " + flag);
			// Only flags 2, 4 and 6 are saved to the database, and the badge is refreshed only
			// when HomeActivity is the current activity.
			if (flag == 2 || flag == 6 || flag == 4) {
				notification.saveToDatabase(getApplicationContext());
				if (AppManager.getInstance().getActivity() instanceof HomeActivity) {
					HomeActivity homeActivity = (HomeActivity) AppManager.getInstance().getActivity();
					homeActivity.manageNotificationBadge();
				}

			}

			appStatus = AppManager.getInstance().getAppStatus();

			// A null status takes the flag-based path; any status other than IN_FOREGROUND or
			// IN_BACKGROUND does nothing in the switch below.
			if (appStatus == null) {
				resolveNotificationAction(notification);
			} else {
				switch (appStatus) {

					case IN_FOREGROUND:
						analyseNotification(notification);
						break;

					case IN_BACKGROUND:
						sendNotification(notification);
						break;

				}
			}
		}
	}


	/**
	 * To analyze the notification in foreground.
	 *
	 * @param notification The Notification which has come from server.
	 */
	private void analyseNotification(AppNotification notification) {
		AppManager appManager = AppManager.getInstance();
		Activity activity = appManager.getActivity();

		// The launcher screen still gets a system notification. Other screens show the
		// notification through AppManager, with a sound and vibration for every flag except 8.
		if (activity instanceof LauncherActivity) {
			sendNotification(notification);
		} else {
			if (notification.getFlag() != 8) {
				ringtone();
			}

			appManager.showNotification(notification);
		}
	}


	/**
	 * To decide the action for the notification.
	 *
	 * @param notification The Notification which has come from server.
	 */
	private void resolveNotificationAction(AppNotification notification) {
		// Flag 7 only updates availability (is_available 1 means available, any other value means
		// not); flag 8 is ignored; every other flag becomes a system notification.
		switch (notification.getFlag()) {
			case 7:
				boolean fleetStatus = notification.getIs_available() == 1;
				AppManager.getInstance().setFleetStatus(getApplicationContext(), fleetStatus);
				break;

			case 8:
				break;

			default:
				sendNotification(notification);
				break;
		}
	}


	/**
	 * Cached by sendNotification and reused by clearNotification; it stays null until
	 * sendNotification has run in this process.
	 */
	private static NotificationManager notificationManager;
	private static NotificationChannel notificationChannel;
	/**
	 * The base channel id; on Android O and above the id actually used also carries the tone hash
	 * and the vibration level.
	 */
	private static String channelId = "notification_channel";

	public static void clearNotification(Context context) {
		try {
			if (notificationManager != null) {
				notificationManager.cancelAll();
			} else {
				// Fallback used when sendNotification has not yet cached a manager.
				NotificationManager notificationManager1 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager1.cancelAll();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Method to create the notification.
	 *
	 * @param appNotification A Data Model which contains notifications data.
	 */
	public void sendNotification(AppNotification appNotification) {
		Bundle bundle = new Bundle();
		// NotificationReceiver's class name is the extras key under which the notification travels
		// with each action intent.
		bundle.putParcelable(NotificationReceiver.class.getName(), appNotification);

		// The three intents target the same receiver and carry the same extras, and differ only by
		// action. accept_button 0, 1 and 2 map to acknowledge, accept and ok; any other value
		// leaves the action null, so no positive button is added further down.
		Intent acceptIntent = getNotificationIntent();
		acceptIntent.putExtras(bundle);

		Intent declineIntent = getNotificationIntent();
		declineIntent.setAction("decline");
		declineIntent.putExtras(bundle);

		Intent openIntent = getNotificationIntent();
		openIntent.setAction("open");
		openIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		openIntent.putExtras(bundle);

		if (appNotification.getAccept_button() == 0) {
			acceptIntent.setAction("acknowledge");
		} else if (appNotification.getAccept_button() == 1) {
			acceptIntent.setAction("accept");
		} else if (appNotification.getAccept_button() == 2) {
			acceptIntent.setAction("ok");
		}

		// Flag 8 stops here, after the intents are built, so it is neither saved nor shown.
		if (appNotification.getFlag() == 8) {
			return;
		}

		Context applicationContext = getApplicationContext();

		// The save runs before the flag-16 reset and before the settings check, so it happens even
		// when notifications are turned off.
		if (appNotification.getFlag() != 1) {
			appNotification.saveToSharedPreferences(applicationContext);
		}

		if (appNotification.getFlag() == 16) {
			AppNotification.resetNotification(applicationContext);
		}

		boolean isNotification = AppManager.getInstance().getSetting(applicationContext, Keys.Setting.NOTIFICATIONS);
		if (!isNotification) {
			return;
		}

		String message = Utils.assign(appNotification.getMessage(), getString(R.string.obvalin_notification));

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent(this, LauncherActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		// The refresh broadcast goes out only for notifications that pass the settings check
		// above.
		Intent refreshIntent = new Intent("refresh_data");
		LocalBroadcastManager.getInstance(this).sendBroadcast(refreshIntent);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		// Request code 0 with FLAG_UPDATE_CURRENT means every posted notification shares one
		// content PendingIntent, all opening the launcher.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channelId)
				.setLargeIcon(BitmapFactory.decodeResource(applicationContext.getResources(),
						R.mipmap.ic_launcher))
				.setSmallIcon(R.mipmap.ic_notif)
				.setContentTitle(getString(R.string.app_name))
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setContentText(message);
		mBuilder.setChannelId(channelId);
		mBuilder.setContentIntent(pendingIntent);
		// A push about a job gets NotificationReceiver's quick actions: the positive status (when
		// accept_button names one), decline (when it is the negative status) and open.
		if (appNotification.getJob_id() != 0) {
			if (acceptIntent.getAction() != null) {
				mBuilder.addAction(0, appNotification.getPositiveButtonText(this), toReceiver(acceptIntent, appNotification.getJob_id()));
			}
			if (appNotification.getNextNegativeStatus() == Constants.TaskStatus.DECLINED.value) {
				mBuilder.addAction(0, appNotification.getNegativeButtonText(this), toReceiver(declineIntent, appNotification.getJob_id()));
			}
			mBuilder.addAction(0, getString(R.string.open_text), toReceiver(openIntent, appNotification.getJob_id()));
		}

		/*
		 * The notification is auto-cancelled once it is opened.
		 * If repeating is enabled in settings, its sound keeps repeating until the user handles it.
		 */
		int vibrationLevel = AppManager.getInstance().getNotificationVibration(applicationContext);
		if (vibrationLevel == 0) {
			// The pattern {0, 3000} means no delay, then 3000 ms of vibration; any non-zero level
			// uses the system default vibration instead.
			mBuilder.setVibrate(new long[]{0, 3000});
		} else {
			mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
		}
		String appTone = AppManager.getInstance().getNotificationTone(applicationContext);

		if (appTone == null) {
			// With no tone chosen, the bundled raw notification_tone resource URI is used.
			appTone = "android.resource://" + this.getPackageName() + "/" + R.raw.notification_tone;
		}

		Uri notificationSound = Uri.parse(appTone);
		mBuilder.setSound(notificationSound);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			// Channels are required from Android O, and then the channel, not the notification,
			// sounds and vibrates. A channel keeps the sound it was created with (creating it
			// again changes nothing), so each tone and vibration level has a channel of its own.
			notificationChannel = new NotificationChannel(channelId + "_" + appTone.hashCode() + "_" + vibrationLevel, "notification", NotificationManager.IMPORTANCE_DEFAULT);
			notificationChannel.setSound(notificationSound, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
			notificationChannel.enableVibration(true);
			// A null pattern with vibration enabled leaves the channel on the default vibration.
			notificationChannel.setVibrationPattern(vibrationLevel == 0 ? new long[]{0, 3000} : null);
			notificationManager.createNotificationChannel(notificationChannel);
			mBuilder.setChannelId(notificationChannel.getId());
		}

		Notification buildNotification = mBuilder.build();
		buildNotification.flags |= Notification.FLAG_AUTO_CANCEL;

		boolean flagRepeatNotification = AppManager.getInstance().getSetting(applicationContext, Keys.Setting.REPEAT_NOTIFICATIONS);

		if (flagRepeatNotification) {
			/** flag to repeat the notification sound until the user handles the notification.*/
			buildNotification.flags |= Notification.FLAG_INSISTENT;
		}
		// Adds default lights on top of any defaults already set on the builder, such as
		// DEFAULT_VIBRATE.
		buildNotification.defaults |= Notification.DEFAULT_LIGHTS;

		// The job id is the notification's id, the one NotificationReceiver cancels when it acts;
		// pushes without a job share id 0 and replace each other.
		notificationManager.notify(appNotification.getJob_id(), buildNotification);

	}


	/**
	 * Play Vibration and ringtone.
	 */
	public void ringtone() {
		try {
			// The playback is posted to the main looper, so the inner Handler created below is
			// bound to the main thread as well.
			Handler mHandler = new Handler(getMainLooper());
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						final Vibrator vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);

						if (vibrator != null) {
							vibrator.vibrate(1000);
						}

						Log.v("Start play", "Play");

						String appTone = AppManager.getInstance().getNotificationTone(getApplicationContext());
						if (appTone == null) {
							appTone = "android.resource://" + getPackageName() + "/" + R.raw.notification_tone;
						}


						// MediaPlayer.create returns null when the URI cannot be prepared; the
						// next call then throws and the catch below swallows it.
						final MediaPlayer mp = MediaPlayer.create(getApplicationContext(), Uri.parse(appTone));

						mp.start();

						final Handler handler = new Handler();
						// After 2000 ms the player is stopped and released and the vibration is
						// cancelled, although the 1000 ms vibration will already have ended.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								mp.stop();
								mp.release();
								if (vibrator != null) {
									vibrator.cancel();
								}
							}
						}, 2000);

						Log.v("Play", "Play");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * To get intent for notification.
	 *
	 * @return NotificationReceiver.class intent.
	 */
	private Intent getNotificationIntent() {
		// A fresh intent is built on each call, so each caller can set its own action and extras
		// without affecting the others.
		Intent intent = new Intent(this, NotificationReceiver.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}


	/**
	 * The job id is the request code, so each task's actions keep their own extras.
	 */
	private PendingIntent toReceiver(Intent intent, int jobId) {
		// The accept, decline and open intents for one job share a request code but differ by
		// action, so each still gets its own PendingIntent.
		return PendingIntent.getBroadcast(this, jobId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}


	/**
	 * Cancels the job's notification once the timer given in the notification runs out.
	 *
	 * @param appNotification The notification which has come from server.
	 */

	private void setTimer(final AppNotification appNotification) {
		Handler mHandler = new Handler(getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// The timer is in seconds; for example 30 becomes a 30000 ms countdown with
					// ignored 1 s ticks, and 0 means the notification is never auto-cancelled.
					if (appNotification.getTimer() != 0) {
						CountDownTimer cdTimer = new CountDownTimer(appNotification.getTimer() * 1000L, 1000) {

							@Override
							public void onTick(long millisUntilFinished) {
							}

							@Override
							public void onFinish() {

                        /*
                         * To clear the particular notification on finish of setTimer
                         */
								NotificationManager nMngr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
								// Cancels by job id, the same id that sendNotification posts the
								// notification under.
								nMngr.cancel(appNotification.getJob_id());

							}
						};
						cdTimer.start();

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}
}
