package com.ibm.team.tpt.internal.common.mspimport.dto;

import org.eclipse.emf.ecore.EObject;

/**
 * One resource of a project file and the user it is mapped to.
 */
public interface ResourceMappingDTO extends EObject {

	String getUserUID();

	void setUserUID(String newUserUID);

	void unsetUserUID();

	boolean isSetUserUID();

	String getUserID();

	void setUserID(String newUserID);

	void unsetUserID();

	boolean isSetUserID();
}
