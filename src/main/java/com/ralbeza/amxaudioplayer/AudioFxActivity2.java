/*
 * Shows an equalizer and volume screen for whichever player service fits the device, choosing by
 * SDK level. onCreate binds the service, and only once onServiceConnected has an Equalizer from it
 * does setupEqualizerFxAndUI build one vertical slider per band and the preset spinner. Slider and
 * dial changes are written to that Equalizer, handed back to the service through setEquilizer, and
 * stored as band levels in EquilizerPref. A second dial sets the music stream volume. A completion
 * broadcast swaps in a fresh Equalizer from the service, and an action-bar button toggles a
 * slide-out menu whose rows navigate, share, rate or close the app.
 */
package com.ralbeza.amxaudioplayer;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbeza.amxaudioplayer.adapter.MenuAdapter;
import com.ralbeza.amxaudioplayer.belowApiLevel.AudioPlayerServiceBelowLevel;
import com.ralbeza.amxaudioplayer.util.AdMobUtil;
import com.ralbeza.amxaudioplayer.util.AppManager;
import com.ralbeza.amxaudioplayer.util.AudioPlayerService;
import com.ralbeza.amxaudioplayer.util.CircularSeekBarFX;
import com.ralbeza.amxaudioplayer.util.Constant;
import com.ralbeza.amxaudioplayer.util.EquilizerPref;
import com.ralbeza.amxaudioplayer.util.PlayerBroadCastReceiver;
import com.ralbeza.amxaudioplayer.util.PlayerPref;
import com.ralbeza.amxaudioplayer.util.Ultils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

/**
 * Every handler repeats the same SDK test. Above KitKat only audioPlayerService is assigned;
 * otherwise only audioPlayerServiceBelowLevel is.
 */
public class AudioFxActivity2 extends Activity {

	boolean isBind = false;
	Handler handler = new Handler();
	/**
	 * True while the slide-out menu and its dim overlay are shown. The menu button toggles it, and
	 * tapping the overlay or any menu row clears it.
	 */
	boolean isActive = false;
	/**
	 * When a track completes, the service is asked to set up its equalizer again and that instance
	 * replaces mEqualizer, so later slider moves act on it. The sliders are not rebuilt and keep
	 * their positions. Play and pause are registered but change nothing here.
	 */
	private PlayerBroadCastReceiver playerStateReceiver = new PlayerBroadCastReceiver() {
		public void onReceive(android.content.Context context, Intent intent) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				if (intent.getAction().equals(AudioPlayerService.ON_COMPLETE)) {
					if (audioPlayerService != null) {
						audioPlayerService.setupEqualizer();
						mEqualizer = audioPlayerService.getmEqualizer();
					}
				} else if (intent.getAction().equals(AudioPlayerService.ON_PLAY)) {
				} else if (intent.getAction().equals(AudioPlayerService.ON_PAUSE)) {
				}
			} else {
				if (intent.getAction().equals(AudioPlayerServiceBelowLevel.ON_COMPLETE)) {
					if (audioPlayerServiceBelowLevel != null) {
						audioPlayerServiceBelowLevel.setupEqualizer();
						mEqualizer = audioPlayerServiceBelowLevel.getmEqualizer();
					}
				} else if (intent.getAction().equals(AudioPlayerServiceBelowLevel.ON_PLAY)) {
				} else if (intent.getAction().equals(AudioPlayerServiceBelowLevel.ON_PAUSE)) {
				}
			}
		}
	};

	private CircularSeekBarFX circularSeekbar;
	private CircularSeekBarFX circularSeekbarBass;
	private SeekBar volumeCircularSeekBar = null;
	private LinearLayout mLinearLayout;
	private AudioManager audioManager = null;
	/**
	 * Static, so it is shared by all instances. updateTime moves the dial only while this is true.
	 */
	static boolean isStartUpdateSeekbar = false;
	EquilizerPref pref;

	private static final float VISUALIZER_HEIGHT_DIP = 50f;
	private Equalizer mEqualizer;
	ArrayList<String> equalizerPresetNames;
	Spinner equalizerPresetSpinner;
	/**
	 * Set to each band index in turn while setupEqualizerFxAndUI builds the rows, so it ends at
	 * the last band.
	 */
	short equalizerBandIndex=0;
	/**
	 * Lowest band level in millibels, from getBandLevelRange. It stays zero until
	 * setupEqualizerFxAndUI runs, and every progress-to-level conversion adds it back.
	 */
	short lowerEqualizerBandLevel = 0;
	static boolean isVolumeSeekShow;
	TextView tvSurround;
	private String APP_LINK;
	AppManager appManager;
	FragmentManager fm;
	InterstitialAd mInterstitialAd;
	LinearLayout liTransparentback;
	ListView lvMenu;
	PlayerPref	preff;
	AudioPlayerService audioPlayerService;
	AudioPlayerServiceBelowLevel audioPlayerServiceBelowLevel;
	// Define ServiceConnection
	private ServiceConnection serviceConnection = new ServiceConnection() {
		// Only the field for this SDK's service is cleared. mEqualizer still holds the instance it
		// had.
		@Override
		public void onServiceDisconnected(ComponentName name) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				audioPlayerService = null;
			} else {
				audioPlayerServiceBelowLevel = null;
			}
		}

		// The binder cast must match the class onCreate bound under the same SDK test. The
		// equalizer UI is built only when the service yields a non-null Equalizer.
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				AudioPlayerService.PlayerBinder binder = (AudioPlayerService.PlayerBinder) service;
				audioPlayerService = binder.getService();
				audioPlayerService.setupEqualizer();
				mEqualizer = audioPlayerService.getmEqualizer();
			} else {
				AudioPlayerServiceBelowLevel.PlayerBinder binder = (AudioPlayerServiceBelowLevel.PlayerBinder) service;
				audioPlayerServiceBelowLevel = binder.getService();
				audioPlayerServiceBelowLevel.setupEqualizer();
				mEqualizer = audioPlayerServiceBelowLevel.getmEqualizer();
			}
			if (mEqualizer != null)
				setupEqualizerFxAndUI();
		}

	};

	/**
	 * Binding goes through the application context, and onDestroy unbinds through that same
	 * context. BIND_AUTO_CREATE starts the service if it is not already running. The connection
	 * callback is posted to the main thread after onCreate returns, so the views below exist
	 * before setupEqualizerFxAndUI needs them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pref = new EquilizerPref(this);
		preff=new PlayerPref(this);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			Intent intent = new Intent(this, AudioPlayerService.class);
			isBind = getApplicationContext().bindService(intent, serviceConnection, BIND_AUTO_CREATE);
		} else {
			Intent intent = new Intent(this, AudioPlayerServiceBelowLevel.class);
			isBind = getApplicationContext().bindService(intent, serviceConnection, BIND_AUTO_CREATE);
		}
		setContentView(R.layout.activity_audio_effects2);
		TextView tvVol=(TextView)findViewById(R.id.tvVol);
		tvVol.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf"));
		TextView tvBass=(TextView)findViewById(R.id.tvBass);
		tvBass.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf"));
		lvMenu = (ListView) findViewById(R.id.lvMenu);
		APP_LINK = "https://play.google.com/store/apps/details?id=" + getPackageName();
		fm = getFragmentManager();
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);

		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		// The header TextView is part of this custom action-bar view. findViewById on the activity
		// reaches it because the view is attached to the window.
		actionBar.setCustomView(R.layout.custom_title);
		TextView heading=(TextView)findViewById(R.id.textViewheader);
		heading.setText("EQUALIZER");
		heading.setGravity(Gravity.CENTER_HORIZONTAL);
		appManager = AppManager.getInstance();
		// Registration lets the exit row's finishAllActivity close this screen as well. onDestroy
		// removes it again.
		appManager.addActivity(this);
		AdMobUtil.loadInterestial(getApplicationContext(), getResources().getString(R.string.interstitial_ad_unit_id));

		circularSeekbar = (CircularSeekBarFX) findViewById(R.id.volumeCircularSeekBar);
		circularSeekbarBass = (CircularSeekBarFX) findViewById(R.id.bassSetting);
		liTransparentback = (LinearLayout) findViewById(R.id.liTransparentback);
		// The overlay starts hidden. Tapping it closes the menu just as the menu button does when
		// the menu is open.
		liTransparentback.setVisibility(View.GONE);
		liTransparentback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				lvMenu.setVisibility(View.GONE);
				liTransparentback.setVisibility(View.GONE);
				isActive = false;
			}
		});
		circularSeekbarBass.setOnSeekBarChangeListener(new CircularSeekBarFX.OnCircularSeekBarChangeListener() {

			public void onProgressChanged(CircularSeekBarFX circularSeekBar, int progress, boolean fromUser) {
				// Level equals the lower bound plus 60 per dial step. For example, a lower bound
				// of -1500 at progress 10 gives -900. Until the service hands over an equalizer, a
				// turn changes nothing.
				if (mEqualizer == null)
					return;
				// The bass dial drives band 0 only.
				mEqualizer.setBandLevel((short) 0, (short) (lowerEqualizerBandLevel + progress * 60));
				// The changed Equalizer is handed to the service. mEqualizer is only non-null
				// after a connection, so the matching service field is set by then.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
					audioPlayerService.setEquilizer(mEqualizer);
				else
					audioPlayerServiceBelowLevel.setEquilizer(mEqualizer);
				// The level read back from the equalizer is stored rather than the computed one,
				// so the preference holds what the effect accepted.
				pref.setProg_60(mEqualizer.getBandLevel((short) 0));
			}

			@Override
			public void onStopTrackingTouch(CircularSeekBarFX seekBar) {

			}

			@Override
			public void onStartTrackingTouch(CircularSeekBarFX seekBar) {

			}
		});
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The dial's range is 0 to the music stream's maximum, and it starts at the current
		// volume.
		circularSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		circularSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		circularSeekbar.setOnSeekBarChangeListener(new CircularSeekBarFX.OnCircularSeekBarChangeListener() {

			public void onProgressChanged(CircularSeekBarFX circularSeekBar, int progress, boolean fromUser) {
				// fromUser is ignored, so every reported progress sets the volume. Flag 0 shows no
				// system volume panel.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			}

			@Override
			public void onStopTrackingTouch(CircularSeekBarFX seekBar) {

			}

			@Override
			public void onStartTrackingTouch(CircularSeekBarFX seekBar) {

			}
		});

	}

	/**
	 * Builds a default ad request and loads it into mInterstitialAd, which must already be
	 * assigned.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
	}


	/**
	 * Only menu_nav does anything. Opening the menu rebuilds it through setupMenu each time, and
	 * true is returned for every item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.menu_nav:
			if (isActive) {
				lvMenu.setVisibility(View.GONE);
				liTransparentback.setVisibility(View.GONE);
				isActive = false;
			} else {
				lvMenu.setVisibility(View.VISIBLE);
				liTransparentback.setVisibility(View.VISIBLE);
				liTransparentback.setClickable(true);
				isActive = true;
				setupMenu();
			}
			break;

		}
		return true;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_equilizer, menu);

		// The inflated menu's create-playlist entry is hidden on this screen.
		MenuItem item = menu.findItem(R.id.menu_create_playlist);

		item.setVisible(false);

		return true;

	}

	/**
	 * Measures each adapter row with an unspecified spec and returns the largest width, or 0 for
	 * an empty adapter. The previous row is passed back as convertView so the adapter may reuse
	 * it, and the FrameLayout only gives getView a parent. Rows of 120, 180 and 150 px give 180.
	 */
	public static int getWidestView(Context context, Adapter adapter) {
		int maxWidth = 0;
		View view = null;
		FrameLayout fakeParent = new FrameLayout(context);
		for (int i = 0, count = adapter.getCount(); i < count; i++) {
			view = adapter.getView(i, view, fakeParent);
			view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			int width = view.getMeasuredWidth();
			if (width > maxWidth) {
				maxWidth = width;
			}
		}
		return maxWidth;
	}

	public void shareApp() {

		// The share text is four string resources and the store link, joined by single spaces.
		String shareBody = getString(R.string.Share_App_Body_top) + " " + getString(R.string.app_name) + " " + getString(R.string.Share_App_Body_middle) + " " + APP_LINK + " " + getString(R.string.Share_App_Body_bottom);

		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent, "Share App"));

	}

	/**
	 * The market scheme is tried first. When no app handles it, ActivityNotFoundException falls
	 * back to the web page. NO_HISTORY keeps the store out of this task's back stack, and the
	 * outer catch swallows any other failure, including one from the fallback.
	 */
	public void rateApp() {
		try {
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			try {
				startActivity(goToMarket);
			} catch (ActivityNotFoundException e) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Opens the developer's store page in a viewer. Any failure is silently ignored.
	 */
	public void moreapps() {
		try {
			Uri marketUri = Uri.parse(String.format("https://play.google.com/store/apps/developer?id=ExampleDeveloper&hl=en"));
			Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(marketUri);
			startActivity(marketIntent);
		} catch (Exception e) {
		}

	}

	/**
	 * Matches the class name against each running service the ActivityManager reports.
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Rebuilds the seven-row menu each time it opens. The list is made 1.2 times as wide as the
	 * widest row, so a 200 px row gives 240 px. The click listener is replaced with each rebuild.
	 */
	private void setupMenu() {
		ArrayList<MenuData> list = new ArrayList<>();
		list.add(new MenuData(getString(R.string.menu_home), R.drawable.d_home));
		list.add(new MenuData(getString(R.string.menu_play), R.drawable.now));
		list.add(new MenuData(getString(R.string.menu_share), R.drawable.d_share));
		list.add(new MenuData(getString(R.string.menu_rate), R.drawable.d_fav));
		list.add(new MenuData(getString(R.string.menu_more), R.drawable.d_more));
		list.add(new MenuData(getString(R.string.text_network), R.drawable.d_network));
		list.add(new MenuData(getString(R.string.menu_exit), R.drawable.d_exit));
		MenuAdapter menuAdapter = new MenuAdapter(this, list);
		lvMenu.getLayoutParams().width =(int) (getWidestView(this, menuAdapter)*1.2);
		lvMenu.setAdapter(menuAdapter);
		lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// Positions follow the order in which setupMenu adds entries; changing that list
				// means changing these branches. Every row hides the list and the dim overlay.
				isActive = false;
				liTransparentback.setVisibility(View.GONE);
				// Home starts the library screen and closes this one.
				if (position == 0) {
					Intent intent=new Intent(AudioFxActivity2.this,PlayerLibraryMainActivity.class);
					AudioFxActivity2.this.startActivity(intent);
					AudioFxActivity2.this.finish();
				} else if (position == 1) {
					lvMenu.setVisibility(View.GONE);
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
						if (isMyServiceRunning(AudioPlayerService.class)) {
							Intent play_intent = new Intent(AudioFxActivity2.this, playerMainActivity.class);
							play_intent.putParcelableArrayListExtra(Constant.SONG_LIST_DATA, AudioPlayerService.tracks);
							play_intent.putExtra(Constant.SONG_POSITION, AudioPlayerService.trackIndex);
							play_intent.putExtra(Constant.FROM_SERVICE, true);
							startActivity(play_intent);
						} else {
							Toast.makeText(getApplicationContext(), "NO Song playing", Toast.LENGTH_LONG).show();
						}
					} else {
						if (isMyServiceRunning(AudioPlayerServiceBelowLevel.class)) {
							Intent play_intent = new Intent(AudioFxActivity2.this, playerMainActivity.class);
							play_intent.putParcelableArrayListExtra(Constant.SONG_LIST_DATA, AudioPlayerServiceBelowLevel.tracks);
							play_intent.putExtra(Constant.SONG_POSITION, AudioPlayerServiceBelowLevel.trackIndex);
							play_intent.putExtra(Constant.FROM_SERVICE, true);
							startActivity(play_intent);
						} else {
							Toast.makeText(getApplicationContext(), "NO Song playing", Toast.LENGTH_LONG).show();
						}

					}
					AudioFxActivity2.this.finish();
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
					Intent streamintent=new Intent(AudioFxActivity2.this,StreamingActivity.class);
					AudioFxActivity2.this.startActivity(streamintent);
				} else if (position == 6) {
					lvMenu.setVisibility(View.GONE);
					preff.setPlaySongId(0);
					preff.setIsPlay(false);
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
						if (isMyServiceRunning(AudioPlayerService.class)) {
							Intent close_intent = new Intent(AudioFxActivity2.this, AudioPlayerService.class);
							close_intent.setAction("Close");
							AudioFxActivity2.this.startService(close_intent);
							appManager.finishAllActivity();
						} else {
							appManager.finishAllActivity();
						}
					} else {
						if (isMyServiceRunning(AudioPlayerServiceBelowLevel.class)) {
							Intent close_intent = new Intent(AudioFxActivity2.this, AudioPlayerServiceBelowLevel.class);
							close_intent.setAction("Close");
							AudioFxActivity2.this.startService(close_intent);
							appManager.finishAllActivity();
						} else {
							appManager.finishAllActivity();
						}

					}
				}

			}
		});
	}

	/**
	 * Needs mEqualizer set and the band sliders already added. Preset names are listed first and
	 * "Custom" last, so Custom's position equals getNumberOfPresets. With 5 presets, positions 0
	 * to 4 are presets, 5 is Custom and the list size is 6.
	 */
	private void equalizeSound() {

		equalizerPresetNames = new ArrayList<String>();
		ArrayAdapter<String> equalizerPresetSpinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, equalizerPresetNames);
		equalizerPresetSpinner = ((Spinner) findViewById(R.id.spinner));
		for (short i = 0; i < mEqualizer.getNumberOfPresets(); i++) {
			equalizerPresetNames.add(mEqualizer.getPresetName(i));
		}
		equalizerPresetNames.add("Custom");
		equalizerPresetSpinner.setAdapter(equalizerPresetSpinnerAdapter);
		// A saved preset position selects the equalizer's current preset instead. Only a saved
		// Custom position, or anything beyond it, is restored directly.
		if (pref.getPresetPosition() < equalizerPresetNames.size() - 1)
			equalizerPresetSpinner.setSelection(mEqualizer.getCurrentPreset());
		else
			equalizerPresetSpinner.setSelection(pref.getPresetPosition());
		equalizerPresetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The spinner's first child is its displayed selection, which is turned white
				// here.
				TextView tvname = (TextView) parent.getChildAt(0);
				tvname.setTextColor(Color.WHITE);
				// The preset branch applies the preset, moves each slider and the bass dial to the
				// preset's levels, and disables the sliders so only Custom can be edited.
				if (position < equalizerPresetNames.size() - 1) {
					mEqualizer.usePreset((short) position);
					final short numberFrequencyBands = mEqualizer.getNumberOfBands();
					final short lowerEqualizerBandLevel = mEqualizer.getBandLevelRange()[0];
					for (short i = 0; i < numberFrequencyBands; i++) {
						final short equalizerBandIndex = i;
						// Finding the slider by the band index works only because
						// setupEqualizerFxAndUI gave each slider that index as its id.
						final SeekBar seekbar = ((SeekBar) findViewById(i));
						seekbar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.re_seek), PorterDuff.Mode.SRC_IN);
						circularSeekbarBass.setProgress((mEqualizer.getBandLevel((short) 0) - lowerEqualizerBandLevel) / 60);
						Drawable drawable = getResources().getDrawable(R.drawable.gradient);
						seekbar.setThumb(drawable);
						// Progress is level minus the lower bound: a lower bound of -1500 and a
						// level of 300 give 1800. This setProgress also fires the slider's
						// listener, which writes the level back and stores bands 0 to 4 in
						// preferences.
						seekbar.setProgress(mEqualizer.getBandLevel(equalizerBandIndex) - lowerEqualizerBandLevel);
						seekbar.setEnabled(false);
					}
				} else {
					final short numberFrequencyBands = mEqualizer.getNumberOfBands();
					final short lowerEqualizerBandLevel = mEqualizer.getBandLevelRange()[0];
					circularSeekbarBass.setProgress((mEqualizer.getBandLevel((short) 0) - lowerEqualizerBandLevel) / 60);
					for (short i = 0; i < numberFrequencyBands; i++) {
						final short equalizerBandIndex = i;
						final SeekBar seekbar = ((SeekBar) findViewById(i));
						seekbar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.re_seek), PorterDuff.Mode.SRC_IN);

						Drawable drawable = getResources().getDrawable(R.drawable.gradient);
						seekbar.setThumb(drawable);
						seekbar.setProgress(mEqualizer.getBandLevel(equalizerBandIndex) - lowerEqualizerBandLevel);

						seekbar.setEnabled(true);

					}
				}
				// The position is stored so that a Custom choice can be restored on the next
				// build.
				pref.setPresetPosition(equalizerPresetSpinner.getSelectedItemPosition());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	/**
	 * Needs a non-null mEqualizer and is called from onServiceConnected. Each band gets a row
	 * holding a vertical slider above its frequency label. A slider's maximum is the level span:
	 * -1500 to 1500 mB gives 3000.
	 */
	private void setupEqualizerFxAndUI() {
		// Container for the band sliders.
		mLinearLayout = (LinearLayout) findViewById(R.id.linearLayoutEqual);
		final short numberFrequencyBands = mEqualizer.getNumberOfBands();
		lowerEqualizerBandLevel = mEqualizer.getBandLevelRange()[0];
		final short upperEqualizerBandLevel = mEqualizer.getBandLevelRange()[1];
		for (short i = 0; i < numberFrequencyBands; i++) {
			equalizerBandIndex = i;
			final TextView frequencyHeaderTextview = new TextView(this);
			frequencyHeaderTextview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			frequencyHeaderTextview.setTextColor(Color.BLACK);
			// getCenterFreq returns milliHertz, so dividing by 1000 gives Hz: 60000 becomes 60.
			frequencyHeaderTextview.setText((mEqualizer.getCenterFreq(equalizerBandIndex) / 1000) + " Hz");

			LinearLayout seekBarRowLayout = new LinearLayout(this);
			// Width 0 with weight 1 splits the container's width evenly among the bands.
			final LinearLayout.LayoutParams seekBarLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
			seekBarLayoutParams.weight = 1;
			seekBarRowLayout.setLayoutParams(seekBarLayoutParams);
			seekBarRowLayout.setOrientation(LinearLayout.VERTICAL);
			seekBarRowLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View view = inflater.inflate(R.layout.custom_vertical_seekbar_layout, null);
			final SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar2);
			final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0);
			// The band index doubles as the slider's view id
			seekBar.setId(i);
			seekBar.setMax(upperEqualizerBandLevel - lowerEqualizerBandLevel);
			// This sets progress from the raw band level. equalizeSound's selection handler then
			// rewrites each slider as level minus the lower bound.
			seekBar.setProgress(mEqualizer.getBandLevel(equalizerBandIndex));
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(final SeekBar pSeekbar) {

				}

				@Override
				public void onStartTrackingTouch(final SeekBar pSeekbar) {

				}

				@Override
				public void onProgressChanged(final SeekBar pSeekbar, final int pProgress, final boolean pFromUser) {
					// Each slider sets its own band, the one its view id holds.
					short equalizerBandIndex = (short) pSeekbar.getId();
					try {
						if (mEqualizer != null) {
							// The level is the lower bound plus progress: a lower bound of -1500
							// and progress 1800 give 300 mB.
							mEqualizer.setBandLevel(equalizerBandIndex, (short) (lowerEqualizerBandLevel + pProgress));
							if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
								audioPlayerService.setEquilizer(mEqualizer);
							else
								audioPlayerServiceBelowLevel.setEquilizer(mEqualizer);
							// A band 0 change also moves the bass dial in 60 mB steps: (300 +
							// 1500) / 60 = 30.
							if (equalizerBandIndex == 0) {
								pref.setProg_60(mEqualizer.getBandLevel((short)0));
								circularSeekbarBass.setProgress((mEqualizer.getBandLevel((short) 0) - lowerEqualizerBandLevel) / 60);

							}
							// Only bands 1 to 4 have their own preference setters here. Band 0 is
							// stored above, and higher bands are not stored.
							if (equalizerBandIndex == 1) {
								pref.setProg_230(mEqualizer.getBandLevel((short)1));
							} else if (equalizerBandIndex == 2) {
								pref.setProg_910(mEqualizer.getBandLevel((short)2));
							} else if (equalizerBandIndex == 3) {
								pref.setProg_3600(mEqualizer.getBandLevel((short)3));
							} else if (equalizerBandIndex == 4) {
								pref.setProg_14000(mEqualizer.getBandLevel((short)4));
							}


						}
					} catch (Exception e) {
						// On any failure the service is asked for a fresh Equalizer. The failed
						// change is not retried.
						e.printStackTrace();
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
							audioPlayerService.setupEqualizer();
							mEqualizer = audioPlayerService.getmEqualizer();
						} else {
							audioPlayerServiceBelowLevel.setupEqualizer();
							mEqualizer = audioPlayerServiceBelowLevel.getmEqualizer();
						}

					}

				}
			});
			/*
			 * Slider above its center frequency label
			 */
			seekBarRowLayout.addView(view);
			seekBarRowLayout.addView(frequencyHeaderTextview);
			/*
			 * Add the row to the linearlayout
			 */
			mLinearLayout.addView(seekBarRowLayout);
		}
		// The sliders must exist before equalizeSound runs, because its selection handler finds
		// them by id.
		equalizeSound();
		// The configured Equalizer is handed to the matching service.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
			audioPlayerService.setEquilizer(mEqualizer);
		else
			audioPlayerServiceBelowLevel.setEquilizer(mEqualizer);
	}

	/**
	 * Registers for the three actions of this SDK's service. Paired with the unregister in
	 * onPause, this means broadcasts only arrive while the screen is in the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		IntentFilter filter = new IntentFilter();
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			filter.addAction(AudioPlayerService.ON_COMPLETE);
			filter.addAction(AudioPlayerService.ON_PAUSE);
			filter.addAction(AudioPlayerService.ON_PLAY);
			registerReceiver(playerStateReceiver, filter);
		} else {
			filter.addAction(AudioPlayerServiceBelowLevel.ON_COMPLETE);
			filter.addAction(AudioPlayerServiceBelowLevel.ON_PAUSE);
			filter.addAction(AudioPlayerServiceBelowLevel.ON_PLAY);
			registerReceiver(playerStateReceiver, filter);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregisters the receiver registered in onResume, keeping the pair balanced across each
		// pause and resume.
		unregisterReceiver(playerStateReceiver);
	}

	@Override
	public void onBackPressed() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			Intent intent = new Intent(this, playerMainActivity.class);
			// Returns to the player with the service's current track list and index, read from its
			// static fields as the menu's now-playing row does, so no bound service is needed.
			intent.putParcelableArrayListExtra(Constant.SONG_LIST_DATA, AudioPlayerService.tracks);
			intent.putExtra(Constant.SONG_POSITION, AudioPlayerService.trackIndex);
			intent.putExtra(Constant.FROM_SERVICE, true);
			startActivity(intent);
			// Finishing this screen keeps the player from having a second copy of it beneath.
			finish();
		} else {
			Intent intent = new Intent(this, playerMainActivity.class);
			intent.putParcelableArrayListExtra(Constant.SONG_LIST_DATA, AudioPlayerServiceBelowLevel.tracks);
			intent.putExtra(Constant.SONG_POSITION, AudioPlayerServiceBelowLevel.trackIndex);
			intent.putExtra(Constant.FROM_SERVICE, true);
			startActivity(intent);
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this screen from AppManager's list before unbinding.
		appManager.finishActivity(this);
		// Unbinds through the application context that bound in onCreate; unbindService throws
		// when nothing is bound, and the try absorbs that.
		try {
			getApplicationContext().unbindService(serviceConnection);
		} catch (Exception e) {

		}
	}

	/**
	 * Schedules one updateTime run after 100 ms. Each run then reposts itself.
	 */
	public void updateProgress() {
		handler.postDelayed(updateTime, 100);
	}

	/**
	 * Stops the repeating updates while a drag is in progress.
	 */
	public void onStartTrackingTouch(SeekBar seekBar) {
		handler.removeCallbacks(updateTime);
	}

	/**
	 * Ultils.progressToTimer converts the slider's progress and the track's total time into a
	 * position, and the service seeks there. Callbacks are removed first so that only one update
	 * chain runs after updateProgress restarts it.
	 */
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			handler.removeCallbacks(updateTime);
			int totalDuration = audioPlayerService.getTotalTime();
			int currentPosition = Ultils.progressToTimer(seekBar.getProgress(), totalDuration);

			audioPlayerService.seek(currentPosition);
			updateProgress();
		} else {
			handler.removeCallbacks(updateTime);
			int totalDuration = audioPlayerServiceBelowLevel.getTotalTime();
			int currentPosition = Ultils.progressToTimer(seekBar.getProgress(), totalDuration);

			audioPlayerServiceBelowLevel.seek(currentPosition);
			updateProgress();
		}

	}

	/**
	 * Reposts itself every 100 ms until removeCallbacks stops it. The dial moves to the elapsed
	 * percentage of the track only while isStartUpdateSeekbar is true.
	 */
	private Runnable updateTime = new Runnable() {
		public void run() {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				if (isStartUpdateSeekbar) {
					long totalDuration = audioPlayerService.getTotalTime();
					long currentDuration = audioPlayerService.getElapsedTime();
					int progress = Ultils.getProgressPercentage(currentDuration, totalDuration);
					circularSeekbar.setProgress(progress);
				}
			} else {
				if (isStartUpdateSeekbar) {
					long totalDuration = audioPlayerServiceBelowLevel.getTotalTime();
					long currentDuration = audioPlayerServiceBelowLevel.getElapsedTime();
					int progress = Ultils.getProgressPercentage(currentDuration, totalDuration);
					circularSeekbar.setProgress(progress);
				}
			}

			// Run again after 100 milliseconds

			handler.postDelayed(this, 100);
		}
	};

}
