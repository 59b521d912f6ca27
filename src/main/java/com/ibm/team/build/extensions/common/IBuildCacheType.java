/*
 * Lets a cache type report its element id and take a debugger.
 */
package com.ibm.team.build.extensions.common;

import com.ibm.team.build.extensions.common.debug.IDebugger;

public interface IBuildCacheType {
	String getElementId();
	void setDebugger(IDebugger debugger);
}
