/*
 * Declares the operations a build engine task offers: attaching configuration elements to an
 * IBuildEngine and looking them up by id, exposing the engine details and template it works from,
 * deriving a property's value and applying a property's default to a configuration property.
 * addEngineElement, findConfigurationElement, getDerivedPropertyValue and setConfigPropertyDefault
 * declare TeamRepositoryException, so callers must handle or propagate it.
 */
package com.ibm.team.build.extensions.common;

import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Interface for build engine tasks.
 * 
 */
public interface IBuildEngineTask {

	public abstract void addEngineElement(IBuildEngine buildEngine,
			IBuildConfigurationElement buildConfigurationElement)
			throws TeamRepositoryException;

	public abstract IBuildConfigurationElement findConfigurationElement(
			IBuildEngine engine, String elementId) throws TeamRepositoryException;

	public abstract IBuildEngineDetails getBuildEngineDetails();

	public abstract BuildEngineDetailsTeam getBuildEngineDetailsTeam();

	public abstract String getDerivedPropertyValue(
			IBuildEngineProperty buildEngineProperty)
			throws TeamRepositoryException;

	public abstract IBuildEngineDetailsEnumeration.EngineTemplate getEngineTemplate();

	public abstract boolean isUpdateOnly();

	public abstract void setConfigPropertyDefault(IBuildEngine engine,
			IBuildEngineConfigurationDetails configurationDetails,
			IConfigurationProperty configurationProperty,
			IBuildEngineProperty buildEngineProperty)
			throws TeamRepositoryException;

}
