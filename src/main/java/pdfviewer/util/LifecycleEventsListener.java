package pdfviewer.util;

public interface LifecycleEventsListener {
	
	/**
	 * From the ProcessLifecycleOwner class documentation:
	 * "A class that provides lifecycle for the whole application process.
	 * This is useful for apps that want to observe lifecycle events of the whole app rather than individual activities.
	 * This may be used, for example, to know when the app goes to foreground or when it comes back from foreground."
	 */
	void onMovedToForeground();
}
