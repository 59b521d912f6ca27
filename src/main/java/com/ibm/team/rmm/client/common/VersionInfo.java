package com.ibm.team.rmm.client.common;

import java.util.StringTokenizer;

/**
 * A class that stores an entity's version information. The version information consists of 3 components:
 * <ul>
 * <li>major version</li>
 * <li>minor version</li>
 * <li>service level</li>
 * </ul>
 * <p>
 * The version information may optionally contain a [branch/tag] specifier.
 */

public class VersionInfo implements Comparable<VersionInfo> {

	public int majorPart = 0;
	public int minorPart = 0;
	public int servicePart = 0;
	
	/**
	 * The service level stays 0.
	 */
	public VersionInfo(int major, int minor) {
		majorPart = major;
		minorPart = minor;
	}

	public VersionInfo(int major, int minor, int service) {
		majorPart = major;
		minorPart = minor;
		servicePart = service;
	}


	
	/*
	 * Parse a display version of the form n.n.n [some text] into a VersionInfo object
	 */
	public static VersionInfo from(String sversion) {
		try {
		sversion = sversion.trim();
		int offset = sversion.indexOf(' ');
		if(offset != -1) {
			sversion = sversion.substring(0, offset);
		}
		// Delimiters are returned as tokens, so "1.2" yields 3 tokens and "1.2.3" yields 5.
		// Anything after a space has already been dropped.
		StringTokenizer tokens = new StringTokenizer(sversion, ".", true); //$NON-NLS-1$
		int size = tokens.countTokens();
		if(size < 3) {
			return null; // invalid version digit string
		}
		String major = tokens.nextToken(); // major part
		tokens.nextToken();                // skip token
		String minor = tokens.nextToken(); // minor part
		String service = "0";             // init optional service part for short form //$NON-NLS-1$
		if(size >= 5) {
			tokens.nextToken();            // skip token
			service = tokens.nextToken();  // service part
		}
		return new VersionInfo(Integer.parseInt(major), Integer.parseInt(minor), Integer.parseInt(service));
		} catch (Exception e) {
			return null; // problem parsing version string - be lenient
		}
	}
	
	public int compareTo(VersionInfo other) {
		if(other == null) { // a missing version sorts below any version
			return 1;
		}
		if(majorPart > other.majorPart) {
			return 1;
		} else if (majorPart < other.majorPart) {
			return -1;
		}
		if(minorPart > other.minorPart) {
			return 1;
		} else if (minorPart < other.minorPart) {
			return -1;
		}
		if(servicePart > other.servicePart) {
			return 1;
		} else if (servicePart < other.servicePart) {
			return -1;
		}
		return 0;
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(majorPart);
		buf.append('.');
		buf.append(minorPart);
		// A zero service level is left out, so 1.2.0 prints as "1.2".
		if(servicePart != 0) {
			buf.append('.');
			buf.append(servicePart);
		}
		return buf.toString();
	}

	/**
	 * Checks whether this version lies within the given range, e.g. [1.0,2.0).
	 * A square bracket includes the bound, a round bracket excludes it.
	 */
	public boolean matchesRange(String range) {
		//[0.0,9.9.9)
		char openingBracket = range.charAt(0);
		boolean isLowerIncluded;
		if (openingBracket == '['){
			isLowerIncluded = true;
		}
		else if (openingBracket == '('){
			isLowerIncluded = false;
		}
		else{
			throw new RuntimeException("Cannot parse version range from server.compatibility file.");
		}
		char closingBracket = range.charAt(range.length()-1);
		boolean isHigherIncluded;
		if (closingBracket == ']'){
			isHigherIncluded = true;
		}
		else if (closingBracket == ')'){
			isHigherIncluded = false;
		}
		else{
			throw new RuntimeException("Cannot parse version range from server.compatibility file.");
		}

		// Example: "[1.0,2.0)" accepts 1.0 and 1.9.9 but not 2.0. Spaces after the comma are
		// allowed because from() trims.
		String rangeDigits = range.substring(1, range.length()-1);
		String[] compVersions = rangeDigits.split(",");
		VersionInfo lowerVersion = VersionInfo.from(compVersions[0]);
		VersionInfo higherVersion = VersionInfo.from(compVersions[1]);

		// min, max, or equal
		int lowerThanLowerVersion = this.compareTo(lowerVersion);
		if (isLowerIncluded && lowerThanLowerVersion < 0 || !isLowerIncluded && lowerThanLowerVersion <= 0){
			return false;
		}
		// An unparsable upper bound also makes compareTo return 1, so the range never matches.
		int higherThanHigherVersion = this.compareTo(higherVersion);
		if (isHigherIncluded && higherThanHigherVersion > 0 || !isHigherIncluded && higherThanHigherVersion >= 0){
			return false;
		}
		return true;
	}

}
