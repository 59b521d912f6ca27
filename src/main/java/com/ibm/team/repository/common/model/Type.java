package com.ibm.team.repository.common.model;

import org.eclipse.emf.ecore.EObject;

import com.ibm.team.repository.common.IType;

/**
 * A kind of item or helper, named by the name of its class and the namespace URI of its
 * package.
 */
public interface Type extends EObject, IType {
	String getName();

	void setName(String value);

	void unsetName();

	boolean isSetName();

	String getNamespaceURI();

	void setNamespaceURI(String value);

	void unsetNamespaceURI();

	boolean isSetNamespaceURI();

}
