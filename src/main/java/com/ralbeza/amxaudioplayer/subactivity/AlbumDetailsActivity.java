/*
 * Lists the audio tracks of one album, read from MediaStore by the album name in the launching
 * intent, and drives a bottom playback bar against a bound background player service. Above KitKat
 * every call goes to AudioPlayerService, otherwise to AudioPlayerServiceBelowLevel, and each
 * method repeats that same SDK_INT split. The fields queueTracks and trackIndex are shared by row
 * clicks, setTrackListData, onServiceConnected and the broadcast receiver, and several of these
 * replace the local queue with the service's own list. The receiver is registered in onResume and
 * removed in onPause; it turns completion broadcasts into bottom-bar updates and buffering
 * broadcasts into a spinner dialog. Tapping the bottom title or art opens playerMainActivity with
 * either the service's queue or the local one.
 */
package com.ralbeza.amxaudioplayer.subactivity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbeza.amxaudioplayer.R;
import com.ralbeza.amxaudioplayer.adapter.TrackAdapter;
import com.ralbeza.amxaudioplayer.belowApiLevel.AudioPlayerServiceBelowLevel;
import com.ralbeza.amxaudioplayer.objects.TrackListData;
import com.ralbeza.amxaudioplayer.playerMainActivity;
import com.ralbeza.amxaudioplayer.util.AdMobUtil;
import com.ralbeza.amxaudioplayer.util.AppManager;
import com.ralbeza.amxaudioplayer.util.AudioPlayerService;
import com.ralbeza.amxaudioplayer.util.Constant;
import com.ralbeza.amxaudioplayer.util.MyTextView;
import com.ralbeza.amxaudioplayer.util.PlayerBroadCastReceiver;
import com.ralbeza.amxaudioplayer.util.PlayerPref;
import com.ralbeza.amxaudioplayer.util.Util;
import com.google.android.gms.ads.AdView;

import java.io.InputStream;
import java.util.ArrayList;

public class AlbumDetailsActivity extends Activity {
	private String album_name;
	private TextView bottomTitle;
	private ImageButton btnMenu;
	/**
	 * bottom_btn_play is hidden once playback starts from a row, from the play button, from a
	 * connected service or from onResume while the preference says playing. bottom_btn_pause stays
	 * visible and swaps between the play3 and pause3 images to show state.
	 */
	private ImageView bottom_btn_play, bottom_btn_pause, bottom_album_art,
			bottom_btn_next;
	private FragmentManager fm;
	private LinearLayout liAlbumTrans;
	private ListView listView, lvMenu;
	private PlayerPref preff;
	private ImageView imgNosongsIcon;
	private TextView tvNoResult;
	private TextView text2;
	/**
	 * Only the field matching the device's SDK branch is set, in onServiceConnected, and
	 * onServiceDisconnected nulls it. It stays null until the asynchronous bind completes.
	 */
	private AudioPlayerService audioPlayerService;
	private AudioPlayerServiceBelowLevel audioPlayerServiceBelowLevel;
	private boolean isShuffle, isRepeat;
	/**
	 * albumTracks holds this album's rows. queueTracks is the queue shown in the bottom
	 * bar and may be the service's own list.
	 */
	private ArrayList<TrackListData> albumTracks = new ArrayList<>();
	private ArrayList<TrackListData> queueTracks;
	private ArrayAdapter<TrackListData> adapter;
	private boolean isActive = false;

	/**
	 * Index into queueTracks, kept in step with the service on connect and on COMPLETE.
	 */
	private int trackIndex;
	private String albumArt_path;
	private boolean isBind = false;
	/**
	 * Created on the first buffering broadcast and reused afterwards; ON_PLAY and ON_BUFFER_END
	 * dismiss it.
	 */
	private ProgressDialog dialog;
	private static int count = 0;
	private Boolean newTask = false;
	private String APP_LINK;
	private AppManager appManager;
	private String adUnitID;

	/**
	 * Refreshes the rows so selection flags changed while hidden are redrawn, rebinds, and
	 * registers the receiver with the five action names of the service class for this SDK.
	 * Broadcasts sent while paused are missed; the next onServiceConnected re-reads the service's
	 * queue and index when the preference says playing.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		IntentFilter filter = new IntentFilter();
		bindBackgroundService();

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {

			filter.addAction(AudioPlayerService.ON_COMPLETE);
			filter.addAction(AudioPlayerService.ON_PAUSE);
			filter.addAction(AudioPlayerService.ON_PLAY);
			filter.addAction(AudioPlayerService.ON_BUFFER_START);
			filter.addAction(AudioPlayerService.ON_BUFFER_END);
			registerReceiver(playerStateReceiver, filter);

		} else {
			filter.addAction(AudioPlayerServiceBelowLevel.ON_COMPLETE);
			filter.addAction(AudioPlayerServiceBelowLevel.ON_PAUSE);
			filter.addAction(AudioPlayerServiceBelowLevel.ON_PLAY);
			filter.addAction(AudioPlayerServiceBelowLevel.ON_BUFFER_START);
			filter.addAction(AudioPlayerServiceBelowLevel.ON_BUFFER_END);
			registerReceiver(playerStateReceiver, filter);
		}

		try {
			// The play-state preference picks the toggle image. When not playing, only the image
			// changes and bottom_btn_play keeps whatever visibility it had.
			if (preff.isPlay()) {
				bottom_btn_play.setVisibility(View.GONE);
				bottom_btn_pause.setImageResource(R.drawable.pause3);
			} else {
				bottom_btn_pause.setImageResource(R.drawable.play3);
			}
		} catch (Exception e) {

		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregistering a receiver that is not registered throws IllegalArgumentException, and the
		// catch absorbs it, so a second onPause does not throw.
		try {
			if (playerStateReceiver != null)
				unregisterReceiver(playerStateReceiver);
		} catch (Exception e) {

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: the empty-state views and the bottom-bar views are looked up before
		// loadSelectedAlbum runs at the end. That call toggles the empty-state views and, through
		// setTrackListData, writes the bottom title and art.
		setContentView(R.layout.activity_album_details);
		lvMenu = (ListView) findViewById(R.id.lvMenu);

		preff = new PlayerPref(this);
		ActionBar actionBar = getActionBar();
		// The album name is both the action-bar title and the exact-match value for the ALBUM
		// column in loadSelectedAlbum.
		album_name = getIntent().getStringExtra(Constant.ALBUM_NAME);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(R.layout.custom_title);
		MyTextView appTitile = (MyTextView) findViewById(R.id.textViewheader);
		appTitile.setTypeface(Typeface.createFromAsset(getAssets(),
				"Roboto-Light.ttf"));
		appTitile.setText(album_name);

		ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setVisibility(View.VISIBLE);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlbumDetailsActivity.this.finish();
			}
		});

		// Binding is asynchronous. onServiceConnected is delivered later on the main thread, so
		// the service fields are still null for the rest of onCreate, including the
		// loadSelectedAlbum call.
		bindBackgroundService();
		bottom_album_art = (ImageView) findViewById(R.id.bottom_album_art);
		bottomTitle = (TextView) findViewById(R.id.bottom_title);
		bottomTitle.setSelected(true);

		bottom_btn_pause = (ImageView) findViewById(R.id.bottom_btn_pause);
		bottom_btn_play = (ImageView) findViewById(R.id.bottom_btn_play);
		bottom_btn_next = (ImageView) findViewById(R.id.bottom_btn_next);
		bottomTitle.setTypeface(Typeface.createFromAsset(getAssets(),
				"Roboto-Light.ttf"));

		bottom_btn_pause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				songPlayPause();
			}
		});

		bottom_album_art.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showPlayerMainScreen();
			}
		});
		bottomTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showPlayerMainScreen();
			}
		});

		bottom_btn_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The buttons switch to the pause state at once, without waiting for an ON_PLAY
				// broadcast.
				songPlayFirstTime();
				bottom_btn_play.setVisibility(View.GONE);
				bottom_btn_pause.setVisibility(View.VISIBLE);
				bottom_btn_pause.setImageResource(R.drawable.pause3);

			}
		});

		bottom_btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextSongPlay();
			}
		});

		appManager = AppManager.getInstance();
		appManager.addActivity(this);

		fm = getFragmentManager();
		albumArt_path = getIntent().getStringExtra(Constant.ALBUM_ART);

		listView = (ListView) findViewById(R.id.listview_albums_details);
		liAlbumTrans = (LinearLayout) findViewById(R.id.liAlbumTrans);
		// The overlay and lvMenu start hidden, and a tap on the overlay hides both again.
		liAlbumTrans.setVisibility(View.GONE);
		liAlbumTrans.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				liAlbumTrans.setVisibility(View.GONE);
				lvMenu.setVisibility(View.GONE);
				isActive = false;
			}
		});

		tvNoResult = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		imgNosongsIcon = (ImageView) findViewById(R.id.imgNosongsIcon);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The whole album, not just the tapped row, becomes the play queue, starting at
				// position.
				setTrackListData(albumTracks, position);

			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
										   int position, long arg3) {
				// Returning true marks the long press as handled, so the ordinary item click does
				// not also start playback.
				Util.shareAudio(AlbumDetailsActivity.this, albumTracks.get(position).getPath());
				return true;
			}
		});
		loadSelectedAlbum(album_name, albumArt_path);

		APP_LINK = "https://play.google.com/store/apps/details?id="
				+ getPackageName();
		// Only prepares an interstitial ad here; the banner below is loaded into the layout's ad
		// view.
		AdMobUtil.loadInterestial(getApplicationContext(), getResources()
				.getString(R.string.interstitial_ad_unit_id));


		AdView banner_ad = (AdView) findViewById(R.id.adView);
		AdMobUtil.loadBanner(banner_ad);
	}

	private void showPlayerMainScreen() {
		// When the preference's playing song id equals the id at trackIndex in queueTracks, the
		// player screen gets the service's static tracks and trackIndex with FROM_SERVICE true.
		// Otherwise it gets queueTracks from position 0 with FROM_SERVICE false, so trackIndex 3
		// with a mismatched id still opens at the first track. A null queueTracks or an
		// out-of-range trackIndex throws, and the catch then opens the local queue at 0, or does
		// nothing when that queue is null or empty.
		try {


			PlayerPref playerPref = new PlayerPref(this);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {

				if (playerPref.getPlaySongId() == queueTracks.get(trackIndex).getSong_id()) {
					Intent play_intent = new Intent(this, playerMainActivity.class);
					play_intent.putParcelableArrayListExtra(Constant.SONG_LIST_DATA,
							AudioPlayerService.tracks);
					play_intent.putExtra(Constant.SONG_POSITION, AudioPlayerService.trackIndex);
					play_intent.putExtra(Constant.FROM_SERVICE, true);
					startActivity(play_intent);
				} else {
					Intent intentProjectMain = new Intent(
							AlbumDetailsActivity.this,
							playerMainActivity.class);
					intentProjectMain
							.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intentProjectMain.putParcelableArrayListExtra(
							Constant.SONG_LIST_DATA, queueTracks);
					intentProjectMain.putExtra(Constant.FROM_SERVICE, false);
					intentProjectMain.putExtra(Constant.SONG_POSITION, 0);
					startActivity(intentProjectMain);
				}

			}

			else {
				if (playerPref.getPlaySongId() == queueTracks.get(trackIndex).getSong_id()) {
					Intent play_intent = new Intent(this, playerMainActivity.class);
					play_intent.putParcelableArrayListExtra(Constant.SONG_LIST_DATA,
							AudioPlayerServiceBelowLevel.tracks);
					play_intent.putExtra(Constant.SONG_POSITION, AudioPlayerServiceBelowLevel.trackIndex);
					play_intent.putExtra(Constant.FROM_SERVICE, true);
					startActivity(play_intent);
				} else {
					Intent intentProjectMain = new Intent(
							AlbumDetailsActivity.this,
							playerMainActivity.class);
					intentProjectMain
							.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intentProjectMain.putParcelableArrayListExtra(
							Constant.SONG_LIST_DATA, queueTracks);
					intentProjectMain.putExtra(Constant.FROM_SERVICE, false);
					intentProjectMain.putExtra(Constant.SONG_POSITION, 0);
					startActivity(intentProjectMain);
				}
			}
		} catch (Exception e) {
			if (queueTracks != null && queueTracks.size() > 0) {
				Intent intentProjectMain = new Intent(AlbumDetailsActivity.this,
						playerMainActivity.class);
				intentProjectMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intentProjectMain.putParcelableArrayListExtra(Constant.SONG_LIST_DATA,
						queueTracks);
				intentProjectMain.putExtra(Constant.FROM_SERVICE, false);
				intentProjectMain.putExtra(Constant.SONG_POSITION, 0);
				startActivity(intentProjectMain);
			}


		}
	}


	private void loadSelectedAlbum(String recd_name, String recd_album_art) {

		// Appends to albumTracks without clearing it; onCreate is the only shown caller. The query
		// asks for audio rows whose ALBUM equals recd_name exactly.
		ContentResolver musicResolver = getContentResolver();
		String column_songs[] = {MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
				MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION};

		String where = MediaStore.Audio.Media.ALBUM + "=?";
		String[] whereVal = {recd_name};
		// Rows are ordered by title. Click positions index albumTracks directly, so the
		// adapter has to keep this same order.
		String orderBy = MediaStore.Audio.Media.TITLE;

		Cursor cursor_songs = musicResolver.query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, column_songs,
				where, whereVal, orderBy);

		// An empty result makes moveToFirst return false, which skips the loop and leaves
		// albumTracks empty.
		if (cursor_songs.moveToFirst()) {
			do {
				// Each row is parsed inside its own try, so a bad row is dropped without stopping
				// the loop. A null duration makes Long.parseLong throw NumberFormatException, and
				// a path with no dot passes -1 to substring, which throws.
				try {

					if (MediaStore.Audio.Media.DURATION != null) {
						String time = cursor_songs.getString(cursor_songs
								.getColumnIndex(MediaStore.Audio.Media.DURATION));
						long temp_dur = Long.parseLong(time);
						int temp_id = cursor_songs.getInt(cursor_songs
								.getColumnIndex(MediaStore.Audio.Media._ID));
						int temp_album_id = cursor_songs
								.getInt(cursor_songs
										.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
						String temp_title = cursor_songs.getString(cursor_songs
								.getColumnIndex(MediaStore.Audio.Media.TITLE));
						String temp_artist = cursor_songs
								.getString(cursor_songs
										.getColumnIndex(MediaStore.Audio.Media.ARTIST));
						String temp_album = cursor_songs
								.getString(cursor_songs
										.getColumnIndex(MediaStore.Audio.Media.ALBUM));
						String temp_path = cursor_songs.getString(cursor_songs
								.getColumnIndex(MediaStore.Audio.Media.DATA));
						// Hours are shown from one hour on, so 3725000 ms shows as "01:02:05" and
						// 125000 ms as "02:05".
						long second = temp_dur / 1000 % 60;
						long minute = temp_dur / (60 * 1000) % 60;
						// The modulo 24 wraps long files: 90000000 ms is 25 hours and shows as
						// "01:00:00".
						long hour = temp_dur / (60 * 60 * 1000) % 24;
						String temp_duration = hour > 0 ? String.format("%02d:%02d:%02d", hour, minute, second)
								: String.format("%02d:%02d", minute, second);
						// The extension keeps its dot, so a path ending "song.mp3" gives ".mp3".
						String temp_extension = temp_path
								.substring(temp_path.lastIndexOf("."));
						Uri sArtworkUri = Uri
								.parse("content://media/external/audio/albumart");
						// The art URI is the album-art base with the album id appended, so album
						// id 42 ends in "/albumart/42". getTrackImage builds the same URI to
						// decode the image.
						Uri uri = ContentUris.withAppendedId(sArtworkUri,
								temp_album_id);
						String temp_albumArtUri = uri.toString();
						albumTracks.add(new TrackListData(temp_id,
								temp_album_id, temp_title, temp_artist,
								temp_album, temp_path, temp_duration,
								temp_extension, temp_albumArtUri));
					}
				} catch (Exception e) {

				}
			}

			while (cursor_songs.moveToNext());
		}
		cursor_songs.close();

		ListView listView = (ListView) findViewById(R.id.listview_albums_details);
		// With no rows the adapter is never created and stays null, which is why onResume and the
		// receiver check adapter for null.
		if (albumTracks.size() < 1) {
			listView.setVisibility(View.GONE);
			tvNoResult.setVisibility(View.VISIBLE);
			text2.setVisibility(View.VISIBLE);
			imgNosongsIcon.setVisibility(View.VISIBLE);

		} else {

			// The bottom bar is set before the adapter exists. If the player service is not
			// running, nothing changes. If it is running, the still-null service field throws and
			// the catch shows the album's first row.
			setTrackListData(albumTracks);

			listView.setVisibility(View.VISIBLE);
			tvNoResult.setVisibility(View.GONE);
			text2.setVisibility(View.GONE);
			imgNosongsIcon.setVisibility(View.GONE);

			// The adapter is backed by albumTracks itself, so selection flags set on shared
			// TrackListData objects show up on notifyDataSetChanged.
			adapter = new TrackAdapter(this, R.layout.rowitem_tracklist,
					albumTracks);

			listView.setAdapter(adapter);

		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Unbinds through the application context because the bind was made through it.
			// Unbinding a connection that is not bound throws IllegalArgumentException, which the
			// catch absorbs.
			getApplicationContext().unbindService(serviceConnection);
		} catch (Exception e) {

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addActivity in onCreate and removes this activity from the AppManager list.
		appManager.finishActivity(this);

	}

	private Bitmap getTrackImage(long album_id) {
		// Opens the MediaStore album-art stream for album_id and decodes it with inSampleSize 6,
		// giving a downsampled thumbnail for the bottom bar. Any failure, including an album with
		// no stored art, is logged and yields null, which updateBottomUI turns into the
		// no_album_art placeholder.
		Bitmap artwork = null;
		try {
			Uri sArtworkUri = Uri
					.parse("content://media/external/audio/albumart");
			Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);
			ContentResolver res = getContentResolver();
			InputStream in = res.openInputStream(uri);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 6;
			artwork = BitmapFactory.decodeStream(in, null, options);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return artwork;
	}

	private boolean isMyServiceRunning(Class<?> serviceClass) {
		// Matches by fully qualified class name against the running-service list. It reports a
		// started service and a bound one the same way, and says nothing about whether this
		// activity's field is set.
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * With newTask the activity adopts the service's shuffle, repeat, queue and index. Otherwise
	 * play runs off the main thread on trackIndex of queueTracks. All failures are swallowed.
	 */
	public void songPlayFirstTime() {


		try {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				if (newTask) {
					isShuffle = audioPlayerService.getShuffle();
					isRepeat = audioPlayerService.getRepeat();
					trackIndex = audioPlayerService.getTrackIndex();
					queueTracks = audioPlayerService.getTrack();
					// Marking the adopted row selected lets the list highlight it on the next
					// notifyDataSetChanged.
					queueTracks.get(trackIndex).setSelected(true);
				} else {

					// doInBackground reads trackIndex and queueTracks when it runs on the worker
					// thread, not when the task is created, so a change made on the main thread in
					// between is what gets played. onPostExecute adds nothing; the button swap
					// happens in the click listener before play has finished.
					new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							audioPlayerService.play(trackIndex,
									queueTracks);
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);

						}

					}.execute();

				}


			} else {
				if (newTask) {
					isShuffle = audioPlayerServiceBelowLevel.getShuffle();
					isRepeat = audioPlayerServiceBelowLevel.getRepeat();
					trackIndex = audioPlayerServiceBelowLevel.getTrackIndex();
					queueTracks = audioPlayerServiceBelowLevel.getTrack();
					queueTracks.get(trackIndex).setSelected(true);
				} else {

					new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							audioPlayerServiceBelowLevel.play(trackIndex,
									queueTracks);
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);

						}

					}.execute();

				}
			}


		} catch (Exception e) {
		}

	}

	public void hidePlayMusicAtBottom() {

	}

	public void songPlayPause() {

		// Nothing happens unless the service for this SDK is running. The "play" intent reaches
		// the service only later on the main thread, so isPlay() is read before the service
		// handles it: true sets the play3 image, false sets pause3.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			if (isMyServiceRunning(AudioPlayerService.class)) {

				Intent play_pause_intent = new Intent(this, AudioPlayerService.class);
				play_pause_intent.setAction("play");
				startService(play_pause_intent);

				if (audioPlayerService.isPlay()) {
					bottom_btn_pause.setImageResource(R.drawable.play3);
				} else {
					bottom_btn_pause.setImageResource(R.drawable.pause3);
				}
			}
		} else {
			if (isMyServiceRunning(AudioPlayerServiceBelowLevel.class)) {

				Intent play_pause_intent = new Intent(this, AudioPlayerServiceBelowLevel.class);
				play_pause_intent.setAction("play");
				startService(play_pause_intent);

				if (audioPlayerServiceBelowLevel.isPlay()) {
					bottom_btn_pause.setImageResource(R.drawable.play3);
				} else {
					bottom_btn_pause.setImageResource(R.drawable.pause3);
				}
			}
		}
	}

	public void nextSongPlay() {
		// Sends "next" only when the service is running, bound here, and the preference says
		// playing; otherwise the tap does nothing. The bottom bar is not updated here.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			if (isMyServiceRunning(AudioPlayerService.class)
					&& audioPlayerService != null && preff.isPlay()) {

				Intent next_intent = new Intent(this, AudioPlayerService.class);
				next_intent.setAction("next");
				startService(next_intent);
			}
		} else {
			if (isMyServiceRunning(AudioPlayerServiceBelowLevel.class)
					&& audioPlayerServiceBelowLevel != null && preff.isPlay()) {

				Intent next_intent = new Intent(this, AudioPlayerServiceBelowLevel.class);
				next_intent.setAction("next");
				startService(next_intent);
			}
		}
	}


	/**
	 * Handles the five player actions for whichever service class matches the SDK, then refreshes
	 * the list. ON_BUFFER_START builds one ProgressDialog lazily and shows it again, dismissing it
	 * first if visible; back cancels it, but touching outside does not. ON_PLAY and ON_BUFFER_END
	 * dismiss it, and ON_PAUSE changes nothing.
	 */
	private PlayerBroadCastReceiver playerStateReceiver = new PlayerBroadCastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				// COMPLETE carries the new position as a string extra. The old row is deselected
				// before trackIndex moves, and queueTracks must already be set.
				if (intent.getAction().equals(
						AudioPlayerService.ON_COMPLETE)) {
					queueTracks.get(trackIndex).setSelected(false);
					// The extra must be a decimal string: "4" moves the bar to queue row 4, while
					// a missing extra makes parseInt throw NumberFormatException.
					trackIndex = Integer
							.parseInt(intent
									.getStringExtra(Constant.TRACK_INDEX_KEY));
					updateBottomUI(queueTracks.get(trackIndex));
				} else if (intent.getAction().equals(
						AudioPlayerService.ON_PLAY)) {
					if (dialog != null) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				} else if (intent.getAction().equals(
						AudioPlayerService.ON_PAUSE)) {

				} else if (intent.getAction().equals(
						AudioPlayerService.ON_BUFFER_START)) {

					if (dialog == null) {
						dialog = new ProgressDialog(AlbumDetailsActivity.this,
								R.style.MyTheme);
						dialog.setCancelable(true);
						dialog.setCanceledOnTouchOutside(false);
						dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					}

					if (dialog.isShowing()) {

						dialog.dismiss();
					}
					dialog.show();

				} else if (intent.getAction().equals(
						AudioPlayerService.ON_BUFFER_END)) {
					if (dialog != null) {
						if (dialog.isShowing()) {

							dialog.dismiss();
						}
					}
				}
			}
			// Android 4.4 (API 19) and below
			else {
				if (intent.getAction().equals(
						AudioPlayerServiceBelowLevel.ON_COMPLETE)) {
					queueTracks.get(trackIndex).setSelected(false);
					trackIndex = Integer
							.parseInt(intent
									.getStringExtra(Constant.TRACK_INDEX_KEY));
					updateBottomUI(queueTracks.get(trackIndex));
				} else if (intent.getAction().equals(
						AudioPlayerServiceBelowLevel.ON_PLAY)) {
					if (dialog != null) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				} else if (intent.getAction().equals(
						AudioPlayerServiceBelowLevel.ON_PAUSE)) {

				} else if (intent.getAction().equals(
						AudioPlayerServiceBelowLevel.ON_BUFFER_START)) {

					if (dialog == null) {
						dialog = new ProgressDialog(AlbumDetailsActivity.this,
								R.style.MyTheme);
						dialog.setCancelable(true);
						dialog.setCanceledOnTouchOutside(false);
						dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					}

					if (dialog.isShowing()) {

						dialog.dismiss();
					}
					dialog.show();

				} else if (intent.getAction().equals(
						AudioPlayerServiceBelowLevel.ON_BUFFER_END)) {
					if (dialog != null) {
						if (dialog.isShowing()) {

							dialog.dismiss();
						}
					}
				}
			}


			// Runs for every action, so after COMPLETE the list redraws the changed selection
			// flags.
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}

	};

	public void setTrackListData(ArrayList<TrackListData> _data) {
		// When the service is running but neither playing nor holding a list, _data becomes the
		// queue and its first row fills the bar, with trackIndex left unchanged. When the service
		// is playing or has a list, its list and index are adopted instead. With the service not
		// running, nothing changes. Any exception, such as a null service field, falls back to
		// _data's first row; the only shown caller passes a non-empty list.
		try {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				if (isMyServiceRunning(AudioPlayerService.class)) {

					if (!audioPlayerService.isPlay()
							&& audioPlayerService.getTrack() == null) {

						queueTracks = _data;
						updateBottomUI(queueTracks.get(0));

					} else {
						queueTracks = audioPlayerService.getTrack();
						trackIndex = audioPlayerService.getTrackIndex();
						updateBottomUI(queueTracks.get(trackIndex));
					}

				}
			} else {
				if (isMyServiceRunning(AudioPlayerServiceBelowLevel.class)) {

					if (!audioPlayerServiceBelowLevel.isPlay()
							&& audioPlayerServiceBelowLevel.getTrack() == null) {

						queueTracks = _data;
						updateBottomUI(queueTracks.get(0));

					} else {
						queueTracks = audioPlayerServiceBelowLevel.getTrack();
						trackIndex = audioPlayerServiceBelowLevel.getTrackIndex();
						updateBottomUI(queueTracks.get(trackIndex));
					}
				}
			}

		} catch (Exception e) {
			queueTracks = _data;
			updateBottomUI(queueTracks.get(0));
			e.printStackTrace();
		}
	}

	public void updateBottomUI(TrackListData object) {
		try {
			// Art is decoded synchronously on the calling thread, which is the main thread for
			// every shown caller. A null object or a decode error is logged and leaves the bar
			// partly updated.
			bottomTitle.setText(object.getTitle());
			Bitmap bitmap = getTrackImage(object.getAlbum_id());
			if (bitmap == null) {
				bottom_album_art.setImageResource(R.drawable.no_album_art);
			} else {
				bottom_album_art.setImageBitmap(bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setTrackListData(ArrayList<TrackListData> _data, int index) {
		// Row clicks come here. The list and index replace queueTracks and trackIndex first. If
		// neither service class is running, it binds and calls playMusicAtBottom; otherwise play
		// goes straight to the field for this SDK, and a null field's exception is ignored. On
		// either path, the bar and buttons then show the chosen row as playing.
		queueTracks = _data;
		trackIndex = index;

		// Both service classes are checked regardless of SDK, so a running service of either kind
		// takes the direct-play branch.
		if (!isMyServiceRunning(AudioPlayerService.class) && !isMyServiceRunning(AudioPlayerServiceBelowLevel.class)) {
			bindBackgroundService();
			playMusicAtBottom(index);
		} else {

			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {

				try {

					audioPlayerService.play(index, queueTracks);
				} catch (Exception e) {

				}
			} else {
				try {

					audioPlayerServiceBelowLevel.play(index, queueTracks);
				} catch (Exception e) {

				}
			}

		}
		updateBottomUI(queueTracks.get(index));
		bottom_btn_play.setVisibility(View.GONE);
		bottom_btn_pause.setVisibility(View.VISIBLE);
		bottom_btn_pause.setImageResource(R.drawable.pause3);

	}

	public void bindBackgroundService() {
		// The bind uses the application context, so it is not tied to this activity, and
		// BIND_AUTO_CREATE creates the service if needed; isBind keeps the result. The guard skips
		// binding only when both service fields are set.
		if (audioPlayerService == null || audioPlayerServiceBelowLevel == null) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				Intent intent = new Intent(getApplicationContext(),
						AudioPlayerService.class);
				isBind = getApplicationContext().bindService(intent,
						serviceConnection, Context.BIND_AUTO_CREATE);
			} else {
				Intent belowLevelIntent = new Intent(getApplicationContext(),
						AudioPlayerServiceBelowLevel.class);
				isBind = getApplicationContext().bindService(belowLevelIntent,
						serviceConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(final ComponentName name) {
			// Nulls only the field for this SDK, the same one onServiceConnected sets.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				audioPlayerService = null;
			} else {
				audioPlayerServiceBelowLevel = null;
			}

		}

		@Override
		public void onServiceConnected(final ComponentName name,
									   final IBinder service) {
			try {
				// The below-KitKat branch returns early, so its binder is never cast to
				// AudioPlayerService.PlayerBinder. A failed cast is logged and ends the callback.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
					audioPlayerServiceBelowLevel = ((AudioPlayerServiceBelowLevel.PlayerBinder) service)
							.getService();
					// The service's queue and index are adopted only while the preference says
					// playing. An empty list or an out-of-range index throws here, which is logged
					// and ends the callback.
					if (audioPlayerServiceBelowLevel != null && preff.isPlay()) {
						queueTracks = audioPlayerServiceBelowLevel.getTrack();
						trackIndex = audioPlayerServiceBelowLevel.getTrackIndex();
						TrackListData obj = queueTracks.get(trackIndex);
						if (obj != null) {
							updateBottomUI(obj);
						}
						bottom_btn_play.setVisibility(View.GONE);
						bottom_btn_pause.setVisibility(View.VISIBLE);
					}
					return;
				}
				audioPlayerService = ((AudioPlayerService.PlayerBinder) service)
						.getService();

			} catch (Exception e) {
				e.printStackTrace();
				return;
			}


			try {
				// Same adoption for the newer service: its queue and index replace any local
				// choice and the pause button is shown. Exceptions are dropped silently here.
				if (audioPlayerService != null && preff.isPlay()) {
					queueTracks = audioPlayerService.getTrack();
					trackIndex = audioPlayerService.getTrackIndex();
					TrackListData obj = queueTracks.get(trackIndex);
					bottom_btn_play.setVisibility(View.GONE);
					bottom_btn_pause.setVisibility(View.VISIBLE);
					if (obj != null) {
						updateBottomUI(obj);
					}

				}

			} catch (Exception e) {

			}
		}
	};

	public void playMusicAtBottom(final int index) {
		// Calls play directly on the calling thread, the main thread when reached from a row
		// click, unlike songPlayFirstTime, which uses an AsyncTask. A null service field is caught
		// and ignored, and the bottom bar is still updated from queueTracks at index.
		try {
			trackIndex = index;
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {

				try {

					audioPlayerService.play(trackIndex,
											queueTracks);
				} catch (Exception e) {

				}
			} else {
				try {

					audioPlayerServiceBelowLevel.play(trackIndex,
													  queueTracks);
				} catch (Exception e) {

				}
			}

			updateBottomUI(queueTracks.get(trackIndex));

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

}
