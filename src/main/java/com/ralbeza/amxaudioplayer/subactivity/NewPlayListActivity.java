/*
 * Shows the songs of one playlist, loaded from the database by a background task each time the
 * screen resumes, and hands a tapped song to the player screen. onCreate reads the playlist id and
 * name from the launching extras and wires the list taps. DatabaseLoad fills fav_list_data, which
 * the click handlers index by position, so taps depend on a load having finished. The action-bar
 * nav item toggles a side menu built by setupMenu, whose rows go home, open the current track,
 * share, rate, show more apps, open streaming or exit. A receiver registered in onResume and
 * unregistered in onPause redraws the list on player broadcasts, and each service call picks
 * AudioPlayerService above KITKAT or AudioPlayerServiceBelowLevel otherwise.
 */
package com.ralbeza.amxaudioplayer.subactivity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbeza.amxaudioplayer.MenuData;
import com.ralbeza.amxaudioplayer.PlayerLibraryMainActivity;
import com.ralbeza.amxaudioplayer.R;
import com.ralbeza.amxaudioplayer.StreamingActivity;
import com.ralbeza.amxaudioplayer.adapter.FavouriteAdapter;
import com.ralbeza.amxaudioplayer.adapter.MenuAdapter;
import com.ralbeza.amxaudioplayer.belowApiLevel.AudioPlayerServiceBelowLevel;
import com.ralbeza.amxaudioplayer.objects.TrackListData;
import com.ralbeza.amxaudioplayer.playerMainActivity;
import com.ralbeza.amxaudioplayer.util.AppManager;
import com.ralbeza.amxaudioplayer.util.AudioPlayerService;
import com.ralbeza.amxaudioplayer.util.Constant;
import com.ralbeza.amxaudioplayer.util.DBHelper;
import com.ralbeza.amxaudioplayer.util.NetworkOpenDialog;
import com.ralbeza.amxaudioplayer.util.PlayerBroadCastReceiver;
import com.ralbeza.amxaudioplayer.util.PlayerPref;
import com.ralbeza.amxaudioplayer.util.Util;

import java.util.ArrayList;

public class NewPlayListActivity extends Activity {
	private ListView listView;
	private TextView tvNoResult;
	/**
	 * Set from the "playlist_id" extra and stays 0 when the intent carries no extras; DatabaseLoad
	 * queries with it.
	 */
	public int playlistId;
	ListView lvMenu;
	/**
	 * True while the side menu list is shown; the nav item toggles it and any menu row tap clears
	 * it.
	 */
	boolean isActive = false;
	public String APP_LINK;
	PopupMenu popup;
	FragmentManager fm;
	private AppManager appManager;
	ArrayAdapter<TrackListData> adapter;
	/**
	 * Songs from the latest DatabaseLoad. It is null until the first load finishes, and both click
	 * handlers read it by row position.
	 */
	ArrayList<TrackListData> fav_list_data;
	PlayerPref preff;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favourite_sub);

		// CUSTOME ACTION BAR
				ActionBar actionBar = getActionBar();
				lvMenu = (ListView)findViewById(R.id.lvMenu);
				preff=new PlayerPref(NewPlayListActivity.this);
				actionBar.setHomeButtonEnabled(false);
				actionBar.setDisplayHomeAsUpEnabled(false);
				actionBar.setDisplayShowCustomEnabled(true);
				actionBar.setDisplayShowTitleEnabled(false);
				actionBar.setCustomView(R.layout.custom_title);
				// Store page for this package, joined into the share text by shareApp.
				APP_LINK="https://play.google.com/store/apps/details?id="+getPackageName();
				fm = getFragmentManager();
				Bundle b = getIntent().getExtras();
				appManager = AppManager.getInstance();
				// Registering with AppManager lets the exit row's finishAllActivity close this
				// screen too; onDestroy removes it again.
				appManager.addActivity(this);
				// Without extras the header title stays unset and playlistId keeps its default 0.
				if (b != null) {
					playlistId = b.getInt("playlist_id");
					TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.textViewheader);
					title.setText(b.getString("playlist_name"));
				}
				listView = (ListView) findViewById(R.id.listview_favourite);
				tvNoResult = (TextView) findViewById(R.id.text1);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The song id stored in preferences marks the track that is currently
						// playing.
						PlayerPref preff = new PlayerPref(NewPlayListActivity.this);
						// Above KITKAT the playing queue lives in AudioPlayerService, otherwise in
						// AudioPlayerServiceBelowLevel; the two branches are alike apart from
						// that.
						if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
						// Tapping the song already playing reopens the player with the service's
						// own queue and index, and FROM_SERVICE true tells the player to attach to
						// it instead of starting over.
						if (preff.getPlaySongId() == fav_list_data.get(position).getSong_id()) {
							Intent play_intent = new Intent(NewPlayListActivity.this, playerMainActivity.class);
							play_intent.putParcelableArrayListExtra(Constant.SONG_LIST_DATA, AudioPlayerService.tracks);
							play_intent.putExtra(Constant.SONG_POSITION, AudioPlayerService.trackIndex);
							play_intent.putExtra(Constant.FROM_SERVICE, true);
							startActivity(play_intent);
						} else {
							// Any other song sends the whole loaded playlist with the tapped
							// index, e.g. tapping row 3 sends every song with SONG_POSITION 3 and
							// FROM_SERVICE false.
							Intent intentProjectMain = new Intent(NewPlayListActivity.this, playerMainActivity.class);
							intentProjectMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							intentProjectMain.putParcelableArrayListExtra(Constant.SONG_LIST_DATA, fav_list_data);
							intentProjectMain.putExtra(Constant.FROM_SERVICE, false);
							intentProjectMain.putExtra(Constant.SONG_POSITION, position);

							startActivity(intentProjectMain);
						}
						}else{
							if (preff.getPlaySongId() == fav_list_data.get(position).getSong_id()) {
								Intent play_intent = new Intent(NewPlayListActivity.this, playerMainActivity.class);
								play_intent.putParcelableArrayListExtra(Constant.SONG_LIST_DATA, AudioPlayerServiceBelowLevel.tracks);
								play_intent.putExtra(Constant.SONG_POSITION, AudioPlayerServiceBelowLevel.trackIndex);
								play_intent.putExtra(Constant.FROM_SERVICE, true);
								startActivity(play_intent);
							} else {
								Intent intentProjectMain = new Intent(NewPlayListActivity.this, playerMainActivity.class);
								intentProjectMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
								intentProjectMain.putParcelableArrayListExtra(Constant.SONG_LIST_DATA, fav_list_data);
								intentProjectMain.putExtra(Constant.FROM_SERVICE, false);
								intentProjectMain.putExtra(Constant.SONG_POSITION, position);

								startActivity(intentProjectMain);
							}
						}
					}
				});
				listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
						// Long press shares the audio file at that row's path; returning true
						// consumes the event so no click follows.
						Util.shareAudio(NewPlayListActivity.this, fav_list_data.get(pos).getPath());
						return true;
					}
				});
			}
		

			@Override
			public boolean onCreateOptionsMenu(Menu menu) {
				// The inflated menu holds the menu_nav item that onOptionsItemSelected uses to
				// toggle the side menu.
				getMenuInflater().inflate(R.menu.menu_equilizer, menu);
				return true;
			}
	/**
	 * Measures every adapter row with no size limit and returns the largest measured width in
	 * pixels, or 0 for an empty adapter. Rows are built into a throwaway FrameLayout and the
	 * previous row is passed back as convertView, so an adapter that recycles views builds only
	 * one.
	 */
	public static int getWidestView(Context context, Adapter adapter) {
		int widestViewWidth = 0;
		final FrameLayout fakeParent = new FrameLayout(context);
		// UNSPECIFIED with a size of 0 lets each row report its natural width.
		final int widthMode = View.MeasureSpec.UNSPECIFIED;
		final int heightMode = View.MeasureSpec.UNSPECIFIED;

		View lastView = null;
		int adapterCount = adapter.getCount();
		for (int i = 0; i < adapterCount; ++i) {
			// By using the same parent, we're reusing older Views. This should
			// be ok, since we're not keeping the Views.
			lastView = adapter.getView(i, lastView, fakeParent);
			// Standard boilerplate code to measure a View.
			lastView.measure(View.MeasureSpec.makeMeasureSpec(0, widthMode),
					View.MeasureSpec.makeMeasureSpec(0, heightMode));

			int currentWidth = lastView.getMeasuredWidth();
			if (currentWidth > widestViewWidth) {
				widestViewWidth = currentWidth;
			}
		}
		return widestViewWidth;
	}
	/**
	 * Builds the seven menu rows and their click handling; it runs on every opening, so the
	 * adapter and listener are rebuilt each time.
	 */
	private void setupMenu() {
		ArrayList<MenuData> menuList = new ArrayList<MenuData>();

		menuList.add(new MenuData(getString(R.string.menu_home), R.drawable.d_home));
		menuList.add(new MenuData(getString(R.string.menu_play), R.drawable.now));
		menuList.add(new MenuData(getString(R.string.menu_share), R.drawable.d_share));
		menuList.add(new MenuData(getString(R.string.menu_rate), R.drawable.d_nav));
		menuList.add(new MenuData(getString(R.string.menu_more), R.drawable.d_more));
		menuList.add(new MenuData(getString(R.string.text_network), R.drawable.d_network));
		menuList.add(new MenuData(getString(R.string.menu_exit), R.drawable.d_exit));

		MenuAdapter adapter = new MenuAdapter(this, menuList);
		// Sizes the menu to 1.2 times its widest row, e.g. a widest row of 200 px gives a 240 px
		// list.
		lvMenu.getLayoutParams().width = (int) (getWidestView(this, adapter) * 1.2);
		lvMenu.setAdapter(adapter);
		lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions follow the order of menuList above; reordering that list means
				// renumbering these branches. Every row hides the list.
				isActive = false;
				// Home opens the library screen and finishes this one.
				if (position == 0) {
					Intent intent = new Intent(NewPlayListActivity.this, PlayerLibraryMainActivity.class);
					startActivity(intent);
					finish();

				} else if (position == 1) {
					// Now playing opens the player on the running service's queue when that
					// service appears among running services, otherwise shows a toast; this screen
					// finishes in both cases.
					lvMenu.setVisibility(View.GONE);
					if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
					if (isMyServiceRunning(AudioPlayerService.class)) {
						Intent play_intent = new Intent(NewPlayListActivity.this, playerMainActivity.class);
						play_intent.putParcelableArrayListExtra(Constant.SONG_LIST_DATA, AudioPlayerService.tracks);
						play_intent.putExtra(Constant.SONG_POSITION, AudioPlayerService.trackIndex);
						play_intent.putExtra(Constant.FROM_SERVICE, true);
						startActivity(play_intent);
					} else {
						Toast.makeText(getApplicationContext(),"NO Song playing",Toast.LENGTH_LONG).show();
					}
					}else{
						if (isMyServiceRunning(AudioPlayerServiceBelowLevel.class)) {
							Intent play_intent = new Intent(NewPlayListActivity.this, playerMainActivity.class);
							play_intent.putParcelableArrayListExtra(Constant.SONG_LIST_DATA, AudioPlayerServiceBelowLevel.tracks);
							play_intent.putExtra(Constant.SONG_POSITION, AudioPlayerServiceBelowLevel.trackIndex);
							play_intent.putExtra(Constant.FROM_SERVICE, true);
							startActivity(play_intent);
						} else {
							Toast.makeText(getApplicationContext(),"NO Song playing",Toast.LENGTH_LONG).show();
						}
					}
					finish();
				} else if (position == 2) {
					lvMenu.setVisibility(View.GONE);
					shareApp();
				} else if (position == 3) {
					lvMenu.setVisibility(View.GONE);
					rateApp();
				} else if (position == 4) {
					lvMenu.setVisibility(View.GONE);
					moreapps();
				} else if (position == 5) {
					lvMenu.setVisibility(View.GONE);
					Intent streamintent=new Intent(NewPlayListActivity.this,StreamingActivity.class);
					startActivity(streamintent);
				} else if (position == 6) {
					// Exit clears the stored playing song id and play flag before closing
					// everything.
					lvMenu.setVisibility(View.GONE);
					preff.setPlaySongId(0);
						preff.setIsPlay(false);

					// When the matching service runs it first gets a "Close" action; either way
					// every activity registered with AppManager is then finished.
					if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
					if (isMyServiceRunning(AudioPlayerService.class)) {
						Intent close_intent = new Intent(NewPlayListActivity.this, AudioPlayerService.class);
						close_intent.setAction("Close");
						startService(close_intent);

						appManager.finishAllActivity();
					} else {
						appManager.finishAllActivity();
					}
					}else{
						if (isMyServiceRunning(AudioPlayerServiceBelowLevel.class)) {
							Intent close_intent = new Intent(NewPlayListActivity.this, AudioPlayerServiceBelowLevel.class);
							close_intent.setAction("Close");
							startService(close_intent);

							appManager.finishAllActivity();
						} else {
							appManager.finishAllActivity();
						}
					}
				}

			}

		});
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the nav item does anything; true is returned for any item.
		switch (item.getItemId()) {
		case R.id.menu_nav:
			if (isActive) {
				lvMenu.setVisibility(View.GONE);
				isActive = false;
			} else {
				lvMenu.setVisibility(View.VISIBLE);
				isActive = true;

				// The menu is rebuilt each time it opens, not only on the first.
				setupMenu();

			}
			break;

		default:
			break;
		}
		return true;
	}
	/**
	 * Reads the playlist's songs off the UI thread and swaps them into the list on completion.
	 */
	public class DatabaseLoad extends AsyncTask<Void, Void, ArrayList<TrackListData>> {
		private DBHelper ds;
		Context context;
		public DatabaseLoad(Context cnxt){
			context=cnxt;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The helper is fetched on the UI thread before the background query starts.
			ds = DBHelper.getInstance(NewPlayListActivity.this); 

		}
		@Override
		protected ArrayList<TrackListData> doInBackground(Void... params) {
			// Runs on a worker thread and reads playlistId as it is at that moment.
			return ds.getPlaylistSongs(playlistId);

		}
		@Override
		protected void onPostExecute(ArrayList<TrackListData> result) {
			super.onPostExecute(result);
			// Replacing the list here means click positions always refer to the newest load.
			fav_list_data = result;
			// An empty result hides the list and shows the no-result text; a non-empty one builds
			// a new FavouriteAdapter on each load.
			if (fav_list_data.size() < 1) {
				listView.setVisibility(View.GONE);
				tvNoResult.setVisibility(View.VISIBLE);
			} else {
				listView.setVisibility(View.VISIBLE);
				tvNoResult.setVisibility(View.GONE);
				adapter = new FavouriteAdapter(NewPlayListActivity.this, R.layout.rowitem_tracklist, fav_list_data);
				((ListView) findViewById(R.id.listview_favourite)).setAdapter(adapter);
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume so changes made elsewhere show on return. The load is
		// asynchronous, so the notify below acts on the previous adapter's data.
		new DatabaseLoad(this).execute();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		// Listens for completion, pause, play and buffering broadcasts from the service class that
		// matches the SDK level, redrawing the adapter on each.
		IntentFilter filter = new IntentFilter();
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			filter.addAction(AudioPlayerService.ON_COMPLETE);
			filter.addAction(AudioPlayerService.ON_PAUSE);
			filter.addAction(AudioPlayerService.ON_PLAY);
			filter.addAction(AudioPlayerService.ON_BUFFER_START);
			filter.addAction(AudioPlayerService.ON_BUFFER_END);
			registerReceiver(playerStateReceiver, filter);
		}else{
			filter.addAction(AudioPlayerServiceBelowLevel.ON_COMPLETE);
			filter.addAction(AudioPlayerServiceBelowLevel.ON_PAUSE);
			filter.addAction(AudioPlayerServiceBelowLevel.ON_PLAY);
			filter.addAction(AudioPlayerServiceBelowLevel.ON_BUFFER_START);
			filter.addAction(AudioPlayerServiceBelowLevel.ON_BUFFER_END);
			registerReceiver(playerStateReceiver, filter);
		}
	}

	/**
	 * Starts a fresh load, the same one onResume runs.
	 */
	public void refreshAdapter() {
		new DatabaseLoad(this).execute();
	}
	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Removes this screen from AppManager's tracked activities.
		appManager.finishActivity(NewPlayListActivity.this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The unregister must stay paired with the register in onResume; unregistering a receiver
		// that is not registered throws IllegalArgumentException.
		if (popup != null) {
			popup.dismiss();
		}
		unregisterReceiver(playerStateReceiver);
	}
	/**
	 * Redraws the current rows on each player broadcast without reloading from the database.
	 */
	private PlayerBroadCastReceiver playerStateReceiver = new PlayerBroadCastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}

		}

	};
	/**
	 * Compares the fully qualified class name against each running service that ActivityManager
	 * reports; Integer.MAX_VALUE asks for all of them.
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Shows NetworkOpenDialog through the activity's fragment manager under the tag "Dialog".
	 */
	public void openNetwork() {
		NetworkOpenDialog dailog = new NetworkOpenDialog();
		dailog.show(fm, "Dialog");
	}
	public void shareApp() {
		// The share text joins three string resources, the app name and APP_LINK, separated by
		// spaces.
		String shareBody =getString(R.string.Share_App_Body_top)+" "+ getString(R.string.app_name)+" "+getString(R.string.Share_App_Body_middle)+" "+ APP_LINK +" "+getString(R.string.Share_App_Body_bottom);

		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		sendIntent.setType("text/plain");
		// The chooser lets the user pick which app sends the text.
		startActivity(Intent.createChooser(sendIntent, "Share App"));
	}

	/**
	 * Tries the market: URI first and falls back to the web store page when no app handles it; any
	 * other exception is caught and ignored, leaving the screen as it is.
	 */
	public void rateApp() {
		try {
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			// To count with Play market backstack, After pressing back button,
			// to taken back to our application, we need to add following flags
			// to intent.
			goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
					| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			try {
				startActivity(goToMarket);
			} catch (ActivityNotFoundException e) {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Opens a developer page on the store through any app that views URLs; exceptions are caught
	 * and ignored.
	 */
	public void moreapps() {
		try {
			Uri marketUri = Uri.parse(String.format("https://play.google.com/store/apps/developer?id=example-developer&hl=en"));
			Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(marketUri);
			startActivity(marketIntent);
		} catch (Exception e) {

		}

	}
}
