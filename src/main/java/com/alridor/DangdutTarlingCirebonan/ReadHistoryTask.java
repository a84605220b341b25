/*
 * Loads the saved chooser history and merges it into the shared model. Parsing fills a local list
 * without holding a lock, the list is prepended under model.instanceLock, and trimming and sorting
 * are then posted to the model's handler, so they run after the merge. A missing file ends the
 * task with nothing merged or posted. A parse error is logged, and the records read before it are
 * still merged.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.content.ComponentName;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the model's history file, an XML list of historical-record elements in the app's private
 * files, then trims and re-sorts on the model's handler thread.
 */
final class ReadHistoryTask implements Runnable {
    final ActivityChooserModel model;

    ReadHistoryTask(ActivityChooserModel model) {
        this.model = model;
    }

    @Override
    public final void run() {
        FileInputStream in;
        try {
            in = this.model.context.openFileInput(this.model.historyFileName);
        } catch (FileNotFoundException e) {
            // No choice was saved yet.
            return;
        }
        // Local list, so parsing a large file does not hold the model's lock.
        List records = new ArrayList();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // Skips to the first start tag; an empty document ends with getName null, which fails
            // the root check below.
            int type = XmlPullParser.START_DOCUMENT;
            while (type != XmlPullParser.END_DOCUMENT && type != XmlPullParser.START_TAG) {
                type = parser.next();
            }
            if (!"historical-records".equals(parser.getName())) {
                throw new XmlPullParserException("Share records file does not start with historical-records tag.");
            }
            while (true) {
                type = parser.next();
                if (type == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                // Only start tags go on to the name check, so whitespace and closing tags between
                // records are skipped, while any element other than historical-record throws.
                if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT) {
                    continue;
                }
                if (!"historical-record".equals(parser.getName())) {
                    throw new XmlPullParserException("Share records file not well-formed.");
                }
                // The attributes mirror what SaveHistoryTask writes: the activity as a flattened
                // component name, and time and weight as decimal strings.
                ComponentName activity = ComponentName.unflattenFromString(parser.getAttributeValue(null, "activity"));
                long time = Long.parseLong(parser.getAttributeValue(null, "time"));
                float weight = Float.parseFloat(parser.getAttributeValue(null, "weight"));
                records.add(new HistoryRecord(activity, time, weight));
            }
        } catch (XmlPullParserException | IOException e) {
            // Records parsed before the error stay in the list and are merged below.
            Log.e(ActivityChooserModel.TAG, "Error reading historical record file: " + this.model.historyFileName, e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // Nothing to do.
            }
        }
        synchronized (this.model.instanceLock) {
            // The saved records are older than any chosen while the file was read.
            this.model.historicalRecords.addAll(0, records);
        }
        // Trimming runs under the lock on the handler's thread; sorting follows outside the lock.
        this.model.handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (model.instanceLock) {
                    model.trimHistory();
                }
                model.sortActivities();
            }
        });
    }
}
