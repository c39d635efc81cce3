/*
 * Cuts a circle or a rotated band with gradient edges out of the drawn image using a DST_OUT
 * paint, and lets the user move, resize and turn that shape by touch. onTouchEvent passes every
 * event to a scale, a scroll and a rotation detector. Their callbacks update the shared centre,
 * radius and angle fields, and onDraw builds a new gradient from those fields on each frame.
 * getBitmapResult repeats the same drawing on a full-size copy of the source bitmap, mapping the
 * view-space fields through the image matrix. The centre stays at -1 until the first draw or
 * export puts it at the view's middle.
 */
package com.calmeren.cam360.pro2017.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.calmeren.cam360.pro2017.Logger;
import com.calmeren.cam360.pro2017.utils.CommonMethod;
import com.calmeren.camera2017.photoeditor.catface.R;

public class RadialBlurImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener
		, GestureDetector.OnGestureListener, RotationGestureDetector.OnRotationGestureListener {

	private Paint mTransparentPaint;
	private ScaleGestureDetector mScaleGestureDetector;
	private GestureDetector mGestureDetector;
	private RotationGestureDetector mRotationGestureDetector;
	/**
	 * -1 means the centre has not been placed yet. onDraw and getBitmapResult then set it to the
	 * view's middle, and after that onScroll keeps it within 0..width and 0..height.
	 */
	private float mCenterXRadial = -1, mCenterYRadial = -1;
	/**
	 * mDegreeLinear holds the band angle from finished rotations. mDegreeRotating holds the
	 * rotation in progress, measured from mStartingDegreeRotating. Drawing rotates by the sum of
	 * the first two.
	 */
	private float mDegreeLinear, mDegreeRotating, mStartingDegreeRotating;

	private Paint mFocusedBackgroundPaint;

	private boolean mIsTouching;
	/**
	 * True between onScaleBegin and onScaleEnd. While it is true, onScroll leaves the vertical
	 * centre unchanged.
	 */
	private boolean mIsScaling;
	/**
	 * Set by onStartRotation so that the next onRotation takes the detector's angle as the
	 * baseline.
	 */
	private boolean mIsStartRotating;
	/**
	 * When false, onTouchEvent still consumes events but does nothing with them.
	 */
	private boolean mIsTouchable = true;


	private int mBackgroundDark;

	private int mColorTransparent;

	//Radial
	private int[] mColorGradientRadial; //gradient color array
	/**
	 * With stops 0.6 and 1.0, the shape is background_dark out to 60% of the radius, then fades to
	 * transparent at the rim.
	 */
	private float[] mStopsRadial; // float array
	private int mRadiusCircle;
	/**
	 * Static, so each construction overwrites the floor that all instances share.
	 */
	private static int mMinRadiusCircle;
	private boolean mRadialBlur;

	//Linear
	private int[] mColorGradientLinear; //gradient color array
	/**
	 * Transparent at both edges of the band and background_dark at its middle.
	 */
	private float[] mStopsLinear; //float
	/**
	 * Used as the half-length of the band rectangle, either side of the centre. Because the centre
	 * stays inside the view, a span of plus or minus the diagonal covers the view at any rotation.
	 */
	private float mMaxDistance;

	/**
	 * Full band height in pixels. The gradient and the rectangle each use half of it on either
	 * side of the centre, with int division, so 45 gives 22.
	 */
	private int mRadiusLinear;
	private static int mMinRadiusLinear;

	public RadialBlurImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// convert 30 dp to pixels
		mRadiusCircle = mMinRadiusCircle = (int) CommonMethod.convertDpToPixel(30, context);
		mRadiusLinear = mMinRadiusLinear = (int) CommonMethod.convertDpToPixel(30, context);

		Logger.d(this, "RadialBlurImageView", "mRadiusCircle: " + mRadiusCircle + ", mRadiusLinear: " + mRadiusLinear);

		mBackgroundDark = getResources().getColor(android.R.color.background_dark);
		mColorTransparent = getResources().getColor(android.R.color.transparent);

		//Radial
		mColorGradientRadial = new int[] {mBackgroundDark, mColorTransparent}; // color array
		mStopsRadial = new float[]{0.6f, 1.0f};

		//Linear
		mColorGradientLinear = new int[] {mColorTransparent, mBackgroundDark, mColorTransparent}; // color array
		mStopsLinear = new float[]{0.0f, 0.5f, 1.0f};

		// background drawn over the image while touching
		mFocusedBackgroundPaint = new Paint();
		mFocusedBackgroundPaint.setStyle(Paint.Style.FILL);
		mFocusedBackgroundPaint.setColor(context.getResources().getColor(R.color.color_background_focusing_blur_image));

		// paint that cuts the gradient area out of the layer
		mTransparentPaint = new Paint();
		mTransparentPaint.setStyle(Paint.Style.FILL);
		mTransparentPaint.setDither(true);
		mTransparentPaint.setAntiAlias(true);
		// DST_OUT scales the pixels below by one minus the source alpha. The background_dark stops
		// therefore erase the image and the transparent stops leave it as it is.
		mTransparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

		mScaleGestureDetector = new ScaleGestureDetector(getContext(), this);
		mGestureDetector = new GestureDetector(getContext(), this);
		mRotationGestureDetector = new RotationGestureDetector(this, this);
	}

	public RadialBlurImageView(Context context) {
		this(context, null);
	}

	public RadialBlurImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// mIsTouching is only set between the first finger down and the last finger up (or a
		// cancel), so this fill shows only during a gesture.
		if (mIsTouching) {
			canvas.drawRect(0, 0, getWidth(), getHeight(), mFocusedBackgroundPaint);
		}

		// The first draw places the centre at the view's middle. getWidth() / 2 is int division,
		// so a width of 1081 gives 540.
		if (mCenterXRadial == -1) {
			mCenterXRadial = getWidth() / 2;
		}
		if (mCenterYRadial == -1) {
			mCenterYRadial = getHeight() / 2;
		}

		Shader gradient;
		// RadialGradient and LinearGradient fix their geometry when they are built, so each frame
		// builds a new one from the current centre and radius.
		if (mRadialBlur) {
			// RadialGradient: circular gradient around the center with the given radius
			gradient = new RadialGradient(mCenterXRadial, mCenterYRadial, mRadiusCircle,
					mColorGradientRadial, mStopsRadial, Shader.TileMode.CLAMP);
		} else {
			// LinearGradient tạo ra gradient chuyển đổi theo đường thắng qua  2 điểm
			gradient = new LinearGradient(mCenterXRadial, mCenterYRadial - mRadiusLinear / 2,
					mCenterXRadial, mCenterYRadial + mRadiusLinear / 2, mColorGradientLinear,
					mStopsLinear, Shader.TileMode.CLAMP);
		}

		mTransparentPaint.setShader(gradient); //set shader theo gradient tao o tren
		if (mRadialBlur) {
			Logger.d(this, "onDraw", "centerX: " + mCenterXRadial + ", centerY: " + mCenterYRadial);
			canvas.drawCircle(mCenterXRadial, mCenterYRadial, mRadiusCircle, mTransparentPaint);
		} else {
			// aplly shader sang hinh chu nhat
			canvas.save();
			// The rectangle spans the view diagonal horizontally on either side and the band
			// height vertically. These points are in the rotated local coordinates by the time
			// drawRect runs.
			float[] pointLeftTop = new float[]{
					mCenterXRadial - mMaxDistance, mCenterYRadial - mRadiusLinear / 2
			};
			float[] pointRightBottom = new float[]{
					mCenterXRadial + mMaxDistance, mCenterYRadial + mRadiusLinear / 2
			};

			// Rotates about the centre by the stored angle plus the rotation in progress, so the
			// band follows the fingers during the gesture.
			canvas.rotate(mDegreeLinear + mDegreeRotating, mCenterXRadial, mCenterYRadial);
			canvas.drawRect(pointLeftTop[0], pointLeftTop[1], pointRightBottom[0], pointRightBottom[1], mTransparentPaint);
			canvas.restore();
		}
	}

	/**
	 * Returns a new ARGB_8888 bitmap the size of the drawable's bitmap, holding a copy of it with
	 * the focus shape erased at the place the user set on screen. The focusing fill is not drawn.
	 * The drawable must be a BitmapDrawable, or the cast throws ClassCastException.
	 */
	public Bitmap getBitmapResult() {
		Bitmap srcBitmap = ((BitmapDrawable) getDrawable()).getBitmap();
		float[] values = new float[9];
		// Only the scale and translation entries are read, so the mapping holds only for an image
		// matrix without rotation or skew.
		getImageMatrix().getValues(values);
		float scaleX = values[Matrix.MSCALE_X];
		float transX = values[Matrix.MTRANS_X];
		float transY = values[Matrix.MTRANS_Y];
		float scaleY = values[Matrix.MSCALE_Y];

		Logger.d(this , "getBitmapResult" , "srcBitmap.w: " +srcBitmap.getWidth() + ", srcBitmap.h: " + srcBitmap.getHeight());
		// create bitmap and draw it on canvas
		Bitmap bitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);

		c.drawBitmap(srcBitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

		if (mCenterXRadial == -1) {
			mCenterXRadial = getWidth() / 2;
		}
		if (mCenterYRadial == -1) {
			mCenterYRadial = getHeight() / 2;
		}

		// map view coordinates and sizes to bitmap coordinates, kept apart from the view's own
		float centerX = (mCenterXRadial - transX)/scaleX;
		// Example: with scale 0.5 and translation 40, a view centre of 540 lands at (540 - 40) /
		// 0.5 = 1000 in the bitmap.
		float centerY = (mCenterYRadial - transY) / scaleY;
		// Both radii are divided by scaleX alone and truncated to int, so a radius of 90 at scale
		// 0.5 becomes 180.
		int radiusCircle = (int) (mRadiusCircle / scaleX);
		int radiusLinear = (int) (mRadiusLinear / scaleX);

		Shader gradient;
		if (mRadialBlur) {
			// Uses the same colours and stops as onDraw, looked up again from resources rather
			// than read from the fields.
			gradient = new RadialGradient(centerX, centerY, radiusCircle,
					new int[]{getResources().getColor(android.R.color.background_dark),
							getResources().getColor(android.R.color.transparent)},
					new float[]{0.6f, 1.0f}, Shader.TileMode.CLAMP);
		} else {
			gradient = new LinearGradient(centerX, centerY - radiusLinear / 2,
					centerX, centerY + radiusLinear / 2,
					new int[]{getResources().getColor(android.R.color.transparent),
							getResources().getColor(android.R.color.background_dark),
							getResources().getColor(android.R.color.transparent)},
					new float[]{0.0f, 0.5f, 1.0f}, Shader.TileMode.CLAMP);
		}

		// This replaces the shader that onDraw set. The next onDraw sets its own shader before
		// drawing, so the view itself is unaffected.
		mTransparentPaint.setShader(gradient);
		if (mRadialBlur) {
			c.drawCircle(centerX, centerY, radiusCircle, mTransparentPaint);
		} else {
			c.save();
			// the view's diagonal, in bitmap pixels, either side of the centre
			float[] pointLeftTop = new float[]{
					centerX - mMaxDistance / scaleX, centerY - radiusLinear / 2
			};
			float[] pointRightBottom = new float[]{
					centerX + mMaxDistance / scaleX, centerY + radiusLinear / 2
			};

			c.rotate(mDegreeLinear + mDegreeRotating, centerX, centerY);
			c.drawRect(pointLeftTop[0], pointLeftTop[1], pointRightBottom[0], pointRightBottom[1], mTransparentPaint);
			c.restore();
		}

		return bitmap;
	}

	/**
	 * Getters
	 */
	public int getRadiusLinear() {
		return mRadiusLinear;
	}

	public int getRadiusCircle() {
		return mRadiusCircle;
	}

	public float getDegreeLinear() {
		return mDegreeLinear;
	}

	public float getDegreeRotating() {
		return mDegreeRotating;
	}

	public float getMaxDistance() {
		return mMaxDistance;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// diagonal length of the view, from the size just measured. For 1080x1920 it gives about 2203.
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		mMaxDistance = (float) Math.sqrt(width * width + height * height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns true even when the view is not touchable, so it consumes every event either way.
		if (mIsTouchable) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mIsTouching = true;
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				mIsTouching = false;
			}
			// Every event goes to all three detectors, so one two-finger gesture can scale, drag
			// and turn at once. The invalidate below also provides the redraw after onRotation,
			// which does not invalidate by itself.
			mScaleGestureDetector.onTouchEvent(event);
			mGestureDetector.onTouchEvent(event);
			mRotationGestureDetector.onTouchEvent(event);
			invalidate();
		}
		return true;
	}

	public void setTouchable(boolean isTouchable) {
		mIsTouchable = isTouchable;
	}

	/**
	 * Reports the view's middle while the centre is still unset, without storing it.
	 */
	public float getCenterXRadial() {
		return mCenterXRadial == - 1 ? (getWidth() / 2) : mCenterXRadial;
	}

	public float getCenterYRadial() {
		return mCenterYRadial == - 1 ? (getHeight() / 2) : mCenterYRadial;
	}

	/**
	 * Both modes share the centre, and each mode keeps its own radius.
	 */
	public void setRadialBlur(boolean radialBlur) {
		mRadialBlur = radialBlur;
		invalidate();
	}

	public boolean isRadialBlur() {
		return mRadialBlur;
	}

	/**
	 * Multiplies both radii by the frame's scale factor, whichever mode is shown, and floors each
	 * at 30 dp, with no upper bound. The *= truncates to int: with a 30 px floor, 100 × 1.05 gives
	 * 105, 40 × 1.02 stays 40, and 31 × 0.9 = 27.9 is raised to 30.
	 */
	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		if (mRadiusCircle * detector.getScaleFactor() < mMinRadiusCircle) {
			mRadiusCircle = mMinRadiusCircle;
		} else {
			mRadiusCircle *= detector.getScaleFactor();
		}
		if (mRadiusLinear * detector.getScaleFactor() < mMinRadiusLinear) {
			mRadiusLinear = mMinRadiusLinear;
		} else {
			mRadiusLinear *= detector.getScaleFactor();
		}

		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		mIsScaling = true;
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		mIsScaling = false;
	}

	/**
	 * The return values of the gesture callbacks go unused, because onTouchEvent ignores what the
	 * detectors return.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * distanceX and distanceY are the previous position minus the current one, so subtracting them
	 * moves the centre with the finger. Each axis is clamped to the view: with a width of 1080, a
	 * centre of 1070 and a distanceX of -20 give 1080. The vertical centre is not changed while a
	 * scale runs, but the horizontal one is.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		float tempCenterX = mCenterXRadial - distanceX;
		float tempCenterY = mCenterYRadial - distanceY;
		if (tempCenterX < 0) {
			mCenterXRadial = 0;
		} else if (tempCenterX > getWidth()) {
			mCenterXRadial = getWidth();
		} else {
			mCenterXRadial = tempCenterX;
		}

		if (!mIsScaling) {
			if (tempCenterY < 0) {
				mCenterYRadial = 0;
			} else if (tempCenterY > getHeight()) {
				mCenterYRadial = getHeight();
			} else {
				mCenterYRadial = tempCenterY;
			}
		}

		invalidate();
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	/**
	 * Resets the rotation in progress. The baseline angle is taken on the next onRotation.
	 */
	@Override
	public void onStartRotation() {
		mIsStartRotating = true;
		mDegreeRotating = 0;
		mStartingDegreeRotating = 0;
	}

	@Override
	public void onRotation(RotationGestureDetector rotationDetector) {
		if (mIsStartRotating) {
			mStartingDegreeRotating = rotationDetector.getAngle();
			mIsStartRotating = false;
		}
		mDegreeRotating = rotationDetector.getAngle() - mStartingDegreeRotating;
		Logger.d(this, "onRotation", "angle: " + mDegreeRotating);
	}

	@Override
	public void onEndRotation() {
		if (!mIsStartRotating) {
			mDegreeLinear += mDegreeRotating;
			mDegreeRotating = 0;
		}
	}
}
