package com.ibm.team.filesystem.rcp.ui.internal.util;

@SuppressWarnings("restriction")
public class PathUtils {

    public static final String PATH_SEPARATOR = "/"; //$NON-NLS-1$
    public static final String EMPTY_RELATIVE_PATH = ""; // Empty relative path //$NON-NLS-1$

    /**
     * getParentFolderPath: Given a relative path to an object, return the relative
     * path to the parent folder of the object. Trailing slashes are ignored. Leading
     * slashes are honored. If the given path is a top-level object, "/" will be
     * returned to indicate the parent is the root folder.
     *
     * e.g. Path                     Result
     *      /a1/a2/a3.txt      --->  /a1/a2
     *      /a1/a2/a3.txt/     --->  /a1/a2
     *      /a1                --->  / (indicates root is the parent)
     *      a1                 --->  / (indicates root is the parent)
     *      /                  --->  / (indicates root is the parent)
     *      (empty string)     --->  / (indicates root is the parent)
     *
     * @throws NullPointerException - if path is null
     */
    public static String getParentFolderPath(String path) {
    	// Only one trailing slash is stripped. "a//" becomes "a/", whose parent is "a".
    	path = removeTrailingSlash(path);

    	// Find the parent folder
        int idx = path.lastIndexOf(PathUtils.PATH_SEPARATOR);
        // A path without a separator, including "" and the "" left from "/", has the root as
        // parent.
        if (idx == -1) {  // Root is the parent
            return PathUtils.PATH_SEPARATOR;
        }
        String result = path.substring(0, idx);
        // For "/a1" the separator is at index 0, which leaves "". That is reported as the root
        // "/".
        if(result.equals(PathUtils.EMPTY_RELATIVE_PATH)) {
           result = PathUtils.PATH_SEPARATOR;
       	}
        return result;
    }

    /**
     * removeTrailingSlash()
     * Remove the trailing slash at the end of a path.
     */
    public static String removeTrailingSlash(String path) {
    	// Removes at most one slash.
    	if (path.endsWith(PathUtils.PATH_SEPARATOR)) {
    		path = path.substring(0, path.length() - 1);
    	}
    	return path;
    }


    /**
     * getBaseName: Return the name of the datum, stripping off leading folders.
     *
     * e.g. Path                     Result
     *      /a1/a2/a3.txt~local  --->  a3.txt~local
     *      /a1/a2/a3.txt~local/ --->  a3.txt~local
     *      /a1                  --->  a1
     *      /                    --->  (empty)
     *
     * @throws NullPointerException - if path is null
     */
    public static String getBaseName(String path) {
    	// Find the base name
        path = removeTrailingSlash(path);
        // With "/" the trailing slash is removed first, leaving "". The method then returns "".
        int index = path.lastIndexOf(PathUtils.PATH_SEPARATOR);
        if (index == -1) {
            return path;
        }
		return path.substring(index + 1);
    }

    /**
     * appendPath: given a path to a folder object and a given name create the path
     * to the given name in the folder.
     *
     * @param path the source path, may be the empty string (command line user typed
     *             <cmd> -r foo/goo instead of <cmd> /foo/goo).
     * @param name the name to append to the path.
     * @return the path with the name appended.
     *
     * @throws NullPointerException - if path or name are null
     */
    public static String appendPath(String path, String name) {
		// An empty name leaves the path unchanged, even if it ends with a slash.
		if (name.equals(PathUtils.EMPTY_RELATIVE_PATH)) {
			return path;
		}
		
		if (path.equals(PathUtils.EMPTY_RELATIVE_PATH)) {
			return name;
		}

		String result = path;
		// Exactly one separator ends up between the parts. "/abc/" + "/go" and "/abc" + "/go" both
		// give "/abc/go".
		if (result.endsWith(PathUtils.PATH_SEPARATOR)) {
			// given '/abc/', we want '/abc/'+next -> '/abc/next'
			if (name.startsWith(PathUtils.PATH_SEPARATOR)) {
				// /abc/, /go/home/, --->/abc/go/home/
				name = name.substring(1);
			}
		} else { // given '/abc'
			if (!name.startsWith(PathUtils.PATH_SEPARATOR)) {
				// '/abc'+'sub' -> '/abc/sub'
				result += PathUtils.PATH_SEPARATOR;
			}
		}
		return result + name;
    }

    /**
     * getFirstSegment: given a path, return the first leading segment. This is a
     * relative path and does not have a leading slash. Leading slashes are ignored.
     *
     * e.g. Path                 Result
     *    "a/b5" --->             a
     *    "/a/b5" --->            a
     *    ""      --->            null
     *    "/"     --->            null
     */
    public static String getFirstSegment(String path) {
    	// Find the path to work on
    	int start = 0;
		if (path.startsWith(PathUtils.PATH_SEPARATOR))
			start = 1;
		
		// "" and "/" have nothing after the optional leading slash, so the result is null.
		if (path.length() <= start)
			return null;
		
		int i = path.indexOf(PathUtils.PATH_SEPARATOR, start);
		if (i == -1) {
			return path.substring(start);
		}
		
		return path.substring(start, i);
	}


    /**
     * ensureRelative: given a path makes sure the path does not have
     * a leading slash.
     * @param path to work on.
     * @param withTrailingSlash whether the result should end with a slash
     * @return a path that has no leading separator.
     *
     * e.g. Path               Result
     *      /a/b  --->        a/b
     *      /   --->          (empty)
     *
     * @throws NullPointerException - if path is null
     */
    public static String ensureRelative(String path, boolean withTrailingSlash) {
    	// make it canonical first
    	if(path.startsWith(PathUtils.PATH_SEPARATOR)) {
    		// Only one leading slash is removed. "//a" becomes "/a".
    		path = path.substring(1);
    	}
    	if(path.length() == 0) {
    		return PathUtils.EMPTY_RELATIVE_PATH;
    	}


    	if(withTrailingSlash == false) {
    	 // remove any trailing slash
    		path = removeTrailingSlash(path);
    	} else if(withTrailingSlash == true) {
    		 // Ensure trailing slash
            if (withTrailingSlash && !path.endsWith(PathUtils.PATH_SEPARATOR)) {
                path += PathUtils.PATH_SEPARATOR;
            }
    	}
        return path;
	}


    /**
     * getSegments: given a path return it's component segments.
     *
     * e.g. Path                   Result
     *    "a/b5" --->             {"a","b5"}
     *    "/a/b5" --->            {"a","b5"}
     *    ""      --->            {""}
     *    "/"     --->            {""}
     *    "a/" --->               {"a"}
     */
    public static String[] getSegments(String path) {
    	return getSegments(path, "/");
    }

    public static String[] getSegments(String path, String separator) {
        String[] segments;
    	// String.split takes a regular expression and drops trailing empty strings. That gives
    	// "a/" -> {"a"}. "" and "/" both give {""}.
    	if (path.startsWith(separator)) {
            segments = path.substring(1).split(separator);
        } else {
            segments = path.split(separator);
        }
        return segments;
    }

    /**
     * Returns whether the parent path is a parent of child path relative to a parent path
     * The root is assumed to be '/'
     * @param parentPath the parent path
	 * @param childPath the child path
     * @return  true if child is a descendant of the parent.
     */
    public static boolean isParentFolder(String parentPath, String childPath) {
        // The trailing slash makes this a match on whole segments. Parent "a" becomes "a/", so
        // "ab/c" is not a child.
        parentPath = ensureRelative(parentPath, true);
        if(parentPath.equals(PathUtils.EMPTY_RELATIVE_PATH) || parentPath.equals(PathUtils.PATH_SEPARATOR)) {
        	// everything is a child of root.
        	return true;
        }

        childPath = ensureRelative(childPath, true);
        return childPath.startsWith(parentPath);
    }

    /**
     * Calculate the path of the child relative to the given parent path.
     *
     * @param parentPath the parent path
	 * @param childPath the child path
     * @return  the relative path to the common root.
     */
    public static String getRelativePath(String parentPath, String childPath) {
        parentPath = ensureRelative(parentPath, false);
        childPath = ensureRelative(childPath, false);
        if(parentPath.equals(PathUtils.EMPTY_RELATIVE_PATH) || parentPath.equals(PathUtils.PATH_SEPARATOR)) {
        	// everything is a child of root.
        	return childPath;
        }
        
        // After normalising, equal lengths are taken to mean the same path.
        if (parentPath.length() == childPath.length())
        	// nothing remains beyond the parent path.
        	return PathUtils.EMPTY_RELATIVE_PATH;
        
        // Removes the parent prefix, then the separator that followed it. With parent "a" and
        // child "/a/b/", the result is "b".
        return ensureRelative(childPath.substring(parentPath.length()), false);
    }
    
    public static String normalizePath(String path, boolean withLeadingSlash, boolean withTrailingSlash) {
    	if(!withLeadingSlash) {
    		// make it canonical first
        	if(path.startsWith(PathUtils.PATH_SEPARATOR)) {
        		path = path.substring(1);
        	}
        	if(path.length() == 0) {
        		return PathUtils.EMPTY_RELATIVE_PATH;
        	}
    	} else if(withLeadingSlash) {
    		if(!path.startsWith(PathUtils.PATH_SEPARATOR)) {
    			// "" becomes "/" here and is returned at once, whatever the trailing-slash flag
    			// says.
    			path = PathUtils.PATH_SEPARATOR + path;
    		}
    		if(path.equals(PathUtils.PATH_SEPARATOR)) {
    			return path;
    		}
    	}

    	if(withTrailingSlash == false) {
    	 // remove any trailing slash
    		path = removeTrailingSlash(path);
    	} else if(withTrailingSlash == true) {
    		 // Ensure trailing slash
           if (!path.endsWith(PathUtils.PATH_SEPARATOR)) {
               path += PathUtils.PATH_SEPARATOR;
           }
    	}
    	return path;
    }
    
	/**
     * getNextSegment: given a filter path and a start index return the next leading segment.
     *
     * e.g. Path, start             Result
     *    "/a/b5", 0 --->           "a"          
     *    "/a/b5", 1 --->           "a"           
     *    "/a/b5", 2 --->           "b5"          
     *    "/a/b5", 3 --->           "b5"          
     *    "/a/b5/", 5 --->          null
     * @param start the start index
     * @param path to parse
     * @return next segment in a path or null when there are no more segments.
     */
	public static String getNextSegment(final int start, final String path) {
		// Running past the end means no segment remains. Example: "/a/b5/", 5 recurses to index 6,
		// which is the length, and returns null.
		if (start >= path.length()) {
			// there are no more segments.
			return null;
		}
		int end = path.indexOf('/', start);
		// Each consecutive separator costs one recursive call.
		if (end == start) {
			// skip the separator
			return getNextSegment(start + 1, path);
		}
		
		String segment;
		if (end == -1) {
			segment = path.substring(start);
		} else {
			segment = path.substring(start, end);
		}
		if (segment.length() == 0) {
			return null;
		}
		return segment;
	}
	
	/*
	 * Check to see if two paths equal, don't care about leading and trailing slashes
	 * @return true if path1 equals path2
	 */
	public static boolean isPathsEquals(String path1, String path2) {
		// Both paths lose one leading and one trailing slash, so "/a/" equals "a". "//a" does not.
		String negPath1 = PathUtils.normalizePath(path1, false, false);
		String negPath2 = PathUtils.normalizePath(path2, false, false);
		return negPath1.equals(negPath2);
	}
	
	/*
	 * Determine if url is a parent of url2
	 */
	public static boolean isParentUrl(String url, String url2) {
		return PathUtils.isParentFolder(url, url2);
	}
	
	/*
	 * Determine this url has a length of 0 or it is merely "/"
	 */
	public static boolean isEmptyPath(String path) {
		// Only "" and "/" count as empty. "//" does not.
		if(path.length() != 0 && !path.equals("/")) {
			return false;
		} else {
			return true;
		}
	}
	
    /**
	 * getString: return string representing a path
	 * 
	 * @param segments a path consisting of N segments
	 * @return the path representing the given segments
	 * 
	 */
	public static String getString(final String[] segments) {
		return com.ibm.team.filesystem.client.internal.utils.PathUtils.getString(segments);
	}	
}
