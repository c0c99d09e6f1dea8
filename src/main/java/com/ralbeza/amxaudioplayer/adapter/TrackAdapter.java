/*
 * Binds TrackListData into a row layout chosen by the caller; a row is inflated only when there is
 * none to reuse, and Roboto-Light is set only on new rows because reused ones already have it.
 * Each bind fills the texts and colours the title blue when its song id matches the one in
 * PlayerPref. It then loads the album art from the media store by album id, or shows a bundled
 * image. The options button is wired only when the adapter's context is the library activity.
 */
package com.ralbeza.amxaudioplayer.adapter;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbeza.amxaudioplayer.PlayerLibraryMainActivity;
import com.ralbeza.amxaudioplayer.R;
import com.ralbeza.amxaudioplayer.objects.TrackListData;
import com.ralbeza.amxaudioplayer.util.PlayerPref;
import com.ralbeza.amxaudioplayer.util.SongOperationDialog;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Song rows (title, artist, duration, album art) for the songs tab and the album and artist
 * screens. The song that is playing has its title highlighted; the playing id is re-read from
 * PlayerPref at each bind, so notifyDataSetChanged shows a new selection. On the library screen
 * each row also has an options button that opens SongOperationDialog.
 */
public class TrackAdapter extends ArrayAdapter<TrackListData> {
    private static final Uri ARTWORK_URI = Uri.parse("content://media/external/audio/albumart");
    private Context context;
    private int resource;
    /**
     * Loaded once per adapter and applied to the three texts of each newly inflated row.
     */
    private Typeface typeface;
    /**
     * The title's colours from the layout, kept so that a reused row that showed the playing song
     * can be set back.
     */
    private ColorStateList titleColors;

    public TrackAdapter(Context context, int resource, ArrayList<TrackListData> list) {
        super(context, resource, list);
        this.context = context;
        this.resource = resource;
        typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(resource, parent, false);
            ((TextView) convertView.findViewById(R.id.text_song_title)).setTypeface(typeface);
            ((TextView) convertView.findViewById(R.id.text_song_artist)).setTypeface(typeface);
            ((TextView) convertView.findViewById(R.id.text_song_duration)).setTypeface(typeface);
        }
        final TrackListData item = getItem(position);
        TextView title = (TextView) convertView.findViewById(R.id.text_song_title);
        // Captured on the first bind, which always gets a freshly inflated row, so it holds the
        // layout's colours and not a blue left by an earlier bind.
        if (titleColors == null) {
            titleColors = title.getTextColors();
        }
        title.setText(item.getTitle());
        boolean playing = item.getSong_id() == new PlayerPref(context).getPlaySongId();
        // Both branches set a colour, because a reused row may still be blue from the previous
        // song.
        if (playing) {
            title.setTextColor(Color.rgb(0, 150, 220));
        } else {
            title.setTextColor(titleColors);
        }
        ((TextView) convertView.findViewById(R.id.text_song_artist)).setText(item.getArtist());
        ((TextView) convertView.findViewById(R.id.text_song_duration)).setText(item.getDuration());

        Bitmap bitmap = null;
        // A missing art entry throws from openInputStream and is ignored, and decodeStream returns
        // null for data it cannot read. Either way bitmap stays null and the placeholder is shown,
        // which also replaces art left on a reused row.
        try {
            InputStream in = context.getContentResolver().openInputStream(
                    ContentUris.withAppendedId(ARTWORK_URI, item.getAlbum_id()));
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
        }
        ImageView art = (ImageView) convertView.findViewById(R.id.image_album_art);
        if (bitmap != null) {
            art.setImageBitmap(bitmap);
        } else {
            art.setImageResource(R.drawable.no_album_art);
        }

        // The dialog needs an Activity's fragment manager, which is why the cast below holds only
        // inside this check.
        if (context instanceof PlayerLibraryMainActivity) {
            View options = convertView.findViewById(R.id.imgSongOptions);
            options.setVisibility(View.VISIBLE);
            options.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SongOperationDialog dialog = new SongOperationDialog();
                    // The row's own item is captured as final, so a reused row opens the dialog
                    // for the song it now shows.
                    dialog.setTrackData(item);
                    dialog.show(((Activity) context).getFragmentManager(), "Song Operation");
                }
            });
        }
        return convertView;
    }
}
