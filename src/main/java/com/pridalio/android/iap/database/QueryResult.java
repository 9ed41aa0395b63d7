package com.pridalio.android.iap.database;

import org.json.JSONArray;

/**
 * The outcome of one statement: a row id or row count, the selected rows, or an error.
 */
public class QueryResult {

    private long result;
    private JSONArray data;
    private boolean failed;
    private String errorMessage;

    public void setResult(long result) {
        this.result = result;
    }

    public void setResult(JSONArray data) {
        this.data = data;
    }

    public void setError(String errorMessage) {
        this.failed = true;
        this.errorMessage = errorMessage;
    }

    public boolean isSuccessful() {
        return !failed;
    }

    public long getResult() {
        return result;
    }

    public JSONArray getData() {
        return data;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
