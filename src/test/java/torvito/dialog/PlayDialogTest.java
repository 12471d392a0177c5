package torvito.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.moo.joy.cronus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import torvito.activity.PassiveVideoActivity;
import torvito.activity.WebviewActivity;
import torvito.core.Config;

@RunWith(RobolectricTestRunner.class)
public class PlayDialogTest {
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    private View show() {
        PlayDialog dialog = PlayDialog.newInstance(null);
        dialog.show(activity.getSupportFragmentManager(), "play");
        activity.getSupportFragmentManager().executePendingTransactions();
        return dialog.getView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @After
    public void useUpTheVideo() {
        MoPubRewardedVideos.showRewardedVideo(Config.adKey);
    }

    @Test
    public void withoutAVideoItShowsTheLearnTexts() {
        View view = show();
        assertEquals(activity.getString(R.string.play_dialog_title), text(view, R.id.title));
        view.findViewById(R.id.learn_button).performClick();
        Intent learn = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), learn.getComponent().getClassName());
        assertEquals("other_page", learn.getStringExtra("webview.type.page"));
    }

    @Test
    public void aReadyVideoAndACachedNoticeShowTheVideoTexts() {
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("update_response", "{\"video\":{\"enable\":true,\"per_gem\":2,\"limit\":10}}").commit();
        MoPubRewardedVideos.setTestVideo(MoPubReward.success("gem", 2));
        MoPubRewardedVideos.loadRewardedVideo(Config.adKey, null);

        View view = show();
        assertEquals(activity.getString(R.string.video_dialog_title), text(view, R.id.title));
        assertEquals(activity.getString(R.string.video_dialog_content, 2, 5), text(view, R.id.content));
        assertEquals(View.GONE, view.findViewById(R.id.learn_button).getVisibility());
        view.findViewById(R.id.get_button).performClick();
        assertEquals(PassiveVideoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
