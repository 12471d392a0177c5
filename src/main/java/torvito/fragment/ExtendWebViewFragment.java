/*
 * Hosts a remote page in a WebView and bridges it to native screens, dialogs, uploads, billing and
 * push tags. Loading always goes through a background notice task (tag noticeTag):
 * setupCookiesAndLoad starts it, runTask fetches or reuses the cached notice, and onTaskFinished
 * builds the App-Key/App-Hash headers and loads url, or shows the error view on failure. A
 * subclass must build a CustomWebViewClient before the lifecycle callbacks run, because its
 * constructor binds the views and the webView that onResume, onPause and reloadPage use. Page code
 * calls the CustomJavascriptInterface methods, and native code answers by loading "javascript:"
 * URLs; evaluateJavascript returns values through onJsAlert. Picker results come back in
 * onActivityResult under request code 1 (file chooser) or 2 (gallery).
 */
package torvito.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import torvito.activity.LuckyDrawActivity;
import torvito.activity.ProfileActivity;
import torvito.activity.VideoWebViewActivity;
import torvito.activity.WebviewActivity;
import torvito.backend.GamesBackend;
import torvito.backend.Link;
import torvito.backend.NoticeBackend;
import torvito.backend.ProfileBackend;
import torvito.backend.model.EncryptResponse;
import torvito.backend.model.NoticeResponse;
import torvito.backend.model.PlayParamResponse;
import torvito.backend.model.ProfileResponse;
import torvito.common.Update;
import torvito.core.App;
import torvito.core.BackgroundWorker;
import torvito.core.Config;
import torvito.core.Http;
import torvito.core.Logger;
import torvito.core.Result;
import torvito.dialog.DialogTemplate;
import torvito.dialog.MooDialog;
import torvito.dialog.PlayDialog;
import torvito.util.ResourcesUtil;
import torvito.util.SharedPreferencesUtil;
import torvito.util.Utils;

import com.billing.helper.ActivityResultHelper;
import com.billing.helper.core.exception.BillingException;
import com.moo.joy.cronus.R;
import com.onesignal.OneSignal;

import common.Youtube.ui.YoutubeActivity;

import io.intercom.android.sdk.Intercom;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.HttpUrl;

/**
 * Acts as the single listener for swipe refresh, the retry button, BackgroundWorker task results,
 * both dialog kinds and billing results, so these callbacks all share the fragment's fields
 * instead of holding state of their own.
 */
public abstract class ExtendWebViewFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener,
        BackgroundWorker.Callbacks,
        DialogTemplate.Listener,
        MooDialog.Listener,
        ActivityResultHelper.Callbacks {

    /**
     * noticeTag is the BackgroundWorker tag for the notice step and is set by the
     * CustomWebViewClient constructor; galleryCallback names the page function that receives a
     * picked image; snackBarMessage is shown once and then cleared; cameraPhotoPath holds the
     * camera target with a "file:" prefix, so Uri.parse turns it into a file URI.
     */
    private String noticeTag, cashbackUrl, cashbackTitle, iapProductId, galleryCallback, snackBarMessage, cameraPhotoPath;
    /**
     * Target page for the next notice-gated load; onTaskFinished loads it with headers, and the
     * refresh action of performClick reloads it without them.
     */
    public String url;
    private WebView webView;
    protected String title;
    /**
     * noticeLoaded becomes true after a successful notice task and load. While it is true,
     * reloadPage only calls webView.reload; loadUrl and the retry button clear it to force the
     * notice step again.
     */
    private boolean noticeLoaded, customUserAgent;
    private View errorView;
    private TextView errorLabel;
    private Button retryButton;
    private BackgroundWorker backgroundWorker;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * customLoadingDialog is opened and closed by page calls; progressDialog covers only the
     * redirect check started by callFacebook.
     */
    private ProgressDialog customLoadingDialog, progressDialog;
    /**
     * Total that the four-argument confirmTicket passes to the lucky draw dialog; the dialog key
     * is added only when the value is above zero.
     */
    protected int totalTickets;
    /**
     * Ids come from incrementAndGet, so the first one is 1. An entry stays in evalCallbacks until
     * an alert with its id arrives, and one whose alert never fires stays there.
     */
    private AtomicInteger callbackIdCounter = new AtomicInteger(0);
    private SparseArray<EvalCallback> evalCallbacks = new SparseArray<>();
    /**
     * This class only reads the flag: when it is true, onActivityCreated skips the first
     * reloadPage.
     */
    public boolean initialized;
    protected boolean paymentEnabled;
    private SharedPreferencesUtil prefs;
    private ValueCallback<Uri> uploadCallback;
    private ValueCallback<Uri[]> uploadCallbackLollipop;

    private Uri pendingUri = null;
    /**
     * Kept after the first encrypt request so that onTaskFinished and the reconnect dialog can
     * resubmit the same task without the page calling encrypt again.
     */
    private Bundle encryptBundle;
    private GamesBackend gamesBackend;
    /**
     * Empty until the notice succeeds; shouldOverrideUrlLoading then sends these headers only on
     * loads that go to the app's server.
     */
    private Map<String, String> headers = new HashMap<String, String>();

    /**
     * ticketCallback and provablyFairLink are stored by showLuckyDrawDialog and read later by
     * onConfirm when the user answers the dialog.
     */
    protected String ticketCallback, provablyFairLink, trackingUrl;
    protected TextView gemsView, coinView;
    private AlertDialog retryDialog;
    /**
     * Counts consecutive encrypt failures; it selects the reconnect dialog style and is reset on
     * success or by the Retry button.
     */
    private int retryCount = 0;
    /**
     * False from onPageStarted until onPageFinished; the confirmTicket bridge calls are ignored
     * while it is false.
     */
    protected boolean pageLoaded;

    /**
     * Registered in onResume and removed in onPause, so a script broadcast under
     * "extendWebViewFragment_callback_receiver" runs in the page only while this fragment is
     * resumed.
     */
    private BroadcastReceiver callbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (webView != null) {
                // Posting queues the javascript: load on the WebView's own thread rather than
                // running it inside the broadcast dispatch.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:" + intent.getStringExtra("extendWebViewFragment_js_callback"));
                    }
                });
            }
        }
    };

    // One-shot receiver registered from the page; unregisters itself after the first call, or at destroy
    BroadcastReceiver callbackListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null) {
                // The extra carries the script text that triggerCallbackListener sent, so the page
                // that registered the listener runs code supplied by another page.
                webView.loadUrl("javascript:" + intent.getStringExtra("callback_param"));
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads one-time options from the fragment arguments before any view or WebView exists.
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("snack_bar_message")) {
                this.snackBarMessage = bundle.getString("snack_bar_message");
                // The arguments bundle survives when the fragment is recreated, so removing the
                // key keeps the snackbar from showing a second time.
                bundle.remove("snack_bar_message");
            }

            if (bundle.containsKey("is_webview_custom_ua")) {
                // Read later by the CustomWebViewClient constructor, which means that client has
                // to be built after onCreate for the flag to apply.
                this.customUserAgent = bundle.getBoolean("is_webview_custom_ua");
            }

            if (bundle.containsKey("extendWebViewFragment.title")) {
                this.title = bundle.getString("extendWebViewFragment.title");
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() != null) { backgroundWorker = new BackgroundWorker(getActivity()); }
        //Game backend connection
        gamesBackend = (GamesBackend) backgroundWorker.getBackend("games.backend");
        if (gamesBackend == null) {
            gamesBackend = new GamesBackend();
            backgroundWorker.putBackend("games.backend", gamesBackend);
        }
        // reloadPage with noticeLoaded still false goes to setupCookiesAndLoad, which starts the
        // first notice-gated load.
        if (!initialized) {
            reloadPage();
        }
    }

    /**
     * Gets the size through the content resolver's descriptor. Integer division rounds down, so
     * 1536 bytes gives 1.0 and 1023 bytes gives 0.0; an IOException also gives 0.
     */
    private double fileSizeKb(Uri uri) {
        // Read through the content resolver: a content URI's path is no file path
        try {
            AssetFileDescriptor descriptor = getContext().getContentResolver().openAssetFileDescriptor(uri, "r");
            long length = descriptor.getLength();
            descriptor.close();
            return length / 1024L;
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Matches host and port but not scheme or path. HttpUrl fills in default ports, so an http
     * link to the same host as an https server URL compares 80 with 443 and returns false; a link
     * HttpUrl cannot parse also returns false.
     */
    private static boolean isServerUrl(String url) {
        HttpUrl link = HttpUrl.parse(url);
        HttpUrl server = HttpUrl.get(Http.getServerUrl());
        return link != null && link.host().equals(server.host()) && link.port() == server.port();
    }

    /**
     * Carries two jobs: the alert-based return channel for evaluateJavascript and the image
     * chooser for page file inputs.
     */
    public class CustomWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Example: "7|a|b" splits into ["7","a","b"], so callback 7 receives "a|b" rebuilt
            // with the pipes. String.split drops trailing empty parts, so "7|" gives ["7"] and the
            // callback receives "".
            String[] parts = message.split("\\|");
            // Only the app's own "id|value" alerts (from evaluateJavascript) are answered here
            if (message.indexOf('|') < 0 || !parts[0].matches("\\d+")) {
                // Ordinary page alerts, with no pipe or with a non-numeric prefix, keep the
                // default alert handling.
                return super.onJsAlert(view, url, message, result);
            }
            // Confirming lets the page's alert() return at once without showing a dialog; an id
            // with no waiting callback is still confirmed and consumed silently.
            result.confirm();
            int callbackId = Integer.parseInt(parts[0]);
            EvalCallback evalCallback = evalCallbacks.get(callbackId);
            if (evalCallback != null) {
                evalCallbacks.remove(callbackId);
                StringBuilder value = new StringBuilder();
                for (int i = 1; i < parts.length; i++) {
                    if (i > 1) {
                        value.append("|");
                    }
                    value.append(parts[i]);
                }
                evalCallback.onResult(value.toString());
            }
            return true;
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

            if (uploadCallbackLollipop != null) {
                // A callback still pending from an earlier chooser is answered with null before it
                // is replaced, so that earlier request is closed.
                uploadCallbackLollipop.onReceiveValue(null);
            }

            uploadCallbackLollipop = filePathCallback;
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            if (takePictureIntent.resolveActivity(getContext().getPackageManager()) != null) {

                File photoFile = null;
                try {

                    photoFile = createImageFile();
                    takePictureIntent.putExtra("PhotoPath", cameraPhotoPath);

                } catch (IOException ex) {
                }

                // Without a target file the camera option is dropped, and the chooser offers only
                // the gallery.
                if (photoFile != null) {

                    cameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                    Uri photoUri = Uri.fromFile(photoFile);


                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                } else {
                    takePictureIntent = null;
                }
            }

            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("image/*");

            Intent[] intentArray;
            if (takePictureIntent != null) {
                intentArray = new Intent[]{takePictureIntent};
            } else {
                intentArray = new Intent[0];
            }

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            // Code 1 sends the result to the file-chooser branch of onActivityResult.
            startActivityForResult(chooserIntent, 1);

            return true;
        }


    }

    /**
     * Compresses to JPEG at quality 70 and returns the bytes as Base64 text with the DEFAULT flag;
     * openGallery's result path sends this text to the page.
     */
    public String encodeBitmapToBase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 70, baos);
        byte[] bytes = baos.toByteArray();
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Code 2 is the gallery picker started by openGallery and is checked before the SDK
        // branches. A cancelled or failed pick with code 2 falls into the later branches, which
        // pass it to super because it is not code 1.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {

            Uri tempUri = data.getData();
            String filePath = tempUri.getPath();
            String[] fileNameArray = filePath.split("/");
            // The last path segment is used only in the debug logs.
            String fileName = fileNameArray[fileNameArray.length - 1];

            if (swipeRefreshLayout != null) {
                // The spinner stays on until the page calls onUploadComplete, or until a read
                // failure below stops it.
                swipeRefreshLayout.setRefreshing(true);
            }

            Logger.debug("3");
            Logger.debug("image sizwe:" + fileSizeKb(tempUri));

            Bitmap bitmap = null;

            try {

                InputStream imageStream = getContext().getContentResolver().openInputStream(tempUri);
                bitmap = BitmapFactory.decodeStream(imageStream);
                imageStream.close();

                Logger.debug("mKitKatUploadFileCallback:" + fileName);
                Logger.debug("tempUri:" + filePath);

                String encodedBmp = encodeBitmapToBase64(bitmap);

                Logger.debug("encodedImage:");

                // Calls the page function with the image text and the size in KB. fileSizeKb
                // returns a double, so a callback named "onImage" gets a call like
                // onImage("<base64>",512.0).
                webView.loadUrl("javascript:" + galleryCallback + "(\"" + encodedBmp + "\"," + fileSizeKb(tempUri) + ")");

            } catch (IOException e) {
                e.printStackTrace();
                if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
            }

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Only the chooser's code 1 with a pending callback is handled; anything else goes to
            // the default handler.
            if (requestCode != 1 || uploadCallbackLollipop == null) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }

            Uri[] results = null;

            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {

                // If there is not data, then we may have taken a photo

                boolean noData;

                // With RESULT_OK and no result intent, the camera wrote straight to
                // cameraPhotoPath, so that path becomes the result.
                noData = data == null;

                Logger.debug("data == null:" + noData);

                if (noData) {

                    Logger.debug("mCameraPhotoPath:" + cameraPhotoPath);

                    if (cameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(cameraPhotoPath)};
                    }

                } else {

                    Logger.debug("Document:" + data.getDataString());

                    String dataString = data.getDataString();
                    if (dataString == null) {
                        // A result intent without a data string is also treated as a camera
                        // capture.
                        dataString = cameraPhotoPath;
                    }

                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }

            // The callback is answered even when results is null (cancel or no path) and is then
            // cleared, so onShowFileChooser sees no stale callback next time.
            uploadCallbackLollipop.onReceiveValue(results);
            uploadCallbackLollipop = null;

        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            if (requestCode != 1 || uploadCallback == null) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }

            if (requestCode == 1) {
                if (null == uploadCallback) return;
                Uri result = null;

                try {
                    if (resultCode == Activity.RESULT_OK) {

                        // With no result intent the answer falls back to pendingUri.
                        result = data == null ? pendingUri : data.getData();

                    }

                } catch (Exception e) {

                    Toast.makeText(getContext(), "activity :" + e, Toast.LENGTH_LONG).show();

                }

                // As on newer releases, the callback is answered and cleared even when the result
                // is null.
                uploadCallback.onReceiveValue(result);
                uploadCallback = null;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are attached on resume and detached on pause, so swipe refresh and retry act
        // only while the fragment is in the foreground; swipeRefreshLayout and retryButton must
        // already be bound by CustomWebViewClient.
        swipeRefreshLayout.setOnRefreshListener(this);
        retryButton.setOnClickListener(this);
        if (snackBarMessage != null) {
            // A message passed in the arguments (for example by openUrl) appears once and is then
            // cleared.
            Utils.showSnackbar(snackBarMessage, getActivity());
            snackBarMessage = null;
        }

        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(callbackReceiver, new IntentFilter("extendWebViewFragment_callback_receiver"));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        swipeRefreshLayout.setOnRefreshListener(null);
        retryButton.setOnClickListener(null);
        // Relies on the CookieSyncManager instance that setupCookiesAndLoad creates.
        CookieSyncManager.getInstance().stopSync();
        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(callbackReceiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is torn down through Utils, and the billing helper set up by iap() is
        // released with it.
        Utils.destroyWebView(webView);
        ActivityResultHelper.release();
        if (getContext() != null) {
            // Removes the one-shot listener in case the page registered it and the matching
            // trigger never arrived.
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(callbackListener);
        }

    }

    /**
     * Routes the answer from MooDialog or DialogTemplate by key. Named keys open fixed pages; any
     * other key is passed to ticketCallback unquoted, so the key "3" runs ticketCallback(3), and a
     * key must therefore be valid as a JavaScript expression.
     */
    @Override
    public void onConfirm(String key) {
        if (key.equalsIgnoreCase("dialog_gem") && getContext() != null) {
            Update.openUrl(getContext(), "http://short.example/joy");
        } else if (key.equalsIgnoreCase("dialog_cashback")) {
            Intent intent = new Intent(getContext(), WebviewActivity.class);
            intent.putExtra("webview.type.page", "cashback_page");
            // cashbackUrl and cashbackTitle were stored by openUrl just before it showed the
            // cashback dialog.
            intent.putExtra("url", cashbackUrl);
            intent.putExtra("title", cashbackTitle);
            startActivity(intent);
        } else if (key.equals("dialog_ticket_win") && trackingUrl != null) {
            Intent intent = new Intent(getContext(), WebviewActivity.class);
            intent.putExtra("webview.type.page", "redeem.type.page");
            intent.putExtra("tracking_url", trackingUrl);
            // The current activity is finished before the redeem page starts, so Back from that
            // page does not return here.
            if (getActivity() != null) { getActivity().finish(); }
            startActivity(intent);


        } else if (key.equals("dialog_ticket") && provablyFairLink != null) {
            Intent intent = new Intent(getContext(), WebviewActivity.class);
            intent.putExtra("webview.type.page", "lucky_draw_page");
            intent.putExtra("lucky_draw_link", provablyFairLink);
            startActivity(intent);
        } else if (ticketCallback != null) {
            webView.loadUrl("javascript:" + ticketCallback + "(" + key + ")");
        }
    }

    @Override
    public void onPaymentSignature(String signature, String payload) {
        // Passes both strings to the page's validateSignature inside single quotes.
        webView.loadUrl("javascript:validateSignature('" + signature + "', '" + payload + "')");
    }

    @Override
    public void onPaymentFailed(String message) {
        // Shows a fixed long snackbar; the message argument is not displayed.
        Utils.showSnackbar("Payment failed", getActivity(), Snackbar.LENGTH_LONG);
    }

    @Override
    public void startPayment() {
        try {
            // Buys the product id stored by iap(); a BillingException is sent to onPaymentFailed.
            ActivityResultHelper.purchase(getActivity(), iapProductId);
        } catch (BillingException e) {
            onPaymentFailed(e.getMessage());
        }
    }

    /**
     * Receives the value evaluateJavascript read; the script's result reaches it as a string
     * because it is concatenated into the alert text.
     */
    public interface EvalCallback {
        void onResult(String value);
    }

    @Override
    public void onCallback(final String script) {
        if (webView != null) {
            // Nothing happens before CustomWebViewClient binds webView; otherwise the script is
            // queued on the WebView's thread.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:" + script);
                }
            });
        }


    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.retry) {
            // Clearing the flag makes reloadPage run the notice task again instead of just
            // reloading the current page.
            noticeLoaded = false;
            reloadPage();
        }
    }

    public abstract class CustomJavascriptInterface {

        /**
         * One-shot flag: the custom-UA calls set it, and the next intent built by performClick or
         * openUrl takes it as "is_webview_custom_ua", which onCreate of the opened fragment reads.
         */
        private boolean customUaRequested = false;

        protected CustomJavascriptInterface() {
        }

        @JavascriptInterface
        public void performClick(String action, String url) {
            Logger.debug("performClick:" + action + ", " + url);

            Intent intent = null;
            // Recognised actions open fixed screens; any other action is treated as a page title,
            // so performClick("Offers", link) becomes openUrl(link, "Offers").
            switch (action) {
                case "share":
                    ProfileResponse profile = ProfileBackend.loadProfile();
                    if (profile != null) {
                        Utils.shareProfile(getContext(), profile);
                    }
                    break;
                case "redeem":
                    intent = new Intent(getContext(), WebviewActivity.class);
                    intent.putExtra("webview.type.page", "redeem.type.page");
                    intent.putExtra("tracking_url", url);
                    break;
                case "refresh":
                    SharedPreferencesUtil prefs = new SharedPreferencesUtil(getContext());
                    // The gem dialog is offered until the "dialog_gem" preference is set. When the
                    // cached notice turns off the daily gem, the dialog gets
                    // dialog_gem_ready=false.
                    if (!prefs.getBoolean("dialog_gem", false)) {
                        Bundle args = new Bundle();
                        NoticeResponse notice = NoticeBackend.getCachedNotice();
                        if (notice != null) {
                            if (!notice.allow_daily_gem) {
                                args.putBoolean("dialog_gem_ready", false);
                            }
                        }
                        args.putString("dialog_type", "dialog_gem");
                        MooDialog.newInstance(ExtendWebViewFragment.this, args)
                                .show(getActivity().getSupportFragmentManager(), "gem_dialog");
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(ExtendWebViewFragment.this.url);
                            ((ProfileActivity) getActivity()).reloadProfile();
                        }
                    });
                    break;
                case "luckyDraw":
                    intent = new Intent(getContext(), WebviewActivity.class);
                    intent.putExtra("webview.type.page", "lucky_draw_page");
                    intent.putExtra("lucky_draw_link", url);
                    break;
                default:
                    openUrl(url, action);
                    break;
            }
            if (intent != null) {
                if (customUaRequested) {
                    customUaRequested = false;
                    intent.putExtra("is_webview_custom_ua", true);
                }
                startActivity(intent);
            }
        }

        @JavascriptInterface
        public void noGem(int type){
            // Acts only for type 0 in the MOOJOY flavour with an attached activity;
            // Config.isUploadHub picks the staging or production portal links.
            if (type == 0 && Config.IS_MOOJOY && getActivity() != null) {
                ProfileResponse profile = ProfileBackend.loadProfile();
                if (profile != null) {
                    int coinNum = 0;
                    try {
                         // The UK number format reads the grouped text that updateGem stores, so
                         // "1,250" parses to 1250. A ParseException leaves the count at 0, and
                         // that leads to the PlayDialog.
                         coinNum = NumberFormat.getNumberInstance(Locale.UK).parse(profile.profile.coin).intValue();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    String url = "";
                    // 1000 coins or more opens cash-out and 100 to 999 opens the lucky draw. Below
                    // 100, or with no cached profile, execution reaches PlayDialog. The two titles
                    // are the strings that openUrl turns into a snackbar message.
                    if (coinNum >= 1000) {
                        url = Config.isUploadHub() ? "http://www.staging.example/portal/cashout/?ty=moolocker&cty=moojoy_gem&shw=options" : "http://app.portal.example/cashout/?ty=moolocker&cty=moojoy_gem&shw=options";
                        openUrl(url, ResourcesUtil.getString(R.string.no_gem_redeem));
                        return;
                    } else if (coinNum >= 100) {
                        url = Config.isUploadHub() ? "http://www.staging.example/portal/redeem_draw/?pid=15&op=redirect" : "http://app.portal.example/redeem_draw/?pid=7&op=redirect";
                        // Appending the current seconds gives each lucky-draw request a distinct
                        // URL.
                        url += "&time=" + Utils.getCurrentSeconds();
                        openUrl(url, ResourcesUtil.getString(R.string.no_gem_lucky_draw));
                        return;
                    }
                }
                PlayDialog.newInstance(new Bundle())
                        .show(getActivity().getSupportFragmentManager(), "play_dialog");
            }
        }

        @JavascriptInterface
        public void performClick(String url) {
            openUrl(url, null);
        }

        @JavascriptInterface
        public void performClickCustomUA(String url) {
            customUaRequested = true;
            openUrl(url, null);
        }

        /**
         * The title is passed in the action slot, so a title that equals an action name such as
         * "share" or "redeem" runs that action rather than opening the URL.
         */
        @JavascriptInterface
        public void performClickCustomUA(String url, String title) {
            customUaRequested = true;

            performClick(title, url);
        }

        /**
         * Routes by substring tests in a fixed order, and the first match wins. For example,
         * noGem's cash-out link also carries a "?ty=" query, but the "/cashout" test comes first,
         * so it opens the redeem page. A URL that matches none of the tests goes to an external
         * ACTION_VIEW.
         */
        void openUrl(String url, String title) {
            Intent intent;
            if (url.equalsIgnoreCase("luckyDraw")) {
                intent = new Intent(getContext(), LuckyDrawActivity.class);
            } else if (url.contains("/redeem_draw") && getActivity() != null) {
                // The WebView lucky draw page is chosen inside LuckyDrawActivity, for titled calls
                // or in the MOOLUCK flavour; otherwise LuckyDrawActivity opens with the link as
                // "other_url".
                if (getActivity() instanceof LuckyDrawActivity || title != null || Config.IS_MOOLUCK) {
                    intent = new Intent(getContext(), WebviewActivity.class);
                    intent.putExtra("webview.type.page", "lucky_draw_page");
                    intent.putExtra("lucky_draw_link", url);
                } else {
                    intent = new Intent(getContext(), LuckyDrawActivity.class);
                    intent.putExtra("other_url", url);
                }

            } else if (url.contains("/task")) {
                intent = new Intent(getContext(), WebviewActivity.class);
                intent.putExtra("webview.type.page", "gigs");
                intent.putExtra("gigs_link", url);
            } else if (url.contains("/cashout")) {

                intent = new Intent(getContext(), WebviewActivity.class);
                intent.putExtra("webview.type.page", "redeem.type.page");
                intent.putExtra("tracking_url", url);
            } else if (url.contains("/cashback")) {
                // Stored before the dialog check so that onConfirm("dialog_cashback") can open the
                // same page after the user accepts.
                ExtendWebViewFragment.this.cashbackTitle = title;
                ExtendWebViewFragment.this.cashbackUrl = url;
                SharedPreferencesUtil prefs = new SharedPreferencesUtil(getContext());
                if (!prefs.getBoolean("dialog_cashback", false)) {
                    Bundle args = new Bundle();
                    args.putString("dialog_type", "dialog_cashback");
                    MooDialog.newInstance(ExtendWebViewFragment.this, args)
                            .show(getActivity().getSupportFragmentManager(), "cashback_dialog");
                    // The first time, only the dialog is shown and navigation waits for onConfirm;
                    // once "dialog_cashback" is set, the page opens directly.
                    return;
                }
                intent = new Intent(getContext(), WebviewActivity.class);
                intent.putExtra("webview.type.page", "cashback_page");
                intent.putExtra("url", url);
                intent.putExtra("title", title);
            } else if (url.contains("?play=1")) {
                intent = new Intent(getContext(), WebviewActivity.class);
                intent.putExtra("webview.type.page", "spin_page");
                intent.putExtra("spin_url", url);
            } else if (url.contains("?ty=faq")) {
                intent = new Intent(getContext(), WebviewActivity.class);
                intent.putExtra("webview.type.page", "faq.page");
                intent.putExtra("tracking_url", url);
            } else if (url.contains("portal.example/") || url.contains("staging.example/")) {
                intent = new Intent(getActivity(), WebviewActivity.class);
                intent.putExtra("webview.type.page", "other_page");
                intent.putExtra("tracking_url", url);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
            if (title != null) {
                // The two no-gem titles become a snackbar in the opened fragment instead of an
                // action bar title; the lucky draw test uses contains and the redeem test uses
                // equals.
                if (title.contains(ResourcesUtil.getString(R.string.no_gem_lucky_draw)) ||
                        title.equals(ResourcesUtil.getString(R.string.no_gem_redeem)))
                    intent.putExtra("snack_bar_message", title);
                else intent.putExtra("extendWebViewFragment.title", title);
            }

            if (customUaRequested) {
                customUaRequested = false;
                intent.putExtra("is_webview_custom_ua", true);
            }
            startActivity(intent);
        }

        @JavascriptInterface
        public void showDialog(String dialog, String desc) {
            SharedPreferencesUtil prefs = new SharedPreferencesUtil(getContext());
            if (!prefs.getBoolean(dialog, false) || dialog.isEmpty()) {
                Bundle args = new Bundle();
                args.putString("dialog_data", desc);
                DialogTemplate.newInstance(args, ExtendWebViewFragment.this)
                        .show(getActivity().getSupportFragmentManager(), "dialog_template");
                if (!dialog.isEmpty()) prefs.putBoolean(dialog, true);
            }
        }

        @JavascriptInterface
        public void showDialog(String prefKey, String desc, int interval) {
            Logger.debug("showDialog:1");
            SharedPreferencesUtil prefs = new SharedPreferencesUtil(getContext());
            // The stored value is read as seconds since the epoch. With 1000 stored and an
            // interval of 3600, the dialog is due after second 4600; a missing key reads as 0, so
            // the first call always shows it.
            Calendar dueTime = Utils.secondsToCalendar(prefs.getLong(prefKey + "_TIMESTAMP", 0));
            dueTime.add(Calendar.SECOND, interval);
            Calendar nowTime = Calendar.getInstance();
            if (nowTime.after(dueTime)) {
                // The empty key skips showDialog's once-only preference, leaving the timestamp as
                // the only limit.
                showDialog("", desc);
                prefs.putLong(prefKey + "_TIMESTAMP", Utils.getCurrentSeconds());
            }
        }

        @JavascriptInterface
        public void showCustomLoadingDialog(String text) {
            // The message is set only when the dialog is created, so a second call with new text
            // while the dialog still exists shows the old text.
            if (customLoadingDialog == null) {
                customLoadingDialog = new ProgressDialog(getContext());
                customLoadingDialog.setIndeterminate(true);
                customLoadingDialog.setCancelable(false);
                customLoadingDialog.setMessage(text);
            }
            customLoadingDialog.show();
        }

        @JavascriptInterface
        public void dismissCustomLoadingDialog() {
            if (customLoadingDialog != null) {
                customLoadingDialog.dismiss();
                customLoadingDialog = null;
            }
        }

        @JavascriptInterface
        public void openExternalApp(String webUrl, String appUrl) {
            try {
                // The app link is tried first; if no activity handles it, the web link opens
                // instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)));
            } catch (ActivityNotFoundException anf) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
            }
        }

        @JavascriptInterface
        public void openVideo(String url, String title) {
            Intent intent = new Intent(getActivity(), VideoWebViewActivity.class);
            // Only the video URL is passed to VideoWebViewActivity.
            intent.putExtra("videoWebviewActivity_video_url", url);
            startActivity(intent);
        }

        //Chat support functionality
        @JavascriptInterface
        public void callIntercom() {
            openSupportChat();
        }

        @JavascriptInterface
        public void callFacebook(String url) {
            Bundle args = new Bundle();
            args.putString("redirect_url", url);
            // The check_redirect_url task resolves the link in the background, and the blocking
            // progress dialog stays until onTaskFinished dismisses it.
            backgroundWorker.execute("check_redirect_url", args, ExtendWebViewFragment.this);
            showProgressDialog();
        }

        @JavascriptInterface
        public void popUp(String message) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void attachTag(String key, String tag) {
            Logger.debug("tag_name:" + key + ", tag_value:" + tag);
            // Subscription is switched on before each tag is sent.
            OneSignal.setSubscription(true);
            OneSignal.sendTag(key, tag);
        }

        @JavascriptInterface
        public void attachTag(String key, String tag, String message) {
            OneSignal.setSubscription(true);
            OneSignal.sendTag(key, tag);
            // The snackbar appears only when the page supplies a message.
            if (message != null)
                Utils.showSnackbar(message, ExtendWebViewFragment.this.getActivity());
        }

        @JavascriptInterface
        public void confirmDialog(String title, String body, final String callback) {

            Logger.debug("callback:" + callback);

            // Cannot be dismissed by tapping outside; Yes runs the callback as a full script (for
            // example "doIt()"), and No only closes the dialog.
            new AlertDialog.Builder(new android.support.v7.view.ContextThemeWrapper(getActivity(), R.style.AlertDialog))
                    .setCancelable(false)
                    .setTitle(title)
                    .setMessage(body)

                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl("javascript:" + callback);
                                }
                            });
                        }
                    })

                    .setNegativeButton(android.R.string.no, null).show();
        }

        @JavascriptInterface
        public void prompt(final String callback) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialog));
            builder.setTitle(R.string.reject_dialog_title);

            View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_edit_text, null);
            final TextInputLayout editTextLayout = (TextInputLayout) v.findViewById(R.id.input_container);
            final EditText editText = (EditText) v.findViewById(R.id.input);
            builder.setView(v);

            builder.setPositiveButton(R.string.reject_dialog_title, null);
            builder.setNegativeButton(R.string.cancel, null);

            final AlertDialog dialog = builder.create();
            // An AlertDialog creates its buttons only in show(), so the positive listener is
            // replaced afterwards. This keeps the dialog open when the input is empty.
            dialog.show();
            final Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logger.debug("editText.getText().toString().trim().isEmpty():" + editText.getText().toString().trim().isEmpty());
                    // Whitespace-only text counts as empty and shows the error text under the
                    // field; otherwise the error is cleared and the page gets the text.
                    if (editText.getText().toString().trim().isEmpty()) {
                        editTextLayout.setError(ResourcesUtil.getString(R.string.reject_dialog_error));
                    } else {
                        editTextLayout.setErrorEnabled(false);

                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                // Quote the typed text so it is passed as a plain JS string literal
                                webView.loadUrl("javascript:" + callback + "(" + JSONObject.quote(editText.getText().toString()) + ")");
                                // Dismissed inside the same posted task, after the callback has
                                // been queued into the page.
                                dialog.dismiss();
                            }
                        });
                    }
                }
            });
        }

        @JavascriptInterface
        public void viewImage(String url) {
            Intent intent = new Intent(getContext(), WebviewActivity.class);
            intent.putExtra("webview.type.page", "image_viewer");
            intent.putExtra("image_url", url);
            startActivity(intent);
        }

        @JavascriptInterface
        public void openGallery(String callback) {
            // Kept for the gallery branch of onActivityResult, which calls this function with the
            // encoded image and its size.
            galleryCallback = callback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, 2);
        }

        @JavascriptInterface
        public void onUploadComplete() {
            // Ends the spinner that the gallery branch of onActivityResult turned on.
            if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
        }

        @JavascriptInterface
        public void openLink(String URL) {
            if (URL != null) {
                Uri uri = Uri.parse(URL); //here it received url from the clicked button
                if (uri != null) {
                    Logger.debug("webview :url" + URL);

                    if (uri.getScheme().equals("http") || uri.getScheme().equals("https")) {

                        if (uri.getHost() != null && uri.getHost().equals("play.google.com")) {
                            try {
                                Intent playIntent = new Intent(Intent.ACTION_VIEW);
                                playIntent.setData(Uri.parse("market://details?" + uri.getQuery()));
                                startActivity(playIntent);
                            } catch (android.content.ActivityNotFoundException anfe) {
                                Intent playIntent = new Intent(Intent.ACTION_VIEW);
                                playIntent.setData(Uri.parse(URL));
                                startActivity(playIntent);
                            }
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(URL));
                            startActivity(intent);
                        }
                    } else if (uri.getScheme().equals("market")) { //sch here is "market"
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // Starts through the activity with NEW_TASK; if that fails, a plain
                            // ACTION_VIEW of the same URI follows.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(Uri.parse(URL));
                            getActivity().startActivity(intent);
                        } catch (android.content.ActivityNotFoundException anfe) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(URL));
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(URL));
                        startActivity(intent);
                    }
                }
            }
        }

        @JavascriptInterface
        public void setLoading(final boolean loading) {
            if (webView != null) {
                // Posted to the WebView because bridge calls arrive on a background thread and the
                // spinner must be changed on the UI thread.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(loading);
                    }
                });
            }
        }

        @JavascriptInterface
        public void refreshProfile() {
            // Sends the local "profile_receiver" broadcast for whatever screen listens for profile
            // reloads.
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("profile_receiver"));
        }

        @JavascriptInterface
        public void showProgress(final boolean status) {
            Logger.debug("showProgress:" + status);
            if (swipeRefreshLayout != null) {
                // Same UI-thread hop as setLoading, but done through the activity.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(status);
                    }
                });
            }
        }

        @JavascriptInterface
        public void showSnackbar(String message) {
            // Skipped when the activity is gone or already finishing.
            if (getActivity() != null && !getActivity().isFinishing()) {
                Utils.showSnackbar(message, getActivity());
            }
        }

        @JavascriptInterface
        public void createCallbackListener(String listener) {
            if (getContext() != null) {
                LocalBroadcastManager.getInstance(getContext())
                        .registerReceiver(callbackListener, new IntentFilter(listener));
            }
        }

        @JavascriptInterface
        public void triggerCallbackListener(String callback, String listener) {
            Intent intent = new Intent(listener);
            intent.putExtra("callback_param", callback);

            if (getContext() != null) {
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }

            if (getActivity() != null && !getActivity().isFinishing()) {
                // The sending screen closes after broadcasting, which returns the user to the
                // screen whose listener runs the callback.
                getActivity().finish();
            }

        }

        @JavascriptInterface
        public void confirmTicket(int coin, int ticketLeft, int costPerDraw, final String callback, String provablyFairLink) {
            // Ignored until onPageFinished sets pageLoaded. This overload passes 0 as the total,
            // so the dialog gets no total-ticket key.
            if (pageLoaded) {
                showLuckyDrawDialog(coin, ticketLeft, costPerDraw, callback, provablyFairLink, 0);
            }
        }

        @JavascriptInterface
        public void confirmTicket(int coin, int ticketLeft, int costPerDraw, final String callback, String provablyFairLink, int totalTicket) {
            if (pageLoaded) {
                Logger.debug("provablyFairLink:" + provablyFairLink);
                showLuckyDrawDialog(coin, ticketLeft, costPerDraw, callback, provablyFairLink, totalTicket);
            }
        }

        @JavascriptInterface
        public void confirmTicket(int coin, int ticketLeft, int costPerDraw, final String callback) {
            // Uses the fragment's own provablyFairLink and totalTickets rather than values from
            // the page.
            if (pageLoaded) {
                showLuckyDrawDialog(coin, ticketLeft, costPerDraw, callback, provablyFairLink, totalTickets);
            }
        }

        private void showLuckyDrawDialog(int coin, int ticketLeft, int costPerDraw, String callback, String provablyFairLink, int totalTicket) {
            Bundle args = new Bundle();
            args.putString("dialog_type", "dialog_ticket");
            args.putInt("lucky_draw_user_coin", coin);
            args.putInt("lucky_draw_ticket_left", ticketLeft);
            args.putInt("lucky_draw_cost_per_ticket", costPerDraw);
            args.putBoolean("enable_payment", paymentEnabled);
            args.putString("provably_fair_link", provablyFairLink);
            // Only a positive total is added to the dialog arguments; 0 leaves the key out.
            if (totalTicket > 0) args.putInt("lucky_draw_total_ticket", totalTicket);
            MooDialog.newInstance(ExtendWebViewFragment.this, args)
                    .show(getActivity().getSupportFragmentManager(), "lucky_draw_dialog");
            // Saved for onConfirm, which sends the user's choice to this page callback or opens
            // the stored link.
            ticketCallback = callback;
            ExtendWebViewFragment.this.provablyFairLink = provablyFairLink;
        }

        @JavascriptInterface
        public void updateGem(final int gems, final int coins) {
            // A zero gem count is reported at once on the bridge thread, before the UI update
            // below runs.
            if (gems == 0) { ProfilePlayTabFragment.updateGemState(true, null);}
            // Needs gemsView bound by the subclass; coinView is used together with it in the same
            // step.
            if (gemsView != null && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProfilePlayTabFragment.updateGemState(false, webView.getUrl());
                        // US grouping turns 12345 into "12,345", the same form written to the
                        // cached profile and later parsed by noGem.
                        gemsView.setText(NumberFormat.getNumberInstance(Locale.US).format(gems));
                        coinView.setText(NumberFormat.getNumberInstance(Locale.US).format(coins));

                        ProfileResponse response = ProfileBackend.loadProfile();
                        if (response != null) {
                            response.profile.gems = NumberFormat.getNumberInstance(Locale.US).format(gems);
                            response.profile.coin = NumberFormat.getNumberInstance(Locale.US).format(coins);
                            // Saves the updated profile JSON under the current uid, parsed from
                            // its stored string to an int.
                            ProfileBackend.saveProfile(App.getGson().toJson(response), Integer.parseInt(ProfileBackend.getUid()));
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void encrypt(String url, String code) {
            // A null or empty code is ignored, so no encrypt task starts.
            if (code != null && !code.isEmpty()) {
                PlayParamResponse response = new PlayParamResponse();
                response.t = Utils.getCurrentSeconds();
                response.v = code;

                // Fills the two response fields with the current second count and the page code,
                // serialises the object with Gson and passes the JSON through Utils.encryptParams.
                String json = Utils.encryptParams(App.getGson().toJson(response));
                // The bundle is kept in a field so that onTaskFinished and the reconnect dialog
                // can resubmit exactly this request.
                encryptBundle = new Bundle();
                encryptBundle.putString("encrypted_link", url);
                encryptBundle.putString("encrypted_code", json);
                backgroundWorker.execute("SpinWheelWebViewFragment.task_game_encrypt", encryptBundle, ExtendWebViewFragment.this);
            }
        }

        @JavascriptInterface
        public void clearReferralCache() {
            Logger.debug("clearReferralCache");
            SharedPreferencesUtil util = new SharedPreferencesUtil(getContext());
            util.remove("enable_referral");
        }

        @JavascriptInterface
        public void iap(String productId) {
            // The product id waits for startPayment, which runs once the billing helper set up on
            // the next line calls back.
            iapProductId = productId;
            ActivityResultHelper.init(getContext(), ExtendWebViewFragment.this, Utils.decodeKey(getPublicKey()), false);
        }

        @JavascriptInterface
        public void openYoutubeVideo() {
            Intent intent = new Intent(getContext(), YoutubeActivity.class);
            startActivity(intent);
        }
    }

    public abstract class CustomWebViewClient extends WebViewClient {

        /**
         * Binds the fragment's views from the given layout, which must contain the ids web, error,
         * error_label, retry and swipeContainer. It also sets noticeTag and url, so it has to run
         * before onResume or any load starts.
         */
        public CustomWebViewClient(View view, String url, String initKey) {

            ExtendWebViewFragment.this.noticeTag = initKey;
            ExtendWebViewFragment.this.webView = (WebView) view.findViewById(R.id.web);
            ExtendWebViewFragment.this.errorView = view.findViewById(R.id.error);
            ExtendWebViewFragment.this.errorLabel = (TextView) view.findViewById(R.id.error_label);

            ExtendWebViewFragment.this.retryButton = (Button) view.findViewById(R.id.retry);
            ExtendWebViewFragment.this.swipeRefreshLayout = (SwipeRefreshLayout) view
                    .findViewById(R.id.swipeContainer);
            swipeRefreshLayout.setColorSchemeResources(R.color.primary);
            // The spinner starts on and is stopped by onPageFinished or by a failed notice task.
            swipeRefreshLayout.setRefreshing(true);
            // Concatenating with "" stores a null argument as the text "null".
            ExtendWebViewFragment.this.url = "" + url;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webView.setBackgroundColor(ResourcesUtil.getColor(R.color.webview_background));
            // On releases after KitKat the "; wv" token is removed. On KitKat and earlier, the
            // regex removes the "Version/..." token instead, so KitKat itself takes the regex
            // branch.
            if (customUserAgent) {
                String userAgent = webView.getSettings().getUserAgentString();
                userAgent = Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT ? userAgent.replace("; wv", "")
                        : userAgent.replaceAll("(Version\\/\\S+)", "");
                webView.getSettings().setUserAgentString(userAgent);
            }

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            webView.setVisibility(View.VISIBLE);
            // Blocks the confirmTicket calls while a new page is loading.
            pageLoaded = false;
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            super.onPageFinished(view, url);
            pageLoaded = true;
            // The page counts as finished even when it failed; without a network connection the
            // WebView is hidden and the connection error view is shown.
            if (Utils.isNetworkConnected()) {
                CookieSyncManager.getInstance().sync();
                webView.setVisibility(View.VISIBLE);
            } else {
                webView.setVisibility(View.GONE);
                errorLabel.setText(R.string.connection_problem);
                errorView.setVisibility(View.VISIBLE);
            }

            swipeRefreshLayout.setRefreshing(false);

            //change title for webview page
            if (url.contains("redeem_draws")) { //lucky draw
                AppCompatActivity activity = (AppCompatActivity) getActivity();
                if (activity != null && !activity.isFinishing()) {
                    ActionBar actionBar = activity.getSupportActionBar();
                    if (title != null && actionBar != null) {
                        if (view.getTitle() != null && !view.getTitle().isEmpty()){
                            actionBar.setTitle(view.getTitle());
                        }
                        else
                            actionBar.setTitle(title);
                    }
                }
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Short links open outside the app. Every other URL loads in this WebView with the
            // spinner on, and the method returns true in every case, so the WebView never
            // navigates on its own.
            if (url.contains("short.example/")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else {
                swipeRefreshLayout.setRefreshing(true);
                ProfileResponse response = ProfileBackend.loadProfile();
                // The terms-of-service URL from the cached profile opens in an external viewer.
                if (response != null && url.equals(response.tos)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else if (isServerUrl(url)) {
                    view.loadUrl(url, headers);
                } else {
                    // The App-Key and App-Hash headers go only to the server the app's setting names
                    view.loadUrl(url);
                }
            }

            return true;
        }

    }


    // The result comes back through onJsAlert as "id|value"
    public void evaluateJavascript(String script, EvalCallback callback) {
        // Example: with the script document.title and id 5, the page runs alert('5|' +
        // document.title); onJsAlert then receives "5|<title>" and hands "<title>" to the
        // callback. The script is inserted into the JavaScript expression as written.
        int callbackId = callbackIdCounter.incrementAndGet();
        evalCallbacks.put(callbackId, callback);
        webView.loadUrl("javascript:alert((function(){return '" + callbackId + "|' + " + script + "})())");
    }

    private void openSupportChat() {
        // Opens the Intercom conversation list when the cached profile has the intercom flag;
        // otherwise Utils.openChat opens the chat with the configured SDK id.
        ProfileResponse profile = ProfileBackend.loadProfile();

        //Chat support functionality
        if (profile != null && profile.profile.intercom) {
            Intercom.client().displayConversationsList();
        } else {
            Utils.openChat(getActivity(), Config.getFacebookSdkId());
        }
    }

    @SuppressWarnings("deprecation")
    private void setupCookiesAndLoad() {
        CookieManager cookieManager = CookieManager.getInstance();
        // onPause and onPageFinished call CookieSyncManager.getInstance(), which needs it created.
        CookieSyncManager.createInstance(getContext());
        cookieManager.setAcceptCookie(true);
        // Only starts the notice task with no bundle; the page itself loads later, in
        // onTaskFinished.
        backgroundWorker.execute(noticeTag, null, this);
    }

    @Override
    public void onRefresh() {
        reloadPage();
    }

    public void onRetry() {
        reloadPage();
    }

    @Override
    public void onDismissed() {
    }

    public void loadIfNeeded() {
        // Runs the notice-gated load only if it has not yet succeeded; otherwise the current page
        // is kept.
        if (!noticeLoaded) {
            setupCookiesAndLoad();
        }
    }

    public void reloadPage() {

        if (errorView != null) {
            // Any earlier error view is hidden before the next attempt.
            errorView.setVisibility(View.GONE);
        }

        if (noticeLoaded) {
            if (webView != null) {

                // reload repeats the page that is showing now, which may have moved away from url
                // through in-page navigation.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                        webView.reload();
                    }
                });

            }
        } else {
            setupCookiesAndLoad();
        }
    }

    void loadUrl(String url) {
        // Clearing noticeLoaded makes onTaskFinished load this new url with fresh headers.
        this.url = url;
        noticeLoaded = false;
        setupCookiesAndLoad();
    }

    @Override
    public Result runTask(String tag, Bundle bundle) {
        if (tag.equals(noticeTag)) {
            // A cached notice means success at once with no network call. On a fresh fetch only
            // success or failure is returned, and onTaskFinished reads the notice from the cache
            // instead of from this result.
            NoticeResponse notice = NoticeBackend.getCachedNotice();

            if (notice == null) {
                NoticeBackend noticeBackend = new NoticeBackend();
                Result noticeResult = noticeBackend.fetchNotice();

                if (noticeResult.isSuccess()) {
                    return new Result(null);
                } else {
                    return noticeResult;
                }
            }

            return new Result(null);
        } else if (tag.equals("check_redirect_url")) {
            // Returns the checked redirect target; onTaskFinished opens it when it is not empty.
            return Link.checkRedirect(bundle.getString("redirect_url"));
        } else if (tag.equals("SpinWheelWebViewFragment.task_game_encrypt")) {
            if (bundle.containsKey("encrypted_link")) {
                // The backend is created here if onActivityCreated has not set it yet.
                if (gamesBackend == null) {
                    gamesBackend = new GamesBackend();
                }
                return gamesBackend.encryptLink(bundle.getString("encrypted_link"), bundle.getString("encrypted_code"));
            }
        }
        // Unknown tags, and encrypt bundles without "encrypted_link", give a null result.
        return null;
    }

    @Override
    public void onTaskFinished(String tag, Result result) {
        if (tag.equals(noticeTag)) {

            if (result.isSuccess()) {

                // A second success while already loaded does nothing, so extra notice runs do not
                // reload the page.
                if (!noticeLoaded) {

                    noticeLoaded = true;
                    // Headers are rebuilt on each load: App-Key only when the notice has one,
                    // App-Hash every time.
                    headers = new HashMap<String, String>();
                    NoticeResponse response = NoticeBackend.getCachedNotice();
                    if (response != null && response.app_key != null) {
                        headers.put("App-Key", response.app_key);
                    }
                    headers.put("App-Hash", Utils.getAppHash());

                    webView.loadUrl(url, headers);
                }

            } else { //failed connection

                // On failure the spinner stops, the WebView is hidden and the retry button offers
                // a new notice run.
                swipeRefreshLayout.setRefreshing(false);
                webView.setVisibility(View.GONE);
                errorLabel.setText(R.string.connection_problem);
                errorView.setVisibility(View.VISIBLE);
            }
        } else if (tag.equals("check_redirect_url")) {
            if (result.isSuccess()) {
                String redirectUrl = (String) result.getData();
                if (redirectUrl != null && !redirectUrl.isEmpty()) {
                    Utils.openUrl(getContext(), redirectUrl);
                }
            }
            // The progress dialog from callFacebook closes whether or not the redirect check
            // succeeded.
            dismissProgressDialog();
        } else if (tag.equals("SpinWheelWebViewFragment.task_game_encrypt")) {
            EncryptResponse response = (EncryptResponse) result.getData();
            // Any reconnect dialog from the previous attempt is closed before this result is
            // handled.
            if (retryDialog != null) {
                retryDialog.dismiss();
                retryDialog = null;
            }

            if (response != null && response.success) {
                Logger.debug("Foucs webview:" + webView.hasFocus());
                // Resumes the WebView that the first failure paused, then runs the callback script
                // from the response.
                webView.onResume();
                webView.loadUrl("javascript:" + response.callback);
                retryCount = 0;
            } else if (response == null && encryptBundle != null) {
                // Trace: the first failure pauses the WebView and retries with count 0, the next
                // two retry with counts 1 and 2, and the fourth (count 3) stops retrying and shows
                // the Retry/Cancel alert.
                if (retryCount == 0) {
                    Logger.debug("clearFocus webview");
                    webView.onPause();
                }
                if (retryCount < 3) {
                    backgroundWorker.execute("SpinWheelWebViewFragment.task_game_encrypt", encryptBundle, ExtendWebViewFragment.this);
                }
                showReconnectDialog();
                if (retryDialog != null && !retryDialog.isShowing()) {
                    retryDialog.show();
                }
                retryCount++;
            }
        }
    }

    private void dismissProgressDialog() {
        // The dialog is created once, with the redirect message, by showProgressDialog and cleared
        // here so the next call builds it again.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.redirect_facebook));
        }
        progressDialog.show();
    }

    private void showReconnectDialog() {

        // From three failures on, the dialog offers Retry, which resets the count and resubmits,
        // or Cancel, which closes the activity. Below three it is a progress view labelled with
        // the attempt number, such as "(2)". The caller shows it.
        if (retryCount >= 3) {

            AlertDialog.Builder builder = new AlertDialog.Builder(new android.support.v7.view.ContextThemeWrapper(getContext(), R.style.AlertDialog));
            builder.setCancelable(false);
            builder.setTitle(R.string.no_internet_connection);
            builder.setMessage(R.string.no_internet_connection_try_again);
            builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    retryCount = 0;
                    backgroundWorker.execute("SpinWheelWebViewFragment.task_game_encrypt", encryptBundle, ExtendWebViewFragment.this);
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });

            retryDialog = builder.create();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCancelable(false);
            View v = getLayoutInflater().inflate(R.layout.layout_progress_dialog, null);
            TextView titleView = (TextView) v.findViewById(R.id.title);

            titleView.setText(ResourcesUtil.getString(R.string.reconnect_server) + " (" + retryCount + ")");
            builder.setView(v);
            retryDialog = builder.create();
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);


        File photoDirectory = new File(storageDir, "Gigs");

        if (!photoDirectory.exists()) {
            photoDirectory.mkdirs();
        }

        // Names the file IMG_ followed by the current milliseconds and .jpg, so captures do not
        // overwrite each other.
        return new File(photoDirectory + File.separator + "IMG_"
                + String.valueOf(System.currentTimeMillis()) + ".jpg");
    }

    /**
     * Reads the stored value as epoch milliseconds and reports whether now is later. A missing key
     * reads as 0, so it counts as due. The preferences helper is created once and kept.
     */
    boolean isDialogDue(String timeKey) {
        if (prefs == null) { prefs = new SharedPreferencesUtil(getContext()); }

        Calendar now = Calendar.getInstance();
        Calendar later = Calendar.getInstance();

        later.setTimeInMillis(prefs.getLong(timeKey, 0L));

        return now.after(later);
    }

    private String getPublicKey() {
        // Picks the first flavour flag that matches, in the order MOOLUCK, MOOBUCKS, isCronus,
        // MOOJOY. iap() passes the result through Utils.decodeKey; if no flag matches, it returns
        // "".
        if (Config.IS_MOOLUCK) {
            return "30d8690f1c34d1854e81caae591ee534da07932e55f848f4bb6a8227c0f349c363668eb830e3b9ff1d80798653cb3d2a7e7745e740dc631ccd3a834959f195504d3d5056d6f7b2f38eeef1dca417a9e0445272381ddb578344dff65f0d60125b83d52ae46ababec3099ab853f61d191c22ed2400d7542a705a0f519b1c4e9dbfff17c69ef48b0f69783574aadbabc4797888e8c8a43d223b4b1d45643edd1fe1977d3a13d9899cffa3ddf8f8c0af9ff73cae5267e4ddf96e2f38788cc027069dd329dfd432264b6e0a7cb570455dc17b8ead7f7a7682fbe4b4d0af2d552d2c2d7870844800dc09b3c2f11046e683e633d2b90af52d670c46f5de79c07b433c5f81ab2cc448bf6768785b25d5c47fa45a01ceec42f98c1d4bd74a2abe48aa5cbb887b69cce313bbf374ae8212db0399b3d182b65345419631ed56533bbcbf5bb6071645409641fda97efe8fd6c6f47b43282dd1e021c187d856b90e5e22768885854a7d011376548885f2c04c79184c0e6720179cd149626eefbc824b8c98060b88801e6ca8bd126ed2715107e9694ef1";
        } else if (Config.IS_MOOBUCKS) {
            return "30d8690f1c34d1854e81caae591ee534da07932e55f848f4bb6a8227c0f349c395297c0e3901cf37ae1aff704e7d36ca90b04e9caabef7ba1d3f62583e604047a7fce05ab24c48f16d309cc08960b4d537d975b64fc999afb11e13d0d425dc13b4e0ce889bc79dfabb27f6104185d02d5ee1665340af95446f887d1d1f50bd98f0c3fbb67b16288efd8d6450c764873b264a631ec98f4356280e6274babd69b63c75000262f54b3f44ed535684ccb5b0ebfad1730ec5f913d277caa0c6860bb08c2126cf0ad42b87eb51d584840727ba80bcca1c394245470632c449f8c3d57508c3a0563844692deff39ddcad3e907056284fc344c2120216f9a5d95a3ddbe14d6701bf88c2e7d7e926c381414ed112a118ae509db170a3555fdc952cd5b134f8612ac3501e6d7bfee64a648d6bfdbb6e37a9c5523a1130376b718aceaffd9e7ca1e610a2ccdb0bbc269a673e0df8f16f2625169ac42f5d0d7d6c8bab91e916b1f0787b8d782894b63dc4e870d6bee7de122b49e7a9541a3df33a941d5f6380f958f8c63e14f22951777312c19ca0b8";
        } else if (Config.isCronus) {
            return "30d8690f1c34d1854e81caae591ee534da07932e55f848f4bb6a8227c0f349c3f756c42b10f9b50c2eff467b3359f190a49cf20ba9b7b932ce9c389bc919f7e8707fb5819ec0c254060ee63560e3abd0e86c6d209b4f31d2a2d7188f40532fcd2fa530ce0f33e62e60ff481353c5e1167c703317dcc42c7b72e67d152572a5db56a586652bda81897572ffdfdb87ec38c4e5409ccda74d4d4dd39611fde82768b028ad14220bb50da0b5cc9fa470aea6c42d5e4b8a3a8096b6bb7737bf32c2e9060d154d370128eb3fbd2e07f6924736e515bb0d95126fe820ba26d904d619ce93762b5d3b78c4da9014a53a6a4538f7c1556e6c43d12ed5935bc2e37ebbb54e1e50eb5f5b88f8d6caccc4f9f1df14e94a44e666fe026344bfaccdd74b9443a103ccc4bdeb99ddf47316486b3a4a8721bbc2dafafc44bac699f756a1ab816c323ad677f93375cebda5da6e46ad4130f60e494b9d635237155e7b67faaeeee69f6eca4a97d627a39043fdce0a14e66ed1c9db29a62f87efc5fe656d9895e2208184cc16d4e22ec6cfcad8d3a48b3489e1";
        } else if (Config.IS_MOOJOY) {
            return "30d8690f1c34d1854e81caae591ee534da07932e55f848f4bb6a8227c0f349c385da53ca7d6c2394aa22a5ab657eb5d762faf63c85866cde6c34185c64b859695b3b1ceafcadd7a8b2fb6cfd6365e5ff33840e81aec795c806c32372e2d3f91f555d0be5a3db73be5df8b815a6bc46020568eefa506f3716c26a5a2132d120b592085a06e0a00f21c96ba36ebb8585382638ab8dd00b4fe148751f213b231ffb837bad17c4c262264feca267f9b1abf8eee902ac189e57b932b599375494c1fc05cda20253f5987a56139fc1f9f17e402f61c66390df953b58855b567a60646c772f5477fbf3ca30d84cf8957c75bf0fb067e05bd8a39d4f40d59605f629b9e7bbdf9a9c30d4f5511916555768ddac15c389d671651dad86e60c0c9ebe62f5b07c137b235ec25984e4d49fe0f03f260ef0cdbf968ec4297c44319ee915ed00f1ab6d9fa487cc29407fad9acefcac98bd08269030427eeecad709c603dc5d83c31787c29d03225b27d4d79664b7eee9fea2a7aaa642ee01312a91150e6514f7b555d36bd5587b1096e09b5cad1a38748f";
        }
        return "";
    }

    @Override
    public void onRetryNoop() {
    }
}
