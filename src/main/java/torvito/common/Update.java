/*
 * Decides, from a notice, whether the app should hand off to another installed package, open a
 * store or web link, or fetch a newer APK, and then prompts the user and starts the install.
 * checkUpdate picks the path and reports through the Listener, while showUpdatePrompt shows the
 * upgrade alert or the migrate dialog and, when the migrate prompt is skipped, falls back to
 * checkUpdate with isFirstTime false. Downloads run in DownloadTask, which writes a .tmp file
 * under the update folder and renames it to the .apk name that installApk later reads. All state
 * is static: the current listener, the open dialogs, the downloading flag and apkName, which
 * checkUpdate must set before the migrate file names are built.
 */
package torvito.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextThemeWrapper;

import torvito.backend.NoticeBackend;
import torvito.backend.model.NoticeResponse;
import torvito.core.App;
import torvito.core.Config;
import torvito.core.Http;
import torvito.core.Logger;
import torvito.util.ResourcesUtil;
import torvito.util.SharedPreferencesUtil;
import torvito.util.Utils;

import com.moo.joy.cronus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Map;

import moo.locker.dialog.MigrateDialog;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Check app update and download.
 * <p/>
 * If it's a web link, open with browser. If not (an APK), download it in
 * background and install.
 */
public class Update {
    /**
     * Created lazily the first time a migrate prompt is handled; holds the time, in seconds, of
     * the last migrate prompt shown.
     */
    private static SharedPreferencesUtil prefs;
    /**
     * Set by each checkUpdate call and read later by DownloadTask callbacks and redirect, so the
     * newest caller receives the results of a download already running.
     */
    private static Listener listener;
    /**
     * Shared by the upgrade alert and the uninstall alert; the upgrade alert is only rebuilt when
     * this is null or not showing.
     */
    private static AlertDialog dialog;
    /**
     * Keeps a second download from starting while one runs; each exit from doInBackground sets it
     * back to false.
     */
    private static boolean downloading;
    /**
     * Non-null while a migrate dialog exists; showMigrateDialog only rebinds content when this is
     * set, and showUpdatePrompt only creates a new dialog when it is null.
     */
    private static MigrateDialog migrateDialog;
    /**
     * Package or file stem taken from the migrate or upgrade link by checkUpdate; redirect
     * compares it with this app's package, and the migrate file names are built from it.
     */
    private static String apkName ="";

    /**
     * Folder name appended to the storage root in getStorageRoot.
     */
    private static final String appDir = Utils.getAppLabel();
    private static final String fileSeparator = File.separator;

    public static void checkUpdate(Context context, NoticeResponse notice, Listener listener) {
        checkUpdate(context, notice, listener, true);
    }

    /**
     * isFirstTime false skips the migrate branch even when the notice asks for migration, which is
     * how showUpdatePrompt re-checks for a plain upgrade without reopening the migrate flow.
     */
    public static void checkUpdate(Context context, NoticeResponse notice, Listener listener, boolean isFirstTime) {
        Update.listener = listener;

        // force_migrate is only checked for presence here, so a notice carrying a migrate link and
        // any force_migrate value takes this branch on a first call.
        if (notice.force_migrate != null && notice.migrate != null && isFirstTime) {
            // Migrate
            apkName = extractApkName(notice.migrate);
            // Copying the link into update lets DownloadTask, openUrl and the file helpers read
            // one field whichever branch chose it.
            notice.update = notice.migrate; // Use common method
            // When another package with that name is installed and a listener is set, control
            // passes to that package and nothing else runs.
            if (apkName != null && redirect(context)) {
                return;
            }
            // onResult(true, true, false) here tells the caller to prompt for migration without a
            // download.
            if (isWebLink(notice)) {
                listener.onResult(true, true, false);
            } else {
                if (notice.update != null) {
                    downloadMigrate(notice);
                }
            }
        } else {
            if (NoticeBackend.isNewerVersion(Utils.getVersionName(),
                    notice.version)) {
                // For store builds the only outcome is onResult(true, false, true), and only when
                // the link uses the market scheme and the store package is installed; otherwise
                // nothing is reported.
                if (notice.in_store) {
                    if (notice.update != null && notice.update.startsWith("market://") && hasPlayStore(context)) {
                        listener.onResult(true, false, true);
                    }
                } else {
                    // Upgrade
                    if (notice.upgrade != null) {
                        apkName = extractApkName(notice.upgrade);
                        notice.update = notice.upgrade; // Use common method
                        if (apkName != null && redirect(context)) {
                            return;
                        }
                        if (isWebLink(notice)) {
                            listener.onResult(true, false, false);
                        } else {
                            // A null apkName means the link had neither an id parameter nor a file
                            // name with an extension, and no download is started.
                            if (notice.update != null && apkName != null) {
                                downloadUpdate(notice);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Returns true only when apkName names a different, installed package, its LoginActivity was
     * started and a listener exists to receive onDone; the activity starts even without a
     * listener, but false then comes back.
     */
    private static boolean redirect(Context context) {
        Logger.log("Update redirect(), sApkName="+apkName);
        Logger.log("Update redirect(), Utils.getAppId()="+ Utils.getPackageName());
        if (apkName != null && !apkName.isEmpty()) {
            // Matching this app's own package is skipped so the app never launches itself.
            if (!Utils.getPackageName().equalsIgnoreCase(apkName)) {
                if (Utils.isAppInstalled(apkName)) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setComponent(new ComponentName(apkName,
                            "torvito.activity.LoginActivity"));
                    // Tells the launched package which app sent it.
                    intent.putExtra("from_hydra", Utils.getPackageName());
                    // Needed because the context may not be an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    if (listener != null) {
                        listener.onDone();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * With an id query value, returns the part after the first slash, or the whole value if there
     * is none, so "pkg/name" gives "name" and "pkg" gives "pkg"; without one, returns the last
     * path segment minus its extension, so ".../foo.apk" gives "foo". A last segment with no dot,
     * or with a dot only at index 0, gives null, as does a NullPointerException thrown while
     * parsing.
     */
    private static String extractApkName(String url) {
        try {
            Map<String, String> query = Utils.parseUrlParams(url);
            String id = query.get("id");
            Logger.log("query.get(\"temp\");"+query.get("temp"));

            if (id == null || id.isEmpty()) {
                String[] urlName = url.split("/");
                String name = urlName[urlName.length - 1];
                // indexOf > 0 rejects names starting with a dot, while lastIndexOf keeps inner
                // dots, so "a.b.apk" gives "a.b".
                if(name.indexOf(".") > 0) {
                    return name.substring(0, name.lastIndexOf("."));
                }
            } else {
                String[] idSplit = id.split("/");
                if (idSplit.length > 1) {
                    return idSplit[1];
                } else {
                    return idSplit[0];
                }
            }
        } catch (NullPointerException e) {
        }
        return null;
    }

    /**
     * An APK already downloaded under the migrate name is reported at once instead of being
     * fetched again. Returns true only when a new download was started.
     */
    private static boolean downloadMigrate(NoticeResponse notice) {
        if (notice != null) {
            if (getMigrateApkFile(notice).exists()) {
                if (listener != null) {
                    listener.onResult(true, true, false);
                }
            } else if (!downloading) {
                downloading = true;
                DownloadTask task = new DownloadTask(notice, true);
                // Above API level 10 the task runs on the thread pool so it does not queue behind
                // other AsyncTasks on the default serial executor.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    task.execute();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Same as downloadMigrate but for the plain upgrade file name, and without a return value.
     */
    private static void downloadUpdate(NoticeResponse notice) {
        if (notice != null) {
            if (getApkFile(notice).exists()) {
                if (listener != null) {
                    listener.onResult(true, false, false);
                }
            } else if (!downloading) {
                downloading = true;
                DownloadTask task = new DownloadTask(notice, false);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    task.execute();
                }
            }
        }
    }

    /**
     * Builds the alert into the static dialog without showing it; showUpdatePrompt calls show
     * afterwards. The positive button opens the link when openDirectly is set or the link is not
     * an APK, and otherwise installs the APK downloaded earlier.
     */
    private static void showUpdateDialog(final Context context, boolean showCancel, final boolean openDirectly,
                                         final NoticeResponse response) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialog))
                .setMessage(
                        ResourcesUtil.getStringByName(String.format(
                                ResourcesUtil.getString(R.string.new_version_available),
                                response.version)))
                .setCancelable(false)
                .setPositiveButton(R.string.update,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (openDirectly) {
                                    openUrl(context, response.update);
                                } else if (isWebLink(response)) {
                                    openUrl(context, response.update);
                                } else {
                                    installApk(context, response, false);
                                }
                            }
                        });
        // The alert is not cancelable, so for forced upgrades, where no cancel button is added,
        // the update button is the only way out.
        if (showCancel) {
            builder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
        }
        dialog = builder.create();
    }

    /**
     * Does nothing when no migrate dialog exists; otherwise swaps in forced or optional text and a
     * new set of callbacks. The forced text formats the app label into two places, the optional
     * text into one.
     */
    private static void showMigrateDialog(final Context context, final NoticeResponse response, final boolean forced,
                                          final Listener listener) {
        if (migrateDialog != null) {
            String content;
            if (forced) {
                content = String.format(ResourcesUtil.getString(R.string.migrate_dialog_content_force), Utils.getAppLabel(), Utils.getAppLabel());
            } else {
                content = String.format(ResourcesUtil.getString(R.string.migrate_dialog_content_optional), Utils.getAppLabel());
            }
            migrateDialog.bindContent(forced, content, new MigrateDialog.MigrateListener() {
                @Override
                public void onUpgrade() {
                    migrateDialog.dismiss();
                    migrateDialog = null;
                    // The static listener, not the parameter, is told the flow is done before
                    // control leaves for the browser or installer.
                    if (Update.listener != null) {
                        Update.listener.onDone();
                    }
                    if (isWebLink(response)) {
                        // Web migration opens the migrate link itself, while the APK case installs
                        // the file named after apkName.
                        openUrl(context, response.migrate);
                    } else {
                        installApk(context, response, true);
                    }
                }

                @Override
                public void onCancel() {
                    migrateDialog.dismiss();
                }

                @Override
                public void onDestroyed() {
                    // Clearing here lets a later showUpdatePrompt create a new dialog; a forced
                    // migrate also ends the flow through the passed listener.
                    migrateDialog = null;
                    if (forced && listener != null) {
                        listener.onDone();
                    }
                }

                @Override
                public void onClose(boolean openFbPage) {
                    migrateDialog.dismiss();
                    if (openFbPage) {
                        Utils.openFacebookPage(context, Config.getFacebookSdkId());
                    }
                }
            });
        }
    }

    /**
     * For an upgrade, shows the alert unless one is already visible. For a migrate, shows the
     * dialog at most once per five days unless forced, records when it was shown, and otherwise
     * falls back to checkUpdate without the migrate branch.
     */
    public static void showUpdatePrompt(final Activity context, final NoticeResponse notice, final boolean isMigrate, boolean openDirectly,
                                        final Listener listener) {
        // Only the migrate branch reads this; it ends false whenever no dialog was shown, so the
        // five-day window is measured from the last real prompt.
        boolean resetTimer = true;


        // upgrade
        if (!isMigrate) {

            if (dialog != null){
                Log.d("Update", "alertDialog.isShowing():" + dialog.isShowing());
            }
            if (dialog == null || !dialog.isShowing()) {
                if (context != null) {

                    // force_upgrade set means no cancel button.
                    showUpdateDialog(context, !notice.force_upgrade, openDirectly, notice);
                    dialog.show();
                }
            }

            // migrate
        } else {
            if (prefs == null) {
                prefs = new SharedPreferencesUtil(context);
            }

            // A missing timestamp reads as 0.
            Calendar last = Utils.secondsToCalendar(prefs.getLong(
                    "preft_prompt_update_timestamp", 0));

            // 432000 = 5 × 86400 seconds; a prompt shown at second T allows the next one only once
            // now is after T + 432000.
            last.add(Calendar.SECOND, 432000); // update every five days
            Calendar now = Calendar.getInstance();
            boolean show = now.after(last);

            Logger.log("migrate dialog force_migrate:"+notice.force_migrate+", context.isFinishing():"+context.isFinishing()+", sMigrateDialog == null:"+(migrateDialog == null));
            // An existing dialog or a finishing activity blocks a new one even when migration is
            // forced.
            if (migrateDialog == null
                    && !context.isFinishing()
                    && (show || notice.force_migrate)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean(MigrateDialog.DIALOG_TYPE_KEY, true);
                migrateDialog = MigrateDialog.newInstance(new MigrateDialog.MigrateListener() {
                    @Override
                    public void onUpgrade() {
                        migrateDialog.dismiss();
                        migrateDialog = null;
                        if (Update.listener != null) {
                            Update.listener.onDone();
                        }
                        if (isWebLink(notice)) {
                            openUrl(context, notice.migrate);
                        } else {
                            // installApk with isMigrate true here reads the file named from
                            // apkName.
                            installApk(context, notice, isMigrate);
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Cancel and close rebind the same dialog through showMigrateDialog,
                        // swapping in the forced or optional text and the callbacks defined there.
                        if (listener != null && notice.force_migrate != null) {
                            showMigrateDialog(context, notice, notice.force_migrate, listener);
                        }
                    }

                    @Override
                    public void onClose(boolean cancelUpdate) {
                        if (listener != null && notice.force_migrate != null) {
                            showMigrateDialog(context, notice, notice.force_migrate, listener);
                        }
                    }

                    @Override
                    public void onDestroyed() {

                    }
                }, bundle);
                try {
                    Logger.log("migrate dialog show");
                    // Showing needs a support FragmentManager; any other Activity type throws
                    // ClassCastException, which is caught so the timestamp is left unchanged.
                    AppCompatActivity activity = (AppCompatActivity) context;
                    FragmentManager fm = activity.getSupportFragmentManager();
                    migrateDialog.show(fm, "migrate");
                    resetTimer = true;

                } catch (ClassCastException e) {
                    e.printStackTrace();
                    resetTimer = false;
                }
            } else {
                resetTimer = false;
                // With isFirstTime false, checkUpdate goes straight to the version comparison.
                checkUpdate(context, notice, listener, false);
            }

            if (resetTimer) {

                prefs.putLong("preft_prompt_update_timestamp",
                        Utils.getCurrentSeconds());
            }
        }
    }

    /**
     * Looks at migrate first and falls back to upgrade, ignoring update; a link counts as web
     * unless it ends in ".apk", and a notice with neither link counts as not web.
     */
    private static boolean isWebLink(NoticeResponse notice) {
        boolean isWeb = true;
        if (notice.migrate != null) {
            isWeb = !notice.migrate.endsWith(".apk");
        } else if (notice.upgrade != null) {
            isWeb = !notice.upgrade.endsWith(".apk");
        } else {
            return false;
        }
        return isWeb;
    }

    /**
     * Replaces the shared dialog with a non-cancelable alert whose only button opens the system
     * uninstall screen for packageName.
     */
    public static void showUninstallDialog(final Context context, final String packageName) {
        dialog = new AlertDialog.Builder(new android.support.v7.view.ContextThemeWrapper(context, R.style.AlertDialog))
                .setCancelable(false)
                .setMessage(R.string.upgrade_uninstalled_message)
                .setPositiveButton(R.string.uninstall,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface diaface, int which) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE);
                                // ACTION_DELETE expects a "package:" URI naming the package to
                                // remove.
                                uninstallIntent.setData(Uri.parse("package:" + packageName));
                                context.startActivity(uninstallIntent);
                            }
                        }).create();

        dialog.show();
    }

    /**
     * Drops the references to the listener and dialogs; downloading, apkName and prefs keep their
     * values.
     */
    public static void reset() {
        listener = null;
        dialog = null;
        migrateDialog = null;
    }

    /**
     * Runs one download off the main thread, reports progress and the result to the static
     * listener on the main thread, and clears downloading on each exit.
     */
    private static class DownloadTask extends AsyncTask<Void, Long, Boolean> {
        private NoticeResponse response;
        /**
         * Last percentage reported; progress is only published when the percentage rises.
         */
        private int lastPercent = 0;
        /**
         * Content length from the response, -1 when the server sends none.
         */
        private long totalBytes;
        private boolean isMigrate;
        /**
         * Byte count at the last progress check, so a check happens only after more than 10000 new
         * bytes rather than on every read.
         */
        private long lastReportedBytes = 0;

        public DownloadTask(NoticeResponse response, boolean isMigrate) {
            this.response = response;
            this.isMigrate = isMigrate;
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            String url = this.response.update;
            Call call = Http.newRequest().url(url).call();

            InputStream input = null;
            OutputStream output = null;
            File output_file = null;
            try {
                File update_dir = getUpdateDir();
                if (!update_dir.exists()) {
                    update_dir.mkdirs();
                }

                if (isMigrate) {
                    output_file = getMigrateTmpFile(this.response);
                } else {
                    output_file = getTmpFile(this.response);
                }
                // A leftover tmp file from an earlier attempt is removed so the new bytes do not
                // mix with it.
                if (output_file.exists()) {
                    output_file.delete();
                }
                output = new FileOutputStream(output_file);

                // A thrown IOException, including a failed connection, lands in the catch below,
                // which deletes the tmp file.
                Response response = call.execute();

                // Any status other than 200 counts as failure and removes the empty tmp file.
                if (response.code() != 200) {
                    response.close();
                    output_file.delete();
                    downloading = false;
                    return false;
                }

                input = response.body().byteStream();

                // Reads in 4096-byte chunks.
                byte[] buffer = new byte[128 * 32];
                int count;
                long downloaded_total = 0;
                totalBytes = response.body().contentLength();
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                    downloaded_total += count;
                    // Example with totalBytes 1000000: after three reads 12288 bytes are in, 12288
                    // - 0 > 10000 and percent = round(1.2288) = 1 > 0, so progress is published.
                    // With an unknown length of -1 the percentage is negative and never rises
                    // above 0, so nothing is published.
                    if ((downloaded_total - lastReportedBytes) > 10000) {
                        lastReportedBytes = downloaded_total;
                        int percent = (int) Math
                                .round(((float) downloaded_total / (float) totalBytes) * 100.0);
                        if (percent > lastPercent) {
                            lastPercent = percent;
                            publishProgress(downloaded_total, totalBytes);
                        }
                    }
                }
                output.flush();
                // A stream without a length (chunked) is complete when it ends.
                if (totalBytes < 0) {
                    totalBytes = downloaded_total;
                }
                // A short read, where the stream ended before the declared length, fails and
                // discards the tmp file.
                boolean done = downloaded_total == totalBytes;
                if (done) {
                    File apk_file;
                    if (isMigrate) {
                        apk_file = getMigrateApkFile(this.response);
                    } else {
                        apk_file = getApkFile(this.response);
                    }
                    // The rename result is not checked directly; the existence and length test
                    // after it decides success.
                    output_file.renameTo(apk_file);
                    done = apk_file.exists() && apk_file.length() == totalBytes;
                } else {
                    if (output_file.exists()) {
                        output_file.delete();
                    }
                }
                downloading = false;
                return done;
            } catch (IOException e) {
                if (output_file != null && output_file.exists()) {
                    output_file.delete();
                }
            } finally {
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException e) {
                    // noop
                }
                try {
                    if (output != null) {
                        output.close();
                    }
                } catch (IOException e) {
                    // noop
                }
            }

            downloading = false;
            return false;
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);

            // Values arrive as Long and are narrowed to int for the listener.
            int downloaded = values[0].intValue();
            int total = values[1].intValue();

            if (listener != null) {
                listener.onProgress(downloaded, total, this.isMigrate);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (listener != null) {
                // openUpdate is false for downloads; the caller learns only success and which flow
                // it was.
                listener.onResult(result, this.isMigrate, false);
            }
        }
    }

    private static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Named from the notice's app and version, so app "x" with version "2.1" gives "x_2.1.apk".
     */
    private static File getApkFile(NoticeResponse response) {
        String filename = String.format("%s_%s.apk", response.app,
                response.version);
        return new File(getUpdateDir(), filename);
    }

    private static File getTmpFile(NoticeResponse response) {
        String filename = String.format("%s_%s.tmp", response.app,
                response.version);
        return new File(getUpdateDir(), filename);
    }

    private static File getUpdateDir() {
        return new File(getStorageRoot(), "update");
    }

    /**
     * Named from the static apkName rather than the notice's app, with an "_upgrade" suffix, so it
     * depends on checkUpdate having set apkName; "foo" with version "3" gives "foo_3_upgrade.apk".
     */
    private static File getMigrateApkFile(NoticeResponse response) {
        String filename = String.format("%s_%s_upgrade.apk", apkName,
                response.version);
        return new File(getUpdateDir(), filename);
    }

    private static File getMigrateTmpFile(NoticeResponse response) {
        String filename = String.format("%s_%s_upgrade.tmp", apkName,
                response.version);
        return new File(getUpdateDir(), filename);
    }

    /**
     * Returns the chosen files folder plus a separator and the app label; getUpdateDir adds
     * "update" below that.
     */
    private static String getStorageRoot() {
        String location = "internal";
        // The APK is kept in the app's private files, which no other app can write. Before
        // Android 7 the installer only reads a file link, so there it goes to the app's own
        // folder on external storage.
        String internalPath = App.getInstance().getFilesDir()
                .getAbsolutePath();
        String path;

        // External storage is used only below Android 7 and only while it is mounted; otherwise
        // the internal files folder is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && isExternalStorageMounted()) {
            location = "external";
        }

        if (location.equals("external")) {
            path = App.getInstance().getExternalFilesDir(null).getAbsolutePath();
        } else {
            path = internalPath;
        }
        path += fileSeparator + appDir;
        return path;
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, which maps to false.
     */
    private static boolean hasPlayStore(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.android.vending",
                    0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Reads the file the matching download wrote, so for a migrate apkName must still hold the
     * value used when downloading.
     */
    public static void installApk(Context context, NoticeResponse notice, boolean isMigrate) {
        File apk_file;
        if (isMigrate) {
            apk_file = getMigrateApkFile(notice);
        } else {
            apk_file = getApkFile(notice);
        }
        Intent intent;
        // From Android 7 a file URI cannot be handed to another app, so the APK goes through the
        // FileProvider with a temporary read grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(context, "com.moo.joy.cronus.provider", apk_file);
            intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.setData(apkUri);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apk_file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        if (context != null) {
            // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK, which both
            // intents above set.
            context.getApplicationContext().startActivity(intent);
        }
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Lets this start from any Context, not only an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * In onResult(success, isMigrate, openUpdate), openUpdate is true only for the store-link case
     * in checkUpdate.
     */
    public interface Listener {
        void onDone();
        void onProgress(int downloaded, int total, boolean isMigrate);

        void onResult(boolean success, boolean isMigrate, boolean openUpdate);
    }
}
