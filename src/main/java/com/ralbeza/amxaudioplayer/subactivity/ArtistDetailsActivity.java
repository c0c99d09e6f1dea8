/*
 * Shows every MediaStore track by one artist, named by the launching intent, and drives a shared
 * playback service from a bottom bar with title, album art, play, pause and next. On devices above
 * KitKat it binds AudioPlayerService, and on older ones AudioPlayerServiceBelowLevel, choosing the
 * same way at each call site. Taps on a row hand artistTracks and the position to the service as
 * the play queue, while queueTracks and trackIndex mirror whatever queue the service reports.
 * Service broadcasts, received between onResume and onPause, advance the bottom bar, show or hide
 * a buffering spinner and redraw the list. The bottom art and title open the full player screen.
 */
package com.ralbeza.amxaudioplayer.subactivity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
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
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;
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
import com.ralbeza.amxaudioplayer.util.AppManager;
import com.ralbeza.amxaudioplayer.util.AudioPlayerService;
import com.ralbeza.amxaudioplayer.util.Constant;
import com.ralbeza.amxaudioplayer.util.MyTextView;
import com.ralbeza.amxaudioplayer.util.PlayerBroadCastReceiver;
import com.ralbeza.amxaudioplayer.util.PlayerPref;
import com.ralbeza.amxaudioplayer.util.Util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class ArtistDetailsActivity extends Activity {
	/**
	 * Wraps artistTracks. It is null until loadSelectedArtist runs, which is why each
	 * notifyDataSetChanged call checks it first.
	 */
	ArrayAdapter<TrackListData> adapter;
	private String APP_LINK;
	private String adUnitID;
	private AppManager appManager;
	private String artist_name;
	private AudioPlayerService audioPlayerService;
	private AudioPlayerServiceBelowLevel audioPlayerServiceBelowLevel;
	private TextView bottomTitle;
	private ImageView bottom_album_art;
	private ImageView bottom_btn_next;
	private ImageView bottom_btn_pause;
	private ImageView bottom_btn_play;
	ImageButton btnMenu;
	/**
	 * Buffering spinner, created on the first buffer-start broadcast and then reused for every
	 * later one.
	 */
	private ProgressDialog dialog;
	FragmentManager fm;
	ImageView imgNosongsIcon;
	private boolean isRepeat;
	private boolean isShuffle;

	private LinearLayout liArtistTransparent;
	private ListView listView;

	ListView lvMenu;
	PlayerPref preff;
	private TextView text2;
	/**
	 * Index into queueTracks for the current track. It is set from the service, from a row tap or
	 * from a completion broadcast.
	 */
	private int trackIndex;
	/**
	 * The queue last handed to or read from the service. It can be artistTracks itself or the
	 * service's own list, and it stays null until a bind, a tap or loadSelectedArtist sets it.
	 */
	private ArrayList<TrackListData> queueTracks;
	/**
	 * Filled once by loadSelectedArtist. It is both the adapter's data and the queue a row tap
	 * passes to the service, so selection flags set on these objects show up in the list.
	 */
	private ArrayList<TrackListData> artistTracks = new ArrayList<TrackListData>();
	private TextView tvNoResult;

	boolean isActive = false;

	private static int count = 0;
	private Handler handler = new Handler();
	private boolean isBind = false;
	/**
	 * When true, songPlayFirstTime takes over the service's current state instead of starting
	 * playback.
	 */
	private Boolean newTask = false;

	/**
	 * Only acts while registered, from onResume to onPause. TRACK_INDEX_KEY arrives as a string
	 * and is parsed to an int. COMPLETE needs queueTracks already set by a bind or a tap,
	 * and it also moves the bottom bar to the new track.
	 */
	private PlayerBroadCastReceiver playerStateReceiver = new PlayerBroadCastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Above KitKat the actions come from AudioPlayerService, otherwise from
			// AudioPlayerServiceBelowLevel. This matches the filter that onResume registered for
			// the same API level.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				if (intent.getAction().equals(
						AudioPlayerService.ON_COMPLETE)) {
					// Clears the selection flag of the finished track while trackIndex still
					// points at it. The new index replaces it only after that.
					queueTracks.get(trackIndex).setSelected(false);
					trackIndex = Integer.parseInt(
							intent.getStringExtra(Constant.TRACK_INDEX_KEY));
					updateBottomUI(queueTracks.get(trackIndex));
				} else if (intent.getAction().equals(AudioPlayerService.ON_PLAY)) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				} else if (intent.getAction().equals(AudioPlayerService.ON_PAUSE)) {

				} else if (intent.getAction().equals(AudioPlayerService.ON_BUFFER_START)) {
					// Built lazily here because this receiver is created with the activity, before
					// any dialog is needed.
					if (dialog == null) {
						dialog = new ProgressDialog(ArtistDetailsActivity.this, R.style.MyTheme);
						dialog.setCancelable(true);
						dialog.setCanceledOnTouchOutside(false);
						dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					}

					// Dismissing and then showing again restarts the spinner when a second buffer
					// start arrives while it is already up.
					if (dialog.isShowing()) {
						dialog.dismiss();
					}

					dialog.show();
				} else if (intent.getAction().equals(AudioPlayerService.ON_BUFFER_END)) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			} else {
				if (intent.getAction().equals(AudioPlayerServiceBelowLevel.ON_COMPLETE)) {
					queueTracks.get(trackIndex).setSelected(false);
					trackIndex = Integer.parseInt(intent.getStringExtra(Constant.TRACK_INDEX_KEY));
					updateBottomUI(queueTracks.get(trackIndex));
				} else if (intent.getAction().equals(AudioPlayerServiceBelowLevel.ON_PLAY)) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				} else if (intent.getAction().equals(AudioPlayerServiceBelowLevel.ON_PAUSE)) {

				} else if (intent.getAction().equals(AudioPlayerServiceBelowLevel.ON_BUFFER_START)) {
					if (dialog == null) {
						dialog = new ProgressDialog(ArtistDetailsActivity.this, R.style.MyTheme);
						dialog.setCancelable(true);
						dialog.setCanceledOnTouchOutside(false);
						dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					}

					if (dialog.isShowing()) {
						dialog.dismiss();
					}

					dialog.show();
				} else if (intent.getAction().equals(AudioPlayerServiceBelowLevel.ON_BUFFER_END)) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}
			// Runs after every handled action, so selection changes on shared track objects appear
			// in the visible rows.
			if (adapter !=null){
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Connection used by bindBackgroundService. Each callback touches only the service field for
	 * the running API level, because the binder is cast to that level's PlayerBinder.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName componentName) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				audioPlayerService = null;
			} else {
				audioPlayerServiceBelowLevel = null;
			}
		}

		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			try {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
					audioPlayerService = ((AudioPlayerService.PlayerBinder) iBinder).getService();

					try {
						// Only when the preferences report playback does the bar copy the
						// service's queue and index and switch to the pause button. Otherwise the
						// bar keeps what loadSelectedArtist put there.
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
						e.printStackTrace();
					}

				} else {
					// Older devices take the same path as above, but an exception here is caught
					// only by the outer try.
					audioPlayerServiceBelowLevel = ((AudioPlayerServiceBelowLevel.PlayerBinder) iBinder)
							.getService();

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
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		if (adapter !=null){
			adapter.notifyDataSetChanged();
		}

		IntentFilter filter = new IntentFilter();
		// Binding again on every resume reconnects after the service field has been cleared by a
		// disconnect.
		bindBackgroundService();

		// Registered here and unregistered in onPause, so broadcasts are handled only while the
		// screen is in the foreground.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			filter.addAction(AudioPlayerService.ON_COMPLETE);
			filter.addAction(AudioPlayerService.ON_PAUSE);
			filter.addAction(AudioPlayerService.ON_PLAY);
			filter.addAction(AudioPlayerService.ON_BUFFER_START);
			filter.addAction(AudioPlayerService.ON_BUFFER_END);
			registerReceiver(this.playerStateReceiver, filter);
		} else {
			filter.addAction(AudioPlayerServiceBelowLevel.ON_COMPLETE);
			filter.addAction(AudioPlayerServiceBelowLevel.ON_PAUSE);
			filter.addAction(AudioPlayerServiceBelowLevel.ON_PLAY);
			filter.addAction(AudioPlayerServiceBelowLevel.ON_BUFFER_START);
			filter.addAction(AudioPlayerServiceBelowLevel.ON_BUFFER_END);
			registerReceiver(this.playerStateReceiver, filter);
		}

		try {
			// The pause button doubles as a toggle. Its image is pause3 while playing and play3
			// otherwise, and the catch absorbs missing preferences or views.
			if(preff.isPlay()){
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

		// unregisterReceiver throws IllegalArgumentException for a receiver that isn't registered,
		// and the empty catch absorbs that.
		try {
			if (playerStateReceiver != null) {
				unregisterReceiver(playerStateReceiver);
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_artist_details);
		lvMenu = (ListView) findViewById(R.id.lvMenu);
		// Must exist before bindBackgroundService below, because onServiceConnected reads
		// preff.isPlay().
		preff = new PlayerPref(ArtistDetailsActivity.this);

		artist_name = getIntent().getStringExtra(Constant.ARTIST_NAME);

		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);

		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(R.layout.custom_title);
		MyTextView appTitile = (MyTextView) findViewById(R.id.textViewheader);
		appTitile.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf"));
		appTitile.setText(artist_name);

		ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setVisibility(View.VISIBLE);
		imgBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

		// The connection callback is delivered later on the main thread, so the bottom-bar views
		// found below are assigned before it uses them.
		bindBackgroundService();

		bottom_album_art = (ImageView) findViewById(R.id.bottom_album_art);
		bottomTitle = (TextView) findViewById(R.id.bottom_title);
		bottomTitle.setSelected(true);

		bottom_btn_pause = (ImageView) findViewById(R.id.bottom_btn_pause);
		bottom_btn_play = (ImageView) findViewById(R.id.bottom_btn_play);
		bottom_btn_next = (ImageView) findViewById(R.id.bottom_btn_next);

		this.bottomTitle.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf"));
		bottom_btn_pause.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				songPlayPause();
			}
		});

		bottom_album_art.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showPlayerMainScreen();
			}
		});

		bottomTitle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showPlayerMainScreen();
			}
		});

		// Starts or resumes playback through songPlayFirstTime and switches the bar straight to
		// the pause state without waiting for a broadcast.
		bottom_btn_play.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				songPlayFirstTime();
				bottom_btn_play.setVisibility(View.GONE);
				bottom_btn_pause.setVisibility(View.VISIBLE);
				bottom_btn_pause.setImageResource(R.drawable.pause3);
			}
		});

		bottom_btn_next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				nextSongPlay();
			}
		});
		// Registers this activity with the shared AppManager. onDestroy pairs this with
		// finishActivity.
		this.appManager = AppManager.getInstance();
		this.appManager.addActivity(this);
		this.fm = getFragmentManager();

		this.listView = (ListView) findViewById(R.id.listview_artists_details);
		this.tvNoResult = (TextView) findViewById(R.id.text1);
		this.text2 = (TextView) findViewById(R.id.text2);
		this.imgNosongsIcon = (ImageView) findViewById(R.id.imgNosongsIcon);
		this.liArtistTransparent = (LinearLayout) findViewById(R.id.liArtistTransparent);
		this.liArtistTransparent.setVisibility(View.GONE);
		// Tapping the dim overlay closes the lvMenu list, hides the overlay and clears isActive.
		this.liArtistTransparent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lvMenu.setVisibility(View.GONE);
				liArtistTransparent.setVisibility(View.GONE);
				isActive = false;
			}
		});

		// The position indexes artistTracks directly, since the adapter shows that same list in
		// the same order.
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				setTrackListData(artistTracks, position);
			}
		});

		this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				// Returning true consumes the long press, so the item click above doesn't also
				// start playback.
				Util.shareAudio(ArtistDetailsActivity.this,
						artistTracks.get(position).getPath());

				return true;
			}
		});

		// Runs last because it sets the empty-state views and may update the bottom bar, and all
		// of those are looked up above.
		loadSelectedArtist(artist_name);

		APP_LINK = "https://play.google.com/store/apps/details?id="
				+ getPackageName();
	}

	/**
	 * If the saved playing song id matches the current track, the player opens on the service's
	 * static queue and index with from_service true. Otherwise it opens queueTracks from
	 * index 0. When the lookup throws, the fallback opens the list at 0 only if it's non-empty;
	 * else the tap does nothing.
	 */
	private void showPlayerMainScreen() {
		try {
			PlayerPref playerPref = new PlayerPref(ArtistDetailsActivity.this);

			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				if (playerPref.getPlaySongId() == queueTracks.get(trackIndex).getSong_id()) {
					Intent play_intent = new Intent(ArtistDetailsActivity.this, playerMainActivity.class);
					play_intent.putParcelableArrayListExtra(Constant.SONG_LIST_DATA, AudioPlayerService.tracks);
					play_intent.putExtra(Constant.SONG_POSITION, AudioPlayerService.trackIndex);
					play_intent.putExtra(Constant.FROM_SERVICE, true);
					startActivity(play_intent);
				} else {
					Intent intentProjectMain = new Intent(ArtistDetailsActivity.this, playerMainActivity.class);
					intentProjectMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intentProjectMain.putParcelableArrayListExtra(Constant.SONG_LIST_DATA, queueTracks);
					intentProjectMain.putExtra(Constant.FROM_SERVICE, false);
					intentProjectMain.putExtra(Constant.SONG_POSITION, 0);
					startActivity(intentProjectMain);
				}
			} else {
				if (playerPref.getPlaySongId() == queueTracks.get(trackIndex).getSong_id()) {
					Intent play_intent = new Intent(ArtistDetailsActivity.this, playerMainActivity.class);
					play_intent.putParcelableArrayListExtra(Constant.SONG_LIST_DATA, AudioPlayerServiceBelowLevel.tracks);
					play_intent.putExtra(Constant.SONG_POSITION, AudioPlayerServiceBelowLevel.trackIndex);
					play_intent.putExtra(Constant.FROM_SERVICE, true);
					startActivity(play_intent);
				} else {
					Intent intentProjectMain = new Intent(ArtistDetailsActivity.this, playerMainActivity.class);
					intentProjectMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intentProjectMain.putParcelableArrayListExtra(Constant.SONG_LIST_DATA, queueTracks);
					intentProjectMain.putExtra(Constant.FROM_SERVICE, false);
					intentProjectMain.putExtra(Constant.SONG_POSITION, 0);
					startActivity(intentProjectMain);
				}
			}
		} catch (Exception e1) {
			if (queueTracks != null && queueTracks.size() > 0) {
				Intent intentProjectMain = new Intent(ArtistDetailsActivity.this, playerMainActivity.class);
				intentProjectMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intentProjectMain.putParcelableArrayListExtra(Constant.SONG_LIST_DATA, queueTracks);
				intentProjectMain.putExtra(Constant.FROM_SERVICE, false);
				intentProjectMain.putExtra(Constant.SONG_POSITION, 0);
				startActivity(intentProjectMain);
			}
		}
	}

	/**
	 * Loads every MediaStore track whose artist matches exactly, sorted by title, into
	 * artistTracks. A row is skipped by the catch when its duration doesn't parse as a long or
	 * its path has no dot, since lastIndexOf gives -1 and substring(-1) throws.
	 */
	private void loadSelectedArtist(String recd_artist) {
		String[] column_songs = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
				MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION};
		String where = "artist=?";
		// The artist name is bound to the ? placeholder, so quotes or other SQL characters in a
		// name need no escaping.
		String[] whereVal = {recd_artist};
		String orderBy = MediaStore.Audio.Media.TITLE;
		Cursor cursor_songs = getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, column_songs,
				where, whereVal, orderBy);

		// An artist with no rows skips the loop and falls through to the empty state below.
		if (cursor_songs.moveToFirst()) {
			do {
				try {
					if (MediaStore.Audio.Media.DURATION != null) {
						long temp_dur = Long
								.parseLong(cursor_songs
										.getString(cursor_songs
												.getColumnIndex(MediaStore.Audio.Media.DURATION)));
						int temp_id = cursor_songs.getInt(cursor_songs
								.getColumnIndex(MediaStore.Audio.Media._ID));
						int temp_album_id = cursor_songs.getInt(cursor_songs
								.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
						String temp_title = cursor_songs.getString(cursor_songs
								.getColumnIndex(MediaStore.Audio.Media.TITLE));
						String temp_artist = cursor_songs.getString(cursor_songs
								.getColumnIndex(MediaStore.Audio.Media.ARTIST));
						String temp_album = cursor_songs.getString(cursor_songs
								.getColumnIndex(MediaStore.Audio.Media.ALBUM));
						String temp_path = cursor_songs.getString(cursor_songs
								.getColumnIndex(MediaStore.Audio.Media.DATA));
						// Hours reach the display from one hour on. 125000 ms gives "02:05", and
						// 3725000 ms (1 h 2 min 5 s) gives "01:02:05".
						long second = (temp_dur / 1000) % 60;
						long minute = (temp_dur / (1000 * 60)) % 60;
						long hour = (temp_dur / (1000 * 60 * 60)) % 24;
						String temp_duration = hour > 0 ? String.format("%02d:%02d:%02d", hour, minute, second)
								: String.format("%02d:%02d", minute, second);
						// Keeps the dot, so "/music/song.mp3" gives ".mp3".
						String temp_extension = temp_path.substring(temp_path.lastIndexOf("."));
						final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
						// Builds the album-art content URI by appending the album id, so album 42
						// gives ".../audio/albumart/42". getTrackImage builds the same URI again
						// to decode the image.
						Uri uri = ContentUris.withAppendedId(sArtworkUri, temp_album_id);
						String temp_albumArtUri = uri.toString();

						artistTracks.add(new TrackListData(temp_id,
								temp_album_id, temp_title, temp_artist,
								temp_album, temp_path, temp_duration,
								temp_extension, temp_albumArtUri));
					}
				} catch (Exception e) {

				}
			} while (cursor_songs.moveToNext());
		}
		cursor_songs.close();

		ListView listView = (ListView) findViewById(R.id.listview_artists_details);

		// With no tracks, the list is hidden and the no-songs text and icon are shown. The bottom
		// bar is left as it was.
		if (artistTracks.size() < 1) {
			listView.setVisibility(View.GONE);
			this.tvNoResult.setVisibility(View.VISIBLE);
			this.text2.setVisibility(View.VISIBLE);
			this.imgNosongsIcon.setVisibility(View.VISIBLE);
		} else {
			// Only reached with at least one track, so the fallback in setTrackListData can safely
			// read index 0.
			setTrackListData(artistTracks);
			listView.setVisibility(View.VISIBLE);
			this.tvNoResult.setVisibility(View.GONE);
			this.text2.setVisibility(View.GONE);
			this.imgNosongsIcon.setVisibility(View.GONE);
		}

		// The adapter wraps artistTracks even when it's empty, so later notifyDataSetChanged
		// calls redraw selection changes.
		adapter = new TrackAdapter(this, R.layout.rowitem_tracklist, artistTracks);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		appManager.finishActivity(this);
		// Bound through the application context, so it is unbound through it too.
		try {
			getApplicationContext().unbindService(serviceConnection);
		} catch (Exception e) {
		}
	}

	/**
	 * Decodes the album art for album_id from the MediaStore album-art URI. It returns null when
	 * there is no art or any step throws, and updateBottomUI then shows no_album_art.
	 */
	private Bitmap getTrackImage(long album_id) {
		Bitmap artwork = null;
		try {
			final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
			Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);
			ContentResolver res = getContentResolver();
			InputStream in = res.openInputStream(uri);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Asks the decoder to subsample the image, which keeps the thumbnail for the small
			// bottom-bar view cheap in memory.
			options.inSampleSize = 6;
			artwork = BitmapFactory.decodeStream(in, null, options);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return artwork;
	}

	/**
	 * Walks the system's list of running services and returns true on the first whose class name
	 * equals serviceClass. It returns false once the list runs out, including when the list is
	 * empty.
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		Iterator serviceIterator = manager.getRunningServices(Integer.MAX_VALUE).iterator();
		do	{
			if(serviceIterator.hasNext()){
				if(serviceClass.getName().equals(((RunningServiceInfo)serviceIterator.next()).service.getClassName())){
					return true;
				}
			} else {
				return false;
			}
		}while (true);
	}

	/**
	 * If newTask is set, it adopts the service's shuffle, repeat, index and queue and marks the
	 * current track selected. Otherwise it plays trackIndex of queueTracks off the UI thread.
	 */
	public void songPlayFirstTime() {
		try {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				if(newTask){
					isShuffle = audioPlayerService.getShuffle();
					isRepeat = audioPlayerService.getRepeat();
					trackIndex = audioPlayerService.getTrackIndex();
					queueTracks = audioPlayerService.getTrack();
					queueTracks.get(this.trackIndex).setSelected(true);
				} else {
					// play runs on a background thread so the UI thread isn't held up.
					// onPostExecute adds nothing beyond the default.
					new AsyncTask<Void, Void, Void>(){
						@Override
						protected Void doInBackground(Void... params) {
							audioPlayerService.play(trackIndex, queueTracks);
							return null;
						}

						@Override
						protected void onPostExecute(Void aVoid) {
							super.onPostExecute(aVoid);
						}
					}.execute();
				}
			} else {
				if(newTask){
					isShuffle = audioPlayerServiceBelowLevel.getShuffle();
					isRepeat = audioPlayerServiceBelowLevel.getRepeat();
					trackIndex = audioPlayerServiceBelowLevel.getTrackIndex();
					queueTracks = audioPlayerServiceBelowLevel.getTrack();
					queueTracks.get(this.trackIndex).setSelected(true);
				} else {
					new AsyncTask<Void, Void, Void>(){
						@Override
						protected Void doInBackground(Void... params) {
							audioPlayerServiceBelowLevel.play(trackIndex, queueTracks);
							return null;
						}

						@Override
						protected void onPostExecute(Void aVoid) {
							super.onPostExecute(aVoid);
						}
					}.execute();
				}
			}
		} catch (Exception e1) {
		}
	}

	/**
	 * Acts only if the service is running. It then sends the "play" action and picks the toggle
	 * image.
	 */
	public void songPlayPause() {
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
			if(isMyServiceRunning(AudioPlayerService.class)){
				Intent play_pause_intent = new Intent(ArtistDetailsActivity.this, AudioPlayerService.class);
				play_pause_intent.setAction("play");
				startService(play_pause_intent);
				// startService is delivered asynchronously, so isPlay() here still reports the
				// state from before this intent is handled. A track playing now therefore gets the
				// play3 image.
				if (audioPlayerService.isPlay()) {
					this.bottom_btn_pause.setImageResource(R.drawable.play3);
				} else {
					this.bottom_btn_pause.setImageResource(R.drawable.pause3);
				}
			} else {
				Log.e("ArtistDetail onServiceConnected==>>","zzzzz "+(audioPlayerService != null && audioPlayerService.isPlay()));
			}
		} else {
			if(isMyServiceRunning(AudioPlayerServiceBelowLevel.class)){
				Intent play_pause_intent = new Intent(ArtistDetailsActivity.this, AudioPlayerServiceBelowLevel.class);
				play_pause_intent.setAction("play");
				startService(play_pause_intent);
				if (audioPlayerServiceBelowLevel.isPlay()) {
					this.bottom_btn_pause.setImageResource(R.drawable.play3);
				} else {
					this.bottom_btn_pause.setImageResource(R.drawable.pause3);
				}
			}
		}
	}

	/**
	 * Sends the "next" action only when the service is running, bound and marked playing in the
	 * preferences. The following completion or play broadcasts then update the bar.
	 */
	public void nextSongPlay() {
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
			if(isMyServiceRunning(AudioPlayerService.class)){
				if(audioPlayerService != null && preff.isPlay()){
					Intent next_intent = new Intent(ArtistDetailsActivity.this, AudioPlayerService.class);
					next_intent.setAction("next");
					startService(next_intent);
				}
			}
		} else {
			if(isMyServiceRunning(AudioPlayerServiceBelowLevel.class)){
				if(audioPlayerServiceBelowLevel != null && preff.isPlay()){
					Intent next_intent = new Intent(ArtistDetailsActivity.this, AudioPlayerServiceBelowLevel.class);
					next_intent.setAction("next");
					startService(next_intent);
				}
			}
		}
	}

	/**
	 * Chooses what the bottom bar shows after loading. If the service is running and is playing or
	 * holds a queue, the bar adopts that queue and index. Otherwise it shows the first track of
	 * _data. If the service isn't running, nothing in the try changes.
	 */
	public void setTrackListData(ArrayList<TrackListData> _data) {
		try {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				if(isMyServiceRunning(AudioPlayerService.class)){
					if(audioPlayerService.isPlay() || (audioPlayerService.getTrack() != null)){
						queueTracks = audioPlayerService.getTrack();
						trackIndex = audioPlayerService.getTrackIndex();
						updateBottomUI(queueTracks.get(trackIndex));
					} else {
						queueTracks = _data;
						updateBottomUI(queueTracks.get(0));
					}
				}
			} else {
				if(isMyServiceRunning(AudioPlayerServiceBelowLevel.class)){
					if(audioPlayerServiceBelowLevel.isPlay() || (audioPlayerServiceBelowLevel.getTrack() != null)){
						queueTracks = audioPlayerServiceBelowLevel.getTrack();
						trackIndex = audioPlayerServiceBelowLevel.getTrackIndex();
						updateBottomUI(queueTracks.get(trackIndex));
					} else {
						queueTracks = _data;
						updateBottomUI(queueTracks.get(0));
					}
				}
			}
		} catch (Exception e) {
			// Any exception in the branch above, such as a service field still null before the
			// bind completes, falls back to _data and its first track. This needs _data to be
			// non-empty.
			queueTracks = _data;
			updateBottomUI(queueTracks.get(0));
			e.printStackTrace();
		}
	}

	/**
	 * Handles a row tap. It makes _data the queue with index as the current track, starts playback
	 * and puts the bar in the playing state.
	 */
	public void setTrackListData(ArrayList<TrackListData> _data, int index) {
		queueTracks = _data;
		trackIndex = index;

		// When neither service is running, it binds and plays through playMusicAtBottom. Otherwise
		// it plays directly on the bound service for this API level, and the empty catches absorb
		// a field that is still null.
		if (!isMyServiceRunning(AudioPlayerService.class) && !isMyServiceRunning(AudioPlayerServiceBelowLevel.class)){
			bindBackgroundService();
			playMusicAtBottom(index);
		} else {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				try {
					audioPlayerService.play(index, queueTracks);
				} catch (Exception e){

				}
			} else {
				try {
					audioPlayerServiceBelowLevel.play(index, queueTracks);
				} catch (Exception e){

				}
			}
		}

		// Runs whether or not play succeeded, so the bar always shows the tapped row. It assumes
		// index is within _data.
		updateBottomUI(queueTracks.get(index));
		bottom_btn_play.setVisibility(View.GONE);
		bottom_btn_pause.setVisibility(View.VISIBLE);
		bottom_btn_pause.setImageResource(R.drawable.pause3);
	}

	/**
	 * Puts the track's title in the bottom bar and decodes its album art on the calling thread.
	 * Any failure is only logged, leaving the previous title or image in place.
	 */
	public void updateBottomUI(TrackListData object) {
		try {
			bottomTitle.setText(object.getTitle());

			Bitmap bitmap = getTrackImage(object.getAlbum_id());
			if (bitmap == null) {
				bottom_album_art.setImageResource(R.drawable.no_album_art);
			}else{
				bottom_album_art.setImageBitmap(bitmap);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds through the application context whenever either service field is still null.
	 * BIND_AUTO_CREATE starts the service if needed, and the result is delivered to
	 * serviceConnection.
	 */
	public void bindBackgroundService() {
		if (this.audioPlayerService == null || this.audioPlayerServiceBelowLevel == null) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				Intent intent = new Intent(getApplicationContext(), AudioPlayerService.class);
				isBind = getApplicationContext().bindService(intent, this.serviceConnection, BIND_AUTO_CREATE);
			} else {
				Intent intent = new Intent(getApplicationContext(), AudioPlayerServiceBelowLevel.class);
				isBind = getApplicationContext().bindService(intent, this.serviceConnection, BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Plays index of queueTracks and updates the bottom bar. A service that isn't bound yet
	 * is tolerated by the inner catch.
	 */
	public void playMusicAtBottom(int index) {
		try {
			this.trackIndex = index;
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				try {
					audioPlayerService.play(this.trackIndex, queueTracks);
				} catch (Exception e){

				}
			} else {
				try {
					audioPlayerServiceBelowLevel.play(this.trackIndex, queueTracks);
				} catch (Exception e){

				}
			}

			// Updates the bar even when play threw. An index outside queueTracks, or a null
			// queueTracks, is caught by the outer catch and logged.
			updateBottomUI(queueTracks.get(trackIndex));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void hidePlayMusicAtBottom() {
	}
}
