package com.ibm.team.vvc.server.common.services.fronting.internal;

import java.util.Collection;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PathLanguageRouter {
	// TODO does not support multiple params sharing a single path segment
	private static Pattern PATH_PARAM_PATTERN = Pattern.compile(".*\\{(.*)\\}.*");

	private static String SINGLE_WILDCARD = "*";

	public static final String GREEDY_WILDCARD = "**";

	private final RegexRouter<RestMethod> regexRouter;

	public PathLanguageRouter() {
		// The root node's pattern is "", so it matches the empty first element that split() yields
		// for a leading "/". Stored paths must therefore start with "/".
		this.regexRouter = new RegexRouter<RestMethod>("", false, null);
	}

	/**
	 * Stores a method against a path.
	 * 
	 * @param path The path for the method
	 * @param methodDef The method to store at the path
	 */
	public void storePath(String path, RestMethod methodDef) {
		// For example, "/x/{id}".split("/") gives ["", "x", "{id}"]. Index 0 is the root, so index
		// i here is also the position of the segment's match in the route's matched path.
		String[] splitPath = path.split("/");
		boolean greedy = false;
		for (int i = 0; i < splitPath.length; i++) {
			String pathElement = splitPath[i];
			if (pathElement.equals(SINGLE_WILDCARD)) {
				// A wildcard becomes a capturing group containing "*", so RegexRouter files it
				// among its regex children. It also matches an empty segment.
				splitPath[i] = "(.*)";
			} else if (pathElement.equals(GREEDY_WILDCARD)) {
				// if we do **, then this needs to be the end of the path
				splitPath[i] = "(.*)";
				greedy = true;
			} else {
				// see if the path element is a path parameter
				Matcher param = PATH_PARAM_PATTERN.matcher(pathElement);
				if (param.matches()) {
					// get the parameter name out
					String parameterName = param.group(1);

					// store it on the method def
					methodDef.getPathParamIndexes().put(parameterName, i);

					// remove it from our path element
					splitPath[i] = pathElement.substring(0, param.start(1) - 1)
							+ "(.*)" + pathElement.substring(param.end(1) + 1);
				}
			}
		}

		regexRouter.storePath(splitPath, methodDef, greedy);
	}

	/**
	 * Map a URL path to the compatible REST methods
	 * 
	 * @param path URL path
	 * @return The route to the methods that can handle this path, or null if
	 *         none match
	 */
	public Route<MatchResult, Collection<RestMethod>> mapPath(String path) {
		String[] splitPath = path.split("/");

		// must explicitly handle trailing / as split() drops trailing empty
		// strings
		if (path.endsWith("/")) {
			String[] temp = new String[splitPath.length + 1];
			System.arraycopy(splitPath, 0, temp, 0, splitPath.length);
			temp[splitPath.length] = "";
			splitPath = temp;
		}
		return regexRouter.mapPath(splitPath);
	}

	public RegexRouter<RestMethod> getRegexRouter() {
		return regexRouter;
	}
}
