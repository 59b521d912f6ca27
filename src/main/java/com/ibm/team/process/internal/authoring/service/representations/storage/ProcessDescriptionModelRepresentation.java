package com.ibm.team.process.internal.authoring.service.representations.storage;

import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

/**
 * Model specifying the format of a process description.
 * 
 */
@Representation("ProcessDescription")
@Namespace(prefix="", uri="http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
public class ProcessDescriptionModelRepresentation extends PracticeCollectionModelRepresentation {

}
