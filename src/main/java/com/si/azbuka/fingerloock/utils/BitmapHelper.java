package com.si.azbuka.fingerloock.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.si.azbuka.R;
import com.si.azbuka.fingerloock.domain.FingerLetter;
import com.si.azbuka.utils.TabletUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Helper class for task with bitmaps.
 */
public class BitmapHelper {

    private static final String TAG = BitmapHelper.class.getSimpleName();

    /**
     * Index at which each dot is inserted into its container, so dots stack just above the child
     * at index 0 and below anything added later with a plain addView.
     */
    private static final int Z_POS = 1;

    /**
     * Load Bitmap from {@link View} with {@link Bitmap.Config} {@link Bitmap.Config#ARGB_8888}.
     *
     * @param view The {@link View} to be drawn
     * @return The Bitmap containing the View
     */
    public static Bitmap loadBitmapFromView(View view) {
        return BitmapHelper.loadBitmapFromView(view, Bitmap.Config.ARGB_8888);
    }

    /**
     * Load Bitmap from {@link View}
     *
     * @param view   The {@link View} to be drawn
     * @param config The {@link Bitmap.Config} to be used. e.g. RGB_565(low colors) or ARGB_8888(full ARGB colors)
     * @return The Bitmap containing the View,
     * or null if parameter View is null.
     */
    public static Bitmap loadBitmapFromView(View view, Bitmap.Config config) {
        if (view == null) {
            return null;
        }
        Bitmap result;

        int left, top, right, bottom, width, height;
        // An unmeasured or zero-sized view is measured at its own size and drawn at the origin;
        // a laid-out view keeps its current bounds and size.
        if (view.getMeasuredHeight() <= 0 || view.getMeasuredWidth() <= 0) {
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            left = 0;
            top = 0;
            width = view.getMeasuredWidth();
            height = view.getMeasuredHeight();
            right = view.getMeasuredWidth();
            bottom = view.getMeasuredHeight();
        } else {
            width = view.getWidth();
            height = view.getHeight();

            left = view.getLeft();
            top = view.getTop();
            right = view.getRight();
            bottom = view.getBottom();
        }

        // Throws if width or height is still 0 after measuring, because createBitmap rejects empty
        // sizes.
        result = Bitmap.createBitmap(width, height, config);
        Canvas c = new Canvas(result);

        // Layout is reapplied before drawing so that a view measured just now has bounds to draw
        // into.
        view.layout(left, top, right, bottom);
        view.draw(c);

        return result;
    }

    /**
     * Get Pixel color of the {@link Bitmap} at X,Y.
     * If parameter {@link Bitmap} is null,
     * or X or Y is less 0 or
     * or X or Y is more then {@link Bitmap}'s width or height
     * terminate this method.
     *
     * @param bmp The {@link Bitmap}
     * @param x   X-Koordinate
     * @param y   Y-Koordinate
     * @return The Pixel color (ARGB-Color),
     * or 0 if X or Y are not into the {@link Bitmap}
     */
    public static int getPixelColor(Bitmap bmp, int x, int y) {
        // Non-short-circuit | is fine here because no operand dereferences bmp; the bounds check
        // that does is kept in a separate if.
        if ((bmp == null) | (x < 0) | (y < 0)) {
            return 0;
        }

        if ((x >= bmp.getWidth()) | (y >= bmp.getHeight())) {
            return 0;
        }

        return bmp.getPixel(x, y);
    }

    /**
     * Get Pixel color of the {@link Bitmap} at X,Y.
     * If parameter {@link Bitmap} is null,
     * or X or Y is less 0 or
     * or X or Y is more then {@link Bitmap}'s width or height
     * terminate this method.
     *
     * @param bmp The {@link Bitmap}
     * @param x   X-Koordinate
     * @param y   Y-Koordinate
     * @return The Pixel color (ARGB-Color),
     * or 0 if X or Y are not into the {@link Bitmap}
     */
    public static int getPixelColor(Bitmap bmp, float x, float y) {
        // Casting truncates toward zero, so -0.5 becomes 0 and passes the negative check;
        // positions of 0 to 0.99 all read pixel 0.
        return BitmapHelper.getPixelColor(bmp, (int) x, (int) y);
    }

    /**
     * Calculate InSampleSize for minimizing the bitmap.
     *
     * @param width     The original width of bitmap
     * @param height    The original height of bitmap
     * @param maxWidth  The max width of bitmap
     * @param maxHeight The max height of bitmap
     * @return The value for inSampleSize.
     */
    public static int calculateInSampleSize(final int width, final int height, final int maxWidth, final int maxHeight) {
        int inSampleSize = 1;

        // The result is always a power of two and at least 1. Example: 1000x800 with max 200x200
        // gives halves 500x400; 500/2=250>200 and 400/2=200 is not >200, so the loop stops at 2.
        if (height > maxHeight || width > maxWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > maxHeight
                    && (halfWidth / inSampleSize) > maxWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Minimize {@link Bitmap}, if it bigger then maxWidth or maxHeight.
     */
    public static Bitmap minimizeBitmap(final Bitmap originalBitmap, final int maxWidth, final int maxHeight) {
        // Throws on a null bitmap; there is no null check here.
        final int width = originalBitmap.getWidth();
        final int height = originalBitmap.getHeight();
        final int inSampleSize = BitmapHelper.calculateInSampleSize(width, height, maxWidth, maxHeight);

        // Calculate new width and height
        return Bitmap.createScaledBitmap(originalBitmap, width / inSampleSize, height / inSampleSize, false);
    }

    /**
     * Get Bitmap from application assets with increase by size from R.integer.increase_finger_bitmap.
     *
     * @param context The {@link Context} from activity, wWhere are assets.
     * @param file    File for search in assets.
     * @return The Bitmap,
     * or null.
     */
    public static Bitmap getBitmapFromAssetsWithIncrease(final Context context, final String file) {
        if (null == context) {
            return null;
        }

        // 100 means unscaled; it stays the fallback when the resource cannot be read.
        int increaseBitmapSize = 100;
        try {
            Resources res = context.getResources();
            if (res != null) {
                increaseBitmapSize = res.getInteger(R.integer.increase_finger_bitmap);
            }
        } catch (Exception e) {
            Log.e(TAG, "error getting R.integer.increase_finger_bitmap");
            e.printStackTrace();
        }
        return BitmapHelper.getBitmapFromAssets(context, file, increaseBitmapSize);
    }

    /**
     * Get Bitmap from application assets without increase.
     *
     * @param context The {@link Context} from activity, wWhere are assets.
     * @param file    File for search in assets.
     * @return The Bitmap,
     * or null.
     */
    public static Bitmap getBitmapFromAssets(final Context context, final String file) {
        return BitmapHelper.getBitmapFromAssets(context, file, 100);
    }

    /**
     * Get Bitmap from application assets with increase.
     *
     * @param context      The {@link Context} from activity, wWhere are assets.
     * @param file         File for search in assets.
     * @param increaseSize Increase for the bitmap in percents.
     * @return The Bitmap,
     * or null.
     */
    public static Bitmap getBitmapFromAssets(final Context context, final String file, final int increaseSize) {
        // Uses | so both operands are evaluated; TextUtils.isEmpty treats null and "" alike, so a
        // null file returns null without throwing.
        if (null == context | TextUtils.isEmpty(file)) {
            return null;
        }

        final AssetManager assets = context.getAssets();
        if (null == assets) {
            return null;
        }

        // Tablets take art one density bucket above the screen's own, capped at xxhdpi.
        final boolean isTablet = TabletUtils.isTabletDevice(context);

        String dpi = "mdpi";
        final int density = context.getResources().getDisplayMetrics().densityDpi;
        if (density <= DisplayMetrics.DENSITY_LOW) {
            dpi = "mdpi";
        } else if (density <= DisplayMetrics.DENSITY_MEDIUM) {
            if (isTablet) {
                dpi = "hdpi";
            } else {
                dpi = "mdpi";
            }
        } else if (density <= DisplayMetrics.DENSITY_HIGH) {
            if (isTablet) {
                dpi = "xhdpi";
            } else {
                dpi = "hdpi";
            }
        } else if (density <= DisplayMetrics.DENSITY_XHIGH) {
            if (isTablet) {
                dpi = "xxhdpi";
            } else {
                dpi = "xhdpi";
            }
        } else {
            dpi = "xxhdpi";
        }

        InputStream is = null;
        try {
            is = assets.open((dpi.length() > 0 ? dpi + "/" : "") + file + ".png");
        } catch (IOException e) {
            Log.w(TAG, "Error opening bitmap-file from assetts: " + file);
            e.printStackTrace();
        }
        // A missing asset yields null rather than an exception.
        if (null == is) {
            return null;
        }

        // decodeStream returns null for undecodable data, and the scaling below would then throw.
        Bitmap b = BitmapFactory.decodeStream(is);
        try {
            is.close();
        } catch (IOException e) {
            Log.w(TAG, "Error closing bitmap-file from assetts: " + file);
        }

        // 0 is treated like 100, meaning no scaling, so a zero percentage never produces an empty
        // bitmap.
        if (100 == increaseSize || 0 == increaseSize) {
            return b;
        }

        final int w = b.getWidth();
        final int h = b.getHeight();

        // Example: increaseSize 150 scales a 200x100 bitmap to 300x150; values under 100 shrink
        // it.
        final float f = ((float) increaseSize / 100.0f);
        return Bitmap.createScaledBitmap(b, (int) (w * f), (int) (h * f), false);
    }

    /**
     * Generate one dot for painting.
     *
     * @param activity     The {@link Activity}
     * @param pointPercent Point coordinates in percents.
     * @param imageId      Image id.
     * @param index        Pointer id.
     * @param container    The {@link ViewGroup}, where pointer will be paint.
     * @return The {@link ImageView} object.
     * @throws Exception
     */
    private static ImageView generateImageView(Activity activity, final Point pointPercent, final int imageId, final int index, final ViewGroup container) throws Exception {
        if (activity == null) {
            throw new Exception("Context is null!");
        }

        // Percent coordinates must lie in 0..100 inclusive; anything else aborts list generation.
        if (pointPercent.x < 0 | pointPercent.y < 0 | pointPercent.x > 100 | pointPercent.y > 100) {
            throw new Exception("X or Y < 0% or > 100%!");
        }

        final ImageView ivDot = new ImageView(activity);
        // The id equals the dot's position in the list, which the game later uses to look up the
        // matching letter point.
        ivDot.setId(index);

        ivDot.setImageResource(imageId);
        ivDot.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        final Point imageSize = BitmapHelper.getWidthHeightFromView(ivDot);

        // The container must already be measured with a positive size; otherwise percentsToSize
        // throws.
        final Point point = BitmapHelper.calculateCoordinateForPoint(BitmapHelper.getWidthHeightFromView(container), imageSize, pointPercent);

        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        params.setMargins(point.x, point.y, 0, 0);

        ivDot.setLayoutParams(params);
        // Dots start hidden and become visible when reached or when used as the start point.
        ivDot.setVisibility(View.INVISIBLE);

        container.addView(ivDot, Z_POS);

        return ivDot;
    }

    /**
     * Calculate paint position of {@link View} in percents of parent view
     *
     * @param parentSize Parent view size.
     * @param imageSize  Child view size.
     * @param pointSize  Point position in percents.
     * @return The {@link Point} on absolute coordinates.
     * @throws Exception
     */
    public static Point calculateCoordinateForPoint(final Point parentSize, final Point imageSize, final Point pointSize) throws Exception {
        Point pointResult;

        final Point pointWithoutImageSize = new Point(
                BitmapHelper.percentsToSize(parentSize.x, pointSize.x),
                BitmapHelper.percentsToSize(parentSize.y, pointSize.y));

        // Centres the image on the target point, then clamps it inside the parent. Example: parent
        // 200, image 20, 100% gives 200-10=190, clamped to 180.
        final int startX = pointWithoutImageSize.x - imageSize.x / 2;
        final int startY = pointWithoutImageSize.y - imageSize.y / 2;

        final int posX = Math.max(Math.min(startX, parentSize.x - imageSize.x), 0);
        final int posY = Math.max(Math.min(startY, parentSize.y - imageSize.y), 0);
        pointResult = new Point(posX, posY);

        return pointResult;
    }

    /**
     * Return TRUE if painting is finished.
     *
     * @param lsIVPoint The {@link ImageView} list.
     * @return boolean
     */
    public static boolean isPaintingFinish(final ArrayList<ImageView> lsIVPoint) {
        // An empty or null list counts as finished.
        if (lsIVPoint == null || (null != lsIVPoint && lsIVPoint.isEmpty())) {
            return true;
        }

        ImageView tempImageView = null;
        if (lsIVPoint.size() > 0) {
            tempImageView = lsIVPoint.get(lsIVPoint.size() - 1);
        }
        // Only the last dot is checked, on the assumption that dots are closed strictly in order.
        return (null != tempImageView && tempImageView.getVisibility() == View.VISIBLE && isClosingStateIV(tempImageView));
    }

    /**
     * Generate {@link List} of {@link ImageView}.
     *
     * @param activity     The {@link Activity}
     * @param fingerLetter The {@link FingerLetter}.
     * @param container    The {@link ViewGroup} for pointers of letter display..
     * @param imgId100     Image for 100%-correct brush.
     * @param imgId50      Image for pointer of letter display. May be 0.
     * @param imgId0       Image for error-brush.
     * @return List of {@link ImageView}.
     */
    public static ArrayList<ImageView> generateImageViewList(Activity activity, final FingerLetter fingerLetter, final ViewGroup container,
                                                             final int imgId100, final int imgId50, final int imgId0) throws Exception {

        if (fingerLetter == null) {
            return new ArrayList<ImageView>();
        }

        return generateImageViewList(activity, fingerLetter.getPoints(), container, imgId100, imgId50, imgId0);
    }

    /**
     * Generate {@link List} of {@link ImageView}.
     *
     * @param activity       The {@link Activity}
     * @param lsLetterPoints The {@link List} of {@link Point}.
     * @param container      The {@link ViewGroup} for pointers of letter display..
     * @param imgId100       Image for 100%-correct brush.
     * @param imgId50        Image for pointer of letter display. May be 0.
     * @param imgId0         Image for error-brush.
     * @return List of {@link ImageView}.
     */
    public static ArrayList<ImageView> generateImageViewList(Activity activity, final List<Point> lsLetterPoints, final ViewGroup container,
                                                             final int imgId100, final int imgId50, final int imgId0) throws Exception {
        // The first dot is shown and closed at once as the starting position; later dots stay
        // hidden and open. A null point anywhere aborts with an exception, and dots already added
        // to the container stay there.
        ArrayList<ImageView> lsIVResult = new ArrayList<ImageView>();

        Iterator<Point> it = lsLetterPoints.iterator();

        Point point = null;
        if (it.hasNext()) {
            point = it.next();
        } else {
            return lsIVResult;
        }

        if (point != null) {
            // All dots use imgId50; imgId100 and imgId0 are not used here.
            lsIVResult.add(generateImageView(activity, point, imgId50, lsIVResult.size(), container));

            lsIVResult.get(0).setVisibility(View.VISIBLE);
            setClosingStateIV(lsIVResult.get(0));

        } else {
            throw new Exception("Point is null!");
        }

        while (it.hasNext()) {
            point = it.next();

            if (point != null) {
                lsIVResult.add(generateImageView(activity, point, imgId50, lsIVResult.size(), container));
            } else {
                throw new Exception("Point is null!");
            }

        }

        return lsIVResult;
    }

    /**
     * Get width and height of the {@link View}.
     * If the view is not measured yet, it is measured first.
     *
     * @param v The {@link View}
     * @return width and height as {@link Point}.
     */
    public static Point getWidthHeightFromView(final View v) {
        // Returns the size measured without limits for an unmeasured view, and the laid-out size
        // otherwise, falling back per axis to the measured size.
        int w = v.getMeasuredWidth();
        int h = v.getMeasuredHeight();

        if (v.getMeasuredWidth() <= 0 || v.getMeasuredHeight() <= 0) {
            v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            if (w <= 0) {
                w = v.getMeasuredWidth();
            }

            if (h <= 0) {
                h = v.getMeasuredHeight();
            }
        } else {
            w = v.getWidth();
            h = v.getHeight();

            if (w <= 0) {
                w = v.getMeasuredWidth();
            }

            if (h <= 0) {
                h = v.getMeasuredHeight();
            }
        }

        return new Point(w, h);
    }

    /**
     * Calculate the size corresponding to a percent-value of the parent view.
     *
     * @param parentSize Size of parent view.
     * @param percent    Percent-value.
     * @return The absolute size.
     * @throws Exception
     */
    private static int percentsToSize(final int parentSize, final int percent) throws Exception {
        if (parentSize <= 0) {
            throw new Exception("parentSize <= 0");
        }

        if (percent < 0) {
            throw new Exception("percents < 0%");
        }

        if (percent > 100) {
            throw new Exception("percents > 100%");
        }

        // Integer math truncates, e.g. 333 at 50% gives 166; parentSize*percent may overflow only
        // for sizes above about 21 million.
        return (parentSize * percent / 100);
    }

    /**
     * Calculate relative percent-value relavant to parent view.
     *
     * @param parentSize Size of parent view.
     * @param childSize  Size of child view:
     * @return The relative percent-value.
     * @throws Exception
     */
    public static int sizeToPercents(final int parentSize, final int childSize) throws Exception {
        if (parentSize <= 0) {
            throw new Exception("parentSize <= 0");
        }

        if (childSize <= 0) {
            throw new Exception("viewSize <= 0");
        }

        if (childSize > parentSize) {
            throw new Exception("viewSize > parentSize");
        }

        // Truncates, e.g. child 1 in parent 3 gives 33.
        return (childSize * 100 / parentSize);
    }

    /**
     * Is the view in closing state.
     *
     * @return {@link boolean} TRUE, if view is in closing state, else FALSE.
     */
    private static boolean isClosingStateIV(final ImageView iv) {
        // The closed state is stored as Integer 1 in the view tag; any other non-Integer tag would
        // throw ClassCastException.
        return iv.getTag() != null && ((Integer) iv.getTag()).intValue() == 1;
    }

    /**
     * Set the view in closing state.
     *
     * @param iv The {@link ImageView}
     */
    private static void setClosingStateIV(final ImageView iv) {
        if (null != iv) {
            iv.setTag(Integer.valueOf(1));
        }
    }

    /**
     * Check the first not yet closed {@link ImageView} of the {@link List} for intersection
     * with coordinates, selected by user by touch.
     * Intersected {@link ImageView} get visibility {@link View#VISIBLE}.
     *
     * @param x          X-Coordinate
     * @param y          Y-Coordinate
     * @param lsIVPoint  The {@link List} of {@link ImageView} to check for for intersection
     * @param imgIdEqual ID of the image for 100%-correct brush.
     * @param imgIdLess  ID of the image for pointer of letter display.
     * @param imgIdError ID of the image for error-brush.
     * @return The next {@link ImageView} to process, may be null
     * @throws NullPointerException
     * @throws Exception
     */
    public static ImageView checkImageViewList(final Activity activity, final float x, final float y, final ArrayList<ImageView> lsIVPoint,
                                               final int imgIdEqual, final int imgIdLess, final int imgIdError) throws NullPointerException, Exception {

        if (lsIVPoint == null) {
            return null;
        }

        if (null == activity) {
            return null;
        }
        if (x < 0 | y < 0) {
            throw new Exception("x and y must bee positive.");
        }
        if (imgIdEqual == 0 | imgIdLess == 0 | imgIdError == 0) {
            throw new Exception("IDs musn't be 0.");
        }

        ImageView result = null;
        Rect rect = new Rect();
        Iterator<ImageView> it = lsIVPoint.iterator();
        while (it.hasNext()) {
            ImageView iv = it.next();
            if (iv == null || isClosingStateIV(iv)) {
                continue;
            }

            // check the iv position
            rect.set(iv.getLeft(), iv.getTop(), iv.getRight(), iv.getBottom());
            // The hit box is a square of half the dot's width around the touch. The integer
            // division happens before the float conversion, so a width of 10 gives 2, not 2.5.
            float deltaX = (iv.getRight() - iv.getLeft())/4;

            if (rect.intersects((int) (x - deltaX), (int) (y - deltaX), (int) (x + deltaX), (int) (y + deltaX))) {
                // point in rect -> Point reached.
                result = iv;
            }
            // only the first open point is checked
            break;
        }

        if (result == null) {
            return null;
        }

        // On a hit, the first open dot is shown and closed. Returns the dot after it, or the hit
        // dot itself when it was last; returns null on a miss.
        result.setVisibility(View.VISIBLE);
        setClosingStateIV(result);

        if (!it.hasNext()) {
            return result;
        }

        ImageView ivNext = it.next();

        return ivNext;
    }
}
