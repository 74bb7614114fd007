/*
 * Wraps a WebView inside a RelativeLayout, forwards loading and settings calls to it, and adds a
 * pull-to-refresh gesture plus a vertical shift of the whole view when the window's visible height
 * changes. setupWebView, run by every constructor, adds the inner WebView and installs a touch
 * listener that draws a growing bar (view id 100) across the top while the user drags down from a
 * page already at its top. Once the drag covers refreshDistanceFraction of the view height, the
 * bar is removed and every registered PullToRefreshListener is called. listenForLayoutChanges must
 * be invoked separately; it registers a global layout listener that sets translationY from the
 * visible display frame.
 */
package com.norratia.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.HashSet;

/**
 * Custom WebView "class", which exposes methods from WebView.
 * Internally it is RelativeLayout with WebView as a child.
 */
public class CustomWebView extends RelativeLayout {
    // Webview that we use internally to make requests.
    private WebView webView;

    // Keep track of layout changes.
    private int lastVisibleHeight = -1;
    /**
     * Filled on the first global layout pass that finds layout params; until then onGlobalLayout
     * returns early and no translation is applied.
     */
    private ViewGroup.LayoutParams savedLayoutParams = null;

    // Indicates whether user can "refresh" WebView.
    private boolean refreshable = false;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL while refreshable; ACTION_MOVE events
     * are ignored while it is false.
     */
    private boolean touching = false;
    /**
     * Y of the touch in the WebView's coordinates at ACTION_DOWN, later moved up to the highest
     * point reached so the pull is measured from there.
     */
    private float touchStartY;
    // Touch event y-distance must be at least this fraction of height in order to trigger
    // a refresh.
    private float refreshDistanceFraction = 0.3f;

    /**
     * A set, so adding the same listener twice registers it once; listeners are called in the
     * set's iteration order, not the order they were added.
     */
    private HashSet<PullToRefreshListener> refreshListeners = new HashSet<PullToRefreshListener>();

    /**
     * Called from each constructor only after webView is assigned, since every step here
     * dereferences it.
     */
    private void setupWebView() {
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setBackgroundColor(Color.TRANSPARENT);
        addView(webView);

        final CustomWebView self = this;
        webView.setOnTouchListener(new WebView.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event, so a disabled WebView neither scrolls nor
                // reaches the refresh logic.
                if (!v.isEnabled()) {
                    return true;
                }

                // Nudge the scroll position by one pixel and back on touch down.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        int scrollY = self.webView.getScrollY();

                        self.webView.scrollTo(self.webView.getScrollX(), scrollY + 1);
                        self.webView.scrollTo(self.webView.getScrollX(), scrollY);
                        break;
                }

                if (refreshable) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            self.touching = true;
                            self.touchStartY = event.getY();

                            // Only one bar exists at a time: a new ACTION_DOWN while a view with
                            // id 100 is present reuses it, and none is added unless the page sits
                            // at scroll position 0.
                            if (self.findViewById(100) == null) {
                                if (self.webView.getScrollY() == 0) {
                                    // DENSITY_DEFAULT is 160, so the bar height is four units of
                                    // xdpi/160; at an xdpi of 320 this gives 320 / 160 * 4 = 8
                                    // pixels. The width starts at 0 and grows during ACTION_MOVE.
                                    int initialHeightPx = Math.round(getContext().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT * 4);
                                    RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(0, initialHeightPx);
                                    p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                    p.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                    LinearLayout refresh = new LinearLayout(getContext());
                                    refresh.setLayoutParams(p);
                                    refresh.setId(100);
                                    // The bar colour is looked up by resource name at run time
                                    // rather than through a compiled R constant.
                                    int norratiaButtonActiveColor = Norratia.getResourceIdByName("color", "norratiaButtonActive");
                                    refresh.setBackgroundResource(norratiaButtonActiveColor);
                                    self.addView(refresh);
                                }
                            }

                            break;

                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            self.touching = false;
                            // Lifting or cancelling the touch removes the bar, so an unfinished
                            // pull leaves nothing behind and the next ACTION_DOWN starts fresh.
                            View refresh = findViewById(100);
                            if (refresh != null) {
                                removeView(refresh);
                            }
                            break;

                        case MotionEvent.ACTION_MOVE:
                            if (!self.touching) {
                                break;
                            }

                            // Only pull to refresh when the page is scrolled to the top.
                            if (!self.webView.canScrollVertically(-1)) {
                                // Null once a refresh has fired, or when the drag began with the
                                // page scrolled, so those moves do nothing until the next
                                // ACTION_DOWN.
                                LinearLayout refresh_indicator = findViewById(100);
                                if (refresh_indicator == null) {
                                    break;
                                }

                                float dist = event.getY() - self.touchStartY;
                                // Moving above the start point drags touchStartY up with the
                                // finger: start 500, move to 450 gives dist -50, the start becomes
                                // 450 and dist 0, so pulling down again counts from 450.
                                if (dist < 0) {
                                    self.touchStartY += dist;
                                    dist = 0;
                                }

                                // Example: a height of 1000 and a fraction of 0.3 give a 300 pixel
                                // target, so a 75 pixel drag yields 0.25; the clamp below keeps
                                // the value within 0..1.
                                double progressFraction = dist / (getHeight() * self.refreshDistanceFraction);
                                progressFraction = Math.max(progressFraction, 0);
                                progressFraction = Math.min(progressFraction, 1);

                                // Fires only when the clamped value reaches exactly 1, that is
                                // when the drag meets the target; removing the bar first means
                                // later moves find no view with id 100, so listeners run once per
                                // pull.
                                if (progressFraction == 1) {
                                    Norratia.Debug.log("CustomWebView", "Reloading page.");
                                    removeView(refresh_indicator);
                                    for (PullToRefreshListener listener : refreshListeners) {
                                        listener.onPullToRefresh();
                                    }
                                }

                                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) refresh_indicator.getLayoutParams();
                                // The square root makes the bar grow fast at first: progress 0.25
                                // gives half the view width, 0.64 gives 0.8 of it.
                                param.width = (int) (Math.pow(progressFraction, 0.5) * getWidth());

                                refresh_indicator.setLayoutParams(param);
                            }

                            break;
                    }
                }
                // Returning false lets the WebView handle every enabled touch itself, so page
                // scrolling and taps keep working alongside the refresh gesture.
                return false;
            }
        });
    }

    /** Height of the visible window display frame. */
    private int getVisibleHeight() {
        Rect r = new Rect();
        getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }


    /** Translates this view whenever the visible window height changes. */
    final void listenForLayoutChanges() {
        // setTranslationY exists from Honeycomb (API 11) on; on older versions no listener is
        // added and the view never moves.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Baseline taken at registration, so a later layout pass with the same visible height
            // changes nothing.
            lastVisibleHeight = getVisibleHeight();

            final CustomWebView self = this;
            getViewTreeObserver().addOnGlobalLayoutListener
                (
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public final void onGlobalLayout() {
                            if (self.savedLayoutParams == null) {
                                self.savedLayoutParams = getLayoutParams();
                            }

                            if (self.savedLayoutParams == null) {
                                return;
                            }

                            int currentVisibleHeight = getVisibleHeight();
                            if (currentVisibleHeight != lastVisibleHeight) {
                                // Root view height minus visible height: positive when part of the
                                // window lies outside the visible frame, zero when all of it is
                                // visible.
                                int heightDifference = getRootView().getHeight() - currentVisibleHeight;

                                // Grab the root view.
                                int rootID = Norratia.getResourceIdByName("id", "norratia_main");
                                View root = getRootView().findViewById(rootID);
                                int bottom = 0;
                                if (root != null) {
                                    bottom = root.getBottom();

                                    int rootHeight = getRootView().getHeight();
                                    if (heightDifference > 0) {
                                        // Example: root height 1920 and visible height 1200 give a
                                        // difference of 720; with norratia_main's bottom at 1800
                                        // the translation is 1920 - 720 - 1800 = -600, moving this
                                        // view up by 600 pixels.
                                        setTranslationY(rootHeight + (-heightDifference) - bottom);
                                    } else {
                                        // With a difference of 0 this resets the translation to 0,
                                        // undoing an earlier upward shift once the full window is
                                        // visible again.
                                        setTranslationY(-heightDifference);
                                    }

                                    Norratia.Debug.log("ClickCorrectWebView", "translating by " + heightDifference);

                                    // Updated only when norratia_main is found. Otherwise every
                                    // later layout pass repeats the lookup.
                                    lastVisibleHeight = currentVisibleHeight;
                                }
                            }
                        }
                    }
                );
        }
    }


    /**
     * Registered listeners are called from the touch listener, on the UI thread, each time a pull
     * reaches its target.
     */
    public void addPullToRefreshListener(PullToRefreshListener toAdd) {
        refreshListeners.add(toAdd);
    }

    /**
     * @see android.webkit.WebView#getSettings()
     */
    public WebSettings getSettings() {
        return webView.getSettings();
    }

    /**
     * @see RelativeLayout#RelativeLayout(android.content.Context)
     * @param context
     */
    public CustomWebView(Context context) {
        super(context);
        webView = new WebView(context);
        setupWebView();
    }

    /**
     * @see RelativeLayout#RelativeLayout(android.content.Context, android.util.AttributeSet)
     * @param context
     * @param attrs
     */
    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The same attrs go to both this layout and the inner WebView, so attributes set on the
        // XML tag reach both views.
        webView = new WebView(context, attrs);
        setupWebView();
    }

    /**
     * @see RelativeLayout#RelativeLayout(android.content.Context, android.util.AttributeSet, int)
     * @param context
     * @param attrs
     * @param defStyle
     */
    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        webView = new WebView(context, attrs, defStyle);
        setupWebView();
    }

    /**
     * @see android.webkit.WebView#loadData(String, String, String)
     * @param data
     * @param mimeType
     * @param encoding
     */
    public void loadData(String data, String mimeType, String encoding) {
        webView.loadData(data, mimeType, encoding);
    }

    /**
     * @see android.webkit.WebView#loadUrl(String)
     * @param url
     */
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * @see android.webkit.WebView#postUrl(String, byte[])
     * @param url
     * @param postData
     */
    public void postUrl(String url, byte[] postData) {
        webView.postUrl(url, postData);
    }

    public void removePullToRefreshListener(PullToRefreshListener toRemove) {
        refreshListeners.remove(toRemove);
    }

    /** Indicates whether user can pull to "refresh" page. */
    public void setIsRefreshable(boolean refreshable) {
        // Read on every touch event, so a change applies from the next event on; with false, no
        // bar is created and no listener is called.
        this.refreshable = refreshable;
    }

    /**
     * @see android.webkit.WebView#setWebViewClient(android.webkit.WebViewClient)
     * @param wvc
     */
    public void setWebViewClient(WebViewClient wvc) {
        webView.setWebViewClient(wvc);
    }

    /** Distance beyond this height (expressed as fraction of height)
     * will result in page "refresh".
     * Bigger fraction should make it more difficult to trigger refresh.
     */
    public void setRefreshDistanceHeightFraction(float fraction) {
        // Scales the pull target: for a height of 1000, 0.3 needs a 300 pixel drag and 0.5 needs
        // 500. It is used as a divisor in the progress calculation.
        refreshDistanceFraction = fraction;
    }

    /**
     * Returns the webview.
     */
    public WebView getWebView() {
        // Gives direct access to the inner WebView for calls this class does not forward, such as
        // navigation or JavaScript settings.
        return webView;
    }

    /**
     * Package-private, so only classes in this package can implement it and register through
     * addPullToRefreshListener.
     */
    interface PullToRefreshListener {
        void onPullToRefresh();
    }
}
