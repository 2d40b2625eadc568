/*
 * Draws a growing set of three-stripe lines. Callers set the colour scheme and the end points,
 * then call addLine, which stores three stripes with the current colours; onDraw then paints every
 * stored stripe with one shared paint. Stripes keep the colour they had when added, so setColor
 * only affects lines added afterwards.
 */
package com.si.azbuka.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.si.azbuka.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for drawing lines
 *
 */
public class MyLine extends View {
	Canvas canvas = new Canvas();

	private Paint paint = new Paint();
	private Paint paintEnd = new Paint();
	private Paint paintMid = new Paint();
	List<MyLineDraw> lines = new ArrayList<MyLineDraw>();
	private float startX = 0, startY = 0, stopX = 0, stopY = 0;
	private Context context;

	public MyLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		paint.setColor(context.getResources().getColor(R.color.green_line_start));
		// A 3 px stroke matches the 3 px offset between stripes in addLine, so the three stripes
		// sit edge to edge.
		paint.setStrokeWidth(3);

		paintEnd.setColor(context.getResources().getColor(R.color.green_line_end));
		paintEnd.setStrokeWidth(3);

		paintMid.setColor(context.getResources().getColor(R.color.green_line_mid));
		paintMid.setStrokeWidth(3);
	}

	public void clearLines(){
		// The list is replaced rather than emptied, so the stripes stored so far are no longer
		// drawn from the next draw on.
		this.lines = new ArrayList<MyLineDraw>();
	}

	public void setColor(int color){
		// Only the exact value Color.GREEN selects the green scheme; every other colour, not just
		// red, selects red.
		if (Color.GREEN == color){
			this.paint.setColor(context.getResources().getColor(R.color.green_line_start));
			this.paintEnd.setColor(context.getResources().getColor(R.color.green_line_end));
			this.paintMid.setColor(context.getResources().getColor(R.color.green_line_mid));
		}else {
			this.paint.setColor(context.getResources().getColor(R.color.red_line_start));
			this.paintEnd.setColor(context.getResources().getColor(R.color.red_line_end));
			this.paintMid.setColor(context.getResources().getColor(R.color.red_line_mid));
		}
	}

	public void setCoordinates(float startX, float startY, float stopX, float stopY){
		this.startX = startX;
		this.startY = startY;
		this.stopX = stopX;
		this.stopY = stopY;
	}

	public void addLine() {
		// Each call adds three stripes moved down by 0, 3 and 6 px in start, middle and end
		// colour; e.g. coordinates 10,20 to 100,20 give stripes at y 20, 23 and 26.
		lines.add(new MyLineDraw(this.startX, this.startY, this.stopX, this.stopY, this.paint.getColor()));
		lines.add(new MyLineDraw(this.startX, this.startY + 3, this.stopX, this.stopY + 3, this.paintMid.getColor()));
		lines.add(new MyLineDraw(this.startX, this.startY + 6, this.stopX, this.stopY + 6, this.paintEnd.getColor()));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// One paint is reused for every stripe by switching its colour; its start colour is put
		// back afterwards for the lines added later.
		int startColor = paint.getColor();
		for (MyLineDraw mDraw : lines) {
			paint.setColor(mDraw.getColor());
			canvas.drawLine(mDraw.getStartX(), mDraw.getStartY(), mDraw.getStopX(), mDraw.getStopY(), paint);
		}
		paint.setColor(startColor);
	}

	/**
	 * Record of one stripe: its end points and the colour captured when it was added.
	 */
	private class MyLineDraw {

		private float startX = 0, startY = 0, stopX = 0, stopY = 0;
		int color;

		public MyLineDraw(float startX, float startY, float stopX, float stopY, int color) {
			this.startX = startX;
			this.startY = startY;
			this.stopX = stopX;
			this.stopY = stopY;
			this.color = color;
		}

		public float getStartX() {
			return this.startX;
		}

		public float getStartY() {
			return this.startY;
		}

		public float getStopX() {
			return this.stopX;
		}

		public float getStopY() {
			return this.stopY;
		}

		public int getColor() {
			return this.color;
		}
	}
}
