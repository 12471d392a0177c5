package app.utility;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    private final List<Location> found = new ArrayList<>();
    private Application app;
    private LocationManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(NETWORK_PROVIDER, true);
    }

    private static Location fix(String provider, long time) {
        Location location = new Location(provider);
        location.setLatitude(1.5);
        location.setTime(time);
        return location;
    }

    @Test
    public void deliversTheFirstFixOnceAndDropsTheTimeOut() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        assertTrue(new LocationHelper().requestLocation(app, found::add));
        shadowOf(manager).simulateLocation(fix(GPS_PROVIDER, 5));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(1, found.size());
        assertEquals(5, found.get(0).getTime());
    }

    @Test
    public void afterTheTimeOutSendsTheNewerLastKnownFixOrNull() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        assertTrue(new LocationHelper().requestLocation(app, found::add));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertNull(found.get(0));

        Location network = fix(NETWORK_PROVIDER, 2000);
        shadowOf(manager).setLastKnownLocation(GPS_PROVIDER, fix(GPS_PROVIDER, 1000));
        shadowOf(manager).setLastKnownLocation(NETWORK_PROVIDER, network);
        assertTrue(new LocationHelper().requestLocation(app, found::add));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(network.getTime(), found.get(1).getTime());
    }

    @Test
    public void withoutPermissionRequestsNoUpdates() {
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        assertFalse(new LocationHelper().requestLocation(app, found::add));
        shadowOf(manager).simulateLocation(fix(GPS_PROVIDER, 5));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertTrue(found.isEmpty());
    }
}
