package torvito.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import torvito.ServerRule;
import torvito.backend.model.Ad;
import torvito.backend.model.Cashback;
import torvito.backend.model.HistoryResponse;
import torvito.backend.model.ProfileResponse;
import torvito.backend.model.Referrer;
import torvito.backend.model.Response;
import torvito.core.Error;
import torvito.core.Result;
import torvito.database.SyncTable;

@RunWith(RobolectricTestRunner.class)
public class ProfileBackendTest {
    @Rule
    public ServerRule server = new ServerRule();

    private final ProfileBackend backend = new ProfileBackend(RuntimeEnvironment.getApplication());

    private ProfileResponse profile() {
        return (ProfileResponse) backend.fetchProfile(null).getData();
    }

    /** The daily gem raises gems once and starts the reset time the profile then shows. */
    @Test
    public void claimGemOncePerReset() {
        server.signIn("100001");
        String claimUrl = profile().profile.claim_gem;

        assertTrue(((Response) backend.submitRequest(claimUrl).getData()).success);
        assertFalse(((Response) backend.submitRequest(claimUrl).getData()).success);
        ProfileResponse after = profile();
        assertEquals("4", after.profile.gems);
        assertTrue(after.profile.gem_reset_duration > 0);
    }

    /** Cashback history: Cashback and Ad elements; completed offer apps are marked 6 in SyncTable. */
    @Test
    public void cashbackHistoryMarksCompletedApps() {
        assertEquals(Error.CUSTOM, backend.fetchHistory("cashback").getError());

        server.signIn("100001");
        HistoryResponse history = (HistoryResponse) backend.fetchHistory("cashback").getData();

        assertTrue(history.pending[0] instanceof Cashback);
        assertEquals("1700000000", ((Cashback) history.pending[0]).timestamp);
        assertTrue(history.completed[1] instanceof Ad);
        List<SyncTable> rows = SyncTable.find(SyncTable.class, "app_id = ?", "com.example.newsnow");
        assertEquals(6, rows.get(0).getStatus());
    }

    /** A pending referral's gem is claimed once, after which it is listed as completed. */
    @Test
    public void referralGemClaimedOnce() {
        server.signIn("100001");
        Referrer pending = (Referrer) ((HistoryResponse) backend.fetchHistory("referrer").getData()).pending[0];

        assertTrue(((Response) backend.submitRequest(pending.gem_url).getData()).success);
        assertFalse(((Response) backend.submitRequest(pending.gem_url).getData()).success);
        assertEquals(5, server.state().member(1001).gems);
        HistoryResponse history = (HistoryResponse) backend.fetchHistory("referrer").getData();
        assertEquals(0, history.pending.length);
        assertNull(((Referrer) history.completed[0]).gem_url);
    }

    @Test
    public void emailAndAffiliateChecked() {
        server.signIn("100002");
        assertTrue(((Response) backend.updateEmail("ben@mail.example").getData()).success);
        assertEquals("ben@mail.example", server.state().member(1002).email);
        assertFalse(((Response) backend.updateEmail("not-an-email").getData()).success);

        assertTrue(((Response) backend.fetchAffiliate("http://x.example/go/survey-hub").getData()).success);
        assertFalse(((Response) backend.fetchAffiliate("http://x.example/go/elsewhere").getData()).success);
    }
}
