/*
 * Parameterized over three apps, each row giving the package, the two share entry points as
 * lambdas, and the intent fields expected. Before each test AppActivity is built, so the helpers
 * have an activity to start intents from. The tests either install the package into Robolectric's
 * package manager or leave it out, call a helper, and inspect the next started intent and the
 * copied picture.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;

/** Facebook, LINE and Twitter share through the same paths, each with its own intent. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ShareTest
{
    /**
     * These functional interfaces let static methods from three classes fill one parameter column.
     */
    interface Dialog { void open(String message, String url); }
    interface ImageDialog { void open(String message, String url, String fileName); }

    private static final String MESSAGE = "I scored 120 #lululolodrop";
    private static final String URL = "https://example.com/drop";
    /**
     * Message and URL, each followed by a newline; this is the text that Twitter and LINE are
     * expected to carry.
     */
    private static final String BOTH = MESSAGE + "\n" + URL + "\n";

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> apps()
    {
        return Arrays.asList(new Object[][] {
            { "com.facebook.katana", (Dialog) Facebook::OpenDialog, (ImageDialog) Facebook::OpenDialogWithImageFile,
              Intent.ACTION_SEND, "text/plain", URL, null, URL },
            { "jp.naver.line.android", (Dialog) Line::OpenDialog, (ImageDialog) Line::OpenDialogWithImageFile,
              Intent.ACTION_VIEW, null, null,
              "line://msg/text/I%20scored%20120%20%23lululolodrop%0Ahttps%3A%2F%2Fexample.com%2Fdrop%0A", BOTH },
            { "com.twitter.android", (Dialog) Twitter::OpenDialog, (ImageDialog) Twitter::OpenDialogWithImageFile,
              Intent.ACTION_SEND, "text/plain", BOTH, null, BOTH },
        });
    }

    private final String packageName;
    private final Dialog dialog;
    private final ImageDialog imageDialog;
    private final String action;
    private final String type;
    private final String text;
    private final String data;
    private final String imageText;

    /**
     * JUnit gives each test a fresh folder and deletes it afterward.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AppActivity activity;

    public ShareTest(String packageName, Dialog dialog, ImageDialog imageDialog, String action, String type,
                     String text, String data, String imageText)
    {
        this.packageName = packageName;
        this.dialog = dialog;
        this.imageDialog = imageDialog;
        this.action = action;
        this.type = type;
        this.text = text;
        this.data = data;
        this.imageText = imageText;
    }

    /**
     * Fills only the package names, enough for package lookups to find the app so the helpers
     * target it instead of the store.
     */
    static void install(Activity activity, String packageName)
    {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** Where the helpers copy the picture before sharing it. */
    private static File capture()
    {
        // The test looks for the copy at this fixed name in the public Pictures directory.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        "__temp__screen_capture__.png");
    }

    @Before
    public void startApp()
    {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void openDialogSharesToInstalledApp()
    {
        install(activity, packageName);
        dialog.open(MESSAGE, URL);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        assertEquals(packageName, intent.getPackage());
        assertEquals(type, intent.getType());
        assertEquals(text, intent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(data, intent.getDataString());
    }

    @Test
    public void openDialogOpensStorePageWhenAppAbsent()
    {
        // With no package installed, the helper is expected to open the store page instead of the
        // app.
        dialog.open(MESSAGE, URL);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The store URI names the missing package in its id parameter.
        assertEquals("market://details?id=" + packageName, intent.getDataString());
    }

    @Test
    public void pictureIsCopiedToPicturesAndShared() throws Exception
    {
        // The copy must match these bytes exactly.
        byte[] png = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
        File picture = folder.newFile("screen.png");
        Files.write(picture.toPath(), png);
        install(activity, packageName);

        imageDialog.open(MESSAGE, URL, picture.getPath());

        File copy = capture();
        assertArrayEquals(png, Files.readAllBytes(copy.toPath()));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The picture path uses SEND with image/png for all three apps, including LINE, whose text
        // path used VIEW.
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals(packageName, intent.getPackage());
        assertEquals("image/png", intent.getType());
        assertEquals(imageText, intent.getStringExtra(Intent.EXTRA_TEXT));
        // The stream points at the copy, not at the file passed in.
        assertEquals(Uri.fromFile(copy), intent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void unreadablePictureStartsNothing()
    {
        // The file is never created, so the helper cannot read it.
        imageDialog.open(MESSAGE, URL, new File(folder.getRoot(), "missing.png").getPath());

        // Neither an intent nor a copied file may be left behind.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(capture().exists());
    }
}
