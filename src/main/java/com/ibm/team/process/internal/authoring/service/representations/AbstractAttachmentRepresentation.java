/*
 * Abstract base for attachment representations. It declares an rdf about attribute plus path,
 * size, service, content and owner elements, all in one shared element namespace. size is kept as
 * a String, so nothing here parses or checks it as a number. content and owner nest their own
 * reference representations.
 */
package com.ibm.team.process.internal.authoring.service.representations;

import com.ibm.team.process.internal.common.rest.representations.Attribute;
import com.ibm.team.process.internal.common.rest.representations.Element;
import com.ibm.team.process.internal.common.rest.representations.Namespace;

public abstract class AbstractAttachmentRepresentation extends AuthoringRepresentationBase {

	@Attribute
	@Namespace(prefix = "rdf", uri = "http://www.w3.org/1999/02/22-rdf-syntax-ns#")
	public String about;

	@Element
	@Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
	public String path;

	@Element
	@Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
	public String size;

	@Element
	@Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
	public String service;

	/**
	 * The nested reference carries the content location in its inherited rdf resource attribute.
	 */
	@Element
	@Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
	public ContentRepresentation content;

	@Element
	@Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
	public OwnerRepresentation owner;	

	
}
