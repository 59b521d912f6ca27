package com.ibm.team.workitem.service.internal.oslc;

/**
 * A path below the OSLC root of the repository, as segments: either an actual path or a
 * {@link VariablePath} template, whose segments in braces stand for path variables.
 */
public interface IPath {

	/**
	 * @return the segments of the path, first to last
	 */
	String[] segments();
}
