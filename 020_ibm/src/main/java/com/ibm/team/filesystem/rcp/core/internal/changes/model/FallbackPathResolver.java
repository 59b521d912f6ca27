/*
 * Supplies DelegatingPathResolver with a caller-chosen list of nested resolvers, which it tries in
 * list order until no path is left unresolved.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.filesystem.common.changemodel.IPathResolver;

import java.util.List;

public class FallbackPathResolver extends DelegatingPathResolver {

	private List<IPathResolver> nestedResolvers;

	/**
	 * Explicit list of resolvers is used
	 * @param toDelegateTo
	 */
	public FallbackPathResolver(List<IPathResolver> toDelegateTo) {
	    // Absolute paths are not required by default, so any resolved relative path counts as done
	    // and ends the fallback.
	    this(toDelegateTo, false);
	}
	
	public FallbackPathResolver(List<IPathResolver> toDelegateTo, boolean absolutePathDesired) {
		super(absolutePathDesired);
		this.nestedResolvers = toDelegateTo;
	}

	@Override
	protected List<IPathResolver> getPathResolvers() {
		return nestedResolvers;
	}

}
