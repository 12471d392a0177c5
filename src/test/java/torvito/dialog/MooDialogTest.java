package torvito.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.moo.joy.cronus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import torvito.util.SharedPreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class MooDialogTest {
    private final List<String> calls = new ArrayList<>();
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    private final MooDialog.Listener listener = new MooDialog.Listener() {
        @Override
        public void onDismissed() {
            calls.add("dismissed");
        }

        @Override
        public void onConfirm(String input) {
            calls.add(input);
        }
    };

    private View show(Bundle args) {
        MooDialog dialog = MooDialog.newInstance(listener, args);
        dialog.show(activity.getSupportFragmentManager(), args.getString("dialog_type"));
        activity.getSupportFragmentManager().executePendingTransactions();
        return dialog.getView();
    }

    private static Bundle args(String type) {
        Bundle args = new Bundle();
        args.putString("dialog_type", type);
        return args;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void eachTypeShowsItsTextsAndItsButtonConfirmsTheType() {
        // type -> the title string its layout shows
        Object[][] types = {
                {"dialog_install", R.string.dialog_install_title},
                {"dialog_gem", R.string.daily_gem_title},
                {"dialog_cashback", R.string.cashback_dialog_title},
                {"dialog_no_app_offer", R.string.no_app_dialog_title},
                {"dialog_double_coin", R.string.double_coin_dialog_title},
                {"dialog_gigs", R.string.gigs_dialog_title},
                {"dialog_ticket_on_boarding", R.string.lucky_onboarding_title},
                {"dialog_ticket_purchase_bonus", R.string.dialog_purchase_bonus_title},
                {"dialog_ticket_win", R.string.lucky_draw_win_title},
                {"dialog_skip_ad", R.string.skip_ad_title},
        };
        for (Object[] type : types) {
            calls.clear();
            View view = show(args((String) type[0]));
            assertEquals(activity.getString((Integer) type[1]), text(view, R.id.title));
            view.findViewById(R.id.positive_button).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(Arrays.asList(type[0], "dismissed"), calls);
            assertTrue(new SharedPreferencesUtil(activity).getBoolean((String) type[0], false));
        }
    }

    @Test
    public void argumentTextsFillTheirDialogs() {
        View gem = show(withBoolean(args("dialog_gem"), "dialog_gem_ready", false));
        assertEquals(activity.getString(R.string.daily_gem_dialog_not_ready_content), text(gem, R.id.content));
        assertEquals(View.GONE, gem.findViewById(R.id.positive_button).getVisibility());

        Bundle win = args("dialog_ticket_win");
        win.putString("dialog_content", "a phone");
        assertEquals("Congratulations! You won a phone.", text(show(win), R.id.content));

        // The affiliate title is kept when no dialog_title is given.
        Bundle affiliate = args("dialog_affiliate");
        affiliate.putString("dialog_affiliate_title", "Shop deal");
        affiliate.putStringArrayList("dialog_affiliate_content", new ArrayList<>(Arrays.asList("Buy once", "Get 5%")));
        View view = show(affiliate);
        assertEquals("Shop deal", text(view, R.id.title));
        assertEquals(2, ((TableLayout) view.findViewById(R.id.content_layout)).getChildCount());
    }

    @Test
    public void thirdPartyDontShowStoresItsOwnKeyAndSkipAdCancelOnlyDismisses() {
        Bundle thirdParty = args("dialog_third_party_peanutlabs");
        thirdParty.putString("dialog_title", "Peanut Labs");
        View view = show(thirdParty);
        assertEquals("Peanut Labs", text(view, R.id.title));
        view.findViewById(R.id.dont_show).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("dialog_third_party", "dismissed"), calls);
        assertTrue(new SharedPreferencesUtil(activity).getBoolean("dialog_third_party_peanutlabs", false));

        calls.clear();
        show(args("dialog_skip_ad")).findViewById(R.id.cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("dismissed"), calls);
    }

    /** A third-party dialog recreated with its activity has no listener; "don't show" still stores and closes. */
    @Test
    public void recreatedThirdPartyDialogDontShowStoresItsKeyAndCloses() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        MooDialog.newInstance(listener, args("dialog_third_party_gigs"))
                .show(controller.get().getSupportFragmentManager(), "third");
        controller.recreate();
        MooDialog restored = (MooDialog) controller.get().getSupportFragmentManager().findFragmentByTag("third");
        restored.getView().findViewById(R.id.dont_show).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(new SharedPreferencesUtil(activity).getBoolean("dialog_third_party_gigs", false));
        assertTrue(restored.isRemoving() || !restored.isAdded());
    }

    @Test
    public void ticketCountIsClampedToCoinsAndConfirmedAsDigits() {
        Bundle ticket = args("dialog_ticket");
        ticket.putInt("lucky_draw_user_coin", 750);
        ticket.putInt("lucky_draw_ticket_left", 5);
        ticket.putInt("lucky_draw_cost_per_ticket", 100);
        ticket.putInt("lucky_draw_total_ticket", 40);
        View view = show(ticket);
        view.findViewById(R.id.ticket_10).performClick();
        // 750 coins pay for 7 tickets, and only 5 are left.
        assertEquals("5", text(view, R.id.ticketAdded));
        assertEquals("500", text(view, R.id.totalTicketCoin));
        assertEquals("12.50%", text(view, R.id.ticket_winning_percentage));
        view.findViewById(R.id.positive_button).performClick();
        assertEquals("5", calls.get(0));
    }

    private View showTicket(int coin, int left) {
        Bundle ticket = args("dialog_ticket");
        ticket.putInt("lucky_draw_user_coin", coin);
        ticket.putInt("lucky_draw_ticket_left", left);
        ticket.putInt("lucky_draw_cost_per_ticket", 100);
        ticket.putInt("lucky_draw_total_ticket", 40);
        return show(ticket);
    }

    @Test
    public void addAndPresetsStayAtZeroWhenNoTicketIsAllowedAndAClearedCountAddsFromZero() {
        // 50 coins pay for no ticket; a sold-out draw has none left.
        for (View view : Arrays.asList(showTicket(50, 5), showTicket(750, 0))) {
            view.findViewById(R.id.add).performClick();
            view.findViewById(R.id.ticket_5).performClick();
            assertEquals("0", text(view, R.id.ticketAdded));
        }

        View view = showTicket(750, 5);
        ((EditText) view.findViewById(R.id.ticketAdded)).setText("");
        view.findViewById(R.id.subtract).performClick();
        assertEquals("", text(view, R.id.ticketAdded));
        view.findViewById(R.id.add).performClick();
        assertEquals("1", text(view, R.id.ticketAdded));
    }

    @Test
    public void aLargeTypedCountIsClampedToWhatTheCoinsPayFor() {
        View view = showTicket(250, 5);
        EditText input = (EditText) view.findViewById(R.id.ticketAdded);
        for (String typed : Arrays.asList("42949673", "123456789012")) {
            input.setText(typed);
            assertEquals("2", text(view, R.id.ticketAdded));
            assertEquals("200", text(view, R.id.totalTicketCoin));
        }
    }

    private static Bundle withBoolean(Bundle args, String key, boolean value) {
        args.putBoolean(key, value);
        return args;
    }
}
