/*
 * Static helpers that share text, or text with an image, through the one installed app named by
 * PACKAGE_NAME, falling back to that package's market page when it is missing. SetActivity must be
 * called first: every path queries packages and starts activities through the stored
 * m_ParentActivity. The image path reads the given file into memory, writes it to a fixed file in
 * the public Pictures directory and attaches that file's URI to an ACTION_SEND intent. Failures
 * while reading or writing are logged under TAG and end the share without starting any activity.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class Facebook
{
    //-----------------------------------------------
    // Static Methods
    //-----------------------------------------------
    public static void SetActivity(Activity _Activity)
    {
        m_ParentActivity = _Activity;
    }


    public static void OpenDialog(String pMessage, String pUrl)
    {
        if (isShareAppInstall())
        {
            Intent _Intent = new Intent();
            _Intent.setAction(Intent.ACTION_SEND);
            // setPackage limits the send to PACKAGE_NAME, so no chooser appears; the extra text
            // carries pUrl with an empty subject.
            _Intent.setPackage(PACKAGE_NAME);
            _Intent.putExtra(Intent.EXTRA_SUBJECT, "");
            _Intent.putExtra(Intent.EXTRA_TEXT, pUrl);
            _Intent.setType("text/plain");
            m_ParentActivity.startActivity(_Intent);

        } else
        {
            shareAppDl();
        }
    }


    public static void OpenDialogWithImageFile(String pMessage, String pUrl, String pFileName)
    {
        final String _Url      = pUrl;
        final String _Path     = pFileName;

        // The work is posted to the UI thread, so this method returns before the file is read or
        // any activity starts.
        m_ParentActivity.runOnUiThread(new Runnable()
            {
                public void run()
                {

                    byte _ImageData[] = null;
                    try
                    {
                        _ImageData = readFileToByte(_Path);
                    } catch (Exception e)
                    {
                        Log.e(TAG, e.getMessage());
                        return;
                    }
                    File _SavePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    // Fixed name, so each share overwrites the previous copy; the file is left in
                    // place afterward.
                    File _SaveFile = new File(_SavePath, "__temp__screen_capture__" + ".png");

                    if (!_SavePath.exists())
                    {
                        // mkdir creates only the last directory level; if it fails, the write
                        // below throws and is logged.
                        _SavePath.mkdir();
                    }

                    try
                    {
                        FileOutputStream fos = new FileOutputStream(_SaveFile);
                        fos.write(_ImageData);
                        fos.close();
                    } catch (Exception e)
                    {
                        Log.e(TAG, e.getMessage());
                        return;
                    }


                    // A file: URI for the copy in Pictures, not for the original pFileName.
                    final Uri _Uri = Uri.fromFile(_SaveFile);
                    if (isShareAppInstall())
                    {
                        Intent _Intent = new Intent(Intent.ACTION_SEND);
                        _Intent.setPackage(PACKAGE_NAME);
                        _Intent.putExtra(Intent.EXTRA_SUBJECT, "");
                        _Intent.putExtra(Intent.EXTRA_TEXT, _Url);
                        _Intent.putExtra(Intent.EXTRA_STREAM, _Uri);
                        _Intent.setType("image/png");
                        m_ParentActivity.startActivity(_Intent);

                    } else
                    {
                        shareAppDl();
                    }



                }
            });
    }

    //-----------------------------------------------
    // Internal Methods
    //-----------------------------------------------
    private static byte[] readFileToByte(String filePath) throws Exception
    {
        byte[] b = new byte[1];
        FileInputStream fis = new FileInputStream(filePath);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Reads one byte per call; read returns -1 at end of file, which ends the loop.
        while (fis.read(b) > 0)
        {
            baos.write(b);
        }
        baos.close();
        fis.close();
        return baos.toByteArray();
    }


    private static Boolean isShareAppInstall()
    {
        Boolean appInstalled = false;
        try
        {
            // getApplicationInfo throws NameNotFoundException when the package is absent, which is
            // the only way this returns false.
            m_ParentActivity.getPackageManager().getApplicationInfo(PACKAGE_NAME, PackageManager.GET_META_DATA);
            appInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            appInstalled = false;
        }
        return appInstalled;
    }


    private static void shareAppDl()
    {

        // Uses ACTION_VIEW with a market: URI naming the package, so the user is sent to install
        // it instead of sharing.
        Uri uri = Uri.parse("market://details?id=" + PACKAGE_NAME);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        m_ParentActivity.startActivity(intent);

    }

    //-----------------------------------------------
    // Private Value
    //-----------------------------------------------
    private static Activity m_ParentActivity = null;
    private static final String PACKAGE_NAME = "com.facebook.katana";
    private static final String TAG = "JNI";

}
