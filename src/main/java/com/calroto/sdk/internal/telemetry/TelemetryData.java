package com.calroto.sdk.internal.telemetry;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/**
 * Telemetry payload whose record list is wrapped in a synchronized list. Compound operations and
 * iteration still lock on the list itself, as every method does.
 */
class TelemetryData {

    private static final String TAG = "LayerSDK:Tele";

    @SerializedName("id")
    private final String mId;

    @SerializedName("layer_app_id")
    private final String mLayerAppId;

    @SerializedName("records")
    private final List<Record> mRecords;

    TelemetryData(String id, String layerAppId, List<Record> records) {
        mId = id;
        mLayerAppId = layerAppId;
        // The caller's list is wrapped, not copied, so changes made directly to the passed list
        // bypass this lock.
        mRecords = Collections.synchronizedList(records);
    }

    /**
     * Add new record to list of records
     * @param record The new record
     */
    void addRecord(Record record) {
        synchronized (mRecords) {
            mRecords.add(record);
        }
    }

    /**
     * Returns a resource id for the telemetry data
     * @return id
     */
    String getId() {
        return mId;
    }

    /**
     * Returns the last record on the list of records. If there are no records then this will return null.
     */
    Record getLastRecord() {
        synchronized (mRecords) {
            return mRecords.isEmpty() ? null : mRecords.get(mRecords.size() - 1);
        }
    }

    /**
     * Returns the layer app id, serialized as the layer_app_id property.
     */
    String getLayerAppId() {
        return mLayerAppId;
    }

    /**
     * Returns the number of records making up this payload of TelemetryData.
     */
    int getNumberOfRecords() {
        // This null check can never pass, since the constructor always assigns a synchronized
        // wrapper.
        if (mRecords == null) {
            return 0;
        }

        synchronized (mRecords) {
            return mRecords.size();
        }
    }

    /**
     * Returns the oldest record on the list of records. If there are no records then this will return null.
     */
    Record getOldestRecord() {
        synchronized (mRecords) {
            return mRecords.isEmpty() ? null : mRecords.get(0);
        }
    }

    /**
     * Iterates through all the records and sorts them into buckets for valid records and
     * invalid or corrupted records
     */
    void getValidAndInValidRecords(Set<String> validRecords, Set<String> inValidRecords) {
        // With HTML escaping off, characters such as '<' and '=' stay literal in the JSON.
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .create();

        synchronized(mRecords) {
            ListIterator<Record> iterator = mRecords.listIterator();
            while (iterator.hasNext()) {
                Record r = iterator.next();
                if (r.isValid()) {
                    // valid records are converted to Json strings
                    validRecords.add(gson.toJson(r));
                } else {
                    // Invalid records are kept by their toString form, not by their JSON.
                    inValidRecords.add(r.toString());
                }
            }
        }
    }

    /**
     * Remove all the records from the list whose end timestamp is at or before the given threshold timestamp.
     */
    void purgeRecordsUpto(long threshold) {
        synchronized (mRecords) {
            ListIterator<Record> iterator = mRecords.listIterator();
            while (iterator.hasNext()) {
                // Every record must have a period with an end time, or the loop throws partway
                // through with some records already removed.
                long endTs = iterator.next().getPeriod().getEnd().getTimeInMillis();
                // The test is inclusive: a record ending exactly at the threshold is removed too.
                if (endTs <= threshold) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Remove the given record from the list of records.
     */
    void removeRecord(Record r) {
        synchronized (mRecords) {
            // Removes only the first element equal to r under equals.
            mRecords.remove(r);
        }
    }

    /**
     * Sort the list of records using Record.RecordsComparator.
     */
    void sortRecords() {
        synchronized (mRecords) {
            // Order follows RecordsComparator; getOldestRecord and getLastRecord only mean oldest
            // and newest after this sort.
            Collections.sort(mRecords, new Record.RecordsComparator());
        }
    }
}
