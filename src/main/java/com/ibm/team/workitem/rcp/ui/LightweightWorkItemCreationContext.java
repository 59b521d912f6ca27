package com.ibm.team.workitem.rcp.ui;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.common.model.ISeverity;
import com.ibm.team.workitem.common.model.IWorkItemType;

import org.eclipse.core.runtime.Assert;

/**
 * This class is a holder for the relevant context information 
 * required to create a work item: the team repository, the project
 * area, summary, description, category, severity and found-in
 */
public class LightweightWorkItemCreationContext {
	/**
	 * Set once by the constructor, which rejects null, so it is never null.
	 */
	private IProjectAreaHandle fProjectAreaHandle;
	private ITeamRepository fTeamRepository;
	private String fSummary;
	private String fDescription;
	private ICategory fCategory;
	private IDeliverable fFoundIn;
	private ISeverity fSeverity;
	/**
	 * Each flag records that its setter was called, separately from the value. For example,
	 * setFoundIn(null) makes isFoundInSet() true while getFoundIn() returns null.
	 */
	private boolean fIsProjectAreaSet = false;
	private boolean fIsRepositorySet = false;
	private boolean fIsSummarySet = false;
	private boolean fIsDescriptionSet = false;
	private boolean fIsCategorySet = false;
	private boolean fIsSeveritySet = false;
	private boolean fIsFoundInSet = false;
	private boolean fIsWorkItemTypeSet = false;
	private IWorkItemType fWorkItemType;
	
	/**
	 * Creates a new lightweight work item creation context
	 * 
	 * @param projectArea The project area within which to create the work item
	 */
	public LightweightWorkItemCreationContext(IProjectAreaHandle projectArea) {
		// The repository counts as set from the start because getTeamRepository() can derive it
		// from the project area.
		Assert.isNotNull(projectArea, Messages.LightweightWorkItemCreationContext_PROJECTAREA_NULL);
		fProjectAreaHandle = projectArea;
		fIsProjectAreaSet = true;
		fIsRepositorySet = true;
	}
	
	/**
	 * Returns the work item type
	 * 
	 * @return The work item type
	 */
	public IWorkItemType getWorkItemType() {
		return fWorkItemType;
	}
	
	/**
	 * Sets the work item type
	 * 
	 * @param workItemType The work item type to set
	 */
	public void setWorkItemType(IWorkItemType workItemType) {
		fIsWorkItemTypeSet = true;
		fWorkItemType = workItemType;
	}
	
	/**
	 * Returns whether or not the work item type is set
	 * 
	 * @return Whether or not the work item type has been set
	 */
	public boolean isWorkItemTypeSet() {
		return fIsWorkItemTypeSet;
	}
	
	/**
	 * Returns the category with which the work item is / will be associated
	 * 
	 * @return The category with which the work item is / will be associated
	 */
	public ICategory getCategory() {
		return fCategory;
	}
	
	/**
	 * Sets the category with which the work item is / will be associated
	 * 
	 * @param category The category with which the work item is / will be associated
	 */
	public void setCategory(ICategory category) {
		fCategory = category;
		fIsCategorySet = true;
	}
	
	/**
	 * Returns the description that will be set on the work item
	 * 
	 * @return The description that will be set on the work item
	 */
	public String getDescription() {
		return fDescription;
	}
	
	/**
	 * Sets the description that will be set on the work item
	 * 
	 * @param description The description that will be set on the work item
	 */
	public void setDescription(String description) {
		fDescription = description;
		fIsDescriptionSet = true;
	}
	
	/**
	 * Returns the summary that will be set on the work item
	 * 
	 * @return The summary that will be set on the work item
	 */
	public String getSummary() {
		return fSummary;
	}
	
	/**
	 * Sets the summary that will be set on the work item
	 * 
	 * @param summary The summary that will be set on the work item
	 */
	public void setSummary(String summary) {
		fSummary = summary;
		fIsSummarySet = true;
	}
	
	/**
	 * Returns the project area for the work item creation
	 * 
	 * @return The project area for the work item creation
	 */
	public IProjectAreaHandle getProjectAreaHandle() {
		return fProjectAreaHandle;
	}
	
	/**
	 * Returns the team repository used for the work item creation
	 * 
	 * @return The team repository used for the work item creation
	 */
	public ITeamRepository getTeamRepository() {
		// Derived lazily from the project area's origin on first call and cached. After
		// setTeamRepository(null), the next call derives it again.
		if (fTeamRepository == null && fProjectAreaHandle != null) {
			fTeamRepository = (ITeamRepository) fProjectAreaHandle.getOrigin();
		}
		return fTeamRepository;
	}
	
	/**
	 * Sets the team repository used for the work item creation
	 */
	public void setTeamRepository(ITeamRepository teamRepository) {
		fTeamRepository = teamRepository;
		// Stays true after a null argument, and the getter then derives the repository again.
		fIsRepositorySet = true;
	}
	
	/**
	 * Returns whether the project area is set
	 * 
	 * @return Whether the project area is set
	 */
	public boolean isProjectAreaSet() {
		// Always true, because the only project area comes from the constructor.
		return fIsProjectAreaSet;
	}
	
	/**
	 * Returns whether the team repository is set
	 * 
	 * @return Whether the team repository is set
	 */
	public boolean isRepositorySet() {
		return fIsRepositorySet;
	}
	
	/**
	 * Returns whether the summary is set
	 * 
	 * @return Whether the summary is set
	 */
	public boolean isSummarySet() {
		return fIsSummarySet;
	}
	
	/**
	 * Returns whether the description is set
	 * 
	 * @return Whether the description is set
	 */
	public boolean isDescriptionSet() {
		return fIsDescriptionSet;
	}
	
	/**
	 * Returns whether the category is set
	 * 
	 * @return Whether the category is set
	 */
	public boolean isCategorySet() {
		return fIsCategorySet;
	}
	
	/**
	 * Returns the deliverable the work item was found in (if any).
	 * 
	 * @return The deliverable the work item was found in. May be null.
	 */
	public IDeliverable getFoundIn() {
		return fFoundIn;
	}
	
	/**
	 * Sets the deliverable this work item was found in
	 * 
	 * @param foundIn The deliverable the work item was found in. May be null.
	 */
	public void setFoundIn(IDeliverable foundIn) {
		fIsFoundInSet = true;
		fFoundIn = foundIn;
	}
	
	/**
	 * Returns the severity of the work, if any
	 * 
	 * @return The severity of the work item - may be null
	 */
	public ISeverity getSeverity() {
		return fSeverity;
	}
	
	/**
	 * Sets the severity of the work item
	 * 
	 * @param severity The severity of the work item. May be null
	 */
	public void setSeverity(ISeverity severity) {
		fIsSeveritySet = true;
		fSeverity = severity;
	}
	
	/**
	 * Returns whether the severity is set
	 * 
	 * @return Whether the severity is set
	 */
	public boolean isSeveritySet() {
		return fIsSeveritySet;
	}
	
	/**
	 * Returns whether the found-in is set
	 * 
	 * @return Whether the found-in is set. Note, however, the found-in setting may be null.
	 */
	public boolean isFoundInSet() {
		return fIsFoundInSet;
	}
	
	
}
