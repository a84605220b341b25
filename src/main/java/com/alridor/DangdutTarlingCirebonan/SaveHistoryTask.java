/*
 * Writes the model's history in the format ReadHistoryTask reads: a historical-records root with
 * one historical-record element per entry, carrying activity, time and weight attributes. The
 * records are copied under instanceLock and written without the lock held. Failures are only
 * logged, and the task ends without a retry.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a copy of the model's history records to its history file in the app's private files.
 */
final class SaveHistoryTask implements Runnable {
    final ActivityChooserModel model;

    SaveHistoryTask(ActivityChooserModel model) {
        this.model = model;
    }

    @Override
    public final void run() {
        List records;
        synchronized (this.model.instanceLock) {
            // Copying under the lock means choices recorded during the write don't wait for it;
            // the file holds the list as it was at this moment.
            records = new ArrayList(this.model.historicalRecords);
        }
        FileOutputStream out;
        try {
            out = this.model.context.openFileOutput(this.model.historyFileName, Context.MODE_PRIVATE);
        } catch (FileNotFoundException e) {
            Log.e(ActivityChooserModel.TAG, "Error writing historical record file: " + this.model.historyFileName, e);
            return;
        }
        XmlSerializer serializer = Xml.newSerializer();
        try {
            // A null encoding is passed to setOutput, and the declaration written by startDocument
            // names UTF-8 and standalone.
            serializer.setOutput(out, null);
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "historical-records");
            int recordCount = records.size();
            for (int i = 0; i < recordCount; i++) {
                HistoryRecord record = (HistoryRecord) records.get(i);
                serializer.startTag(null, "historical-record");
                // flattenToString pairs with unflattenFromString in the reader, and String.valueOf
                // output is read back with parseLong and parseFloat.
                serializer.attribute(null, "activity", record.activity.flattenToString());
                serializer.attribute(null, "time", String.valueOf(record.time));
                serializer.attribute(null, "weight", String.valueOf(record.weight));
                serializer.endTag(null, "historical-record");
            }
            serializer.endTag(null, "historical-records");
            serializer.endDocument();
        } catch (IOException e) {
            Log.e(ActivityChooserModel.TAG, "Error writing historical record file: " + this.model.historyFileName, e);
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                // Nothing to do.
            }
        }
    }
}
