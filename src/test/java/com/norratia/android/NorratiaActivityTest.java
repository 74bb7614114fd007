/*
 * Drives NorratiaActivity under Robolectric and checks what its CustomWebView does: the URL it
 * loads from the intent, how a downward drag on the inner WebView shows, widens and removes the
 * refresh bar and triggers a reload, and how a change in display height on a global layout pass
 * moves the view. Every test starts from the activity that openPage builds and idles. Touches go
 * straight to the inner WebView, and reloads are counted through its Robolectric shadow.
 */
package com.norratia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.zentavia.lululolodrop.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

/** The norratia screen, its pull-to-refresh and its shift for the soft keyboard. */
@RunWith(RobolectricTestRunner.class)
public class NorratiaActivityTest {
    private static final String PAGE = "https://example.com/news";

    private NorratiaActivity activity;
    private CustomWebView view;

    @Before
    public void openPage() {
        // setup() runs create, start and resume, so onCreate has already passed the intent's data
        // string to loadUrl.
        activity = Robolectric.buildActivity(NorratiaActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE)))
                .setup().get();
        // Runs any work posted to the main looper during setup before the view is looked up and
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        view = activity.findViewById(R.id.norratia_webview);
    }

    private boolean touch(int action, float y) {
        // MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState. Only y changes
        // between events, and the result tells whether the WebView handled the event.
        return view.getWebView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, y, 0));
    }

    private int reloads() {
        // The shadow counts reload() calls; no page is actually fetched.
        return shadowOf(view.getWebView()).getReloadInvocations();
    }

    /** The pull-to-refresh bar, which the view adds with id 100. */
    private View bar() {
        // findViewById returns null when no child carries id 100, and the tests use that to tell
        // that the bar is gone.
        return view.findViewById(100);
    }

    @Test
    public void loadsPageGivenInIntent() {
        assertEquals(PAGE, shadowOf(view.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void pullPastRefreshDistanceReloadsOnceAndRemovesBar() {
        // The tests assume the refresh distance is 30% of the view height, so a view 1000 pixels
        // tall needs a pull of 300.
        float distance = view.getHeight() * 0.3f;
        touch(MotionEvent.ACTION_DOWN, 0);
        // The bar is expected to exist as soon as the finger goes down.
        assertNotNull(bar());

        touch(MotionEvent.ACTION_MOVE, distance + 1);
        touch(MotionEvent.ACTION_MOVE, distance + 20);

        // Both moves pass the distance, yet only one reload is allowed, so the second move must
        // not reload again.
        assertEquals(1, reloads());
        assertNull(bar());
    }

    @Test
    public void shorterPullWidensBarBySquareRootFromHighestPoint() {
        // This is a quarter of the refresh distance. With a height of 1000 it gives 75, and since
        // sqrt(1/4) = 1/2, a view 480 wide should get a bar 240 wide.
        float quarter = view.getHeight() * 0.3f / 4;
        touch(MotionEvent.ACTION_DOWN, 100);
        // Above the start point: the pull is measured from here on.
        touch(MotionEvent.ACTION_MOVE, 40);
        // At the new highest point the pull is zero, so the width is zero.
        assertEquals(0, bar().getLayoutParams().width);

        touch(MotionEvent.ACTION_MOVE, 40 + quarter);
        // The tolerance of 1 allows for rounding to whole pixels.
        assertEquals(view.getWidth() / 2, bar().getLayoutParams().width, 1);
        assertEquals(0, reloads());

        // Lifting the finger short of the distance removes the bar with no reload.
        touch(MotionEvent.ACTION_UP, 40 + quarter);
        assertNull(bar());
    }

    @Test
    public void pullStartedBelowTopOfPageDoesNotReload() {
        view.getWebView().scrollTo(0, 500);
        touch(MotionEvent.ACTION_DOWN, 0);
        // The page reaches its top during the same pull.
        view.getWebView().scrollTo(0, 0);
        // This drag is a full view height, well past the distance. No bar or reload is expected,
        // because the page was not at its top when the finger went down.
        touch(MotionEvent.ACTION_MOVE, view.getHeight());

        assertNull(bar());
        assertEquals(0, reloads());
    }

    @Test
    public void viewThatIsNotRefreshableShowsNoBar() {
        // onCreate set the view refreshable, so the test turns that off after setup.
        view.setIsRefreshable(false);
        touch(MotionEvent.ACTION_DOWN, 0);
        touch(MotionEvent.ACTION_MOVE, view.getHeight());

        assertNull(bar());
        assertEquals(0, reloads());
    }

    @Test
    public void disabledViewConsumesTouch() {
        WebView webView = view.getWebView();
        webView.setEnabled(false);

        // Calls the touch listener that the view registered on its WebView directly. The test
        // expects true, meaning the event is consumed, and no bar.
        assertTrue(shadowOf(webView).getOnTouchListener()
                .onTouch(webView, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)));
        assertNull(bar());
    }

    @Test
    public void keyboardShiftsViewAndBack() {
        Display display = ShadowDisplay.getDefaultDisplay();
        int fullHeight = display.getHeight();
        int rootHeight = view.getRootView().getHeight();
        int bottom = activity.findViewById(R.id.norratia_main).getBottom();

        // Shrinks the display by 300 pixels, the way a soft keyboard would.
        shadowOf(display).setHeight(fullHeight - 300);
        view.getViewTreeObserver().dispatchOnGlobalLayout();
        // The expected value reduces to fullHeight - 300 - bottom. For example, with fullHeight
        // 800 and bottom 800 it is -300, so the view moves up by the 300 pixels it lost.
        assertEquals(rootHeight - (rootHeight - (fullHeight - 300)) - bottom, view.getTranslationY(), 0);

        shadowOf(display).setHeight(fullHeight);
        view.getViewTreeObserver().dispatchOnGlobalLayout();
        // Once the full height is restored, the translation must go back to zero.
        assertEquals(0, view.getTranslationY(), 0);
    }
}
