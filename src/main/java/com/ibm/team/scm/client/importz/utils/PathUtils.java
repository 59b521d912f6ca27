package com.ibm.team.scm.client.importz.utils;

/**
 * Some essential path "normalization" routines.
 */
public class PathUtils {
	public static final String PATH_SEPARATOR = "/"; //$NON-NLS-1$
	public static final String EMPTY_RELATIVE_PATH = ""; //$NON-NLS-1$
	
    /**
     * Return the parent path of its argument, i.e. the path with its last path segment
     * removed.
     * @param path
     * @return the parent path if any, a slash "/" if the passed path was already the root
     * path. 
     */
    public static String getParentFolderPath(String path) {
        path = removeTrailingSlash(path);
        int idx = path.lastIndexOf(PATH_SEPARATOR);
        if (idx == -1)
            return PATH_SEPARATOR;
        String result = path.substring(0, idx);
        if (result.equals("")) //$NON-NLS-1$
            result = PATH_SEPARATOR;
        return result;
    }


    /**
     * Remove a slash character at the end of a path, if there is any.
     * If not, do nothing.
     * @param path
     * @return path without trailing slash, if there was one.
     */
    public static String removeTrailingSlash(String path) {
        // Only one slash is removed: "a//" gives "a/", and "/" gives "".
        if (path.endsWith(PATH_SEPARATOR))
            path = path.substring(0, path.length() - 1);
        return path;
    }

    /**
     * Returns the last segment of a path. The segment is delimitated with forward slash, and there
     * is no leading slash. A trailing slash is first removed if necessary.   
     * @param path
     * @return the basename
     */
    public static String getBaseName(String path) {
    	path = removeTrailingSlash(path);
    	int index = path.lastIndexOf(PATH_SEPARATOR);
    	if (index == -1) {
    		return path;
    	}
    	return path.substring(index + 1);
    }
    
    /**
     * Append a name to a path. Slash should be inserted only if required.
     * @param path
     * @param name
     * @return the combined path
     */
    public static String appendPath(String path, String name) {
    	if (name.equals("")) { //$NON-NLS-1$
    		return path;
    	}
    	if (path.equals("")) { //$NON-NLS-1$
    		return name;
    	}
    	String result = path;
    	if (result.endsWith(PATH_SEPARATOR)) {
    		if (name.startsWith(PATH_SEPARATOR)) {
    			name = name.substring(1);
    		}
    	} else {
    		if (!name.startsWith(PATH_SEPARATOR)) {
    			result += PATH_SEPARATOR;    			
    		}
    	}
    	return result + name;
    }
    
    
    /**
     * Return the first segment of the supplied path.
     * Send ""
     *      --> null
     *      "/" 
     *      --> null
     *      "/boo" 
     *      --> "boo"
     *      "/boo/" 
     *      --> "boo"
     *      "/boo/grr" 
     *      --> "boo"
     * Do not accept two contiguous slashes on the left, and silently ignore
     * tricky cases like "boohoo" (anyway in those cases "boohoo" is returned).
     *      
     * @param path
     *            - a path
     * @return the first segment of the path
     */
    public static String getFirstSegment(String path) {
        int start;
        if (path.startsWith(PATH_SEPARATOR)) {
            start = 1;
        } else {
            start = 0;
        }

        // Path was "/" or ""
        if (path.length() <= start)
            return null;

        // "//x" yields "", because the second slash is found at start.
        int i = path.indexOf(PATH_SEPARATOR, start);
        // No second slash
        if (i == -1)
            return path.substring(start);

        return path.substring(start, i);
    }

    /**
     * Remove a leading slash and add or remove the trailing slash as requested.
     * @param path 
     * @param withTrailingSlash whether the end result should have a trailing slash
     *                           or not
     * 
     * Without trailing slash:
     * Send ""             --> ""
     *      "/"            --> ""
     *      "/foo/bar"     --> "foo/bar"
     *      "/foo/bar/"    --> "foo/bar"
     *      "foo/bar/"     --> "foo/bar"
     */
    public static String ensureRelative(String path, boolean withTrailingSlash) {
        if (path.startsWith(PATH_SEPARATOR))
            path = path.substring(1);
        
    	if (path.length() == 0) {
    		return EMPTY_RELATIVE_PATH;
    	}
    	if (!withTrailingSlash) {
    		path = removeTrailingSlash(path);
    	} else if (withTrailingSlash && !path.endsWith(PATH_SEPARATOR)) {
    		path += PATH_SEPARATOR;
    	}
        return path;
    }
    
    /**
     * Return the segments of a path, allowing slash to be the first letter. Always assume that
     * passed path is relative to root. Silently ignore the last slash 
     * Send "" --> String[1]{ "" }
     *      "/" --> String[1]{ "" }
     *      "foo/" --> String[1]{ "foo" }
     *      "/foo" --> String[1]{ "foo" }
     *      "//foo" --> String[2]{ "", "foo" }
     *      "/foo/" --> String[1]{ "foo" }
     *      "/foo/bar" --> String[2]{ "foo", "bar" }
     * & the "/" character is used as the delimiter. 
     * @param path
     * @return segments
     */
    public static String[] getSegments(String path) {
    	String [] segments;
    	if (path.startsWith(PATH_SEPARATOR)) {
    		segments = path.substring(1).split(PATH_SEPARATOR);
    	} else {
    		segments = path.split(PATH_SEPARATOR);
    	}
    	return segments;
    }

    /**
     * Return whether childPath belongs to parentPath. parentPath "" is accepted,
     * (as it is equal to parentPath "/" )
     * @param parentPath
     * @param childPath
     * @return whether childPath is below parentPath
     */
    public static boolean isParentFolder(String parentPath, String childPath) {
    	parentPath = ensureRelative(parentPath, true);
        if (parentPath.equals(EMPTY_RELATIVE_PATH) || parentPath.equals(PATH_SEPARATOR)) { // obvious case
            return true;
        }
    	childPath = ensureRelative(childPath, true);
    	return childPath.startsWith(parentPath);
    }

    /**
     * Get the relative path from 2 absolute paths.
     * @param parentPath
     * @param childPath
     * @return relative path.
     */
    public static String getRelativePath(String parentPath, String childPath) {
        parentPath = ensureRelative(parentPath, false);
        childPath = ensureRelative(childPath, false);
        
        // Obvious case
        if (parentPath.equals(EMPTY_RELATIVE_PATH) || parentPath.equals(PATH_SEPARATOR)) {
            return childPath;
        }
        
        // Equal lengths are taken to mean the same path.
        if (parentPath.length() == childPath.length())
            return "";

        return ensureRelative(childPath.substring(parentPath.length()), false);
    }
    
    /**
     * Useful to compare paths, e.g. "/really/" with "really" returns true
     * if trailing and leading slash are true.
     * @param withLeadingSlash whether to change "this/is/a/path" into "/this/is/a/path"
     * @param withTrailingSlash whether to change "/this/is/a/path" into "/this/is/a/path/"
     */
    public static String normalizePath(String path, boolean withLeadingSlash, boolean withTrailingSlash) {
    	if (!withLeadingSlash) {
    		if (path.startsWith("/")) { //$NON-NLS-1$
    			path = path.substring(1);
    		}
	    	if (path.length() == 0) {
	    		return ""; //$NON-NLS-1$
	    	}
    	} else if (withLeadingSlash) {
    		if (!path.startsWith("/")) { //$NON-NLS-1$
    			path = "/" + path; //$NON-NLS-1$
    		}
    		if (path.equals("/")) { //$NON-NLS-1$
    			return path;
    		}
    	}
    	if (!withTrailingSlash) {
    		path = removeTrailingSlash(path);
    	} else if (withTrailingSlash && !path.endsWith(PATH_SEPARATOR)) {
    		path += PATH_SEPARATOR;
    	}
        return path;
    }
    
    /**
     * Return the first segment after startIndex (the {@value PATH_SEPARATOR} character
     * is assumed to be the separator), and null if there is no segment. Prefer using this method to getSegments for
     * traversals. Don't use this method if you need an array, though (e.g. in
     * UI tree representations).
     * @param startIndex the index to look for the segment
     * @param path
     * @return next segment or null if there are no segments after startIndex
     */
	public static String getNextSegment(int startIndex, String path) {
		int length = path.length();
		if (startIndex >= length) {
			return null;
		}
		
		int sepIndex = path.indexOf('/', startIndex);
		if(sepIndex == startIndex) {
			return getNextSegment(startIndex+1, path);
		}
		
		String segs = (sepIndex == -1)
			? path.substring(startIndex)
			: path.substring(startIndex, sepIndex);
		return (segs.length() == 0) ? null : segs;
	}
    
    /**
     * Compare 2 paths, returning true if they are equals.
     * @param path1
     * @param path2
     * @return whether both paths are equal
     */
    public static boolean isPathsEquals(String path1, String path2) {
    	return normalizePath(path1, false, false).equals(
    			normalizePath(path2, false, false));
    }
    
}
