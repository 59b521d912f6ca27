/*
 * Owner reference that adds a label attribute, with no namespace annotation, to the inherited rdf
 * resource attribute. AbstractAttachmentRepresentation nests it as owner.
 */
package com.ibm.team.process.internal.authoring.service.representations;

import com.ibm.team.process.internal.common.rest.representations.Attribute;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Representation("owner")
@Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
public class OwnerRepresentation extends AbstractReferenceRepresentation {
	@Attribute
	public String label;
}
