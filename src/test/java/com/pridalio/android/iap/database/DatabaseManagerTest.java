/*
 * Runs SQL built with the SqlStatement builders through a small DatabaseManager subclass and
 * checks the QueryResult each time: its success flag, its row count from getResult, and its rows
 * as a JSONArray from getData. The subclass opens "test_db" at version 1 with one purchases table,
 * and a new instance is made before each test. The tests rely on the table starting empty. Between
 * them, the tests show that REAL and large INTEGER values come back whole, that updates and
 * deletes report the rows they touched, that an empty select gives null data, and that a
 * constraint failure comes back as an unsuccessful result.
 */
package com.pridalio.android.iap.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {
    /**
     * One table name serves the create statement and every statement the tests run.
     */
    private static final String TABLE = "purchases";

    private Database database;

    /**
     * The subclass gives the tests the run method, a package-level way to call execute, and
     * supplies the single table that DatabaseManager creates.
     */
    static class Database extends DatabaseManager {
        Database() {
            super(RuntimeEnvironment.getApplication(), "test_db", 1);
        }

        QueryResult run(SqlStatement statement) {
            return execute(statement);
        }

        @Override
        public List<SqlStatement> getTables() {
            // orderId is the primary key, so inserting the same orderId a second time breaks the
            // constraint, which the failed-insert test depends on.
            return Collections.singletonList(new SqlStatement.DdlBuilders.CreateTableBuilder(TABLE)
                    .column("orderId", "TEXT", "PRIMARY KEY").column("price", "REAL").column("paidAt", "INTEGER")
                    .getStatement());
        }

        /**
         * The constructor always passes version 1, so there is nothing here to migrate.
         */
        @Override
        public void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Before
    public void open() {
        database = new Database();
    }

    @Test
    public void selectReadsFloatsAndLongsWhole() throws Exception {
        database.run(new SqlStatement.InsertBuilder(TABLE)
                .value("orderId", "o-1").value("price", 1.5).value("paidAt", 1765963200123L).getStatement());
        QueryResult result = database.run(new SqlStatement.SelectBuilder(TABLE).getStatement());
        assertTrue(result.isSuccessful());
        assertEquals(1.5, result.getData().getJSONObject(0).getDouble("price"), 0);
        assertEquals(1765963200123L, result.getData().getJSONObject(0).getLong("paidAt"));
    }

    @Test
    public void updateAndDeleteCountTheirRows() throws Exception {
        database.run(new SqlStatement.InsertBuilder(TABLE).value("orderId", "o-1").value("price", 1.0).getStatement());
        QueryResult updated = database.run(new SqlStatement.UpdateBuilder(TABLE)
                .set("price", 2.0).where("orderId", "=", "o-1").getStatement());
        // getResult holds the number of rows changed, here the single o-1 row.
        assertEquals(1, updated.getResult());
        JSONArray rows = database.run(new SqlStatement.SelectBuilder(TABLE).where("orderId", "=", "o-1").getStatement()).getData();
        assertEquals(2.0, rows.getJSONObject(0).getDouble("price"), 0);
        assertEquals(1, database.run(new SqlStatement.DeleteBuilder(TABLE).where("orderId", "=", "o-1").getStatement()).getResult());
        // Once the only row is deleted, the select reports null data and not an empty array.
        assertNull(database.run(new SqlStatement.SelectBuilder(TABLE).getStatement()).getData());
    }

    @Test
    public void aFailedInsertIsAnErrorNotAnException() {
        database.run(new SqlStatement.InsertBuilder(TABLE).value("orderId", "o-1").getStatement());
        // The second insert breaks the orderId primary key; execute returns a result with
        // isSuccessful false instead of throwing.
        QueryResult again = database.run(new SqlStatement.InsertBuilder(TABLE).value("orderId", "o-1").getStatement());
        assertFalse(again.isSuccessful());
    }

    @Test
    public void dropThenCreateGivesAnEmptyTable() {
        database.run(new SqlStatement.InsertBuilder(TABLE).value("orderId", "o-1").getStatement());
        assertTrue(database.run(new SqlStatement.DdlBuilders.DropTableBuilder(TABLE).getStatement()).isSuccessful());
        // Running the create statement from getTables again rebuilds the dropped table with no
        // rows.
        assertTrue(database.run(database.getTables().get(0)).isSuccessful());
        assertNull(database.run(new SqlStatement.SelectBuilder(TABLE).getStatement()).getData());
    }
}
