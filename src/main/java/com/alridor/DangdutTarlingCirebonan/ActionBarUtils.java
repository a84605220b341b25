package com.alridor.DangdutTarlingCirebonan;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * The app's table of playlist screens and the action bar built over it: list navigation between
 * the screens, Up to the launcher screen and the About item.
 */
final class ActionBarUtils {
    /** The playlist screens in manifest order; an index into this table identifies a screen. */
    private static final Class<?>[] SCREENS = {
        Audio133645.class, Audio133646.class, Audio133650.class, Audio133651.class,
        Audio133652.class, Audio133653.class, Audio133655.class, Audio133657.class,
    };

    /** Index of the launcher screen. */
    private static final int LAUNCHER = 0;

    private ActionBarUtils() {
    }

    static int getScreenIndex(Context ctx) {
        for (int i = 0; i < SCREENS.length; i++) {
            if (SCREENS[i] == ctx.getClass()) {
                return i;
            }
        }
        return 0;
    }

    static void setupActionBar(ActionBar bar, boolean showTitle, boolean homeAsUp) {
        bar.setDisplayShowTitleEnabled(showTitle);
        bar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    /**
     * Lists the screens in the action bar with the given one selected. Choosing another screen
     * starts it; choosing the current one does nothing.
     */
    static void setupNavigation(final Activity a, ActionBar bar, final int index) {
        String[] titles = new String[SCREENS.length];
        for (int i = 0; i < SCREENS.length; i++) {
            titles[i] = getTitle(a, i);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(bar.getThemedContext(),
                R.layout.sherlock_spinner_item, titles);
        adapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        bar.setListNavigationCallbacks(adapter, new ActionBar.OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(int position, long id) {
                if (position == index) {
                    return false;
                }
                a.startActivity(new Intent(a, SCREENS[position]));
                return true;
            }
        });
        bar.setSelectedNavigationItem(index);
    }

    /** Selects the screen again (e.g. back from another screen); the current screen starts nothing. */
    static void updateActionBar(ActionBar bar, int index) {
        if (bar != null) {
            bar.setSelectedNavigationItem(index);
        }
    }

    static boolean handleOptionsItem(Activity a, MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            Intent intent = new Intent(a, SCREENS[LAUNCHER]);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            a.startActivity(intent);
            return true;
        } else if (id == R.id.about) {
            a.showDialog(0);
            return true;
        }
        return false;
    }

    /** The screen's manifest label, or the app name when it has none. Never empty. */
    static String getTitle(Context ctx, int index) {
        if (index >= 0 && index < SCREENS.length) {
            try {
                PackageManager pm = ctx.getPackageManager();
                CharSequence label = pm.getActivityInfo(new ComponentName(ctx, SCREENS[index]), 0)
                        .loadLabel(pm);
                if (label != null && label.length() > 0) {
                    return label.toString();
                }
            } catch (PackageManager.NameNotFoundException ignored) {
                // Falls back to the app name.
            }
        }
        return ctx.getString(R.string.app_name);
    }
}
