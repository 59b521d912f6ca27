package com.ibm.team.process.internal.common;

import java.util.List;

import com.ibm.team.process.common.IDevelopmentLine;

/**
 * The development line (timeline) item as the process component itself sees it.
 */
public interface DevelopmentLine extends IDevelopmentLine {

	/**
	 * @return the handles of the top level iterations (a live list)
	 */
	public List getInternalIterations();
}
