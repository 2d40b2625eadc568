/*
 * Plays a clip from res/raw chosen by name, optionally followed by a second clip. play(name,
 * nextName) normalises both names, then _play builds a fresh MediaPlayer through init, attaches a
 * completion listener when a next name exists, and starts playback only if SoundUtils allows
 * sound. When the first clip ends, the listener waits CONST_DELAY_MS_NEXT milliseconds on handler,
 * plays the next name alone, then restores both names so a later play() repeats the pair. Each
 * play call releases the previous player before creating a new one.
 */
package com.si.azbuka.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

/**
 * Этот класс использует для проигрывания слова или звук буквы из raw.
 */
public class LetterPlayer {
    private static final String TAG = LetterPlayer.class.getSimpleName();

    private final Context context;
    private String mStrName = null;
    private String mStrNextName = null;
    private MediaPlayer mMPWord = null;


    /**
     * Keeps the given context as is, unlike the other constructors, which keep the application
     * context.
     */
    public LetterPlayer(Context context) {
        this.context = context;
    }

    public LetterPlayer(Context context, String name) {
        this.context = context.getApplicationContext();

        mStrName = filteringName(name);
    }

    /**
     * Lowercases the name and turns spaces into underscores so it matches a raw resource entry;
     * for example, "Big Cat" becomes "big_cat". Null or empty names are returned unchanged.
     */
    private String filteringName(String name) {
        if(!TextUtils.isEmpty(name)) {
            name = name.toLowerCase().replace(' ', '_');
        }

        return name;
    }

    public LetterPlayer(Context context, String name, String nextName) {
        this(context, name);

        mStrNextName = filteringName(nextName);
    }

    /**
     * getIdentifier returns 0 for an unknown name, so an unmatched or empty name leaves mMPWord
     * null and playback is skipped. A null name is first replaced by the empty string so the
     * lookup can run.
     */
    private void init() {
        if(mMPWord != null) {
            pause();
            release();
            mMPWord = null;
        }

        if(mStrName == null)
            mStrName = "";

        Resources resources = context.getResources();
        final int resourceId = resources.getIdentifier(mStrName, "raw", context.getPackageName());
        if(resourceId > 0) {
            try {
                mMPWord = MediaPlayer.create(context, resourceId);
            } catch (Exception e) {
                e.printStackTrace();
                mMPWord = null;
            }
        }
    }

    private void pause() {
        if(mMPWord != null) {
            try {
                if(mMPWord.isPlaying()) {
                    mMPWord.pause();
                }
            } catch (Exception e) {
                e.printStackTrace();

                mMPWord = null;
            }
        }
    }

    /**
     * If sound is off or the ringer is not in normal mode, the player is created but never
     * started. No completion then fires, so the next clip is not played either.
     */
    private void _play() {
        init();
        if(mMPWord != null) {
            if(!mMPWord.isPlaying()) {
                if(!TextUtils.isEmpty(mStrNextName)) {
                    mMPWord.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(final MediaPlayer mediaPlayer) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // play(mStrNextName) overwrites both fields: the next name
                                    // becomes current and the next slot becomes null, so the chain
                                    // stops after one follow-up clip. Saving and restoring the
                                    // pair keeps the object ready to replay the original sequence.
                                    String str = mStrName;
                                    String strNext = mStrNextName;
                                    play(mStrNextName);

                                    mStrName = str;
                                    mStrNextName = strNext;
                                }
                            }, CONST_DELAY_MS_NEXT);
                        }
                    });
                } else {
                    mMPWord.setOnCompletionListener(null);
                }

                try {
                    if(SoundUtils.isVolumeOnAndNotSilentMode(context))
                        mMPWord.start();
                } catch (Exception e) {
                    e.printStackTrace();

                    mMPWord = null;
                }
            }
        }
    }

    /**
     * Воспроизведение текущего объекта
     */
    public void play() {
        _play();
    }

    /**
     * Воспроизведение вызывает перенастройку объекта и затем метод play()
     * @param name Текущий параметр
     * @param nextName Следующий параметр
     */
    public void play(String name, String nextName) {
        mStrName = filteringName(name);
        mStrNextName = filteringName(nextName);

        play();
    }

    /**
     * Вызов метода с одним имени воспроизведения
     * @param name
     */
    public void play(String name) {
        play(name, null);
    }


    /**
     * Releases the media player.
     */
    public void release() {
        // The released player stays referenced; init is what clears the field before a new player
        // is made.
        if(mMPWord != null) {
            mMPWord.release();
        }
    }

    /**
     * new Handler() binds to the looper of the thread that constructs the LetterPlayer, so the
     * delayed follow-up runs on that thread.
     */
    final Handler handler = new Handler();

    private static final int CONST_DELAY_MS_NEXT = 100;

    public static Uri resourceToUri(Context context, int resID) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                context.getResources().getResourcePackageName(resID) + '/' +
                context.getResources().getResourceTypeName(resID) + '/' +
                context.getResources().getResourceEntryName(resID) );
    }
}
