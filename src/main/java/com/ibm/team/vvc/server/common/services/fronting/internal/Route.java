/*
 * Holds the result of a route match: the list of path elements that matched and the single target
 * they lead to.
 */
package com.ibm.team.vvc.server.common.services.fronting.internal;

import java.util.ArrayList;
import java.util.List;

public class Route<PathElementType, TargetType> {

	/**
	 * Starts as an empty list, so getMatchedPath returns a list even before setMatchedPath is
	 * called.
	 */
	private List<PathElementType> matchedPath = new ArrayList<PathElementType>();
	
	private TargetType target;

	public List<PathElementType> getMatchedPath() {
		return matchedPath;
	}

	public void setMatchedPath(List<PathElementType> matchedPath) {
		this.matchedPath = matchedPath;
	}

	public TargetType getTargets() {
		return target;
	}

	public void setTarget(TargetType target) {
		this.target = target;
	}
	
}
