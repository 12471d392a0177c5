package torvito.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import torvito.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class LinkTest {
    @Rule
    public ServerRule server = new ServerRule();

    /** A short link resolves to where the server redirects it; an unknown one fails. */
    @Test
    public void checkRedirectFollowsShortLink() {
        assertEquals("https://facebook.example/moojoy",
                Link.checkRedirect("https://m.facebook.example/go/facebook/").getData());
        assertFalse(Link.checkRedirect("https://m.facebook.example/go/nowhere/").isSuccess());
    }
}
