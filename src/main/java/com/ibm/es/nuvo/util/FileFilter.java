package com.ibm.es.nuvo.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * This class implements a file name filtering capability for a File List. It is
 * currently used exclusively to filter on the file name in a minimal fashion, but
 * may be expanded, as needed, to filter on other criteria. Currently, the only 
 * supported filters are prefix and suffix. The class, when instantiated with either,
 * or both, will perform a filter matching on those in input. Currently, only the 
 * prefix and suffix of a file name are supported, but filters for other attributes of a file
 * may be added as needed. 
 *
 */
public class FileFilter implements FilenameFilter {

	/**
	 * Copyright info.
	 */
	private static final String copyright =
		"Example Corp Confidential OCO Source Materials 5724-R21 © Copyright Example Corp.  2006, 2007.   All Rights Reserved. The source code for this program is not published or otherwise divested of its trade secrets, irrespective of what has been deposited with the U.S. Copyright Office.";


	/**
	 * Filter matching only those files beginning in the prefix parameter.
	 */
	private String fileNamePrefix = null;

	/**
	 * Filter matching only those files ending with the suffix parameter.
	 */
	private String fileNameSuffix = null;


	/**
	 * Instantiates a new FileFilter object with filters as specified in the input parms.
	 */
	public FileFilter(String fileNamePrefix, String fileNameSuffix){
		// A null prefix or suffix means that side is not checked, so passing both null accepts
		// every non-empty name.
		this.fileNamePrefix=fileNamePrefix;
		this.fileNameSuffix=fileNameSuffix;
	}


	/* (non-Javadoc)
	 * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
	 */
	public boolean accept(File dir, String name) {
		boolean acceptFile = false;

		// Null or empty names are always rejected, even with no filters set. The directory
		// argument is never consulted.
		if (name != null && name.length() > 0) {

			// Both tests must hold. With prefix "log" and suffix ".txt", "log1.txt" passes but
			// "alog.txt" does not.
			if ((fileNamePrefix == null || name.startsWith(fileNamePrefix)) &&
					(fileNameSuffix == null || name.endsWith(fileNameSuffix))) {

				acceptFile = true;
			}
		}
		return acceptFile;
	}

}
