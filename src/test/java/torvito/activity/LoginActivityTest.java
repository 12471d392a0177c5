package torvito.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.accountkit.AccountKit;
import com.facebook.login.LoginManager;
import com.moo.joy.cronus.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import server.State;
import torvito.ServerRule;

import static torvito.ServerRule.await;
import torvito.backend.ProfileBackend;
import torvito.util.SharedPreferencesUtil;

/** The launcher signs members in through the stand-ins and LoginBackend. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    @After
    public void signOutStandIns() {
        LoginManager.setTestAccount(null, null, null);
        AccountKit.setTestAccount(null, null);
        ProfileActivityTest.closeScreens();
    }

    /** The launcher once its notice is loaded and the welcome page shows. */
    static LoginActivity launch() throws Exception {
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.btn_fb) != null;
            }
        });
        return activity;
    }

    static Intent nextStarted(final LoginActivity activity) throws Exception {
        final Intent[] next = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (next[0] == null) {
                    next[0] = shadowOf(activity).getNextStartedActivity();
                }
                return next[0] != null;
            }
        });
        return next[0];
    }

    private static void submitCode(LoginActivity activity, String code) {
        activity.findViewById(R.id.invite_link).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.invitation_code_input)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** An invited new account signs up with Facebook and lands on the main screen with its coins. */
    @Test
    public void invitedFacebookAccountSignsUpAndLandsOnProfile() throws Exception {
        LoginManager.setTestAccount("300001", "Cara Tan", "cara@example.com");
        final LoginActivity activity = launch();

        submitCode(activity, "ANA100");
        final TextView title = (TextView) activity.findViewById(R.id.title);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return title.getText().toString().startsWith("Ana Lim invited you");
            }
        });

        activity.findViewById(R.id.btn_fb).performClick();
        Intent next = nextStarted(activity);
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        State.Member member = server.state().memberBySid("300001");
        assertEquals(1001, member.referrer);
        assertTrue(new SharedPreferencesUtil(activity).getBoolean("loginActivity.registered", false));

        ProfileActivityTest.start(next);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ProfileBackend.hasProfile();
            }
        });
        assertEquals("500", ProfileBackend.loadProfile().profile.coin);

        // Signed in now: the launcher goes straight to the main screen.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(ProfileActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** A known member signs in with the mobile number and no new account is made. */
    @Test
    public void knownMemberSignsInByMobileNumber() throws Exception {
        AccountKit.setTestAccount("100001", "+60123456789");
        int members = server.state().members.size();
        LoginActivity activity = launch();

        activity.findViewById(R.id.btn_mobile_number).performClick();

        assertEquals(ProfileActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals(members, server.state().members.size());
        assertFalse(new SharedPreferencesUtil(activity).getBoolean("loginActivity.registered", false));
    }

    /** A bad invitation code shows the server's message; a cancelled sign-in stays on the page. */
    @Test
    public void badCodeShowsServerMessageAndCancelStays() throws Exception {
        LoginActivity activity = launch();

        submitCode(activity, "NOPE");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Unknown invitation code".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        activity.findViewById(R.id.btn_fb).performClick();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
