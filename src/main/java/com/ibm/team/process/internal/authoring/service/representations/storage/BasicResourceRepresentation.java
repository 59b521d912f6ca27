package com.ibm.team.process.internal.authoring.service.representations.storage;

import com.ibm.team.process.internal.authoring.service.representations.AuthoringRepresentationBase;
import com.ibm.team.process.internal.authoring.service.representations.LockedByRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.OwnerRepresentation;
import com.ibm.team.process.internal.common.rest.representations.Attribute;
import com.ibm.team.process.internal.common.rest.representations.Element;
import com.ibm.team.process.internal.common.rest.representations.Namespace;

/**
 * Common header of stored authoring resources: identity, version, owner, lock state and fields.
 * modified is a primitive boolean, so it defaults to false and cannot express an unknown state,
 * unlike the boxed Boolean shared on the structure view.
 */
public abstract class BasicResourceRepresentation extends AuthoringRepresentationBase {
	
	/**
	 * The rdf:about attribute of the resource.
	 */
	@Attribute
	@Namespace(prefix="rdf", uri="http://www.w3.org/1999/02/22-rdf-syntax-ns#")
	public String about;
	
	/**
	 * The version of the resource, used when making changes.
	 */
	@Attribute
	public String version;
	
	/**
	 * The owner of the resource.
	 */
	@Element
	@Namespace(prefix="", uri="http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
	public OwnerRepresentation owner;
	
	/**
	 * The lockedBy information for the resource.
	 */
	@Element
	@Namespace(prefix="", uri="http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
	public LockedByRepresentation lockedBy;
	
	/**
	 * Whether the resource has been modified.
	 */
	@Element
	@Namespace(prefix="", uri="http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
	public boolean modified;
	
	/**
	 * Represents a field list in the model
	 */
	@Element
	@Namespace(prefix="",uri="http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
	public FieldsRepresentation fields;

	
}
