/*
 * Describes a global configuration as a bean of annotated fields. It holds the title, description,
 * mutability flag, controlling resource, and URI lists of previous baselines, contributions and
 * components. The copy constructor builds a new configuration from an existing one with a chosen
 * mutability. Callers read and write the lists directly through the getters.
 */
package com.ibm.team.vvc.shared.core.models;

import com.ibm.team.vvc.shared.common.rdf.RdfPersistent;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUri;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUriCollection;

import java.util.ArrayList;
import java.util.List;

public class GlobalConfiguration extends AbstractModel {

	@FrontingName
	public static final String FRONTING_NAME = "globalConfigurations";

	@RdfPersistentUri("http://www.w3.org/1999/02/22-rdf-syntax-ns#type")
	private String type;

	@Slug
	@RdfPersistent("http://purl.org/dc/terms/title")
	private String title;

	@RdfPersistent("http://purl.org/dc/terms/description")
	private String description;
	
	@RdfPersistent("http://open-services.net/ns/config#mutable")
	private boolean mutable;
	
	@RdfPersistentUriCollection("http://open-services.net/ns/config#previous-baselines")	
	private List<String> previousBaselines;
	
	@RdfPersistentUriCollection("http://open-services.net/ns/config#contribution")
	private List<String> contributions;

	@RdfPersistentUri("http://galbenia.net/ns/vvc#controlledBy")
	private String controlledBy;
	
	@RdfPersistentUriCollection("http://open-services.net/ns/config#component")
	private List<String> component;
	
	/**
	 * Presets the configuration type and sets empty title, description and baseline and
	 * contribution lists. The component list, controlledBy and mutable keep their Java defaults
	 * (null, null and false).
	 */
	public GlobalConfiguration() {
		super();
		this.type = "http://open-services.net/ns/config#GlobalConfiguration";
		this.title = "";
		this.description = "";
		this.previousBaselines = new ArrayList<String>();
		this.contributions = new ArrayList<String>();
	}
	/**
	 * Calls the no-argument super constructor, so nothing held in AbstractModel is carried over
	 * from the original. The baseline and contribution lists are copied, so later edits do not
	 * reach the original. The component list is shared by reference.
	 */
	public GlobalConfiguration(GlobalConfiguration original, boolean newMutable) {
		super();
		this.type = "http://open-services.net/ns/config#GlobalConfiguration";
		this.mutable = newMutable;
		this.controlledBy = original.controlledBy;
		this.component = original.component;
		this.title = original.title;
		this.description = original.description;
		this.previousBaselines = new ArrayList<String>(original.previousBaselines);
		this.contributions = new ArrayList<String>(original.contributions);
	}

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public boolean isMutable() {
		return mutable;
	}
	public void setMutable(boolean mutable) {
		this.mutable = mutable;
	}
	
	/**
	 * Returns the stored list itself, so changes to it alter this configuration.
	 */
	public List<String> getPreviousBaselines() {
		return previousBaselines;
	}
	
	public void setPreviousBaselines(List<String> previousBaselines) {
		this.previousBaselines = previousBaselines;
	}
	
	public List<String> getContributions() {
		return contributions;
	}
	
	public void setContributions(List<String> contributions) {
		this.contributions = contributions;
	}
	
	public String getControlledBy() {
		return controlledBy;
	}
	
	public void setControlledBy(String controlledBy) {
		this.controlledBy = controlledBy;
	}
	
	/**
	 * The components are stored as a collection but exposed as a single value. This returns the
	 * first entry, or null when the list is empty.
	 */
	public String getComponent() {
		return component.size() > 0 ? component.get(0) : null;
	}
	
	public void setComponent(String component) {
		// Replaces any existing components with a one-element list.
		this.component = new ArrayList<String>(1);
		this.component.add(component);
	}

	/**
	 * This getter and getDependencies both return the same list as getContributions.
	 */
	public List<String> getExternalContributions() {
		return contributions;
	}
	
	public List<String> getDependencies() {
		return contributions;
	}
}
