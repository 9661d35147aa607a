/*
 * Places each page's unzoomed rectangle, which a subclass supplies, on screen as rectangle times
 * zoom plus pan; zoom and pan are the only view-wide state that gestures change. Pinch, double tap
 * and scroll go through zoomTo or panBy, which clamp the pan, call updatePages to give each page
 * holder its visible area and notify the listener, then redraw. Page sizes recorded by updatePages
 * let onDraw notice a resized page and schedule another update.
 */
package pdfviewer.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.shockwave.pdfium.util.SizeF;

import java.util.ArrayList;
import java.util.List;

import pdfviewer.model.GridSize;
import pdfviewer.util.MathUtils;
import pdfviewer.view.PdfViewerSettings;

/**
 * The common base of the page views: it lays out its pages, zooms with a pinch and a double tap,
 * pans when zoomed, reports taps and visible areas, and draws its pages through its listener.
 */
public abstract class BasePdfPageView extends View {

    /**
     * Told about what happens to the pages of a page view.
     */
    public interface PdfPageListener {

        /**
         * A page was tapped, at a point given as fractions of the page.
         */
        void onPdfPageTapped(int pageIndex, PointF location);

        /**
         * The visible area of the pages changed.
         */
        void onAreaInViewChanged(PdfPageDataHolder... pageDataHolders);

        /**
         * The render range of the pages changed.
         */
        void onRenderRangeChanged(PdfPageDataHolder... pageDataHolders);

        /**
         * Draws a page whose top-left corner stands at x, y.
         *
         * @return whether something was drawn.
         */
        boolean onDraw(Canvas canvas, PdfPageDataHolder pdfPageDataHolder, float x, float y);
    }

    private final PdfPageListener listener;
    private final PdfViewerSettings settings;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private float maxZoom;
    private float midZoom;
    private float minZoom;
    private boolean doubleTapEnabled;
    private float zoom;
    private float panX;
    private float panY;
    /**
     * Screen-adjusted size of each page position as of the last updatePages, null for an empty
     * position.
     */
    private final List<SizeF> reportedPageSizes = new ArrayList<>();

    /**
     * One instance, posted from onDraw, so updatePages runs after the current draw pass instead of
     * inside it.
     */
    private final Runnable updatePagesRunnable = new Runnable() {
        @Override
        public void run() {
            updatePages();
        }
    };

    protected BasePdfPageView(Context context, PdfPageListener listener, PdfViewerSettings settings) {
        super(context);
        this.listener = listener;
        this.settings = settings;
        // Until setSettings all three levels are 1, so zoomTo clamps every pinch back to 1;
        // doubleTapEnabled starts false.
        this.zoom = this.minZoom = 1f;
        this.maxZoom = this.midZoom = 1f;

        GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector go on to see the scroll and taps of the
                // same gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Confirmed taps come only once no second tap can follow, so a double tap is not
                // also reported as a tap.
                onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!doubleTapEnabled) {
                    return false;
                }
                // Cycles up through mid and max, then back: with 1, 2 and 4, taps give 2, 4, 1; a
                // pinched zoom of 3 goes to 4.
                float nextZoom = zoom < midZoom ? midZoom : zoom < maxZoom ? maxZoom : minZoom;
                zoomTo(nextZoom, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The detector gives the previous position minus the current one, so it is negated
                // to make the pages follow the finger.
                panBy(-distanceX, -distanceY);
                return true;
            }
        };
        this.gestureDetector = new GestureDetector(context, gestureListener);
        this.scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous scale event, so it multiplies the current
                // zoom; zoomTo clamps the product.
                zoomTo(zoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /**
     * Sets the zoom levels, and whether a double tap zooms.
     */
    public void setSettings(float maxZoom, float midZoom, float minZoom, boolean doubleTapEnabled) {
        this.maxZoom = maxZoom;
        this.midZoom = midZoom;
        this.minZoom = minZoom;
        this.doubleTapEnabled = doubleTapEnabled;
        resetScale();
    }

    /**
     * Goes back to the minimum zoom.
     */
    public void resetScale() {
        this.zoom = this.minZoom;
        this.panX = this.panY = 0;
        // Zero may be out of range, so clampPan moves it until the pages cover the view or fit
        // inside it.
        clampPan();
        updatePages();
        invalidate();
    }

    /**
     * @return the pages of the view from left to right; an entry is null where there is no page.
     */
    protected abstract PdfPageDataHolder[] getPages();

    /**
     * @return the rectangle in the view of the page at the given position, unzoomed.
     */
    protected abstract RectF getUnzoomedPageRect(int position, SizeF pageSize);

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The view's size bounds the pan, so the pan is clamped again before visible areas are
        // recomputed.
        clampPan();
        updatePages();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // When zoomed, the swiper must not take the gesture for a swipe.
            getParent().requestDisallowInterceptTouchEvent(zoom > minZoom);
        }
        // The scale result is stored first, so the || below cannot skip either detector: both see
        // every event.
        boolean handled = scaleGestureDetector.onTouchEvent(event);
        return gestureDetector.onTouchEvent(event) || handled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PdfPageDataHolder[] pages = getPages();
        boolean pageSizesChanged = false;
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] == null) {
                continue;
            }
            // |= keeps the flag set once any page's size differs from the one last recorded.
            pageSizesChanged |= !isReportedSize(i, pages[i].getScreenAdjustedPageSize());
            RectF pageRect = getPageRect(i, pages[i]);
            boolean drawn = listener.onDraw(canvas, pages[i], pageRect.left, pageRect.top);
            Bitmap loadingLogo = settings == null ? null : settings.loadingLogo;
            if (!drawn && loadingLogo != null && !loadingLogo.isRecycled()) {
                canvas.drawBitmap(loadingLogo, null, pageRect, paint);
            }
            if (settings != null && settings.showNormalizedGridDebugOutlines) {
                drawGrid(canvas, pages[i].getGridSize(), pageRect);
            }
        }
        if (pageSizesChanged) {
            // Once the posted updatePages records the new sizes, later draws stop posting.
            post(updatePagesRunnable);
        }
    }

    /**
     * Gives each page its zoom and visible area, and reports them.
     */
    protected void updatePages() {
        // Before layout there is no size to compute visible areas against; reportedPageSizes keeps
        // its former contents then.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        RectF viewRect = new RectF(0, 0, getWidth(), getHeight());
        List<PdfPageDataHolder> shownPages = new ArrayList<>();
        List<PdfPageDataHolder> changedRanges = new ArrayList<>();
        PdfPageDataHolder[] pages = getPages();
        reportedPageSizes.clear();
        for (int i = 0; i < pages.length; i++) {
            reportedPageSizes.add(pages[i] == null ? null : pages[i].getScreenAdjustedPageSize());
            if (pages[i] == null) {
                continue;
            }
            // Every non-null page goes to onAreaInViewChanged, but only those for which
            // setVisibleArea returns true go to onRenderRangeChanged.
            if (pages[i].setVisibleArea(zoom, getPageRect(i, pages[i]), viewRect)) {
                changedRanges.add(pages[i]);
            }
            shownPages.add(pages[i]);
        }
        if (!shownPages.isEmpty()) {
            listener.onAreaInViewChanged(shownPages.toArray(new PdfPageDataHolder[0]));
        }
        if (!changedRanges.isEmpty()) {
            listener.onRenderRangeChanged(changedRanges.toArray(new PdfPageDataHolder[0]));
        }
    }

    private boolean isReportedSize(int position, SizeF size) {
        SizeF reported = position < reportedPageSizes.size() ? reportedPageSizes.get(position) : null;
        return reported != null && reported.getWidth() == size.getWidth() && reported.getHeight() == size.getHeight();
    }

    private RectF getPageRect(int position, PdfPageDataHolder page) {
        RectF rect = getUnzoomedPageRect(position, page.getScreenAdjustedPageSize());
        // An unzoomed rectangle 0,0,500,800 at zoom 2 with pan -300,-100 lands at
        // -300,-100,700,1500.
        return new RectF(rect.left * zoom + panX, rect.top * zoom + panY, rect.right * zoom + panX, rect.bottom * zoom + panY);
    }

    private void onTap(float x, float y) {
        PdfPageDataHolder[] pages = getPages();
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] == null) {
                continue;
            }
            RectF pageRect = getPageRect(i, pages[i]);
            // The first page from the left that contains the point takes the tap; the listener
            // gets its PDF page index, not its position.
            if (pageRect.contains(x, y)) {
                PointF point = new PointF(x, y);
                MathUtils.normalizePoint(point, pageRect);
                listener.onPdfPageTapped(pages[i].getPdfPageIndex(), point);
                return;
            }
        }
    }

    private void zoomTo(float newZoom, float focusX, float focusY) {
        newZoom = Math.max(minZoom, Math.min(maxZoom, newZoom));
        // Keeps the content point under the focus, (focusX - panX) / zoom, in place: zoom 1, pan
        // 0, focus 300, new zoom 2 gives pan 300 - 300 * 2 = -300. At minZoom the pan goes back to
        // 0.
        panX = newZoom == minZoom ? 0 : focusX - (focusX - panX) * newZoom / zoom;
        panY = newZoom == minZoom ? 0 : focusY - (focusY - panY) * newZoom / zoom;
        zoom = newZoom;
        // Clamping before updatePages makes the reported areas match what is drawn.
        clampPan();
        updatePages();
        invalidate();
    }

    private void panBy(float dx, float dy) {
        float formerPanX = panX;
        panX += dx;
        panY += dy;
        clampPan();
        // A horizontal move that leaves panX unchanged was absorbed by clampPan; only outside a
        // pinch is the parent let back in.
        if (panX == formerPanX && dx != 0 && !scaleGestureDetector.isInProgress() && getParent() != null) {
            // At the page's edge: the swiper may take the gesture for a swipe.
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        updatePages();
        invalidate();
    }

    /**
     * Keeps the pages over the whole view where they are larger than it, and inside it where they are smaller.
     */
    private void clampPan() {
        // All unzoomed page rectangles are joined and clamped as one block, so the pages pan
        // together.
        RectF content = null;
        PdfPageDataHolder[] pages = getPages();
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] == null) {
                continue;
            }
            RectF rect = getUnzoomedPageRect(i, pages[i].getScreenAdjustedPageSize());
            if (content == null) {
                content = rect;
            } else {
                content.union(rect);
            }
        }
        if (content == null) {
            return;
        }
        panX = clampAxis(panX, content.left * zoom, content.right * zoom, getWidth());
        panY = clampAxis(panY, content.top * zoom, content.bottom * zoom, getHeight());
    }

    private static float clampAxis(float pan, float start, float end, float viewSize) {
        // Holds pan between -start and viewSize - end, in whichever order they fall. With a 1000
        // view, content 0 to 2000 allows -1000 to 0 and covers the view; content 100 to 600 allows
        // -100 to 400 and stays inside.
        return Math.max(Math.min(-start, viewSize - end), Math.min(Math.max(-start, viewSize - end), pan));
    }

    private static void drawGrid(Canvas canvas, GridSize grid, RectF pageRect) {
        Paint gridPaint = new Paint();
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(Color.GREEN);
        gridPaint.setStrokeWidth(2);
        // Index 0 through the count draws both outer edges: 3 columns over 900 pixels give x
        // offsets 0, 300, 600 and 900.
        for (int col = 0; col <= grid.getNbCols(); col++) {
            float x = pageRect.left + col * pageRect.width() / grid.getNbCols();
            canvas.drawLine(x, pageRect.top, x, pageRect.bottom, gridPaint);
        }
        for (int row = 0; row <= grid.getNbRows(); row++) {
            float y = pageRect.top + row * pageRect.height() / grid.getNbRows();
            canvas.drawLine(pageRect.left, y, pageRect.right, y, gridPaint);
        }
    }
}
