package com.ibm.team.repository.service.compatibility.internal;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.compatibility.util.nls.Messages;
import com.ibm.team.repository.service.productregistry.ProductRegistry;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 * Checks the JTS version against the required JTS versions from the ProductRegistry configuration.
 */
public class JtsVersionCheckInternal {

	/**
	 * Read through Boolean.getBoolean, so only a JVM system property equal to "true" disables the
	 * check; the method then always returns null.
	 */
	private static final String DISABLE_VERSION_CHECK_PROPERTY_NAME = "com.ibm.team.jfs.app.disableJtsVersionCheck"; //$NON-NLS-1$

	/**
	 * The test parameters override ProductRegistry values. A blank test app version falls back to
	 * the registry, but only a null required string does; an empty one is kept and handled as
	 * unknown. Returns null when compatible or undecidable.
	 */
	public static String checkValidJtsVersion(String jtsVersionString, String testApplicationVersionString, String testRequiredJtsVersionsString) {
		if (Boolean.getBoolean(DISABLE_VERSION_CHECK_PROPERTY_NAME)) {
			return null;
		}

		Version appVersion = null;
		Version jtsVersion = null;

		// A blank or "!UNKNOWN!" JTS version is checked as 3.0.0 instead of being rejected.
		if (jtsVersionString == null || jtsVersionString.trim().length() == 0 || jtsVersionString.trim().equals("!UNKNOWN!")) { //$NON-NLS-1$
			jtsVersionString = "3.0.0";	//$NON-NLS-1$
		}
		jtsVersion = ProductRegistry.getVersion(jtsVersionString.trim());

		String appVersionString = testApplicationVersionString;	
		if (appVersionString == null || appVersionString.trim().length() == 0) {
			appVersionString = ProductRegistry.getApplicationVersion();
		}
		if (appVersionString != null && appVersionString.trim().length() != 0 && !appVersionString.trim().equals("!UNKNOWN!")) { //$NON-NLS-1$
			appVersion = ProductRegistry.getVersion(appVersionString.trim());
		}

		String requiredJtsVersionsString = testRequiredJtsVersionsString;
		if (requiredJtsVersionsString == null) {
			requiredJtsVersionsString = ProductRegistry.getRequiredJtsVersions();
		}

		// If no required range is configured but we have an app version, require exactly the app version
		if (requiredJtsVersionsString == null || requiredJtsVersionsString.trim().length() == 0 || requiredJtsVersionsString.trim().equals("!UNKNOWN!")) { //$NON-NLS-1$
			if (appVersion == null) {
				// nothing is known so we don't know if the JTS version is valid or not
				return null;
			}
			// For example, app 6.0.2 yields "[6.0.2,6.0.2]", so only that exact JTS version
			// passes.
			requiredJtsVersionsString = String.format("[%s,%s]", appVersion.toString(), appVersion.toString());	//$NON-NLS-1$
		}

		// TODO: is it really valid to replace missing pieces of the requiredJtsVersions string by default?
		// If the string has something, then maybe we should use it as-is.  It is ultimately a configured value
		// which probably would fail the "compare" anyway
		if (appVersion == null) {
			// Without an app version, a range with an empty bound throws IllegalStateException
			// from the getters below.
			requiredJtsVersionsString = addSubstitutionsIfNeeded(requiredJtsVersionsString, null);
		} else {
			requiredJtsVersionsString = addSubstitutionsIfNeeded(requiredJtsVersionsString, appVersion.toString());
		}

		// parse the versions
		VersionRange requiredJtsVersionRange = new VersionRange(requiredJtsVersionsString);

		// do the comparison
		if (!requiredJtsVersionRange.isIncluded(jtsVersion)) {
			return NLS.bind(Messages.getClientString("JtsVersionCheck.IncompatibleJtsVersion"), jtsVersion, new Object[] { //$NON-NLS-1$
					requiredJtsVersionsString });
		}
		return null;
	}

	/**
	 * Gets the standard OSGI VersionRange string for the required JTS version and substitutes the app version for a missing min or max value.
	 * @param requiredJtsVersionsString
	 * @param appVersionString
	 * @return the version range string with the substitutions applied
	 */
	private static String addSubstitutionsIfNeeded(String requiredJtsVersionsString, String appVersionString) {
		// The first and last characters are kept as the brackets. For example, "[,7.0)" with app
		// 6.0.2 becomes "[6.0.2,7.0)". The string must contain a comma, otherwise index 1 of the
		// split is out of range.
		char minBracket = requiredJtsVersionsString.charAt(0);
		char maxBracket = requiredJtsVersionsString.charAt(requiredJtsVersionsString.length() - 1);

		String minVersion = JtsVersionCheckInternal.getMinRequiredJtsVersionString(requiredJtsVersionsString, appVersionString);
		String maxVersion = JtsVersionCheckInternal.getMaxRequiredJtsVersionString(requiredJtsVersionsString, appVersionString);

		String newRequiredJTSVersionString = String.format("%s%s,%s%s", minBracket, minVersion, maxVersion, maxBracket);
		return newRequiredJTSVersionString;
	}

	/**
	 * Take the given string and find the minimum JTS version.
	 * @param requiredJTSVersionString a valid OSGI VersionRange string
	 * @param appVersionString
	 * @return the minimum JTS version
	 * @throws IllegalStateException if the required version is blank and no application version exists
	 */
	private static String getMinRequiredJtsVersionString(String requiredJTSVersionString, String appVersionString) {
		// For "[1.0,2.0)", the pieces are "[1.0" and "2.0)", and the minimum is "1.0".
		String[] splitVersion = requiredJTSVersionString.split(","); //$NON-NLS-1$
		
		// remove "[" or "(" from the first part
		String minVersion = splitVersion[0].substring(1);
		
		// empty string means that the app version is the default for the min and the max
		if (minVersion.trim().isEmpty()) {
			if (appVersionString != null) {
				return appVersionString;
			}
			
			// the caller doesn't know if the application supports this JTS version or none, so we need to throw an error and let them figure it out
			throw new IllegalStateException(String.format("The requiredJtsVersionsString '%s' requires an app version to determine but no app version was found.", requiredJTSVersionString));
		}

		return minVersion;
	}
	
	/**
	 * Take the given string and find the maximum JTS version.
	 * @param requiredJtsVersionsString a valid OSGI VersionRange string
	 * @param appVersionString
	 * @return the maximum JTS version
	 * @throws IllegalStateException if required version is blank and no application version exists
	 */
	private static String getMaxRequiredJtsVersionString(String requiredJtsVersionsString, String appVersionString) {
		// For "[1.0,2.0)", dropping the last character of "2.0)" gives the maximum "2.0".
		String[] splitVersion = requiredJtsVersionsString.split(","); //$NON-NLS-1$
		
		// remove ")" or "]" from the last part
		String maxVersion = splitVersion[1].substring(0,splitVersion[1].length() - 1);
		
		// empty string means that the app version is the default for the min and the max
		if (maxVersion.trim().isEmpty()) {
			if (appVersionString != null) {
				return appVersionString;
			}
			
			// the caller doesn't know if the application supports this JTS version or none, so we need to throw an error and let them figure it out
			throw new IllegalStateException(String.format("The requiredJtsVersionsString '%s' requires an app version to determine but no app version was found.", requiredJtsVersionsString) );
		}
		
		return maxVersion;		
	}
}
