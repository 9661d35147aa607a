/*
 * Turns each visible-area change reported by the PDF viewer into a React Native event. Every
 * visible part becomes a map of page id, visible rectangle and containment percentage; these maps
 * are collected under visiblePages and passed to the inherited sendEventToReactNative.
 */
package com.belrevik;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import pdfviewer.listener.OnVisibleAreaChangeListener;
import pdfviewer.listener.VisibleAreaChangedEvent;
import pdfviewer.view.PdfViewer;

/**
 * Handle the {@link OnVisibleAreaChangeListener} native Android callback using RCTEvents
 */
public class ReplicaReaderOnPercentageInViewChangedListener extends AReplicaReaderEventListener implements OnVisibleAreaChangeListener {

  /**
   * The event name and the viewer go to the base class, and the viewer is used here to map page
   * indexes to page ids.
   */
  protected ReplicaReaderOnPercentageInViewChangedListener(String rctEventName, PdfViewer pdfView) {
    super(rctEventName, pdfView);
  }

  @Override
  public void onVisibleAreaChanged(VisibleAreaChangedEvent event) {
    WritableMap args = Arguments.createMap();
    WritableArray visiblePagesArray = Arguments.createArray();
    for (VisibleAreaChangedEvent.VisiblePart visiblePage : event.getVisibleParts()) {
      WritableMap visiblePageArgs = Arguments.createMap();
      visiblePageArgs.putDouble("publicationPageId", pdfView.getPageId(visiblePage.getPageIndex()));
      visiblePageArgs.putDouble("x", visiblePage.getVisibleAreaNormalized().left);
      visiblePageArgs.putDouble("y", visiblePage.getVisibleAreaNormalized().top);
      // Width and height come from the normalized edges, so left 0.25 and right 0.75 give a width
      // of 0.5.
      visiblePageArgs.putDouble("width", visiblePage.getVisibleAreaNormalized().right - visiblePage.getVisibleAreaNormalized().left);
      visiblePageArgs.putDouble("height", visiblePage.getVisibleAreaNormalized().bottom - visiblePage.getVisibleAreaNormalized().top);
      visiblePageArgs.putDouble("viewContainsPagePercentage", visiblePage.getViewContainsPagePercentage());
      visiblePagesArray.pushMap(visiblePageArgs);
    }
    args.putArray("visiblePages", visiblePagesArray);
    // An event with no visible parts still sends an empty visiblePages array.
    sendEventToReactNative(args);
  }
}
