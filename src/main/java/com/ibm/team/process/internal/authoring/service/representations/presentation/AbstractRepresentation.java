/*
 * Declares the fields shared by every presentation representation, each annotated so that the
 * representation layer maps it to an XML attribute or element in the given namespace. Concrete
 * subclasses add their own view through getPresentation.
 */
package com.ibm.team.process.internal.authoring.service.representations.presentation;

import com.ibm.team.process.internal.authoring.service.representations.AuthoringRepresentationBase;
import com.ibm.team.process.internal.authoring.service.representations.LockedByRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.OwnerRepresentation;
import com.ibm.team.process.internal.common.rest.representations.Attribute;
import com.ibm.team.process.internal.common.rest.representations.Element;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.ReadOnly;

/**
 * The base class for presentation representations
 */
public abstract class AbstractRepresentation extends AuthoringRepresentationBase {

	/**
	 * Written as the RDF about attribute, which in RDF identifies the resource by URI.
	 */
	@Attribute
	@Namespace(uri = "http://www.w3.org/1999/02/22-rdf-syntax-ns#", prefix = "rdf")
	public String about;

	/**
	 * Written as the standard xml:lang attribute.
	 */
	@Attribute
	@Namespace(uri = "http://www.w3.org/XML/1998/namespace", prefix = "xml")
	public String lang;

	/**
	 * Boxed Boolean, so null stays distinct from false. The element is named "default" because
	 * that word is a Java keyword and cannot be a field name.
	 */
	@Element("default")
	@Namespace(uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/", prefix = "")
	public Boolean isDefault;

	@Element
	@ReadOnly
	@Namespace(uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/", prefix = "")
	public String languages;

	@Element("presentation-type")
	@Namespace(uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/", prefix = "")
	public String presentationType;

	/**
	 * Title and description use the Dublin Core terms namespace, not the one the other elements
	 * share.
	 */
	@Element
	@Namespace(uri = "http://purl.org/dc/terms/", prefix = "dc")
	public String title;

	@Element
	@Namespace(uri = "http://purl.org/dc/terms/", prefix = "dc")
	public String description;

	@Element
	@Namespace(uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/", prefix = "")
	public OwnerRepresentation owner;

	@Element
	@Namespace(uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/", prefix = "")
	public LockedByRepresentation lockedBy;

	/**
	 * Each subclass supplies its concrete view here.
	 */
	public abstract ViewRepresentation getPresentation();

}
