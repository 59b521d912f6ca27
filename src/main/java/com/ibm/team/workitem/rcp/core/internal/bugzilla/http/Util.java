package com.ibm.team.workitem.rcp.core.internal.bugzilla.http;

public class Util {

	public static final String URL_SEPARATOR = "/";

    public static String appendPath(String part1, String part2) {
    	// A part2 that already begins with part1 is taken to be complete and is returned
    	// unchanged.
    	if (part2.startsWith(part1)) {
    		return part2;
    	}
        if (part1.endsWith(URL_SEPARATOR)) {
            return part1 + (part2.startsWith(URL_SEPARATOR) ? part2.substring(1) : part2);
        } else {
            if (part2.startsWith(URL_SEPARATOR)) {
                return part1 + part2;
            } else {
                return part1 + URL_SEPARATOR + part2;
            }
        }
    }

}
