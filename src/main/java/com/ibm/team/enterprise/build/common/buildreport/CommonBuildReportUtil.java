/*
 * Builds display paths for build files in several forms: a slash-joined file path, a PATH/NAME
 * OBJTYPE(type) form, a dotted PATH.NAME form and a parenthesised PATH(NAME) form. A second
 * variant strips a resource prefix first and handles the HFS flag differently. The class also
 * folds values into a hash with the seed and multiplier from BuildReportConstants, and compares
 * two objects with null handled.
 */
package com.ibm.team.enterprise.build.common.buildreport;

import com.ibm.team.enterprise.internal.buildmap.common.IBuildFile;

import java.lang.reflect.Array;

public class CommonBuildReportUtil {

	/**
	 * A null build file yields null; otherwise the file's own sequential string is passed through
	 * unchanged.
	 */
	public static String generateBuildFileFullPath(IBuildFile buildFile) {
		if (buildFile == null) {
			return null;
		}
		
		return generateBuildFileFullPath(buildFile.getBuildPath(), buildFile.getBuildFile(), buildFile.getOutputType(),
				buildFile.getSequential(), buildFile.isHFS());
	}
	
	public static String generateBuildFileFullPath(String fbuildPath, String fBuildFile, String fOutputType,
			String fSequential, boolean isHFS) {
		// Null path parts become empty. Example: path "A.B", file "M", no type and sequential
		// "false" give "A.B(M)"; sequential "true" gives "A.B.M"; type "PGM" with path "LIB" gives
		// "LIB/M OBJTYPE(PGM)"; HFS with path "/u/d" gives "/u/d/M".
		if (fbuildPath == null) {
			fbuildPath = BuildReportConstants.EMPTY;
		}
		if (fBuildFile == null) {
			fBuildFile = BuildReportConstants.EMPTY;
		}
		StringBuilder buf = new StringBuilder(100);
		buf.append(fbuildPath);
		if (isHFS) {
			// No slash is added to an empty path or to one already ending in '/', so "/u/d/" plus
			// "M" gives "/u/d/M" and an empty path gives just "M".
			if (buf.length() > 0 && buf.charAt(buf.length() - 1) != '/') {
				buf.append('/');
			}
			buf.append(fBuildFile);
		} else if (fOutputType != null && !fOutputType.isEmpty()) {
			buf.append('/');
			buf.append(fBuildFile);
			buf.append(" OBJTYPE("); //$NON-NLS-1$
			buf.append(fOutputType);
			buf.append(')');
		} else if (!fbuildPath.contains("OBJTYPE")) {
			if (fSequential != null && !fSequential.isEmpty() && !fSequential.equalsIgnoreCase(BuildReportConstants.FALSE)) {
				buf.append('.');
				buf.append(fBuildFile);
			} else {
				buf.append('(');
				buf.append(fBuildFile);
				buf.append(')');
			}
		}
		return buf.toString();
	}
	
	public static String generateFullPathWithoutPrefix(String fbuildPath, String fBuildFile, 
			String fOutputType, String fSequential, String fResourcePrefix, boolean isHFS) {
		if (fbuildPath == null) {
			fbuildPath = BuildReportConstants.EMPTY;
		}
		if (fBuildFile == null) {
			fBuildFile = BuildReportConstants.EMPTY;
		}
		StringBuilder buf = new StringBuilder(100);
		// Strips the prefix plus one following separator only when something remains after them:
		// prefix "P" turns path "P.SRC" into "SRC", while path "P." is left as it is.
		if (fbuildPath != null && fResourcePrefix != null && fResourcePrefix.length() > 0) {
			if (fbuildPath.startsWith(fResourcePrefix) && 
					fbuildPath.length() > fResourcePrefix.length()+1) {
				fbuildPath = fbuildPath.substring(fResourcePrefix.length()+1);
			}
		}
		buf.append(fbuildPath);
		if (fOutputType != null && !fOutputType.isEmpty()) {
			buf.append('/');
			buf.append(fBuildFile);
			buf.append(" OBJTYPE("); //$NON-NLS-1$
			buf.append(fOutputType);
			buf.append(')');
		} else if (!fbuildPath.contains("OBJTYPE")) {
			if (fSequential != null && !fSequential.isEmpty() && !fSequential.equalsIgnoreCase(BuildReportConstants.FALSE)) {
				buf.append('.');
				buf.append(fBuildFile);
			} else if (!isHFS){
				buf.append('(');
				buf.append(fBuildFile);
				buf.append(')');
			}
		}
		return buf.toString();
	}
	
	/**
	 * Each step computes 37 * result + value: null adds 0, so seed 17 gives 629. An array folds
	 * its elements in order and skips any element that is the array itself. Any other object
	 * leaves the seed unchanged.
	 */
	public static int hashCode(int seed, Object obj) {
		int result = seed;
		if (obj == null) {
			result = BuildReportConstants.HASHCODE_PRIME * result + 0;
		} else if (obj.getClass().isArray()) {
			final int length = Array.getLength(obj);
			for (int idx = 0; idx < length; idx++) {
				Object item = Array.get(obj, idx);
				if (item == obj) {
					continue;
				}
				int  itemHash = hashCode(result, item);
				result = itemHash;
			}
		}
		return result;
	}
	
	/**
	 * Example: seed 17 and value 5 give 37 * 17 + 5 = 634; int overflow wraps around without
	 * error.
	 */
	public static int hashCode(int seed, int intValue) {
		int result = BuildReportConstants.HASHCODE_PRIME * seed + intValue;
		return result;
	}
	
	/**
	 * True for the same reference or two nulls, false when only one is null; otherwise the first
	 * object's equals decides.
	 */
	public static boolean compareObject(Object obj1, Object obj2) {
		boolean result = false;
		
		if (obj1 == obj2) {
			result = true;
			return result;
		}
		
		if ((obj1 == null && obj2 != null) || (obj1 != null && obj2 == null)) {
			result = false;
			return result;
		}
		
		//then, obj1 and obj2 are both not null;
		result = obj1.equals(obj2);
		
		return result;
	}
}
