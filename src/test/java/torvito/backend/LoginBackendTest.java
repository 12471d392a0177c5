package torvito.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.State;
import torvito.ServerRule;
import torvito.backend.model.InviteResponse;
import torvito.backend.model.LoginResponse;
import torvito.backend.model.ProfileResponse;
import torvito.backend.model.Response;
import torvito.core.Error;
import torvito.core.Result;

@RunWith(RobolectricTestRunner.class)
public class LoginBackendTest {
    @Rule
    public ServerRule server = new ServerRule();

    private static Bundle account(String id, String name, String code) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("name", name);
        bundle.putString("invitation_code", code);
        bundle.putString("from", "facebook");
        return bundle;
    }

    /** A new member signs up with an invite code, is signed in, and the referrer gets the referral. */
    @Test
    public void registerThenLoginLinksReferrer() {
        Result result = new LoginBackend().register(account("200001", "Cara Tan", "ANA100"));

        assertTrue(result.isSuccess());
        assertTrue(((LoginResponse) result.getData()).success);
        State.Member cara = server.state().memberBySid("200001");
        assertEquals(1001, cara.referrer);
        ProfileResponse profile = (ProfileResponse) new ProfileBackend(RuntimeEnvironment.getApplication()).fetchProfile(null).getData();
        assertEquals(cara.uid, profile.profile.uid);
        assertEquals("500", profile.profile.coin);
    }

    /** The server's refusals come back as data: unknown account, wrong invite code. */
    @Test
    public void unknownMemberAndWrongCodeRefused() {
        Result login = new LoginBackend().login(account("999999", null, null));
        assertTrue(login.isSuccess());
        assertFalse(((LoginResponse) login.getData()).success);

        assertFalse(((LoginResponse) new LoginBackend().register(account("200002", "Dan", "NOPE")).getData()).success);
        assertEquals(null, server.state().memberBySid("200002"));
    }

    @Test
    public void submitInviteShowsReferrerOrRefuses() {
        Bundle bundle = new Bundle();
        bundle.putString("invitation_code", "ana100");
        InviteResponse invite = (InviteResponse) new LoginBackend().submitInvite(bundle).getData();
        assertTrue(invite.success);
        assertEquals("Ana Lim", invite.fullname);
        assertEquals(500, invite.coin);

        bundle.putString("invitation_code", "XYZ");
        assertFalse(((InviteResponse) new LoginBackend().submitInvite(bundle).getData()).success);
    }

    /** loginAndVerify opens a session; logoutChecked ends it, after which a logout is refused. */
    @Test
    public void verifiedLoginThenLogout() {
        LoginBackend backend = new LoginBackend();
        assertTrue(backend.loginAndVerify(account("100002", null, null)).isSuccess());

        assertTrue(((Response) backend.logoutChecked().getData()).success);
        assertEquals(Error.DATA, backend.logoutChecked().getError());
        assertFalse(((ProfileResponse) new ProfileBackend(RuntimeEnvironment.getApplication()).fetchProfile(null).getData()).success);
    }

    @Test
    public void topTierByCountry() {
        server.state().settings.top_tier = new String[]{torvito.util.Utils.getCountryCode()};
        assertTrue(((Response) new LoginBackend().fetchTopTier().getData()).success);

        server.state().settings.top_tier = new String[0];
        assertFalse(((Response) new LoginBackend().fetchTopTier().getData()).success);
    }
}
