/*
 * Keeps one list of letter file descriptions per language ("rus", "eng", "ukr"), loaded
 * asynchronously from XML, with a cursor index into each list, so screens can step through
 * letters. loadAndSaveListOfLetters must run first: until a list arrives, the navigation methods
 * return null or an empty result. The cursors start at -1, so getFirstFileForLetter,
 * getNextFileForLetter or goToLetterAndReturnFileForLetter has to move a cursor before
 * getCurrentFileForLetter returns anything. Without the full purchase, forward navigation cycles
 * through indices 0 to 4, and isTimeToPay reports reaching the last of them. The remaining helpers
 * read a per-language letter count preference and query LetterService or WordService, opening and
 * closing the service around each call.
 */
package com.si.azbuka.utils;

import android.content.Context;
import android.util.Log;

import com.si.azbuka.domain.LetterDomain;
import com.si.azbuka.domain.WordDomain;
import com.si.azbuka.fingerloock.parser.AllLetterParser;
import com.si.azbuka.fingerloock.task.LetterXmlLoaderAsynkTask;
import com.si.azbuka.pay.PayChecker;
import com.si.azbuka.service.LetterService;
import com.si.azbuka.service.WordService;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * All state is static, so every caller in the process shares the same lists and cursors; moving a
 * cursor on one screen moves it for all.
 */
public class TaskUtils {

	private final static String TAG = "TaskUtils";
	/**
	 * Each list stays null until its loader delivers a result, and it stays null if loading fails,
	 * so a later call to loadAndSaveListOfLetters tries that language again.
	 */
	private static List<AllLetterParser.LetterFileDescriptions> lsFilesRu;
	private static List<AllLetterParser.LetterFileDescriptions> lsFilesEn;
	private static List<AllLetterParser.LetterFileDescriptions> lsFilesUa;


	/**
	 * A value of -1 means no letter is selected yet, so the bounds check in
	 * getCurrentFileForLetter returns null. These are boxed Integers, but comparisons with int
	 * literals such as indexRu == 4 unbox them, so they compare values.
	 */
	private static Integer indexEn = -1;
	private static Integer indexRu = -1;
	private static Integer indexUa = -1;

	/**
	 * Starts one loader task for each language whose list is still null, so calling this again
	 * after a success does not reload that list. Of the three tasks, only the one matching the
	 * current language can call the listener, so the listener fires at most once per call, and
	 * only when the task reports description files only.
	 */
	public static void loadAndSaveListOfLetters(final Context context,final OnFingerUpdateListener updateListener) {

		// The language is read once here and captured by the callbacks, so a language change while
		// loading does not notify for the new language.
		final String language = DictionaryUtils.getLanguage(context);

		if (lsFilesRu == null) {
			// The try covers only creating and starting the task; anything thrown later inside
			// onPostExecute is outside this catch.
			try {
				new LetterXmlLoaderAsynkTask(context, "all_ru.xml",
						true) {
					@Override
					protected void onPostExecute(List list) {
						super.onPostExecute(list);
						// The result is accepted only when its first element is a description
						// object; storing a new list resets the cursor to -1, so callers must
						// select a letter again after a reload.
						if (list != null && list.get(0) instanceof AllLetterParser.LetterFileDescriptions) {
							lsFilesRu = list;
							indexRu = -1;
							if (this.isDescriptionFilesOnly()){
								if(language.equals("rus")){
									if (updateListener != null) {
										updateListener.onUpdateFinger();
									}
								}
							}
						}
					}
				}.execute((Void[]) null);
			} catch (Exception e) {
				Log.e(TAG,"RU letters doesn't load",e);
				e.printStackTrace();
			}
		}

        // Same flow as the Russian loader, using the English file and cursor, and notifying only
        // when the language is "eng".
        if (lsFilesEn == null) {
            try {
                new LetterXmlLoaderAsynkTask(context, "all_en.xml",
                        true) {
                    @Override
                    protected void onPostExecute(List list) {
                        super.onPostExecute(list);
                        if (list != null && list.get(0) instanceof AllLetterParser.LetterFileDescriptions) {
                            lsFilesEn = list;
                            indexEn = -1;


                            if (this.isDescriptionFilesOnly()){
                                if(language.equals("eng")){
                                    if (updateListener != null) {
                                        updateListener.onUpdateFinger();
                                    }
                                }
                            }
                        }
                    }
                }.execute((Void[]) null);
            } catch (Exception e) {
                Log.e(TAG,"EN letters doesn't load",e);
                e.printStackTrace();
            }
        }

        // Same flow for the Ukrainian file and cursor, notifying only when the language is "ukr".
        if (lsFilesUa == null) {
            try {
                new LetterXmlLoaderAsynkTask(context, "all_ua.xml",
                        true) {
                    @Override
                    protected void onPostExecute(List list) {
                        super.onPostExecute(list);
                        if (list != null && list.get(0) instanceof AllLetterParser.LetterFileDescriptions) {
                            lsFilesUa = list;
                            indexUa = -1;
                            if (this.isDescriptionFilesOnly()){
                                if(language.equals("ukr")){
                                    if (updateListener != null) {
                                        updateListener.onUpdateFinger();
                                    }
                                }
                            }
                        }
                    }
                }.execute((Void[]) null);
            } catch (Exception e) {
                Log.e(TAG,"UA letters doesn't load",e);
            e.printStackTrace();
        }
        }

	}

    /**
     * Returns the raw cursor, which can be -1 before any selection; an unrecognised language reads
     * the English cursor.
     */
    public static int getCurrentFileIndex(Context context) {

        if (context == null) {
            throw new NullPointerException("Context is null");
        }

        final String language = DictionaryUtils.getLanguage(context);

        int currentIndex;
        switch (language) {
            case "rus":
                currentIndex = indexRu;
                break;
            case "eng":
                currentIndex = indexEn;
                break;
            case "ukr":
                currentIndex = indexUa;
                break;
            default:
                currentIndex = indexEn;
                break;
        }

        return currentIndex;
    }

    /**
     * Unlike most methods here, an unrecognised language leaves lsFiles null, so the result is
     * null rather than an English letter.
     */
    public static AllLetterParser.LetterFileDescriptions getCurrentFileForLetter(final Context context)  {
		if (context == null) {
			throw new NullPointerException("Context is null");
		}

		final String language = DictionaryUtils.getLanguage(context);
		List<AllLetterParser.LetterFileDescriptions> lsFiles = null;
        int currentIndex = 0;

		switch (language) {
		case "rus":
			lsFiles = lsFilesRu;
            currentIndex = indexRu;
			break;
		case "eng":
			lsFiles = lsFilesEn;
            currentIndex = indexEn;
			break;
		case "ukr":
			lsFiles = lsFilesUa;
            currentIndex = indexUa;
			break;
		default:
			break;
		}

		// The range check turns the initial -1 and any index beyond the list into null instead of
		// an exception; for example, indexRu -1 yields null.
		if (lsFiles != null && !lsFiles.isEmpty()
                && currentIndex >= 0 && currentIndex < lsFiles.size()) {
			return lsFiles.get(currentIndex);
		} else {
			return null;
		}
	}

    /**
     * Resets only the current language's cursor to 0 and then reads it back through
     * getCurrentFileForLetter; if that list is not loaded or is empty, null is returned and no
     * cursor changes.
     */
    public static AllLetterParser.LetterFileDescriptions getFirstFileForLetter(Context context)  {
        if (context == null) {
            throw new NullPointerException("Context is null");
        }

        final String language = DictionaryUtils.getLanguage(context);

        if (lsFilesRu != null && language.equals("rus")
                && !lsFilesRu.isEmpty()) {
            indexRu = 0;
            return getCurrentFileForLetter(context);
        } else if (lsFilesEn != null && language.equals("eng")
                && !lsFilesEn.isEmpty()) {
            indexEn = 0;
            return getCurrentFileForLetter(context);
        } else if (lsFilesUa != null && language.equals("ukr")
                && !lsFilesUa.isEmpty()) {
            indexUa = 0;
            return getCurrentFileForLetter(context);
        } else {
            return null;
        }
    }

    /**
     * True only while the full purchase is absent and the cursor sits at 4, the fifth letter and
     * the last one getNextFileForLetter reaches before wrapping.
     */
    public static boolean isTimeToPay(Context context) {

        final String language = DictionaryUtils.getLanguage(context);
        switch (language) {
            case "rus":
                return  !PayChecker.isBuyAllSounds() && indexRu == 4;
            case "eng":
                return  !PayChecker.isBuyAllSounds() && indexEn == 4;
            case "ukr":
                return  !PayChecker.isBuyAllSounds() && indexUa == 4;
            default:
                return  !PayChecker.isBuyAllSounds() && indexEn == 4;
        }
    }

	/**
	 * Advances the current language's cursor and wraps to 0 at the end of the allowed range.
	 * Without the purchase, the sequence from -1 runs 0, 1, 2, 3, 4, 0. With it, a 33-entry list
	 * goes from 32 back to 0. For an unrecognised language the English list is chosen, but the
	 * inner switch has no matching case, so the method returns null without moving any cursor.
	 */
	public static AllLetterParser.LetterFileDescriptions getNextFileForLetter(Context context)  {
		if (context == null) {
			throw new NullPointerException("Context is null");
		}

		final String language = DictionaryUtils.getLanguage(context);
		
		List<AllLetterParser.LetterFileDescriptions> lsFiles = null;

		switch (language) {
		case "rus":
			lsFiles = lsFilesRu;
			break;
		case "eng":
			lsFiles = lsFilesEn;
			break;
		case "ukr":
			lsFiles = lsFilesUa;
			break;
		default:
			lsFiles = lsFilesEn;
			break;
		}

		if (lsFiles != null && !lsFiles.isEmpty()) {
            // Without the full purchase only the first five letters are cycled through
            switch (language) {
                case "rus":
                    if ((PayChecker.isBuyAllSounds() && indexRu < (lsFiles.size()-1))
                            || (!PayChecker.isBuyAllSounds() && indexRu < 4))  {
                        indexRu++;
                    } else {
                        indexRu = 0;
                    }
                    return lsFiles.get(indexRu);
                case "eng":
                    if ((PayChecker.isBuyAllSounds() && indexEn < (lsFiles.size()-1))
                            || (!PayChecker.isBuyAllSounds() && indexEn < 4)) {
                        indexEn++;
                    } else {
                        indexEn = 0;
                    }
                    return lsFiles.get(indexEn);
                case "ukr":
                    if ((PayChecker.isBuyAllSounds() && indexUa < (lsFiles.size()-1))
                            || (!PayChecker.isBuyAllSounds() && indexUa < 4))  {
                        indexUa++;
                    } else {
                        indexUa = 0;
                    }
                    return lsFiles.get(indexUa);
            }
		} else {
			Log.i(TAG,"List " + language + " is null or empty");
		}
		return null;
	}

	/**
	 * Steps back without wrapping: a cursor of 3 becomes 2 and that entry is returned, while a
	 * cursor of 0 or -1 gives null and stays where it is.
	 */
	public static AllLetterParser.LetterFileDescriptions getPreviousFileForLetter(Context context)  {
		if (context == null) {
			throw new NullPointerException("Context is null");
		}

		final String language = DictionaryUtils.getLanguage(context);
		
		List<AllLetterParser.LetterFileDescriptions> lsFiles = null;

		switch (language) {
			case "rus":
				lsFiles = lsFilesRu;
				break;
			case "eng":
				lsFiles = lsFilesEn;
				break;
			case "ukr":
				lsFiles = lsFilesUa;
				break;
			default:
				lsFiles = lsFilesEn;
				break;
		}

		if (lsFiles != null && !lsFiles.isEmpty()) {
		switch (language) {
			case "rus":
				if (indexRu > 0) {
                    --indexRu;
					return lsFiles.get(indexRu);
				}
				break;
			case "eng":
				if (indexEn > 0) {
					--indexEn;
					return lsFiles.get(indexEn);
				}
				break;
			case "ukr":
				if (indexUa > 0) {
					--indexUa;
					return lsFiles.get(indexUa);
				}
				break;
			default:
				break;
		}
		
		} else {
			Log.i(TAG,"List " + language + " is null or empty");
		}
		
		return null;
	}

    /**
     * Uses the same cursor > 0 test as getPreviousFileForLetter, so a true result means a previous
     * letter can be returned.
     */
    public static boolean hasPreviousFileForLetter(Context context) {
        if (context == null) {
            throw new NullPointerException("Context is null");
        }

        final String language = DictionaryUtils.getLanguage(context);

        List<AllLetterParser.LetterFileDescriptions> lsFiles = null;

        switch (language) {
            case "rus":
                lsFiles = lsFilesRu;
                break;
            case "eng":
                lsFiles = lsFilesEn;
                break;
            case "ukr":
                lsFiles = lsFilesUa;
                break;
            default:
                lsFiles = lsFilesEn;
                break;
        }

        if (lsFiles != null && !lsFiles.isEmpty()) {
            switch (language) {
                case "rus":
                    if (indexRu > 0) {
                        return true;
                    }
                    return false;
                case "eng":
                    if (indexEn > 0) {
                        return true;
                    }
                    return false;
                case "ukr":
                    // When the Ukrainian cursor is 0 or less, execution falls through to default
                    // and returns false.
                    if (indexUa > 0) {
                        return true;
                    }
                default:
                    return false;
            }
        } else {
            Log.i(TAG, "List " + language + " is null or empty");
        }
        return false;
    }

	/**
	 * Names come back in list order, so a name's position in the array equals the cursor value
	 * that goToLetterAndReturnFileForLetter sets for it.
	 */
	public static String[] getAllNamesFileForLetter(Context context)  {
		if (context == null) {
			throw new NullPointerException("Context is null");
		}

		final String language = DictionaryUtils.getLanguage(context);
		
		List<AllLetterParser.LetterFileDescriptions> lsFiles = null;

		switch (language) {
			case "rus":
				lsFiles = lsFilesRu;
				break;
			case "eng":
				lsFiles = lsFilesEn;
				break;
			case "ukr":
				lsFiles = lsFilesUa;
				break;
			default:
				lsFiles = lsFilesEn;
				break;
		}

        List<String> al = new ArrayList<>();
        // Until the list has loaded there are no names.
        if (lsFiles != null) {
            for (AllLetterParser.LetterFileDescriptions lfd: lsFiles) {
                al.add(lfd.letter);
            }
        }
        String[] arr = al.toArray(new String[0]);
        return arr;
	}

    /**
     * Searches linearly for the first entry whose letter string equals the argument exactly, moves
     * the current language's cursor to that position and returns the entry. With no match, it
     * returns null and leaves the cursor unchanged.
     */
    public static AllLetterParser.LetterFileDescriptions goToLetterAndReturnFileForLetter(Context context, String letter) {
        final String language = DictionaryUtils.getLanguage(context);

        List<AllLetterParser.LetterFileDescriptions> lsFiles = null;

        switch (language) {
            case "rus":
                lsFiles = lsFilesRu;
                break;
            case "eng":
                lsFiles = lsFilesEn;
                break;
            case "ukr":
                lsFiles = lsFilesUa;
                break;
            default:
                lsFiles = lsFilesEn;
                break;
        }

        if (lsFiles != null && !lsFiles.isEmpty()) {
            for(int i = 0; i < lsFiles.size(); i++) {
                AllLetterParser.LetterFileDescriptions lfd = lsFiles.get(i);
                if (lfd != null && lfd.letter.compareTo(letter) == 0) {
                    switch (language) {
                        case "rus":
                            indexRu = i;
                            break;
                        case "eng":
                            indexEn = i;
                            break;
                        case "ukr":
                            indexUa = i;
                            break;
                        // An unrecognised language searches the English list, but no cursor is
                        // moved, so later calls to getNextFileForLetter or
                        // getPreviousFileForLetter do not start from the found letter.
                        default:
                            break;
                    }
                    return lfd;
                }
            }
        } else {
            Log.i(TAG, "List " + language + " is null or empty");
        }

        return null;
    }

	/**
	 * The number of letters requested is the user's preference for the current language; an
	 * unrecognised language uses the English preference.
	 */
	public static List<LetterDomain> getLettersForWordAnimalGame(
			Context activity) {
		
		String locale = DictionaryUtils.getLanguage(activity);
		int count;
		switch (locale) {
		case "rus":
			count = DictionaryUtils.getLettersRusCountPreference(activity);
			break;
		case "eng":
			count = DictionaryUtils.getLettersEngCountPreference(activity);
			break;
		case "ukr":
			count = DictionaryUtils.getLettersUkrCountPreference(activity);
			break;
		default:
			count = DictionaryUtils.getLettersEngCountPreference(activity);
			break;
		}
		
		// The service is opened just before the query and closed right after, so each call here is
		// self-contained and callers need not manage the service.
		LetterService.getIstance(activity).open();
		List<LetterDomain> ret = LetterService.getIstance(activity).getLettersForWordAnimalGame(count, locale);
		LetterService.getIstance(activity).close();
		return ret;
	}
	
	/**
	 * Uses the same per-language count as getLettersForWordAnimalGame but asks the service for
	 * getLettersForGameAnimal.
	 */
	public static List<LetterDomain> getLettersForTask(Context context) {
		String locale = DictionaryUtils.getLanguage(context);
		int count;
		switch (locale) {
		case "rus":
			count = DictionaryUtils.getLettersRusCountPreference(context);
			break;
		case "eng":
			count = DictionaryUtils.getLettersEngCountPreference(context);
			break;
		case "ukr":
			count = DictionaryUtils.getLettersUkrCountPreference(context);
			break;
		default:
			count = DictionaryUtils.getLettersEngCountPreference(context);
			break;
		}
		
		LetterService.getIstance(context).open();
		List<LetterDomain> ret = LetterService.getIstance(context).getLettersForGameAnimal(count, locale);
		LetterService.getIstance(context).close();
		return ret;
	}
	
	
	/**
	 * Requests wrong letters to place beside correctLetters. Here an unrecognised language gives a
	 * count of 0 rather than the English preference.
	 */
	public static ArrayList<LetterDomain> generateLettersForAnswers(
			Context context,
			List<LetterDomain> correctLetters) {
		String locale = DictionaryUtils.getLanguage(context);
		int count;
		switch (locale) {
		case "rus":
			count = DictionaryUtils.getLettersRusCountPreference(context);
			break;
		case "eng":
			count = DictionaryUtils.getLettersEngCountPreference(context);
			break;
		case "ukr":
			count = DictionaryUtils.getLettersUkrCountPreference(context);
			break;
		default:
			count = 0;
			break;
		}
		
		LetterService.getIstance(context).open();
		ArrayList<LetterDomain> ret = LetterService.getIstance(context).getWrongLetters(correctLetters, count, locale); 
		LetterService.getIstance(context).close();
		return ret;
	}
	
	/**
	 * Picks a random word id in 1..count and retries until the service returns a word, then
	 * splits that word into letters.
	 */
	public static ArrayList<LetterDomain> generateWordForTask(Context context) {
		Random rand = new Random();
		
		String locale = DictionaryUtils.getLanguage(context);
		int count;
		switch (locale) {
		case "rus":
			count = DictionaryUtils.getLettersRusCountPreference(context);
			break;
		case "eng":
			count = DictionaryUtils.getLettersEngCountPreference(context);
			break;
		case "ukr":
			count = DictionaryUtils.getLettersUkrCountPreference(context);
			break;
		default:
			count = 0;
			break;
		}
		
		// A count of 0, from an unrecognised language or a zero preference, returns an empty list;
		// this also keeps nextInt from receiving a non-positive bound, which it rejects with
		// IllegalArgumentException.
		if (count > 0){
		WordDomain wo = null;
		
		WordService.getIstance(context).open();
		while (wo == null) {
			// nextInt(count) yields 0 to count-1, so adding 1 gives ids 1 to count; for count 10,
			// ids 1 to 10 are tried. The loop has no attempt limit and ends only when some id in
			// that range returns a word.
			int wordId = rand.nextInt(count) + 1;
			wo = WordService.getIstance(context).getWordById(wordId,locale);
		}
		WordService.getIstance(context).close();
		
		LetterService.getIstance(context).open();
		ArrayList<LetterDomain> res = LetterService.getIstance(context).getLettersByWord(wo,locale);
		LetterService.getIstance(context).close();
			
		return res;
	} else {
		return new ArrayList<>();
	}
	}

    /**
     * Called from loadAndSaveListOfLetters when the list for the current language finishes loading
     * with description files only, so a screen can refresh its letter display.
     */
    public static interface OnFingerUpdateListener {
        public void onUpdateFinger();
    }

}
