package it.evrelio.mobile.core.service;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Utility class
 */
public class Utils
{
    /**
     * Default separator for split and join. StringTokenizer treats every character of a separator
     * as a delimiter.
     */
    private static final String ARRAY_SEPARATOR = "|";

    /**
     * Used only to decide whether daylight saving time applies.
     */
    private static final TimeZone timeZone = TimeZone.getTimeZone("Europe/Rome");

    /**
     * Neither format sets a time zone, so both use the default zone. The Z is matched as literal
     * text, not read as an offset.
     */
    private static final DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Check if a String variable is <code>null</code> or has no data
     *
     * @param str variable to check
     * @return true if the string is <code>null</code> or has no data
     */
    public static boolean isEmpty(String str)
    {
        // Whitespace-only strings count as empty.
        return str == null || str.trim().length() == 0;
    }

    /**
     * Check if a String variable is no <code>null</code> and has data
     *
     * @param str variable to check
     * @return true if the string is not <code>null</code> and has data
     */
    public static boolean isNotEmpty(String str)
    {
        return !isEmpty(str);
    }

    /**
     * Convert a flag to a String
     *
     * @param flag flag value
     * @return string representation of the flag, or <code>null</code> if not set
     */
    public static String toFlag(Boolean flag)
    {
        // The output round-trips through parseBoolean.
        return flag == null ? null : flag ? "1" : "0";
    }

    /**
     * Parse string variable into a {@link Boolean} object
     *
     * @param str <code>String</code> to parse
     * @return flag value, or <code>null</code> if unable to convert
     */
    public static Boolean parseBoolean(String str)
    {
        Boolean value = null;

        if (!isEmpty(str))
        {
            str = str.trim();

            // Matching ignores case. Any other text, such as "maybe", leaves the result null.
            if (str.equalsIgnoreCase("true") || str.equalsIgnoreCase("yes") || str.equalsIgnoreCase("1"))
                value = true;
            else if (str.equalsIgnoreCase("false") || str.equalsIgnoreCase("no") || str.equalsIgnoreCase("0"))
                value = false;
        }

        return value;
    }

    /**
     * Parse string into an {@link Integer} value
     *
     * @param str <code>String</code> object to parse
     * @return parsed value, or <code>null</code> if unable to convert
     */
    public static Integer parseInt(String str)
    {
        Integer value = null;

        if (!isEmpty(str))
            try
            {
                // Out-of-range input such as "3000000000" also yields null.
                value = Integer.parseInt(str.trim());
            }
            catch (NumberFormatException e)
            {
                // Nothing to be done
            }

        return value;
    }

    /**
     * Parse string into a {@link Float} value
     *
     * @param str <code>String</code> object to parse
     * @return parsed value, or <code>null</code> if unable to convert
     */
    public static Float parseFloat(String str)
    {
        Float value = null;

        if (!isEmpty(str))
            try
            {
                value = Float.parseFloat(str.trim());
            }
            catch (NumberFormatException e)
            {
                // Nothing to be done
            }

        return value;
    }

    /**
     * Convert string representation of date to {@link Date} object
     * <br>
     * Represents the shortcut for {@link #toDate(String, boolean)}(String) with local parameter
     *
     * @param str date string
     * @return generated date
     * @see #toDate(String, boolean)
     */
    public static Date toDate(String str)
    {
        return toDate(str, true);
    }

    /**
     * Convert string representation of date to {@link Date} object
     * <br>
     * String is assumed to be in UTC timezone<br>
     * Causes the date to display in the current (local) timezone
     *
     * @param str  date string
     * @param local flag indicates if date must be set to local timezone
     * @return generated date
     */
    public static Date toDate(String str, boolean local)
    {
        Date date;

        try
        {
            // The full timestamp pattern is tried first. If that fails, the date-only pattern is
            // tried, which gives midnight.
            date = dateTimeFormat.parse(str);
        }
        catch (ParseException e)
        {
            try
            {
                date = dateFormat.parse(str);
            }
            catch (ParseException e1)
            {
                // Text matching neither pattern gives null.
                return null;
            }
        }

        return local ? toLocal(date) : date;
    }

    /**
     * Convert {@link Date} object into its string representation
     * <br>
     * Represents the shortcut for {@link #parseDate(java.util.Date, boolean)(Date)} with UTC parameter
     *
     * @param date date object
     * @return string reperesentation of the date
     * @see #parseDate(java.util.Date, boolean)
     */
    public static String parseDate(Date date)
    {
        return parseDate(date, true);
    }

    /**
     * Convert {@link Date} object into its string representation
     * <br>
     * String will be generated for UTC timezone
     *
     * @param date date object
     * @param utc  flag indicates if date must be converted to UTC
     * @return string representation of the date
     */
    public static String parseDate(Date date, boolean utc)
    {
        // Both branches use the timestamp pattern, so the output always ends in a literal Z.
        return utc ? dateTimeFormat.format(toUTC(date)) : dateTimeFormat.format(date);
    }

    /**
     * Sets a date to the beginning of the day (00:00:00)
     *
     * @param date date to set
     * @return same date, set to beginning of day
     */
    public static Date toStartOfDay(Date date)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Truncation happens in the default time zone of the device.
        return calendar.getTime();
    }

    /**
     * Sets a date to the end of the day (23:59:59)
     *
     * @param date date to set
     * @return same date, set to end of day
     */
    public static Date toEndOfDay(Date date)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        // Milliseconds are zeroed, so instants inside the final second fall after this value.
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Convert date and time in local timezone into UTC
     *
     * @param date date to convert
     * @return original date adjusted for UTC
     */
    public static Date toUTC(Date date)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Only whole hours are shifted, because integer division drops any fraction. For example,
        // a 5h30 offset moves the time by 5 hours.
        calendar.add(Calendar.HOUR_OF_DAY, -(calendar.get(Calendar.ZONE_OFFSET) / (60 * 60 * 1000)));

        // Now check if we are on Daylight Saving Time and adjust
        boolean dst = timeZone.inDaylightTime(date);

        // The DST offset is applied only when the date falls in daylight time in Europe/Rome.
        if (dst)
            calendar.add(Calendar.HOUR_OF_DAY, -(calendar.get(Calendar.DST_OFFSET) / (60 * 60 * 1000)));

        return calendar.getTime();
    }

    /**
     * Convert date and time in UTC into local timezone
     *
     * @param date date to convert
     * @return original date adjusted for local timezone
     */
    public static Date toLocal(Date date)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The int cast truncates the offset to whole hours. For example, 3600000 ms gives +1 hour.
        calendar.add(Calendar.HOUR_OF_DAY, (int) (calendar.get(Calendar.ZONE_OFFSET) / (float) (60 * 60 * 1000)));

        // Now check if we are on Daylight Saving Time and adjust
        boolean dst = timeZone.inDaylightTime(calendar.getTime());

        // Here DST is judged for the already shifted instant, in Europe/Rome.
        if (dst)
            calendar.add(Calendar.HOUR_OF_DAY, (int) (calendar.get(Calendar.DST_OFFSET) / (float) (60 * 60 * 1000)));

        return calendar.getTime();
    }

    /**
     * Check if the two dates have the same day assigned
     *
     * @param d1 first date
     * @param d2 second date
     * @return <code>true</code> if dates have the same day assigned
     */
    public static boolean areSameDay(Date d1, Date d2)
    {
        // Both dates are truncated in the default time zone, so the result depends on the device
        // zone.
        return toStartOfDay(d1).compareTo(toStartOfDay(d2)) == 0;
    }

    /**
     * Calculate integer difference between two dates
     *
     * @param d1 first date
     * @param d2 second date
     * @return minutes between the two dates
     */
    public static long getMinutesBetween(Date d1, Date d2)
    {
        long t1 = d1.getTime();
        long t2 = d2.getTime();
        // Argument order does not matter. The result is rounded down, so 119 seconds gives 1.
        long delta = Math.abs(t2 - t1);
        delta /= 60 * 1000;
        return delta;
    }

    /**
     * Format generic distance to string
     *
     * @param distance distance in meter
     * @param accuracy accuracy level
     * @return formatted distance
     */
    public static String formatDistance(Integer distance, Integer accuracy)
    {
        // An accuracy of 3 or more, or no distance, yields "ND". A null accuracy is ignored.
        if ((accuracy != null && accuracy >= 3) || distance == null)
            return "ND";
        if (distance >= 1000)
            return new DecimalFormat("##.#").format(Math.floor(distance / 100) / 10) + " km";

        return distance + " m";
    }

    /**
     * Get formatted address
     *
     * @param city       city name
     * @param typeRoad   road type (null for none)
     * @param nameRoad   road name
     * @param typeNumber number type (null for none)
     * @return formatted address
     */
    public static String formatAddress(String city, String typeRoad, String nameRoad, String typeNumber)
    {
        String road = nameRoad;

        // Parts are wrapped from the inside out. For example, "A", "Via", "B", "7" gives "A, Via B
        // (7)".
        if (typeNumber != null)
            road = road + " (" + typeNumber + ")";

        if (typeRoad != null)
            road = typeRoad + " " + road;

        if (city != null)
            road = city + ", " + road;

        return road;
    }

    /**
     * Generates formatted representation of a percentage, including the '%' symbol
     *
     * @param percentage percentage value, where 0 &le; percentage &le; 1
     * @return percentage value as string, including the '%' symbol
     */
    public static String formatPercentage(Float percentage)
    {
        // Rounded to a whole percent, so 0.456 gives "46%".
        return new DecimalFormat("##.#").format(Math.round(percentage * 100.0F)) + "%";
    }

    /**
     * Generates formatted representation of a money value,
     * genrating an integer value if decimal digits are zero,
     * or a decimal value with 2 decimal digits
     *
     * @param amount amount to format as currency
     * @return amount value formatted as currency with the '€' symbol
     */
    public static String formatCurrency(Float amount)
    {
        // Whole amounts print without decimals, so 12.0 gives "€12". Otherwise up to two decimals
        // are kept, with trailing zeros dropped, so 12.5 gives "€12.5".
        String price = new DecimalFormat("##").format(amount);

        if (amount - Math.floor(amount) > 0)
            price = new DecimalFormat("##.##").format(amount);

        return "€" + price;
    }

    /**
     * Truncate String object and adjust with '...'<br>
     * after end of new string
     *
     * @param str     initial string
     * @param maxSize max size of the new string
     * @return truncated string
     */
    public static String truncate(String str, int maxSize)
    {
        if (maxSize < str.length())
        {
            // Keeps maxSize - 1 characters plus one ellipsis character, so the result is at most
            // maxSize long. When truncating, maxSize must be at least 1.
            return str.substring(0, maxSize - 1).trim() + '\u2026';
        }
        return str;
    }

    /**
     * Check if a collection is <code>null</code> or empty
     *
     * @param list collection to check for emptiness
     * @return <code>true</code> if collection if empty
     */
    public static boolean isEmpty(List<?> list)
    {
        return list == null || list.isEmpty();
    }

    /**
     * Check if a collection has elements
     *
     * @param list collection to check for emptiness
     * @return <code>true</code> if collection has elements
     */
    public static boolean isNotEmpty(List<?> list)
    {
        return !isEmpty(list);
    }

    /**
     * Check if a collection is <code>null</code> or empty
     *
     * @param map collection to check for emptiness
     * @return <code>true</code> if collection if empty
     */
    public static boolean isEmpty(Map<?, ?> map)
    {
        return map == null || map.isEmpty();
    }

    /**
     * Check if a collection has elements
     *
     * @param map collection to check for emptiness
     * @return <code>true</code> if collection has elements
     */
    public static boolean isNotEmpty(Map<?, ?> map)
    {
        return !isEmpty(map);
    }

    /**
     * Check if a collection is <code>null</code> or empty
     *
     * @param object object to check for emptiness
     * @return <code>true</code> if collection if empty
     */
    @SuppressWarnings("unchecked")
    public static boolean isEmpty(Object object)
    {
        // Only String and ArrayList are inspected. Any other non-null object, including other
        // collection types, counts as non-empty.
        return object == null || object instanceof String && isEmpty((String) object) || object instanceof ArrayList && isEmpty((ArrayList<String>) object);
    }

    /**
     * Check if a collection has elements
     *
     * @param object object to check for emptiness
     * @return <code>true</code> if object has data
     */
    public static boolean isNotEmpty(Object object)
    {
        return !isEmpty(object);
    }

    /**
     * Split String object to ArrayList
     *
     * @param str <code>String</code> object
     * @return <code>ArrayList</code> object
     */
    public static ArrayList<String> split(String str)
    {
        return split(str, ARRAY_SEPARATOR);
    }

    /**
     * Split String object to ArrayList
     *
     * @param str       <code>String</code> object
     * @param separator array separator
     * @return <code>ArrayList</code> object
     */
    public static ArrayList<String> split(String str, String separator)
    {
        // Empty tokens are skipped, so "a||b" gives [a, b] and an empty string gives an empty
        // list.
        StringTokenizer tokenizer = new StringTokenizer(str, separator);
        ArrayList<String> array = new ArrayList<String>();

        while (tokenizer.hasMoreTokens())
            array.add(tokenizer.nextToken());

        return array;
    }

    /**
     * Join an {@link ArrayList} into a concatenated String
     *
     * @param array ArrayList of String objects
     * @return join representation of ArrayList elements
     */
    public static String join(ArrayList<String> array)
    {
        return join(array, ARRAY_SEPARATOR);
    }

    /**
     * Join an {@link ArrayList} into a concatenated String
     *
     * @param array     ArrayList of String objects
     * @param separator array separator
     * @return join representation of ArrayList elements
     */
    public static String join(ArrayList<String> array, String separator)
    {
        String str = "";

        // Each element gets the separator as a prefix, and the leading one is stripped below. For
        // example, [a, b] builds "|a|b" and returns "a|b".
        for (String elm : array)
            str += separator + elm;

        // An empty list has no leading separator to strip
        if (str.isEmpty())
            return str;

        return str.substring(separator.length());
    }

    /**
     * Adjust text url, adding http:// schema if missing
     *
     * @param url url to adjust
     * @return adjusted url
     */
    public static String adjustUrl(String url)
    {
        if (!url.matches("^(https?|ftp)://.*$"))
            url = "http://" + url;

        return url;
    }
}
