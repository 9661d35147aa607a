package com.belrevik;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import pdfviewer.view.PdfViewer;

/**
 * Abstract implementation of most of the methonds that all
 * RCTReplicaReader event listeners need
 */
public abstract class AReplicaReaderEventListener {
  private String rctEventName;  // The name of the React event that is emitted
  protected PdfViewer pdfView; // Android view that emits the event, used to propagate changes


  protected AReplicaReaderEventListener(String rctEventName, PdfViewer pdfView) {
    this.rctEventName = rctEventName;
    this.pdfView = pdfView;
  }

  /**
   * Send an event all the way to the react native js
   *
   * @param eventData data to be sent; Map object
   */
  protected void sendEventToReactNative(WritableMap eventData) {
    ReactContext reactContext = (ReactContext) pdfView.getContext();
    reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
      pdfView.getId(),
      rctEventName,
      eventData
    );
  }
}
