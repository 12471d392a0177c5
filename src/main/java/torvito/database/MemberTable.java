package torvito.database;

import com.f.a.f;
import com.f.e;

/**
 * Plain holder for a device id and an integer mid; both fields carry the same annotation.
 */
public class MemberTable extends e {

    @f
    private String deviceId;
    @f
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
