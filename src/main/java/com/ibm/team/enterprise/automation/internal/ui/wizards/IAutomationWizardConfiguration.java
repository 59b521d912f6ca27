package com.ibm.team.enterprise.automation.internal.ui.wizards;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.List;

/**
 * Holds the state shared by the automation wizard and its pages: the repository, the selected work
 * items, the chosen build definition, and the open-report and preview flags. Container mappings
 * are kept as a single JSON string, not as parsed objects. SETTINGS_OPENREPORTITEM_KEY is the key
 * under which the open-report choice is stored.
 */
public interface IAutomationWizardConfiguration {

	/**
	 * Key to store the setting to automatically open the report
	 */
	public static final String SETTINGS_OPENREPORTITEM_KEY = "isOpenReportWorkItem"; //$NON-NLS-1$

	/**
	 * Returns the teamRepository
	 * 
	 * @return the teamRepository
	 */
	public ITeamRepository getTeamRepository();

	/**
	 * Sets the teamRepository
	 * 
	 * @param teamRepository
	 *            the teamRepository
	 */
	public void setTeamRepository(ITeamRepository teamRepository);

	/**
	 * Returns the selectionResult
	 * 
	 * @return the selectionResult
	 */
	public List<IWorkItemHandle> getSelectionResult();

	/**
	 * Sets the selectionResult
	 * 
	 * @param selectionResult
	 *            the selectionResult
	 */
	public void setSelectionResult(List<IWorkItemHandle> selectionResult);

	/**
	 * Returns the chosenDefinition
	 * 
	 * @return the chosenDefinition
	 */
	public IBuildDefinition getChosenDefinition();

	/**
	 * Sets the chosenDefinition
	 * 
	 * @param chosenDefinition
	 *            the chosenDefinition
	 */
	public void setChosenDefinition(IBuildDefinition chosenDefinition);

	/**
	 * Whether to open report or not
	 * 
	 * @return isOpenReportWorkItem
	 */
	public boolean isOpenReportWorkItem();

	/**
	 * Set to open report or not
	 * 
	 * @param isOpenReportWorkItem
	 *            the isOpenReportWorkItem
	 */
	public void setOpenReportWorkItem(boolean isOpenReportWorkItem);

	/**
	 * Get the container mappings json string
	 * 
	 * @return the container mappings json string
	 */
	public String getContainerMappings();

	/**
	 * Set the containerMappings
	 * 
	 * @param containerMappings
	 */
	public void setContainerMappings(String containerMappings);

	/**
	 * Get the preview flag
	 * 
	 * @return the preview flag
	 */
	public boolean getIsPreviewMode();

	/**
	 * Set the preview flag
	 * 
	 * @param isPreviewMode
	 */
	public void setPreviewMode(boolean isPreviewMode);
}
