package torvito.database;

import com.orm.SugarRecord;

/**
 * An offer's app and its install status (column app_id, status).
 */
public class SyncTable extends SugarRecord {
    private String appId;
    private int status;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
