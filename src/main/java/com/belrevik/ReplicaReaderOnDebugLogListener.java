package com.belrevik;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import pdfviewer.listener.OnDebugLogListener;
import pdfviewer.view.PdfViewer;

/**
 * Handle the {@link OnDebugLogListener} native Android callback using RCTEvents
 */
public  class ReplicaReaderOnDebugLogListener extends AReplicaReaderEventListener implements OnDebugLogListener {
  private String rctEventValueTagKey; // React JS layer key for the value that will be passed on to js
  private String rctEventValueMsgKey; // React JS layer key for the value that will be passed on to js

  public ReplicaReaderOnDebugLogListener(String reactEventName, String rctEventValueTagKey, String rctEventValueMsgKey, PdfViewer pdfView) {
    super(reactEventName, pdfView);
    this.rctEventValueTagKey = rctEventValueTagKey;
    this.rctEventValueMsgKey = rctEventValueMsgKey;
  }

  // native Android callback
  @Override
  public void onDebugLog(String tag, String msg) {
    WritableMap evtDebugData = Arguments.createMap();
    evtDebugData.putString(rctEventValueTagKey, tag);
    evtDebugData.putString(rctEventValueMsgKey, msg);

    sendEventToReactNative(evtDebugData);
  }
}
