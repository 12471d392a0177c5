package torvito.backend;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import torvito.ServerRule;
import torvito.backend.model.EncryptResponse;
import torvito.backend.model.PlayParamResponse;
import torvito.core.App;
import torvito.util.Utils;

@RunWith(RobolectricTestRunner.class)
public class GamesBackendTest {
    @Rule
    public ServerRule server = new ServerRule();

    /** A fresh game code gets the signed link's callback; an old one is refused. */
    @Test
    public void encryptLinkSignsFreshCode() {
        server.signIn("100001");
        PlayParamResponse params = new PlayParamResponse();
        params.t = Utils.getCurrentSeconds();
        params.v = "g7";
        String fresh = Utils.encryptParams(App.getGson().toJson(params));
        EncryptResponse ok = (EncryptResponse) new GamesBackend().encryptLink("/games/play/?id=3", fresh).getData();
        assertTrue(ok.success);
        assertTrue(ok.callback.startsWith("encryptCallback(\"/games/play/?id=3&key="));

        params.t = 1000;
        String old = Utils.encryptParams(App.getGson().toJson(params));
        assertFalse(((EncryptResponse) new GamesBackend().encryptLink("/games/play/?id=3", old).getData()).success);
    }
}
