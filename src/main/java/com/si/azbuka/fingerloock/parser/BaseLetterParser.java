package com.si.azbuka.fingerloock.parser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Shared pull-parser helpers; subclasses must set parser before any of them is called.
 */
public class BaseLetterParser {

    // We don't use namespaces
    protected static final String ns = null;
    protected XmlPullParser parser = null;

    protected String _read(String tagName) throws IOException, XmlPullParserException {
        if (parser == null) throw new XmlPullParserException("parser is null!");

        parser.require(XmlPullParser.START_TAG, ns, tagName);
        // Afterwards the parser sits on the closing tag, which require then checks.
        String letter = readText();
        parser.require(XmlPullParser.END_TAG, ns, tagName);
        return letter;
    }

    // Extracts the text value of the current tag.
    protected String readText() throws IOException, XmlPullParserException {
        if (parser == null) throw new XmlPullParserException("parser is null!");

        // An empty element gives "", never null; then next() is already on the end tag, so no
        // nextTag is needed.
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    // Skips tags the parser isn't interested in. Uses depth to handle nested tags. i.e.,
    // if the next tag after a START_TAG isn't a matching END_TAG, it keeps going until it
    // finds the matching END_TAG (as indicated by the value of "depth" being 0).
    protected void skip() throws XmlPullParserException, IOException {
        if (parser == null) throw new XmlPullParserException("parser is null!");

        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }

        // Begins at depth 1 for the current start tag; ends on its matching end tag, e.g.
        // <a><b/></a> goes 1,2,1,0.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
            case XmlPullParser.END_TAG:
                depth--;
                break;
            case XmlPullParser.START_TAG:
                depth++;
                break;
            }
        }
    }
}
