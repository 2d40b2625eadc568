/*
 * Turns an XML string into lists of discount objects with a pull parser, one method per object
 * type. Each method walks the events in order: a start tag named discount creates a new object,
 * any other start tag records its name, the text that follows is stored into the matching field,
 * and the discount end tag appends the object. Both methods read the string as UTF-8 bytes and
 * close the stream once the parser reaches the end of the document.
 */
package com.si.azbuka.utils;

import com.si.azbuka.domain.DiscountDomain;
import com.si.azbuka.domain.UserDiscountDomain;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlUtils {
	public static List<DiscountDomain> pullParserDiscounts(String xmlString) throws XmlPullParserException, IOException, ParseException {

		InputStream in = new ByteArrayInputStream(xmlString.getBytes("utf-8"));

		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();

		parser.setInput(in, "utf-8");

		// Name of the element whose text is expected next; it is cleared on every end tag so
		// whitespace between elements is not matched to a field.
		String currText = "";
		List<DiscountDomain> result = new ArrayList<DiscountDomain>();
		DiscountDomain currentObject = null;
		while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {

			switch (parser.getEventType()) {
				case XmlPullParser.START_DOCUMENT:
					result = new ArrayList<DiscountDomain>();
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("discount")) {
						currentObject = new DiscountDomain();
					}
					currText = parser.getName();
					break;
				case XmlPullParser.END_TAG:
					if (parser.getName().equals("discount")) {

						result.add(currentObject);
					}
					currText = "";
					break;
				case XmlPullParser.TEXT:
					if (currText.equals("id")) {
						// A missing or non-numeric id leaves -1; for example <id>12</id> gives 12
						// and <id>abc</id> gives -1, and the exception is swallowed so parsing
						// continues.
						int value = -1;
						try {
							value = Integer.parseInt(parser.getText().trim());
						} catch (Exception e) {
						}
						currentObject.setId(value);
					} else if (currText.equals("cost")) {
						int value = -1;
						try {
							value = Integer.parseInt(parser.getText().trim());
						} catch (Exception e) {
						}
						currentObject.setCost(value);
					} else if (currText.equals("title")) {
						currentObject.setTitle(parser.getText().trim());
					} else if (currText.equals("description")) {
						currentObject.setDescription(parser.getText().trim());
					}
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				}
			// The loop reads the current event before advancing, so the START_DOCUMENT event
			// present on entry is handled once before the first tag.
			parser.next();
		}
		in.close();
		return result;
	}
	
	public static List<UserDiscountDomain> pullParserUserFlags(String xmlString) throws XmlPullParserException, IOException, ParseException {

		InputStream in = new ByteArrayInputStream(xmlString.getBytes("utf-8"));

		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();

		parser.setInput(in, "utf-8");

		String currText = "";
		List<UserDiscountDomain> result = new ArrayList<UserDiscountDomain>();
		UserDiscountDomain currentObject = null;
		while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {

			switch (parser.getEventType()) {
				case XmlPullParser.START_DOCUMENT:
					result = new ArrayList<UserDiscountDomain>();
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("discount")) {
						currentObject = new UserDiscountDomain();
					}
					currText = parser.getName();
					break;
				case XmlPullParser.END_TAG:
					if (parser.getName().equals("discount")) {
						result.add(currentObject);
					}
					currText = "";
					break;
				case XmlPullParser.TEXT:
					if (currText.equals("id")) {
						// Here the id element holds the promo code, kept as trimmed text rather
						// than a number.
						currentObject.setPromoCode(parser.getText().trim());
					} else if (currText.equals("isvalid")) {
						// Only the exact integer 1 marks the code active; 0, "true", or text that
						// fails to parse and stays -1 all give false.
						int value = -1;
						try {
							value = Integer.parseInt(parser.getText().trim());
						} catch (Exception e) {
						}
						currentObject.setActive(value == 1);
					}
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				}
			parser.next();
		}
		in.close();
		return result;
	}
}
