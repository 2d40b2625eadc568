/*
 * Custom view that shows a pointer image the user can drag with one finger. The pointer stays
 * hidden until setBrushViewPos gives it non-negative coordinates. A gesture is accepted only if
 * its down lands inside the pointer's bounds; after that, moves past a 2-pixel tolerance carry the
 * pointer with the finger. onTouchEvent redraws after each down, move and up. While drawing is
 * enabled, it forwards every event to the point callback and each up to the touch-up callback.
 * onSizeChanged must run before a touch can start, since it loads the pointer image.
 */
package com.si.azbuka.fingerloock.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.si.azbuka.R;

public class FingerDrawerView extends View
{
    private static final String TAG = "FingerDrawerView";

    private Context context;
    private Paint mFingerPaint = null;
    private Paint mCirclePaint, mBitmapPaint;
    private Path mFingerPath, mCirclePath;
    private Bitmap mBitmap, mCamomileBitmap;
    private Canvas mCanvas;
    /**
     * mBrushX and mBrushY are the pointer's centre; mBrushShiftX and mBrushShiftY are half the
     * pointer image size, used to turn that centre into a top-left corner.
     */
    private float mX, mY, mPathX, mPathY, mBrushX, mBrushY, mBrushShiftX, mBrushShiftY;
    private static final float TOUCH_TOLERANCE = 2;
    private int mColor = 0xFF00FF00;
    private int mStrokeWidthDIP = 10;
    private boolean isDrawing = true;
    /**
     * True only between a down that hit the pointer and the next up or setBrushViewPos call.
     */
    private boolean mIsTouchCorrect = false;

    private OnChangePoint mOnChangePoint = null;
    private OnTouchUp mOnTouchUp = null;
    private OnLayoutChangeListener mOnLayoutChangeListener = null;

    public interface OnChangePoint
    {
        void onPointChanged(float x, float y, int action);
    }

    public interface OnTouchUp
    {
        void onTouchUp();
    }

    public interface OnLayoutChangeListener
    {
        void onLayoutChange(int left, int top, int right, int bottom);
    }

    public FingerDrawerView(Context context) {super(context);_init(context);}

    public FingerDrawerView(Context context, AttributeSet attrs) {super(context, attrs);_init(context);}

    public FingerDrawerView(Context context, AttributeSet attrs, int defStyle) {super(context, attrs, defStyle);_init(context);}

    private void _init(Context context) {
        // Field initializers leave mFingerPaint null, so this guard lets only the first call build
        // the paints.
        if (mFingerPaint != null)
            return;
        this.context = context;
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        mBitmapPaint = new Paint(Paint.DITHER_FLAG);

        mFingerPath = new Path();
        mFingerPaint = new Paint();
        mFingerPaint.setAntiAlias(true);
        mFingerPaint.setDither(true);
        mFingerPaint.setColor(mColor);
        mFingerPaint.setStyle(Paint.Style.STROKE);
        mFingerPaint.setStrokeJoin(Paint.Join.ROUND);
        mFingerPaint.setStrokeCap(Paint.Cap.ROUND);
        mFingerPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mStrokeWidthDIP, metrics));

        mCirclePath = new Path();
        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setColor(Color.BLUE);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeJoin(Paint.Join.MITER);
        mCirclePaint.setStrokeWidth(4f);

        // Negative coordinates mean no pointer is shown and no touch can start.
        mBrushX = mBrushY = -1;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.i(TAG,"onSizeChanged.before w:"+ w+", h:"+h+
                ", oldw:"+oldw+", oldh:"+oldh);
        Log.i(TAG,"onSizeChanged.before Width:"+getWidth()+", Height:"+getHeight());
        Log.i(TAG,"onSizeChanged.before MeasuredWidth:"+getMeasuredWidth()+", MeasuredHeight:"+getMeasuredHeight());

        super.onSizeChanged(w, h, oldw, oldh);
        // The backing bitmap is rebuilt at the new size on each size change, so earlier content
        // does not carry over.
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        mCamomileBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pointer_big22);
        // For example, an 80×60 image gives shifts 40 and 30, so a pointer centred at (100,200) is
        // drawn from (60,170).
        mBrushShiftX = mCamomileBitmap.getWidth() / 2f;
        mBrushShiftY = mCamomileBitmap.getHeight() / 2f;

        Log.i(TAG,"onSizeChanged.after Width:"+getWidth()+", Height:"+getHeight());
        Log.i(TAG,"onSizeChanged.after MeasuredWidth:"+getMeasuredWidth()+", MeasuredHeight:"+getMeasuredHeight());
        Log.i(TAG, "---");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mBitmap != null && mBitmapPaint != null)
            canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);

        if (mBrushX >= 0 && mBrushY >= 0)
            canvas.drawBitmap(mCamomileBitmap, mBrushX - mBrushShiftX, mBrushY - mBrushShiftY, mBitmapPaint);
    }

    private void touch_start(float x, float y) {
        if (!isDrawing)
            return;

        // The hit box is the pointer image's bounds around its current centre. With the numbers
        // above it spans (60,170) to (140,230), so a down at (120,210) is accepted and the pointer
        // jumps to the finger.
        if (mCamomileBitmap != null && mBrushX >= 0 && mBrushY >= 0) {
            int rectLeft = (int) (mBrushX - mBrushShiftX);
            int rectTop = (int) (mBrushY - mBrushShiftY);
            Rect brushRect = new Rect(rectLeft, rectTop,
                    rectLeft + mCamomileBitmap.getWidth(), rectTop + mCamomileBitmap.getHeight());
            if (brushRect.contains((int)x,(int)y)) {
                mFingerPath.reset();
                mFingerPath.moveTo(x, y);
                mX = mBrushX = x;
                mY = mBrushY = y;
                mPathX = x;
                mPathY = y;
                mCirclePath.reset();
                // A circle of radius 30 marks the touch point.
                mCirclePath.addCircle(mX, mY, 30, Path.Direction.CW);
                mIsTouchCorrect = true;
            }
        }
    }

    private void touch_move(float x, float y) {
        if (!isDrawing || !mIsTouchCorrect)
            return;
        // Distances are measured from the last accepted point, so moves under TOUCH_TOLERANCE on
        // both axes leave the pointer where it is.
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            mX = mBrushX = x;
            mY = mBrushY = y;
            mCirclePath.reset();
            mCirclePath.addCircle(mX, mY, 30, Path.Direction.CW);
        }
    }

    private void touch_up() {
        if (mIsTouchCorrect)
            mCirclePath.reset();
        mFingerPath.reset();
        mIsTouchCorrect = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // getAction() is compared unmasked, so only single-pointer down, move and up match these
        // cases. Other actions, such as cancel, redraw nothing but still reach onPointChanged
        // below.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touch_start(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touch_move(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touch_up();
                invalidate();
                // For an up, onTouchUp runs before onPointChanged.
                if (isDrawing && mOnTouchUp != null)
                    mOnTouchUp.onTouchUp();
                break;
        }
        // Reported for every event while drawing, whether or not the touch started on the pointer.
        if (isDrawing && mOnChangePoint != null)
            mOnChangePoint.onPointChanged(x,y,event.getAction());
        // Always claiming the event keeps the rest of the gesture coming to this view.
        return true;
    }

    public void setFingerColor(int color) {
    }

    /**
     * While stopped, downs and moves are ignored and neither callback fires, but an up still ends
     * a gesture already in progress.
     */
    public void stopDrawing() {isDrawing = false;}

    public void startDrawing() {isDrawing = true;}

    public boolean isDrawing() {return isDrawing;}

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Passes on the bounds, which are relative to the parent, after the base layout has run.
        if (mOnLayoutChangeListener != null)
            mOnLayoutChangeListener.onLayoutChange(left, top, right, bottom);
    }

    public void setFingerStrokeWidth(int strokeWidth) {
        mStrokeWidthDIP = strokeWidth;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Converts dip to pixels; for example, 10 dip at density 2 gives a 20-pixel stroke.
        mFingerPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mStrokeWidthDIP, metrics));
    }

    public void setOnChangePoint(OnChangePoint mOnChangePoint) {
        this.mOnChangePoint = mOnChangePoint;
    }

    public void setOnTouchUp(OnTouchUp mOnTouchUp) {
        this.mOnTouchUp = mOnTouchUp;
    }

    public void setOnLayoutChangeListener(OnLayoutChangeListener listener) {
        mOnLayoutChangeListener = listener;
    }

    public void setBrushViewPos(float x, float y, boolean allCords) {
        mBrushX = x;
        mBrushY = y;
        // Moving the pointer ends any drag in progress, so moves count again only after a new down
        // on the pointer. Negative values hide the pointer.
        mIsTouchCorrect = false;
        invalidate();
        Log.e(TAG,"Set brush pos:"+mBrushX+"x"+mBrushY);
    }

    /**
     * Tells whether the current gesture began on the pointer and has not yet ended.
     */
    public boolean isTouchCorrect() {
        return mIsTouchCorrect;
    }
}
