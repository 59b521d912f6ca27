package com.ibm.team.tpt.internal.common.mspimport.dto;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * What an uploaded project file holds: the number of its work items, its plan id and its resources,
 * to be mapped to users.
 */
public interface XMLDataMappingDTO extends EObject {

	int getWorkItemsCount();

	void setWorkItemsCount(int newWorkItemsCount);

	void unsetWorkItemsCount();

	boolean isSetWorkItemsCount();

	List getResources();

	void unsetResources();

	boolean isSetResources();

	String getPlanIdInXML();

	void setPlanIdInXML(String newPlanIdInXML);

	void unsetPlanIdInXML();

	boolean isSetPlanIdInXML();
}
