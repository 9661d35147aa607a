/*
 * Geometry helpers for Android graphics types. Two of them rewrite their argument in place as
 * fractions of a source rectangle, clamped to the range 0 to 1. The third returns a new rectangle
 * covering the overlap of two rectangles.
 */
package pdfviewer.util;

import android.graphics.PointF;
import android.graphics.RectF;

public class MathUtils {
	
	private MathUtils() {
	} // This class is not publicly instantiable
	
	/**
	 * Moves rect into srcRect's origin and then divides by srcRect's size. For example, src
	 * (100,100,300,200) and rect (150,120,400,150) become (50,20,300,50) after the offset, then
	 * (0.25,0.2,1.0,0.5), with right clamped from 1.5 to 1.
	 */
	public static void normalizeRectF(RectF rect, RectF srcRect) {
		rect.offset(-srcRect.left, -srcRect.top);
		// A zero width or height would divide by zero, so the result collapses to an all-zero rect
		// instead.
		if (srcRect.width() == 0 || srcRect.height() == 0) {
			rect.set(0.0f, 0.0f, 0.0f, 0.0f);
		} else {
			rect.set(
					Math.min(1.0f, Math.max(0.0f, rect.left / srcRect.width())),
					Math.min(1.0f, Math.max(0.0f, rect.top / srcRect.height())),
					Math.min(1.0f, Math.max(0.0f, rect.right / srcRect.width())),
					Math.min(1.0f, Math.max(0.0f, rect.bottom / srcRect.height()))
			);
		}
	}
	
	/**
	 * Works like normalizeRectF for a single point: offset, divide, clamp, with a zero-sized
	 * source giving (0,0).
	 */
	public static void normalizePoint(PointF point, RectF srcRect) {
		point.offset(-srcRect.left, -srcRect.top);
		if (srcRect.width() == 0 || srcRect.height() == 0) {
			point.set(0.0f, 0.0f);
		} else {
			point.set(
					Math.min(1.0f, Math.max(0.0f, point.x / srcRect.width())),
					Math.min(1.0f, Math.max(0.0f, point.y / srcRect.height()))
			);
		}
	}
	
	public static RectF getIntersectionArea(RectF screenRect, RectF viewRect) {
		// A copy is made because intersect writes the overlap into its receiver, and working on
		// screenRect itself would change the caller's rect.
		RectF safeToRenderRect = new RectF(screenRect);
		if (!safeToRenderRect.intersect(viewRect)) {
			// The rects don't intersect, so the result is an empty rect.
			safeToRenderRect.set(0, 0, 0, 0);
		}
		return safeToRenderRect;
	}
}
