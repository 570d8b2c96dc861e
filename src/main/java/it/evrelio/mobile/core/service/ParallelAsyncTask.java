package it.evrelio.mobile.core.service;

import android.os.AsyncTask;
import android.os.Build;

/**
 * Wrapper of {@link AsyncTask} that catches up parallel tasks execution from API level 11
 */
public abstract class ParallelAsyncTask<T, T1, T2> extends AsyncTask<T, T1, T2>
{
    /**
     * Process thread pool
     *
     * @param params execution parameters of type <code>T</code>
     * @return an instance of {@link AsyncTask}
     */
    public AsyncTask<T, T1, T2> process(T... params)
    {
        // From API 11, execute runs tasks one at a time, so the thread pool executor is named to
        // keep tasks running in parallel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);

        return execute(params);
    }
}
