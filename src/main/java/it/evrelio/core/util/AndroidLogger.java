package it.evrelio.core.util;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.util.Locale;

/**
 * LogSink backed by android.util.Log, filtering by a minimum level fixed at construction.
 */
public class AndroidLogger implements LogSink
{

	protected int minLevel = Log.VERBOSE;
	protected String packageName = "";
	protected String logTag = "";
	

    /**
     * Configure a logging instance
     *
     * @param application the app context
     */
	public AndroidLogger(Application application) {
		try {
			// determine application debug status
			packageName = application.getPackageName();
	        // Debuggable apps log from VERBOSE up, all others from INFO up.
	        int applicationFlags = application.getPackageManager().getApplicationInfo(
	        		packageName, 0).flags;
	        minLevel = (applicationFlags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? 
	        		Log.VERBOSE : Log.INFO;
	        
	        // package name in upper case
	        logTag = packageName.toUpperCase(Locale.US);
	        // initial log message
			Logger.debug("LogImplDebug", 
	        		String.format("Configuring Logging, minimum log level is %s", Logger.levelName(minLevel)));
			
		} catch(Exception logInitErr) {
			// Reporting the failure goes through Logger too and may itself throw, so that
			// RuntimeException is dropped.
			try {
				Logger.error("LogImplDebug", "Error configuring logger", logInitErr);
			} catch (RuntimeException ignore) {
				//Log is not functional
			}
		}
	}
	
	/**
	 * Each level returns 0 without printing when it is below minLevel. Otherwise it returns
	 * Log.println's result, with the message parts joined by single spaces.
	 */
	@Override
	public int debug(Object tag, Object... message) {
		return getMinLevel() > Log.DEBUG ? 0 : printLine(Log.DEBUG, 
				StringUtils.asString(tag), StringUtils.join(" ", message));
	}
	@Override
	public int info(Object tag, Object... message) {
		return getMinLevel() > Log.INFO ? 0 :  printLine(Log.INFO, 
				StringUtils.asString(tag), StringUtils.join(" ", message));
	}
	
	@Override
	public int warn(Object tag, Object... message) {
		return getMinLevel() > Log.WARN ? 0 :  printLine(Log.WARN, 
				StringUtils.asString(tag), StringUtils.join(" ", message));
	}
	
	@Override
	public int error(Object tag, Object... message) {
		return getMinLevel() > Log.ERROR ? 0 :  printLine(Log.ERROR, 
				StringUtils.asString(tag), StringUtils.join(" ", message));
	}
	
	
	
	/**
	 * Get minimum log level to print
	 * @return the minimum log level supported (by default, Log.VERBOSE)
	 * @see Log
	 */
	public int getMinLevel() {
		return minLevel;
	}
	
	
	/**
	 * Print a single line
	 * @param logType the Log.* level to print at
	 * @param logTag the Log tag of the message
	 * @param logMsg the main log message
	 * @return returns the value of the Log.*
	 * @see Log#println(int, String, String)
	 */
	public int printLine(final int logType, final String logTag, final String logMsg) {
		// default impl defers to:
		return Log.println(logType, logTag, formatMessage(logMsg));
	}
	
	/**
	 * Format log message to include the current thread name when debug logging is enabled
	 * @param logMsg the log message
	 * @return the log message with extra fields
	 */
	protected String formatMessage(final String logMsg) {
		String formatted;
		// The thread name is prefixed only when DEBUG is enabled, so "Loaded" on the main thread
		// becomes "main Loaded".
		if (getMinLevel() <= Log.DEBUG) {
			String threadName = Thread.currentThread().getName();
			formatted = String.format("%s %s", threadName, logMsg);
		} else {
			formatted = logMsg;
		}
		return formatted;
	}
}
