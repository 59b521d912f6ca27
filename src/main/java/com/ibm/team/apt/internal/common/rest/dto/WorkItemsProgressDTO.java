package com.ibm.team.apt.internal.common.rest.dto;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * What the planning REST services send the web client: work items.
 */
public interface WorkItemsProgressDTO extends EObject {
	List getWorkItems();
}
