/*
 * Loads the license text from the eula.txt asset on a background thread and sets it as this
 * preference's dialog message once the read finishes. The title and positive button text come from
 * string resources. The read goes through readEula, which joins the file's lines and gives back an
 * empty message if the asset cannot be opened or read.
 */
package com.garrobex.mobile.engadget.prefs;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.garrobex.mobile.engadget.R;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

public class EulaDialogPreference extends DialogPreference
{
    private static final String ASSET_EULA = "eula.txt";

    public EulaDialogPreference(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public EulaDialogPreference(Context context, AttributeSet attrs,
            int defStyle)
    {
        super(context, attrs, defStyle);
        // Reading happens off the main thread, and the message is set only when onPostExecute
        // runs. A dialog opened before the read completes still shows whatever message it had
        // before.
        AsyncTask<Void, Void, CharSequence> readAsync = new AsyncTask<Void, Void, CharSequence>()
        {

            @Override
            protected CharSequence doInBackground(Void... params)
            {
                return readEula(getContext());
            }

            @Override
            protected void onPostExecute(CharSequence result)
            {
                setDialogMessage(result);
            }

        };
        readAsync.execute(null,null);
        setTitle(R.string.prefLicenseTitle);
        setPositiveButtonText(R.string.prefLicensePositiveButton);
    }

    /**
     * Each line is appended with a trailing '\n', so any line ending in the asset becomes a
     * newline, and the last line also ends with one. The StringBuilder itself is returned as the
     * CharSequence.
     */
    private static CharSequence readEula(Context context) 
    {
        BufferedReader in = null;
        try 
        {
            in = new BufferedReader(new InputStreamReader(context.getAssets()
                    .open(ASSET_EULA), "UTF-8"));
            String line;
            StringBuilder buffer = new StringBuilder();
            while ((line = in.readLine()) != null)
            {
                buffer.append(line).append('\n');
            }
            return buffer;
        }
        catch (IOException e) 
        {
            // An IOException from opening or reading yields an empty message instead of
            // propagating.
            return "";
        } 
        finally
        {
            // The reader is closed in finally on both paths. It is still null when open() threw,
            // and closeStream skips null.
            closeStream(in);
        }
    }

    private static void closeStream(Closeable stream)
    {
        try 
        {
            if (stream != null) 
            {
                stream.close();
            }
        } 
        catch (IOException e) 
        {
            // Ignore
        }
    }
}
