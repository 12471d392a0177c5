package moo.locker.common;

import static torvito.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import moo.locker.backend.model.Ad;
import moo.locker.service.HeadRequestService;
import moo.locker.util.DeviceInfo;
import torvito.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class ClickTrackerTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void opensTheTrackingUrlWithFreshParametersAndSendsItsHeadRequest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server.signIn("100001");
        String base = server.server().getUrl();
        String link = base + "/track/ad-1?icid=0123456789abcdef0123456789abcdef&sub=7";

        ClickTracker.openTrackingUrl(app, new Ad(), link, false);
        String params = "icid=" + DeviceInfo.getIcid() + "&app_type=moojoy&dst=1&adid=" + DeviceInfo.getAdId();
        assertEquals(base + "/track/ad-1?sub=7&" + params, shadowOf(app).getNextStartedActivity().getDataString());
        Intent head = shadowOf(app).getNextStartedService();
        assertEquals(link, head.getStringExtra("tracking_url"));

        Robolectric.buildService(HeadRequestService.class, head).create().startCommand(0, 1);
        final JsonObject offer = server.state().offer("ad-1");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return offer.has("clicks") && offer.get("clicks").getAsInt() == 1;
            }
        });
        assertEquals(1, server.state().member(1001).clicks);

        ClickTracker.openTrackingUrl(app, new Ad(), base + "/track/ad-2", false);
        assertEquals(base + "/track/ad-2?" + params, shadowOf(app).getNextStartedActivity().getDataString());
    }
}
