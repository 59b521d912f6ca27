package com.ibm.team.fulltext.common.internal.index;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Common configuration for indexing keeps the static configuration variables.
 */
public class IndexConfig {

	/**
	 * Name of the subfolder in the index directory root that contains the
	 * fulltext index files.
	 */
	private static final String FULLTEXT_INDEX_NAME = "fulltext_index"; //$NON-NLS-N$

	/**
	 * Should multiple indexes be used for a single workspace.
	 */
	public static final boolean USE_MULTIPLE_INDEXES = true; // Configuration
																// variable,
	// should multiple
	// local indexes be used for a work context and then merged

	/**
	 * Optimize interval in seconds.
	 */
	public static final int OPTIMIZE_INTERVAL = 300; // Interval in seconds when
	// to optimize the index. Set to 0
	// to disable optimize mode.

	/**
	 * Maximum number of tokens per field. Set this value low, as otherwise
	 * everything will be very slow and memory will run out when a Lucene
	 * 'document' gets large as a result of too many tokens per field. The setup
	 * will limit to this amount of tokens per field. The symptom of wrong
	 * values is that the query result will not contain all results. Changing
	 * this value can exhibit more results due to the token limitation change.
	 */
	static final int MAX_TOKENS_PER_FIELD = 100000;

	/**
	 * Null means no explicit location, so getIndexLocation falls back to the database property or
	 * the temp dir.
	 */
	private static String fgIndexLocation = null;

	/**
	 * Set the index location. This will overwrite the others locations (like
	 * the database location).
	 * 
	 * @param indexBaseLocation
	 */
	public static synchronized void setIndexBaseLocation(String indexBaseLocation) {
		fgIndexLocation = indexBaseLocation;
	}

	/**
	 * Returns the index location. The index location follows the rule of the
	 * team repository setup. If the location is explicitly set, it will be
	 * used. The next rule looks for the system property:
	 * com.ibm.team.repository.db.jdbc.location If the location is not set and
	 * the folder, defined in the property does not exist, or property is not
	 * defined, returns the temp dir. The index directory name is fulltext_index
	 * and type is sub folder to the root.
	 * 
	 * @return index directory location.
	 */
	public static String getIndexLocation(String type) {
		String rootIndexLocation = fgIndexLocation;
		if (rootIndexLocation != null) {
			IPath path = new Path(rootIndexLocation);
			// An explicit base gets fulltext_index appended directly beneath it.
			rootIndexLocation = path.append(FULLTEXT_INDEX_NAME + "/").toOSString();//$NON-NLS-1$
		} else {

			rootIndexLocation = System.getProperty("com.ibm.team.repository.db.jdbc.location"); //$NON-NLS-1$
			// The property counts only when it names an existing directory; otherwise the temp dir
			// is used.
			if (rootIndexLocation != null && new File(rootIndexLocation).isDirectory()) {
				IPath path = new Path(rootIndexLocation);
				// The index sits beside the database folder, not inside it. For example,
				// /data/db/repo/ becomes /data/db, then /data/db/fulltext_index.
				path = path.removeTrailingSeparator().removeLastSegments(1);
				rootIndexLocation = path.append(FULLTEXT_INDEX_NAME + "/").toOSString();//$NON-NLS-1$
			} else {
				IPath path = new Path(System.getProperty("java.io.tmpdir")); //$NON-NLS-1$
				rootIndexLocation = path.append(FULLTEXT_INDEX_NAME + "/").toOSString();//$NON-NLS-1$
			}
		}

		// A null type returns the root itself. Any other type becomes a single subfolder, escaped
		// so it never nests. For example, with "/" as the separator, "a/b" becomes "a_b".
		if (type != null) {
			IPath rootIndexPath = new Path(rootIndexLocation);
			return rootIndexPath.append(escape(type)).toOSString();
		}
		return rootIndexLocation;
	}

	private static final String FILE_SEPARATOR = System.getProperty("file.separator"); //$NON-NLS-N$
	private static final char FILE_SEPARATOR_ESCAPE_CHAR = '_';

	/**
	 * Replaces file system separator with '_' characters.
	 * 
	 * @param name
	 * @return result
	 */
	private static String escape(String name) {
		if (name.contains(FILE_SEPARATOR)) {
			// Each character of the separator string is replaced on its own, which also covers a
			// multi-character separator.
			for (int i = 0; i < FILE_SEPARATOR.length(); i++) {
				name = name.replace(FILE_SEPARATOR.charAt(i), FILE_SEPARATOR_ESCAPE_CHAR);
			}
			return name;
		} else {
			return name;
		}
	}
}
