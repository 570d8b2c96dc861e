package it.evrelio.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * Utility functions for Strings and Objects.
 *
 * 
 */
public final class StringUtils {
    

    /**
     * Utility code to join several elements of a collection as a single String
     * separated by a specified separator. Blank elements after the first one are skipped.
     *
     * @param separator a separator
     * @param elements  a data collection
     * @return a String
     */
    public static <T> String join(String separator, Collection<T> elements) {
        String joined;
        // A null or empty collection yields "".
        if (elements == null || elements.isEmpty()) {
            joined = "";
        } else {
            Iterator<T> e = elements.iterator();
            // The first element is always kept, even if it is blank (null becomes ""), but later
            // blank elements are dropped along with their separator. For example, join(",", "",
            // "a", " ", "b") gives ",a,b".
            StringBuilder sb = new StringBuilder(asString(e.next()));
            while (e.hasNext()) {
                T t = e.next();
                if (isNotBlank(t)) {
                    sb.append(separator).append(asString(t));
                }
            }
            joined = sb.toString();
        }
        return joined;
    }
    
    /**
     * Varargs form of join; with no elements it yields "".
     */
    public static <T> String join(String separator, T... elements) {
    	return join(separator, Arrays.asList(elements));
    }

    /**
     * Obtain the String content of an InputStream. The input stream is not closed upon return from this function.
     * @param in the input stream to read text from
     * @return a String object containing the stream
     */
    public static String readStream(InputStream in) {
        StringWriter out = new StringWriter();
        // Always decodes as UTF-8, whatever the platform default charset is.
        copy(new InputStreamReader(in, Charset.forName("utf-8")), out);
        return out.toString();
    }

    /**
     * Obtain the String content of a Reader. The Reader is not closed upon return from this function.
     * @param in the Reader to read text from
     * @return a String object containing the stream
     */
    public static String readText(Reader in) {
        StringWriter out = new StringWriter();
        copy(in, out);
        return out.toString();
    }

    /**
     * Copy character data from a {@link Reader} to a {@link Writer}. Neither stream is closed upon return from this method.
     * @param in the Reader for input text data
     * @param out the Writer for output text data
     * @return Number of characters copied as an int. If the number of characters is larger than {@link Integer#MAX_VALUE},
     * then -1 is returned. Note streams larger then 2^32 characters are likely to take a very long time to copy.
     */
    public static int copy(Reader in, Writer out) {
        long count = copyLong(in, out);
        // Counts above Integer.MAX_VALUE are reported as -1 rather than truncated.
        return count > Integer.MAX_VALUE ? -1 : (int) count;
    }

    /**
     * Copy character data from a {@link Reader} to a {@link Writer}. Neither stream is closed upon return from this method.
     * @param in the Reader for input text data
     * @param out the Writer for output text data
     * @return Number of characters copied as a long
     * @throws RuntimeException wrapping the IOException if reading from the source or writing to the destination fails
     */
    public static long copyLong(Reader in, Writer out) {
        long count = 0;
        try {
            // Copies in 4096-char chunks until read returns -1.
            final char[] chars = new char[1024 * 4];
            int charsRead;
            while (-1 != (charsRead = in.read(chars))) {
                out.write(chars, 0, charsRead);
                count += charsRead;
            }
        } catch (IOException e) {
            // The IOException is rethrown unchecked, so callers need no throws clause.
            throw new RuntimeException(e);
        }
        return count;
    }
    
    /**
     * Returns the String equivalent of the specified object,
     * or an empty String if the object is <code>null</code>.
     *
     * @param text any nullable object
     * @return a String representation, non null
     */
    public static String asString(Object text) {
        return asString(text, "");
    }

    /**
     * Returns the String equivalent of the input object, or the given default if it is null.
     *
     * @param o       any nullable object
     * @param orElse  the alternate value to return if the passed object is null
     */
    public static String asString(Object o, String orElse) {
    	String value = orElse;
        if (o != null) {
        	// Streams and readers are read to the end when turned into text. Arrays and
        	// collections are joined with ", ", and blank elements after the first are dropped.
        	if (o instanceof InputStream) {
        		value = StringUtils.readStream((InputStream) o);
        	} else if (o instanceof Reader) {
        		value = StringUtils.readText((Reader) o);
        	} else if (o instanceof Object[]) {
        		value = join(", ", (Object[]) o);
        	} else if (o instanceof Collection) {
        		value = join(", ", (Collection<?>) o);
        	} else {
        		value = o.toString();
        	}
        	
        }
        return value;
    }
    
    /**
     * Just tells if the passed text is blank.
     * @param text the object to test
     * @return true or false
     */
    public static boolean isNotBlank(Object text) {
    	// Null and whitespace-only values count as blank. A stream or reader passed here gets
    	// consumed.
    	return asString(text).trim().length() != 0;
    }
    
}
