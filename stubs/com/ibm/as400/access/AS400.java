// Stand-in for the IBM i access classes com.ibm.as400.access (the maker's own package, so not taken from a registry).
package com.ibm.as400.access;

import java.io.File;

/**
 * An IBM i system, as a plain stand-in: its integrated file system is a folder of this machine
 * (the root), so that "/QSYS.LIB/LIB.LIB/SRC.FILE/MBR.MBR" is the file
 * root/QSYS.LIB/LIB.LIB/SRC.FILE/MBR.MBR there.
 */
public class AS400 {

	private final String systemName;
	private final File root;

	public AS400(String systemName, File root) {
		this.systemName = systemName;
		this.root = root;
	}

	public String getSystemName() {
		return systemName;
	}

	/**
	 * The local file that holds the object at the integrated-file-system path.
	 */
	File toLocalFile(String path) {
		String relative = path.startsWith("/") ? path.substring(1) : path; //$NON-NLS-1$
		return new File(root, relative.replace('/', File.separatorChar));
	}
}
