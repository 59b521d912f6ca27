/*
 * Mutable holder for a project's name, description, URL, configuration and project areas keyed by
 * reference id; equality and hash code rest on the name alone.
 */
package com.ibm.team.lpa.app.templates.internal.model;

import java.util.HashMap;
import java.util.Map;

public class LPAProject {

	private String fName;
	private String fDescription;
	private Map<String, ProjectArea> fContexts;
	/**
	 * Starts as a fresh default config, so getConfig returns non-null until setConfig is given
	 * null.
	 */
	private LPAProjectConfig fProjectConfig = new LPAProjectConfig();
	private String fProjectUrl;
	public LPAProject() {	
		
	}
	public void setName(String name) {
		this.fName=name;
	}
	public String getName() {
		return fName;
	}
	public void setConfig(LPAProjectConfig config) {
		this.fProjectConfig=config;
	}
	public LPAProjectConfig getConfig() {
		return fProjectConfig;
	}
	public void setDescription(String description) {
		this.fDescription = description;
	}
	public String getDescription() {
		return fDescription;
	}
	/**
	 * The map is created on first use; adding an existing refId replaces the earlier project area.
	 */
	public void addContext(String refId, ProjectArea context) {
		if (fContexts==null) {
			fContexts = new HashMap<String, ProjectArea>();
		}
		fContexts.put(refId, context);
	}
	/**
	 * Returns the live map, created if absent, so changes made through it show up in the project.
	 */
	public Map<String,ProjectArea> getContexts() {
		if (fContexts==null) {
			fContexts = new HashMap<String, ProjectArea>();
		}
		return fContexts;
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fName == null) ? 0 : fName.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LPAProject other = (LPAProject) obj;
		if (fName == null) {
			if (other.fName != null)
				return false;
		} else if (!fName.equals(other.fName))
			return false;
		return true;
	}
	public void setProjectUrl(String projectUrl) {
		fProjectUrl=projectUrl;
	}
	
	public String getUrl() {
		return fProjectUrl;
	}
}
