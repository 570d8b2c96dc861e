/*
 * Routes static logging calls to one shared LogSink, an AndroidLogger created by init.
 */
package it.evrelio.core.util;

import android.app.Application;
import android.util.Log;

public class Logger
{
	protected static LogSink delegate;
	
	/**
	 * Only the first call creates the sink; later calls keep it, even when they pass another
	 * Application.
	 */
	public static void init(Application app) {
		if (delegate == null) {
			delegate = new AndroidLogger(app);
		}
	}
	
	/**
	 * Needs init to have run first; until then delegate is null and this throws
	 * NullPointerException.
	 */
	public static int debug(Object tag, Object... message) {
		return delegate.debug(tag, message);
	}
	
	
	public static int info(Object tag, Object... message) {
		return delegate.info(tag, message);
	}

	public static int warn(Object tag, Object... message) {
		return delegate.warn(tag, message);
	}
	
    public static int error(Object tag, Object... message) {
    	return delegate.error(tag, message);
	}
	
    
    /**
     * Maps android.util.Log level constants to names; any other value gives "UNKNOWN".
     */
    public static String levelName(int level) {
		String levelName = null;
		switch(level) {
		case Log.VERBOSE: levelName = "VERBOSE"; break;
		case Log.DEBUG: levelName = "DEBUG"; break;
		case Log.INFO: levelName = "INFO"; break;
		case Log.WARN: levelName = "WARN"; break;
		case Log.ERROR: levelName = "ERROR"; break;
		case Log.ASSERT: levelName = "ASSERT"; break;
		default:
			levelName = "UNKNOWN";
		}
		return levelName;
	}
}
