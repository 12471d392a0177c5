package torvito.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.moo.joy.cronus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogTemplateTest {
    private final List<String> callbacks = new ArrayList<>();
    private AppCompatActivity activity;

    private View show(String json) {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("dialog_data", json);
        DialogTemplate dialog = DialogTemplate.newInstance(args, new DialogTemplate.Listener() {
            @Override
            public void onCallback(String callback) {
                callbacks.add(callback);
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "template");
        activity.getSupportFragmentManager().executePendingTransactions();
        return dialog.getView();
    }

    @Test
    public void showsTitleRowsAndButtonsAndRunsTheCallback() {
        View view = show("{\"title\":\"Weekly bonus\",\"list\":[\"Open the app\",\"Claim your gems\"],"
                + "\"buttons\":[{\"name\":\"Go\",\"callback\":\"startBonus()\"}]}");
        assertEquals("Weekly bonus", ((TextView) view.findViewById(R.id.title)).getText().toString());
        TableLayout list = (TableLayout) view.findViewById(R.id.list);
        assertEquals(2, list.getChildCount());
        assertEquals("2", ((TextView) list.getChildAt(1).findViewById(R.id.number)).getText().toString());
        ViewGroup buttons = (ViewGroup) view.findViewById(R.id.buttons);
        assertEquals("Go", ((TextView) buttons.getChildAt(0)).getText().toString());
        buttons.getChildAt(0).performClick();
        assertEquals("startBonus()", callbacks.get(0));
    }

    @Test
    public void shareButtonSharesItsMessageAndNoButtonsGiveOk() {
        View view = show("{\"title\":\"Invite\",\"buttons\":[{\"name\":\"Share\",\"type\":\"share\",\"message\":\"Join me\"}]}");
        ((ViewGroup) view.findViewById(R.id.buttons)).getChildAt(0).performClick();
        Intent shared = shadowOf(activity).getNextStartedActivity();
        if (Intent.ACTION_CHOOSER.equals(shared.getAction())) {
            shared = shared.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        assertEquals("Join me", shared.getStringExtra(Intent.EXTRA_TEXT));

        ViewGroup buttons = (ViewGroup) show("{\"title\":\"Notice\"}").findViewById(R.id.buttons);
        assertEquals(activity.getString(R.string.ok), ((TextView) buttons.getChildAt(0)).getText().toString());
    }

    @Test
    public void aButtonWithNoCallbackAndNoTypeOnlyDismisses() {
        View view = show("{\"title\":\"Notice\",\"buttons\":[{\"name\":\"Later\"}]}");
        ((ViewGroup) view.findViewById(R.id.buttons)).getChildAt(0).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("template"));
        assertTrue(callbacks.isEmpty());
    }
}
