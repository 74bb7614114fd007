/*
 * Opens a URL with ACTION_VIEW from the activity stored by SetActivity, letting the system choose
 * the app that handles it. SetActivity must be called first, since LaunchUrl uses that static
 * activity directly.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class BrowserLauncher
{
    //-----------------------------------------------
    // Static Methods
    //-----------------------------------------------

    public static void SetActivity(Activity _Activity)
    {
        m_ParentActivity = _Activity;
    }


    public static void LaunchUrl(String path)
    {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
        m_ParentActivity.startActivity(i);
    }

    //-----------------------------------------------
    // Private Value
    //-----------------------------------------------
    private static Activity m_ParentActivity = null;
    private static final String TAG = "JNI";


}
