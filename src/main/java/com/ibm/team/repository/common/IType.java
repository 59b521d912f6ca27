package com.ibm.team.repository.common;

/**
 * A type named by a name and a namespace URI.
 */
public interface IType {

	String getName();

	String getNamespaceURI();
}
