package moo.locker.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import moo.locker.R;

@RunWith(RobolectricTestRunner.class)
public class MigrateDialogTest {
    private final List<String> calls = new ArrayList<>();

    private final MigrateDialog.MigrateListener listener = new MigrateDialog.MigrateListener() {
        @Override
        public void onClose(boolean needContact) {
            calls.add("close:" + needContact);
        }

        @Override
        public void onCancel() {
            calls.add("cancel");
        }

        @Override
        public void onUpgrade() {
            calls.add("upgrade");
        }

        @Override
        public void onDestroyed() {
            calls.add("destroyed");
        }
    };

    @Test
    public void buttonsAndContactLinkReportToTheListener() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putBoolean(MigrateDialog.DIALOG_TYPE_KEY, true);
        MigrateDialog dialog = MigrateDialog.newInstance(listener, args);
        dialog.show(activity.getSupportFragmentManager(), "migrate");
        shadowOf(Looper.getMainLooper()).idle();
        View view = dialog.getView();
        TextView content = (TextView) view.findViewById(R.id.migrate_content);
        assertTrue(content.getText().toString().startsWith(activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString().toUpperCase()));

        dialog.bindContent(false, "Move++ to the new app.", listener);
        assertEquals(View.VISIBLE, view.findViewById(R.id.cancel).getVisibility());
        assertEquals(activity.getString(R.string.no_thanks), ((Button) view.findViewById(R.id.cancel)).getText().toString());
        view.findViewById(R.id.upgrade).performClick();
        view.findViewById(R.id.cancel).performClick();
        view.findViewById(R.id.close).performClick();
        Spanned text = (Spanned) content.getText();
        assertTrue(text.toString().startsWith("Move+ to the new app."));
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(content);

        dialog.bindContent(true, "Move now.", listener);
        assertEquals(View.GONE, view.findViewById(R.id.cancel).getVisibility());
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[upgrade, cancel, close:false, close:true, destroyed]", calls.toString());
    }
}
