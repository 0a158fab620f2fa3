/*
 * Exercises the search history table directly: it clears the table, inserts keywords with a
 * repeat, and reads them back in the order the search screen uses, newest timestamp first. It then
 * deletes one row by id and clears the rest.
 */
package com.talderex.dongxi.db;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The search history: keywords listed newest first, a repeated keyword moves to the top, clearing
 * empties it.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryDBTest {

    @Test
    public void storesListsNewestFirstAndDeletes() throws Exception {
        SearchHistoryDB db = SearchHistoryDB.get(RuntimeEnvironment.getApplication());
        // A null selection deletes every row, so the test starts from an empty table whatever
        // earlier runs left.
        db.delete(null, null);
        assertTrue(db.isEmpty());
        for (String keyword : new String[]{"shoes", "lamp", "shoes"}) {
            db.insertKeyword(keyword);
            // The short pause keeps successive timestamps apart so the descending sort has a
            // defined order.
            Thread.sleep(5);
        }
        assertFalse(db.isEmpty());
        // as SearchActivity lists them
        Cursor cursor = db.query(new String[]{"_id", "keyword"}, null, null, null, null, "timestamp DESC");
        List<String> keywords = new ArrayList<String>();
        long lampId = 0;
        while (cursor.moveToNext()) {
            keywords.add(cursor.getString(1));
            if (cursor.getString(1).equals("lamp")) lampId = cursor.getLong(0);
        }
        cursor.close();
        // Three inserts give two rows: the repeated "shoes" left a single row, and it leads
        // because it was inserted last.
        assertEquals(Arrays.asList("shoes", "lamp"), keywords);

        // Deleting by id reports one row removed.
        assertEquals(1, db.deleteById(lampId));
        db.delete(null, null);
        assertTrue(db.isEmpty());
    }
}
