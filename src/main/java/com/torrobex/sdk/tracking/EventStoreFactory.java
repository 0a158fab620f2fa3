/*
 * Builds the event store for the tracker: always a file-backed store in the given directory,
 * configured by the tracker config's store options.
 */
package com.torrobex.sdk.tracking;

import android.content.Context;

import com.torrobex.sdk.config.TrackerConfig;

import java.io.File;

public class EventStoreFactory {

    public static EventStore create(Context ctx, File dir, TrackerConfig conf) {
        EventStore store = new FileEventStore(dir, conf.getStoreOptions());

        return store;
    }
}
