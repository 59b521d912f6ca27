package com.ibm.team.apt.internal.common.rest.dto;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * A data transfer object of the planning REST services.
 */
public interface ConfigurationElementsDTO extends EObject {
	List getStyles();

	List getGroupings();

	List getSortings();

	List getFilters();

	List getBars();

	List getColumns();
}
