/*
 * Mutable holder for one sample unit's state: the sample context given at construction, a
 * workspace and an isWorkspace flag, components, properties, a directory and an ordering number.
 * Fields change only through the setters, and the constructor itself goes through setContext.
 * SampleDataComparator sorts instances by the ordering number.
 */
package com.ibm.team.enterprise.service.sample.money.legacy.internal.core;

import com.ibm.team.calm.foundation.sample.service.ISampleContext;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IWorkspace;

import java.util.Properties;

public class SampleData {
	
	private ISampleContext fContext;
	private IWorkspace fWorkspace;
	private boolean fIsWorkspace;
		
	
	private IComponent[] fComponents;
	
	private Properties fProperties;
	/**
	 * Starts at 0 so comparison has a value before setOrdering is called; a null here would make
	 * SampleDataComparator throw NullPointerException.
	 */
	private Integer fOrdering = 0;
	private String fDirectory;
	
	public SampleData (ISampleContext context) {
		this.setContext(context);
	}
	
	
	public IComponent[] getComponents() {
		return fComponents;
	}

	public void setComponents(IComponent[] components) {
		fComponents = components;
	}

	public String getDirectory() {
		return fDirectory;
	}

	public void setDirectory(String directory) {
		fDirectory = directory;
	}

	public boolean isIsWorkspace() {
		return fIsWorkspace;
	}

	public void setIsWorkspace(boolean isWorkspace) {
		fIsWorkspace = isWorkspace;
	}

	public Properties getProperties() {
		return fProperties;
	}

	public void setProperties(Properties properties) {
		fProperties = properties;
	}

	public void setOrdering(Integer ordering) {
		this.fOrdering = ordering;
	}

	public Integer getOrdering() {
		return fOrdering;
	}


	public IWorkspace getWorkspace() {
		return fWorkspace;
	}


	public void setWorkspace (IWorkspace workspace) {
		this.fWorkspace = workspace;
	}


	public void setContext(ISampleContext context) {
		this.fContext = context;
	}


	public ISampleContext getContext() {
		return fContext;
	}
	
}
