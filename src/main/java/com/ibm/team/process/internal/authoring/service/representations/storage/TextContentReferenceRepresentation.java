/*
 * Maps a "text-content" reference to its language and a flag that marks the default text.
 */
package com.ibm.team.process.internal.authoring.service.representations.storage;

import com.ibm.team.process.internal.authoring.service.representations.AbstractReferenceRepresentation;
import com.ibm.team.process.internal.common.rest.representations.Attribute;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Representation("text-content")
@Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
public class TextContentReferenceRepresentation extends AbstractReferenceRepresentation {

	/**
	 * Written as the xml:lang attribute in the standard XML namespace.
	 */
	@Attribute
	@Namespace(prefix = "xml", uri = "http://www.w3.org/XML/1998/namespace")
	public String lang;

	/**
	 * The field is named isDefault because "default" is a reserved word in Java; it is written as
	 * the attribute "default".
	 */
	@Attribute("default")
	public boolean isDefault;
}
