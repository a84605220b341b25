/*
 * Turns the share menu item into a submenu filled from the chooser model that is keyed by the
 * history file name. setShareHistoryFileName has to come before setShareIntent and before the menu
 * is prepared, because both look up the model by that name. The submenu is rebuilt from the
 * model's current order each time it opens. The item id carries the activity's index to the click
 * listener.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

/**
 * Share item of the options menu: its submenu lists the activities that take the share intent,
 * most chosen first, and starts the one picked.
 */
public class ShareActionProvider extends ActionProvider {
    private final Context context;
    /**
     * Key passed to ActivityChooserModel.getInstance; null until set.
     */
    private String shareHistoryFileName;

    // Built by ActionBarSherlock from the menu's actionProviderClass.
    public ShareActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    public void setShareHistoryFileName(String shareHistoryFileName) {
        this.shareHistoryFileName = shareHistoryFileName;
    }

    public void setShareIntent(Intent shareIntent) {
        ActivityChooserModel.getInstance(this.context, this.shareHistoryFileName).setIntent(shareIntent);
    }

    @Override
    public View onCreateActionView() {
        // No action view, so the item shows its submenu instead.
        return null;
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        // Clearing first keeps a reopened menu from getting duplicate entries.
        subMenu.clear();
        ActivityChooserModel dataModel = ActivityChooserModel.getInstance(this.context, this.shareHistoryFileName);
        PackageManager packageManager = this.context.getPackageManager();
        int activityCount = dataModel.getActivityCount();
        for (int i = 0; i < activityCount; i++) {
            ResolveInfo activity = dataModel.getActivity(i);
            // Id and order are both i, so the item id is the model index that the listener passes
            // to chooseActivity.
            subMenu.add(0, i, i, activity.loadLabel(packageManager))
                .setIcon(activity.loadIcon(packageManager))
                .setOnMenuItemClickListener(new ShareClickListener(this, dataModel));
        }
    }

    /**
     * Starts the activity at the item's index; the model records the choice.
     */
    static final class ShareClickListener implements MenuItem.OnMenuItemClickListener {
        final ShareActionProvider provider;
        final ActivityChooserModel dataModel;

        ShareClickListener(ShareActionProvider provider, ActivityChooserModel dataModel) {
            this.provider = provider;
            this.dataModel = dataModel;
        }

        @Override
        public final boolean onMenuItemClick(MenuItem item) {
            Intent launchIntent = this.dataModel.chooseActivity(item.getItemId());
            // A null intent means nothing is launched, but the click is still reported as handled.
            if (launchIntent != null) {
                this.provider.context.startActivity(launchIntent);
            }
            return true;
        }
    }
}
