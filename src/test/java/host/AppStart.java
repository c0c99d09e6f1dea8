package host;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ralbeza.amxaudioplayer.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command's host: puts a few songs into the stand-in music library, launches the app's
 * launcher activity under Robolectric as a device's launcher would, and prints what its screen
 * shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        // Running through JUnitCore, rather than calling start directly, gives the test its
        // Robolectric environment.
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit code is 0 only when the test passed and 1 otherwise, so a calling script can
        // check the result.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Device.install();
        Device.addSong("Morning Light", "The Harbours", "Coastline", 185000);
        Device.addSong("Night Drive", "Neon Streets", "City Loops", 242000);
        Device.addSong("Paper Boats", "The Harbours", "Coastline", 131000);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher class is taken from the launch intent's component rather than named here.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        Device.settle();

        ActionBar bar = screen.getActionBar();
        StringBuilder tabs = new StringBuilder();
        for (int i = 0; i < bar.getTabCount(); i++) {
            // The selected tab is bracketed and the others padded with spaces. For example, tabs A
            // and B with index 0 selected print "[A] B ".
            tabs.append(i == bar.getSelectedNavigationIndex() ? "[" : " ")
                    .append(bar.getTabAt(i).getText())
                    .append(i == bar.getSelectedNavigationIndex() ? "]" : " ");
        }
        System.out.println("Tabs: " + tabs);
        GridView songs = (GridView) screen.findViewById(R.id.gridView);
        for (int i = 0; i < songs.getAdapter().getCount(); i++) {
            // Each row is built straight from the adapter with no recycled view, so every song is
            // printed whether or not the grid has laid out that many rows.
            View row = songs.getAdapter().getView(i, null, songs);
            System.out.println("  " + text(row, R.id.text_song_title) + " - "
                    + text(row, R.id.text_song_artist) + "  " + text(row, R.id.text_song_duration));
        }
        // Prints "[Play]" when the play button is visible and "[Pause]" otherwise; "[Next]" is
        // printed in both cases.
        System.out.println("Bottom bar: " + text(screen.getWindow().getDecorView(), R.id.bottom_title)
                + (screen.findViewById(R.id.bottom_btn_play).getVisibility() == View.VISIBLE
                ? "  [Play]" : "  [Pause]") + "  [Next]");
    }

    private static String text(View parent, int id) {
        // String.valueOf turns the CharSequence, including any styled text, into a plain string
        // for printing.
        return String.valueOf(((TextView) parent.findViewById(id)).getText());
    }
}
