/*
 * Maps the jtp:presentation element of a structure view, whose children form one ordered, mixed
 * list of groups, practice element references and practice references.
 */
package com.ibm.team.process.internal.authoring.service.representations.presentation;

import com.ibm.team.process.internal.common.rest.representations.MixedElementList;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

/**
 * <code>&lt;jtp:presentation&gt;</code>
 */
@Representation("presentation")
@Namespace(prefix="", uri="http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
public class StructureViewRepresentation extends ViewRepresentation {

    /**
     * Listing the three classes lets one array hold all node kinds in document order, so callers
     * must check each entry's type before casting it.
     */
    @MixedElementList({
    	GroupRepresentation.class,
    	PracticeElementReferenceRepresentation.class,
    	PracticeReferenceRepresentation.class
    })
	@Namespace(prefix="",uri="http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
    public Object[] nodes;
	
}
