/*
 * Callbacks.receiveDebugLog forwards each tag and message here.
 */
package pdfviewer.listener;

public interface OnDebugLogListener {
    public void onDebugLog(String tag, String message);
}
