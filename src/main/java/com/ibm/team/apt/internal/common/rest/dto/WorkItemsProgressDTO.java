package com.ibm.team.apt.internal.common.rest.dto;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * A data transfer object of the planning REST services.
 */
public interface WorkItemsProgressDTO extends EObject {
	List getWorkItems();
}
