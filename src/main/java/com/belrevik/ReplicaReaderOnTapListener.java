package com.belrevik;

import android.graphics.PointF;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import pdfviewer.listener.OnPageTapListener;
import pdfviewer.view.PdfViewer;

/**
 * Handle the {@link OnPageTapListener} native Android callback using RCTEvents
 */
public class ReplicaReaderOnTapListener extends AReplicaReaderEventListener implements OnPageTapListener {
  private String rctEventParamPageIdKey, rctEventParamXPosKey, rctEventParamYPosKey;  // React JS layer key for the value that will be passed on to js


  public ReplicaReaderOnTapListener(String reactEventName, String rctEventParamPageIdKey, String rctEventParamXPosKey, String rctEventParamYPosKey, PdfViewer pdfView) {
    super(reactEventName, pdfView);
    this.rctEventParamPageIdKey = rctEventParamPageIdKey;
    this.rctEventParamXPosKey = rctEventParamXPosKey;
    this.rctEventParamYPosKey = rctEventParamYPosKey;
  }

  // native Android callback
  @Override
  public void onPageTapped(int pageIdx, PointF hitPoint) {
    WritableMap evtData = Arguments.createMap();

    evtData.putDouble(rctEventParamPageIdKey, pdfView.getPageId(pageIdx));
    evtData.putDouble(rctEventParamXPosKey, hitPoint.x);
    evtData.putDouble(rctEventParamYPosKey, hitPoint.y);

    sendEventToReactNative(evtData);
  }

}
