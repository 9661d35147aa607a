package pdfviewer.listener;

import android.view.MotionEvent;

/**
 * Interface definition for a callback to be invoked when the user performs a long press
 */
public interface OnLongPressListener {

    /**
     Called when the user performs a long press on the screen.
     @param e The event.
     */
    public void onLongPress(MotionEvent e);

}
