package com.ibm.team.vvc.server.common.services.fronting.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.log4j.Logger;

/**
 * A trie with one node per path segment, each node holding that segment's regex. Literal children
 * are found by exact lookup; children whose segment contains "*" are tried one after another.
 */
public class RegexRouter<T> {
	private static final Logger logger = Logger.getLogger(RegexRouter.class);

	/**
	 * The regex pattern for this node, if absent then the data collection
	 * should have one element, and therefore be equivalent to a terminal node.
	 * When the pattern is absent, there will be no children.
	 */
	private Pattern pattern;

	/**
	 * Can be more than one entry if trailing wildcard and there are more-
	 * explicit routes. There should be at most one data entry at the end of a
	 * path in the absence of a trailing wildcard
	 */
	private final Collection<T> data;

	private Map<String, RegexRouter<T>> stringChildren;

	private Map<String, RegexRouter<T>> regexChildren;

	/**
	 * A greedy node has a null pattern and must carry data. When matching, it accepts every
	 * remaining segment.
	 */
	public RegexRouter(String pattern, boolean greedy, T data) {
		if (!greedy) {
			this.pattern = Pattern.compile(pattern);
		} else if (data == null) {
			throw new IllegalArgumentException(
					"Greedy nodes must be terminal");
		}

		this.data = new ArrayList<T>();
		if (data != null) {
			this.data.add(data);
		}
	}

	/**
	 * Store a method given a path
	 * 
	 * @param path An array of strings that comprise the path
	 * @param data Data to store as part of the path
	 * @param greedy Whether the path greedy-matches anything that follows
	 */
	public void storePath(String[] path, T data, boolean greedy) {
		storePath(path, 0, data, greedy);
	}

	/**
	 * Try to map a path to stored data in this router
	 * 
	 * @param candidatePath An array of strings that comprise the path to be
	 *            checked.
	 * 
	 * @return the route to the data stored at the path, or null if no match
	 *         found.
	 */
	public Route<MatchResult, Collection<T>> mapPath(String[] candidatePath) {
		Route<MatchResult, Collection<T>> result = new Route<MatchResult, Collection<T>>();
		return mapPath(result, candidatePath, 0);
	}

	private void storePath(String[] path, int index, T data,
			boolean isGreedyPath) {
		String pathSegment = path[index];
		// path[index] must equal this node's own pattern text, so storing starts at the root with
		// path[0] equal to "".
		if (pathSegment.equals(pattern.pattern())) {
			int childIndex = index + 1;
			// At least one element must follow the current one, otherwise this index is out of
			// bounds.
			pathSegment = path[childIndex];
			RegexRouter<T> child = null;
			Map<String, RegexRouter<T>> childContainer = null;
			if (isRegex(pathSegment)) {
				if (regexChildren == null) {
					regexChildren = new HashMap<String, RegexRouter<T>>();
				} else {
					// When the map has just been created it is empty, so child stays null.
					child = regexChildren.get(pathSegment);
				}
				childContainer = regexChildren;
			} else {
				if (stringChildren == null) {
					stringChildren = new HashMap<String, RegexRouter<T>>();
				} else {
					child = stringChildren.get(pathSegment);
				}
				childContainer = stringChildren;
			}
			boolean isLastChild = childIndex == path.length - 1;
			boolean isGreedyChild = isGreedyPath && isLastChild;
			if (child == null) {
				// need to initialize a child
				try {
					// Only the last node of the path receives data; intermediate nodes are created
					// empty.
					child = new RegexRouter<T>(pathSegment, isGreedyChild,
							(isLastChild) ? data : null);
					childContainer.put(pathSegment, child);
				} catch (PatternSyntaxException e) {
					// The path is dropped, but any ancestor nodes already created for it remain in
					// the tree.
					logger.error("Invalid path " + joinPath(path) + ", "
							+ e.getMessage());
					return;
				}
			} else if (isLastChild) {
				// Repeated paths add to the node's data. With more than one entry,
				// RestMethodCall.getRestMethod returns null.
				child.setData(data);
			}
			// A greedy child is terminal, so nothing below it is stored.
			if (!isGreedyChild) {
				if (!isLastChild) {
					child.storePath(path, childIndex, data, isGreedyPath);
				}
			}
		} else {
			throw new IllegalArgumentException(
					"Path segment must match previously stored value");
		}
	}

	private void setData(T data) {
		this.data.add(data);
	}

	private boolean isRegex(String pathSegment) {
		return pathSegment.contains("*");
	}

	private Route<MatchResult, Collection<T>> mapPath(
			Route<MatchResult, Collection<T>> result, String[] candidatePath, int index) {
		if (pattern == null) {
			// Reached only at a greedy node. No MatchResult is added for the segments it swallows.
			result.setTarget(data);
		} else {
			String pathSegment = candidatePath[index];
			Matcher matcher = pattern.matcher(pathSegment);
			if (matcher.matches()) {
				// One match is appended per level, so entry i belongs to segment i, with the root
				// at 0.
				result.getMatchedPath().add(matcher.toMatchResult());
				if (index == candidatePath.length - 1) {
					// last element in the path, so this node must hold data
					if (data.size() == 0) {
						result = null;
					} else {
						result.setTarget(data);
					}
				} else {
					pathSegment = candidatePath[index + 1];
					RegexRouter<T> matchedChild = null;
					if (stringChildren != null) {
						matchedChild = stringChildren.get(pathSegment);
					}
					// An exact literal child takes precedence. If its subtree fails, the regex
					// children are not tried.
					if (matchedChild != null) {
						result = matchedChild
								.mapPath(result, candidatePath, index + 1);
					} else if (regexChildren != null) {
						matched: {
							// Regex children are tried in HashMap order, so which one wins when
							// several match is unspecified.
							for (RegexRouter<T> possibleMatch : regexChildren
									.values()) {
								result = possibleMatch.mapPath(result,
										candidatePath, index + 1);
								if (result != null) {
									break matched;
								}
							}
						}
					} else {
						result = null;
					}
				}
			} else {
				// didn't match
				result = null;
			}
		}
		return result;
	}

	/**
	 * Join a path to a format with separators to be used for logging
	 * 
	 * @param path An array of path elements to be joined
	 * @return A human readable form of the path
	 */
	private static String joinPath(String[] path) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < path.length; ++i) {
			// For example, ["", "a", "(.*)"] is logged as "/a/(.*)".
			builder.append(path[i]);
			if (i < path.length - 1) {
				builder.append('/');
			}
		}
		return builder.toString();
	}

	public Pattern getPattern() {
		return pattern;
	}

	public Collection<T> getData() {
		return data;
	}

	public List<RegexRouter<T>> getChildren() {
		List<RegexRouter<T>> children = new ArrayList<RegexRouter<T>>();
		// Literal children are listed before regex children.
		if (stringChildren != null) {
			children.addAll(stringChildren.values());
		}
		if (regexChildren != null) {
			children.addAll(regexChildren.values());
		}
		return children;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + pattern.pattern() + ", "
				+ data + "]";
	}
}
