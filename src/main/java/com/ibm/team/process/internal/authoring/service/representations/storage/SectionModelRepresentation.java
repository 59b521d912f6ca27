/*
 * Maps a "section" element to a label model plus a list of field elements, all in the same
 * namespace.
 */
package com.ibm.team.process.internal.authoring.service.representations.storage;

import com.ibm.team.process.internal.common.rest.representations.ElementList;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Representation("section")
@Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
public class SectionModelRepresentation extends LabelModelRepresentation {

	/**
	 * Written as a list of child elements, one for each field.
	 */
	@ElementList
	@Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
	public FieldModelRepresentation[] fields;
}
