package com.ibm.team.process.internal.authoring.service.representations.presentation.compatibility;

import com.ibm.team.process.internal.authoring.service.representations.presentation.ProcessDescriptionsRepresentation;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

/**
 * Backwards-compatible representation of ProcessDescriptions.
 * 
 * This representation is a duplicate of the original {@link ProcessDescriptionsRepresentation}, but
 * with the jtp namespace shifted to "jtp" instead of the empty Namespace "".
 */
@Representation("ProcessDescriptions")
@Namespace(prefix = "jtp", uri="http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
public class ProcessDescriptionsRepresentation30 extends
		ProcessDescriptionsRepresentation {

}
