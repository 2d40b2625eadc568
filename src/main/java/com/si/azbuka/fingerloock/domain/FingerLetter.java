/*
 * Describes a letter to trace with a finger: the character or an image file, the colors for the
 * letter, hits and misses, the stroke width, the size, a barrier percentage and an ordered list of
 * points. It is built either directly or from an XML stream through the nested FingerLetterParser.
 * The parser walks the children of a FingerLetter root, keeps defaults for absent tags and returns
 * a finished instance that the stream constructor copies field by field. Only the points list is
 * mutable after construction; it is changed through setPoints and addPoint, and getPoints exposes
 * the live list.
 */
package com.si.azbuka.fingerloock.domain;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.si.azbuka.fingerloock.parser.BaseLetterParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FingerLetter {

	private static final String TAG = "FingerLetter";

	/**
	 * Used when BarrierPercents is absent, empty or outside (0, 100].
	 */
	public static final float DEF_BARRIER_PERCENTS_FLOAT = 60.0F;

	/**
	 * As an ARGB color int this is fully transparent. It is the parser's default for letter, hit
	 * and miss colors when their tags are absent.
	 */
	public static final int DEF_COLOR = 0x00000000;

	private final int colorMiss;

	private final int colorHit;

	private final int strokeWidth;

	private final int sizeOfLetter;

	/**
	 * Created in both constructors, so it is never null. Entries built by the parser are
	 * LetterPoint instances.
	 */
	private final List<Point> lsPoints;

	private final Character letter;

	private final int colorLetter;

	private final float barrierPercents;

	/**
	 * A null value means isImageVersion is false.
	 */
	private final String fileOfImage;

	/**
	 * The points list starts empty and is filled afterwards through setPoints or addPoint.
	 */
	public FingerLetter(String fileOfImage, Character letter, int colorLetter, int colorHit, int colorMiss,
			int strokeWidth, int sizeOfLetter, float barrierPercents) {
		super();
		this.fileOfImage = fileOfImage;
		this.letter = letter;
		this.colorLetter = colorLetter;
		this.colorHit = colorHit;
		this.colorMiss = colorMiss;
		this.strokeWidth = strokeWidth;
		this.sizeOfLetter = sizeOfLetter;
		this.barrierPercents = barrierPercents;
		this.lsPoints = new ArrayList<Point>();
	}

	/**
	 * Parses the XML, then copies the fields. The stream is closed once the letter is read, or
	 * when parsing fails. Points go into a fresh list, so this instance does not share the
	 * temporary's list.
	 */
	public FingerLetter(InputStream xmlFileStream) throws XmlPullParserException, IOException {
		super();

		FingerLetter tmpFingerLetter;
		try {
			tmpFingerLetter = new FingerLetterParser(xmlFileStream).readFingerLetter();
		} finally {
			xmlFileStream.close();
		}

		this.fileOfImage = tmpFingerLetter.getFileOfImage();
		this.letter = tmpFingerLetter.getLetter();
		this.colorLetter = tmpFingerLetter.getColorLetter();
		this.barrierPercents = tmpFingerLetter.getBarrierPercents();
		this.colorHit = tmpFingerLetter.getColorHit();
		this.colorMiss = tmpFingerLetter.getColorMiss();
		this.strokeWidth = tmpFingerLetter.getStrokeWidth();
		this.sizeOfLetter = tmpFingerLetter.getSizeOfLetter();
		this.lsPoints = new ArrayList<Point>();
		this.setPoints(tmpFingerLetter.getPoints());
	}

	public boolean isImageVersion() {
		return this.fileOfImage != null;
	}

	/**
	 * The context is ignored and the stored file name is returned.
	 */
	public String getFileOfImage(Context ctx) {
		return getFileOfImage();
	}

	public String getFileOfImage() {
		return fileOfImage;
	}

	public Character getLetter() {
		return letter;
	}

	public int getColorLetter() {
		return colorLetter;
	}

	public int getColorMiss() {
		return colorMiss;
	}

	public int getColorHit() {
		return colorHit;
	}

	public int getStrokeWidth() {
		return strokeWidth;
	}

	public int getSizeOfLetter() {
		return sizeOfLetter;
	}

	public float getBarrierPercents() {
		return barrierPercents;
	}

	/**
	 * Returns the internal list itself, so a caller's changes alter this letter's points.
	 */
	public List<Point> getPoints() {
		return lsPoints;
	}

	/**
	 * Clears first, so a null list leaves this letter with no points. Otherwise the same Point
	 * references are appended in order.
	 */
	public void setPoints(List<Point> list) {
		if (lsPoints == null) {
			throw new NullPointerException("List of Pointer is null!");
		}
		lsPoints.clear();

		if (list == null) {
			return;
		}

		if (lsPoints == null) {
			throw new NullPointerException("List of Pointer is null!");
		}
		for (Point x : list) {
			lsPoints.add(x);
		}

	}

	/**
	 * A position at or past the end is logged as a warning and gives null. A negative position
	 * passes the size check and makes List.get throw IndexOutOfBoundsException.
	 */
	public Point getPoint(int pos) {
		if (lsPoints == null) {
			throw new NullPointerException("List of Pointer is null!");
		}
		if (lsPoints.size() > pos) {
			return lsPoints.get(pos);
		} else {
			Log.w(TAG, String.format("List.size %d <= pos %d", lsPoints.size(), pos));
			return null;
		}
	}

	/**
	 * Null points are ignored rather than added.
	 */
	public void addPoint(Point point) {
		if (point == null) {
			return;
		}
		if (lsPoints == null) {
			throw new NullPointerException("List of Pointer is null!");
		}
		lsPoints.add(point);
	}

	/**
	 * Colors print in hex, for example 0xFFFF0000 as "ffff0000". A null image prints as "<empty>"
	 * and a null letter as "<null>".
	 */
	@Override
	public String toString() {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("FingerLetter [");

		stringBuffer.append("fileOfImage="
				+ (this.fileOfImage == null ? "<empty>" : this.fileOfImage));
		stringBuffer.append(", ");

		stringBuffer.append("letter=" + (this.letter == null ? "<null>" : this.letter));
		stringBuffer.append(", ");

		stringBuffer.append("colorLetter=" + Integer.toHexString(this.colorLetter));
		stringBuffer.append(", ");

		stringBuffer.append("colorHit=" + Integer.toHexString(this.colorHit));
		stringBuffer.append(", ");

		stringBuffer.append("colorMiss=" + Integer.toHexString(this.colorMiss));
		stringBuffer.append(", ");

		stringBuffer.append("strokeWidth=");
		stringBuffer.append(this.strokeWidth);
		stringBuffer.append(", ");

		stringBuffer.append("sizeOfLetter=");
		stringBuffer.append(this.sizeOfLetter);
		stringBuffer.append(", ");

		stringBuffer.append("barrierPercents=");
		stringBuffer.append(this.barrierPercents);
		stringBuffer.append(", ");

		stringBuffer.append("lsPoints=");
		if (lsPoints == null) {
			stringBuffer.append("null");
		} else {
			stringBuffer.append('[');
			for (Point x : lsPoints) {
				stringBuffer.append('(');
				stringBuffer.append(x.x);
				stringBuffer.append(',');
				stringBuffer.append(x.y);
				stringBuffer.append(')');

				stringBuffer.append(", ");
			}
			stringBuffer.append(']');
		}

		stringBuffer.append("]");
		return stringBuffer.toString();
	}

	/**
	 * Reads one FingerLetter element using the parser and ns fields and the skip method inherited
	 * from BaseLetterParser.
	 */
	public static class FingerLetterParser extends BaseLetterParser {
		private static final String FINGER_LETTER_TAG = "FingerLetter";
		private static final String TAG = "FingerLetter$FingerLetterParser";

		private static final String FILE_OF_IMAGE_TAG = "FileOfImage";
		private static final String CHAR_TAG = "Char";
		private static final String COLOR_LETTER_TAG = "ColorLetter";
		private static final String BARRIER_PERCENTS_TAG = "BarrierPercents";
		private static final String COLOR_MISS_TAG = "ColorMiss";
		private static final String COLOR_HIT_TAG = "ColorHit";
		private static final String STROKE_WIDTH_TAG = "StrokeWidth";
		private static final String SIZE_OF_LETTER_TAG = "SizeOfLetter";
		private static final String POINTS_TAG = "Points";

		private static final String POINT_ITEM_TAG = "Point";

		private static final String POINT_ITEM_X_ATTRIBUTE = "X";
		private static final String POINT_ITEM_Y_ATTRIBUTE = "Y";

		private static final String POINT_ITEM_LINE_ATTRIBUTE = "Line";

		/**
		 * Leaves the parser on the root start tag. Namespace processing is off, so tags match by
		 * plain name. The parser reads the stream as it goes, so the caller closes it after
		 * readFingerLetter.
		 */
		public FingerLetterParser(InputStream xmlFileStream) throws XmlPullParserException, IOException {
			super();
			parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(xmlFileStream, null);
			parser.nextTag();
		}

		/**
		 * Must start on the root FingerLetter start tag. Each recognized child is read by a helper
		 * that consumes up to its own end tag, and unknown children are passed to skip. The first
		 * END_TAG that next() then meets is the root's. A repeated tag overwrites the earlier
		 * value.
		 */
		public FingerLetter readFingerLetter() throws XmlPullParserException, IOException {
			parser.require(XmlPullParser.START_TAG, ns, FINGER_LETTER_TAG);

			String fileOfImage = null;
			Character letter = null;
			int colorLetter = DEF_COLOR;
			float barrierPercents = DEF_BARRIER_PERCENTS_FLOAT;
			int colorHit = DEF_COLOR;
			int colorMiss = DEF_COLOR;
			int strokeWidth = 0;
			int sizeOfLetter = 0;
			List<Point> lsPoints = null;

			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();

				if (FILE_OF_IMAGE_TAG.equals(name)) {
					fileOfImage = readFileOfImage();
				} else if (CHAR_TAG.equals(name)) {
					letter = readChar();
				} else if (COLOR_LETTER_TAG.equals(name)) {
					colorLetter = readColorLetter();
				} else if (COLOR_MISS_TAG.equals(name)) {
					colorMiss = readColorMiss();
				} else if (COLOR_HIT_TAG.equals(name)) {
					colorHit = readColorHit();
				} else if (STROKE_WIDTH_TAG.equals(name)) {
					strokeWidth = readStrokeWidth();
				} else if (SIZE_OF_LETTER_TAG.equals(name)) {
					sizeOfLetter = readSizeOfLetter();
				} else if (BARRIER_PERCENTS_TAG.equals(name)) {
					barrierPercents = readBarrierPercents();
				} else if (POINTS_TAG.equals(name)) {
					lsPoints = readPoints();
				} else {
					skip();
				}
			}

			// When no Points tag yields a point, lsPoints is null here and setPoints leaves the
			// list empty.
			FingerLetter letterRes = new FingerLetter(fileOfImage, letter, colorLetter, colorHit, colorMiss,
					strokeWidth, sizeOfLetter, barrierPercents);
			letterRes.setPoints(lsPoints);

			return letterRes;
		}

		private String readFileOfImage() throws IOException, XmlPullParserException {
			return _read(FILE_OF_IMAGE_TAG);
		}

		/**
		 * Takes the first character of the text, so "Ab" gives 'A'. Empty text gives 'E'.
		 */
		private Character readChar() throws IOException, XmlPullParserException {
			String tmpRes = _read(CHAR_TAG);
			if (!TextUtils.isEmpty(tmpRes)) {
				return tmpRes.charAt(0);
			}
			return 'E';			
		}

		/**
		 * An empty ColorLetter tag gives 0xFFFF0000, which is opaque red. A missing tag instead
		 * keeps DEF_COLOR from readFingerLetter.
		 */
		private int readColorLetter() throws IOException, XmlPullParserException {
			String tmpRes = _read(COLOR_LETTER_TAG);
			if (!TextUtils.isEmpty(tmpRes)) {
				return stringToColor(tmpRes);
			} else {
				return 0xFFFF0000;
			}
		}


		private int readColorHit() throws IOException, XmlPullParserException {
			String tmpRes = _read(COLOR_HIT_TAG);
			if (!TextUtils.isEmpty(tmpRes)) {
				return stringToColor(tmpRes);
			} else {
				return DEF_COLOR;
			}
		}

		private int readColorMiss() throws IOException, XmlPullParserException {
			String tmpRes = _read(COLOR_MISS_TAG);
			if (!TextUtils.isEmpty(tmpRes)) {
				return stringToColor(tmpRes);
			} else {
				return DEF_COLOR;
			}
		}


		/**
		 * A non-numeric value makes Integer.valueOf throw NumberFormatException, which ends
		 * readFingerLetter.
		 */
		private int readStrokeWidth() throws IOException, XmlPullParserException {
			String tmpRes = _read(STROKE_WIDTH_TAG);
			if (!TextUtils.isEmpty(tmpRes)) {
				return Integer.valueOf(tmpRes);
			} else {
				return 0;
			}
		}

		private int readSizeOfLetter() throws IOException, XmlPullParserException {
			String tmpRes = _read(SIZE_OF_LETTER_TAG);
			if (!TextUtils.isEmpty(tmpRes)) {
				return Integer.valueOf(tmpRes);
			} else {
				return 0;
			}
		}

		/**
		 * For example, "45.5" gives 45.5 and "150" gives 60. Text that is not a number throws
		 * NumberFormatException.
		 */
		private float readBarrierPercents() throws IOException, XmlPullParserException {
			String tmpRes = _read(BARRIER_PERCENTS_TAG);
			float tmpValue = DEF_BARRIER_PERCENTS_FLOAT;
			if (!TextUtils.isEmpty(tmpRes)) {
				tmpValue = Float.valueOf(tmpRes);

				// Anything outside (0, 100], NaN included, falls back to the default
				if (!(tmpValue > 0 && tmpValue <= 100)) {
					tmpValue = DEF_BARRIER_PERCENTS_FLOAT;
				}
			}

			return tmpValue;
		}

		/**
		 * Returns null when no Point child gives a point. Points without both X and Y are dropped,
		 * and other children are skipped.
		 */
		private List<Point> readPoints() throws XmlPullParserException, IOException {
			parser.require(XmlPullParser.START_TAG, ns, POINTS_TAG);
			List<Point> lsItems = null;
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				if (POINT_ITEM_TAG.equals(name)) {
					Point tmpPoint = readPointItem();
					if (tmpPoint != null) {
						if (lsItems == null) {
							lsItems = new ArrayList<Point>();
						}
						if (lsItems != null) {							
							lsItems.add(tmpPoint);
						}
					}
				} else {
					skip();
				}
			}

			return lsItems;
		}

		/**
		 * Attributes are read while the parser is on the start tag. nextTag must then land on the
		 * Point end tag, so a Point may hold only whitespace. For example, <Point X="10" Y="20"
		 * Line="2"/> gives LetterPoint(10, 20) with line id 2. Without Line, the line id stays 0.
		 */
		private Point readPointItem() throws XmlPullParserException, IOException, NumberFormatException {
			parser.require(XmlPullParser.START_TAG, ns, POINT_ITEM_TAG);

			Point point = null;
			if (POINT_ITEM_TAG.equals(parser.getName())) {
				String strX = parser.getAttributeValue(null, POINT_ITEM_X_ATTRIBUTE);
				String strY = parser.getAttributeValue(null, POINT_ITEM_Y_ATTRIBUTE);
				if (!TextUtils.isEmpty(strX) && !TextUtils.isEmpty(strY)) {
					point = new LetterPoint(Integer.valueOf(strX), Integer.valueOf(strY));
					String lineId = parser.getAttributeValue(null, POINT_ITEM_LINE_ATTRIBUTE);
					if(!TextUtils.isEmpty(lineId)){
						((LetterPoint)point).setLineId(Integer.valueOf(lineId));
					}
				}
				// Runs even when X or Y is missing, so the element is still consumed and the
				// end-tag check below holds.
				parser.nextTag();
			}

			parser.require(XmlPullParser.END_TAG, ns, POINT_ITEM_TAG);
			return point;
		}


		/**
		 * Tries Color.parseColor first, which covers "#RRGGBB", "#AARRGGBB" and color names, so
		 * "#FF0000" gives 0xFFFF0000. Text that parseColor rejects, such as "-16777216", is then
		 * read as a decimal integer. Text that fits neither form gives 0.
		 */
		private static int stringToColor(String colorStr) {
			if(TextUtils.isEmpty(colorStr)){
				return 0;
			}
			
			try {
				return Color.parseColor(colorStr);
			} catch(Exception e){
				Log.i(TAG, "Standard color wasn't recognize. Start recognize like integer.");
				try {
					return Integer.valueOf(colorStr);
				} catch(Exception ee){
					Log.i(TAG, "Color wasn't recognize like integer. Returning 0");
					return 0;
				}				
			}			
		}

	}

}
