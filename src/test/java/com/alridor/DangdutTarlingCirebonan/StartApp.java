/*
 * Resolves the package's launch intent through the package manager, loads the named class by
 * reflection and builds it with that intent through setup() and host.pump(). The live view tree is
 * then read by id. The launcher is cast to SherlockListActivity to get the navigation index, each
 * adapter row is inflated fresh, and the text and shown helpers let a missing view print as empty
 * or hidden. The main looper is idled before the decor view is drawn, because the bitmap needs the
 * window's laid-out size.
 */
package com.alridor.DangdutTarlingCirebonan;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host here: launches the launcher activity as Android would, prints what
 * the screen shows and writes a screenshot to target/screenshots/. Run explicitly:
 * mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ScreenHost host = new ScreenHost();
        // getLaunchIntentForPackage returns null when no activity declares the main action with
        // the launcher category, and the assert reports that case by name.
        Intent launch = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        assertNotNull("no launcher activity", launch);
        // asSubclass throws ClassCastException if the launch target is not an Activity.
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // Passing the launch intent means the activity sees the same intent a real launch would
        // give it. setup() drives it through create, start, resume and visible.
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        host.pump();

        StringBuilder out = new StringBuilder();
        // The cast fails if the launcher is not a SherlockListActivity. The selected navigation
        // index picks the title that ActionBarUtils.getTitle shows for the navigation spinner.
        int screen = ((com.actionbarsherlock.app.SherlockListActivity) activity)
            .getSupportActionBar().getSelectedNavigationIndex();
        out.append("Screen: ").append(launch.getComponent().getShortClassName())
            .append("  action bar: [").append(ActionBarUtils.getTitle(activity, screen)).append(" v]\n");
        out.append("Now playing: ").append(text(activity, R.id.track_title)).append('\n');
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        // A list without an adapter prints no rows. getView with a null convertView inflates a new
        // row each time.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView title = (TextView) row.findViewById(R.id.row_title);
            TextView description = (TextView) row.findViewById(R.id.row_description);
            // A null typeface counts as not bold, and bold rows are prefixed with "  > ".
            boolean bold = title.getTypeface() != null && title.getTypeface().isBold();
            out.append(bold ? "  > " : "    ").append(title.getText());
            // The description is printed only when it is VISIBLE, so INVISIBLE and GONE
            // descriptions are both left out.
            if (description.getVisibility() == View.VISIBLE) {
                out.append("  - ").append(description.getText());
            }
            out.append('\n');
        }
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        out.append("Controls: play ").append(shown(activity, R.id.play))
            .append(", pause ").append(shown(activity, R.id.pause))
            .append(", prev ").append(shown(activity, R.id.prev))
            .append(", next ").append(shown(activity, R.id.next))
            .append("; seek bar ").append(seekBar.isEnabled() ? "enabled " : "disabled ")
            .append(seekBar.getProgress()).append('/').append(seekBar.getMax())
            .append("; time ").append(text(activity, R.id.time_current))
            .append(" / ").append(text(activity, R.id.time_total)).append('\n');

        View decor = activity.getWindow().getDecorView();
        // Idling first lets pending layout finish. Bitmap.createBitmap throws if the decor width
        // or height is still 0.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/" + cls.getSimpleName() + ".png");
        // mkdirs creates target/screenshots relative to the working directory if it is missing.
        png.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        out.append("Screenshot: ").append(png.getAbsolutePath());
        System.out.println(out);
    }

    /**
     * A missing id yields "" instead of a NullPointerException. The cast still fails if the view
     * is not a TextView.
     */
    private static String text(Activity activity, int id) {
        TextView view = (TextView) activity.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /**
     * Both a missing view and one that is INVISIBLE or GONE print as "hidden".
     */
    private static String shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }
}
