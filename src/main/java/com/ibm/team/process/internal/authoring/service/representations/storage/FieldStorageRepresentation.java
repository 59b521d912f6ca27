package com.ibm.team.process.internal.authoring.service.representations.storage;

import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

/**
 * <code>&lt;jtp:field&gt;</code>
 */
@Representation("field")
@Namespace(prefix="",uri="http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
public class FieldStorageRepresentation extends NameValuePairRepresentation {
	
}
