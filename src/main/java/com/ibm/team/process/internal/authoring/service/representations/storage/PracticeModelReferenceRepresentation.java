package com.ibm.team.process.internal.authoring.service.representations.storage;

import com.ibm.team.process.internal.authoring.service.representations.AbstractReferenceRepresentation;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

/**
 * <code>&lt;jtp:practice&gt;</code> reference representation in storage context for a practice.
 * 
 */
@Representation("practice")
@Namespace(prefix="", uri="http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
public class PracticeModelReferenceRepresentation extends
		AbstractReferenceRepresentation {
	
}
