/*
 * Reads an index XML of letter files into a list of letter/name pairs. The root is AllFiles; it
 * holds File elements, and each File has Letter and Name children. The constructor moves the
 * inherited pull parser to the root start tag. readAllFiles then walks the root's children, hands
 * each File to readFile and drops any other element with the inherited skip. readFile gets each
 * child's text through the inherited _read.
 */
package com.si.azbuka.fingerloock.parser;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AllLetterParser extends BaseLetterParser {

    private static final String ALL_FILES_TAG = "AllFiles";
    private static final String FILE_TAG = "File";
    private static final String NAME_TAG = "Name";
    private static final String LETTER_TAG = "Letter";

    /**
     * With namespaces off, tags match by plain name; a null encoding lets the parser detect it.
     * nextTag throws if anything other than whitespace comes before the first tag.
     */
    public AllLetterParser(InputStream in) throws XmlPullParserException, IOException {
        // The parser takes input in the constructor and reads it as it goes, so callers must not
        // reuse the stream and close it after readAllFiles.
        parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(in, null);
        parser.nextTag();
    }

    /**
     * Either field is null when its child tag is absent, and an empty string when the tag has no
     * text, since readText then returns "".
     */
    public static class LetterFileDescriptions {

        public final String letter;
        public final String name;

        private LetterFileDescriptions(String letter, String name) {
            this.letter = letter;
            this.name = name;
        }

        @Override
        public String toString() {
            return "LetterFile [letter=" + letter + ", name=" + name + "]";
        }
    }

    public List<LetterFileDescriptions> readAllFiles() throws XmlPullParserException, IOException {
        List<LetterFileDescriptions> files = new ArrayList<>();

        // Throws XmlPullParserException when the root element is not AllFiles.
        parser.require(XmlPullParser.START_TAG, ns, ALL_FILES_TAG);

        // readFile and skip each consume up to their element's end tag, so the first END_TAG seen
        // here is </AllFiles>.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            // Looks for File tags, skips the others
            if (name.equals(FILE_TAG)) {
                // Duplicate File entries are all kept, in document order.
                files.add(readFile());
            } else {
                skip();
            }

        }

        return files;
    }

    // Parses the contents of a File tag. Letter and Name tags are read, other tags are skipped.
    private LetterFileDescriptions readFile() throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, FILE_TAG);

        String letter = null;
        String name = null;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String nm = parser.getName();
            if (LETTER_TAG.equals(nm)) {
                // If Letter or Name appears more than once, the last one wins.
                letter = readLetter();
            } else if (NAME_TAG.equals(nm)) {
                name = readName();
            } else {
                skip();
            }
        }

        return new LetterFileDescriptions(letter, name);
    }

    // Processes name tags.
    private String readName() throws IOException, XmlPullParserException {
        return _read(NAME_TAG);
    }

    // Processes letter tags.
    private String readLetter() throws IOException, XmlPullParserException {
        return _read(LETTER_TAG);
    }

}
