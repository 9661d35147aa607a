/*
 * Forwards process-wide resume events to a listener. The constructor registers with the
 * ProcessLifecycleOwner at once, each resume of the app process calls onMovedToForeground, and the
 * observer stays registered until stopObserving is called.
 */
package pdfviewer.util;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

public class AppLifecycleObserver implements DefaultLifecycleObserver {
	
	private LifecycleEventsListener listener;
	
	public AppLifecycleObserver(LifecycleEventsListener listener) {
		// The listener is assigned before registering, because addObserver dispatches catch-up
		// events at once; an already-resumed process would otherwise reach onResume with a null
		// listener.
		this.listener = listener;
		startObserving();
	}
	
	private void startObserving() {
		ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
	}
	
	public void stopObserving() {
		ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
	}
	
	@Override
	public void onResume(@NonNull LifecycleOwner owner) {
		DefaultLifecycleObserver.super.onResume(owner);
		listener.onMovedToForeground();
	}
}
