package pdfviewer.listener;

import android.view.MotionEvent;

/**
 * Interface definition for a callback to be invoked when the user taps the pdf (not on any specific pdf page but anywhere on the view)
 */
public interface OnTapListener {

    /**
     called on the "tap" event of the gesture detector. Tap is detected only if no page was double tapped and once the double tap delay has elapsed.
     @param e the Motion Event object from the MotionEvent.ACTION_UP captureType which is fired in case of simple tap.
     @return true if the tap was handled by the implementation of the OnTapListener. False, otherwise.
     */
    public boolean onTap(MotionEvent e);

}
