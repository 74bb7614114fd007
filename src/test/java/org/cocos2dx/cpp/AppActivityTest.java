/*
 * Builds AppActivity under Robolectric, so its onCreate hands the activity to the static helpers.
 * Then, like the game, it calls BrowserLauncher and Flurry and checks the started intent and the
 * lines logged under the FlurryAgent tag.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The browser and analytics helpers, started by AppActivity. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest
{
    private static List<String> analytics()
    {
        // Collects the message of each FlurryAgent log line in the order it was logged.
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent"))
        {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void launchUrlOpensBrowser()
    {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        // LaunchUrl relies on the activity that onCreate passed to BrowserLauncher.
        BrowserLauncher.LaunchUrl("https://example.com/news");

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/news", intent.getDataString());
    }

    @Test
    public void analyticsSessionFollowsActivity()
    {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        // setup() reaches onStart, whose Flurry.Setup should log exactly one session start with
        // the key string.
        assertEquals(Arrays.asList("onStartSession YOUR_FLURRY_API_KEY"), analytics());

        // Android's lifecycle needs pause before stop. onStop calls Flurry.Unsetup, which should
        // add the end-session line.
        controller.pause().stop();

        assertEquals(Arrays.asList("onStartSession YOUR_FLURRY_API_KEY", "onEndSession"), analytics());
    }

    @Test
    public void setEventLogsEvent()
    {
        Robolectric.buildActivity(AppActivity.class).setup();

        Flurry.SetEvent("stage_clear");

        // The event line comes after the start line from onStart.
        assertEquals(Arrays.asList("onStartSession YOUR_FLURRY_API_KEY", "logEvent stage_clear"), analytics());
    }
}
