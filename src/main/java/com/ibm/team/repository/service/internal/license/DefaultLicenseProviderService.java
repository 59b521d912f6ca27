/*
 * Reads the default license ids from the "default.licenseid.list" configuration property and
 * allows at most one of them to serve as the single default. The value is either one bare id or a
 * bracketed, comma-separated list. createDefaultLicenseIdsString writes the list form, and
 * parseDefaultLicenseIdsString reads it back.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.license.jts.IInternalDefaultLicenseProviderService;
import com.ibm.team.repository.service.internal.license.nls.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implementation of the {@link IInternalDefaultLicenseProviderService} service.
 *
 * @see IInternalDefaultLicenseProviderService for service documentation.
 */
public class DefaultLicenseProviderService extends AbstractService implements IInternalDefaultLicenseProviderService {

	
	static final String PROPERTY_DEFAULT_LICENSEID_LIST = "default.licenseid.list";
	public static final String DELIMITER = ",";
	public static final String OPEN_BRACKET = "[";
	public static final String CLOSE_BRACKET = "]";

	@Override
	public String getDefaultLicenseId() throws TeamRepositoryException {
		String[] ids = getDefaultLicenseIds();

		// If multiple licenses are default throw error.
		if (ids.length == 0) {
			return null;
		} else if (ids.length == 1) {
			return ids[0];
		}

		throw new TeamRepositoryException(Messages.getClientString("DefaultLicenseProviderService.MultipleDefaultLicenses")); //$NON-NLS-1$
	}

	@Override
	public String[] getDefaultLicenseIds() throws TeamRepositoryException {
		List<String> defaultIds = parseDefaultLicenseIdsString(getDefaultLicenseId(PROPERTY_DEFAULT_LICENSEID_LIST));

		String[] defaultLicenseIds = defaultIds.toArray(new String[0]);
		if (isNotNullAndNotEmpty(defaultLicenseIds)) {
			return defaultLicenseIds;
		}

		return new String[0];
	}

	 /**
	  * A value that starts with "[" and ends with "]" is split on commas and each part is trimmed,
	  * so "[a, b]" gives [a, b]. Anything else becomes one trimmed id, so "a " gives [a] and "[a"
	  * gives ["[a"]. The bracket test runs on the untrimmed string, so " [a]" counts as a single
	  * id. Lists from Arrays.asList are fixed-size.
	  */
	 static List<String> parseDefaultLicenseIdsString(String licenseIdsString) {
		String[] ids = null;
		boolean defaultLicensesExist = licenseIdsString != null && !licenseIdsString.trim().isEmpty() ? true : false;
		if (defaultLicensesExist) {
			boolean licenseStringIsAList = licenseIdsString.startsWith(OPEN_BRACKET) && licenseIdsString.endsWith(CLOSE_BRACKET) ? true : false;
			if (licenseStringIsAList) {
				String stringWithoutBrackets = licenseIdsString.substring(1, licenseIdsString.length() - 1);
				return Arrays.asList(trimStrings(stringWithoutBrackets.split(DELIMITER)));
			} else {
				ids = new String[] {licenseIdsString.trim()};
				return Arrays.asList(ids);
			}
		} else {
			return new ArrayList<String>();
		}
	}

	private static String[] trimStrings(String[] separatedStrings) {
		for (int i = 0; i < separatedStrings.length; i++) {
			separatedStrings[i] = separatedStrings[i].trim();
		}
		return separatedStrings;
	}

	/**
	 * Joins ids with commas inside brackets: ("a","b") gives "[a,b]" and a single "a" gives "[a]".
	 * Null or no ids give "".
	 */
	static String createDefaultLicenseIdsString(String... licenseIds) {
		if ((licenseIds != null) && (licenseIds.length > 0)) {
			String idsString = null;
			for (String id: licenseIds) {
				if (idsString == null) {
					idsString = id;
				} else {
					idsString = String.format("%s%s%s", idsString, DELIMITER, id);
				}
			}

			return String.format("%s%s%s", OPEN_BRACKET, idsString, CLOSE_BRACKET);

		}

		return ""; //$NON-NLS-1$
	}

	/**
	 * Trims the configured value and maps an all-blank one to null, so later code sees either null
	 * or a non-empty string.
	 */
	private String getDefaultLicenseId(String prop) {
		String defaultLicenseId = getStringConfigProperty(prop);
		if (defaultLicenseId != null) {
			defaultLicenseId = defaultLicenseId.trim();
			if (defaultLicenseId.isEmpty()) {
				defaultLicenseId = null;
			}

		}
		return defaultLicenseId;
	}

	private boolean isNotNullAndNotEmpty(String[] in) {
		// Only the first element is examined; blank entries after it pass.
		if (in == null || in.length == 0 || in[0] == null || in[0].trim().isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

}
