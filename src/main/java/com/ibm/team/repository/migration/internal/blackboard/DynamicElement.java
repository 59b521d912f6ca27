package com.ibm.team.repository.migration.internal.blackboard;

import com.ibm.team.repository.migration.blackboard.IDynamicElement;

/**
 * An element of a type that the repository no longer knows, held as its properties together with
 * its type's namespace URI and name.
 * 
 * @model
 */
public interface DynamicElement extends UnknownProperties, IDynamicElement {

	String getNamespaceURI();

	String getTypeName();
}
