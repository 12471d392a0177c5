package torvito.core;

import android.app.Application;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.onesignal.OneSignal;
import com.orm.SugarContext;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

import moo.locker.AdLauncher;
import moo.locker.receiver.LockscreenReceiver;

import torvito.backend.model.AdsResponse;
import torvito.backend.model.DialogResponse;
import torvito.backend.model.HistoryResponse;
import torvito.common.CookieImageDownloader;
import torvito.receiver.PushNotificationOpenedHandler;

public class App extends Application {

    private static App instance;
    private static Gson gson;
    private static Picasso imageLoader;
    private static Picasso imageLoaderPlain;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SugarContext.init(this);
        OneSignal.startInit(this).setNotificationOpenedHandler(new PushNotificationOpenedHandler(this)).init();
        // A lock screen saved as running shows again in a new process
        if (AdLauncher.isRunning(this)) {
            LockscreenReceiver.register(this);
        }
    }

    public static synchronized Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder()
                    .registerTypeAdapter(AdsResponse.class, new AdsResponse.Deserializer())
                    .registerTypeAdapter(DialogResponse.class, new DialogResponse.Deserializer())
                    .registerTypeAdapter(HistoryResponse.class, new HistoryResponse.Deserializer())
                    .create();
        }
        return gson;
    }

    /**
     * Image loader that sends the app's cookies (CookieImageDownloader).
     */
    public static synchronized Picasso getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new Picasso.Builder(instance)
                    .downloader(new CookieImageDownloader(instance))
                    .build();
        }
        return imageLoader;
    }

    /**
     * Image loader without cookies; it too fetches from the server setting (Http.toServerUrl).
     */
    public static synchronized Picasso getImageLoaderPlain() {
        if (imageLoaderPlain == null) {
            imageLoaderPlain = new Picasso.Builder(instance)
                    .downloader(new UrlConnectionDownloader(instance) {
                        @Override
                        protected HttpURLConnection openConnection(Uri uri) throws IOException {
                            return super.openConnection(Uri.parse(Http.toServerUrl(uri.toString()).toString()));
                        }
                    })
                    .build();
        }
        return imageLoaderPlain;
    }

    public static AdLauncher getLockerManager() {
        return AdLauncher.getInstance(instance);
    }
}
