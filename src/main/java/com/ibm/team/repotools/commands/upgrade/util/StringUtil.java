/*
 * Strips at most one trailing platform file separator from a path string; a null string is not
 * accepted.
 */
package com.ibm.team.repotools.commands.upgrade.util;

import java.io.File;

public class StringUtil {
	public static String trimTrailingSeparator(String s)
	{
		if (s.endsWith(File.separator))
			return s.substring(0, s.length()-1);
		else
			return s;
	}

}
