package com.ibm.team.tpt.internal.common.mspimport.dto;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * A page of contributors found by a search, with the number of all that match.
 */
public interface ContributorResultDTO extends EObject {

	int getCount();

	void setCount(int newCount);

	void unsetCount();

	boolean isSetCount();

	List getElements();

	void unsetElements();

	boolean isSetElements();
}
