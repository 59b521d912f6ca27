package com.ibm.team.tpt.internal.common.mspimport.dto;

import org.eclipse.emf.ecore.EObject;

/**
 * A contributor as the import wizard shows it.
 */
public interface ContributorDTO extends EObject {

	String getEmailAddress();

	void setEmailAddress(String newEmailAddress);

	void unsetEmailAddress();

	boolean isSetEmailAddress();

	String getUserId();

	void setUserId(String newUserId);

	void unsetUserId();

	boolean isSetUserId();

	String getName();

	void setName(String newName);

	void unsetName();

	boolean isSetName();

	boolean isArchived();

	void setArchived(boolean newArchived);

	void unsetArchived();

	boolean isSetArchived();

	String getStateId();

	void setStateId(String newStateId);

	void unsetStateId();

	boolean isSetStateId();

	String getItemId();

	void setItemId(String newItemId);

	void unsetItemId();

	boolean isSetItemId();
}
