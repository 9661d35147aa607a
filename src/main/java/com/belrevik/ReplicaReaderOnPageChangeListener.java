package com.belrevik;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import pdfviewer.listener.OnPageChangeListener;
import pdfviewer.view.PdfViewer;

/**
 * Handle the {@link OnPageChangeListener} native Android callback using RCTEvents
 */
public class ReplicaReaderOnPageChangeListener extends AReplicaReaderEventListener implements OnPageChangeListener {
  private String rctEventValueKey; // React JS layer key for the value that will be passed on to js

  public ReplicaReaderOnPageChangeListener(String reactEventName, String rctEventValueKey, PdfViewer pdfView) {
    super(reactEventName, pdfView);
    this.rctEventValueKey = rctEventValueKey;
  }

  // native Android callback
  @Override
  public void onPageChanged(Integer[] viewedPagesIdxs) {
    WritableMap evtArgs = Arguments.createMap();
    WritableArray visiblePagesIds = Arguments.createArray();
    for (int visiblePageIdx : viewedPagesIdxs) {
      visiblePagesIds.pushDouble(pdfView.getPageId(visiblePageIdx));
    }
    evtArgs.putArray(rctEventValueKey, visiblePagesIds);
    sendEventToReactNative(evtArgs);
  }
}
