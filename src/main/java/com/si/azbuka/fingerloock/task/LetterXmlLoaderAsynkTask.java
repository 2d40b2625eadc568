/*
 * Loads letter data from the app's assets on a background thread. It opens the given index asset
 * and parses it with AllLetterParser into letter/name entries. It then either returns those
 * entries or opens each entry's name as another asset and builds a FingerLetter from it. The raw
 * List therefore holds LetterFileDescriptions or FingerLetter objects depending on
 * descriptionFilesOnly, and the caller must cast to match; null stands for failure.
 */
package com.si.azbuka.fingerloock.task;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.si.azbuka.fingerloock.domain.FingerLetter;
import com.si.azbuka.fingerloock.parser.AllLetterParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LetterXmlLoaderAsynkTask extends AsyncTask<Void, Void, List> {

    private static final String TAG = "LetterXmlLoaderAsynkTask";

    private final String BASE_XML;

    private final Context context;
    private final boolean descriptionFilesOnly;

    /**
     * A null context or a null or empty file name throws at construction, before any background
     * work starts.
     */
    public LetterXmlLoaderAsynkTask(Context context, String file, boolean descriptionFilesOnly) {

        if (context == null) {
            throw new NullPointerException("Context is null!");
        }

        if (TextUtils.isEmpty(file)) {
            throw new NullPointerException("file is empty!");
        }

        this.context = context;
        this.descriptionFilesOnly = descriptionFilesOnly;
        this.BASE_XML = file;
    }

    public boolean isDescriptionFilesOnly() {
        return descriptionFilesOnly;
    }

    @Override
    protected List doInBackground(Void... params) {

        if (context == null) {
            return null;
        }

        AssetManager assetManager = context.getAssets();

        InputStream inputStream = null;
        try {
            inputStream = assetManager.open(BASE_XML);
        } catch (IOException e) {
            Log.e(TAG, "file " + BASE_XML + " not found", e);
        }

        List<AllLetterParser.LetterFileDescriptions> letterFileDescriptionses = null;

        // If the index asset cannot be opened, the list stays null.
        if (inputStream != null) {

            try {
                AllLetterParser leltersFileName = new AllLetterParser(inputStream);
                letterFileDescriptionses = leltersFileName.readAllFiles();

            } catch (Exception e) {
                // Any failure while parsing the index makes the whole index count as absent.
                letterFileDescriptionses = null;
                Log.e(TAG, "List for all letter was not been created!", e);
                e.printStackTrace();
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.w(TAG, "Error closing file " + BASE_XML, e);
                }
            }
        }

        // In description mode the returned list is null when the index failed to open or parse.
        if (isDescriptionFilesOnly()) {
            return letterFileDescriptionses;
        }

        if (letterFileDescriptionses == null) {
            return null;
        }

        // The result stays null until a letter parses. For example, an index of three files that
        // all fail gives null, not an empty list.
        List<FingerLetter> result = null;
        FingerLetter letter;

        for(AllLetterParser.LetterFileDescriptions letterFileDescriptions : letterFileDescriptionses) {

            inputStream = null;
            try {
                // A file that fails to open is logged and skipped, and the loop goes on with the
                // next entry.
                inputStream = assetManager.open(letterFileDescriptions.name);
            } catch (Exception e) {
                Log.w(TAG, "Error opening file of finger.", e);
                e.printStackTrace();
            }

            try {
                letter = null;
                if (inputStream != null) {
                    // These streams are handed to FingerLetter, which closes them.
                    letter = new FingerLetter(inputStream);
                }
                if (letter != null) {
                    if (result == null) {
                        result = new ArrayList<>();
                    }
                    // Letters keep the index order, minus the entries that failed.
                    result.add(letter);
                }
            } catch (Exception e) {
                Log.w(TAG, "Parser of finger was crashed.", e);
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * This adds nothing to the base call; a caller that wants the list must override this method
     * or read it through the task's get().
     */
    @Override
    protected void onPostExecute(List s) {
        super.onPostExecute(s);
    }
}
