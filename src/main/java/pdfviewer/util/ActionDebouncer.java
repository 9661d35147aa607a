package pdfviewer.util;

import java.util.Timer;
import java.util.TimerTask;

public class ActionDebouncer {
	
	private Timer debouncer;
	private long firstEventQueueTime = -1;
	private int debounceTimeMillis;
	private int deadManTimeMillis;
	private String threadName;
	
	// debounceTime: the time between events for them to be considered apart of the set and only emit at the end of the last
	// deadManTime: the time the series of earlier events can span until it forces the emission of the next earlier event
	public ActionDebouncer(int debounceTimeMillis, int deadManTimeMillis, String threadName) {
		this.debounceTimeMillis = debounceTimeMillis;
		this.deadManTimeMillis = deadManTimeMillis;
		this.threadName = threadName;
	}
	
	public synchronized void debounceAction(TimerTask newTimerTask) {
		long newEventQueueTime = System.currentTimeMillis();
		// A negative firstEventQueueTime means no series is open, so this event starts one.
		if (firstEventQueueTime < 0) {
			firstEventQueueTime = newEventQueueTime;
			debouncer = new Timer(threadName);
			debouncer.schedule(endingTheSeries(newTimerTask), debounceTimeMillis);
		} else if (newEventQueueTime - firstEventQueueTime < deadManTimeMillis) {
			// Only the latest task of a series may run, so the pending timer is dropped and
			// rescheduled.
			debouncer.cancel();
			debouncer = new Timer(threadName);
			debouncer.schedule(endingTheSeries(newTimerTask), debounceTimeMillis);
		} else {
			firstEventQueueTime = -1;
			debouncer.cancel();
			newTimerTask.run();
		}
	}

	// runs the task of the series, which ends it: the next event starts a new series
	private TimerTask endingTheSeries(final TimerTask task) {
		final Timer timer = debouncer;
		return new TimerTask() {
			@Override
			public void run() {
				synchronized (ActionDebouncer.this) {
					// Only the task of the current timer ends the series. A superseded timer's
					// task must not reset a series a newer event keeps open.
					if (debouncer == timer) {
						firstEventQueueTime = -1;
					}
				}
				timer.cancel();
				task.run();
			}
		};
	}
}
