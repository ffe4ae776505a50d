package evvavik.com.mainpage;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.evvavik.dev.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.bar.MainFunctionBar;
import evvavik.bar.SubFunctionBar;
import evvavik.bar.ViewFunction;
import evvavik.com.cloud.ConnectServerN;
import evvavik.com.frame.MyDialog;
import evvavik.com.frame.UiListFrame;
import evvavik.kp.KP_Interface;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.DialogSwitch;
import evvavik.pub.NFC_Interface;
import evvavik.pub.POP;
import evvavik.ui.language.OtherLangItem;

public class EvvaVikActivity extends UiListFrame implements SubFunctionBar,
		MainFunctionBar, ViewFunction,NFC_Interface,KP_Interface {
	public static EvvaVikActivity activity;
	static SharedPreferences sharedPreferences;
	private Timer matTimer;// 負責設定檢查的時間單位

	public MediaPlayer mediaPlayer = new MediaPlayer();
	private Context context = this;
	Intent intent;
	private Handler handler = new Handler(), handler_matd = new Handler();
	public OtherLangItem itemLanguage = new OtherLangItem();
	private ImageView adImage;

	private Runnable failure = new Runnable() {
				@Override
				public void run() {
					MyDialog.getResultSuccessfully("Pairing\nFailed!");
				}
			};

	/** 找存放資料夾是否有華語檔，若沒有華語資料夾，提供下載 */
	public void getSDPath() {
		// The Chinese-language pack counts as missing when this fixed path does not exist.
		// select_other_language is set before the network is checked.
		File file = new File("/sdcard" + "/Android/data/com.evvavik.EvvaVik/files/raw/1");
			boolean res = file.exists();
		if (!res) {
			ProductRef.select_other_language=1;
			ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {

				String[] Url = getResources().getStringArray(R.array.CONTRTY_URI);
				String[] Language = getResources().getStringArray(R.array.CONTRTY_NAME);
				int[] Id = getResources().getIntArray(R.array.CONTRTY_ID);
				// Index 1 is used from three arrays read in parallel, so each array needs at least
				// two entries.
				itemLanguage.setLanguage(Language[1]);
				itemLanguage.setUrl(Url[1]);
				itemLanguage.setLangType(Id[1]);
				errDialog(POP.DOWNLOAD_TW.ordinal());
			} else if (networkInfo == null) {
				DialogSwitch.info(this, POP.INTERNET_ERR.ordinal());
			}
		} else {
			System.out.println("已有下載華語");
		}
	}

	/* 播放震動*/
	public void isPlayMusic(String netItem) {
		Log.d(TAG, "isPlayMusic: "+netItem);
		// Sound and vibration run when the app is in the foreground, or in the background only
		// while the measure screen is shown.
		if (!SharedPrefsUtil.isBackground ||
				(SharedPrefsUtil.isBackground && ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal())) {
			try {
				Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				vib.vibrate(1500);
				SharedPrefsUtil.isMATAlarmPlaying = true;
				// The field is replaced with a new player on every call. Later callers, and the
				// UNPLUG completion listener, act on this newest instance.
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
				// UNPLUG always plays the bundled connection-lost sound and ignores the saved
				// ringtone. Otherwise a saved MAT_RINGTONE path is played as a file URI, and the
				// bundled ringtone is used only when none is saved.
				if (netItem.equals("UNPLUG")){
					Log.d(TAG, "isPlayMusic: setDataResource");
					mediaPlayer.setDataSource(context, Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.connection_lost));
				} else if (!sharedPreferences.getString("MAT_RINGTONE", "").equals("")){
					mediaPlayer.setDataSource(context, Uri.parse("file://" + sharedPreferences.getString("MAT_RINGTONE", "")));
				}else{
					mediaPlayer.setDataSource(context, Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.mat_ringtone));
				}
				// Any other netItem leaves -1, so no case below runs. The device still vibrates
				// and isMATAlarmPlaying is still set, but nothing plays.
				int numCloseIndex = -1;
				switch (netItem) {
					case "AFT":
						numCloseIndex = 0;
						break;
					case "AFM":
						numCloseIndex = 1;
						break;
					case "AFH":
						numCloseIndex = 2;
						break;
					case "UNPLUG":
						numCloseIndex = 3;
						break;
				}
				switch (numCloseIndex) {
					case 0:
						SharedPrefsUtil.DIALOG_MSG = R.drawable.not_found;
						if (SharedPrefsUtil.AFT_ON) {
							// The listener restarts playback after each pass, which loops the
							// alarm. Clearing AFT_ON or isMATAlarmPlaying ends the loop at the
							// next completion.
							mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mediaPlayer) {
									if (SharedPrefsUtil.AFT_ON == true && SharedPrefsUtil.isMATAlarmPlaying) {
										mediaPlayer.start();
									} else {
										SharedPrefsUtil.isMATAlarmPlaying = false;
										mediaPlayer.stop();
									}

								}
							});
							// The player is prepared only when AFT_ON is set. If it is off, the
							// data source is set but the player is never prepared or started.
							mediaPlayer.prepare();
							mediaPlayer.start();
						}

						break;
					case 1:
						SharedPrefsUtil.DIALOG_MSG = R.drawable.not_found;
						if (SharedPrefsUtil.AFM_ON) {
							mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mediaPlayer) {
									if (SharedPrefsUtil.AFM_ON == true && SharedPrefsUtil.isMATAlarmPlaying) {
										mediaPlayer.start();
									} else {
										SharedPrefsUtil.isMATAlarmPlaying = false;
										mediaPlayer.stop();
									}

								}
							});
							mediaPlayer.prepare();
							mediaPlayer.start();
						}

						break;
					case 2:
						SharedPrefsUtil.DIALOG_MSG = R.drawable.not_found;
						if (SharedPrefsUtil.AFH_ON) {
							mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mediaPlayer) {
									if (SharedPrefsUtil.AFH_ON == true && SharedPrefsUtil.isMATAlarmPlaying) {
										mediaPlayer.start();
									} else {
										SharedPrefsUtil.isMATAlarmPlaying = false;
										mediaPlayer.stop();
									}

								}
							});
							mediaPlayer.prepare();
							mediaPlayer.start();
						}
						break;
					case 3:
						// Unlike the cases above, this loop depends only on isMATAlarmPlaying and
						// has no per-alarm switch.
						mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer player) {
								if (SharedPrefsUtil.isMATAlarmPlaying) {
									Log.d(TAG, "onCompletion: isPlaying -- start");
									mediaPlayer.start();
								} else {
									Log.d(TAG, "onCompletion: isNotPlaying -- stop");
									SharedPrefsUtil.isMATAlarmPlaying = false;
									mediaPlayer.stop();
								}
							}
						});
						Log.d(TAG, "isPlayMusic: Start isPlaying = " + mediaPlayer.isPlaying());
						// This retries prepare and start until isPlaying() reports true. An
						// IOException leaves through the catch below.
						do {
							Log.d(TAG, "isPlayMusic: Middle isPlaying = " + mediaPlayer.isPlaying());
							mediaPlayer.prepare();
							mediaPlayer.start();
						} while (!mediaPlayer.isPlaying());
						Log.d(TAG, "isPlayMusic: Final isPlaying = " + mediaPlayer.isPlaying());
						break;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void Default() {
		try {
			Uri alert;
			alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			mediaPlayer.setDataSource(context, alert);
		} catch (Exception e) {
		}
	}

	public static class sendUnNetworkMsg extends AsyncTask<String, Integer, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			String index = params[0];
			try {
				// Each queued offline message goes to the one contact slot named by index,
				// together with the time it was recorded.
				for (int i = 0; i < SharedPrefsUtil.UNNET; i++) {
					System.out.println(index + "  =============   UP  UP " + SharedPrefsUtil.MAT_DATE[i]);
					ConnectServerN.sendUnNetworkMsg(sharedPreferences.getString("NOTIFI_ID" + index + ProductRef.userId, ""),
							sharedPreferences.getString("NOTIFI_SECRET" + index + ProductRef.userId, ""), SharedPrefsUtil.MAT_MSG[i], SharedPrefsUtil.MAT_DATE[i]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// These lines run even if a send threw, so the queue is cleared either way and its
			// entries are not retried.
			SharedPrefsUtil.MAT_MSG = null;
			SharedPrefsUtil.MAT_DATE = null;
			SharedPrefsUtil.UNNET = 0;
			return null;
		}
	}

	private class sendMsg extends AsyncTask<String, Integer, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			try {
				String num = params[0];
				System.out.println("============== 1 " + sharedPreferences.getString("NOTIFI_ID" + num + ProductRef.userId, ""));
				ConnectServerN.sendMsg(sharedPreferences.getString("NOTIFI_ID" + num + ProductRef.userId, ""),
						sharedPreferences.getString("NOTIFI_SECRET" + num + ProductRef.userId, ""), false);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Bitmap bmp) {
			super.onPostExecute(bmp);

		}
	}
	public void sendNotifiMsg() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			// Contact slots 0 to 4 are checked. Only a slot with a saved name and its select flag
			// on gets a task, and tasks run in parallel on the thread pool.
			for (int i = 0; i < 5; i++) {
				if (sharedPreferences.getString("NOTIFI_NAME" + i+ ProductRef.userId, null) != null) {
					if (SharedPrefsUtil.getValue(activity, SharedPrefsUtil.notifi_select[i]+ ProductRef.userId, false)) {
						sendMsg task = new sendMsg();
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{String.valueOf(i)});
					}
				}
			}

		} else {
			// While offline, up to 100 events are queued, so MAT_DATE and MAT_MSG must hold at
			// least 100 entries. Later events are dropped until the queue is sent.
			if (SharedPrefsUtil.UNNET < 100) {
				Date date = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				SharedPrefsUtil.MAT_DATE[SharedPrefsUtil.UNNET] = sdf.format(date);
				// Each later match overwrites the earlier one, so priority is temperature, then
				// movement, then low battery, then reconnect failure.
				if (SharedPrefsUtil.BLE_RECONNECTING_FAILED == true)
					SharedPrefsUtil.MAT_MSG[SharedPrefsUtil.UNNET] = "Bluetooth reconnecting failed";
				if (SharedPrefsUtil.LOWBAT)
					SharedPrefsUtil.MAT_MSG[SharedPrefsUtil.UNNET] = "Low Battery";
				if (SharedPrefsUtil.AFM_ON)
					SharedPrefsUtil.MAT_MSG[SharedPrefsUtil.UNNET] = "Movement is too small.";
				if (SharedPrefsUtil.AFT_ON) {
					if (SharedPrefsUtil.AFT_H_ON)
						SharedPrefsUtil.MAT_MSG[SharedPrefsUtil.UNNET] = "Temperature variation is too high.";
					else if (SharedPrefsUtil.AFT_L_ON)
						SharedPrefsUtil.MAT_MSG[SharedPrefsUtil.UNNET] = "Temperature variation is too low.";
				}
				// UNNET is incremented after both writes, so UNNET - 1 points at the entry just
				// stored.
				SharedPrefsUtil.UNNET++;
				System.out.println("*****************  " + SharedPrefsUtil.MAT_DATE[SharedPrefsUtil.UNNET - 1]
						+ "   " + SharedPrefsUtil.MAT_MSG[SharedPrefsUtil.UNNET - 1]);
			}
		}
	}
	/**
	 * 極片異常處理
	 */
	public void Notify() {
		if (ProductRef.NOTIFY) {
			sendNotifiMsg();
			if (!SharedPrefsUtil.BLE_RECONNECTING_FAILED) {
				// The pending dialog is removed before posting, so at most one is queued. The
				// dialog and the REMUSIC reset are skipped when BLE reconnecting has failed.
				handler_matd.removeCallbacks(matDialog);
				handler_matd.post(matDialog);
				SharedPrefsUtil.AFT_REMUSIC = false;
				SharedPrefsUtil.AFM_REMUSIC = false;
				SharedPrefsUtil.AFH_REMUSIC = false;
			}
		}
	}
	private Runnable matDialog = new Runnable() {
		public void run() {
			errDialog(POP.MAT_ERR.ordinal());
		}
	};
	/*極片測量, 每秒送出計時訊息給斷線處理判斷*/
	private void setTimerTask() {
		// The first tick comes after 1000 ms and then every 1000 ms. The timer thread only sends
		// what=1 to the handler, so matTimer must exist before this call.
		matTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				matSendTimeHandler.sendMessage(msg);
			}
		},1000, 1000);
	}
	private class waitRecord extends AsyncTask<String, Integer, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			// OK sets T to "YES" and clears READY, which posts success. WAIT sets READY, so
			// nothing is posted. Any other reply clears T, so failure is posted only if READY was
			// already false.
			String result = ConnectServerN.ouChick(SharedPrefsUtil.ID, SharedPrefsUtil.secret);
			if (result.equals("OK")) {
				SharedPrefsUtil.T = "YES";
				SharedPrefsUtil.READY = false;
			} else if (result.equals("WAIT")) {
				SharedPrefsUtil.T = "";
				SharedPrefsUtil.READY = true;
			} else {
				SharedPrefsUtil.T = "";
			}
			if (!SharedPrefsUtil.READY) {
				boolean SUCCESS = SharedPrefsUtil.T.equals("YES");
				handler.removeCallbacks(SUCCESS ? success : failure);
				// The runnable runs on the handler's thread after 100 ms. Removing it first keeps
				// only one result pending.
				handler.postDelayed(SUCCESS ? success : failure, 100);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap bmp) {
			super.onPostExecute(bmp);
		}
	}


	public static class AdDialog extends Fragment {
		public static final String TAG = "AdDialog";
		private ImageView adImage;
		private int background;

		public static AdDialog newInstance() {
			return new AdDialog();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.ad_dialog_layout, container);
			adImage = (ImageView) rootView.findViewById(R.id.adImage);
			adImage.setOnClickListener(adLink);
			return rootView;
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			RequestQueue queue = Volley.newRequestQueue(activity);

			// Max width and height of 0 keep the original size. RGB_565 uses 2 bytes per pixel, so
			// a 400x300 image takes 240,000 bytes.
			ImageRequest adRequest = new ImageRequest(ProductRef.IMAGE_URL, new Response.Listener<Bitmap>() {
				@Override
				public void onResponse(Bitmap response) {
					adImage.setImageBitmap(response);
				}
			}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// INVISIBLE hides the image but keeps its space in the layout.
					adImage.setVisibility(View.INVISIBLE);
				}
			});
			queue.add(adRequest);
		}

		@Override
		public void onDetach() {
			super.onDetach();
		}

		protected View.OnClickListener adLink = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
				connMgr.getActiveNetworkInfo();
				String adLinkUrl = ProductRef.LINK;
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adLinkUrl));
				startActivity(intent);
			}
		};
	}
	private class DataBaseInit extends AsyncTask<String, Integer, Void> {

		@Override
		protected Void doInBackground(String... params) {
			// publishProgress hands the work to onProgressUpdate on the UI thread, which is where
			// the list views are changed.
			publishProgress(0);
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			initData();
			// 依畫面類型的序號決定清單版面
			int screen = SCREEN_TYPE.values()[ProductRef.screen_type].ordinal();
			switch (screen) {
				case 4:
				case 7:
				case 9:
				case 10:
				case 14:
				case 15:
				case 18:
				case 21:
				case 23:
				case 42:
				case 46:
				case 48:
					Log.d("rob","new SparseBooleanArray");
					ProductRef.isSelected = new SparseBooleanArray();
					setListView(0);
					langList.setVisibility(View.VISIBLE);
					break;
				case 5:
				case 34:
				case 44:
				case 45:
					PID.values()[ProductRef.select_type].ordinal();
					setListView(0);
					langList.setVisibility(View.VISIBLE);
					break;
				case 3:
				case 16:
				case 17:
				case 38:
				case 39:
				case 40:
					setListView(0);
					langList.setVisibility(View.INVISIBLE);
					break;
				case 22:
					setListView(0);
					langList.setVisibility(View.VISIBLE);
					break;
				case 2:
				case 11:
				case 25:
				case 29:
				case 30:
				case 32:
				case 35:
				case 36:
				case 37:
					setListView(lebelH);
					langList.setVisibility(View.VISIBLE);
					break;
				case 8:
				case 31:
					System.out.println("setListView ");
					// In portrait the list is offset by half of lebelH.
					if(isPortrait){
						setListView(lebelH/2);
					}else{
						setListView(0);
					}
					langList.setVisibility(View.VISIBLE);
					break;
				case 51:
					setPhotoListView();
					langList.setVisibility(View.VISIBLE);
					break;
				case 52:
					setPhotoSaveView();
					break;
				case 53:
					setPhoneSetView();
					langList.setVisibility(View.VISIBLE);
					break;
				case 50:
					setDisplayView();
					break;
				case 26:
					System.out.println("SCAN_QR_CODE");
					setCameraView();
					break;
				default:
					break;
			}
		}
	}

}
