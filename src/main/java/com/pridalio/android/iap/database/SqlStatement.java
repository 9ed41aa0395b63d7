/*
 * Holds one SQL statement as an action code, a table name, a ContentValues map and a WHERE text;
 * the nested builders fill these in and DatabaseManager reads them. Insert and update keep typed
 * column values for SQLiteDatabase, select keeps only column names, and create table keeps each
 * column's definition as one string. toString produces what each action needs: the bare WHERE text
 * for update and delete, or a complete SELECT or CREATE TABLE IF NOT EXISTS statement. Insert and
 * drop get Object's default text, because DatabaseManager works from their values and table name
 * instead.
 */
package com.pridalio.android.iap.database;

import android.content.ContentValues;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Provide statement builders to easily create insert, update, delete, select, create table, drop table.
 */
public class SqlStatement {
    /**
     * Package-private action codes that DatabaseManager dispatches on; code outside the package
     * picks one by choosing a builder.
     */
    static final int ACTION_CREATE_TABLE = 0;
    static final int ACTION_DROP_TABLE = 1;
    static final int ACTION_INSERT = 2;
    static final int ACTION_UPDATE = 3;
    static final int ACTION_DELETE = 4;
    static final int ACTION_SELECT = 5;

    private String tableName;
    private int actionType;

    /**
     * Insert/update: column to value; select: column names only; create table: column to its
     * definition text.
     */
    private ContentValues values;
    /**
     * Conditions joined in call order, without the WHERE keyword itself.
     */
    private StringBuilder whereClause;

    private SqlStatement() {
    }

    private SqlStatement(int actionType, String tableName) {
        this.tableName = tableName;
        this.actionType = actionType;

        values = new ContentValues();
        whereClause = new StringBuilder();
    }

    int getActionType() {
        return actionType;
    }

    String getTableName() {
        return tableName;
    }

    ContentValues getValues() {
        return values;
    }

    /**
     * E.g. column("id", "INTEGER", "PRIMARY", "KEY") stores id -> "INTEGER PRIMARY KEY". A
     * repeated key replaces the earlier definition.
     */
    private void putConcatenated(String key, String value, String... addValues) {
        for (String addValue : addValues) {
            value += " " + addValue;
        }
        this.values.put(key, value);
    }

    private void putEmptyValues(String... keys) {
        for (String key : keys) {
            // For select only the keys are read; the empty strings are never used.
            values.put(key, "");
        }
    }

    /**
     * Picks the matching ContentValues overload so numbers and booleans keep their type. Any other
     * object, such as a String, is stored as its toString, and a null value throws
     * NullPointerException there.
     */
    private void putValue(String key, Object value) {
        if (value instanceof Integer) {
            values.put(key, (Integer) value);
        } else if (value instanceof Float) {
            values.put(key, (Float) value);
        } else if (value instanceof Double) {
            values.put(key, (Double) value);
        } else if (value instanceof Long) {
            values.put(key, (Long) value);
        } else if (value instanceof Short) {
            values.put(key, (Short) value);
        } else if (value instanceof Boolean) {
            values.put(key, (Boolean) value);
        } else {
            values.put(key, value.toString());
        }
    }

    private void appendWhere(String key, String operator, Object value, String andOr) {
        // A separator is written only when a condition already exists and a non-empty separator is
        // given. E.g. where("id","=",3) followed by whereWithSeparator("name","=","a","OR") gives
        // "id = 3 OR name = 'a'".
        if (!TextUtils.isEmpty(whereClause) && !TextUtils.isEmpty(andOr)) {
            whereClause.append(" ").append(andOr).append(" ");
        }
        // Key and operator are inserted as given; only the value is formatted.
        whereClause.append(key).append(" ").append(operator).append(" ").append(formatSqlValue(value));
    }

    /**
     * Strings become quoted literals with quotes doubled, e.g. O'Neil becomes 'O''Neil'. Other
     * objects use toString. A null value comes back as null, which StringBuilder appends as the
     * text "null".
     */
    private String formatSqlValue(Object value) {
        if (value == null) {
            return null;
        } else if (value instanceof String) {
            // SQL string literal with embedded quotes escaped
            return "'" + value.toString().replace("'", "''") + "'";
        } else {
            return value.toString();
        }
    }

    @Override
    public String toString() {
        StringBuilder builder;
        Set<Map.Entry<String, Object>> s;
        // Left as Object's default text for insert and drop.
        String sql = super.toString();

        if (actionType == ACTION_UPDATE || actionType == ACTION_DELETE) {
            // SQLiteDatabase adds the WHERE keyword itself when it gets this as a whereClause.
            sql = whereClause.toString();

        } else if (actionType == ACTION_SELECT) {
            /* SELECT COLUMN FROM TABLE WHERE ~ */
            builder = new StringBuilder("SELECT ");
            s = values.valueSet();

            // If columns() was never called, the statement selects every column.
            if (s.isEmpty()) {
                builder.append("*");
            } else {
                Iterator<Map.Entry<String, Object>> si = s.iterator();
                while (si.hasNext()) {
                    Map.Entry<String, Object> entry = si.next();
                    String key = entry.getKey().toString();
                    builder.append(key);

                    // Commas go only between names, e.g. "SELECT id,name FROM t".
                    if (si.hasNext()) {
                        builder.append(",");
                    }
                }
            }

            builder.append(" FROM ").append(tableName);
            if (!TextUtils.isEmpty(whereClause)) {
                builder.append(" WHERE ").append(whereClause.toString());
            }
            sql = builder.toString();

        } else if (actionType == ACTION_CREATE_TABLE) {
            /* CREATE TABLE IF NOT EXISTS TABLE_NAME(KEY VALUE,KEY VALUE,...) */
            builder = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName);
            // Column order follows the iteration order of the ContentValues value set.
            s = values.valueSet();
            Iterator<Map.Entry<String, Object>> si = s.iterator();

            builder.append("(");
            while (si.hasNext()) {
                Map.Entry<String, Object> entry = si.next();
                String key = entry.getKey().toString();
                Object value = entry.getValue();

                // Each entry becomes "name definition", e.g. "CREATE TABLE IF NOT EXISTS t(id
                // INTEGER PRIMARY KEY,name TEXT)".
                builder.append(key).append(" ").append(value);
                if (si.hasNext()) {
                    builder.append(",");
                }
            }
            builder.append(")");
            sql = builder.toString();
        }

        return sql;
    }

    /**
     * Each subclass constructor creates the statement, and getStatement returns that same object,
     * so builder calls made later still change it.
     */
    private static class StatementBuilder {
        protected SqlStatement statement;

        public SqlStatement getStatement() {
            return statement;
        }
    }

    public static class SelectBuilder extends StatementBuilder {

        public SelectBuilder(String tableName) {
            statement = new SqlStatement(ACTION_SELECT, tableName);
        }

        /**
         * Only the names are used; the stored values are placeholders.
         */
        public SelectBuilder columns(String... columns) {
            statement.putEmptyValues(columns);
            return this;
        }

        /**
         * Same as whereWithSeparator with no separator, so it suits the first condition.
         */
        public SelectBuilder where(String name, String operation, Object value) {
            statement.appendWhere(name, operation, value, null);
            return this;
        }

        public SelectBuilder whereWithSeparator(String key, String operator, Object value, String separator) {
            statement.appendWhere(key, operator, value, separator);
            return this;
        }
    }

    public static class DeleteBuilder extends StatementBuilder {

        public DeleteBuilder(String tableName) {
            statement = new SqlStatement(ACTION_DELETE, tableName);
        }

        public DeleteBuilder where(String key, String operator, Object value) {
            statement.appendWhere(key, operator, value, null);
            return this;
        }

        public DeleteBuilder whereWithSeparator(String key, String operator, Object value, String separator) {
            statement.appendWhere(key, operator, value, separator);
            return this;
        }
    }

    public static class UpdateBuilder extends StatementBuilder {

        public UpdateBuilder(String tableName) {
            statement = new SqlStatement(ACTION_UPDATE, tableName);
        }

        /**
         * Setting the same key again replaces the earlier value.
         */
        public UpdateBuilder set(String key, Object value) {
            statement.putValue(key, value);
            return this;
        }

        public UpdateBuilder where(String key, String operator, Object value) {
            statement.appendWhere(key, operator, value, null);
            return this;
        }

        public UpdateBuilder whereWithSeparator(String key, String operator, Object value, String separator) {
            statement.appendWhere(key, operator, value, separator);
            return this;
        }
    }

    public static class InsertBuilder extends StatementBuilder {

        public InsertBuilder(String tableName) {
            statement = new SqlStatement(ACTION_INSERT, tableName);
        }

        /**
         * These values go straight to insertOrThrow as column values.
         */
        public InsertBuilder value(String key, Object value) {
            statement.putValue(key, value);
            return this;
        }
    }

    public static class DdlBuilders {

        public static class CreateTableBuilder extends StatementBuilder {

            public CreateTableBuilder(String tableName) {
                statement = new SqlStatement(ACTION_CREATE_TABLE, tableName);
            }

            /**
             * The data type and any constraints are joined with spaces into one definition string.
             */
            public CreateTableBuilder column(String key, String dataType, String... constraints) {
                statement.putConcatenated(key, dataType, constraints);
                return this;
            }
        }

        public static class DropTableBuilder extends StatementBuilder {

            /**
             * Only the table name is used; DatabaseManager builds the DROP TABLE IF EXISTS text
             * itself.
             */
            public DropTableBuilder(String tableName) {
                statement = new SqlStatement(ACTION_DROP_TABLE, tableName);
            }
        }
    }
}
