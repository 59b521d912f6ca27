/*
 * Declares what a build definition task offers: adding, removing and finding configuration
 * elements on an IBuildDefinition, computing derived property values and applying defaults to
 * configuration properties. It also gives read access to the task's details, team details, process
 * area, antlib package name, required element ids and update-only flag. addBuildElement,
 * findConfigurationElement, getDerivedPropertyValue, removeBuildElement and
 * setConfigPropertyDefault declare TeamRepositoryException, so callers must handle repository
 * failures there. The getters and both hasConfigurationElement forms declare no checked exception.
 */
package com.ibm.team.build.extensions.common;

import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Set;

@SuppressWarnings("restriction")
public interface IBuildDefinitionTask {

	public void addBuildElement(IBuildDefinition buildDefinition, IBuildConfigurationElement element) throws TeamRepositoryException;
	
	public IBuildConfigurationElement findConfigurationElement(IBuildDefinition buildDefinition, String elementId) throws TeamRepositoryException;
	
	public abstract IBuildDefinitionDetails getBuildDefinitionDetails();
	
	public abstract String getPackageAntlib();
	
	public abstract BuildDefinitionDetailsTeam getBuildDefinitionDetailsTeam();
	
	public String getDerivedPropertyValue(IBuildDefinitionProperty buildInfoProperty) throws TeamRepositoryException;
	
	public IProcessArea getProcessArea();
	
	/**
	 * @return the requiredConfigurationElements
	 */
	public abstract Set<String> getRequiredConfigurationElements();
	
	/**
	 * @return the updateOnly set on Member Task
	 */
	public boolean isUpdateOnly();
	
	/**
	 * determine configuration element exists on Member Task
	 */
	public boolean hasConfigurationElement(String elementId);

	/**
	 * determine configuration element is setup in definition
	 */
	public boolean hasConfigurationElement(IBuildDefinition buildDefinition, String elementId);
	
	public void removeBuildElement(IBuildDefinition buildDefinition, IBuildConfigurationElement element) throws TeamRepositoryException;
	
	/**
	 * set Property default using Platform Default
	 */
	public void setConfigPropertyDefault(IBuildDefinition definition, IBuildConfigurationDetails element, IConfigurationProperty property, IBuildDefinitionProperty propertyDefault) throws TeamRepositoryException;

}
