/*
 * Presents a Configuration model object through IConfigurationDetails. Related ids, project area,
 * contributors and dependencies are supplied by the caller at construction and returned unchanged.
 * Description, creation time, title, type, the archived, stream and baseline flags and
 * modification time are read from the wrapped configuration on each call.
 */
package com.ibm.team.repository.service.vvc.sdk.internal;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.vvc.IConfigurationDetails;

import java.sql.Timestamp;
import java.util.Collection;

public class ConfigurationDetails implements IConfigurationDetails {
	private Configuration configuration;
	private IContributor creator;
	private String parentStreamId;
	private String parentBaselineId;
	private String parentId;
	private String componentId;
	private String projectArea;
	private IContributor modifiedBy;
	private Collection<String> dependencies;
	/**
	 * The argument order puts parentId before parentStreamId and parentBaselineId; all three are
	 * Strings, so a swap still compiles. Nothing is null-checked, and a null configuration makes
	 * every delegating getter throw NullPointerException.
	 */
	public ConfigurationDetails(Configuration configuration, IContributor creator, String parentId, String parentStreamId, String parentBaselineId, String componentId, String projectArea, IContributor modifiedBy, Collection<String> dependencies) {
		super();
		this.configuration = configuration;
		this.creator = creator;
		this.parentId = parentId;
		this.parentStreamId = parentStreamId;
		this.parentBaselineId = parentBaselineId;
		this.componentId = componentId;
		this.projectArea = projectArea;
		this.modifiedBy = modifiedBy;
		this.dependencies = dependencies;
	}
	public String getDescription() {
		return configuration.getDescription();
	}
	public IContributor getCreator() {
		return creator;
	}
	public Timestamp getCreationTime() {
		return configuration.getCreationTime();
	}
	public String getTitle() {
		return configuration.getName();
	}
	/**
	 * Returns the enum constant's literal; getTypeName below returns its name, and the two are
	 * separate values.
	 */
	public String getType() {
		return configuration.getType().getLiteral();
	}
	public String getComponent() {
		return componentId;
	}
	public String getParent() {
		return parentId;
	}
	public boolean isArchived() {
		return configuration.isArchived();
	}
	public String getProjectArea() {
		return projectArea;
	}
	public boolean isStream() {
		return configuration.isStream();
	}
	public boolean isBaseline() {
		return configuration.isBaseline();
	}
	public String getParentStream() {
		return parentStreamId;
	}
	public String getParentBaseline() {
		return parentBaselineId;
	}
	public IContributor getModifiedBy() {
		return modifiedBy;
	}
	public Timestamp getLastModified() {
		return configuration.getModified();
	}
	/**
	 * Returns the very collection passed to the constructor, not a copy, so changes made through
	 * either reference are shared.
	 */
	public Collection<String> getDependents() {
		return dependencies;
	}
	public String getTypeName() {
		return configuration.getType().getName();
	}
	
	
	
}
