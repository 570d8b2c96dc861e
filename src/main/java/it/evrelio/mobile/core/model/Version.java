package it.evrelio.mobile.core.model;

import it.evrelio.mobile.core.service.Utils;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * Compares dotted numeric version strings token by token. Every token must parse as an int, or
 * compareTo throws NumberFormatException.
 */
public class Version implements Serializable, Comparable<String> {

	private static final long serialVersionUID = 2694466109984791680L;
	
	private String version;
	
	public Version(String version) {
		this.version = version;
	}
	
	public boolean lessThan(String otherVersion) {
		return this.compareTo(otherVersion) < 0;
	}
	
	public boolean lessOrEqualTo(String otherVersion) {
		return this.compareTo(otherVersion) <= 0;
	}
	
	/**
	 * This is an overload taking a String, not an override of Object.equals. It compares by
	 * numeric value through compareTo.
	 */
	public boolean equals(String otherVersion) {
		return this.compareTo(otherVersion) == 0;
	}
	
	public boolean greaterOrEqualTo(String otherVersion) {
		return this.compareTo(otherVersion) >= 0;
	}
	
	public boolean greaterThan(String otherVersion) {
		return this.compareTo(otherVersion) > 0;
	}
	
	public boolean isUndefined() {
		return Utils.isEmpty(version);
	}
	
	@Override
	public int compareTo(String otherVersion) {

		int res = 0;
		
		// Identical strings return 0 without parsing. A null version throws here.
		if (!version.equals(otherVersion)) {
		
			StringTokenizer thisVersion = new StringTokenizer(version, ".");
			StringTokenizer otherThisVersion = new StringTokenizer(otherVersion, ".");
			
			// Example: "1.0.1" vs "1.1" gives 1 = 1, then 0 < 1, so -1. If this version runs out
			// first, only the other's next token decides: above zero means less, otherwise equal; the
			// same the other way round.
			while (true) {
				
				// Se e' finita la lista di token locali mi fermo
				if (!thisVersion.hasMoreTokens()) {
					// Se il remoto ha ancora token allora e' "maggiore"
					if (!otherThisVersion.hasMoreTokens())
						break; // E' uguale
					else
						if (Integer.parseInt(otherThisVersion.nextToken()) > 0)
							res = -1; // E' minore
					break;
				}
				else {
					// Finiti token remoti ma non locali -> Il remoto e' minore se il token locale non e' zero
					if (!otherThisVersion.hasMoreTokens()) {
						if (Integer.parseInt(thisVersion.nextToken()) > 0)
							res = 1;
						break;
					}
				}
				
				// Token standard
				int thisToken = Integer.parseInt(thisVersion.nextToken());
				int otherToken = Integer.parseInt(otherThisVersion.nextToken());
				
				if (thisToken < otherToken) {
					res = -1;
					break;
				}
				else
					if (thisToken > otherToken) {
						res = 1;
						break;
					}
			}
		}
		
		return res;
	}
	
	private static String outputComparison(String thisVersion, String otherVersion) {
		
		Version version = new Version(thisVersion);
		String c = "";
		// compareTo only returns -1, 0 or 1, so these cases cover every result.
		switch(version.compareTo(otherVersion)) {
			case -1:
				c = "less than";
				break;
			case 1:
				c = "greater than";
				break;
			case 0:
				c = "equal to";
				break;
		}
		return thisVersion + " " + c  + " " + otherVersion;
	}
	
	@Override
	public String toString() {
		return version;
	}
	
	public static void main(String[] args) {
		System.out.println(outputComparison("1.0", "1.0"));
		System.out.println(outputComparison("1.0", "2.0"));
		System.out.println(outputComparison("1.0", "1.1"));
		System.out.println(outputComparison("1.0.1", "1.0"));
		System.out.println(outputComparison("1.0.1", "1.1"));
		System.out.println(outputComparison("2.0", "1.0"));
		System.out.println(outputComparison("1.1", "1.0"));
		System.out.println(outputComparison("1.0", "1.0.1"));
		System.out.println(outputComparison("1.1", "1.0.1"));
	}
	
}
