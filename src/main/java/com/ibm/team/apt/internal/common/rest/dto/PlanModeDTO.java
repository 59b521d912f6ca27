package com.ibm.team.apt.internal.common.rest.dto;

import org.eclipse.emf.ecore.EObject;

/**
 * What the planning REST services send the web client: id, name, store, shared plan mode id, view mode, group provider, sort mode, filters, bar mode, colors, columns.
 */
public interface PlanModeDTO extends EObject {
	String getId();

	void setId(String value);

	String getName();

	ConfigurationDTO getViewMode();
}
