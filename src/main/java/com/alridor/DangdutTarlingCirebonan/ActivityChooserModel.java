/*
 * Keeps one shared model per history file name that lists the activities resolving an intent and
 * orders them using a record of past choices. getInstance caches each model in a static map and
 * starts a background read of the history file on a single-thread executor. setIntent asks the
 * package manager for matching activities and builds the entries. chooseActivity and
 * setDefaultActivity append history records, which trims the history, schedules a background save
 * and re-sorts the entries. Observers registered through DataSetObservable are notified after a
 * sort or after the list is cleared. The shared lists and flags are guarded by instanceLock.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ActivityChooserModel extends DataSetObservable {
    static final String TAG = ActivityChooserModel.class.getSimpleName();
    /**
     * Guards HISTORY_MODELS for all instances, so two threads asking for the same name get the
     * same model.
     */
    private static final Object LOCK = new Object();
    /**
     * Keyed by the name exactly as passed to getInstance, before ".xml" is added, so "history" and
     * "history.xml" are separate entries that name the same file.
     */
    private static final Map HISTORY_MODELS = new HashMap();
    /**
     * One worker thread, so history reads and saves run one at a time in the order they were
     * submitted.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
    final Context context;
    final String historyFileName;
    /**
     * Starts true so the first getInstance call for a name meets its read condition.
     */
    boolean historicalRecordsChanged = true;
    final Object instanceLock = new Object();
    final List historicalRecords = new ArrayList();
    private final List activities = new ArrayList();
    private Intent intent;
    private ChooseListener chooseListener;
    private ActivitySorter sortingStrategy = new DefaultActivitySorter(this);
    /**
     * Upper bound applied by trimHistory after every added record.
     */
    private int historyMaxSize = 50;
    private boolean needsRead = true;
    private boolean historyReadStarted = false;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the model, which
     * is whichever thread first calls getInstance for this name.
     */
    final Handler handler = new Handler();

    private ActivityChooserModel(Context context, String historyFileName) {
        // The model lives in a static map, so it holds the application context rather than the
        // caller's context.
        this.context = context.getApplicationContext();
        // For example, "history" becomes "history.xml" and "history.xml" is kept as is. A null or
        // empty name is stored unchanged, which stops every later read and save.
        if (TextUtils.isEmpty(historyFileName) || historyFileName.endsWith(".xml")) {
            this.historyFileName = historyFileName;
            return;
        }
        this.historyFileName = historyFileName + ".xml";
    }

    public static ActivityChooserModel getInstance(Context context, String historyFileName) {
        ActivityChooserModel dataModel;
        synchronized (LOCK) {
            dataModel = (ActivityChooserModel) HISTORY_MODELS.get(historyFileName);
            if (dataModel == null) {
                dataModel = new ActivityChooserModel(context, historyFileName);
                HISTORY_MODELS.put(historyFileName, dataModel);
            }
            // The model's own lock is taken inside LOCK so the read flags change together with the
            // lookup.
            synchronized (dataModel.instanceLock) {
                // The history file is read in the background at most once per model.
                if (dataModel.needsRead && dataModel.historicalRecordsChanged) {
                    dataModel.needsRead = false;
                    // historyReadStarted becomes true before the read finishes, so
                    // addHistoricalRecord's check passes while the read is still pending.
                    dataModel.historyReadStarted = true;
                    if (!TextUtils.isEmpty(dataModel.historyFileName)) {
                        EXECUTOR.execute(new ReadHistoryTask(dataModel));
                    }
                }
            }
        }
        return dataModel;
    }

    public final int getActivityCount() {
        int count;
        synchronized (this.instanceLock) {
            count = this.activities.size();
        }
        return count;
    }

    public final ResolveInfo getActivity(int index) {
        ResolveInfo resolveInfo;
        synchronized (this.instanceLock) {
            resolveInfo = ((ActivityEntry) this.activities.get(index)).resolveInfo;
        }
        return resolveInfo;
    }

    /**
     * Compares by reference, so only ResolveInfo objects returned by this model are found. Any
     * other object, even an equal one, gives -1.
     */
    public final int getActivityIndex(ResolveInfo activity) {
        List activities = this.activities;
        int size = activities.size();
        for (int index = 0; index < size; index++) {
            if (((ActivityEntry) activities.get(index)).resolveInfo == activity) {
                return index;
            }
        }
        return -1;
    }

    /**
     * The returned copy of the intent names the chosen activity's component. If the listener's
     * onChoose returns true, null is returned and nothing is recorded. Otherwise a record of
     * weight 1.0 is added, which also re-sorts the list.
     */
    public final Intent chooseActivity(int index) {
        ActivityEntry entry = (ActivityEntry) this.activities.get(index);
        ComponentName componentName = new ComponentName(entry.resolveInfo.activityInfo.packageName, entry.resolveInfo.activityInfo.name);
        Intent choiceIntent = new Intent(this.intent);
        choiceIntent.setComponent(componentName);
        if (this.chooseListener != null) {
            if (this.chooseListener.onChoose()) {
                return null;
            }
        }
        addHistoricalRecord(new HistoryRecord(componentName, System.currentTimeMillis(), 1.0f));
        return choiceIntent;
    }

    public final void setIntent(Intent intent) {
        synchronized (this.instanceLock) {
            // Passing the same intent object again does nothing, so observers are not notified and
            // no query is made.
            if (this.intent != intent) {
                this.intent = intent;
                this.activities.clear();
                if (this.intent != null) {
                    List<ResolveInfo> resolveInfos = this.context.getPackageManager().queryIntentActivities(this.intent, 0);
                    int resolveInfoCount = resolveInfos.size();
                    for (int i = 0; i < resolveInfoCount; i++) {
                        this.activities.add(new ActivityEntry(this, resolveInfos.get(i)));
                    }
                    // sortActivities notifies only for a non-empty list, so an intent that
                    // resolves nothing notifies here, and observers drop the old entries.
                    sortActivities();
                    if (this.activities.isEmpty()) {
                        notifyChanged();
                    }
                } else {
                    notifyChanged();
                }
            }
        }
    }

    public final void setChooseListener(ChooseListener listener) {
        this.chooseListener = listener;
    }

    /**
     * The entry at index 0 after sorting is the default, and the result is null when no activity
     * matched.
     */
    public final ResolveInfo getDefaultActivity() {
        ResolveInfo resolveInfo;
        synchronized (this.instanceLock) {
            if (!this.activities.isEmpty()) {
                resolveInfo = ((ActivityEntry) this.activities.get(0)).resolveInfo;
            } else {
                resolveInfo = null;
            }
        }
        return resolveInfo;
    }

    public final void setDefaultActivity(int index) {
        ActivityEntry activity = (ActivityEntry) this.activities.get(index);
        ActivityEntry defaultActivity = (ActivityEntry) this.activities.get(0);
        // Example: a default weight of 3.0 and a chosen weight of 1.0 give (3.0 - 1.0) + 5.0 =
        // 7.0. Choosing index 0 itself gives 5.0.
        addHistoricalRecord(new HistoryRecord(new ComponentName(activity.resolveInfo.activityInfo.packageName, activity.resolveInfo.activityInfo.name), System.currentTimeMillis(), defaultActivity != null ? (defaultActivity.weight - activity.weight) + 5.0f : 1.0f));
    }

    /**
     * Sorts the entries in place against a read-only view of the history. It does nothing when
     * there is no strategy or no entry.
     */
    final void sortActivities() {
        synchronized (this.instanceLock) {
            if (this.sortingStrategy != null) {
                if (!this.activities.isEmpty()) {
                    this.sortingStrategy.sort(this.activities, Collections.unmodifiableList(this.historicalRecords));
                    notifyChanged();
                }
            }
        }
    }

    /**
     * Under instanceLock, appends the record, trims the history and schedules a save when the
     * history changed, then re-sorts. It throws IllegalStateException if historyReadStarted is
     * false, and getInstance sets that flag when it starts a read.
     */
    private boolean addHistoricalRecord(HistoryRecord record) {
        boolean add;
        synchronized (this.instanceLock) {
            add = this.historicalRecords.add(record);
            if (add) {
                this.historicalRecordsChanged = true;
                // Trimming runs before the save, so the saved history holds at most historyMaxSize
                // records.
                trimHistory();
                synchronized (this.instanceLock) {
                    if (!this.historyReadStarted) {
                        throw new IllegalStateException("No preceding call to #readHistoricalData");
                    }
                    if (this.historicalRecordsChanged) {
                        // Clearing the changed flag keeps getInstance's read condition false until
                        // the history changes again.
                        this.historicalRecordsChanged = false;
                        this.needsRead = true;
                        if (!TextUtils.isEmpty(this.historyFileName)) {
                            EXECUTOR.execute(new SaveHistoryTask(this));
                        }
                    }
                }
                sortActivities();
            }
        }
        return add;
    }

    /**
     * Records are appended at the end, so removing from the front drops the oldest ones.
     */
    final void trimHistory() {
        List historicalRecords = this.historicalRecords;
        // Example: 53 records with historyMaxSize 50 gives 3, so index 0 is removed three times.
        int pruneCount = historicalRecords.size() - this.historyMaxSize;
        if (pruneCount > 0) {
            this.historicalRecordsChanged = true;
            for (int i = 0; i < pruneCount; i++) {
                historicalRecords.remove(0);
            }
        }
    }
}
