/*
 * Copies a prebuilt database, packed as the first entry of the zipped raw resource R.raw.azbuka,
 * over the app's database file on a background thread, then stores word and letter counts in
 * preferences. doInBackground unzips the entry into memory, hands the bytes to
 * DatabaseHelper.saveToDb, and only after that opens WordService and LetterService to count rows
 * for rus, eng and ukr. onPostExecute runs on the UI thread and dismisses the caller's progress
 * dialog whether or not the copy succeeded.
 */
package com.si.azbuka.database;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.si.azbuka.R;
import com.si.azbuka.service.LetterService;
import com.si.azbuka.service.WordService;
import com.si.azbuka.utils.DictionaryUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

public class DictionaryFromDB extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "DictionaryFromDB";
    private Context mContext;
    private ProgressDialog mProgDialog;
    /**
     * Counts are filled only on the success path and German is not counted.
     */
    private int countWordsRus=0;
    private int countWordsEng=0;
    private int countWordsUkr=0;
    private int countLettersRus=0;
    private int countLettersEng=0;
    private int countLettersUkr=0;

    public DictionaryFromDB(Context contecst, ProgressDialog progDialog) {
        this.mContext = contecst;
        this.mProgDialog = progDialog;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        InputStream is = mContext.getResources().openRawResource(R.raw.azbuka);
        ZipInputStream zis = new ZipInputStream(
                new BufferedInputStream(is));
        int size;
        byte[] buffer = new byte[1024];
        try {
            // Only the first zip entry is read; an archive with no entries skips everything and
            // returns false with preferences untouched.
            if (zis.getNextEntry() != null) {

                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                // Each read returns at most 1024 bytes, e.g. a 2500-byte entry can arrive as 1024,
                // 1024 and 452, so only size bytes are copied per pass; -1 marks the end of the
                // entry.
                while ((size = zis.read(buffer)) != -1) {
                    baos.write(buffer, 0, size);
                }

                zis.close();
                // The saveToDb result kept in b goes to saveDictionaryPreference; the task's own
                // return value below does not depend on it.
                boolean b = DatabaseHelper.saveToDb(mContext, baos.toByteArray());
                // Counting starts only after the file has been replaced; each service is opened
                // before its three counts and closed right after them.
                WordService.getIstance(mContext).open();
                countWordsRus = WordService.getIstance(mContext).getWordsCount("rus");
                countWordsEng = WordService.getIstance(mContext).getWordsCount("eng");
                countWordsUkr = WordService.getIstance(mContext).getWordsCount("ukr");
                WordService.getIstance(mContext).close();
                LetterService.getIstance(mContext).open();
                countLettersRus = LetterService.getIstance(mContext).getLettersCount("rus");
                countLettersEng = LetterService.getIstance(mContext).getLettersCount("eng");
                countLettersUkr = LetterService.getIstance(mContext).getLettersCount("ukr");
                LetterService.getIstance(mContext).close();
                DictionaryUtils.saveDictionaryPreference(mContext, b);
                DictionaryUtils.setWordsRusCountPreference(mContext, countWordsRus);
                DictionaryUtils.setLettersRusCountPreference(mContext, countLettersRus);
                DictionaryUtils.setWordsEngCountPreference(mContext, countWordsEng);
                DictionaryUtils.setLettersEngCountPreference(mContext, countLettersEng);
                DictionaryUtils.setWordsUkrCountPreference(mContext, countWordsUkr);
                DictionaryUtils.setLettersUkrCountPreference(mContext, countLettersUkr);
                return true;
            }
        } catch (Exception e) {
            // Any exception from unzipping, saving, counting or storing preferences is logged, and
            // the task then returns false.
            Log.e("Error copy dictionary", e.getMessage(), e);
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // The result is not otherwise used; the dialog closes on both success and failure.
        mProgDialog.dismiss();
    }
}
