package com.ibm.team.process.internal.authoring.service.representations.storage;

import com.ibm.team.process.internal.authoring.service.representations.AbstractReferenceRepresentation;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

/**
 * <code>&lt;jtp:element&gt;</code>
 */
@Representation("element")
@Namespace(prefix="", uri="http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
public class PracticeElementModelReferenceRepresentation extends
		AbstractReferenceRepresentation {
	
}
