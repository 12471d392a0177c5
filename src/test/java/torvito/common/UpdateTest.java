package torvito.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static torvito.ServerRule.await;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.Callable;
import java.util.zip.ZipInputStream;

import torvito.ServerRule;
import torvito.activity.ProfileActivity;
import torvito.activity.ProfileActivityTest;
import torvito.backend.NoticeBackend;
import torvito.backend.model.NoticeResponse;

/** The main screen's update and uninstall prompts for the notice the server sends. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Rule
    public ServerRule server = new ServerRule();

    private ProfileActivity screen;

    @After
    public void closeScreen() {
        ProfileActivityTest.closeScreens();
    }

    /** Opens the main screen as a member and waits for the dialog the notice brings up. */
    private AlertDialog openUntilDialog() throws Exception {
        server.signIn("100001");
        screen = ProfileActivityTest.start(null);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog instanceof AlertDialog && dialog.isShowing();
            }
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** A newer version downloads the APK, offers it (optional, then forced) and installs it. */
    @Test
    public void newerVersionDownloadsAndInstalls() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server.state().notice.addProperty("version", "2.0");

        AlertDialog dialog = openUntilDialog();
        assertEquals("A new version (2.0) is available.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("com.moo.joy.cronus.provider", install.getData().getAuthority());
        // The APK lies in the app's private files, which no other app can write.
        assertTrue(install.getData().getPath().startsWith("/files/"));
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), install.getData().getPath().replace("/files/", ""));
        try (ZipInputStream apk = new ZipInputStream(new FileInputStream(file))) {
            assertTrue(apk.getNextEntry() != null);
        }

        // A forced update offers no way out.
        NoticeResponse notice = NoticeBackend.getCachedNotice();
        notice.force_upgrade = true;
        Update.showUpdatePrompt(screen, notice, false, false, screen);
        AlertDialog forced = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(forced.isShowing());
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    /** An upgrade link without a query string (a plain APK link) is downloaded and offered too. */
    @Test
    public void plainApkLinkDownloads() throws Exception {
        server.state().notice.addProperty("version", "2.0");
        server.state().notice.addProperty("upgrade", "/download/moojoy.apk");

        AlertDialog dialog = openUntilDialog();
        assertEquals("A new version (2.0) is available.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /** An installed package named in the notice's uninstall list is offered for removal. */
    @Test
    public void installedOldPackageShowsUninstallDialog() throws Exception {
        PackageInfo old = new PackageInfo();
        old.packageName = "com.example.oldjoy";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(old);
        JsonArray uninstall = new JsonArray();
        uninstall.add("com.example.oldjoy");
        server.state().notice.add("uninstall", uninstall);

        AlertDialog dialog = openUntilDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent delete = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.oldjoy", delete.getDataString());
    }
}
