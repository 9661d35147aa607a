package pdfviewer.view.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;

import pdfviewer.bitmaps.ManagedBitmap;
import pdfviewer.exception.PageRenderingException;
import pdfviewer.model.PagePart;
import pdfviewer.view.PdfViewerSettings;

/**
 * The rendering engine which delegates requested {@link PagePart}(s) for rendering and manages
 * their order of rendering via a priority queue. The priority is determined by the timestamp
 * given when the task has been added to the queue.
 */
public final class RenderingExecutor {

    public static final String TAG = "RendererExecutor";

    public interface RenderingExecutorListener {

        void onBitmapRendered(PagePart pagePart);

        void onPageError(PageRenderingException throwable);

        void onOutOfMemory();

    }


    /**
     * Single thread, so renders run one at a time, and every listener callback from a task comes
     * from this thread.
     */
    private final ExecutorService workExecutor;

    private final PriorityBlockingQueue<Runnable> workQueue;
    private final RenderingExecutorListener listener;
    final PdfFile pdfFile;

    /**
     * Volatile because the worker writes it while addRenderingTask reads it on other threads.
     */
    private volatile RenderingTask currentRenderingTask;
    private PdfViewerSettings pdfViewerSettings;

    /**
     * Construct this one with a single threaded rendering executor engine
     * and a caching queue for tasks to be done in priority based on timestamp at the time they
     * are queued
     */
    public RenderingExecutor(PdfFile pdfFile, PdfViewerSettings pdfViewerSettings, RenderingExecutorListener listener) {
        workExecutor = Executors.newSingleThreadExecutor();
        workQueue = new PriorityBlockingQueue<>();
        this.listener = listener;
        this.pdfFile = pdfFile;
        this.pdfViewerSettings = pdfViewerSettings;
        this.workExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        // This is the same monitor the synchronized add methods hold, so notify
                        // there wakes this wait. Taking the task under it means an add checking
                        // for duplicates always finds a task either in the queue or in
                        // currentRenderingTask.
                        synchronized (RenderingExecutor.this) {
                            // wait for a task, and take it as the current one while no task can be added
                            while ((currentRenderingTask = (RenderingTask) workQueue.poll()) == null) {
                                RenderingExecutor.this.wait();
                            }
                        }
                        // Runs outside the lock, so tasks can be added while a page renders.
                        // shutdownNow ends the loop by interrupting the wait.
                        currentRenderingTask.run();
                        Log.d("render tiles for page", "render tiles for page" + currentRenderingTask.page);
                        currentRenderingTask = null;
                    }
                } catch (InterruptedException exc) {
                    // give up, this executor was stopped
                }
            }
        });
    }

    /**
     * Add a new rendering task to the rendering engine that renders the whole page as thumbnail.
     */
    public synchronized void addThumbnailRenderingTask(int page, float width, float height, long timestamp) {
        // Bounds 0..1 cover the whole page, as grid size 1 at row 0, col 0.
        addRenderingTask(
                page,
                width,
                height,
                new RectF(0, 0, 1, 1),
                true,
                1,
                0,
                0,
                timestamp);
    }

    /**
     * Add a new rendering task to the rendering engine. This will cause the engine to render
     * the part of the page as specified by the params.
     */
    public synchronized void addPdfCellRenderingTask(int page, float width, float height, RectF pageBounds, int renderGridSize, int rowIdx, int colIdx, long timestamp) {
        addRenderingTask(page, width, height, pageBounds, false, renderGridSize, rowIdx, colIdx, timestamp);
    }


    private synchronized void addRenderingTask(final int page, float width, float height, RectF pageBounds, boolean thumbnail, int renderGridSize, int rowIdx, int colIdx, long timestamp) {

        String debugText = null;
        // debugText stays null when debug outlines are off.
        if (pdfViewerSettings.showDebugOutlines) {
            Date d = new Date();
            debugText = d.getMinutes() + ":" + d.getSeconds();
            if (thumbnail) {
                debugText = "IMG " + debugText;
            }
        }

        RenderingTask task = new RenderingTask(
                width,
                height,
                pageBounds,
                page,
                thumbnail,
                renderGridSize,
                rowIdx,
                colIdx,
                timestamp,
                debugText);

        // add task only if it was necessary
        if (!workQueue.contains(task) && !task.equals(currentRenderingTask)) {
            Log.d("Working queue", "add task: " + task.page + " tasks total: " + workQueue.size());
            workQueue.add(task);
            notify();
        } else {
            Log.d("Working queue", "contains task: " + task.page + " tasks total: " + workQueue.size());
        }

    }


    /**
     * Clear the render queue entirely or by removing all the non-thumbnail requests only
     */
    public void clear(boolean allTasks) {
        // Not synchronized with adds. The task being rendered is no longer in the queue, so it is
        // never cancelled here.
        Iterator<Runnable> it = workQueue.iterator();
        while (it.hasNext()) {
            Runnable item = it.next();
            // With allTasks false only cell tasks go; thumbnail tasks remain.
            if (allTasks || (item instanceof RenderingTask && !((RenderingTask) item).thumbnail)) {
                it.remove();
            }
        }
    }

    public void dispose() {
        // flush pending operations
        clear(true);
        // shutdown
        workExecutor.shutdownNow();
    }

    public void updatePdfSettings(PdfViewerSettings pdfSettings) {
        this.pdfViewerSettings = pdfSettings;
    }


    /**
     * This specialized task will be used to ensure that the task can be compared with another
     * of the same type, taking only the page and bounds into account.
     * This specialized task, however, will be added as compared item to a priority blocking queue
     * where the lower the timestamp is, the more priority it gets.
     */
    private class RenderingTask implements Runnable, Comparable<RenderingTask> {

        int page;
        float width, height;
        RectF bounds;
        boolean thumbnail;
        int gridSize;
        int rowIndex;
        int colIndex;
        long timestamp;
        String debugText;
        boolean outOfMemory;

        RenderingTask(float width, float height, RectF pageBounds, int page, boolean thumb, int renderGridSize, int rowIdx, int colIdx, long timestamp, String debugText) {
            this.page = page;
            this.width = width;
            this.height = height;
            this.bounds = pageBounds;
            this.thumbnail = thumb;
            this.gridSize = renderGridSize;
            this.rowIndex = rowIdx;
            this.colIndex = colIdx;
            this.timestamp = timestamp;
            this.debugText = debugText;
        }

        @Override
        public void run() {

            try {

                PagePart pagePart = proceed();
                if (pagePart != null) {
                    listener.onBitmapRendered(pagePart);
                } else if (!outOfMemory) {
                    listener.onPageError(new PageRenderingException(page, new NullPointerException("Unexpected NPE as no bitmap was rendered")));
                }

            } catch (final PageRenderingException ex) {
                listener.onPageError(ex);
            }
        }

        private PagePart proceed() throws PageRenderingException {

            // A size below 0.5 rounds to 0; null is returned and run reports it as an unexpected
            // NPE error.
            int w = Math.round(width);
            int h = Math.round(height);

            if (w == 0 || h == 0) {
                return null;
            }

            // calculate the bounds to use to render the correct part of the page
            Rect renderBounds = calculateBounds(w, h, bounds);

            ManagedBitmap bitmap;
            try {

                bitmap = pdfFile.renderPageBitmap(w, h, page, renderBounds);

            } catch (OutOfMemoryError e) {

                // notify the listener and return empty handed
                outOfMemory = true;
                listener.onOutOfMemory();
                return null;
            }

            if (bitmap == null) {
                return null;
            }

            Bitmap renderedBitmap = bitmap.getBitmap();
            // Drawing needs a mutable bitmap; immutable ones are returned without outlines.
            if (pdfViewerSettings.showDebugOutlines && renderedBitmap.isMutable()) {
                try {
                    addDebugOutlinesAndText(renderedBitmap);
                } catch (Exception e) {
                    Log.e("showDebugOutlines", e.toString());
                }
            }

            return new PagePart(page, bitmap, bounds, thumbnail, gridSize, rowIndex, colIndex);
        }

        private void addDebugOutlinesAndText(Bitmap bitmap) {

            Canvas canvas = new Canvas(bitmap);

            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);
            float strokeWidth = 4;
            paint.setStrokeWidth(strokeWidth);

            if (!thumbnail) {
                // draw rectangle around the edges of the page part, to see how the rendering went
                canvas.drawRect(strokeWidth, strokeWidth, w - strokeWidth, h - strokeWidth, paint);

            }

            if (this.debugText.length() > 0) {

                Paint textBgPaint = new Paint();
                textBgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                textBgPaint.setColor(Color.WHITE);
                canvas.drawRect(w / 2 - strokeWidth - (this.debugText.length() * 26) / 2, (h / 2) - 45, w / 2 + (this.debugText.length() * 26) / 2, (h / 2) + 5, textBgPaint);

                Paint textPaint = new Paint(paint);

                textPaint.setColor(thumbnail ? Color.RED : Color.BLACK);
                textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                textPaint.setTextSize(50);

                // draws text to see where the part is on a page
                canvas.drawText(this.debugText, w / 2 - (this.debugText.length() * 26) / 2, h / 2, textPaint);

            }

        }

        private Rect calculateBounds(int width, int height, RectF bounds) {

            // Maps the bitmap rect into page pixels so that only the cell lands on the bitmap.
            // With w=h=256 and bounds (0.5,0.25,0.75,0.5): the translate gives (-128,-64,128,192),
            // and scaling by 4 gives (-512,-256,512,768). The page is drawn at 1024x1024 shifted
            // so that x 512..768 falls on 0..256. Bounds 0..1 leave (0,0,w,h).
            Matrix m = new Matrix();
            RectF temp = new RectF();
            Rect r = new Rect();

            m.reset();
            m.postTranslate(-bounds.left * width, -bounds.top * height);
            m.postScale(1 / bounds.width(), 1 / bounds.height());
            temp.set(0, 0, width, height);
            m.mapRect(temp);
            temp.round(r);
            return r;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            RenderingTask that = (RenderingTask) o;
            return page == that.page &&
                    bounds.equals(that.bounds);
        }

        @Override
        public int compareTo(RenderingTask o) {
            // The earlier timestamp runs first; ties have no defined order.
            return Long.compare(timestamp, o.timestamp);
        }

        @Override
        public String toString() {
            return "RenderingTask{" +
                    "page=" + page +
                    (thumbnail ? " THUMB" : "") +
                    (!thumbnail ? " bounds=" + bounds : "") +
                    '}';
        }

    }

}
