/*
 * Keeps at most one network task in flight: starting a new one detaches listeners from the
 * previous task and cancels it. The caller's listener and an internal listener are attached
 * together. The internal one clears the task reference when the task completes, so pause, resume
 * and cancel only touch a task that is still running.
 */
package it.evrelio.paginebianche.tasks;

import it.evrelio.core.task.NetworkTask;
import it.evrelio.core.task.ResultListener;
import it.evrelio.mobile.core.model.Request;

/** Runs one network task at a time and manages its listeners */
public class TaskRunner<T> {
	private NetworkTask<T> task;
	private ResultListener<T> listener;
	private final ResultListener<T> internalListener;

	/**
	 * Create a runner with an optional listener
	 * @param listener listener notified of task results, may be null
	 */
	public TaskRunner(ResultListener<T> listener) {
		this.listener = listener;
		this.internalListener = new ClearTaskListener();
	}

	public void pause() {
		stopListening();
	}

	public void resume() {
		startListening();
	}

	public void destroy() {
		cancelTask();
		listener = null;
	}

	public void execute(NetworkTask<T> nextTask, Request request) {
		// Listeners are removed before cancelling, so the old task's outcome no longer reaches the
		// caller.
		stopListening();
		cancelTask();
		if (nextTask != null) {
			task = nextTask;
			if (task.startRequest(request) != null) {
				addListeners();
			} else {
				// A task that does not start is reported at once to both listeners as having no
				// result.
				internalListener.onNoResult(request);
				if (listener != null) listener.onNoResult(request);
			}
		}
	}

	private void stopListening() {
		// Without a caller listener nothing is detached, so the internal listener also stays
		// attached.
		if (task != null && listener != null) {
			removeListeners();
		}
	}

	private void startListening() {
		if (task != null && listener != null) {
			addListeners();
		}
	}

	private void addListeners() {
		task.addListener(listener);
		task.addListener(internalListener);
	}

	private void removeListeners() {
		task.removeListener(listener);
		task.removeListener(internalListener);
	}

	private void cancelTask() {
		if (task != null)
			task.cancel(true);
		task = null;
	}

	private class ClearTaskListener implements ResultListener<T> {
		/** Clear task when it completed */
		@Override
		public void onResult(Request request, T result) {
			task = null;
		}

		@Override
		public void onNoResult(Request request) {
			task = null;
		}
	}
}
