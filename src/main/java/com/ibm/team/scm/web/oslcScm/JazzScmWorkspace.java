/*
 * Extends a versioned SCM object with its component configurations and the workspaces it flows to,
 * each array read through a property key.
 */
package com.ibm.team.scm.web.oslcScm;

import com.ibm.jdojo.lang.annotations.Inline;

// JAZZ_SCM:Workspace
public class JazzScmWorkspace extends OslcScmObjectVersion {

	@Inline("#{expression}[JazzScmConstants.JAZZ_SCM_CHILD_LIST]")
	public JazzScmComponentInConfiguration[] configurations;
	
	@Inline("#{expression}[JazzScmConstants.JAZZ_SCM_FLOWS]")
	public JazzScmWorkspace[] flowTargets;
}
