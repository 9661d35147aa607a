/*
 * Holds one optional listener per viewer event, each with its own setter and a matching call
 * method that passes nothing on when no listener is set. Each call method reads its field into a
 * local before the null check, so the check and the call use the same listener even if a setter
 * runs in between. Visible-page changes are deduplicated: callOnVisiblePagesChanged remembers the
 * last array it reported, and resetVisiblePages clears that memory.
 */
package pdfviewer.listener;

import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.Arrays;

public class Callbacks {

    private OnLoadCompleteListener onLoadCompleteListener;
    private OnPageErrorListener onPageErrorListener;
    private OnRenderListener onRenderListener;
    private OnPageChangeListener onPageChangeListener;
    private OnPageScrollListener onPageScrollListener;
    private OnTapListener onTapListener;
    private OnPageTapListener onPageTapListener;
    private OnLongPressListener onLongPressListener;
    private OnVisibleAreaChangeListener onVisibleAreaChangeListener;
    private OnDebugLogListener onDebugLogListener;

    //Helper to keep track of and prevent PageChangedListener from being called several times in a row.
    private Integer[] prevOnPagesChangedIndices;

    public void setOnLoadComplete(OnLoadCompleteListener onLoadCompleteListener) {
        this.onLoadCompleteListener = onLoadCompleteListener;
    }

    public void callOnLoadComplete(int nbPages, float defaultPageWidth, float defaultPageHeight) {
        OnLoadCompleteListener local = onLoadCompleteListener;

        if (local != null) {
            local.loadComplete(nbPages, defaultPageWidth, defaultPageHeight);
        }
    }

    public void setOnPageError(OnPageErrorListener onPageErrorListener) {
        this.onPageErrorListener = onPageErrorListener;
    }

    /**
     * Returns true only when a listener received the error, so the caller can tell whether anyone
     * handled it.
     */
    public boolean callOnPageError(int page, Throwable error) {
        OnPageErrorListener local = onPageErrorListener;

        if (local != null) {
            local.onPageError(page, error);
            return true;
        }

        return false;
    }

    public void setOnRender(OnRenderListener onRenderListener) {
        this.onRenderListener = onRenderListener;
    }

    public void callOnRender(int nbPages) {
        OnRenderListener local = onRenderListener;

        if (local != null) {
            local.onInitiallyRendered(nbPages);
        }
    }

    public void setOnPageChange(OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
    }

    public void callOnVisiblePagesChanged(Integer[] indices) {
        // Arrays.equals compares element by element, so reporting {2, 3} and then a new {2, 3}
        // calls the listener once. Two nulls also count as equal.
        final boolean visiblePagesArrayChanged = !Arrays.equals(indices, prevOnPagesChangedIndices);
        final OnPageChangeListener local = onPageChangeListener;

        if (local != null && visiblePagesArrayChanged) {
            // This updates only when a listener is set, so a change seen with no listener is still
            // reported once one is registered. The array reference is stored, not copied, so a
            // caller that later edits it changes the next comparison.
            prevOnPagesChangedIndices = indices;
            local.onPageChanged(indices);
        }
    }

    public void resetVisiblePages() {
        // With null remembered, the next non-null array always counts as a change and reaches the
        // listener, even if it equals the last one reported.
        prevOnPagesChangedIndices = null;
    }

    public void setOnPageScroll(OnPageScrollListener onPageScrollListener) {
        this.onPageScrollListener = onPageScrollListener;
    }

    public void callOnPageScroll(Integer[] indices, float positionOffset) {
        OnPageScrollListener local = onPageScrollListener;

        if (local != null) {
            local.onPageScrolled(indices, positionOffset);
        }
    }

    public void setOnTap(OnTapListener onTapListener) {
        this.onTapListener = onTapListener;
    }

    public boolean callOnTap(MotionEvent event) {
        OnTapListener local = onTapListener;

        // With no listener the tap counts as unhandled. Otherwise the listener's own return value
        // decides.
        return local != null && local.onTap(event);
    }

    public void setOnPageTap(OnPageTapListener onPageTapListener) {
        this.onPageTapListener = onPageTapListener;
    }

    public void callOnPageTap(int pageIndex, PointF tapCoord) {
        OnPageTapListener local = this.onPageTapListener;

        if (local != null) {
            local.onPageTapped(pageIndex, tapCoord);
        }
    }

    public void setOnLongPress(OnLongPressListener onLongPressListener) {
        this.onLongPressListener = onLongPressListener;
    }

    public void callOnLongPress(MotionEvent event) {
        OnLongPressListener local = this.onLongPressListener;

        if (local != null) {
            local.onLongPress(event);
        }
    }

    public void setOnVisibleAreaChangeListener(OnVisibleAreaChangeListener onVisibleAreaChangeListener) {
        this.onVisibleAreaChangeListener = onVisibleAreaChangeListener;
    }

    public void callOnVisibleAreaChanged(VisibleAreaChangedEvent visibleAreaChangeEvent) {
        final OnVisibleAreaChangeListener local = this.onVisibleAreaChangeListener;

        if (local != null) {
            local.onVisibleAreaChanged(visibleAreaChangeEvent);
        }
    }

    public void setOnDebugLogListener(OnDebugLogListener onDebugLogListener) {
        this.onDebugLogListener = onDebugLogListener;
    }

    public void receiveDebugLog(String tag, String message) {
        final OnDebugLogListener local = this.onDebugLogListener;

        if (local != null) {
            local.onDebugLog(tag, message);
        }
    }
}
