/*
 * Describes one build configuration element and the hooks that move its data. The getters give its
 * ids, name, description, build phase, substitution flag, property lists and XML text, the same
 * eleven getters that IBuildConfigurationDetails has. newDataInstance builds a collector typed by
 * T for a task, process fills a collector from a build definition, and validate checks one; each
 * reports through the given debugger and may throw TeamRepositoryException.
 */
package com.ibm.team.build.extensions.common;

import com.ibm.team.build.common.model.BuildPhase;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

/**
 * Methods for a build configuration element item.
 */
public interface IBuildConfigurationElementItem<T> {
	// Needed for the ConfigurationElement
    public String getId();
    public String getElementId();
    public String getLicenseId();
    public String getName();
    public String getDescription();
    public BuildPhase getBuildPhase();
    public boolean getSubstitution();
    public List<String> getPropertyNameList();
    public List<String> getBuildPropertyList();
    public String getXmlComment();
    public String getXmlElement();

    // extensions for internal use
	public Class<?> getDataTypeClass();
	public IBuildDefinitionDataCollector<T> newDataInstance(IBuildDefinitionTask task);
    /**
     * Takes a collector of any type rather than T, so matching it to this element's data type is
     * left to the implementation.
     */
    public void process(final IBuildDefinition buildDefinition, final IBuildDefinitionDataCollector<?> dataInstance, IDebugger debug) throws TeamRepositoryException;
    public void validate(final IBuildDefinitionDataCollector<?> dataInstance, IDebugger debug) throws TeamRepositoryException;
    public IBuildDefinitionProperty newConfigProperty(final String name, IDebugger debug);

    public IBuildDefinitionTeamProperty getBuildDefinitionDetailsTeam(String customId);
}
