/*
 * Wraps a device name string and answers membership checks against it. Names are compared
 * case-insensitively by prefix, and three family names (apple, windowsphone, symbian) expand to
 * several concrete names.
 */
package it.evrelio.mobile.core.model;

import it.evrelio.mobile.core.service.Utils;

import java.io.Serializable;

public class Device implements Serializable {
	
	private static final long serialVersionUID = -4502588523281140649L;

	/**
	 * Set only by the constructor; is and toString read it, and is throws NullPointerException
	 * when it is null.
	 */
	private String name;

	public static final String UNKNOWN = "unknown";

	public static final String BROWSING_BASE = "base";
	public static final String BROWSING_EVO = "evo";

	public static final String WEBAPP = "webapp";
	public static final String SAMSUNGTV = "samsungtv";
	public static final String GOOGLE_GLASS = "googleglass";

	public static final String WINDOWS = "windows";

	public static final String APPLE = "apple";
	public static final String IPAD = "iPad";
	/**
	 * Generation names extend the base with "+", so "iPad+1G" still starts with "ipad" and is
	 * matched by is(IPAD).
	 */
	public static final String IPAD_1G = IPAD + "+1G";
	public static final String IPAD_2G = IPAD + "+2G";
	public static final String IPHONE = "iPhone";
	public static final String IPHONE_2G = IPHONE + "+2G";
	public static final String IPHONE_3G = IPHONE + "+3G";
	public static final String IPHONE_3GS = IPHONE + "+3GS";
	public static final String IPHONE_4G = IPHONE + "+4G";
	public static final String IPOD = "iPod";
	public static final String IPOD_TOUCH = IPOD + "+touch";
	public static final String IPOD_TOUCH_1G = IPOD_TOUCH + "+1G";
	public static final String IPOD_TOUCH_2G = IPOD_TOUCH + "+2G";
	public static final String IPOD_TOUCH_3G = IPOD_TOUCH + "+3G";
	public static final String IPOD_TOUCH_4G = IPOD_TOUCH + "+4G";
	public static final String IOS = "iOS";
	public static final String IOS_SIMULATOR = IOS + "+Simulator";
	public static final String IOS_UNKNOWN = IOS + "+Unknown";

	public static final String WINDOWS_PHONE = "windowsphone";
	public static final String WINDOWS_PHONE_SEVEN = "wp7";

	public static final String BLACKBERRY = "blackberry";
	public static final String BB10 = "bb10";

	public static final String ANDROID = "android";

	public static final String SYMBIAN = "symbian";
	public static final String QT_SYM3 = "qt-sym3";
	public static final String QT_S605TH = "qt-s605th";

	public static final String BADA_WQVGA = "bada-wqvga";
	public static final String BADA_WVGA = "bada-wvga";

	public Device(String name) {
		this.name = name;
	}

	/**
	 * Example: for the name "iPhone+3G", is("iphone") is true by prefix and is("apple") is true
	 * through is(IPHONE). The apple group also accepts a name starting with "unknown".
	 * Windowsphone needs the exact name or a "wp7" prefix. Symbian accepts only the qt-sym3 or
	 * qt-s605th prefixes, not a name that is itself "symbian".
	 */
	public boolean is(String name) {
		if (name.toLowerCase().equals(APPLE))
			return is(IPHONE) || is(IPAD) || is(IPOD) || is(IOS) || is(UNKNOWN);
		if (name.toLowerCase().equals(WINDOWS_PHONE))
			return this.name.toLowerCase().equals(WINDOWS_PHONE) || is(WINDOWS_PHONE_SEVEN);
		if (name.toLowerCase().equals(SYMBIAN))
			return is(QT_SYM3) || is(QT_S605TH);
		// Any other argument is a prefix test, so is(WINDOWS) also holds for a name starting with
		// "windowsphone".
		return this.name.toLowerCase().startsWith(name.toLowerCase());
	}

	/**
	 * Delegates the emptiness rule for the name to Utils.isEmpty.
	 */
	public boolean isUndefined() {
		return Utils.isEmpty(name);
	}

	@Override
	public String toString() {
		return this.name;
	}

}
