// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core.utils;

/**
 * Class helpers.
 */
public final class ClassUtils {

	private ClassUtils() {
	}

	/**
	 * A class name as Java source writes it: "[I" becomes "int[]", "[Ljava.lang.String;" becomes
	 * "java.lang.String[]", "a.B$C" becomes "a.B.C".
	 */
	public static String getReadableClassName(String className) {
		if (className == null)
			return null;
		int dims = 0;
		while (dims < className.length() && className.charAt(dims) == '[')
			dims++;
		String n = className.substring(dims);
		if (dims > 0) {
			switch (n.charAt(0)) {
				case 'Z': n = "boolean"; break;
				case 'B': n = "byte"; break;
				case 'C': n = "char"; break;
				case 'S': n = "short"; break;
				case 'I': n = "int"; break;
				case 'J': n = "long"; break;
				case 'F': n = "float"; break;
				case 'D': n = "double"; break;
				case 'L': n = n.substring(1, n.length() - 1); break;
				default: break;
			}
		}
		StringBuilder sb = new StringBuilder(n.replace('$', '.'));
		for (int i = 0; i < dims; i++)
			sb.append("[]");
		return sb.toString();
	}
}
