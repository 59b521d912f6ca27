package com.ibm.team.repository.common.utest.framework.utils;

import java.io.File;
import java.lang.reflect.Modifier;

/**
 * Convenience methods for classes.
 */
public class ClassUtils {
	private static final char	SLASH_CH = '/';
	private static final char	SPACE_CH = ' ';
	private static final char	DOLLAR_CH = '$';
	private static final char DOT_CH = '.';
	private static final String DOT_JAVA = ".java";
	private static final String EMPTY_STRING = "";
	private static final String DOT_CLASS = ".class";
	private static final String BRACKETS_LIT = "[]";
	private static final String BASIC_LIT = "Basic";
	private static final String DEFAULT_LIT = "default";
	private static final String DOT_LIT = ".";

	/**
	 * Return the display (user friendly) name of the class.
	 */
	public static String displayName(Class<?> c) {
		String sShort = shortName(c);
		if (sShort.length() == 0) { return sShort; }
		StringBuffer sb = new StringBuffer(sShort.length()+10);
		sb.append(Character.toUpperCase(sShort.charAt(0)));
		int l = sShort.length();
		for (int i = 1; i < l; ++i) {
			// Every capital starts a new word, so "URLTest" becomes "U R L Test".
			if (Character.isUpperCase(sShort.charAt(i))) { sb.append(SPACE_CH).append(sShort.charAt(i)); }
			else if (sShort.charAt(i) == SPACE_CH) { sb.append(SPACE_CH); }
			else { sb.append(sShort.charAt(i)); }
		}
		String s = sb.toString();
		int idx = s.indexOf(BASIC_LIT);
		// "BasicFooBar" becomes "Basic Foo Bar", then " Foo Bar". The leading space is kept, and
		// the prefix is removed only at the start.
		if (idx == 0) { s = s.substring(BASIC_LIT.length()); }
		return s;
	}

	/**
	 * Return the name of the class without the package qualified part.
	 */
	public static String shortName(Class<?> c) {
		return shortName(c.getName());
	}

	public static String shortName(String sName) {
		int idx = sName.lastIndexOf(DOT_CH);
		return ((idx != -1) ? sName.substring(idx+1) : sName);
	}

	public static final String getClassName(Class<?> c) {
		// Arrays come out in source form: String[][] gives "java.lang.String[][]", not
		// "[[Ljava.lang.String;".
		return (! c.isArray()) ? c.getName() : StringUtils.concat(getClassName(c.getComponentType()), BRACKETS_LIT);
	}
	
	/**
	 * Return the package portion of the class name.
	 */
	public static String packageName(Class<?> c) {
		int idx = c.getName().lastIndexOf(DOT_CH);
		// Classes in the unnamed package report "default".
		return (idx != -1) ? c.getName().substring(0, idx) : DEFAULT_LIT;
	}
	
	/**
	 * Return the package name as a path name.
	 */
	public static String pathName(Class<?> c) {
		String packageName = packageName(c);
		return packageName.replace(DOT_CH, File.separatorChar);
	}

	/**
	 * Return the full path name of the class: package path and short class name.
	 */
	public static String fullPathName(Class<?> c) {
		return StringUtils.concat(pathName(c), shortName(c), File.separatorChar);
	}
	
	public static String absolutePathName(String baseDir,Class<?> c){
		return StringUtils.concat(new String[]{baseDir,pathName(c),getSimpleFileName(c)},File.separatorChar);
	}

	public static String getClassName(File fCodeBase, File f) {
		String sFile = f.getAbsolutePath();
		if (! sFile.endsWith(DOT_CLASS)) { return EMPTY_STRING; }
		sFile = sFile.substring(0, sFile.lastIndexOf(DOT_CLASS));
		// f must lie under fCodeBase. The +1 skips the separator after the base. Base /cb with
		// file /cb/a/B.class gives "a/B", then "a.B".
		sFile= sFile.substring(fCodeBase.getAbsolutePath().length()+1);
		return sFile.replace(File.separatorChar, DOT_CH);
	}

	/**
	 * Given a file name of '/', '\\', or '.', return the fully qualified
	 * class name.
	 */
	public static String getClassName(String s) {
		// Any name containing a space is rejected with null, as is one without a .class or .java
		// suffix.
		if (s.indexOf(SPACE_CH) != -1) { return null; }
		String sExt = null;
		if (s.endsWith(DOT_CLASS)) { sExt = DOT_CLASS; }
		else if (s.endsWith(DOT_JAVA)) { sExt = DOT_JAVA; }
		if (sExt == null) { return null; }
		// Both '/' and the platform separator become dots. Only the last occurrence of the
		// extension is cut.
		s = s.substring(0, s.lastIndexOf(sExt)).replace(SLASH_CH, DOT_CH);
		s = s.replace(File.separatorChar, DOT_CH);
		return s;
	}
	
	/**
	 * Return the java source file name (unqualified with path, just simple name) of a class.
	 */
	public static String getSimpleFileName(Class<?> c) {
		return StringUtils.concat(shortName(c), DOT_JAVA);
	}

	/**
	 * Return the non-array class or primitive which makes up a Class object
	 * reference, recursing through arrays of arrays until we return a non-array.
	 */
	public static Class<?> getRealClass(Class<?> c) {
		// Unwraps every array level, e.g. int[][] gives int.
		return (c.isArray()) ? getRealClass(c.getComponentType()) : c;
	}

	/**
	 * Given a fully qualified java class name, return its package qualified part.
	 */
	public static String packageName(String sClassName) {
		int idx = sClassName.lastIndexOf(DOT_CH);
		return (idx != -1) ? sClassName.substring(0, idx) : DEFAULT_LIT;
	}

	/**
	 * Given a base directory (where the class path would be rooted) and a java file
	 * name in that base directory, return that class's qualified package name.
	 */
	public static String packageName(File fBaseDir, File f) {
		File fCurr = f.getParentFile();
		StringBuffer sb = new StringBuffer(f.getAbsolutePath().length());
		// File.equals compares path text, so a base given in another form never matches and the
		// walk runs to the root. Base /src with file /src/a/b/C.java gives "a.b". A file directly
		// in the base gives "".
		while ((fCurr != null) && (! fCurr.equals(fBaseDir))) {
			if (sb.length() > 0) { sb.insert(0, DOT_LIT); }
			sb.insert(0, fCurr.getName());
			fCurr = fCurr.getParentFile();
		}
		return sb.toString();
	}

	public static boolean isAbstract(Class<?> c) {
		// Interfaces count as abstract.
		if ((! c.isInterface()) && (! Modifier.isAbstract(c.getModifiers()))) { return false; }
		return true;
	}

	public static boolean isHidden(Class<?> c) {
	    // Package-private, protected and private classes all count as hidden.
	    return ! Modifier.isPublic(c.getModifiers());
	}
	
	public static boolean isAnonymous(Class<?> c) {
		boolean bAnonymous = false;
		int idx = c.getName().indexOf(DOLLAR_CH);
		if (idx != -1) {
			try {
				// Only the text after the first '$' is parsed. Outer$1 is anonymous. Outer$1Local,
				// Outer$1$Inner and Outer$Inner$1 are not.
				Integer.parseInt(c.getName().substring(idx+1));
				bAnonymous = true;
			}
			catch (Exception e) {}
		}
		return bAnonymous;
	}
	
	public static boolean isInnerClass(Class<?> c) {
		// Any '$' counts, so anonymous and local classes count too.
		if (c.getName().indexOf(DOLLAR_CH) != -1) { return true; }
		return false;
	}
	
	private ClassUtils() {};
}
