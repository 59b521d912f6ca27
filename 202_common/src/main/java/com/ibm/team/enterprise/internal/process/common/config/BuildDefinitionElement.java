package com.ibm.team.enterprise.internal.process.common.config;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This just gives me a convenient object to query on
 * to determine what are my states for each category
 * vs. the build map. That is, if I find myself in 
 * the build map containing what build definitions then 
 * I can search this object for that build def I get
 * the list of categories, each of which contains a list
 * of states for that category/set.
 */
public class BuildDefinitionElement extends AbstractModeledElement {	

	
	/**
	 * uuid is null only for the default element, which every constructor creates when given a null
	 * build or uuid.
	 */
	private UUID uuid;
	private String name;
	private boolean dirty;
	private final boolean isDefault;
	private List<CategoryElement> categories;
	private String workItemComment;
	private String workItemTags;
	private boolean runTargetBuild;
	private boolean checkBuildMapForSourceOnly = false;
	private boolean checkIgnoreBuildMapValidaiton = false;
	private boolean useSubset;
	
	public boolean isCheckIgnoreBuildMapValidaiton() {
		return checkIgnoreBuildMapValidaiton;
	}

	public void setCheckIgnoreBuildMapValidaiton(
			boolean checkIgnoreBuildMapValidaiton) {
		this.checkIgnoreBuildMapValidaiton = checkIgnoreBuildMapValidaiton;
	}

	public boolean isCheckBuildMapForSourceOnly() {
		return checkBuildMapForSourceOnly;
	}

	public void setCheckBuildMapForSourceOnly(boolean checkBuildMapForSourceOnly) {
		this.checkBuildMapForSourceOnly = checkBuildMapForSourceOnly;
	}
	
	/*
	 * The impacts included in the build map check, such as parent and satellite workItems. Note that this flag only makes sense 
	 * if the build definition uses a subset
	 */
	private boolean includeImpacts = false;

	public BuildDefinitionElement(IBuildDefinition build) {
		this.isDefault = build == null;
		if (this.isDefault) {
			this.name = Messages.AdvisorConfig_DEFAULT;
		} else {
			this.uuid = build.getItemId();
			this.name = build.getId();
		}
		// Only this constructor starts the comment and tags as ""; the other constructors leave
		// them null until set.
		this.workItemComment = ""; //$NON-NLS-1$
		this.workItemTags = ""; //$NON-NLS-1$
		this.dirty = false;
	}

	/**
	 * @param build
	 * @param categories
	 */
	public BuildDefinitionElement(IBuildDefinition build, List<CategoryElement> categories) {		
		this.isDefault = build == null;
		if (this.isDefault) {
			this.name = Messages.AdvisorConfig_DEFAULT;
		} else {
			this.uuid = build.getItemId();
			this.name = build.getId();
		}
		// Proactively create copies of the categories
		this.categories = new ArrayList<CategoryElement>(categories.size());
		for(CategoryElement catElem : categories) {
			this.categories.add(catElem.duplicate());
		}
		this.dirty = false;
	}

	/**
	 * @param buildUuid 
	 * @param buildId 
	 * @param categories
	 */
	public BuildDefinitionElement(UUID buildUuid, String buildId, List<CategoryElement> categories) {		
		// When buildUuid is null, buildId is ignored and the name is the default label.
		this.isDefault = buildUuid == null;
		if (this.isDefault) {
			this.name = Messages.AdvisorConfig_DEFAULT;
		} else {
			this.uuid = buildUuid;
			this.name = buildId;
		}
		// Proactively create copies of the categories
		this.categories = new ArrayList<CategoryElement>(categories.size());
		for(CategoryElement catElem : categories) {
			this.categories.add(catElem.duplicate());
		}
		this.dirty = false;
	}


	/**
	 * Unlike the constructors, these methods add the caller's objects without copying them.
	 */
	public void addCategory(CategoryElement category) {
		this.categories.add(category);
	}
	
	public void addCategories(List<CategoryElement> categories) {
		this.categories.addAll(categories);
	}
	
	public List<CategoryElement> getCategories() {
		return this.categories;
	}
	
	public CategoryElement getCategory(String id) {
		for (CategoryElement category : this.categories) {
			if (category.getIdentifier().equals(id)) {
				return category;
			}
		}
		
		return null;
	}
	
	/**
	 * @return the identifier of this abstract element. In this
	 * case, it uses the uuid
	 */
	public String getIdentifier() {
		// The default element has no uuid, so its identifier is empty while getName() returns the
		// default label.
		return (this.uuid != null)? this.uuid.getUuidValue() : ""; //$NON-NLS-1$
	}
	
	/**
	 * @return the name of this build definition
	 */
	public String getName() {
		return this.name;
	}
	
	/**
	 * @return the uuid of this build definition
	 */
	public UUID getUUID() {
		return this.uuid;
	}
	
	public boolean isDefault() {
		return this.isDefault;
	}

	public String toString() {
		
		String newLine = "  "; //$NON-NLS-1$
		
		// Example output: "Build: b1\n  Cat: New,Done\n". Here newLine is the two-space indent,
		// not a line break.
		StringBuffer buffer = new StringBuffer("Build: ").append(this.name).append('\n'); //$NON-NLS-1$
		
		for (CategoryElement category : this.categories) {
			buffer.append(newLine).append(category.getName())
				.append(": ").append(category.getStatesAsString()).append('\n'); //$NON-NLS-1$
		}
		
		return buffer.toString();
	}
	
	/**
	 * Every constructor starts clean. The flag changes only through these setters.
	 */
	public void setDirty() {
		this.dirty = true;
	}
	
	/**
	 * @param dirty
	 */
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
	
	public boolean isDirty() {
		return this.dirty;
	}
	
	public String getWorkItemComment() {
		return this.workItemComment;
	}
	
	public void setWorkItemComment(String comment) {
		this.workItemComment = comment;
	}
	
	public String getWorkItemTags() {
		return this.workItemTags;
	}
	
	public void setWorkItemTags(String tags) {
		this.workItemTags = tags;
	}
	
	public boolean isRunTargetBuild() {
		return this.runTargetBuild;
	}
	
	public void setRunTargetBuild(boolean runTargetBuild) {
		this.runTargetBuild = runTargetBuild;
	}
	
	public boolean isUseSubset() {
		return this.useSubset;
	}
	
	public void setUseSubset(boolean useSubset) {
		this.useSubset = useSubset;
	}
	/**
	 * @return the includeImpacts
	 */
	public boolean isIncludeImpacts() {
		return includeImpacts;
	}

	/**
	 * @param includeImpacts the includeImpacts to set
	 */
	public void setIncludeImpacts(boolean includeImpacts) {
		// Kept only if useSubset is already true, so call setUseSubset(true) first. Turning
		// useSubset off later does not clear this flag.
		this.includeImpacts = includeImpacts && this.useSubset;
	}

	/**
	 * @param other the BuildDefinitionElement to compare with this BuildDefinitionElement
	 * @return true if the UUID of other BuildDefinitionElement equals this UUID,
	 * 			false otherwise.
	 */
	public boolean equals(Object other) {
		if (!(other instanceof BuildDefinitionElement)) {
			return false;
		}
		else {
			// Equality and hashCode depend only on the uuid; name, categories and flags are
			// ignored.
			return ((BuildDefinitionElement)other).getUUID().equals(this.uuid);
		}
	}
	
	public int hashCode() {
		return this.uuid.hashCode();
	}

}
