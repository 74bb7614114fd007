/*
 * Static wrapper over FlurryAgent: SetContext stores the context that Setup and Unsetup pass when
 * starting and ending a session, and SetEvent logs a named event. SetContext must run before Setup
 * and Unsetup.
 */
package org.cocos2dx.cpp;

import android.content.Context;

import com.flurry.android.FlurryAgent;

public class Flurry
{
    //-----------------------------------------------
    // Static Methods
    //-----------------------------------------------

    public static void SetContext(Context _Context)
    {
        m_ParentContext = _Context;
    }

    public static void Setup()
    {
        FlurryAgent.onStartSession( m_ParentContext, "YOUR_FLURRY_API_KEY" );
    }

    public static void Unsetup()
    {
        FlurryAgent.onEndSession( m_ParentContext );
    }


    public static void SetEvent(String EventName)
    {
        FlurryAgent.logEvent( EventName );
    }

    //-----------------------------------------------
    // Private Value
    //-----------------------------------------------
    private static Context      m_ParentContext = null;


}
