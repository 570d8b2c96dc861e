/*
 * Leveled logging contract: each call takes a tag and message parts and returns an int.
 */
package it.evrelio.core.util;

public interface LogSink
{
	public int debug(Object tag, Object... message);
	public int info(Object tag, Object... message);
	public int warn(Object tag, Object... message);
    public int error(Object tag, Object... message);
	
}
