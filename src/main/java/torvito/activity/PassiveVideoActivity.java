package torvito.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import torvito.backend.NoticeBackend;
import torvito.backend.model.NoticeResponse;
import torvito.backend.model.Response;
import torvito.common.Ad;
import torvito.core.App;
import torvito.core.BackgroundWorker;
import torvito.core.Http;
import torvito.core.Result;
import torvito.receiver.ResetVideoReceiver;
import torvito.util.SharedPreferencesUtil;

import com.google.gson.JsonSyntaxException;
import com.moo.joy.cronus.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows one rewarded video through common Ad (MoPub first, then Fyber) while videos are left
 * today ("viedo_watched_left", from the notice's video limit), then credits the watch: one video
 * fewer left, the day's reset alarm set when none are left, the server told (/video/), and the
 * profile reloaded. With no video it says so.
 */
public class PassiveVideoActivity extends AppCompatActivity implements Ad.RewardedVideoAdListener, BackgroundWorker.Callbacks {

    public static final int ONE_DAY_IN_SECONDS = 24 * 60 * 60;

    private TextView statusText;
    private SharedPreferencesUtil prefs;
    private NoticeResponse notice;
    private BackgroundWorker worker;
    private String adName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passive_video);
        statusText = (TextView) findViewById(R.id.video_status);
        prefs = new SharedPreferencesUtil(this);
        worker = new BackgroundWorker(this);

        notice = NoticeBackend.getCachedNotice();
        if (notice == null || prefs.getInt("viedo_watched_left", notice.video.limit) <= 0) {
            showNoVideo();
        } else if (notice.mopub_video != null && notice.mopub_video.enable) {
            Ad.loadMopubVideo(this, notice.mopub_video, this);
        } else {
            loadFyberVideo();
        }
    }

    private void loadFyberVideo() {
        if (notice.fyber_video != null && notice.fyber_video.enable) {
            Ad.loadFyberOffers(this, this);
        } else {
            showNoVideo();
        }
    }

    private void showNoVideo() {
        statusText.setText(R.string.passive_video_none);
    }

    @Override
    public void onAdReady() {
        Ad.showRewardedVideo(this);
    }

    @Override
    public void onAdFailed(String error, String adName) {
        // MoPub is asked first; without a MoPub video Fyber is asked once.
        if ("mopubAd".equals(adName)) {
            loadFyberVideo();
        } else {
            showNoVideo();
        }
    }

    @Override
    public void onAdClosed() {
        creditWatch("mopub");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ad.showRewardedVideo starts the Fyber video with request code 1234.
        if (requestCode == 1234) {
            if (resultCode == RESULT_OK) {
                creditWatch("fyber");
            } else {
                showNoVideo();
            }
        }
    }

    private void creditWatch(String network) {
        adName = network;
        int left = prefs.getInt("viedo_watched_left", notice.video.limit) - 1;
        prefs.putInt("viedo_watched_left", left);
        if (left <= 0) {
            scheduleVideoReset();
        }
        statusText.setText(R.string.passive_video_crediting);
        worker.execute("passive_video.credit", null, this);
    }

    /**
     * The allowance comes back a day later: ResetVideoReceiver refills it (the alarm and the time
     * TimeChangedReceiver moves when the clock is changed).
     */
    private void scheduleVideoReset() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, ONE_DAY_IN_SECONDS);
        prefs.putInt("video_set_reset_time", (int) (calendar.getTimeInMillis() / 1000));

        Intent resetIntent = new Intent(this, ResetVideoReceiver.class);
        resetIntent.putExtra("video_notified", false);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 333333, resetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    @Override
    public Result runTask(String task, Bundle params) {
        Map<String, String> map = new HashMap<>();
        map.put("network", adName);
        Result result = Http.newRequest().url("/video/").param(map).post().execute();
        if (!result.isSuccess()) {
            return result;
        }
        try {
            return new Result(null, App.getGson().fromJson((String) result.getData(), Response.class));
        } catch (JsonSyntaxException e) {
            return new Result(torvito.core.Error.DATA);
        }
    }

    @Override
    public void onTaskFinished(String task, Result result) {
        Response response = (Response) result.getData();
        statusText.setText(result.isSuccess() && response != null ? response.getMessage() : result.getMessage());
        // The main screen reloads the profile, which shows the new watched count and gems.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("profile_receiver"));
    }
}
