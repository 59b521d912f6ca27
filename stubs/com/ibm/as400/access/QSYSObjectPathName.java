// Stand-in for the IBM i access classes com.ibm.as400.access (the maker's own package, so not taken from a registry).
package com.ibm.as400.access;

import java.util.Locale;

/**
 * The integrated-file-system path of an object in the library file system, such as
 * "/QSYS.LIB/MYLIB.LIB/QRPGSRC.FILE/PGM1.MBR" for member PGM1 of file QRPGSRC in library MYLIB.
 */
public class QSYSObjectPathName {

	private final String path;

	/**
	 * @param type the object type, such as "FILE", or "MBR" for a member of the file named by object
	 */
	public QSYSObjectPathName(String library, String object, String member, String type) {
		StringBuilder sb = new StringBuilder("/QSYS.LIB/"); //$NON-NLS-1$
		String lib = library.toUpperCase(Locale.ENGLISH);
		if (!"QSYS".equals(lib)) { //$NON-NLS-1$
			sb.append(lib).append(".LIB/"); //$NON-NLS-1$
		}
		String kind = type.toUpperCase(Locale.ENGLISH);
		if ("MBR".equals(kind)) { //$NON-NLS-1$
			sb.append(object.toUpperCase(Locale.ENGLISH)).append(".FILE/"); //$NON-NLS-1$
			sb.append(member.toUpperCase(Locale.ENGLISH)).append(".MBR"); //$NON-NLS-1$
		} else {
			sb.append(object.toUpperCase(Locale.ENGLISH)).append('.').append(kind);
		}
		this.path = sb.toString();
	}

	public String getPath() {
		return path;
	}

	@Override
	public String toString() {
		return path;
	}
}
