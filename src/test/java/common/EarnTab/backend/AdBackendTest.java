package common.EarnTab.backend;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import torvito.ServerRule;
import torvito.backend.model.AdsResponse;
import torvito.core.Error;

@RunWith(RobolectricTestRunner.class)
public class AdBackendTest {
    @Rule
    public ServerRule server = new ServerRule();

    /** Offers leave out the member's installed ones; signed out, the refusal's message comes back. */
    @Test
    public void offersForMember() {
        assertEquals(Error.CUSTOM, new AdBackend().getOffers().getError());

        server.signIn("100001");
        AdsResponse offers = (AdsResponse) new AdBackend().getOffers().getData();
        assertEquals(2, offers.ads.length);
        assertEquals("com.example.puzzleland", offers.ads[0].app_id);
    }

    @Test
    public void affiliates() {
        server.signIn("100001");
        AffiliatesResponse response = (AffiliatesResponse) new AdBackend().getAffiliates().getData();
        assertEquals("Survey Hub", response.affiliates[0].name);
        assertEquals("1", response.affiliates[0].id);
    }
}
