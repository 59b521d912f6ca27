/*
 * Supplies pass-through defaults for the viewlet migration hooks: each preSave returns its input
 * unchanged, and start does nothing. The viewlet-based memento overload delegates to the
 * definition-id overload, so a subclass that overrides only that overload covers both.
 */
package com.ibm.team.dashboard.service;

import com.ibm.team.dashboard.common.IMemento;
import com.ibm.team.dashboard.common.IViewlet;
import com.ibm.team.dashboard.service.internal.migration.IViewletMigrationHandler;
import com.ibm.team.repository.service.AbstractService;

/**
 * Base class for an implementation of a <code>IViewletMigrationHandler</code>
 */
public abstract class AbstractViewletMigrationHandler extends AbstractService
		implements IViewletMigrationHandler {

	private String name;
	
	public String getName() {
		return name;
	}

	public IMemento preSave(IMemento contributorMemento, String viewletDefinitionId) {
		return contributorMemento;
	}

	public IMemento preSave(IMemento contributorMemento, IViewlet viewlet) {
		return preSave(contributorMemento, viewlet.getDefinitionId());
	}

	public IViewlet preSave(IViewlet viewlet) {
		return viewlet;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void start() {
	}

}
