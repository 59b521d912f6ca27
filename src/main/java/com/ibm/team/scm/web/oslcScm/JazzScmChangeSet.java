package com.ibm.team.scm.web.oslcScm;

import com.ibm.jdojo.lang.annotations.Inline;

// JAZZ_SCM:ChangeSet
public class JazzScmChangeSet extends OslcScmObjectVersion {
	
	/**
	 * Creator, changes, reasons and links are read by key; reasons and links share the related
	 * artifact type.
	 */
	@Inline("#{expression}[JazzScmConstants.JAZZ_SCM_CREATOR]")
	public JazzScmContributor jazzScmCreator;
		
	@Inline("#{expression}[JazzScmConstants.JAZZ_SCM_CHANGES]")
	public JazzScmChange[] jazzScmChanges;
	
	// reasons associated with the change set
	@Inline("#{expression}[JazzScmConstants.JAZZ_SCM_REASONS]")
	public JazzScmRelatedArtifact[] reasons;
	
	// artifacts related to the change set
	@Inline("#{expression}[JazzScmConstants.JAZZ_SCM_RELATED_ARTIFACTS]")
	public JazzScmRelatedArtifact[] links;
}
