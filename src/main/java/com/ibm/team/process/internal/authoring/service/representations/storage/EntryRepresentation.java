package com.ibm.team.process.internal.authoring.service.representations.storage;

import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

/**
 * Represents an entry in the NLS field
 */

@Representation("entry")
@Namespace(prefix="", uri="http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
public class EntryRepresentation extends NameValuePairRepresentation {

}
