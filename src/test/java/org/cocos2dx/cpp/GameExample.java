/*
 * Runs the app the way the game would and prints the results instead of asserting them. It builds
 * AppActivity, calls each share helper and BrowserLauncher as the JNI calls would, and prints each
 * intent the activity was asked to start. Then it stops the activity, prints the analytics log
 * lines, and finally builds NorratiaActivity with a URL and prints what its view loaded. Each
 * helper call must start an activity, because print dereferences the intent and throws on null.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.norratia.android.CustomWebView;
import com.norratia.android.NorratiaActivity;
import com.zentavia.lululolodrop.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The example run: mvn -B test -Dtest=GameExample. Starts AppActivity as Android does, then makes
 * the calls that the game's C++ makes over JNI, and prints what Android was asked to start; then
 * opens the norratia screen with a URL and prints what its view loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample
{
    private static final String MESSAGE = "I scored 120 in Lululolo Drop!";
    private static final String URL = "https://example.com/lululolodrop";

    @Test
    public void play() throws Exception
    {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);

        System.out.println("Twitter.OpenDialog, Twitter not installed:");
        // Nothing is installed yet; ShareTest expects a VIEW intent for the store page in this
        // case.
        Twitter.OpenDialog(MESSAGE, URL);
        print(shadow.getNextStartedActivity());

        // Registers both packages with Robolectric's package manager so the Facebook and LINE
        // helpers find their apps.
        ShareTest.install(activity, "com.facebook.katana");
        ShareTest.install(activity, "jp.naver.line.android");
        System.out.println("Facebook.OpenDialog, Facebook installed:");
        Facebook.OpenDialog(MESSAGE, URL);
        print(shadow.getNextStartedActivity());
        System.out.println("Line.OpenDialog, LINE installed:");
        Line.OpenDialog(MESSAGE, URL);
        print(shadow.getNextStartedActivity());

        // Writes a real 16 by 16 PNG into the cache directory so the image share has a readable
        // file.
        File picture = new File(activity.getCacheDir(), "screen.png");
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(picture))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Line.OpenDialogWithImageFile " + picture + ":");
        // ShareTest shows that the helper copies this file into the public Pictures directory and
        // sends the copy as EXTRA_STREAM.
        Line.OpenDialogWithImageFile(MESSAGE, URL, picture.getPath());
        print(shadow.getNextStartedActivity());

        System.out.println("BrowserLauncher.LaunchUrl:");
        BrowserLauncher.LaunchUrl(URL);
        print(shadow.getNextStartedActivity());

        Flurry.SetEvent("stage_clear");
        // Stopping ends the session, so the printed lines cover the session start, the event and
        // the session end.
        controller.pause().stop();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent"))
        {
            System.out.println("analytics: " + item.msg);
        }

        // This is a separate activity from AppActivity, built with the URL as intent data, as the
        // web screen expects.
        NorratiaActivity norratia = Robolectric.buildActivity(NorratiaActivity.class,
                                                              new Intent(Intent.ACTION_VIEW, Uri.parse(URL))).setup().get();
        CustomWebView view = norratia.findViewById(R.id.norratia_webview);
        System.out.println("NorratiaActivity loaded: " + shadowOf(view.getWebView()).getLastLoadedUrl());
    }

    private static void print(Intent intent)
    {
        // Fields that are missing print as "null". The stream prints through the Uri's toString.
        System.out.println("  action=" + intent.getAction() + " package=" + intent.getPackage()
                           + " type=" + intent.getType() + " data=" + escape(intent.getDataString())
                           + " text=" + escape(intent.getStringExtra(Intent.EXTRA_TEXT))
                           + " stream=" + intent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private static String escape(String text)
    {
        // Replaces newlines so that each intent fits on one output line; the LINE and Twitter
        // texts contain them.
        return text == null ? null : text.replace("\n", "\\n");
    }
}
