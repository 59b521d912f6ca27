/*
 * Base for structure presentations, in which each instance marks itself as structure and returns
 * its structure view through the inherited getPresentation contract.
 */
package com.ibm.team.process.internal.authoring.service.representations.presentation;

import com.ibm.team.process.internal.common.rest.representations.Element;
import com.ibm.team.process.internal.common.rest.representations.Namespace;

public abstract class StructureRepresentation extends 
		AbstractAuthoringRepresentation {

    public StructureRepresentation() {
	// The inherited presentationType is set here, so every subclass reports structure without code
	// of its own.
	presentationType = "structure";
    }
	
	@Element
	@Namespace(prefix="", uri="http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
	public StructureViewRepresentation presentation;

	@Override
	public ViewRepresentation getPresentation() {
		return presentation;
	}
	
}
