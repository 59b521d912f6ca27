/*
 * A deferred build tree node that also reports whether it holds compile errors or warnings, which
 * the page's filters test.
 */
package com.ibm.team.build.internal.java.ui.editors.result.compile;

import com.ibm.team.build.internal.ui.editors.result.IDeferredBuildTreeNode;

public interface ICompileTreeNode extends IDeferredBuildTreeNode {
	
	public boolean hasErrors();
	
	public boolean hasWarnings();

}
