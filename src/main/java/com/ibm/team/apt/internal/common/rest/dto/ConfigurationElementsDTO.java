package com.ibm.team.apt.internal.common.rest.dto;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * What the planning REST services send the web client: styles, groupings, sortings, filters, bars, columns.
 */
public interface ConfigurationElementsDTO extends EObject {
	List getStyles();

	List getGroupings();

	List getSortings();

	List getFilters();

	List getBars();

	List getColumns();
}
