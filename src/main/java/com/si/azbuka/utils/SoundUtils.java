/*
 * Sound helpers shared by the players. They decide whether sound may play from the ringer mode and
 * a stored volume switch, start one MediaPlayer after pausing others, and build locale-specific
 * raw resource names for praise, wrong-answer, instruction and welcome clips. The volume switch is
 * stored under IS_VOLUME_ON in the "AzbukaPref" preferences, written by saveAVolumeOn and read by
 * isVolumeOn. Names follow the default locale's language: "uk" maps to the "ua" tag, "ru" to "ru",
 * and any other language to "en".
 */
package com.si.azbuka.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.util.List;
import java.util.Locale;
import java.util.Random;

public class SoundUtils {
    private static final String TAG = SoundUtils.class.getSimpleName();

    /**
     * Проверка включен ли так званый Тихий режим, либо включен ли Рижим Бесшумности
     * @param context
     * @return true, если режим звонка не обычный
     */
    public static boolean isSilentMode(Context context) {
        // Vibrate mode counts as silent here, since only RINGER_MODE_NORMAL returns false.
        final AudioManager am =  (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        return (AudioManager.RINGER_MODE_NORMAL != am.getRingerMode());
    }

    public static boolean isVolumeOn(Context context) {
        SharedPreferences settings = context.getSharedPreferences("AzbukaPref", Context.MODE_PRIVATE);
        // Defaults to true, so sound stays on until saveAVolumeOn(false) has been called.
        return settings.getBoolean(IS_VOLUME_ON,true);
    }

    public static boolean isVolumeOnAndNotSilentMode(Context context) {
        return !isSilentMode(context) && isVolumeOn(context);
    }

    private static final String IS_VOLUME_ON = "IS_VOLUME_ON";
    public static void saveAVolumeOn(Context ctx, boolean isVolumeOn) {
        SharedPreferences settings = ctx.getSharedPreferences("AzbukaPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = settings.edit();
        e.putBoolean(IS_VOLUME_ON, isVolumeOn);
        // commit writes synchronously, so an isVolumeOn call made right after sees the new value.
        e.commit();
    }


    /**
     * Запуск воспроизведение аудио дорожки и пуаза всех остальных
     * @param context
     * @param mPWord
     * @param mp
     */
    public static void playSound(Context context, MediaPlayer mPWord, List<MediaPlayer> mp) {
        // Null entries are skipped. Only players that are currently playing are paused, not
        // stopped, so they can resume from the same point.
        for (MediaPlayer item: mp) {
            if(item != null) {
                if(item.isPlaying()) {
                    item.pause();
                }
            }
        }


        // The player is started only if it is not already playing and sound is allowed. If mPWord
        // is also in the list and was playing, the loop paused it, and it resumes here.
        if(mPWord != null) {
            if(!mPWord.isPlaying()) {
                if(isVolumeOnAndNotSilentMode(context))
                    mPWord.start();
            }
        }
    }

    private static final String CONST_PRAICE_PREFIX = "praice_";
    private static final String CONST_WRONG_PREFIX = "wrong_";
    private static final String CONST_WELCOME_PREFIX = "welcome_";
    /**
     * Each count is the exclusive upper bound for the random suffix, so Russian praise names run
     * from praice_ru_0 to praice_ru_11.
     */
    private static final int CONST_PRAICE_CNT_RU = 12;
    private static final int CONST_PRAICE_CNT_EN = 8;
    private static final int CONST_PRAICE_CNT_UA = 10;
    private static final int CONST_WRONG_CNT_RU = 8;
    private static final int CONST_WRONG_CNT_EN = 11;
    private static final int CONST_WRONG_CNT_UA = 7;

    private static final String CONST_INSTRUCTION_PREFIX = "info_game_";

    /**
     * Возвращает случайный звук имен файлов молодца
     */
    public static String getPraiceRnd() {
        // A new Random is made per call. nextInt(n) yields 0 to n-1, giving names such as
        // "praice_ua_7" for Ukrainian.
        Random rnd = new Random();
        switch (Locale.getDefault().getLanguage()){
            case "uk":
                return CONST_PRAICE_PREFIX + "ua_"+ rnd.nextInt(CONST_PRAICE_CNT_UA);
            case "ru":
                return CONST_PRAICE_PREFIX + "ru_"+ rnd.nextInt(CONST_PRAICE_CNT_RU);
            default:
                return CONST_PRAICE_PREFIX + "en_"+ rnd.nextInt(CONST_PRAICE_CNT_EN);
        }
    }

    /**
     * Возвращает случайный звук имен файлов неверно
     */
    public static String getWrongRnd() {
        Random rnd = new Random();
        switch (Locale.getDefault().getLanguage()){
            case "uk":
                return CONST_WRONG_PREFIX + "ua_"+ rnd.nextInt(CONST_WRONG_CNT_UA);
            case "ru":
                return CONST_WRONG_PREFIX + "ru_"+ rnd.nextInt(CONST_WRONG_CNT_RU);
            default:
                return CONST_WRONG_PREFIX + "en_"+ rnd.nextInt(CONST_WRONG_CNT_EN);
        }
    }

    /**
     * gameNum is appended without a check; for example, 3 under Russian gives "info_game_ru_3".
     */
    public static String getGameInstructionPath(int gameNum) {
        switch (Locale.getDefault().getLanguage()){
            case "uk":
                return CONST_INSTRUCTION_PREFIX  + "ua_"+ gameNum;
            case "ru":
                return CONST_INSTRUCTION_PREFIX  + "ru_"+ gameNum;
            default:
                return CONST_INSTRUCTION_PREFIX  + "en_"+ gameNum;
        }
    }

    public static String getWelcomePath() {
        switch (Locale.getDefault().getLanguage()){
            case "uk":
                return CONST_WELCOME_PREFIX + "ua";
            case "ru":
                return CONST_WELCOME_PREFIX + "ru";
            default:
                return CONST_WELCOME_PREFIX + "en";
        }
    }
}
