package com.belrevik;

import android.util.SparseArray;
import android.view.View;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerHelper;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import pdfviewer.exception.IllegalEnrichmentException;
import pdfviewer.model.Enrichment;
import pdfviewer.source.DocumentSource;
import pdfviewer.source.ProgressiveDocumentSource;
import pdfviewer.source.StaticMultiFileDocumentSource;
import pdfviewer.view.PdfViewer;

/**
 * The java code for the Android Native UI component.
 *
 * <p> This class represents the interface between the Android native UI component and the React
 * Native js: it declares that the rendered view is a {@link PdfViewer}, which is the main Viewer
 * class, maps the {@link ReactProp} properties onto it and forwards its native events to js.
 */
public class RCTReplicaReaderManager extends ViewGroupManager<PdfViewer<RCTInterstitialManager>> {
  /**
   * This must match the component name the js side requires.
   */
  public static final String REACT_CLASS = "RCTReplicaReader";

  /*
   *
   * HELPER STATIC STRUCTURES (quick access for the JSON-formatted params sent from RN)
   */

  private static final String onPageChangedEvtName = "onActivePageChanged";
  private static final String onPageChangeResultValueKeyName = "publicationPageIds";
  private static final String onTapEvtName = "onClick";
  private static final String onTapPageIdKeyName = "publicationPageId";
  private static final String onTapXCoordKeyName = "x";
  private static final String onTapYCoordKeyName = "y";
  private static final String onPercentageInViewChangedEvtName = "onPercentageInViewChanged";
  private static final String onDebugLogEvtName = "onDebugLog";
  private static final String onDebugLogValueTagKeyName = "tag";
  private static final String onDebugLogValueMessageKeyName = "message";
  private static final String enrichmentImageFilePathKey = "symbolPath";
  private static final String enrichmentXCoordinateKey = "xCoordinatePage";
  private static final String enrichmentYCoordinateKey = "yCoordinatePage";
  private static final String enrichmentAlignmentXCoordinateKey = "xCoordinateAlignment";
  private static final String enrichmentAlignmentYCoordinateKey = "yCoordinateAlignment";
  /**
   * These keys must match the field names of the publication object sent from js.
   */
  private static final String pageIdKey = "publicationPageId";
  private static final String pageNbKey = "pageNumber";
  private static final String pagePdfPathKey = "pdfPath";
  private static final String pagePreviewImgPathKey = "imagePath";
  private static final String pageEnrichmentsKey = "enrichmentCoordinates";
  private static final String publicationIdKey = "id";
  private static final String publicationPagesKey = "pages";
  ReactApplicationContext mCallerContext;
  /**
   * These describe the currently loaded publication and are cleared together by
   * resetPublicationManagementVariables.
   */
  private DocumentSource currPublicationDocumentSource = null;
  private boolean loadedFullPublication = false;
  private Integer currPublicationId = null;
  private LifecycleEventListener lifecycleEventListener;

  public RCTReplicaReaderManager(ReactApplicationContext reactContext) {
    mCallerContext = reactContext;
  }

  /*
   *
   * STATIC HELPERS
   *
   */

  private static boolean allPagesAvailable(ReadableArray pages) {
    // An empty array yields true, since there is no page to miss.
    boolean allAvailable = true;
    for (int i = 0, size = pages.size(); i < size; i++) {
      allAvailable = allAvailable && isPageAvailable(pages.getMap(i));
      if (!allAvailable) break; // on first miss
    }
    return allAvailable;
  }

  private static boolean isPageAvailable(ReadableMap page) {
    // Only the pdf path decides availability. The preview image path is checked later by
    // getStaticFullPublication, which throws if it is null.
    String pdfPath = page.getString(pagePdfPathKey);
    return pdfPath != null && !pdfPath.isEmpty();
  }

  /**
   * Forcing a view re-measure and re-layout cycle. To be called after an operation that could
   * change the bounding rectangle.
   *
   * @param view The view to keep up-to-date (will aso propagate to children).
   */
  private static void refreshViewChildrenLayout(View view) {
    // Posted so it runs on the UI thread after the current prop change has been applied.
    view.post(new Runnable() {
      @Override
      public void run() {
        // EXACTLY specs at the current width and height keep the size unchanged while children are
        // measured again.
        view.measure(
          View.MeasureSpec.makeMeasureSpec(
            view.getWidth(),
            View.MeasureSpec.EXACTLY
          ),
          View.MeasureSpec.makeMeasureSpec(
            view.getHeight(),
            View.MeasureSpec.EXACTLY
          )
        );
        // Layout at the unchanged bounds, which lays out the children again.
        view.layout(
          view.getLeft(),
          view.getTop(),
          view.getRight(),
          view.getBottom()
        );
      }
    });
  }

  /*
   *
   * REACT METHODS
   *
   */

  @Override
  public void addView(
    PdfViewer<RCTInterstitialManager> parent,
    View child,
    int childIndex
  ) {
    // Either addView or the interstitialPositions prop may arrive first, and whichever comes first
    // creates the provider.
    RCTInterstitialManager provider = parent.getInterstitialsProvider();
    if (provider == null) {
      provider = new RCTInterstitialManager();
      provider.addInterstitialViewForNextFreePosition(child);
      parent.setInterstitialsProvider(provider);
    } else {
      provider.addInterstitialViewForNextFreePosition(child);
      // The viewer already holds this provider, so it is told to pick up the newly matched view.
      parent.updateSwiperInterstitials();
    }
  }

  /**
   * When full publication isn't available yet.
   *
   * @param pages {@link ReadableArray} of Objects (page info coming from React)
   */
  private ProgressiveDocumentSource getProgressiveDocumentSource(ReadableArray pages) {
    int pageCount = pages.size();
    // Keyed by array index, so the page at index i is page i of the document.
    SparseArray<Double> orderedPageIds = new SparseArray<>(pageCount);
    HashMap<Integer, ArrayList<Enrichment>> pageEnrichments = new HashMap<>();
    for (int i = 0; i < pageCount; i++) {
      ReadableMap pageMap = pages.getMap(i);
      // A single null entry aborts building the whole source.
      if (pageMap == null) {
        throw new IllegalArgumentException("Empty page data");
      }

      orderedPageIds.put(i, pageMap.getDouble(pageIdKey));
      ArrayList<Enrichment> enrichments = this.getEnrichmentsFromPublicationPageMap(pageMap, i);
      // Pages without valid enrichments get no entry in the map.
      if (enrichments != null)
        pageEnrichments.put(i, enrichments);
    }
    return new ProgressiveDocumentSource(
      pageCount,
      orderedPageIds,
      pageEnrichments
    );
  }


  /**
   * Get the full static publication from the pages array sent by react.
   * - if ANY Document source (replica pdf file) and/or Image Preview (replica precomputed gray
   * screen) are MISSING this function will throw {@link IllegalArgumentException} to notify
   * the caller about the requirements-miss.
   * The caller can then fall back to a generic {@link ProgressiveDocumentSource}.
   *
   * @param pages {@link ReadableArray} of Objects (page info coming from React)
   */
  private StaticMultiFileDocumentSource getStaticFullPublication(ReadableArray pages) throws IllegalArgumentException {
    int pageCount = pages.size();
    SparseArray<File> orderedPdfFiles = new SparseArray<>(pageCount);
    SparseArray<File> orderedImgFiles = new SparseArray<>(pageCount);
    SparseArray<Double> orderedPageIds = new SparseArray<>(pageCount);
    HashMap<Integer, ArrayList<Enrichment>> pageEnrichments = new HashMap<>();
    for (int i = 0; i < pageCount; i++) {
      ReadableMap pageMap = pages.getMap(i);
      if (pageMap == null) {
        throw new IllegalArgumentException("Empty page data");
      }
      String pdfPath = pageMap.getString(pagePdfPathKey);
      String imagePath = pageMap.getString(pagePreviewImgPathKey);
      // A missing image path or a missing or empty pdf path throws, and setPublication then falls
      // back to a progressive source. An empty image path still passes this check.
      if (pdfPath == null || imagePath == null
        || pdfPath.isEmpty()) {
        throw new IllegalArgumentException("Empty page source");
      }
      orderedPdfFiles.put(i, new File(pdfPath));
      orderedImgFiles.put(i, new File(imagePath));
      orderedPageIds.put(i, pageMap.getDouble(pageIdKey));
      ArrayList<Enrichment> enrichments = this.getEnrichmentsFromPublicationPageMap(pageMap, i);
      if (enrichments != null)
        pageEnrichments.put(i, enrichments);
    }
    return new StaticMultiFileDocumentSource(pageCount, orderedPdfFiles, orderedImgFiles, orderedPageIds, pageEnrichments);
  }

  /**
   * Read the enrichments of a page.
   *
   * @param pageMap map with all the data set for a specific page.
   * @param i index of the page
   * @return {@link ArrayList} of {@link Enrichment} (complete informaton on all the enrichments
   * for the current page) or {@code null} when no enrichments exist.
   */
  @Nullable
  private ArrayList<Enrichment> getEnrichmentsFromPublicationPageMap(ReadableMap pageMap, int i) {
    ArrayList<Enrichment> enrichments = null;
    ReadableArray reactEnrichments = pageMap.getArray(pageEnrichmentsKey);
    // A missing or empty array leaves the result null.
    if (reactEnrichments != null && reactEnrichments.size()!=0) {
      enrichments = new ArrayList<>();
      for (int j = 0; j < reactEnrichments.size(); j++) { // cycle through the enrichments
        ReadableMap enrichmentMap = reactEnrichments.getMap(j);
        String symbolPath = enrichmentMap.getString(enrichmentImageFilePathKey);
        // js numbers arrive as doubles and are narrowed to float.
        float xCoord = (float) enrichmentMap.getDouble(enrichmentXCoordinateKey);
        float yCoord = (float) enrichmentMap.getDouble(enrichmentYCoordinateKey);
        float xAlign = (float) enrichmentMap.getDouble(enrichmentAlignmentXCoordinateKey);
        float yAlign = (float) enrichmentMap.getDouble(enrichmentAlignmentYCoordinateKey);
        try {
          // An invalid enrichment throws {@link IllegalEnrichmentException} and isn't added to
          // the dataset.
          enrichments.add(new Enrichment(
            mCallerContext,
            xCoord,
            yCoord,
            xAlign,
            yAlign,
            symbolPath));
        } catch (IllegalEnrichmentException e) {} // invalid input
      }
    }
    // When every enrichment was rejected, null is returned as well, so callers see the same result
    // as when none were sent.
    if(enrichments != null && enrichments.size()==0) {
      enrichments = null;
    }
    return enrichments;
  }

  /**
   * Native event names exported to js.
   *
   * @return map of native event names to types
   */
  @Nullable
  @Override
  public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
    // Each event uses its own name as registrationName, so js receives it through the prop of the
    // same name, e.g. onClick.
    return MapBuilder.<String, Object>builder()
      .put(
        onPageChangedEvtName,
        MapBuilder.of(
          "registrationName",
          onPageChangedEvtName
        )
      )
      .put(
        onTapEvtName,
        MapBuilder.of(
          "registrationName",
          onTapEvtName
        )
      )
      .put(
        onDebugLogEvtName,
        MapBuilder.of(
          "registrationName",
          onDebugLogEvtName
        )
      )
      .put(
        onPercentageInViewChangedEvtName,
        MapBuilder.of(
          "registrationName",
          onPercentageInViewChangedEvtName
        )
      )
      .build();
  }

  @Override
  protected PdfViewer<RCTInterstitialManager> createViewInstance(ThemedReactContext reactContext) {
    PdfViewer<RCTInterstitialManager> rctViewWithLifecycle = new PdfViewer<>(reactContext);
    this.registerEventListeners(rctViewWithLifecycle);

    /*
     *
     * LIFECYCLE EVENTS
     *
     */

    reactContext.addLifecycleEventListener(
      this.lifecycleEventListener =
        new LifecycleEventListener() {
          // On every host resume the viewer's children are measured and laid out again.
          @Override
          public void onHostResume() {
            // Activity `onResume`
            refreshViewChildrenLayout(rctViewWithLifecycle);
          }

          @Override
          public void onHostPause() { // NO OP
            // Activity `onPause`
          }

          @Override
          public void onHostDestroy() { // NO OP
            // Activity `onDestroy`
          }
        }
    );
    return rctViewWithLifecycle;
  }

  @Override
  public void onDropViewInstance(PdfViewer<RCTInterstitialManager> parent) {
    super.onDropViewInstance(parent);
    // Forgetting the publication here means a later view with the same id is loaded from scratch
    // rather than treated as an update.
    this.resetPublicationManagementVariables();
    UIManagerHelper.getReactContext(parent).removeLifecycleEventListener(this.lifecycleEventListener);
  }

  @ReactProp(
    name = "publication"
  )
  public void setPublication(PdfViewer<RCTInterstitialManager> view, ReadableMap param) {
    // Boxed so it can be compared with currPublicationId, which is null when nothing is loaded.
    Integer incomingPublId = param.getInt(publicationIdKey);
    ReadableArray newPages = param.getArray(publicationPagesKey);
    // With the same id there is no reload. Only pages that became available since the last call
    // are handed to the existing source.
    if (this.currPublicationId != null && this.currPublicationId.equals(incomingPublId)) { // looks like it's a publication "update" (appending pdf page sources)

      // Load newly available pages; a fully loaded static publication already holds all of them.
      if (!this.loadedFullPublication && currPublicationDocumentSource != null) {
        this.loadAvailableProgressivePages(newPages);
      }
    } else { // new publication, different from the one loaded, if there exists one
      // Cleared first so a failed or partial load never keeps the previous publication's id or
      // source.
      this.resetPublicationManagementVariables();
      this.currPublicationId = incomingPublId;
      // Empty, or not all pages available -> progressive doc source
      if (!allPagesAvailable(newPages)) {
        this.currPublicationDocumentSource = this.getProgressiveDocumentSource(newPages);
        this.loadAvailableProgressivePages(newPages);
      } else {
        try {
          this.currPublicationDocumentSource = this.getStaticFullPublication(newPages);
          this.loadedFullPublication = true;
        } catch (IllegalArgumentException ignored) {
          this.currPublicationDocumentSource = this.getProgressiveDocumentSource(newPages);
          // Pages that already have a pdf are handed over right away, the rest arrive through
          // later updates with the same id.
          this.loadAvailableProgressivePages(newPages);
        }
      }
      // Only a new publication is loaded into the view, while updates reuse the loaded source.
      view.load(this.currPublicationDocumentSource);
    }
    // Runs for new publications and updates alike. A page without enrichments gets an empty list,
    // which replaces whatever the source held for it.
    this.loadEnrichments(newPages);
  }

  /**
   * Prop grabbed from the React component.
   *
   * @param view {@link PdfViewer} to appear
   * @param dualPageModeAllowed whether or not two pages may be shown side by side
   */
  @ReactProp(
    name = "dualPageModeAllowed",
    defaultBoolean = false
  )
  public void setDualPageModeAllowed(PdfViewer<RCTInterstitialManager> view, boolean dualPageModeAllowed) {
    view.setDualPageModeAllowed(dualPageModeAllowed);
    refreshViewChildrenLayout(view);
  }

  /**
   * Prop grabbed from the React component.
   *
   * @param view {@link PdfViewer} to appear
   * @param pageIdx page to jump to, 0-based
   */
  @ReactProp(
    name = "initialPage",
    defaultInt = 0
  )
  public void setInitialPage(PdfViewer<RCTInterstitialManager> view, int pageIdx) {
    // The index is 0-based. The view is refreshed afterwards because the jump may change what is
    // laid out.
    view.jumpTo(pageIdx);
    refreshViewChildrenLayout(view);
  }

  /**
   * Load the available pages into a (previously loaded) DocumentSource. NO-OP for static documents;
   * NO-OP if page already loaded
   *
   * @param availablePages pages info
   */
  private void loadAvailableProgressivePages(ReadableArray availablePages) {
    // Static sources already hold every page, and the isProgressive check guards the casts below.
    if (this.currPublicationDocumentSource != null && this.currPublicationDocumentSource.isProgressive()) {
      ReadableMap pageMap;
      for (int i = 0, size = availablePages.size(); i < size; i++) {
        pageMap = availablePages.getMap(i);
        // The containsPage check hands each page index to the source at most once.
        if (isPageAvailable(pageMap) && !((ProgressiveDocumentSource) this.currPublicationDocumentSource).containsPage(i)) {
          ((ProgressiveDocumentSource) this.currPublicationDocumentSource).onPageAvailable(i, new File(pageMap.getString(pagePdfPathKey)));
        }
      }
    }
  }

  private void loadEnrichments(ReadableArray availablePages) {
    if (this.currPublicationDocumentSource == null) { return ;}
    for (int i = 0, size = availablePages.size(); i<size; i++) {
      ReadableMap page = availablePages.getMap(i);
      // Null entries are skipped here, whereas the source builders throw on them.
      if (page==null) { continue; }
      ArrayList<Enrichment> pageEnrichments = this.getEnrichmentsFromPublicationPageMap(page, i);
      // An empty list rather than null is passed when a page has no enrichments.
      this.currPublicationDocumentSource.updatePageEnrichments(i, pageEnrichments == null ? new ArrayList<>() : pageEnrichments);
    }
  }

  /**
   * Prop grabbed from the React component.
   *
   * @param view {@link PdfViewer} to appear
   * @param placeholderPath
   */
  @ReactProp(
    name = "pagePlaceholderPath"
  )
  public void setPagePlaceholderPath(PdfViewer<RCTInterstitialManager> view, String placeholderPath) {
    view.setPlaceholderAbsoluteFilePath(placeholderPath);
    refreshViewChildrenLayout(view);
  }

  /**
   * Prop grabbed from the React component.
   *
   * @param view {@link PdfViewer} to appear
   * @param doShow whether or not to show guidelines
   */
  @ReactProp(
    name = "showDebugOutlines"
  )
  public void setShowDebugOutlines(PdfViewer<RCTInterstitialManager> view, boolean doShow) {
    view.setShowDebugOutlines(doShow);
    refreshViewChildrenLayout(view);
  }

  /**
   * Prop grabbed from the React component.
   *
   * @param view {@link PdfViewer} to appear
   * @param doShow whether or not to show normalized guidelines
   */
  @ReactProp(
    name = "showNormalizedGridDebugOutlines"
  )
  public void setShowNormalizedGridDebugOutlines(PdfViewer<RCTInterstitialManager> view, boolean doShow) {
    view.setShowNormalizedGridDebugOutlines(doShow);
    refreshViewChildrenLayout(view);
  }

  @ReactProp(
    name = "interstitialPositions"
  )
  public void setInterstitialPositions(PdfViewer<RCTInterstitialManager> view, ReadableArray interstitialsPositions) {
    // Same pattern as addView: whichever of the two calls comes first creates the provider.
    RCTInterstitialManager provider = view.getInterstitialsProvider();
    if (provider == null) {
      provider = new RCTInterstitialManager();
      provider.setInterstitialPositions(RCTUtils.readableArrayToListOfInts(interstitialsPositions));
      view.setInterstitialsProvider(provider);
    } else {
      provider.setInterstitialPositions(RCTUtils.readableArrayToListOfInts(interstitialsPositions));
      // The existing provider has just been re-matched, so the viewer refreshes its interstitials.
      view.updateSwiperInterstitials();
    }
  }

  /**
   * Forget the currently loaded publication.
   */
  private void resetPublicationManagementVariables() {
    // All three are reset together, so a null id always comes with no source and no full-load
    // flag.
    this.loadedFullPublication = false;
    this.currPublicationId = null;
    this.currPublicationDocumentSource = null;
  }

  /**
   * Each listener gets the event name and key names declared above, so the payloads sent to js use
   * those keys.
   */
  private void registerEventListeners(PdfViewer<RCTInterstitialManager> rctView) {
    // register onPageChangeListener
    ReplicaReaderOnPageChangeListener onPageChangeListener = new ReplicaReaderOnPageChangeListener(onPageChangedEvtName, onPageChangeResultValueKeyName, rctView);
    rctView.callbacks.setOnPageChange(onPageChangeListener);

    // Register onTap listener
    ReplicaReaderOnTapListener onPageTapListener = new ReplicaReaderOnTapListener(onTapEvtName, onTapPageIdKeyName, onTapXCoordKeyName, onTapYCoordKeyName, rctView);
    rctView.callbacks.setOnPageTap(onPageTapListener);

    // Register onPercentageInViewChanged listener
    ReplicaReaderOnPercentageInViewChangedListener onVisibleAreaChangeListener = new ReplicaReaderOnPercentageInViewChangedListener(onPercentageInViewChangedEvtName, rctView);
    rctView.callbacks.setOnVisibleAreaChangeListener(onVisibleAreaChangeListener);

    // Register Debug listener
    ReplicaReaderOnDebugLogListener onDebugLogListener = new ReplicaReaderOnDebugLogListener(onDebugLogEvtName, onDebugLogValueTagKeyName, onDebugLogValueMessageKeyName, rctView);
    rctView.callbacks.setOnDebugLogListener(onDebugLogListener);
  }

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  @Override
  public boolean needsCustomLayoutForChildren() {
    return true; // children (interstitials) are laid out by the viewer itself
  }
}
