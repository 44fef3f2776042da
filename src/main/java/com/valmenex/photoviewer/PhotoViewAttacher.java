/*
 * Takes over an ImageView's touches and image matrix so its photo can be zoomed and panned. The
 * drawn matrix is always baseMatrix, which fits the drawable centered in the padded view, followed
 * by suppMatrix, which collects every zoom and pan. apply() rebuilds it after each change.
 * update() must run again whenever the drawable or view size changes, because baseMatrix is only
 * computed there, and the constructor's call may meet a view not yet laid out.
 */
package com.valmenex.photoviewer;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

/**
 * Makes an ImageView zoomable: the drawable is fitted to the view (the base matrix), and pinch,
 * double tap, drag and zoomTo act on a second matrix on top of it. A single tap on the photo is
 * reported with its position as fractions of the photo's width and height.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}

	/**
	 * Bounds of suppMatrix's scale: a pinch is clamped to MIN through MAX, and a double tap
	 * toggles between MID and MIN.
	 */
	static final float MIN_SCALE = 1f;
	static final float MID_SCALE = 1.75f;
	static final float MAX_SCALE = 3f;
	private static final int ZOOM_STEPS = 10;

	private final ImageView imageView;
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final float[] values = new float[9];
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;
	private OnPhotoTapListener photoTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		// This replaces any touch listener set earlier. MATRIX scale type is what makes
		// setImageMatrix take effect.
		imageView.setOnTouchListener(this);
		imageView.setScaleType(ScaleType.MATRIX);
		gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				RectF rect = getDisplayRect();
				// Taps outside the drawn photo, such as on the empty bands beside a fitted image,
				// are not reported. For example, a tap 50 px into a 200 px wide display rect gives
				// x = 0.25.
				if (photoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
					photoTapListener.onPhotoTap(PhotoViewAttacher.this.imageView, (e.getX() - rect.left) / rect.width(),
							(e.getY() - rect.top) / rect.height());
					return true;
				}
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Below MID, a double tap zooms to MID at the tap point; at or above MID, it zooms
				// back to MIN, which also drops any pan.
				zoomTo(getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Drags pan only when zoomed in; at MIN the drag is consumed but the photo stays
				// put.
				if (getScale() > MIN_SCALE) {
					suppMatrix.postTranslate(-dx, -dy);
					apply();
				}
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				// The target is clamped and the factor recomputed from it. At scale 2.8, a factor
				// of 1.2 would give 3.36, which is clamped to 3, so the factor applied is 3 / 2.8,
				// about 1.07.
				float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, getScale() * factor));
				factor = target / getScale();
				suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				apply();
				return true;
			}
		});
		update();
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		photoTapListener = listener;
	}

	public float getScale() {
		suppMatrix.getValues(values);
		// Only the x scale is read because every postScale here is uniform. It is the user zoom
		// alone, 1 at the fitted size.
		return values[Matrix.MSCALE_X];
	}

	/**
	 * Zooms to scale around the focal point, step by step on the view's animation frames.
	 */
	public void zoomTo(final float scale, final float focalX, final float focalY) {
		// start is read once, and each frame recomputes its factor from the current scale so
		// rounding does not pile up. From 1 to 1.75, the frames aim at 1.075, 1.15, and so on up
		// to 1.75.
		final float start = getScale();
		SDK16.postOnAnimation(imageView, new Runnable() {
			private int step;

			@Override
			public void run() {
				step++;
				float next = start + (scale - start) * step / ZOOM_STEPS;
				float factor = next / getScale();
				suppMatrix.postScale(factor, factor, focalX, focalY);
				if (step < ZOOM_STEPS) {
					apply();
					SDK16.postOnAnimation(imageView, this);
				} else if (scale <= MIN_SCALE) {
					suppMatrix.reset();
					apply();
				} else {
					apply();
				}
			}
		});
	}

	/**
	 * Fits the current drawable to the view again and resets the zoom; call after the drawable
	 * changed.
	 */
	public void update() {
		Drawable drawable = imageView.getDrawable();
		int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
		int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
		baseMatrix.reset();
		// Without a drawable, a positive intrinsic size or a laid-out view, baseMatrix stays the
		// identity.
		if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0 && viewWidth > 0
				&& viewHeight > 0) {
			baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
					new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
		}
		suppMatrix.reset();
		apply();
	}

	private void apply() {
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		imageView.setImageMatrix(drawMatrix);
	}

	private RectF getDisplayRect() {
		Drawable drawable = imageView.getDrawable();
		if (drawable == null) {
			return null;
		}
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		// Maps the drawable's bounds through the matrix last given to the view, so the rect is in
		// view coordinates and follows every apply().
		drawMatrix.mapRect(rect);
		return rect;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}
}
