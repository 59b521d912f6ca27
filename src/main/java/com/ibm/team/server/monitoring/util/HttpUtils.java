/*
 * Extracts the first path segment of a URI, without its leading slash, or returns null when the
 * path does not start with a slash.
 */
package com.ibm.team.server.monitoring.util;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpUtils {
	private static final Pattern CONTEXT_ROOT_PATTERN = Pattern.compile("/[^/]*");	//Look for the first slash, then everything up to the next slash
	
	public static String findContextRoot(String uri) throws URISyntaxException {
		String path = new URI(uri).getPath();
		
		Matcher m = CONTEXT_ROOT_PATTERN.matcher(path);
		if(m.lookingAt()){
			if(path.length() >= m.start()) {
				// After lookingAt, m.start() is 0, so for the path /ccm/web the match is /ccm and
				// the result is ccm.
				return path.substring(m.start()+1, m.end());
			}
			else {
				return path.substring(m.start(), m.end());
			}
		}
		return null;
	}
	
}
