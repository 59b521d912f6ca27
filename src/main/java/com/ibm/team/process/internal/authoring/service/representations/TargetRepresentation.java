/*
 * Single association target that adds a dc title attribute to the inherited rdf resource
 * attribute. TargetsRepresentation holds an array of these.
 */
package com.ibm.team.process.internal.authoring.service.representations;

import com.ibm.team.process.internal.common.rest.representations.Attribute;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Representation("target")
@Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
public class TargetRepresentation extends AbstractReferenceRepresentation {
	
	@Attribute
	@Namespace(prefix = "dc", uri = "http://purl.org/dc/terms/")
	public String title;
	
}
