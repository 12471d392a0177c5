package torvito.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static torvito.ServerRule.await;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.moo.joy.cronus.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import torvito.ServerRule;
import torvito.activity.PendingActivity;
import torvito.activity.ProfileActivity;

/** The invite tab of the main screen, fed by the stand-in server (member 1001 invited Ben Ong). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class InviteTabFragmentTest {
    @Rule
    public ServerRule server = new ServerRule();

    private ActivityController<ProfileActivity> controller;
    private ProfileActivity activity;

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    static View tabView(ProfileActivity activity, Class<?> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        return null;
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    static void awaitTexts(final ProfileActivity activity, final Class<?> tab, final String... wanted) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View view = tabView(activity, tab);
                if (view == null) {
                    return false;
                }
                List<String> shown = texts(view);
                for (String text : wanted) {
                    if (!shown.contains(text)) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    private View openInviteTab() throws Exception {
        // On a device constructing the redeem tab's WebView allows CookieSyncManager.getInstance.
        CookieSyncManager.createInstance(RuntimeEnvironment.getApplication());
        server.signIn("100001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class);
        intent.putExtra("profile.viewpager.page", "invite");
        controller = Robolectric.buildActivity(ProfileActivity.class, intent).setup();
        activity = controller.get();
        awaitTexts(activity, InviteTabFragment.class, "ANA100", "Ben Ong", "Pending");
        return tabView(activity, InviteTabFragment.class);
    }

    @Test
    public void claimingAPendingReferralRaisesGemsAndMovesItToCompleted() throws Exception {
        View tab = openInviteTab();
        int gems = server.state().member(1001).gems;
        tab.findViewById(R.id.claim).performClick();

        awaitTexts(activity, InviteTabFragment.class, "Ben Ong", "Completed");
        assertEquals(gems + server.state().settings.referral_gem, server.state().member(1001).gems);
        assertTrue(texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.success_claim_gem)));
    }

    @Test
    public void shareOpensTheShareIntent() throws Exception {
        openInviteTab().findViewById(R.id.share).performClick();
        Intent shared = shadowOf(activity).getNextStartedActivity();
        if (Intent.ACTION_CHOOSER.equals(shared.getAction())) {
            shared = shared.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        assertEquals(Intent.ACTION_SEND, shared.getAction());
    }

    @Test
    public void aRecreatedPendingListClaimsThroughItsNewList() throws Exception {
        openInviteTab();
        Intent intent = new Intent(activity, PendingActivity.class).putExtra("type", 1);
        ActivityController<PendingActivity> pending = Robolectric.buildActivity(PendingActivity.class, intent).setup();
        pending.recreate();
        final PendingActivity list = pending.get();
        await(() -> texts(list.getWindow().getDecorView()).contains("Ben Ong"));

        list.findViewById(R.id.claim).performClick();
        await(() -> texts(list.getWindow().getDecorView()).contains(list.getString(R.string.success_claim_gem)));
    }
}
