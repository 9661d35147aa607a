/*
 * Text view that shows the app's Java heap figures in kilobytes, black on white, and sizes itself
 * to its text inside a FrameLayout parent. The text changes only when updateMemoryUsage is called,
 * so callers refresh it themselves.
 */
package pdfviewer.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

@SuppressLint("ViewConstructor")
public class MemoryDebugView extends AppCompatTextView {
	
	public MemoryDebugView(Context context) {
		super(context);
		this.setBackgroundColor(Color.WHITE);
		this.setTextColor(Color.BLACK);
		this.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	public void updateMemoryUsage() {
		Runtime runtime = Runtime.getRuntime();
		// Used means heap currently allocated minus its free part. Available is measured against
		// maxMemory, the heap ceiling: total 64 MB, free 16 MB and max 256 MB give Used 49152 kB
		// and Av 212992 kB.
		long usedMemoryInKB = (runtime.totalMemory() - runtime.freeMemory()) / 1024L;
		long maxHeapSizeInKB = runtime.maxMemory() / 1024L;
		long availableHeapSizeInKB = maxHeapSizeInKB - usedMemoryInKB;
		this.setText("Av: " + availableHeapSizeInKB + "kB, Used: " + usedMemoryInKB + "kB, Max: " + maxHeapSizeInKB + "kB");
	}
	
	public void setIsVisible(boolean isVisible) {
		// INVISIBLE rather than GONE keeps the view's layout space, so hiding it does not move
		// sibling views.
		this.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
	}
}
