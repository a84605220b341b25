/*
 * Checks that the share provider lists the apps that accept a plain-text send intent, starts the
 * one tapped with that intent, and ranks it first for a later provider. Two activities are
 * registered in Robolectric's package manager with matching filters, and onPrepareSubMenu fills a
 * submenu. Performing the second item starts an activity, and a second provider is then built on
 * the history name "share_test". The test polls its ActivityChooserModel until the recorded choice
 * shows as the default, then checks the new menu order.
 */
package com.alridor.DangdutTarlingCirebonan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.SubMenu;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ShareActionProviderTest {
    /**
     * The asserts compare menu titles with these class names, so the titles shown for these
     * activities are expected to be the class names.
     */
    private static final ComponentName MAIL = new ComponentName("com.example.mail", "com.example.mail.Send");
    private static final ComponentName CHAT = new ComponentName("com.example.chat", "com.example.chat.Send");

    @Test
    public void listsSharingAppsStartsTheChosenOneAndPutsItFirstNextTime() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        for (ComponentName c : new ComponentName[] {MAIL, CHAT}) {
            pm.addActivityIfNotPresent(c);
            // Each activity gets a send filter with the default category and the text/plain type,
            // so the share intent resolves to both. Implicit intents only match filters that carry
            // the default category.
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("text/plain");
            pm.addIntentFilterForActivity(c, filter);
        }
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "listening to Track 3");

        ShareActionProvider provider = new ShareActionProvider(activity);
        provider.setShareHistoryFileName("share_test.xml");
        provider.setShareIntent(share);
        SubMenu menu = new MenuBuilder(activity).addSubMenu("Share");
        provider.onPrepareSubMenu(menu);
        // The first menu has no history yet, so its order is not fixed and the titles are compared
        // as sets.
        assertEquals(2, menu.size());
        String first = menu.getItem(0).getTitle().toString();
        String second = menu.getItem(1).getTitle().toString();
        assertEquals(new HashSet<>(Arrays.asList(MAIL.getClassName(), CHAT.getClassName())),
                new HashSet<>(Arrays.asList(first, second)));

        // Choosing the second app starts it with the share intent.
        ((MenuBuilder) menu).performItemAction(menu.getItem(1), 0);
        // getNextStartedActivity returns the intent that the tapped item passed to startActivity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(second, started.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, started.getAction());
        assertEquals("listening to Track 3", started.getStringExtra(Intent.EXTRA_TEXT));

        // "share_test" keys a second model over the same file: it reads back what the first saved.
        ShareActionProvider next = new ShareActionProvider(activity);
        next.setShareHistoryFileName("share_test");
        next.setShareIntent(share);
        ActivityChooserModel model = ActivityChooserModel.getInstance(activity, "share_test");
        // This waits up to 500 × 10 ms = 5 s for the saved history to reach the model. Each pass
        // idles the main looper so posted work can run. The loop stops early once the default is
        // no longer the app that was listed first.
        for (int i = 0; i < 500 && model.getDefaultActivity().activityInfo.name.equals(first); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        SubMenu nextMenu = new MenuBuilder(activity).addSubMenu("Share");
        next.onPrepareSubMenu(nextMenu);
        // With one recorded choice, the app tapped earlier now leads and the other follows.
        assertEquals(second, nextMenu.getItem(0).getTitle().toString());
        assertEquals(first, nextMenu.getItem(1).getTitle().toString());
    }
}
