package torvito.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import common.EarnTab.backend.AdBackend;
import torvito.ServerRule;
import torvito.backend.model.Ad;
import torvito.backend.model.AdsResponse;
import torvito.core.Error;
import torvito.database.SyncTable;

@RunWith(RobolectricTestRunner.class)
public class InstalledBackendTest {
    @Rule
    public ServerRule server = new ServerRule();

    /** A started install is tracked once, leaves the offers and shows as pending (status 4). */
    @Test
    public void startedInstallIsPending() {
        server.signIn("100002");
        Ad ad = ((AdsResponse) new AdBackend().getOffers().getData()).ads[1];

        assertTrue(InstalledBackend.getItem(ad, RuntimeEnvironment.getApplication()).isSuccess());
        assertEquals(Error.CUSTOM, InstalledBackend.getItem(ad, RuntimeEnvironment.getApplication()).getError());
        assertEquals(2, ((AdsResponse) new AdBackend().getOffers().getData()).ads.length);

        new ProfileBackend(RuntimeEnvironment.getApplication()).fetchHistory("cashback");
        assertEquals(4, SyncTable.find(SyncTable.class, "app_id = ?", ad.app_id).get(0).getStatus());
    }
}
