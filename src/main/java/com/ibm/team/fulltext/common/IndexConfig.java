package com.ibm.team.fulltext.common;

import com.ibm.team.repository.common.util.NLS;

import java.io.File;
import java.net.URL;
import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

// Helper class to allow configuration of Fulltext Index location
public class IndexConfig {

	private static Log LOGGER = LogFactory.getLog(IndexConfig.class);

	// Test property: when set, the default path is treated as having files in it,
	// so it is used instead of the expected path.
	public static final String TEST_PROPERTY_DEFAULT_PATH_HAS_FILES = IndexConfig.class.getName()
			+ ".testProp.defaultPathHasFiles"; //$NON-NLS-1$

	// the name of the index used by all data types stored in a single index
	public static final String FULLTEXT_INDEX_NAME = "fulltext_index"; //$NON-NLS-1$

	private static boolean useMultipleIndexes = true;

	public static final int OPTIMIZE_INTERVAL = 5 * 60;
	public static final int MAX_TOKENS_PER_FIELD = 100000;
	/**
	 * Also the upper bound of the LengthFilter applied to every analyzer field, so longer tokens
	 * are dropped from the index.
	 */
	public static final int MAX_TOKEN_LENGTH = 30000;

	// The base location for Fulltext indices
	private static String fgIndexLocation = null;

	private static final String FILE_SEPARATOR = System.getProperty("file.separator"); //$NON-NLS-1$
	private static final char FILE_SEPARATOR_ESCAPE_CHAR = '_';

	private static String locationDiagnosticMessage = null;
	private static int locationProblemFlag = 0;
	private static final int CUSTOM_LOCATION_PROBLEM_BIT = 0x1;
	private static final int MULTIPLE_FOLDERS_EXIST_BIT = 0x2;
	private static final int CUSTOM_AT_HOME_LOCATION_PROBLEM_BIT = 0x4;

	/**
	 * Set the base location for Fulltext indices. A relative location is resolved against the server
	 * directory derived from JAZZ_HOME.
	 * 
	 * @param indexBaseLocation
	 *            the base location, absolute or relative; may be null
	 */
	public synchronized static void setIndexBaseLocation(String indexBaseLocation) {
		// With no JAZZ_HOME the relative location is stored unchanged, so File later resolves it
		// against the process working directory.
		if (null == indexBaseLocation || null == System.getProperty("JAZZ_HOME") || (new File(indexBaseLocation)).isAbsolute()) { //$NON-NLS-1$
			// We either have an absolute or no path.
			// You get what is specified; we don't do any further calculating here.
			LOGGER.debug(String
					.format("No need to calculate an absolute path. indexBaseLocation: %s. JAZZ_HOME: %s. isAbsolute: %s", //$NON-NLS-1$
							indexBaseLocation, System.getProperty("JAZZ_HOME"), //$NON-NLS-1$
							indexBaseLocation != null ? new File(indexBaseLocation).isAbsolute() : null));
			fgIndexLocation = indexBaseLocation;
		}
		else {
			fgIndexLocation = calculateCorrectAbsolutePath(indexBaseLocation);
		}
		LOGGER.debug(String.format("Set fgIndexLocation to %s", fgIndexLocation)); //$NON-NLS-1$
	}

	/**
	 * If true, return a unique index path for each type of resource indexed. Defaults to true.
	 */
	public static boolean useMultipleIndexes() {
		return useMultipleIndexes;
	}

	/**
	 * If true - return a unique index path for each type of resource indexed. If false, return one index for all types
	 * of resource indexed.
	 */
	public static void setUseMultipleIndexes(boolean useMultipleIndexes) {
		IndexConfig.useMultipleIndexes = useMultipleIndexes;
	}

	/**
	 * Resolves a relative index location. The location relative to the server directory (derived from JAZZ_HOME) is
	 * used unless the location relative to the working directory differs from it and already contains files, in which
	 * case the latter is kept.
	 */
	private static String calculateCorrectAbsolutePath(String relativeIndexBaseLocation) {
		LOGGER.debug(String.format("Calculating an absolute path. relativeIndexBaseLocation: %s", relativeIndexBaseLocation)); //$NON-NLS-1$
		boolean defaultPathIsExpectedPath = pathsAreSame(getDefaultPath(relativeIndexBaseLocation), getExpectedPath(relativeIndexBaseLocation));
		// && binds tighter than ||, so this reads as: same paths, or (no files at the default path
		// and the test property not set). Only a non-empty working-directory location that differs
		// from the server location wins.
		boolean useExpectedPath = defaultPathIsExpectedPath || !hasFiles(getDefaultPath(relativeIndexBaseLocation)) && !Boolean.getBoolean(TEST_PROPERTY_DEFAULT_PATH_HAS_FILES);
		if (useExpectedPath) {
			return getExpectedPath(relativeIndexBaseLocation);
		}
		else {
			LOGGER.warn(NLS.bind(Messages.getString("IndexConfig.UsingUnexpectedPath"), getDefaultPath(relativeIndexBaseLocation), getExpectedPath(relativeIndexBaseLocation))); //$NON-NLS-1$
			return getDefaultPath(relativeIndexBaseLocation);
		}
	}

	private static String getDefaultPath(String relativeIndexBaseLocation) {
		return new File(relativeIndexBaseLocation).getAbsolutePath();
	}

	private static boolean hasFiles(String path) {
		File file = new File(path);
		boolean hasFiles = false;
		File[] files = null;
		// A missing path, a plain file or a failed listing all count as having no files.
		if (file.exists() && file.isDirectory()) {
			// file.listFiles() requires directory
			files = file.listFiles();
			if (files == null) {
				hasFiles = false; // listing failed
			}
			else {
				hasFiles = (files.length != 0);
			}
		}
		LOGGER.debug(String.format("hasFiles: %s. path: %s. exists: %s. isDirectory: %s. listFiles: %s", hasFiles, path, //$NON-NLS-1$
				file.exists(), file.isDirectory(), files == null ? null : Arrays.asList(files)));
		return hasFiles;
	}

	private static boolean pathsAreSame(String pathString1, String pathString2) {
		// Don't do a simple String equality comparison.
		// On Windows, the drive letter may differ in case, so it is upper-cased before comparing.
		String p1 = getPath(pathString1).toString();
		String p2 = getPath(pathString2).toString();
		return p1.equals(p2);
	}

	private static IPath getPath(String pathString) {
		IPath path = new Path(pathString);
		if (isWindows()) {
			String device = path.getDevice();
			if (device != null) {
				path = path.setDevice(path.getDevice().toUpperCase());
			}
		}
		return path;
	}

	private static boolean isWindows() {
		return System.getProperty("os.name").toLowerCase().contains("win"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static String getExpectedPath(String relativeIndexBaseLocation) {
		String jazzHome = System.getProperty("JAZZ_HOME"); //$NON-NLS-1$
		// URL-decode jazzHome, which may be URL encoded when it contains whitespace or accented characters.
		try {
			// A value such as a file: URL has its escapes decoded. A plain path throws here (no
			// URL protocol) and is kept as it is.
			jazzHome = new File(new URL(jazzHome).toURI()).getCanonicalPath();
		}
		catch (Exception e) {
			// Unexpected URL format most likely. Just use the original value
			LOGGER.trace(String.format("Failed to url-decode the value of JAZZ_HOME=\"%s\" - %s", jazzHome, e.getMessage()), e); //$NON-NLS-1$
		}
		Path jhPath = new Path(jazzHome);
		if (jhPath.lastSegment().equalsIgnoreCase("conf")) { //$NON-NLS-1$
			String jazzServerPath = jhPath.removeLastSegments(1).toOSString();
			LOGGER.trace(String.format("Removed 'conf' from JAZZ_HOME %s. Result: %s", jazzHome, jazzServerPath)); //$NON-NLS-1$
			LOGGER.trace(String.format("Adding relativeIndexBaseLocation %s to jazzServerPath %s", //$NON-NLS-1$
					relativeIndexBaseLocation, jazzServerPath));
			// For example, JAZZ_HOME "/opt/app/server/conf" and "indexes" give "/opt/app/server" +
			// separator + "indexes".
			return jazzServerPath + FILE_SEPARATOR + relativeIndexBaseLocation;
		}
		else {
			LOGGER.error(String.format(
					"JAZZ_HOME is set to an unexpected value. It should be of the form 'JazzInstallDir/server/conf' but it is '%s'", //$NON-NLS-1$
					jazzHome));
			return jazzHome + FILE_SEPARATOR + relativeIndexBaseLocation;
		}
	}

	/**
	 * Builds the index location as <root index location> / <index name> [/ <escaped type>].
	 * 
	 * If the index name isn't the common 'fulltext_index' and reuseLegacy is set, the legacy location
	 * <root> / fulltext_index is checked as well: it is used when only it exists, and a diagnostic message is recorded
	 * when both exist.
	 * 
	 * @param reuseLegacy
	 *            whether the legacy location should be considered
	 */
	public static String getIndexLocation(String type, String indexName, boolean reuseLegacy) {
		// These are static and reset on every call, so getLocationProblemFlag and diagnoseLocation
		// only see what the most recent call recorded.
		locationProblemFlag = 0;
		locationDiagnosticMessage = null;

		String rootIndexLocation = fgIndexLocation;
		String legacyRootIndexLocation = rootIndexLocation;
		String fullTextIndexName = indexName;

		if (fullTextIndexName == null)
			fullTextIndexName = FULLTEXT_INDEX_NAME;

		// pick the root location of where the results will be.
		if (rootIndexLocation != null)
		{
			IPath path = new Path(rootIndexLocation);
			// The name is appended with a trailing "/", so the result ends in a separator, for
			// example "/data" becomes "/data/idx/". The legacy location below is built from the
			// unappended root.
			rootIndexLocation = path.append(fullTextIndexName + "/").toOSString(); //$NON-NLS-1$
		}
		else{
			// No location was configured: use the parent of the JDBC location if it is a directory,
			// otherwise fall back to the temp directory.
			rootIndexLocation = System.getProperty("com.ibm.team.repository.db.jdbc.location"); //$NON-NLS-1$
			// The legacy root is the JDBC location itself, while the new root below is its parent.
			legacyRootIndexLocation = rootIndexLocation;
			if (rootIndexLocation != null && new File(rootIndexLocation).isDirectory()) {
				IPath path = new Path(rootIndexLocation);
				// The trailing separator is removed first so that "/srv/db/" loses "db" and not an
				// empty segment. The result is "/srv/<name>/".
				path = path.removeTrailingSeparator().removeLastSegments(1);
				rootIndexLocation = path.append(fullTextIndexName + "/").toOSString(); //$NON-NLS-1$
			}
			else {
				rootIndexLocation = System.getProperty("java.io.tmpdir"); //$NON-NLS-1$
				legacyRootIndexLocation = rootIndexLocation;
				IPath path = new Path(rootIndexLocation);
				rootIndexLocation = path.append(fullTextIndexName + "/").toOSString(); //$NON-NLS-1$
			}
		}

		// Check whether the legacy location <root>/fulltext_index should be used instead
		if (!fullTextIndexName.equals(FULLTEXT_INDEX_NAME) && reuseLegacy) {
			File indexBaseDir = new File(rootIndexLocation);
			legacyRootIndexLocation += FILE_SEPARATOR + FULLTEXT_INDEX_NAME;
			File legacyIndexBaseDir = new File(legacyRootIndexLocation);
			// Only when the new folder is missing is the legacy one used. When both exist, the new
			// one is kept and only a message is recorded.
			if (!indexBaseDir.exists() && legacyIndexBaseDir.exists()) {
				locationDiagnosticMessage = NLS.bind(Messages.getString(
						"IndexConfig.UsingUnexpectedFullTextIndicesPath"), legacyRootIndexLocation, rootIndexLocation); //$NON-NLS-1$
				LOGGER.warn(locationDiagnosticMessage);
				rootIndexLocation = legacyRootIndexLocation;
				locationProblemFlag |= CUSTOM_AT_HOME_LOCATION_PROBLEM_BIT;
			}
			else if (indexBaseDir.exists() && legacyIndexBaseDir.exists()) {
				locationDiagnosticMessage = NLS.bind(Messages
						.getString("IndexConfig.MultipleFullTextIndicesFoldersExist"), legacyRootIndexLocation, //$NON-NLS-1$
						rootIndexLocation);
				LOGGER.warn(locationDiagnosticMessage);
				locationProblemFlag |= MULTIPLE_FOLDERS_EXIST_BIT;
			}
		}

		// re-use the index location for all types of data if indicated.
		if (type != null) {
			// Every type is mapped to one folder name. That name holds no separator, so escape
			// leaves it unchanged.
			if (!useMultipleIndexes) {
				// In the case, all data uses the SingleIndexType
				type = "com.ibm.team.fulltext.service.internal.index.SingleIndexType";
			}

			IPath rootIndexPath = new Path(rootIndexLocation);
			String indexLocation = rootIndexPath.append(escape(type)).toOSString();
			LOGGER.debug(String.format("Returning indexLocation %s", indexLocation)); //$NON-NLS-1$
			return indexLocation;
		} else {
			LOGGER.debug(String.format("Returning rootIndexLocation %s", rootIndexLocation)); //$NON-NLS-1$
			return rootIndexLocation;
		}
	}

	private static String escape(String str) {
		// Each separator character becomes '_'. For example, "a/b" becomes "a_b" on Unix and "a\b"
		// becomes "a_b" on Windows, so a type never creates nested folders.
		if (str.contains(FILE_SEPARATOR)) {
			for (int i = 0; i < FILE_SEPARATOR.length(); i++) {
				str = str.replace(FILE_SEPARATOR.charAt(i), FILE_SEPARATOR_ESCAPE_CHAR);
			}
			return str;
		} else {
			return str;
		}
	}

	/**
	 * produces a message identifying custom problems with the location.
	 * 
	 * @return warning message or null if fulltext should initialize properly based on the location value.
	 */
	public static String diagnoseLocation(String indexName) {
		// pass null type and always consider the legacy location so problems can be identified
		String indexLocation = getIndexLocation(null, indexName, true);
		File fullPathLocation = new File(indexLocation);
		boolean created = true;
		// The location may not exist yet; check that it can be created, and remove it again if it was created empty.
		try {
			if (!fullPathLocation.exists()) {
				// A false result from mkdirs marks the location as invalid. Only the leaf
				// directory is deleted again, so parents created by mkdirs remain.
				created = fullPathLocation.mkdirs();
				File[] list = fullPathLocation.listFiles();
				if (created && (list != null) && (list.length == 0)) {
					fullPathLocation.delete();
				}
			}
		} catch (Exception e) {
			locationProblemFlag |= CUSTOM_LOCATION_PROBLEM_BIT;
		}

		if (!created) {
			locationProblemFlag |= CUSTOM_LOCATION_PROBLEM_BIT;
		}

		// An invalid location takes precedence over the legacy-folder message when both bits are
		// set.
		if ((locationProblemFlag & CUSTOM_LOCATION_PROBLEM_BIT) != 0)
		{
			return NLS.bind(Messages.getString("IndexConfig.FullTextDiagnosticServerInvalidLocation"), indexLocation); //$NON-NLS-1$		
		} else if(( locationProblemFlag & (MULTIPLE_FOLDERS_EXIST_BIT | CUSTOM_AT_HOME_LOCATION_PROBLEM_BIT)) != 0)
		{
			return(locationDiagnosticMessage);
		} else {
			return (null);
		}
	}

	/**
	 * Returns the location problem bits recorded by the last location computation. Several problems may be set at once.
	 * 
	 * @return the problem flags
	 */
	public static int getLocationProblemFlag() {
		return locationProblemFlag;
	}
}
