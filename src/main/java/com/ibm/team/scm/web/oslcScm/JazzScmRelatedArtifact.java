/*
 * Describes an artifact tied to a change set by its title, description, URI, type id and MIME
 * type.
 */
package com.ibm.team.scm.web.oslcScm;

import com.ibm.jdojo.lang.annotations.Inline;

// part of changeset 
public class JazzScmRelatedArtifact {
    
	/**
	 * Title, description and MIME type keys come from OslcScmConstants, while the URI and type id
	 * keys come from JazzScmConstants.
	 */
	@Inline("#{expression}[OslcScmConstants.DC_TITLE]")
	public String title;
	
	@Inline("#{expression}[OslcScmConstants.DC_DESCRIPTION]")
	public String description;

	@Inline("#{expression}[JazzScmConstants.JAZZ_SCM_URI]")
	public String uri;

	@Inline("#{expression}[JazzScmConstants.JAZZ_SCM_TYPE_ID]")
	public String jazzScmTypeId;
	
	@Inline("#{expression}[OslcScmConstants.OSLC_SCM_MIME_TYPE]")
	public String mimeType;
}
