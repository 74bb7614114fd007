package org.cocos2dx.cpp;

import android.app.Activity;
import android.os.Bundle;

/**
 * The app's start: hands itself to the static helpers that the game's C++ calls over JNI, and
 * ties the analytics session to its own lifecycle.
 */
public class AppActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Facebook.SetActivity(this);
        Line.SetActivity(this);
        Twitter.SetActivity(this);
        BrowserLauncher.SetActivity(this);
        Flurry.SetContext(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Flurry.Setup();
    }

    @Override
    protected void onStop()
    {
        Flurry.Unsetup();
        super.onStop();
    }
}
