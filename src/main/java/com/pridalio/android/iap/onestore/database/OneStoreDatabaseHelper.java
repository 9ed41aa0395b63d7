/*
 * Keeps purchase records in one SQLite table named with a "_v17" suffix, one row per orderId with
 * user, price, token and service-zone columns all stored as text. insertPurchase writes a row and
 * falls back to updatePurchase when the insert fails. deletePurchase removes a row by orderId, and
 * queryPurchases reads the rows for a user in a service zone. On a schema upgrade, upgradeTables
 * copies every row into SharedPreferences as JSON, drops the table, recreates it from getTables,
 * then reinserts the saved rows.
 */
package com.pridalio.android.iap.onestore.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.pridalio.android.iap.database.DatabaseManager;
import com.pridalio.android.iap.database.QueryResult;
import com.pridalio.android.iap.database.SqlStatement;
import com.pridalio.android.iap.onestore.response.PurchaseData;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Database 관리 클래스. 구매내역 정보를 기록한다.
 */
public class OneStoreDatabaseHelper extends DatabaseManager {
    /**
     * Base name handed to DatabaseManager. Every statement here targets this name plus "_v17", so
     * getTables, the upgrade steps and all queries must keep the same suffix to reach the same
     * table.
     */
    private static final String TABLE_NAME = "nhn_iap_onestore";
    private static final int DATABASE_VERSION = 1;
    private final String logTag = OneStoreDatabaseHelper.class.getSimpleName();

    // For backup
    private final String backupPrefName = "backup_pref";
    /**
     * Together with backupPrefName, names the preference entry where backupTable stores the whole
     * table as one JSON array string and restoreTable reads it back.
     */
    private final String backupDataKey = "backup_data";


    public OneStoreDatabaseHelper(Context context) {
        super(context, TABLE_NAME, DATABASE_VERSION);
    }

    @Override
    public List<SqlStatement> getTables() {
        // Builds a fresh list on each call holding only the create statement for the current
        // table; upgradeTables runs every entry in it after the drop.
        List<SqlStatement> createSqlList = new LinkedList<>();

        // version17
        final SqlStatement latestVersion = new SqlStatement.DdlBuilders.CreateTableBuilder(
                TABLE_NAME + "_v17")
                .column("orderId", "TEXT", "PRIMARY KEY")
                .column("userId", "TEXT")
                .column("paymentSeq", "TEXT")
                .column("price", "TEXT")
                .column("productSeq", "TEXT")
                .column("purchaseData", "TEXT")
                .column("purchaseSignature", "TEXT")
                .column("purchaseToken", "TEXT")
                .column("accessToken", "TEXT")
                .column("serviceZone", "TEXT")
                .getStatement();
        createSqlList.add(latestVersion);
        return createSqlList;
    }

    @Override
    public void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Backup data.
        backupTable(db);

        // 1. Drop table.
        final SqlStatement dropTable = new SqlStatement.DdlBuilders.DropTableBuilder(
                TABLE_NAME + "_v17").getStatement();
        // The backup must already be in preferences before this drop, since the rows exist nowhere
        // else afterwards.
        executeOn(db, dropTable);

        // 2. Create table.
        List<SqlStatement> tables = getTables();
        // Recreating from getTables gives an upgraded database the same schema as a new install;
        // restoreTable then fills it.
        for (SqlStatement createTable : tables) {
            executeOn(db, createTable);
        }

        // 3. Restore table.
        restoreTable(db);
    }

    private void backupTable(SQLiteDatabase db) {
        final SqlStatement selectAll = new SqlStatement.SelectBuilder(TABLE_NAME + "_v17")
                .getStatement();
        // Reads through the database passed to the upgrade, as the drop and the restore also do.
        QueryResult result = executeOn(db, selectAll);
        final JSONArray values = result.getData();
        // Only a successful, non-null result is saved; otherwise nothing is written and the key
        // keeps whatever value it held before.
        if (result.isSuccessful()) {
            if (values != null) {
                SharedPreferences pref = getContext()
                        .getSharedPreferences(backupPrefName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString(backupDataKey, values.toString());
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so restoreTable, later in the same upgrade, already sees the new
                // string.
                editor.apply();
            }
        }
    }

    private void restoreTable(SQLiteDatabase db) {
        SharedPreferences pref = getContext()
                .getSharedPreferences(backupPrefName, Context.MODE_PRIVATE);
        // A missing key gives null, and an empty string is skipped too, so in either case nothing
        // is restored.
        String values = pref.getString(backupDataKey, null);
        if (!TextUtils.isEmpty(values)) {
            try {
                final JSONArray restoreData = new JSONArray(values);
                for (int i = 0; i < restoreData.length(); i++) {
                    // Each element is parsed again from its string form. optString below yields an
                    // empty string for a missing key, so absent columns come back as empty text
                    // rather than null.
                    JSONObject jsonData = new JSONObject(restoreData.get(i).toString());
                    SqlStatement insertData = new SqlStatement.InsertBuilder(
                            TABLE_NAME + "_v17")
                            .value("orderId", jsonData.optString("orderId"))
                            .value("userId", jsonData.optString("userId"))
                            .value("paymentSeq", jsonData.optString("paymentSeq"))
                            .value("price", jsonData.optString("price"))
                            .value("productSeq", jsonData.optString("productSeq"))
                            .value("purchaseData", jsonData.optString("purchaseData"))
                            .value("purchaseSignature", jsonData.optString("purchaseSignature"))
                            .value("purchaseToken", jsonData.optString("purchaseToken"))
                            .value("accessToken", jsonData.optString("accessToken"))
                            .value("serviceZone", jsonData.optString("serviceZone"))
                            .getStatement();
                    // The insert result is not read, so a row that fails does not stop the loop.
                    executeOn(db, insertData);
                }
            }
            catch (Exception e) {
                // Any parse error ends the loop: rows already inserted stay, the remaining ones
                // are not restored, and the saved preference is left in place.
                e.printStackTrace();
            }
        }
    }

    /**
     * 상품 결제시 사용 정보를 저장한다.
     *
     * @param data         결제 정보
     * @param userId       사용자 ID
     * @param paymentSeq   결제 식별 번호
     * @param price        결제 금액
     * @param productSeq   결제 상품 식별 번호
     * @param purchaseToken   모빌테 토큰
     * @param accessToken  API 토큰
     * @param serviceZone  Vaildate API 조회를 위한 Purchase API 서비스 존
     */
    public void insertPurchase(PurchaseData data, String userId, String paymentSeq, String price,
                               String productSeq, String purchaseToken, String accessToken, String serviceZone) {
        // purchaseData, purchaseSignature and the orderId primary key come from the PurchaseData
        // object; every other column comes from the arguments.
        SqlStatement insertSqlStatement = new SqlStatement.InsertBuilder(
                TABLE_NAME + "_v17")
                .value("orderId", data.getOrderId())
                .value("userId", userId)
                .value("paymentSeq", paymentSeq)
                .value("price", price)
                .value("productSeq", productSeq)
                .value("purchaseData", data.getPurchaseData())
                .value("purchaseSignature", data.getPurchaseSignature())
                .value("purchaseToken", purchaseToken)
                .value("accessToken", accessToken)
                .value("serviceZone", serviceZone)
                .getStatement();

        QueryResult result = execute(insertSqlStatement);
        // On any failed insert the same values go through updatePurchase, which matches on
        // orderId, so an existing row for that order is overwritten with the new values.
        if (!result.isSuccessful()) {
            updatePurchase(data, userId, paymentSeq, price, productSeq, purchaseToken, accessToken, serviceZone);
        }
    }

    /**
     * 상품 결제시 사용 정보를 업데이트 한다.
     *
     * @param data         결제 정보
     * @param userId       사용자 ID
     * @param paymentSeq   결제 식별 번호
     * @param price        결제 금액
     * @param productSeq   결제 상품 식별 번호
     * @param purchaseToken   모빌테 토큰
     * @param accessToken  API 토큰
     * @param serviceZone  Vaildate API 조회를 위한 Purchase API 서비스 존
     */
    private void updatePurchase(PurchaseData data, String userId, String paymentSeq, String price,
                                String productSeq, String purchaseToken, String accessToken, String serviceZone) {
        // Sets every column, including orderId to its own value, on the row whose orderId equals
        // the given one; if no row matches, nothing changes.
        SqlStatement updateSqlStatement = new SqlStatement.UpdateBuilder(
                TABLE_NAME + "_v17")
                .set("orderId", data.getOrderId())
                .set("userId", userId)
                .set("paymentSeq", paymentSeq)
                .set("price", price)
                .set("productSeq", productSeq)
                .set("purchaseData", data.getPurchaseData())
                .set("purchaseSignature", data.getPurchaseSignature())
                .set("purchaseToken", purchaseToken)
                .where("orderId", "=", data.getOrderId())
                .set("accessToken", accessToken)
                .set("serviceZone", serviceZone)
                .getStatement();

        QueryResult result = execute(updateSqlStatement);
        // A failure is only logged; the caller of insertPurchase gets no signal of it.
        if (!result.isSuccessful()) {
            Log.e(logTag, "Update fail. " + result.getErrorMessage());
        }
    }

    /**
     * 상품 결제시 사용 정보를 삭제한다.
     *
     * @param orderId 주문번호
     */
    public void deletePurchase(String orderId) {
        // Removes the row for one order; an orderId with no stored row changes nothing.
        SqlStatement deleteSqlStatement = new SqlStatement.DeleteBuilder(
                TABLE_NAME + "_v17")
                .where("orderId", "=", orderId)
                .getStatement();

        QueryResult result = execute(deleteSqlStatement);
        if (!result.isSuccessful()) {
            Log.e(logTag, orderId + " delete fail. " + result.getErrorMessage());
        }
    }

    /**
     * 상품 결제시 사용 정보를 조회한다.
     *
     * @param userId      사용자 ID
     * @param serviceZone Vaildate API 조회를 위한 Purchase API 서비스 존
     * @return the list of purchase data
     */
    public JSONArray queryPurchases(String userId, String serviceZone) {
        // Both conditions must hold, joined with AND, so rows stored for the same user under
        // another service zone are not returned.
        SqlStatement selectSqlStatement = new SqlStatement.SelectBuilder(
                TABLE_NAME + "_v17")
                .where("userId", "=", userId)
                .whereWithSeparator("serviceZone", "=", serviceZone,"AND")
                .getStatement();

        final QueryResult result = execute(selectSqlStatement);
        // A failed query returns null rather than an array, so callers must check for null before
        // reading the result.
        if (result.isSuccessful()) {
            return result.getData();
        }
        else {
            return null;
        }
    }
}
