/*
 * Stand-in for the LitePal library (not served by any registry): the members this app calls,
 * storing rows in SQLite for real. Written from the app's calls.
 */
package org.litepal.crud;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A query being put together: conditions ("column = ?" and its arguments) and an order.
 */
public class ClusterQuery {

    private String where;
    private String[] args;
    private String order;

    ClusterQuery where(String... conditions) {
        if (conditions != null && conditions.length > 0) {
            where = conditions[0];
            args = Arrays.copyOfRange(conditions, 1, conditions.length);
        }
        return this;
    }

    public ClusterQuery order(String column) {
        order = column;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return query(modelClass, null);
    }

    /**
     * The first matching row, or null.
     */
    public <T> T findFirst(Class<T> modelClass) {
        List<T> rows = query(modelClass, "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    private <T> List<T> query(Class<T> modelClass, String limit) {
        Cursor cursor = DataSupport.table(modelClass).query(DataSupport.tableName(modelClass), null, where, args, null, null, order, limit);
        List<T> rows = new ArrayList<>();
        try {
            while (cursor.moveToNext()) rows.add(DataSupport.read(modelClass, cursor));
        } finally {
            cursor.close();
        }
        return rows;
    }
}
