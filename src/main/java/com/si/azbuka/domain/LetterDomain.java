/*
 * Holds a letter's small and big forms, transcription, picture, word, mask sound and task and
 * checked flags. It builds sound resource names from the language returned by
 * DictionaryUtils.getLanguage. The sound getters first ask isUsedSound, which is gated by purchase
 * state. As a Parcelable it flattens every field into a nine-string array and rebuilds them in the
 * same order.
 */
package com.si.azbuka.domain;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.si.azbuka.domain.base.AbstractDomain;
import com.si.azbuka.pay.PayChecker;
import com.si.azbuka.utils.DictionaryUtils;

public class LetterDomain extends AbstractDomain implements Parcelable {
			
	private static final long serialVersionUID = 1L;
	
	
	
	private String letterSmall;
	private String letterBig;
	private String transcription;
		
	private String image;
	private String word;
	private String maskSound;
	private boolean isTask;
	private boolean checked;
	
	public LetterDomain() {}
	
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	public boolean isTask() {
		return isTask;
	}
	public void setTask(boolean isTask) {
		this.isTask = isTask;
	}
	public String getLetterSmall() {
		return letterSmall;
	}
	public void setLetterSmall(String letterSmall) {
		this.letterSmall = letterSmall;
	}
	public String getLetterBig() {
		return letterBig;
	}
	public void setLetterBig(String letterBig) {
		this.letterBig = letterBig;
	}
	public String getTranscription() {
		return transcription;
	}
	public void setTranscription(String transcription) {
		this.transcription = transcription;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getWord() {
		return word;
	}
	public void setWord(String word) {
		this.word = word;
	}
	public String getMaskSound() {
		return maskSound;
	}
	public void setMaskSound(String maskSound) {
		this.maskSound = maskSound;
	}
	
	
	/**
	 * Builds the word sound name from the image name: lower-cased, spaces turned to underscores,
	 * then prefixed by language. For example, image "Big Cat" with "rus" gives "word_ru_big_cat".
	 * An empty image or an unknown postfix gives "". A null postfix with a non-empty image throws
	 * NullPointerException from the string switch.
	 */
	private String getSound_animal(String languagePostfix){
		String imageName = null;
		String image = getImage();
		if (!TextUtils.isEmpty(image)) {

			imageName = image.toLowerCase().replace(' ', '_');

			String fullSoundName;
			switch (languagePostfix) {
			case "eng": 
				fullSoundName = "word_en_" +imageName;
				break; 
			case "rus": 
				fullSoundName = "word_ru_" +imageName;
				break;
			case "ukr": 
				fullSoundName = "word_ua_" +imageName;
				break;
			default:
				fullSoundName = "";				
				break;
			}
			
			return fullSoundName;
		}
		return "";
	}
		
	/**
	 * Returns "" without reading the language when sounds are not available for this letter.
	 */
	public String getSound_animal(Context context) {			
		if (false == isUsedSound()){
			return "";
		}else {		
			String languagePostfix = DictionaryUtils.getLanguage(context);
			return getSound_animal(languagePostfix);
		}
	}

	/**
	 * Builds the letter sound name from the id, for example id 12 with "eng" gives "letter_en_12".
	 * An id of 0 or less gives "" before the language is checked, and an unknown language also
	 * gives "".
	 */
	private String getSound_letter(String languagePostfix) {
		String fullSoundName = "";
		if (getId() > 0) {
			
			switch (languagePostfix) {
			case "eng": 
				fullSoundName = "letter_en_" +getId();
				break; 
			case "rus": 
				fullSoundName = "letter_ru_" +getId();
				break;
			case "ukr": 
				fullSoundName = "letter_ua_" +getId();
				break;
			default:
				fullSoundName = "";				
				break;
			}
		}
		return fullSoundName;
	}

	/**
	 * Returns "" when isUsedSound is false. Otherwise it resolves the language from the context
	 * and delegates to the postfix overload.
	 */
	public String getSound_letter(Context context) {
		if (false == isUsedSound()){
			return "";
		}else {		
			String languagePostfix = DictionaryUtils.getLanguage(context);
			return getSound_letter(languagePostfix);
		}
	}
	/**
	 * When PayChecker reports that all sounds are bought, every letter qualifies. Otherwise only
	 * ids up to 5 do, so id 6 gives false and id 5 gives true.
	 */
	public boolean isUsedSound(){
		if(PayChecker.isBuyAllSounds())
			return true;
		else return getId() > 5 ? false : true;		
	}
	
    public int describeContents(){
        return 0;
    }    
    
    /**
     * The id and both flags are written as strings. The order here must match the indexes read in
     * LetterDomain(Parcel).
     */
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeStringArray(new String[]                {
                               Integer.toString(getId()),
                               letterSmall,
                               letterBig,
                               transcription,
                               image,
                               word,
                               maskSound,
                               Boolean.toString(isTask),
                               Boolean.toString(checked)
                });
    }

    /**
     * Used by Android to rebuild parcelled letters through the Parcel constructor.
     */
    public static final Creator<LetterDomain> CREATOR = new Creator<LetterDomain>(){

                public LetterDomain createFromParcel(Parcel source){
                    return new LetterDomain(source);
                }

                @Override
                public LetterDomain[] newArray(int size) {
                    return new LetterDomain[size];
                }
                };

    public LetterDomain(Parcel parcel){
    	this();
        // The array length must equal the nine strings written by writeToParcel. Index 0 always
        // parses, because it came from Integer.toString.
        String[] data = new String[9];        
        parcel.readStringArray(data);
        setId(Integer.parseInt(data[0]));
        letterSmall = data[1];
        letterBig = data[2];
        transcription = data[3];
        image		 = data[4];
        word		 = data[5];
        maskSound	 = data[6];
        // Boolean.parseBoolean gives false for anything but "true", so a null here becomes false.
        isTask		 =  Boolean.parseBoolean(data[7]);
        checked		 =  Boolean.parseBoolean(data[8]);
    }   
    
	
}
