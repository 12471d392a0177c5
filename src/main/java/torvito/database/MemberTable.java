/*
 * Stores one device id string paired with an integer mid as a Sugar ORM record; both fields are
 * marked not-null and are read and written through plain accessors.
 */
package torvito.database;

import com.orm.SugarRecord;
import com.orm.dsl.NotNull;

public class MemberTable extends SugarRecord {

    @NotNull
    private String deviceId;
    @NotNull
    private int mid;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

}
