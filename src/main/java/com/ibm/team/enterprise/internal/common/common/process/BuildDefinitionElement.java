/*
 * Models one build definition as configured for work item state checks, or the default entry when
 * no definition is given. It holds a list of categories with their chosen states, plus per-build
 * options such as a work item comment, tags, build-map flags and subset and impact flags. The
 * element is identified by the definition's UUID, which also drives equals and hashCode. A dirty
 * flag starts false and is changed only through the setDirty methods.
 */
package com.ibm.team.enterprise.internal.common.common.process;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.enterprise.common.common.nls.Messages;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/*
 * Represents a build definition element
 */
public class BuildDefinitionElement extends AbstractModeledElement {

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
	private boolean includeImpacts = false;
	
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
	 * Constructor without categories; a null build definition gives the default element
	 */
	public BuildDefinitionElement(IBuildDefinition buildDefinition) {
		// With a null definition this is the default element: uuid stays null, so getIdentifier
		// returns an empty string, and the name comes from the localized default label.
		isDefault = buildDefinition == null;
		if (isDefault) {
			name = Messages.AdvisorConfig_DEFAULT;
		} else {
			uuid = buildDefinition.getItemId();
			name = buildDefinition.getId();
		}
		workItemComment = ""; //$NON-NLS-1$
		workItemTags = ""; //$NON-NLS-1$
		dirty = false;
	}
	
	/*
	 * Constructor copying the categories
	 */
	public BuildDefinitionElement(IBuildDefinition buildDefinition, List<CategoryElement> categories) {
		isDefault = buildDefinition == null;
		if (isDefault) {
			name = Messages.AdvisorConfig_DEFAULT;
		} else {
			uuid = buildDefinition.getItemId();
			name = buildDefinition.getId();
		}
		// Each category is copied through duplicate, which gives new category and type objects
		// that share the available states but carry none of the chosen states, so edits here never
		// reach the caller's list; workItemComment and workItemTags are not set by this
		// constructor and stay null.
		this.categories = new ArrayList<CategoryElement>(categories.size());
		for (CategoryElement c: categories) {
			this.categories.add(c.duplicate());
		}
		dirty = false;
	}

	/*
	 * Constructor copying the categories
	 */
	public BuildDefinitionElement(UUID uuid, String name, List<CategoryElement> categories) {
		// Works like the constructor above but takes the UUID and name directly; a null uuid makes
		// the default element and the given name is ignored.
		isDefault = uuid == null;
		if (isDefault) {
			this.name = Messages.AdvisorConfig_DEFAULT;
		} else {
			this.uuid = uuid;
			this.name = name;
		}
		this.categories = new ArrayList<CategoryElement>(categories.size());
		for (CategoryElement c: categories) {
			this.categories.add(c.duplicate());
		}
		dirty = false;
	}

	public void addCategory(CategoryElement category) {
		categories.add(category);
	}
	
	public void addCategories(List<CategoryElement> categories) {
		// Unlike the constructors, the given categories are added as they are, without duplicate,
		// so the same objects are shared with the caller.
		this.categories.addAll(categories);
	}

	/**
	 * @return the categories that are known by this build definition and have information
	 */
	public List<CategoryElement> getCategories() {
		return categories;
	}
	
	public CategoryElement getCategory(String id) {
		// Linear search by identifier; returns the first match, or null when no category has that
		// id.
		for (CategoryElement ce: categories) {
			if (ce.getIdentifier().equals(id)) {
				return ce;
			}
		}
		return null;
	}

	/** 
	 * @return the id of the build definition (UUID value) or an empty string for the default build definition
	 */
	public String getIdentifier() {
		String result = ""; //$NON-NLS-1$
		if (uuid != null) {
			result = uuid.getUuidValue();
		}
		return result;
	}

	/** 
	 * @return the name of the build definition
	 */
	public String getName() {
		return name;
	}

	public UUID getUUID() {
		return uuid;
	}

	public boolean isDefault() {
		return isDefault;
	}
	
	@Override
	public String toString() {
		String indent = "  "; //$NON-NLS-1$
		StringBuffer sb = new StringBuffer("Build: ").append(name).append('\n'); //$NON-NLS-1$
		for (CategoryElement ce: categories) {
			// Each category gives one indented line of its name and its states joined by commas
			// without blanks, e.g. "  Cat: Open,Closed".
			sb.append(indent).append(ce.getName()).append(": ").append(ce.getStatesAsString()).append('\n'); //$NON-NLS-1$
		}
		return sb.toString();
	}
	
	public void setDirty() {
		this.dirty = true;
	}
	
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
	
	public boolean isDirty() {
		return dirty;
	}

	public String getWorkItemComment() {
		return workItemComment;
	}

	public void setWorkItemComment(String workItemComment) {
		this.workItemComment = workItemComment;
	}

	public String getWorkItemTags() {
		return workItemTags;
	}

	public void setWorkItemTags(String tags) {
		this.workItemTags = tags;
	}

    public boolean isRunTargetBuild() {
        return runTargetBuild;
    }

    public void setRunTargetBuild(boolean runTargetBuild) {
        this.runTargetBuild = runTargetBuild;
    }

	public boolean isUseSubset() {
		return useSubset;
	}

	public void setUseSubset(boolean useSubset) {
		this.useSubset = useSubset;
	}

	public boolean isIncludeImpacts() {
		return includeImpacts;
	}

	/**
	 * The stored value is includeImpacts AND useSubset, so setUseSubset must come first: with
	 * useSubset false, setIncludeImpacts(true) stores false, and a later setUseSubset(true) does
	 * not bring it back; turning useSubset off afterwards does not clear it either.
	 */
	public void setIncludeImpacts(boolean includeImpacts) {
		//If not use subset, ignore Impacts setting
		this.includeImpacts = includeImpacts && useSubset;
	}

	@Override
	public boolean equals(Object o) {
		// Two elements are equal when their UUIDs are equal, whatever their names, categories or
		// options; hashCode uses the same UUID.
		if (! (o instanceof BuildDefinitionElement))
			return false;
		return ((BuildDefinitionElement) o).getUUID().equals(uuid);
	}
	
	@Override
	public int hashCode() {
		return uuid.hashCode();
	}
}
