/*
 * Immutable set of rendering, zoom, gesture, debug and caching options for the PDF viewer, created
 * only through the nested Builder, whose constructor supplies the defaults. toBuilder copies every
 * value into a fresh Builder, so a variant is made by changing a few fields and calling build.
 * Dual-page display is not a plain flag: it needs the allowed flag plus a large screen in
 * landscape, checked against a Context on each call.
 */
package pdfviewer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import pdfviewer.util.DeviceUtils;

public final class PdfViewerSettings {
	
	public final int partSize;
	public final int gridScaleDivider;
	public final float thumbQuality;
	public final Bitmap.Config bitmapConfig;
	/**
	 * Private, unlike the other fields; it is read only through shouldDisplayInDualPageMode, which
	 * combines it with device checks.
	 */
	private final boolean dualPageModeAllowed;
	public final boolean doubleTapEnabled;
	public final float minZoom;
	public final float midZoom;
	public final float maxZoom;
	public final boolean showDebugOutlines;
	public final boolean showNormalizedGridDebugOutlines;
	public final int areaInViewDebounceTimeMillis;
	public final int areaInViewDeadManTimeMillis;
	/**
	 * Null unless set on the Builder.
	 */
	public final Bitmap loadingLogo;
	public final int viewPagerNbOffscreenViewsLeftRight;
	public final boolean shouldRenderPdfCellsForNeighbouringInvisiblePages;
	public final boolean shouldOnlyKeepVisiblePdfCellsInCache;
	
	/**
	 * Only Builder.build calls this. Many parameters share a type, so a swapped pair of ints,
	 * floats or booleans would still compile, and the argument order here must match build's call
	 * exactly.
	 */
	private PdfViewerSettings(int partSize, int gridScaleDivider, float thumbQuality, Bitmap.Config bitmapConfig, boolean dualPageModeAllowed, boolean doubleTapEnabled, float minZoom, float midZoom, float maxZoom, boolean showDebugOutlines, boolean showNormalizedGridDebugOutlines, int areaInViewDebounceTimeMillis, int areaInViewDeadManTimeMillis, Bitmap loadingLogo, int viewPagerNbOffscreenViewsLeftRight, boolean shouldRenderPdfCellsForNeighbouringInvisiblePages, boolean shouldOnlyKeepVisiblePdfCellsInCache) {
		this.partSize = partSize;
		this.gridScaleDivider = gridScaleDivider;
		this.thumbQuality = thumbQuality;
		this.bitmapConfig = bitmapConfig;
		this.dualPageModeAllowed = dualPageModeAllowed;
		this.doubleTapEnabled = doubleTapEnabled;
		this.minZoom = minZoom;
		this.midZoom = midZoom;
		this.maxZoom = maxZoom;
		this.showDebugOutlines = showDebugOutlines;
		this.showNormalizedGridDebugOutlines = showNormalizedGridDebugOutlines;
		this.areaInViewDebounceTimeMillis = areaInViewDebounceTimeMillis;
		this.areaInViewDeadManTimeMillis = areaInViewDeadManTimeMillis;
		this.loadingLogo = loadingLogo;
		this.viewPagerNbOffscreenViewsLeftRight = viewPagerNbOffscreenViewsLeftRight;
		this.shouldRenderPdfCellsForNeighbouringInvisiblePages = shouldRenderPdfCellsForNeighbouringInvisiblePages;
		this.shouldOnlyKeepVisiblePdfCellsInCache = shouldOnlyKeepVisiblePdfCellsInCache;
	}
	
	/**
	 * The configuration is read at call time, so the answer can change after a rotation, while a
	 * null context yields false.
	 */
	public boolean shouldDisplayInDualPageMode(Context context) {
		boolean isTablet = DeviceUtils.isTablet(context);
		boolean isLandscape = DeviceUtils.isLandscape(context);
		return dualPageModeAllowed && isTablet && isLandscape;
	}
	
	/**
	 * Every field must be copied here. A field added later but left out would quietly reset to the
	 * Builder default in any settings derived this way.
	 */
	public Builder toBuilder() {
		return new Builder()
				.withBitmapConfig(bitmapConfig)
				.withLoadingLogo(loadingLogo)
				.withDualPageModeAllowed(dualPageModeAllowed)
				.withPartSize(partSize)
				.withGridScaleDivider(gridScaleDivider)
				.withThumbQuality(thumbQuality)
				.withDoubleTapEnabled(doubleTapEnabled)
				.withMinZoom(minZoom)
				.withMidZoom(midZoom)
				.withMaxZoom(maxZoom)
				.withShowDebugOutlines(showDebugOutlines)
				.withShowNormalizedGridDebugOutlines(showNormalizedGridDebugOutlines)
				.withAreaInViewDebounceTime(areaInViewDebounceTimeMillis)
				.withAreaInViewDeadManTime(areaInViewDeadManTimeMillis)
				.withViewPagerNbOffscreenViewsLeftRight(viewPagerNbOffscreenViewsLeftRight)
				.withShouldOnlyKeepVisiblePdfCellsInCache(shouldOnlyKeepVisiblePdfCellsInCache)
				.withShouldRenderPdfCellsForNeighbouringInvisiblePages(shouldRenderPdfCellsForNeighbouringInvisiblePages);
	}
	
	/**
	 * Package-private, so only code in pdfviewer.view can create settings. Each with-method stores
	 * its value as given, without range checks, and returns this for chaining.
	 */
	static final class Builder {
		
		private int partSize;
		private int gridScaleDivider;
		private float thumbQuality;
		private Bitmap.Config bitmapConfig;
		private boolean dualPageModeAllowed;
		private boolean doubleTapEnabled;
		private float minZoom;
		private float midZoom;
		private float maxZoom;
		private boolean showDebugOutlines;
		private boolean showNormalizedGridDebugOutlines;
		private int areaInViewDebounceTimeMillis;
		private int areaInViewDeadManTimeMillis;
		private Bitmap loadingLogo;
		private int viewPagerNbOffscreenViewsLeftRight;
		private boolean shouldRenderPdfCellsForNeighbouringInvisiblePages;
		private boolean shouldOnlyKeepVisiblePdfCellsInCache;
		
		/**
		 * Some defaults depend on the API level: from Android O onward parts are 512 with a grid
		 * divider of 1, and before it they are 256 with a divider of 2.
		 */
		Builder() {
			// Default settings
			partSize = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? 512 : 256;
			gridScaleDivider = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? 1 : 2;
			thumbQuality = 1.0f;
			// RGB_565 stores 2 bytes per pixel with no alpha channel, half of ARGB_8888.
			bitmapConfig = Bitmap.Config.RGB_565;
			dualPageModeAllowed = false;
			doubleTapEnabled = true;
			// Each default zoom level is four times the previous one: 1, then 4, then 16.
			minZoom = 1.0f;
			midZoom = 4.0f;
			maxZoom = 16.0f;
			showDebugOutlines = false;
			showNormalizedGridDebugOutlines = false;
			areaInViewDebounceTimeMillis = 200;
			areaInViewDeadManTimeMillis = 1000;
			loadingLogo = null;
			// One offscreen view is kept on each side of the current one.
			viewPagerNbOffscreenViewsLeftRight = 1;
			shouldRenderPdfCellsForNeighbouringInvisiblePages = false;
			// True on Android M and earlier, false on later releases.
			shouldOnlyKeepVisiblePdfCellsInCache = Build.VERSION.SDK_INT <= Build.VERSION_CODES.M;
		}
		
		public Builder withPartSize(int partSize) {
			this.partSize = partSize;
			return this;
		}
		
		public Builder withLoadingLogo(Bitmap loadingLogo) {
			this.loadingLogo = loadingLogo;
			return this;
		}
		
		public Builder withThumbQuality(float thumbQuality) {
			this.thumbQuality = thumbQuality;
			return this;
		}
		
		public Builder withBitmapConfig(Bitmap.Config bitmapConfig) {
			this.bitmapConfig = bitmapConfig;
			return this;
		}
		
		public Builder withDualPageModeAllowed(boolean dualPageModeAllowed) {
			this.dualPageModeAllowed = dualPageModeAllowed;
			return this;
		}
		
		public Builder withDoubleTapEnabled(boolean doubleTapEnabled) {
			this.doubleTapEnabled = doubleTapEnabled;
			return this;
		}
		
		public Builder withMinZoom(float minZoom) {
			this.minZoom = minZoom;
			return this;
		}
		
		public Builder withMidZoom(float midZoom) {
			this.midZoom = midZoom;
			return this;
		}
		
		public Builder withMaxZoom(float maxZoom) {
			this.maxZoom = maxZoom;
			return this;
		}
		
		public Builder withShowDebugOutlines(boolean showDebugOutlines) {
			this.showDebugOutlines = showDebugOutlines;
			return this;
		}
		
		public Builder withShowNormalizedGridDebugOutlines(boolean showNormalizedGridDebugOutlines) {
			this.showNormalizedGridDebugOutlines = showNormalizedGridDebugOutlines;
			return this;
		}
		
		public Builder withAreaInViewDebounceTime(int areaInViewDebounceTimeMillis) {
			this.areaInViewDebounceTimeMillis = areaInViewDebounceTimeMillis;
			return this;
		}
		
		public Builder withAreaInViewDeadManTime(int areaInViewDeadManTimeMillis) {
			this.areaInViewDeadManTimeMillis = areaInViewDeadManTimeMillis;
			return this;
		}
		
		public Builder withViewPagerNbOffscreenViewsLeftRight(int viewPagerNbOffscreenViewsLeftRight) {
			this.viewPagerNbOffscreenViewsLeftRight = viewPagerNbOffscreenViewsLeftRight;
			return this;
		}
		
		public Builder withShouldRenderPdfCellsForNeighbouringInvisiblePages(boolean shouldRenderPdfCellsForNeighbouringInvisiblePages) {
			this.shouldRenderPdfCellsForNeighbouringInvisiblePages = shouldRenderPdfCellsForNeighbouringInvisiblePages;
			return this;
		}
		
		public Builder withShouldOnlyKeepVisiblePdfCellsInCache(boolean shouldOnlyKeepVisiblePdfCellsInCache) {
			this.shouldOnlyKeepVisiblePdfCellsInCache = shouldOnlyKeepVisiblePdfCellsInCache;
			return this;
		}
		
		public Builder withGridScaleDivider(int gridScaleDivider) {
			this.gridScaleDivider = gridScaleDivider;
			return this;
		}
		
		/**
		 * Each call returns a new settings object from the current values, so one builder can
		 * produce several variants; the loadingLogo Bitmap reference is shared, not copied.
		 */
		public PdfViewerSettings build() {
			return new PdfViewerSettings(partSize, gridScaleDivider, thumbQuality, bitmapConfig, dualPageModeAllowed, doubleTapEnabled, minZoom, midZoom, maxZoom, showDebugOutlines, showNormalizedGridDebugOutlines, areaInViewDebounceTimeMillis, areaInViewDeadManTimeMillis, loadingLogo, viewPagerNbOffscreenViewsLeftRight, shouldRenderPdfCellsForNeighbouringInvisiblePages, shouldOnlyKeepVisiblePdfCellsInCache);
		}
	}
}
